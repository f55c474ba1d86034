package unnamed;

import java.util.HashMap;

/**
 * Dokument z numerem kolejnym nadanym przez kasę (numer dokumentu kasy): paragony, zwroty i inne dokumenty
 * detaliczne; dokument poprzedni (LinkedDocId) w Zaleznosc i w tekście 28.
 */
public class ReturnInvoiceBase extends SalesInvoiceBase {

    protected int sequenceNumber;

    public ReturnInvoiceBase(int docId, DataRecord params, DataRecord fields, HashMap stocks, HashMap products, PaymentRecord payment,
            int sequenceNumber, boolean licensed) {
        super(docId, params, fields, stocks, products, payment, licensed);
        this.sequenceNumber = sequenceNumber;
    }

    @Override
    protected void setSequenceNumber() {
        numbering.setNumber(sequenceNumber);
    }
}
