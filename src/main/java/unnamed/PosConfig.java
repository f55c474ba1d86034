package unnamed;

/**
 * Opis kasy odczytany z usługi statusu ScServera: sklep (magazyn), nazwa, numer, adres serwera, wersja, typ
 */
class PosConfig {

    private final Integer shopCode;
    private final String name;
    private final int number;
    private final String address;
    private final String version;
    private final String type;
    private final String appType;
    private final String details;

    /** row - kasa z funkcji readCashDesks; address - ScServer (host:port) */
    PosConfig(DataRecord row, String address) {
        shopCode = row.hasValue("WarehouseId") ? row.getInteger("WarehouseId") : Integer.valueOf(0);
        number = row.hasValue("Number") ? row.getInteger("Number").intValue() : 0;
        name = row.hasValue("Name") ? row.getString("Name") : "Kasa " + number;
        this.address = address;
        version = row.hasValue("Version") ? row.getString("Version") : "";
        type = row.hasValue("Type") ? row.getString("Type") : "";
        appType = row.hasValue("AppType") ? row.getString("AppType") : "";
        DateTimeValue last = row.hasValue("LastCommunication") ? DbValues.toDateTime(row.getValue("LastCommunication")) : null;
        details = last == null ? "Brak komunikacji z ScServerem" : "Ostatnia komunikacja: " + last.toDisplayString();
    }

    /** Kod sklepu kasy: numer magazynu (jak ShopRecord.getShopCode) */
    Integer getShopCode() {
        return shopCode;
    }

    String getName() {
        return name;
    }

    String getLabel() {
        return name;
    }

    String getCaption() {
        return "Kasa " + number + ": " + name;
    }

    int getNumber() {
        return number;
    }

    String getAddress() {
        return address;
    }

    String getVersion() {
        return version;
    }

    String getType() {
        return type;
    }

    /** Typ aplikacji kasowej (parametr Pos7_TypAplikacji) */
    String getAppType() {
        return appType;
    }

    /** Kasa skonfigurowana: zna ją ScServer (zapisała typ aplikacji) */
    boolean isConfigured() {
        return appType.length() > 0;
    }

    String getDetails() {
        return details;
    }
}
