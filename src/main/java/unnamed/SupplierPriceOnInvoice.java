package unnamed;

/**
 * Cena zakupu na fakturze dostawcy: po rabacie (ZakPoRb), przed rabatem (ZakPrzedRb), domyślnie.
 */
enum SupplierPriceOnInvoice {
    AFTER_REBATE(0), BEFORE_REBATE(1), DEFAULT(2);

    private final int code;

    SupplierPriceOnInvoice(int code) {
        this.code = code;
    }

    static SupplierPriceOnInvoice from(int code) {
        for (SupplierPriceOnInvoice v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return DEFAULT;
    }
}
