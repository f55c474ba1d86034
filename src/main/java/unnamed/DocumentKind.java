package unnamed;

/**
 * Rodzaj dokumentu z komentarzami dla sklepu: kod dokumentu kasy (posDocCode) i typ dokumentu PC-Market (pcmDocCode),
 * jak w zapytaniu ReadCommentForDoc. Dokumenty minimarketowe mają ten sam kod w kasie i w PC-Market (DocumentType).
 */
public enum DocumentKind {
    PayIn(3, 3),
    PayOut(4, 4),
    InvoiceForReceipt(9, 9),
    ReceiptRefund(8, 8),
    Domestic_Release(15, 15),
    ProductToProductShiftDiscount(19, 19),
    ExternalOrder(49, 49),
    InternalOrder(50, 50),
    InternalDelivery(51, 51),
    ExternalDelivery(52, 52),
    InternalDeliveryCorrection(53, 53),
    Inventory(54, 54),
    Waste(55, 55),
    InternalIssue(56, 56),
    ExternalIssue(57, 57),
    GiveBackToProvider(58, 58),
    Complaint(59, 59);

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
