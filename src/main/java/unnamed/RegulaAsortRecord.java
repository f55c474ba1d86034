package unnamed;

// Asortymenty reguł (tabela RegulaAsort): próba wersji bazy.
public class RegulaAsortRecord {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("RegulaAsort", conn, release);
        return present;
    }

    public static boolean getTableReady() {
        return present;
    }
}
