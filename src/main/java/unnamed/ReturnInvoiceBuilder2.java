/*
 * Passes every constructor argument to ReturnInvoiceBuilder, then overwrites the inherited docType
 * with documentType, so the correction carries that document type.
 */
package unnamed;

import java.util.HashMap;

/** Korekta sprzedaży zapisywana jako dokument podanego typu (TypDok). */
public class ReturnInvoiceBuilder2 extends ReturnInvoiceBuilder {

    public ReturnInvoiceBuilder2(int docId, DataRecord params, DataRecord fields, HashMap stocks, HashMap products, PaymentRecord payment,
            int sequenceNumber, boolean licensed, int documentType) {
        super(docId, params, fields, stocks, products, payment, sequenceNumber, licensed);
        docType = documentType;
    }
}
