package unnamed;

// Tabela KatParam (parametry kategorii): próba wersji bazy.
public class ShopProductGroup {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("KatParam", conn, release);
    }
}
