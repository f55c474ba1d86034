/*
 * checkVersion probes for the DefinicjaKodu table and caches the result; isEnabled reports it, and
 * it is false until the first probe.
 */
package unnamed;

// Definicje kodów (tabela DefinicjaKodu): próba wersji bazy.
public class ComponentCode {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("DefinicjaKodu", conn, release);
        return present;
    }

    public static boolean isEnabled() {
        return present;
    }
}
