/*
 * Probes for the RegulaKod table and remembers the result for getTableReady.
 */
package unnamed;

// Kody reguł (tabela RegulaKod): próba wersji bazy.
public class RegulaKodRecord {

    /**
     * False until checkVersion has run at least once.
     */
    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("RegulaKod", conn, release);
        return present;
    }

    public static boolean getTableReady() {
        return present;
    }
}
