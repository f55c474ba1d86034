/*
 * Probes for the KthParWartosc table and remembers the result for isEnabled. It also wraps that
 * table's rows, keyed by KPWId, with a lookup by the head-office value id.
 */
package unnamed;

// Wartości parametrów kontrahentów (tabela KthParWartosc): próba wersji bazy.
public class ParameterDefinition extends TableEntity {

    /**
     * Stays false until checkVersion runs, so isEnabled reports the table as absent before the
     * probe.
     */
    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("KthParWartosc", conn, release);
        return present;
    }

    public static boolean isEnabled() {
        return present;
    }

    // pcmrepl.KontrahentImport
    public ParameterDefinition(DataRecord record) {
        super("KthParWartosc", new String[] {"KPWId"}, false, record);
    }

    /** Wartość parametru sklepu odpowiadająca wartości centrali. */
    public static ParameterDefinition findByCentrId(DbConnection conn, Integer centrId, boolean close) {
        // Returns null when no shop row carries the given CentrKPWId.
        DataRecord r = first(conn, "select * from KthParWartosc where CentrKPWId = :dCentrKPWId", close, "dCentrKPWId", centrId);
        return r == null ? null : new ParameterDefinition(r);
    }

    public Integer getKPWId() { return intOf("KPWId"); }
}
