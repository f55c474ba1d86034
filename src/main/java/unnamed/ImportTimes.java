/*
 * Holds three flags and eighteen dates read from one record by load. load overwrites every field
 * on each call. The constructor runs load on an empty ResultMap, so every field is assigned before
 * any getter is used.
 */
package unnamed;

/**
 * Czasy ostatniego importu w sklepie (CzasyImportu z Shop2CentralDataParams): od nich centrala eksportuje zmiany.
 * Brak czasu - od pustej daty (wszystko), brak znacznika - false.
 */
public class ImportTimes {

    private boolean stockSync = false;
    private boolean documentLinks = false;
    private boolean fullImport = false;
    private DateTimeValue airline, airport, documents, delivery, skip, order, receipts, stockMoves, warehouseMoves,
            headers, items, invoices, services, adjustments, counts, commissions, returns, lotMoves;

    public ImportTimes() {
        // Goes through load rather than leaving the date fields at their null declarations.
        load(new ResultMap());
    }

    /**
     * Every field is overwritten. Names missing from r fall back to the defaults instead of
     * keeping values from an earlier call.
     */
    public void load(DataRecord r) {
        stockSync = flag(r, "StockSync");
        documentLinks = flag(r, "DocumentLinks");
        fullImport = flag(r, "FullImport");
        airline = date(r, "Airline");
        airport = date(r, "Airport");
        documents = date(r, "Documents");
        delivery = date(r, "Delivery");
        skip = date(r, "Skip");
        order = date(r, "Order");
        receipts = date(r, "Receipts");
        stockMoves = date(r, "StockMoves");
        warehouseMoves = date(r, "WarehouseMoves");
        headers = date(r, "Headers");
        items = date(r, "Items");
        invoices = date(r, "Invoices");
        services = date(r, "Services");
        adjustments = date(r, "Adjustments");
        counts = date(r, "Counts");
        commissions = date(r, "Commissions");
        returns = date(r, "Returns");
        lotMoves = date(r, "LotMoves");
    }

    private static boolean flag(DataRecord r, String name) {
        // hasValue is checked first, so a missing name gives false without any conversion. A
        // present value goes through DbValues.toBoolean and is then unboxed.
        return r.hasValue(name) && DbValues.toBoolean(r.getValue(name)).booleanValue();
    }

    private static DateTimeValue date(DataRecord r, String name) {
        // A missing name gives DateUtils.getDefaultDate. A present value is converted with
        // DbValues.toDateTime.
        return r.hasValue(name) ? DbValues.toDateTime(r.getValue(name)) : DateUtils.getDefaultDate();
    }

    public boolean isStockSync() { return stockSync; }
    public boolean hasDocumentLinks() { return documentLinks; }
    public boolean isFullImport() { return fullImport; }
    public DateTimeValue getAirlineDate() { return airline; }
    public DateTimeValue getAirportDate() { return airport; }
    public DateTimeValue getDocumentsDate() { return documents; }
    public DateTimeValue getDeliveryDate() { return delivery; }
    public DateTimeValue getSkipDate() { return skip; }
    public DateTimeValue getOrderDate() { return order; }
    public DateTimeValue getReceiptsDate() { return receipts; }
    public DateTimeValue getStockMovesDate() { return stockMoves; }
    public DateTimeValue getWarehouseMovesDate() { return warehouseMoves; }
    public DateTimeValue getHeadersDate() { return headers; }
    public DateTimeValue getItemsDate() { return items; }
    public DateTimeValue getInvoicesDate() { return invoices; }
    public DateTimeValue getServicesDate() { return services; }
    public DateTimeValue getAdjustmentsDate() { return adjustments; }
    public DateTimeValue getCountsDate() { return counts; }
    public DateTimeValue getCommissionsDate() { return commissions; }
    public DateTimeValue getReturnsDate() { return returns; }
    public DateTimeValue getLotMovesDate() { return lotMoves; }
}
