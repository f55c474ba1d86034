package unnamed;

// Wartość parametru kontrahenta (tabela KthWartosc).
public class KthWartosc {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("KthWartosc", conn, release);
        return present;
    }

    public static boolean hasWartosc() {
        return present;
    }
}
