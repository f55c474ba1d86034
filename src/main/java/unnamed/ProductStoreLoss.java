package unnamed;

// Rodzaje strat towarów dla sklepów (tabela TowStratyDlaSklepu): próba wersji bazy.
public class ProductStoreLoss {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("TowStratyDlaSklepu", conn, release);
        return present;
    }

    public static boolean isTableExists() {
        return present;
    }
}
