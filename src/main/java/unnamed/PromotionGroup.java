package unnamed;

// Tabela GrupaPromocji (grupy promocji): próba wersji bazy.
public class PromotionGroup {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("GrupaPromocji", conn, release);
    }
}
