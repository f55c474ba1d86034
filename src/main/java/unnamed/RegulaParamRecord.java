package unnamed;

// Parametry reguł (tabela RegulaParam): próba wersji bazy.
public class RegulaParamRecord {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("RegulaParam", conn, release);
        return present;
    }

    public static boolean getTableReady() {
        return present;
    }
}
