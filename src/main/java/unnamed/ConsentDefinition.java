/*
 * checkVersion probes for table Zgoda and stores the result that isPresent returns; it is false
 * before any probe.
 */
package unnamed;

// Tabela Zgoda (zgody): próba wersji bazy.
public class ConsentDefinition {

    private static boolean present = false;

    public static boolean isPresent() {
        return present;
    }

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return present = TableProbe.exists("Zgoda", conn, release);
    }
}
