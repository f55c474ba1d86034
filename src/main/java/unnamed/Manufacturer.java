package unnamed;

// Tabela Artykul (artykuły): próba wersji bazy.
public class Manufacturer {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("Artykul", conn, release);
    }
}
