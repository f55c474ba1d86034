/*
 * Builds and runs one joined query over patterns, their items and each product's retail price. The
 * query is filtered by pattern type and its rows are mapped by ItemRowMapper; the one-argument
 * form asks for formula patterns.
 */
package unnamed;

import java.util.ArrayList;

//! PatternItemRepository
public class PatternItemRepository {

  //! Pattern type: formula (receptura) and product shift patterns
  public static final int FORMULA_PATTERN = 1;
  public static final int SHIFT_PATTERN = 2;

  //! Query formula pattern items
  public static ResultCursor buildPatternItemsQuery(DbConnection connection, boolean closeConnection) {
    // Delegates with FORMULA_PATTERN as the pattern type.
    return buildPatternItemsQuery(connection, FORMULA_PATTERN, closeConnection);
  }

  //! Query pattern items of a pattern type
  public static ResultCursor buildPatternItemsQuery(DbConnection connection, int patternType, boolean closeConnection) {
    // SQL query building
    StringBuilder query = new StringBuilder("");
    query.append("SELECT  Wzorzec.WzId,Wzorzec.Nazwa,pozwz.towid,PozWz.IloscPlus,PozWz.IloscMinus, Pozwz.Kolejnosc, Towar.CenaDet ");
    query.append("FROM Wzorzec ");
    query.append("JOIN PozWz ON wzorzec.WzId = PozWz.WzId ");
    query.append("JOIN Towar ON Towar.towid = PozWz.towid ");
    query.append("WHERE Wzorzec.TypWzorca=:dTypWzorca ");
    // Ordering by pattern id and then by item order keeps each pattern's items together and in
    // sequence.
    query.append("ORDER BY Wzorzec.WzId, Pozwz.Kolejnosc ");

    try {
      ArrayList items = DbUtil.newParams();
      items.add(DbUtil.param("dTypWzorca", patternType));

      return DbUtil.query(connection, query.toString(), items, new ItemRowMapper(), closeConnection);
    } finally {
      // Commits after the helper has returned the cursor, and also when it throws.
      if (closeConnection) {
        connection.commit();
      }
    }
  }
}
