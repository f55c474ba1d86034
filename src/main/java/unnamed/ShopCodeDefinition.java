package unnamed;

// Definicja kodu sklepu (tabela SklepDefinicjaKodu).
public class ShopCodeDefinition extends TableEntity {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("SklepDefinicjaKodu", conn, release);
        return present;
    }

    public ShopCodeDefinition() {
        this(null);
    }

    public ShopCodeDefinition(DataRecord record) {
        super("SklepDefinicjaKodu", new String[] {"SklepId", "DKId"}, false, record);
    }

    public static boolean isTableExists() {
        return present;
    }

    public static ShopCodeDefinition findByCentralId(DbConnection conn, int shopId, int centralId, boolean close) {
        DataRecord r = first(conn, "select * from SklepDefinicjaKodu where SklepId = :dSklepId and CentrDKId = :dCentrDKId", close,
                "dSklepId", shopId, "dCentrDKId", centralId);
        return r == null ? null : new ShopCodeDefinition(r);
    }

    public Integer getShopId() { return intOf("SklepId"); }
    public void setShopId(Integer v) { set("SklepId", v); }
    public Integer getCodeDefId() { return intOf("DKId"); }
    public void setCodeDefId(Integer v) { set("DKId", v); }
    public Integer getCentralCodeDefId() { return intOf("CentrDKId"); }
    public void setCentralCodeDefId(Integer v) { set("CentrDKId", v); }
}
