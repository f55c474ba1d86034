package unnamed;

/**
 * Zmiany na serwerach, których panel nie pokaże bez restartu: grupy sklepów, magazyn kasy
 */
class RestartFlags {

    private static volatile boolean groupsChanged = false;
    private static volatile boolean warehouseChanged = false;

    static boolean isGroupsChanged() {
        return groupsChanged;
    }

    static boolean isWarehouseChanged() {
        return warehouseChanged;
    }

    static void setGroupsChanged() {
        groupsChanged = true;
    }

    static void setWarehouseChanged() {
        warehouseChanged = true;
    }
}
