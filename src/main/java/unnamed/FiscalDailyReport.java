/*
 * Represents a row of table EKopiaRapFiskalny, grouped by KasaId. The row carries counters, sales
 * totals, decimal families suffixed A to G, a parallel set suffixed FV, and a hash column
 * SkrotZDanychZKopiiElektronicznej. Static helpers look a row up by that hash or delete all rows
 * for one KasaId. Instances are filled by load and written by save, which either updates by
 * RaportId or inserts and stores the generated RaportId. Each static helper and save closes the
 * connection in its finally block when close is set, even after a failure.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Model rekordu tabeli EKopiaRapFiskalny.
 */
public class FiscalDailyReport extends BaseEntity implements Cloneable {

  private static boolean m_tableExists = false;

  /**
   * Zwraca True jeśli tabela istnieje.
   */
  public static boolean isTableExists() { return m_tableExists; }

  /**
   * RaportId is the key used in the update's WHERE clause and in identity handling. Zmiana is
   * passed as the extra column to both the update and the insert builders.
   */
  private String[] idColumns = new String[]{ "RaportId" };
  private String[] changeColumns = new String[] { "Zmiana" };

  private static String mainTableName = "EKopiaRapFiskalny";

  /**
   * Konstruktor.
   */
  public FiscalDailyReport() {
    super();

    load(new ResultMap());
  }

  /**
   * Konstruktor.
   *
   * @param dr rekord z bazy
   */
  public FiscalDailyReport(DataRecord dr) {
    super();

    load(dr);
  }

  /**
   * Obsługa pola {@code RaportId}.
   */
  public void setRaportId(Integer i) {
    setInt("RaportId", i);
  }

  public Integer getRaportId() {
    return getInt("RaportId");
  }

  /**
   * Obsługa pola {@code KasaId}.
   */
  public void setKasaId(Integer i) {
    setInt("KasaId", i);
  }

  /**
   * Obsługa pola {@code SkrotZDanychZKopiiElektronicznej}.
   */
  public String getCopyHash() {
    return getString("SkrotZDanychZKopiiElektronicznej");
  }

  /**
   * Załadowuje rekord.
   */
  private void load(DataRecord dr) {
    values = new HashMap<String, Object>();

    loadInt("RaportId", dr);
    loadInt("KasaId", dr);
    loadDateTime("Zmiana", dr);

    loadInt("FormatDlaDrukarkiAptecznej", dr);
    loadInt("ObslugaFunkcjiAptecznych", dr);
    loadDateTime("DataRaportu", dr);
    loadInt("IloscParagonow", dr);
    loadInt("IloscAnulowanychParagonow", dr);
    loadInt("IloscZmianWBazieTowarowej", dr);
    loadInt("NrRaportuDobowego", dr);
    loadDecimal("SumaSprzedazyBrutto", dr);
    loadDecimal("SumaPTU", dr);
    loadInt("IloscWydrukow", dr);
    loadInt("IloscZerowan", dr);
    loadInt("NumerOstatniegoParagonu", dr);
    loadInt("NumerOstatniegoWydruku", dr);
    loadInt("IloscWycen", dr);
    loadDecimal("WartoscAnulowanychParagonow", dr);
    loadDecimal("Oplata", dr);
    loadDecimal("TotalizerA", dr);
    loadDecimal("TotalizerB", dr);
    loadDecimal("TotalizerC", dr);
    loadDecimal("TotalizerD", dr);
    loadDecimal("TotalizerE", dr);
    loadDecimal("TotalizerF", dr);
    loadDecimal("TotalizerG", dr);
    loadDecimal("PTUA", dr);
    loadDecimal("PTUB", dr);
    loadDecimal("PTUC", dr);
    loadDecimal("PTUD", dr);
    loadDecimal("PTUE", dr);
    loadDecimal("PTUF", dr);
    loadDecimal("PTUG", dr);
    loadDecimal("CalkowitaSumaPTU_A", dr);
    loadDecimal("CalkowitaSumaPTU_B", dr);
    loadDecimal("CalkowitaSumaPTU_C", dr);
    loadDecimal("CalkowitaSumaPTU_D", dr);
    loadDecimal("CalkowitaSumaPTU_E", dr);
    loadDecimal("CalkowitaSumaPTU_F", dr);
    loadDecimal("CalkowitaSumaPTU_G", dr);
    loadDecimal("CalkowitaSumaPTU", dr);
    loadDecimal("CalkowitaSumaSprzedazyBrutto", dr);
    loadDecimal("TotalizerA_FV", dr);
    loadDecimal("TotalizerB_FV", dr);
    loadDecimal("TotalizerC_FV", dr);
    loadDecimal("TotalizerD_FV", dr);
    loadDecimal("TotalizerE_FV", dr);
    loadDecimal("TotalizerF_FV", dr);
    loadDecimal("TotalizerG_FV", dr);
    loadDecimal("PTUA_FV", dr);
    loadDecimal("PTUB_FV", dr);
    loadDecimal("PTUC_FV", dr);
    loadDecimal("PTUD_FV", dr);
    loadDecimal("PTUE_FV", dr);
    loadDecimal("PTUF_FV", dr);
    loadDecimal("PTUG_FV", dr);
    loadDecimal("CalkowitaSumaPTU_A_FV", dr);
    loadDecimal("CalkowitaSumaPTU_B_FV", dr);
    loadDecimal("CalkowitaSumaPTU_C_FV", dr);
    loadDecimal("CalkowitaSumaPTU_D_FV", dr);
    loadDecimal("CalkowitaSumaPTU_E_FV", dr);
    loadDecimal("CalkowitaSumaPTU_F_FV", dr);
    loadDecimal("CalkowitaSumaPTU_G_FV", dr);
    loadDecimal("CalkowitaSumaPTU_FV", dr);
    loadDecimal("CalkowitaSumaSprzedazyBruttoFV", dr);
    loadInt("IloscFaktur", dr);
    loadInt("NumerOstatniejFaktury", dr);
    loadDecimal("SumaSprzedazyFV", dr);
    loadDecimal("SumaPTU_FV", dr);
    loadInt("StawkaPTU_A", dr);
    loadInt("StawkaPTU_B", dr);
    loadInt("StawkaPTU_C", dr);
    loadInt("StawkaPTU_D", dr);
    loadInt("StawkaPTU_E", dr);
    loadInt("StawkaPTU_F", dr);
    loadInt("StawkaPTU_G", dr);
    loadString("NazwaWaluty", dr);
    loadInt("IloscAnulowanychWycen", dr);
    // getCopyHash reads this column back, and findByCopyHash filters on it.
    loadString("SkrotZDanychZKopiiElektronicznej", dr);
    loadDateTime("PierwszaSprzedaz", dr);
    loadDateTime("OstatniaSprzedaz", dr);

    super.afterLoad();
  }

  /**
   * Zwraca rekord o skrócie kopii elektronicznej równej {@code hash}.
   */
  public static FiscalDailyReport findByCopyHash(DbConnection dc, String hash,
      boolean close) throws Exception {
    FiscalDailyReport r = null;
    try {
      // The hash is bound as a named string parameter instead of being written into the SQL text.
      String sql = "select * from " + mainTableName
          + " where SkrotZDanychZKopiiElektronicznej = :dSkrot";

      ArrayList keyParams = DbUtil.newParams();
      keyParams.add(DbUtil.stringParam("dSkrot", hash));

      DataRecord dr = DbUtil.querySingle(dc, sql, keyParams,
          null, false);

      // When no row matches, dr is null and the method returns null instead of throwing.
      if (dr != null)
        r = new FiscalDailyReport(dr);

    } catch (Throwable tr) {
      // Any Throwable, including unchecked ones, is wrapped in a checked Exception that keeps the
      // original message and cause.
      throw new Exception(tr.getMessage(), tr);
    } finally {
      if (close) dc.close();
    }

    return r;
  }

  /**
   * Usuwa rekordy kasy o identyfikatorze {@code kasaId}.
   */
  public static void deleteByKasaId(DbConnection dc, int kasaId,
      boolean close) throws Exception {
    try {
      // kasaId is an int, so only digits and an optional minus sign reach the statement. For
      // example, kasaId 7 produces "delete from EKopiaRapFiskalny where KasaId=7".
      String sql = "delete from " + mainTableName
          + " where KasaId=" + Integer.toString(kasaId);

      DbUtil.executeStatement(dc, sql, "", false);

    } catch (Throwable tr) {
      throw new Exception(tr.getMessage(), tr);
    } finally {
      if (close) dc.close();
    }
  }

  /**
   * Dokonuje utrwalenia rekordu w bazie.
   */
  public void save(boolean update, DbConnection dc, boolean close)
      throws DbException {
    try {
      if (update) {
        ArrayList keyParams = buildParams(true);

        String sql = "select RaportId from " + mainTableName
            + " where RaportId = :dRaportId";

        boolean collision = false;
        // When RaportId is null the lookup is skipped and the record goes straight to insert.
        if (getRaportId() != null &&
            DbUtil.querySingle(dc, sql, keyParams, null, false) != null)
          collision = true;

        if (collision) {
          // update
          sql = buildUpdateSql(true, mainTableName, idColumns, changeColumns);
          // The update reuses the parameter list that was built for the lookup.
          DbUtil.execute(dc, sql, keyParams, "", false);
        } else {
          // insert
          String createIdSql = "";
          if (dc.getDbType() == DbType.MS_SQL_SERVER) {
            createIdSql = buildIdentityInsertSql(mainTableName, idColumns, true);
          }

          // On SQL Server the identity prefix and the insert are joined into one statement string.
          // On other databases createIdSql is empty and only the insert runs.
          sql = createIdSql + buildInsertSql(mainTableName, changeColumns, idColumns);

          ArrayList params = buildParams(false);
          int id = DbUtil.execute(dc, sql, params, dc.getIdentityQuery(), false);

          // Unlike the EdiFile and PaymentFormPos saves, a returned id replaces RaportId even when
          // one was already set. A result of -1 leaves RaportId unchanged.
          if (id != -1)
            setRaportId(id);
        }
      } else {
        // When update is false the record is inserted without any lookup, using the same identity
        // prefix and id read-back as the insert branch above.
        String createIdSql = "";
        if (dc.getDbType() == DbType.MS_SQL_SERVER) {
          createIdSql = buildIdentityInsertSql(mainTableName, idColumns, true);
        }

        String sql = createIdSql + buildInsertSql(mainTableName, changeColumns, idColumns);
        ArrayList params = buildParams(false);
        int id = DbUtil.execute(dc, sql, params, dc.getIdentityQuery(), false);

        if (id != -1)
          setRaportId(id);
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
    FiscalDailyReport dolly = new FiscalDailyReport();
    // This record's values are copied into the map of a newly constructed instance, whose own load
    // had filled it from an empty ResultMap.
    super.copyValuesTo(dolly.values);
    return dolly;
  }

}
