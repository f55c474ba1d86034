/*
 * Models a row of table FormaPlatnPos7, identified by FormaId and optionally linked to
 * CentrFormaId. The static initTable records whether the table exists and which optional columns
 * it has. Those flags are shared by all instances and decide what load reads and whether
 * setKolejnosc stores anything, so initTable has to run before records are built. Static finders
 * and listActiveByTyp wrap query rows in instances, deactivateOrphans marks rows without
 * CentrFormaId inactive, and buildPosPaymentForms turns an active record into configuration
 * entries. save updates by FormaId or inserts and reads back the generated id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Model rekordu tabeli FormaPlatnPos7.
 */
public class PaymentFormPos extends BaseEntity implements Cloneable {

  /**
   * All four flags are static and start as false. initTable only ever sets them to true, never
   * back to false.
   */
  private static boolean tableExists = false;
  private static boolean hasIndexEcr = false;
  private static boolean hasKolejnosc = false;
  private static boolean hasKsefFormaId = false;

  /**
   * Zwraca True jeśli tabela istnieje.
   */
  public static boolean isTableExists() {
    return tableExists;
  }

  /**
   * Zwraca True jeśli tabela ma kolejnosc.
   */
  public static boolean hasKolejnosc() {
    return hasKolejnosc;
  }

  /**
   * Sprawdza istnienie tabeli i jej opcjonalnych kolumn.
   */
  public static void initTable(DbConnection dc, boolean close) {
    try {
      // tableExists is told not to close dc so the column lookup below can still use it. Closing
      // happens in the finally block.
      tableExists = DbUtil.tableExists(tableName, dc, false);

      if (tableExists) {
        // Names are compared in lowercase. For example, column IndeksEcr counts as present only if
        // the returned set contains "indeksecr".
        HashSet columns = DbUtil.getColumnNames(dc, tableName, false);
        if (columns.contains("indeksecr"))
          hasIndexEcr = true;
        if (columns.contains("kolejnosc"))
          hasKolejnosc = true;
        if (columns.contains("ksefformaid"))
          hasKsefFormaId = true;
      }
    } catch (DbException ex) {
      // A DbException is printed and swallowed. Any flags set before the failure keep their
      // values.
      ex.printStackTrace();
    } finally {
      if (close)
        dc.close();
    }
  }

  private String[] idColumns = new String[]{"FormaId"};
  private String[] changeColumns = new String[]{"Zmiana"};

  private static String tableName = "FormaPlatnPos7";

  /**
   * Konstruktor.
   */
  public PaymentFormPos() {
    super();

    load(new ResultMap());
  }

  /**
   * Konstruktor.
   *
   * @param dr rekord z bazy
   */
  public PaymentFormPos(DataRecord dr) {
    super();

    load(dr);
  }

  /**
   * Obsługa pola {@code FormaId}.
   */
  public void setFormaId(Integer i) {
    setInt("FormaId", i);
  }

  public Integer getFormaId() {
    return getInt("FormaId");
  }

  /**
   * Obsługa pola {@code Nazwa}.
   */
  public void setNazwa(String s) {
    setString("Nazwa", s);
  }

  public String getNazwa() {
    return getString("Nazwa");
  }

  /**
   * Obsługa pola {@code Typ}.
   */
  public void setTyp(Integer i) {
    setInt("Typ", i);
  }

  public Integer getTyp() {
    return getInt("Typ");
  }

  /**
   * Obsługa pola {@code Reszta}.
   */
  public Integer getReszta() {
    return getInt("Reszta");
  }

  public void setReszta(Integer i) {
    setInt("Reszta", i);
  }

  /**
   * Obsługa pola {@code Autoryzacja}.
   */
  public Integer getAutoryzacja() {
    return getInt("Autoryzacja");
  }

  public void setAutoryzacja(Integer i) {
    setInt("Autoryzacja", i);
  }

  /**
   * Obsługa pola {@code SerwisPlatniczy}.
   */
  public String getSerwisPlatniczy() {
    return getString("SerwisPlatniczy");
  }

  public void setSerwisPlatniczy(String s) {
    setString("SerwisPlatniczy", s);
  }

  /**
   * Obsługa pola {@code Aktywny}.
   */
  public void setAktywny(Integer i) {
    setInt("Aktywny", i);
  }

  public Integer getAktywny() {
    return getInt("Aktywny");
  }

  /**
   * Obsługa pola {@code CentrFormaId}.
   */
  public void setCentrFormaId(Integer i) {
    setInt("CentrFormaId", i);
  }

  public Integer getCentrFormaId() {
    return getInt("CentrFormaId");
  }

  /**
   * Obsługa pola {@code Kolejnosc}.
   */
  public void setKolejnosc(Integer i) {
    // If the Kolejnosc column is absent, the call does nothing, so the value is never stored or
    // saved.
    if (hasKolejnosc)
      setInt("Kolejnosc", i);
  }

  /**
   * Załadowuje rekord.
   */
  private void load(DataRecord dr) {
    values = new HashMap<String, Object>();

    loadInt("FormaId", dr);
    loadString("Nazwa", dr);
    loadInt("Typ", dr);
    loadInt("Reszta", dr);
    loadInt("Autoryzacja", dr);
    loadString("SerwisPlatniczy", dr);
    loadInt("Aktywny", dr);
    loadDateTime("Zmiana", dr);
    loadInt("CentrFormaId", dr);
    // Optional columns are read only if initTable found them. If initTable has not run yet,
    // IndeksEcr, Kolejnosc and KSeFFormaId are left out of the value map.
    if (hasIndexEcr)
      loadInt("IndeksEcr", dr);
    if (hasKolejnosc)
      loadInt("Kolejnosc", dr);
    if (hasKsefFormaId)
      loadInt("KSeFFormaId", dr);

    super.afterLoad();
  }

  /**
   * Zwraca rekord o identyfikatorze formy płatności centrali {@code cfId}.
   */
  public static PaymentFormPos findByCentrFormaId(DbConnection dc, int cfId,
      boolean close) throws Exception {
    PaymentFormPos r = null;
    try {
      String sql = "select * from " + tableName
          + " where CentrFormaId = :dId";

      ArrayList keyParams = DbUtil.newParams();
      keyParams.add(DbUtil.intParam("dId", cfId));

      DataRecord dr = DbUtil.querySingle(dc, sql, keyParams,
          null, false);

      // When no row matches, dr is null and the finder returns null instead of throwing.
      if (dr != null)
        r = new PaymentFormPos(dr);

    } catch (Throwable tr) {
      // Any Throwable is wrapped in a checked Exception that keeps the same message and the
      // original as its cause.
      throw new Exception(tr.getMessage(), tr);
    } finally {
      if (close)
        dc.close();
    }

    return r;
  }

  /**
   * Zwraca rekord o nazwie {@code nazwa} i typie {@code typ}.
   */
  public static PaymentFormPos findByNazwaAndTyp(DbConnection dc, String nazwa,
      int typ, boolean close) throws Exception {
    PaymentFormPos r = null;
    try {
      String sql = "select * from " + tableName
          + " where Nazwa = :dNazwa and Typ = :dTyp";

      ArrayList keyParams = DbUtil.newParams();
      // nazwa is bound as a string parameter and typ as an int, and both must match exactly.
      keyParams.add(DbUtil.stringParam("dNazwa", nazwa));
      keyParams.add(DbUtil.intParam("dTyp", typ));

      DataRecord dr = DbUtil.querySingle(dc, sql, keyParams,
          null, false);

      if (dr != null)
        r = new PaymentFormPos(dr);

    } catch (Throwable tr) {
      throw new Exception(tr.getMessage(), tr);
    } finally {
      if (close)
        dc.close();
    }

    return r;
  }

  /**
   * Zwraca aktywne formy płatności danego typu.
   */
  public static ArrayList loadByType(DbConnection dc, int typ, boolean close) throws Exception { return listActiveByTyp(dc, typ, close); }
  public Integer getFormId() { return getFormaId(); }

  /**
   * Returns one instance for each row with Aktywny 1 and the given Typ, ordered by FormaId. When
   * nothing matches, the result is an empty list, not null.
   */
  public static ArrayList listActiveByTyp(DbConnection dc, int typ, boolean close) throws Exception {
    ArrayList res = new ArrayList();
    try {
      {
        String sql = "select * from " + tableName
            + " WHERE Aktywny = 1 AND Typ = :dTyp"
            + " order by " + "FormaId";

        ArrayList keyParams = DbUtil.newParams();
        keyParams.add(DbUtil.intParam("dTyp", typ));
        ResultCursor rc = DbUtil.query(dc, sql, keyParams, (QueryOptions)null, false);

        while (rc.next()) {
          DataRecord dr = rc.getRecord();
          PaymentFormPos r = new PaymentFormPos(dr);
          res.add(r);
        }

        rc.close();
      }

    } catch (Throwable tr) {
      throw new Exception(tr.getMessage(), tr);
    } finally {
      if (close) dc.close();
    }

    return res;
  }

  /**
   * Dezaktywuje rekordy bez CentrFormaId.
   */
  public static void deactivateOrphans(DbConnection dc, boolean close) throws Exception {
    try {
      // Sets Aktywny to 0 and stamps Zmiana with getdate() on every row whose CentrFormaId is
      // null. Rows that have a CentrFormaId are left unchanged.
      String sql = "update " + tableName
          + " set Aktywny = 0, Zmiana = getdate()"
          + " where CentrFormaId is null";

      DbUtil.executeStatement(dc, sql, "", false);
    } catch (Throwable tr) {
      throw new Exception(tr.getMessage(), tr);
    } finally {
      if (close) dc.close();
    }
  }

  /**
   * Buduje listę wpisów konfiguracji dla formy płatności.
   */
  public static ArrayList buildPosPaymentForms(PaymentFormPos paymentForm,
      PaymentConfig payConfig) {
    ArrayList res = new ArrayList();
    // payType defaults to 1 when there is no config or the config has no pay type, so a null
    // payConfig still produces entries.
    int payType = 1;
    if (payConfig != null && payConfig.getPayType() != null)
      payType = payConfig.getPayType();
    // Entries are produced only for an active record when payType is 1. In every other case the
    // list comes back empty.
    if (paymentForm.getAktywny() == 1 && payType == 1) {
      String payFormId = paymentForm.getFormaId().toString();
      // A Reszta value equal to 1 is passed to the formatter as a boolean, together with the name,
      // type and SerwisPlatniczy.
      String payFormName = PaymentFormFormatter.format(paymentForm.getNazwa(),
          paymentForm.getReszta() == 1, paymentForm.getTyp(),
          paymentForm.getSerwisPlatniczy());
      // For example, an active record with FormaId 5 and Autoryzacja null gives two entries:
      // section PosPaymentForm, key "5", holding the formatted name, and section
      // PosPaymentFormAuth, key "5", holding "0".
      ConfigReader cr = new ConfigReader();
      cr.setSection("PosPaymentForm");
      cr.setKey(payFormId);
      cr.setValue(payFormName);
      res.add(cr);
      cr = new ConfigReader();
      cr.setSection("PosPaymentFormAuth");
      cr.setKey(payFormId);
      int authType = 0;
      if (paymentForm.getAutoryzacja() != null)
        authType = paymentForm.getAutoryzacja();
      cr.setValue(Integer.toString(authType));
      res.add(cr);
    }

    return res;
  }

  /**
   * Dokonuje utrwalenia rekordu w bazie.
   */
  public void save(boolean update, DbConnection dc, boolean close)
      throws DbException {
    try {
      if (update) {
        // Unlike the other saves, the lookup parameters here are built from the idColumns list
        // only.
        ArrayList keyParams = buildKeyParams(true, idColumns);

        String sql = "select FormaId from " + tableName
            + " where FormaId = :dFormaId";

        boolean collision = false;
        // When FormaId is null the lookup is skipped and the record is inserted.
        if (getFormaId() != null &&
            DbUtil.querySingle(dc, sql, keyParams, null, false) != null)
          collision = true;

        if (collision) {
          // update
          sql = buildUpdateSql(true, tableName, idColumns, changeColumns);
          // The update statement runs with the key-only parameter list that was built for the
          // lookup.
          DbUtil.execute(dc, sql, keyParams, "", false);
        } else {
          // insert
          String createIdSql = "";
          if (dc.getDbType() == DbType.MS_SQL_SERVER)
            createIdSql = buildIdentityInsertSql(tableName, idColumns, true);

          sql = createIdSql + buildInsertSql(tableName, changeColumns, idColumns);

          ArrayList params = buildParams(false);
          int id = DbUtil.execute(dc, sql, params, dc.getIdentityQuery(), false);

          // The generated id is taken only when FormaId was null, so a key the caller set is kept.
          // For example, with FormaId null and 12 returned, FormaId becomes 12.
          if (getFormaId() == null && id != -1)
            setFormaId(Integer.valueOf(id));
        }
      } else {
        // insert
        String createIdSql = "";
        // When update is false the row is inserted directly, with the same SQL Server identity
        // prefix and id read-back as the insert branch above.
        if (dc.getDbType() == DbType.MS_SQL_SERVER)
          createIdSql = buildIdentityInsertSql(tableName, idColumns, true);

        String sql = createIdSql + buildInsertSql(tableName, changeColumns,
            idColumns);

        ArrayList params = buildParams(false);
        int id = DbUtil.execute(dc, sql, params, dc.getIdentityQuery(), false);

        if (getFormaId() == null && id != -1)
          setFormaId(Integer.valueOf(id));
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
    PaymentFormPos dolly = new PaymentFormPos();
    // Values are copied into the map of a new instance, and which optional fields that map holds
    // depends on the static flags when the instance was built.
    super.copyValuesTo(dolly.values);
    return dolly;
  }

}
