/*
 * Maps rows of table KthWartosc, keyed by KontrId and KPWId, onto TableEntity. checkVersion probes
 * the table and caches the answer in a static flag that hasWartosc and isSupported return, so it
 * must be called first. delete removes one contractor/value pair with a named-parameter statement.
 */
package unnamed;

// Wartość parametru kontrahenta (tabela KthWartosc).
public class KthWartosc extends TableEntity {

    /**
     * Stays false until checkVersion has run.
     */
    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("KthWartosc", conn, release);
        return present;
    }

    public static boolean hasWartosc() {
        return present;
    }

    // pcmrepl.KontrahentImport
    public static boolean isSupported() { return hasWartosc(); }

    public KthWartosc(DataRecord record) {
        super("KthWartosc", new String[] {"KontrId", "KPWId"}, false, record);
    }

    public static void delete(DbConnection conn, Integer contractorId, Integer valueId, boolean close) {
        exec(conn, "delete from KthWartosc where KontrId = :dKontrId and KPWId = :dKPWId", close, "dKontrId", contractorId,
                "dKPWId", valueId);
    }

    public Integer getKPWId() { return intOf("KPWId"); }
    public void setKPWId(Integer v) { set("KPWId", v); }
    public void setKontrId(Integer v) { set("KontrId", v); }
}
