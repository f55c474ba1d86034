package unnamed;

// Tabela Panel (panele): próba wersji bazy.
public class ShopPanelDefinition {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("Panel", conn, release);
    }
}
