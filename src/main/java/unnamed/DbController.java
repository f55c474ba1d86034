package unnamed;

/**
 * Zapytania do bazy centrali (Konsoli) / sklepu PC-Market: stany towarów, MW, limity klientów, dostawy, targety.
 */
public interface DbController {

    void connect() throws DbInitException;

    void disconnect();

    default void close() { disconnect(); }

    /** Zapamiętuje ostatni import plików EDI w sklepie (kasie printerNumber): klucz i czas. */
    void saveEdiImport(int shopNumber, int printerNumber, String key, DateTimeValue date) throws DbInitException;

    /** Pliki EDI dla sklepu (NazwaPliku, TypPolskichLiter, Data w Base64) nowsze od ostatniego importu w kasie. */
    ResultCursor openEdiCursor(int shopNumber, int printerNumber) throws DbInitException;

    DbController copy();

    DataRecord getProductStock(int currentStoreId, String productCode, Integer productTowId,
            boolean excludeRegularStores, boolean skipZeroStock) throws DbInitException;

    DataRecord getStockChanges(int magId, Integer lastTowId, DateTimeValue zmiana, boolean aktywny) throws DbInitException;

    DataRecord getMwInfo(int magId, int percent) throws DbInitException;

    ResultCursor getMwList(int magId, int percent) throws DbInitException;

    void saveMw(int magId, int toMag, String mwCode, DateTimeValue period) throws DbInitException;

    DataRecord saveDocument(DataRecord rec, int currentTerminalId) throws DbInitException;

    DataRecord getCustomerSalesAndLimits(String customerCode) throws DbInitException;

    DataRecord getDeliveriesAndReturns(int currentStoreId, Integer[] towIds, DateTimeValue[] dates) throws DbInitException;

    DataRecord getSalesAndTargets(int currentStoreId, DateTimeValue today) throws DbInitException;
}
