package unnamed;

/**
 * Naliczanie VAT dostawcy w dowolnej stawce: tak (PVatT), nie (PVatN), domyślnie.
 */
enum SupplierVatMode {
    YES(0), NO(1), DEFAULT(2);

    private final int code;

    SupplierVatMode(int code) {
        this.code = code;
    }

    static SupplierVatMode from(int code) {
        for (SupplierVatMode v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return DEFAULT;
    }
}
