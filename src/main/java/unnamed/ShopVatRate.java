package unnamed;

// Tabela KrajStawka (stawki VAT krajów): próba wersji bazy.
public class ShopVatRate {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("KrajStawka", conn, release);
    }
}
