/*
 * Records whether the Zamiennik table exists. checkVersion probes for it and stores the result for
 * isTableExists, which reports false until the first probe.
 */
package unnamed;

// Zamienniki (tabela Zamiennik): próba wersji bazy.
public class Substitute {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("Zamiennik", conn, release);
        return present;
    }

    public static boolean isTableExists() {
        return present;
    }
}
