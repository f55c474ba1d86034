/*
 * Probes the two contractor parameter tables and keeps each result in a static flag, read back by
 * hasParamTable and hasValueTable.
 */
package unnamed;

// Parametry kontrahentów (tabele KthParam, KthParWartosc): próba wersji bazy.
public class CustomerParamTables {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        // The first probe always passes false for release; only the second probe receives the
        // caller's flag.
        present = TableProbe.exists("KthParam", conn, false);
        values = TableProbe.exists("KthParWartosc", conn, release);
        return present;
    }

    private static boolean values = false;

    public static boolean hasParamTable() {
        return present;
    }

    public static boolean hasValueTable() {
        return values;
    }
}
