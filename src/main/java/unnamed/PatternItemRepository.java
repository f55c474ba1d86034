package unnamed;

import java.util.ArrayList;

//! PatternItemRepository
public class PatternItemRepository {

  //! Query pattern items
  public static ResultCursor buildPatternItemsQuery(DbConnection connection, boolean closeConnection) {
    // SQL query building
    StringBuilder query = new StringBuilder("");
    query.append("SELECT  Wzorzec.WzId,Wzorzec.Nazwa,pozwz.towid,PozWz.IloscPlus,PozWz.IloscMinus, Pozwz.Kolejnosc, Towar.CenaDet ");
    query.append("FROM Wzorzec ");
    query.append("JOIN PozWz ON wzorzec.WzId = PozWz.WzId ");
    query.append("JOIN Towar ON Towar.towid = PozWz.towid ");
    query.append("WHERE Wzorzec.TypWzorca=:dTypWzorca ");
    query.append("ORDER BY Wzorzec.WzId, Pozwz.Kolejnosc ");

    try {
      ArrayList items = DbUtil.newParams();
      items.add(DbUtil.param("dTypWzorca", 1));

      return DbUtil.query(connection, query.toString(), items, new ItemRowMapper(), closeConnection);
    } finally {
      if (closeConnection) {
        connection.commit();
      }
    }
  }
}
