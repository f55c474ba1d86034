package unnamed;

// Wartości parametrów kontrahentów (tabela KthParWartosc): próba wersji bazy.
public class ParameterDefinition {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("KthParWartosc", conn, release);
        return present;
    }

    public static boolean isEnabled() {
        return present;
    }
}
