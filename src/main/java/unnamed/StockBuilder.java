/*
 * Builds stock documents on top of SalesInvoiceBase and changes only how each line is created. A
 * sale item without a SellPrice is replaced by a copy flagged CalculateByPurchasePrice before the
 * base builder handles it. Items that carry a price pass through unchanged.
 */
package unnamed;

import java.util.HashMap;

/**
 * Dokument magazynowy (przyjęcie, rozchód, przesunięcie, remanent...): pozycje w cenach magazynowych (poziom cen 5),
 * gdy kasa nie podała ceny.
 */
public class StockBuilder extends SalesInvoiceBase {

    public StockBuilder(int docId, DataRecord params, DataRecord fields, HashMap stocks, HashMap products, PaymentRecord payment) {
        super(docId, params, fields, stocks, products, payment, false);
    }

    @Override
    protected InvoiceItemContext createItemLine(DataRecord saleItem, DataRecord itemRelatedInfoStruct, DataRecord itemAdditionalInfoStruct,
            int pos, int defaultItemStatus) {
        // Only lines without SellPrice get the flag. It is set on the record returned by
        // DbValues.copy, and that record replaces saleItem for the base call.
        if (!saleItem.hasValue("SellPrice")) {
            ResultMap byStockPrice = DbValues.copy(saleItem);
            byStockPrice.put("CalculateByPurchasePrice", Boolean.TRUE);
            saleItem = byStockPrice;
        }
        return super.createItemLine(saleItem, itemRelatedInfoStruct, itemAdditionalInfoStruct, pos, defaultItemStatus);
    }
}
