/*
 * Probes whether the TowZdjecia table exists and caches the answer in a static flag that
 * isTableExists returns; the flag is false until checkVersion runs.
 */
package unnamed;

// Zdjęcia towarów (tabela TowZdjecia): próba wersji bazy.
public class ProductPhoto {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("TowZdjecia", conn, release);
        return present;
    }

    public static boolean isTableExists() {
        return present;
    }
}
