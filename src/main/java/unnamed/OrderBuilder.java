package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Zamówienie (od odbiorcy albo do centrali/dostawcy) przesyłane przez kasę w częściach (Part, LastPart): odbiorca -
 * sklep o numerze shopNumber; przy zmianie zamówienia zwalniana jest blokada ilości jego dawnych pozycji, a po
 * ostatniej części blokowane są ilości pozycji niezrealizowanych (StockUpdater.reserve).
 */
public class OrderBuilder extends SalesInvoiceBase {

    protected Integer receivingShopId;
    protected Integer orientedDocumentType;
    private boolean stockUpdated = false;

    public OrderBuilder(int docId, DataRecord params, DataRecord fields, HashMap stocks, HashMap products, PaymentRecord payment,
            Integer receivingShopId, Integer orientedDocumentType) {
        super(docId, params, fields, stocks, products, payment, false);
        this.receivingShopId = receivingShopId;
        this.orientedDocumentType = orientedDocumentType;
    }

    @Override
    public void prepare() {
        super.prepare();
        if (receivingShopId != null) {
            company = new Company();
            company.setContractorId(receivingShopId.intValue());
        }
        if (params.hasValue("Status")) {
            document.setStatus(params.getInt("Status"));
        }
        if (params.hasValue("Part")) {
            OrderSession.current = new OrderSession(docId, params.getInt("Part"));
        }
    }

    /** Zwolnienie blokady ilości pozycji zapisanych wcześniej (zmieniane zamówienie). */
    @Override
    public void load(DbConnection db) {
        super.load(db);
        int magId = document.getWarehouseId() == null ? settings.getIndex() : document.getWarehouseId().intValue();
        for (Object o : savedItems) {
            DocumentItem item = (DocumentItem) o;
            stockUpdated |= TableEntity.exec(db, "update Istw set BlokadaMag = BlokadaMag - :dIlosc where TowId = :dTowId and MagId = :dMagId"
                    + " and BlokadaMag >= :dIlosc", false, "dIlosc", item.getQuantity(), "dTowId", Integer.valueOf(item.getProductId()),
                    "dMagId", Integer.valueOf(magId)) > 0;
        }
    }

    /** Pozycje zamówienia z ilością do realizacji. */
    public List getPendingItems() {
        ArrayList pending = new ArrayList();
        for (Object o : items) {
            DocumentItem item = ((InvoiceItemContext) o).item;
            if (item.getQuantity().isPositive()) {
                pending.add(item);
            }
        }
        return pending;
    }

    /** Czy zwolniono blokadę stanów dawnych pozycji zamówienia. */
    public boolean isStockUpdated() {
        return stockUpdated;
    }
}
