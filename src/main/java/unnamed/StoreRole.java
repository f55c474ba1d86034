package unnamed;

// Role użytkowników (tabela Rola): próba wersji bazy.
public class StoreRole {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("Rola", conn, release);
        return present;
    }

    public static boolean isTableExists() {
        return present;
    }
}
