/*
 * A mutable holder for shop details shown on a tile. Text fields start empty and their setters
 * turn null into an empty string, so those getters never return null; a null number becomes 0.
 * Stock name, stock id and shop type start null and are stored as given, so callers must allow
 * null there. Fax, e-mail and postal code have setters but no getters.
 */
package unnamed;

/**
 * Dane sklepu na kafelku (nazwa, adres, numer, magazyn sklepu)
 */
class ShopData {

    private String name = "";
    private String shortName = "";
    private String city = "";
    private String taxId = "";
    private String street = "";
    private String phone = "";
    private int number = 0;
    private String fax = "";
    private String email = "";
    private String postalCode = "";
    /**
     * These three start null, unlike the text fields, and their setters keep null as given.
     */
    private String stockName = null;
    private String stockId = null;
    private String shopType = null;

    String getName() {
        return name;
    }

    void setName(String name) {
        this.name = text(name);
    }

    String getShortName() {
        return shortName;
    }

    void setShortName(String shortName) {
        this.shortName = text(shortName);
    }

    String getCity() {
        return city;
    }

    void setCity(String city) {
        this.city = text(city);
    }

    String getTaxId() {
        return taxId;
    }

    void setTaxId(String taxId) {
        this.taxId = text(taxId);
    }

    String getStreet() {
        return street;
    }

    void setStreet(String street) {
        this.street = text(street);
    }

    String getPhone() {
        return phone;
    }

    void setPhone(String phone) {
        this.phone = text(phone);
    }

    int getNumber() {
        return number;
    }

    void setNumber(Integer number) {
        // Unboxing null would throw, so null maps to 0, the same as the initial value.
        this.number = number == null ? 0 : number.intValue();
    }

    void setFax(String fax) {
        this.fax = text(fax);
    }

    void setEmail(String email) {
        this.email = text(email);
    }

    void setPostalCode(String postalCode) {
        this.postalCode = text(postalCode);
    }

    String getStockName() {
        return stockName;
    }

    void setStockName(String stockName) {
        this.stockName = stockName;
    }

    String getStockId() {
        return stockId;
    }

    void setStockId(String stockId) {
        this.stockId = stockId;
    }

    String getShopType() {
        return shopType;
    }

    void setShopType(String shopType) {
        this.shopType = shopType;
    }

    /**
     * Used by every text setter to turn null into an empty string.
     */
    private static String text(String value) {
        return value == null ? "" : value;
    }
}
