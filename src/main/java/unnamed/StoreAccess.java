package unnamed;

// Uprawnienia ról (tabela RolaUprawnienie): próba wersji bazy.
public class StoreAccess {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("RolaUprawnienie", conn, release);
        return present;
    }

    public static boolean isTableAvailable() {
        return present;
    }
}
