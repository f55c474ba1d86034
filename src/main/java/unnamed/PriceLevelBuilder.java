/*
 * Builds each sales line through the base class, then gives lines without a register price the
 * product's price from the column chosen by the document's PoziomCen, and recomputes their value.
 */
package unnamed;

import java.util.HashMap;

/**
 * Dokument wydania w cenach poziomu PoziomCen (magazynowe - 5, odbiorcy - 6): pozycje bez ceny z kasy dostają cenę
 * towaru tego poziomu.
 */
public class PriceLevelBuilder extends SalesInvoiceBase {

    public PriceLevelBuilder(int docId, DataRecord params, DataRecord fields, HashMap stocks, HashMap products, PaymentRecord payment) {
        super(docId, params, fields, stocks, products, payment, false);
    }

    @Override
    protected InvoiceItemContext createItemLine(DataRecord saleItem, DataRecord itemRelatedInfoStruct, DataRecord itemAdditionalInfoStruct,
            int pos, int defaultItemStatus) {
        InvoiceItemContext line = super.createItemLine(saleItem, itemRelatedInfoStruct, itemAdditionalInfoStruct, pos, defaultItemStatus);
        DataRecord product = (DataRecord) products.get(Integer.valueOf(line.item.getProductId()));
        // Applies only when the sale item has no SellPrice and its product is in the products map,
        // keyed by Integer product id; a missing price column gives zero. Example: quantity 3,
        // price 2.50, discount 0.50 gives 7.00.
        if (!saleItem.hasValue("SellPrice") && product != null) {
            String column = ProductMapper.priceColumn(fields.getInt("PoziomCen").intValue());
            Money price = product.hasValue(column) ? Money.of(product.getDecimal(column)) : Money.ZERO;
            line.item.setUnitPrice(price);
            line.item.setValue(line.item.getQuantity().multiply(price).subtract(line.item.getDiscountValue()).scale(2));
        }
        // The price type is set on every line, including those that keep the register price.
        line.item.setPriceType(fields.getInt("PoziomCen").intValue());
        return line;
    }
}
