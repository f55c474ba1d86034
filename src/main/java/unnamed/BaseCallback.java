package unnamed;

// Tabela NrRejKarta (karty numerów rejestracyjnych): próba wersji bazy.
public class BaseCallback {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("NrRejKarta", conn, release);
    }
}
