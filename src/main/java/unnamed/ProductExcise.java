/*
 * Probes whether the TowAkcyza table exists and caches the answer in a static flag that
 * isTableExists returns; the flag is false until checkVersion runs.
 */
package unnamed;

// Akcyza towarów (tabela TowAkcyza): próba wersji bazy.
public class ProductExcise {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("TowAkcyza", conn, release);
        return present;
    }

    public static boolean isTableExists() {
        return present;
    }
}
