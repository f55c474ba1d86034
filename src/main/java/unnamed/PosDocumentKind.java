package unnamed;

import pl.com.galnolix.pos72db.ReceiptType;

/**
 * Dokumenty przesyłane przez kasę (send...): typ dokumentu PC-Market (Dok.TypDok), przedrostek numeru, kierunek
 * zmiany stanu magazynu (1 - przychód, -1 - rozchód, 0 - bez zmiany stanu) i rodzaj kopii w tabeli Paragon
 * (TypPar; null - bez kopii). Dokumenty minimarketowe i wpłaty/wypłaty mają typy jak {@link DocumentKind}; paragon,
 * faktura, korekta faktury, zwrot do faktury i obrót opakowaniami - typy nadawane przez ich pisarzy (21 jak paragony
 * w ReplicationService, SalesInvoiceBuilder, VatCorrectionBuilder, ReturnInvoiceBuilder, TurnoverInvoiceBuilder).
 */
enum PosDocumentKind implements DocumentContext2 {
    Receipt(DocumentKind.Receipt.getLabel(), "PA", -1, ReceiptType.NON_CANCEL_RECEIPT),
    ReceiptBill(ReceiptType.BILLS.ordinal(), "RA", 0, ReceiptType.BILLS),
    ReceiptRefund(DocumentKind.ReceiptRefund.getLabel(), "ZP", 1, ReceiptType.RECEIPTREFUND),
    Invoice(33, "FV", -1, ReceiptType.FAKTURA_VAT),
    InvoiceCorrection(34, "FK", 1, ReceiptType.InvoiceVatCorrection),
    ReceiptRefundInvoice(9, "FZ", 1, ReceiptType.RECEIPTREFUNDINVOICE),
    Formula(28, "RC", -1, ReceiptType.FORMULA),
    FormulaCorrection(29, "KR", 1, ReceiptType.FORMULA_CORRECTION),
    ExternalRelease(DocumentKind.ExternalIssue.getLabel(), "WZ", -1, ReceiptType.EXTERNALRELEASE),
    DomesticRelease(DocumentKind.Domestic_Release.getLabel(), "RW", -1, ReceiptType.DOMESTIC_RELEASE),
    ShiftClearing(61, "RZ", 0, ReceiptType.DOCUMENT_ON_CLOSE),
    PartialClearing(DocumentKind.PayOut.getLabel(), "KW", 0, ReceiptType.PAY_OUT),
    PackagingTurnover(1, "OP", -1, null),
    ExternalIssueCorrection(ReceiptType.KOR_WZ.ordinal(), "KWZ", 1, null),
    CustomerReturnToInvoice(80, "ZF", 1, null),
    ProductShift(DocumentKind.ProductToProductShiftDiscount.getLabel(), "MM", 1, null),
    ExternalOrder(DocumentKind.ExternalOrder.getLabel(), "ZZ", 0, null),
    InternalOrder(DocumentKind.InternalOrder.getLabel(), "ZW", 0, null),
    InternalDelivery(DocumentKind.InternalDelivery.getLabel(), "PW", 1, null),
    ExternalDelivery(DocumentKind.ExternalDelivery.getLabel(), "PZ", 1, null),
    InternalDeliveryCorrection(DocumentKind.InternalDeliveryCorrection.getLabel(), "KPW", 1, null),
    ExternalDeliveryCorrection(3, "KPZ", 1, null),
    Inventory(DocumentKind.Inventory.getLabel(), "RE", 0, null),
    Waste(DocumentKind.Waste.getLabel(), "ST", -1, null),
    InternalIssue(DocumentKind.InternalIssue.getLabel(), "RWM", -1, null),
    ExternalIssue(DocumentKind.ExternalIssue.getLabel(), "WZM", -1, null),
    GiveBackToProvider(DocumentKind.GiveBackToProvider.getLabel(), "ZD", -1, null),
    Complaint(DocumentKind.Complaint.getLabel(), "RK", 0, null),
    WarehouseRelease(DocumentQueries.TYPE_MW, "MW", -1, null),
    DailyReport(14, "RD", 0, null);

    final int docType;
    final String prefix;
    final int stockSign;
    final ReceiptType copyType;

    PosDocumentKind(int docType, String prefix, int stockSign, ReceiptType copyType) {
        this.docType = docType;
        this.prefix = prefix;
        this.stockSign = stockSign;
        this.copyType = copyType;
    }

    public int getCode() {
        return docType;
    }

    public int getStockSign() {
        return stockSign;
    }

    /** Domyślny status pozycji: 4 - pozycje zwrotów i korekt sprzedaży z kasy (przychód z kopią dokumentu), inaczej 0. */
    public int getItemStatus() {
        return stockSign > 0 && copyType != null ? 4 : 0;
    }
}
