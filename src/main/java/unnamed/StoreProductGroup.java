package unnamed;

// Tabela Kategoria (kategorie): próba wersji bazy.
public class StoreProductGroup {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("Kategoria", conn, release);
    }
}
