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
        super("SklepDefinicjaKodu", new String[] {"SklepId", "SklepDKId"}, false, record);
    }

    public static boolean isTableExists() {
        return present;
    }

    public static ShopCodeDefinition findByCentralId(DbConnection conn, int shopId, int shopCodeDefId, boolean close) {
        DataRecord r = first(conn, "select * from SklepDefinicjaKodu where SklepId = :dSklepId and SklepDKId = :dSklepDKId", close,
                "dSklepId", shopId, "dSklepDKId", shopCodeDefId);
        return r == null ? null : new ShopCodeDefinition(r);
    }

    public Integer getShopId() { return intOf("SklepId"); }
    public void setShopId(Integer v) { set("SklepId", v); }
    // Nazwy z wywołań (ReplicationService.saveDefinicjaKodu): set*CodeDefId ustawia identyfikator sklepowy (SklepDKId),
    // setCentral* identyfikator centrali (DKId); getCentralCodeDefId czyta sklepowy, getCodeDefId centrali (powiązanie
    // zapisane już w bazie), tak jak przy zgodach (saveSklepZgoda).
    public Integer getCodeDefId() { return intOf("DKId"); }
    public void setCodeDefId(Integer v) { set("SklepDKId", v); }
    public Integer getCentralCodeDefId() { return intOf("SklepDKId"); }
    public void setCentralCodeDefId(Integer v) { set("DKId", v); }
}
