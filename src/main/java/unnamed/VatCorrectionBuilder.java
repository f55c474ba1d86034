package unnamed;

import java.util.HashMap;

/**
 * Faktura korygująca (TypDok 34) faktury sprzedaży: dokument korygowany (LinkedDocId) i faktura pierwotna łańcucha
 * korekt, której numer i data trafiają do tekstu 28 korekty.
 */
public class VatCorrectionBuilder extends SalesInvoiceBuilder {

    protected int originalDocId = -1;

    public VatCorrectionBuilder(int docId, DataRecord params, DataRecord fields, HashMap stocks, HashMap products, PaymentRecord payment,
            ReceiptHeader relatedDocument, int sequenceNumber, boolean licensed) {
        super(docId, params, fields, stocks, products, payment, relatedDocument, sequenceNumber, licensed);
        docType = 34;
    }

    /** Faktura pierwotna: pierwszy dokument łańcucha dokumentów poprzednich (Zaleznosc) dokumentu docId. */
    public static int findOriginalDocId(DbConnection db, int docId) {
        int original = docId;
        for (Integer prev = DependencyDao.findPreviousDocId(docId, db, false); prev != null; prev = DependencyDao.findPreviousDocId(prev.intValue(), db, false)) {
            original = prev.intValue();
        }
        return original;
    }

    /** Dokument korygowany (LinkedDocId). */
    public int getSourceDocId() {
        if (!params.hasValue("LinkedDocId")) {
            throw new DbException("Brak dokumentu korygowanego dla korekty " + document.getNumber());
        }
        return params.getInt("LinkedDocId");
    }

    public void setOriginalDocId(int originalDocId) {
        this.originalDocId = originalDocId;
    }

    /** Numer i data faktury pierwotnej w tekście 28 korekty. */
    public void linkOriginal(DbConnection db) {
        ReceiptHeader original = ReceiptHeader.load(originalDocId, db, false);
        if (original != null) {
            DocumentAttribute tag = new DocumentAttribute();
            tag.setType(28);
            tag.setValue(original.getNumber() + " z " + original.getDate().format("yyyy-MM-dd"));
            attributes.add(tag);
        }
    }
}
