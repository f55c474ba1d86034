/*
 * Collects one cash desk's details in a ResultMap. Each setter stores its argument under one fixed
 * key, such as AppType, Version, LastCommunication or WarehouseId. Readers of the map find values
 * by these key strings, so renaming a key changes what they see.
 */
package unnamed;

/**
 * Kasa sklepu w usłudze statusu: rekord z danymi kasy, magazynu i ostatniej komunikacji.
 */
public class ShopInfo extends ResultMap {

    public void setAppType(String appType) {
        put("AppType", appType);
    }

    public void setVersion(String version) {
        put("Version", version);
    }

    public void setLastCommunication(DateTimeValue time) {
        put("LastCommunication", time);
    }

    public void setCashDeskEntry(DocumentRef entry) {
        put("CashDeskEntry", entry);
    }

    public void setWarehouseName(String name) {
        put("WarehouseName", name);
    }

    /**
     * The int is passed to put, so it is stored boxed.
     */
    public void setWarehouseId(int id) {
        put("WarehouseId", id);
    }

    public void setNumber(Integer number) {
        put("Number", number);
    }

    public void setName(String name) {
        put("Name", name);
    }

    public void setType(String type) {
        put("Type", type);
    }
}
