/*
 * Models a row of table FormaPlatnosci keyed by FormaPlat, with Tekst, MinTermPlat and
 * MaxTermPlat. save looks for a row with that key and updates it when found, or otherwise inserts
 * through buildSimpleInsertSql. No identity query is ever run, so FormaPlat is never filled in
 * from the database.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Model rekordu tabeli FormaPlatnosci.
 */
public class PaymentForm extends BaseEntity implements Cloneable {

  private String[] keyColumns = new String[] {"FormaPlat"};

  private String tableName = "FormaPlatnosci";

  /**
   * Konstruktor.
   */
  public PaymentForm() {
    super();

    load(new ResultMap());
  }

  /**
   * Konstruktor.
   *
   * @param dr rekord z bazy
   */
  public PaymentForm(DataRecord dr) {
    super();

    load(dr);
  }

  /**
   * Załadowuje rekord.
   */
  private void load(DataRecord dr) {
    values = new HashMap<String, Object>();

    loadInt("FormaPlat", dr);
    loadString("Tekst", dr);
    loadInt("MinTermPlat", dr);
    loadInt("MaxTermPlat", dr);

    super.afterLoad();
  }

  /**
   * Dokonuje utrwalenia rekordu w bazie.
   */
  public void save(boolean update, DbConnection dc,
      boolean close) throws DbException {
    try {
      if (update) {
        ArrayList keyParams = buildParams(true);

        String sql = "select " + "FormaPlat" + " from " + tableName
            + " where FormaPlat = :dFormaPlat";

        boolean collision = false;
        // The lookup runs even when FormaPlat is null. When update is false, the else branch
        // inserts without any lookup.
        if (DbUtil.querySingle(dc, sql, keyParams, null, false) != null)
          collision = true;

        if (collision) {
          // update
          sql = buildUpdateSql(true, tableName, keyColumns, new String[] {});
          // The update reuses the parameter list that was built for the lookup.
          DbUtil.execute(dc, sql, keyParams, "", false);
        } else {
          // insert
          sql = buildSimpleInsertSql(tableName, new String[] {});

          ArrayList params = buildParams(false);
          DbUtil.execute(dc, sql, params, "", false);
        }
      } else {
        String sql = buildSimpleInsertSql(tableName, new String[] {});

        ArrayList params = buildParams(false);
        DbUtil.execute(dc, sql, params, "", false);
      }

      super.afterSave();
    } finally {
      // dc is closed when close is set, whether or not the save threw.
      if (close) dc.close();
    }
  }

  /**
   * Klonuje rekord.
   */
  @Override
  public Object clone() {
    PaymentForm dolly = new PaymentForm();
    super.copyValuesTo(dolly.values);
    return dolly;
  }

}
