package unnamed;

import java.util.HashMap;

/**
 * Dokument zakupu (dostawa, jej korekta, zwrot do dostawcy): pozycje bez ceny z kasy w cenie ewidencyjnej towaru;
 * numer kolejny dokumentu w magazynie (NowyNumerDokumentu), gdy dokument zmienia stany.
 */
public class PurchaseBuilder extends SalesInvoiceBase {

    protected boolean changeStock;

    public PurchaseBuilder(int docId, DataRecord params, DataRecord fields, HashMap stocks, HashMap products, PaymentRecord payment,
            boolean changeStock) {
        super(docId, params, fields, stocks, products, payment, false);
        this.changeStock = changeStock;
    }

    @Override
    protected InvoiceItemContext createItemLine(DataRecord saleItem, DataRecord itemRelatedInfoStruct, DataRecord itemAdditionalInfoStruct,
            int pos, int defaultItemStatus) {
        InvoiceItemContext line = super.createItemLine(saleItem, itemRelatedInfoStruct, itemAdditionalInfoStruct, pos, defaultItemStatus);
        DataRecord product = (DataRecord) products.get(Integer.valueOf(line.item.getProductId()));
        if (!saleItem.hasValue("SellPrice") && product != null && product.hasValue("CenaEw")) {
            Money price = Money.of(product.getDecimal("CenaEw"));
            line.item.setUnitPrice(price);
            line.item.setValue(line.item.getQuantity().multiply(price).subtract(line.item.getDiscountValue()).scale(2));
        }
        Money purchasePrice = line.item.getUnitPrice();
        if (saleItem.hasValue("SellPrice")) {
            // cena z kasy jest brutto: cena zakupu netto, jak w rozbiciu VAT dokumentu
            purchasePrice = purchasePrice.multiply(Money.of(100)).divide(Money.of(100 + Math.max(line.item.getVatRate(), 0)), 4);
        }
        line.item.setPurchasePrice(purchasePrice);
        return line;
    }

    @Override
    protected void setSequenceNumber() {
        if (changeStock && fields.hasValue("NowyNumerDokumentu")) {
            numbering.setNumber(fields.getInt("NowyNumerDokumentu"));
        } else {
            super.setSequenceNumber();
        }
    }
}
