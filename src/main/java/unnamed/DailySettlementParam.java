/*
 * Maps one row of table DzienRozlParam, keyed by the pair Dzien and Znaczenie, to an entity whose
 * values live in the base class map. Both constructors fill that map through load, and the
 * no-argument one fills it from an empty ResultMap. save writes the map back: when update is set
 * it first looks for an existing row with the same key and then updates it or inserts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Model rekordu tabeli DzienRozlParam.
 */
public class DailySettlementParam extends BaseEntity implements Cloneable {

  /**
   * These key columns are handed to the update and insert SQL builders, and the lookup query in
   * save filters on the same two columns.
   */
  private String[] keyColumns = new String[]{"Dzien", "Znaczenie"};
  private String[] optionalColumns = new String[]{};

  private String tableName = "DzienRozlParam";

  /**
   * Konstruktor.
   */
  public DailySettlementParam() {
    super();

    load(new ResultMap());
  }

  /**
   * Konstruktor.
   *
   * @param dr rekord z bazy
   */
  public DailySettlementParam(DataRecord dr) {
    super();

    load(dr);
  }

  /**
   * Obsługa pola {@code Dzien}.
   */
  public DateTimeValue getDzien() {
    return getDateTime("Dzien");
  }

  /**
   * Załadowuje rekord.
   */
  private void load(DataRecord dr) {
    // Every load builds a new map, so nothing from an earlier state survives. clone depends on
    // this when it copies values into a newly built instance.
    values = new HashMap<>();

    loadDate("Dzien", dr);
    loadInt("Znaczenie", dr);
    loadString("Wartosc", dr);

    super.afterLoad();
  }

  /**
   * Dokonuje utrwalenia rekordu w bazie.
   */
  public void save(boolean update, DbConnection dc, boolean close) throws DbException {
    try {
      if (update) {
        ArrayList keyParams = buildParams(true);

        String sql = "select Dzien from " + tableName
            + " where Dzien = :dDzien"
            + " and Znaczenie = :dZnaczenie";

        boolean collision = false;
        // When Dzien is null the lookup is skipped and the record is inserted, even though update
        // is true.
        if (getDzien() != null &&
            DbUtil.querySingle(dc, sql, keyParams, null, false) != null)
          collision = true;

        if (collision) {
          // update
          sql = buildUpdateSql(true, tableName, keyColumns, optionalColumns);
          DbUtil.execute(dc, sql, keyParams, "", false);
        } else {
          // insert
          sql = buildInsertSql(tableName, optionalColumns, keyColumns);
          ArrayList params = buildParams(false);
          DbUtil.execute(dc, sql, params, "", false);
        }
      } else {
        String sql = buildInsertSql(tableName, optionalColumns, keyColumns);
        ArrayList params = buildParams(false);

        DbUtil.execute(dc, sql, params, "", false);
      }

      super.afterSave();
    } finally {
      // This runs both on success and when a DbException is thrown, so with close set the caller
      // must not reuse dc.
      if (close) dc.close();
    }
  }

  /**
   * Klonuje rekord.
   */
  @Override
  public Object clone() {
    DailySettlementParam dolly = new DailySettlementParam();
    super.copyValuesTo(dolly.values);
    return dolly;
  }

}
