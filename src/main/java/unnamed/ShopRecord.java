package unnamed;

/**
 * Sklep panelu statusu (funkcja readShopInfos ScServera): dane sklepu, magazyn (kod sklepu kas), rola
 */
class ShopRecord {

    private final Integer id;
    private final ShopData shopData = ShopDataFactory.create();
    private Integer shopCode = null;
    private String label = "";
    private boolean excluded = false;

    ShopRecord(int id) {
        this.id = Integer.valueOf(id);
    }

    /** row: {Skrot, SklepId, MagId, MagazynNazwa, ShopInfo: {Name, City, Street, NIP, PhoneNumber, Number, Rola...}} */
    void update(DataRecord row) {
        DataRecord info = row.getRecord("ShopInfo");
        shopCode = row.hasValue("MagId") ? row.getInteger("MagId") : null;
        shopData.setName(info.getString("Name"));
        shopData.setShortName(row.getString("Skrot"));
        shopData.setCity(info.getString("City"));
        shopData.setStreet(info.getString("Street"));
        shopData.setTaxId(info.getString("NIP"));
        shopData.setPhone(info.getString("PhoneNumber"));
        shopData.setFax(info.getString("Fax"));
        shopData.setEmail(info.getString("Email"));
        shopData.setPostalCode(info.getString("ZIPCode"));
        shopData.setNumber(info.getInteger("Number"));
        shopData.setStockName(row.getString("MagazynNazwa"));
        shopData.setStockId(shopCode == null ? "" : String.valueOf(shopCode));
        excluded = info.hasValue("Rola") && info.getInteger("Rola").intValue() == 2;
        shopData.setShopType(excluded ? "Magazyn centralny" : "Sklep");
        label = shopData.getShortName().length() > 0 ? shopData.getShortName() : shopData.getName();
    }

    Integer getId() {
        return id;
    }

    /** Magazyn sklepu (kasy sklepu mają ten sam kod) */
    Integer getShopCode() {
        return shopCode;
    }

    ShopData getShopData() {
        return shopData;
    }

    ShopData getInfo() { return getShopData(); }

    String getLabel() {
        return label;
    }

    /** Sklep ma magazyn, więc i kasy */
    boolean isEnabled() {
        return shopCode != null;
    }

    /** Magazyn centralny (rola 2) nie jest sklepem sieci */
    boolean isExcluded() {
        return excluded;
    }
}
