package unnamed;

// Tabela PowiazanieUzNaSklep (powiązania użytkowników na sklepach): próba wersji bazy.
public class UserConfig {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("PowiazanieUzNaSklep", conn, release);
    }
}
