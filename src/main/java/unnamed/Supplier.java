/*
 * Probes for the Dostawca table in checkVersion and keeps the answer for isEnabled, which reports
 * false until a probe has run.
 */
package unnamed;

// Dostawcy towarów (tabela Dostawca): próba wersji bazy.
public class Supplier {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("Dostawca", conn, release);
        return present;
    }

    public static boolean isEnabled() {
        return present;
    }
}
