/*
 * Models a row of table FormZgod, keyed by the pair TypOsId and ZgId and also carrying Kolejnosc
 * and Wymagana. A static helper lists every row for one TypOsId. save updates the row that matches
 * both ids or inserts it, and it never reads a generated key back.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Model rekordu tabeli FormZgod.
 */
public class FormConsent extends BaseEntity implements Cloneable {

  private static boolean m_tableExists = false;

  /**
   * Inicjalizacja tabeli.
   */
  public static void initTable(DbConnection dc, boolean close) {
    // The close flag is passed straight to tableExists, and no exception is caught here.
    m_tableExists = DbUtil.tableExists(mainTableName, dc, close);
  }

  /**
   * This is a composite key: both columns appear in the lookup's WHERE clause in save and are
   * passed to both SQL builders.
   */
  private static String[] idColumns = new String[] { "TypOsId", "ZgId" };
  private static String[] emptyColumns = new String[] {};

  private static String mainTableName = "FormZgod";

  /**
   * Konstruktor.
   */
  public FormConsent() {
    super();

    load(new ResultMap());
  }

  /**
   * Konstruktor.
   *
   * @param dr rekord z bazy
   */
  public FormConsent(DataRecord dr) {
    super();

    load(dr);
  }

  /**
   * Obsługa pola {@code TypOsId}.
   */
  public void setTypOsId(Integer i) {
    setInt("TypOsId", i);
  }

  /**
   * Obsługa pola {@code ZgId}.
   */
  public void setZgId(Integer i) {
    setInt("ZgId", i);
  }

  /**
   * Załadowuje rekord.
   */
  private void load(DataRecord dr) {
    values = new HashMap<String, Object>();

    loadInt("TypOsId", dr);
    loadInt("ZgId", dr);
    loadInt("Kolejnosc", dr);
    loadInt("Wymagana", dr);

    super.afterLoad();
  }

  /**
   * Zwraca zgody przypisane do typu osoby {@code tid}.
   */
  public static DataRecordList findByTypOsId(DbConnection dc, int tid) {
    String sql = "SELECT * FROM " + mainTableName
        + " WHERE TypOsId=:dTypOsId";

    ArrayList keyParams = DbUtil.newParams();
    keyParams.add(DbUtil.intParam("dTypOsId", tid));

    // The method has no close argument and never closes dc, so the connection stays with the
    // caller.
    ResultCursor rc = DbUtil.query(dc, sql, keyParams, (QueryOptions) null,
        false);

    // Each matching row is added as a record to a JsonArray of STRUCT entries, and that array is
    // returned. When nothing matches, the array is empty.
    JsonArray lista = new JsonArray(JsonType.STRUCT);

    while (rc.next()) {
      lista.add(rc.getRecord());
    }

    return lista;
  }

  /**
   * Dokonuje utrwalenia rekordu w bazie.
   */
  public void save(boolean update, DbConnection dc, boolean close) throws DbException {
    try {
      if (update) {
        ArrayList keyParams = buildParams(true);

        String sql = "select ZgId from " + mainTableName
            + " where TypOsId=:dTypOsId and ZgId = :dZgId";

        boolean collision = false;
        // The lookup runs even when the key fields are null.
        if (DbUtil.querySingle(dc, sql, keyParams, null, false) != null)
          collision = true;

        if (collision) {
          // update
          sql = buildUpdateSql(true, mainTableName, idColumns, new String[] {});
          DbUtil.execute(dc, sql, keyParams, "", false);
        } else {
          // insert
          sql = buildInsertSql(mainTableName, emptyColumns, idColumns);
          ArrayList params = buildParams(false);

          DbUtil.execute(dc, sql, params, "", false);
        }
      } else {
        String sql = buildInsertSql(mainTableName, emptyColumns, idColumns);
        ArrayList params = buildParams(false);

        DbUtil.execute(dc, sql, params, "", false);
      }

      super.afterSave();
    } finally {
      if (close) dc.close();
    }
  }

  /**
   * Klonuje rekord.
   */
  @Override
  public Object clone() {
    FormConsent dolly = new FormConsent();
    super.copyValuesTo(dolly.values);
    return dolly;
  }

}
