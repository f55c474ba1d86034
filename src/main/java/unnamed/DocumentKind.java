package unnamed;

/**
 * Rodzaj dokumentu z komentarzami dla sklepu: kod dokumentu kasy (posDocCode) i typ dokumentu PC-Market (pcmDocCode),
 * jak w zapytaniu ReadCommentForDoc. Dokumenty minimarketowe mają ten sam kod w kasie i w PC-Market (DocumentType).
 */
public enum DocumentKind {
    Receipt(1, 21),
    PayIn(3, 65),
    PayOut(4, 66),
    InvoiceForReceipt(9, 5),
    ReceiptRefund(8, 8),
    Domestic_Release(15, 15),
    ProductToProductShiftDiscount(19, 19),
    ExternalDelivery(2, 2),
    InternalDelivery(10, 10),
    InternalDeliveryCorrection(11, 11),
    GiveBackToProvider(4, 4),
    InternalIssue(12, 12),
    ExternalIssue(13, 13),
    Inventory(17, 17),
    Waste(16, 16),
    Complaint(24, 24),
    ExternalOrder(49, 49),
    InternalOrder(50, 50);

    private final int code;
    private final int label;

    DocumentKind(int code, int label) {
        this.code = code;
        this.label = label;
    }

    /** Kod dokumentu kasy. */
    public int getCode() {
        return code;
    }

    /** Typ dokumentu PC-Market. */
    public int getLabel() {
        return label;
    }
}
