package unnamed;

// Tabela ZdarzOs (zdarzenia osób): próba wersji bazy.
public class ConsentSource {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("ZdarzOs", conn, release);
    }
}
