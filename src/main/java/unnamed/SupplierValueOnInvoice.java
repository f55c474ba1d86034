package unnamed;

/**
 * Wartość zakupu na fakturze dostawcy: netto (ZakNetto), brutto (ZakBrutto), domyślnie.
 */
enum SupplierValueOnInvoice {
    NETTO(0), BRUTTO(1), DEFAULT(2);

    private final int code;

    SupplierValueOnInvoice(int code) {
        this.code = code;
    }

    static SupplierValueOnInvoice from(int code) {
        for (SupplierValueOnInvoice v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return DEFAULT;
    }
}
