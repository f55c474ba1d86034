/*
 * Wraps one lazily opened database connection (conn) and, once startSession has run, one register
 * session (kasaId, register, magId, registerNumber). Nearly every public method gets the
 * connection through session(), which opens it on demand, then hands the work to a static helper
 * and wraps the result in a ResultMap, ResultCursor or list. Methods that need the register call
 * sessionKasaId() and throw ServiceException until startSession succeeds or after finishSession.
 * Document saves go through writeDocument or writeStockDocument, which pass the session's kasaId,
 * registerNumber, magId and the shared stockBuffer to PosDocumentWriter.save. start() creates
 * background buffers that copy() shares by reference, and while productBuffer is set, many product
 * and customer reads come from it instead of from queries.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import pl.com.galnolix.pos72db.ReceiptType;

/**
 * Logika biznesowa bazy PC-Market dla kas (PcPos7, mPOS, AndroInvent) i wymiany danych sieci sklepów.
 * Jedna sesja bazy na obiekt; każde połączenie klienta dostaje własną kopię (copy/duplicate).
 */
public class DocumentService {

    /** Wzorzec dat zapisywanych w parametrach kasy (np. Pos7_OstatniaPrawidlowaKomunikacja). */
    public static String dateTimePattern = "dd.MM.yyyy HH:mm:ss";

    /**
     * Settings the constructor and disconnect() rebuild the connection from; it also supplies the
     * logger, the buffer switches, writeCopyToParagon and the values returned by the MM and
     * internal-return getters.
     */
    private final BufferConfig config;
    /**
     * driverClassName and url are kept non-null by configureConnection. copy() reads all four
     * connection fields to configure its new instance.
     */
    private String driverClassName = "";
    private String userName = "";
    private String url = "";
    private String password = "";
    /**
     * Rebuilt on every configureConnection call, so it always matches the four fields above at the
     * time of that call.
     */
    private ConnectionFactory connectionFactory = null;
    /**
     * Null while no session is open. close() sets it to null before closing, and session() reopens
     * it through connect().
     */
    private DbConnection conn = null;

    /**
     * Taken from config in the constructor and copied by copy(). setActive changes it.
     */
    private boolean active = false;
    private boolean autoRecalc = false;
    /**
     * Set by setErrorState and reported by hasCommunicationErrors. prepareSession and
     * clearSaveFlags reset it to false.
     */
    private boolean errorState = false;
    private boolean sessionFinished = false;
    private boolean fiscalPrint = false;
    /**
     * Set by startSession and passed to the document writers and report stores. finishSession does
     * not reset it, so refreshRegisterInfo still looks up the last register number afterwards.
     */
    private int registerNumber = 0;

    // sesja kasy (startSession): kasa w bazie, jej magazyn i aplikacja
    private Integer kasaId = null;
    /**
     * The value -1 marks no session: finishSession restores it. The quantity methods, the lot
     * methods and productOptions use it as their default magId, so calling them without a session
     * queries with -1.
     */
    private int magId = -1;
    /**
     * The register row found by startSession. refreshRegisterInfo replaces it, and getPrinterInfo
     * and getSystemInfo return it. It is null before a session and after finishSession.
     */
    private DataRecord register = null;
    /**
     * These session values are only stored by startSession. finishSession leaves them as they
     * were.
     */
    private String appType = "";
    private ConnectionMode workMode = ConnectionMode.Online;
    private ExchangeNotice appVersion = null;
    private boolean posInvoiceIndependent = false;
    private boolean posPaymentInOutIndependent = false;
    private String logPrefix = "";

    /** Bufor zmian stanów (Istw) przy uproszczonym zapisie paragonów; wspólny dla kopii (start/stop). */
    private CustomerProductBuffer stockBuffer = null;
    /**
     * Kept next to stockBuffer so stop() can join the thread. copy() hands both references to the
     * new instance.
     */
    private Thread stockThread = null;
    /** Bufor towarów i kontrahentów ([Application] CustomerProductBuffer=1); wspólny dla kopii (start/stop). */
    private CustomerProductBuffer2 productBuffer = null;

    /**
     * No connection is opened here. configureConnection only builds the factory, and the first
     * session() call connects.
     */
    public DocumentService(BufferConfig config) {
        this.config = config;
        this.active = config.active;
        configureConnection(config.driverClassName, config.userName, config.serverName, config.databaseName);
    }

    /**
     * Ustawia bazę PC-Market (sterownik, użytkownik, adres JDBC, hasło); otwarta sesja zostaje zamknięta.
     */
    public void configureConnection(String driverClassName, String userName, String url, String password) {
        // Closing first keeps an open connection for the old settings from being left behind when
        // conn is replaced on the next connect().
        close();
        // A null driver name becomes the empty string because connect() calls length() on it. A
        // null url is treated the same way before it goes to the factory.
        this.driverClassName = driverClassName == null ? "" : driverClassName;
        this.userName = userName;
        this.url = url == null ? "" : url;
        this.password = password;
        // The factory captures the values as they are at this moment. Changing the fields later
        // has no effect until configureConnection runs again.
        this.connectionFactory = new ConnectionFactory(this.url, userName, password);
    }

    /** Kopia dla kolejnego połączenia klienta: te same parametry, własna sesja bazy. */
    public DocumentService copy() {
        // The constructor configures the copy from config. configureConnection then overwrites
        // that with this instance's current parameters, which can differ after an earlier
        // configureConnection call.
        DocumentService c = new DocumentService(config);
        // Only the connection parameters and flags are carried over: conn, kasaId, magId and
        // register stay at their defaults, so the copy opens its own connection and needs its own
        // startSession.
        c.configureConnection(driverClassName, userName, url, password);
        c.active = active;
        c.autoRecalc = autoRecalc;
        // The buffers are shared, not duplicated, so stop() on any copy stops the buffers every
        // copy uses. A copy made before start() keeps null buffers even after the original starts
        // them.
        c.stockBuffer = stockBuffer;
        c.stockThread = stockThread;
        c.productBuffer = productBuffer;
        return c;
    }

    /**
     * Same result as copy(): a new instance with the same parameters and shared buffers.
     */
    public DocumentService duplicate() { return copy(); }

    // --- awaryjna wymiana danych (StoreChainExchange): te same operacje co dla kas (CashRegisterService) ---

    public void startExchange(int registerNumber, String appType, ConnectionMode mode, boolean posInvoiceIndependent, String logPrefix, ExchangeNotice version, boolean posPaymentInOutIndependent, int magId) { startSession(registerNumber, appType, mode, posInvoiceIndependent, logPrefix, version, posPaymentInOutIndependent, magId); }
    /** Kasa wymiany odczytana na nowo z bazy. */
    public DataRecord getSystemInfo() { refreshRegisterInfo(); return register; }
    /**
     * True only while this instance holds an open, live connection. No query is run.
     */
    public boolean isLocal() { return isConnected(); }
    /** Nowy obraz danych bazy: koniec transakcji odczytu. */
    public void clearCache() { endTransaction(); }
    /** Koniec wymiany: koniec sesji kasy i zamknięcie sesji bazy. */
    public void release() { finishSession(); releaseSession(); }
    /** Koniec zapisu dokumentów ze sklepu: koniec transakcji i znacznika błędu. */
    public void clearSaveFlags() { endTransaction(); errorState = false; }
    /**
     * The int shopNr is boxed, so getSchemaVersions always receives a number here and loads that
     * shop's data, never the company-wide data it loads for null.
     */
    public DataRecord getPriceGroup(int shopNr) { return getSchemaVersions(shopNr); }
    /**
     * readCarriers returns the asortment groups, from productBuffer when it exists and otherwise
     * from the Asort table.
     */
    public ResultCursor getSalesPoints() { return readCarriers(); }
    public ResultCursor getExchangeRates(DateTimeValue since) { return readChangedSince(since); }
    /**
     * readStatusList returns the payment forms loaded by KonfigDao.
     */
    public ResultCursor getPromotionRules() { return readStatusList(); }
    public ResultCursor getCashRegisters(String group) { return readParamGroup(group); }
    /**
     * Returns the loyalty point rules from readOrders: the shop's rules, or the central ones when
     * the shop has none.
     */
    public ResultCursor getDocuments(boolean shopOnly) { return readOrders(); }
    /**
     * The discount cursor from readUnits is materialised into a list through
     * PosDictionaryQueries.list.
     */
    public DataRecordList getDocumentTypes() { return PosDictionaryQueries.list(readUnits()); }
    public ResultCursor getSettingsList() { return readAllData(); }
    /**
     * readStockLevels(false) passes true to PosDictionaryQueries.operators, because
     * readStockLevels inverts its flag. getCashiers below makes the same call.
     */
    public ResultCursor getStockLevels() { return readStockLevels(false); }
    public ResultCursor getProductGroups() { return readSupplies(); }
    public boolean hasPendingDocuments() { return isAllDocsOneCommentList(); }
    public DataRecord findDocumentByType(int posDocType, int pcmDocType, boolean allDocsOneList) { return readComments(posDocType, pcmDocType, allDocsOneList); }
    public ResultCursor getTransportList(AirportType type, DateTimeValue since, boolean activeOnly) { return readAirportData(type, since, activeOnly); }
    /**
     * The category list's items are copied into a new ArrayList so they can be handed back as a
     * ResultCursor.
     */
    public ResultCursor getChangedCategories(DateTimeValue since) { return new ResultCursor(new ArrayList(readCategories(since).items)); }
    public ResultCursor getChangedCustomers(DateTimeValue since, boolean allTypes) { return readCustomers(since, allTypes); }
    public ResultCursor getGoodsWithStock(DateTimeValue since, int lastTowId, boolean skipAsortAllocation) { return readProductChanges(since, lastTowId, skipAsortAllocation); }
    /**
     * Reads from the default date with lastTowId 0, so products are listed from the first id on.
     */
    public ResultCursor getProducts() { return readProductChanges(DateUtils.getDefaultDate(), 0, false); }
    public ResultCursor getCustomerCardFormats() { return new ResultCursor(new ArrayList(readFormats().items)); }
    public ResultCursor getCashiers() { return readStockLevels(false); }
    /** Klienci zmienieni od since (eksport centrali do sklepu: SendCustomer). */
    public ResultCursor getDataRecords(DateTimeValue since, String[] extIds, boolean onlyMPlatform, boolean skipShop) { return readCustomers(since, true); }
    /**
     * Returns the open lots of magId from fromDate on, as found by LotQueries.findOpen through
     * findDailySales.
     */
    public ResultCursor getCounts(DateTimeValue since, int magId, int kasaId) { return findDailySales(since, magId, kasaId); }
    /**
     * getCategoryPage returns the active ExternalDelivery documents of magId dated on or after
     * since.
     */
    public ResultCursor getAdjustments(DateTimeValue since, int magId, int kasaId) { return getCategoryPage(since, magId, kasaId); }
    // dokumenty centrali dla sklepu
    public ResultCursor getReceipts(DateTimeValue from, DateTimeValue to, int magId, int kasaId) { return ExchangeDocuments.forWarehouse(session(), DocumentKind.InternalDelivery.getLabel(), from, to, magId, kasaId); }
    /**
     * The from/to variants pass both bounds. The since variants below pass null as the upper
     * bound, so their range is open-ended.
     */
    public ResultCursor getStockMoves(DateTimeValue from, DateTimeValue to, int magId, int kasaId) { return ExchangeDocuments.forWarehouse(session(), PosDocumentKind.PackagingTurnover.docType, from, to, magId, kasaId); }
    public ResultCursor getWarehouseMoves(DateTimeValue since, int magId, int kasaId) { return ExchangeDocuments.forWarehouse(session(), DocumentKind.Waste.getLabel(), since, null, magId, kasaId); }
    /**
     * Uses the VAT-change document type constant from ExchangeDocuments instead of a DocumentKind
     * label.
     */
    public ResultCursor getHeaders(DateTimeValue since, int magId, int kasaId) { return ExchangeDocuments.forWarehouse(session(), ExchangeDocuments.TYPE_VAT_CHANGE, since, null, magId, kasaId); }
    public ResultCursor getItemsByIds(DateTimeValue since, int magId, int kasaId) { return ExchangeDocuments.forWarehouse(session(), DocumentKind.Inventory.getLabel(), since, null, magId, kasaId); }
    public ResultCursor getInvoices(DateTimeValue since, int magId, int kasaId) { return ExchangeDocuments.forWarehouse(session(), DocumentKind.ExternalDelivery.getLabel(), since, null, magId, kasaId); }
    public ResultCursor getServices(DateTimeValue since, int magId, int kasaId) { return ExchangeDocuments.forWarehouse(session(), DocumentKind.InternalIssue.getLabel(), since, null, magId, kasaId); }
    public ResultCursor getCommissions(DateTimeValue since, int magId, int kasaId) { return ExchangeDocuments.forWarehouse(session(), DocumentKind.Complaint.getLabel(), since, null, magId, kasaId); }
    /**
     * These two select by shop number through forShop. The ones above select by magId through
     * forWarehouse.
     */
    public ResultCursor getReturnsToVendor(DateTimeValue from, DateTimeValue to, int shopNr, int kasaId) { return ExchangeDocuments.forShop(session(), DocumentKind.InternalOrder.getLabel(), from, to, shopNr, kasaId); }
    public ResultCursor getLotMoves(DateTimeValue from, DateTimeValue to, int shopNr, int kasaId) { return ExchangeDocuments.forShop(session(), DocumentQueries.TYPE_MW, from, to, shopNr, kasaId); }
    // dokumenty ze sklepu
    public void saveDocument4(DataRecord params) { storeDocumentRecord(params); }
    /**
     * The save forwarders below reach methods whose names differ from theirs. The PosDocumentKind
     * chosen in the target decides what is written; for example, sendReceipt reaches saveDocument,
     * which writes PosDocumentKind.Formula.
     */
    public DataRecord processDocument3(DataRecord params) { return saveReceipt(params); }
    public DataRecord sendReceipt(DataRecord params) { return saveDocument(params); }
    public DataRecord processDocument2(DataRecord params) { return saveDocumentRecord(params); }
    public DataRecord saveCorrectionInvoice(DataRecord params) { return saveReceiptRefundInvoice(params); }
    public DataRecord sendInvoiceDocument(DataRecord params) { return saveInvoiceDocument(params); }
    public void sendStatus(DataRecord params) { saveStatus(params); }
    /**
     * loadSupplier writes an ExternalOrder through saveOrderDocument, with the writer changing
     * stock itself (writeStockDocument).
     */
    public DataRecord saveZamowienieZewnetrzne(DataRecord params) { return loadSupplier(params); }
    public DataRecord saveZwrotDoDostawcy(DataRecord params) { return executeQuery(params); }
    public DataRecord saveInternalDelivery(DataRecord params) { return loadDocumentHeader(params); }
    public DataRecord saveExternalDelivery(DataRecord params) { return fetchSettings(params); }
    public DataRecord saveInternalDeliveryCorrection(DataRecord params) { return loadDocumentItems(params); }
    /**
     * loadCustomer writes an Inventory document. loadDocumentStatus, used by saveWaste, writes a
     * Waste document.
     */
    public DataRecord saveInventory(DataRecord params) { return loadCustomer(params); }
    public DataRecord saveWaste(DataRecord params) { return loadDocumentStatus(params); }
    public DataRecord saveZamowienieWewnetrzne(DataRecord params) { return saveDocumentKind50(params); }
    /** MW wysłane ze sklepu (tylko w wymianie awaryjnej; kasy nie wysyłają MW). */
    public DataRecord saveMW(DataRecord params) {
        // Goes through writeStockDocument, so it needs an open register session. sessionKasaId()
        // throws otherwise.
        return writeStockDocument(params, PosDocumentKind.WarehouseRelease, DocumentWriter::saveStockDocument);
    }
    public DataRecord saveExternalDeliveryCorrection(DataRecord params) { return loadDocumentTotals(params); }
    /**
     * saveInvoiceTurnover writes a PackagingTurnover document through saveSourceDocument, using
     * writeDocument and not writeStockDocument.
     */
    public DataRecord saveObrotOpakowaniami(DataRecord params) { return saveInvoiceTurnover(params); }
    public DataRecord saveInternalIssue(DataRecord params) { return correctDeliveryQuantity(params); }
    public DataRecord saveExternalIssue(DataRecord params) { return saveCorrectedDelivery(params); }
    public DataRecord saveReclamation(DataRecord params) { return saveDocumentKind49(params); }
    /**
     * loadWarehouse and loadPriceList act on lots: store with the session's magId, and clear.
     */
    public DataRecord saveLotStore(DataRecord params) { return loadWarehouse(params); }
    public DataRecord saveLotClear(DataRecord params) { return loadPriceList(params); }
    /**
     * executeUpdate writes a ProductShift stock document, and acknowledgeClear asks LotQueries
     * whether the lot is cleared.
     */
    public DataRecord savePriceMarkdownMove(DataRecord params) { return executeUpdate(params); }
    public DataRecord saveInventoryLotCleared(DataRecord params) { return acknowledgeClear(params); }

    /**
     * Reached from session(), getClosedPeriod() and hasLicense() when no connection is live, and
     * from resetSession() after close().
     */
    public void connect() {
        // The driver class is loaded only when a name was given. With an empty name, the factory
        // alone must be able to connect.
        if (driverClassName.length() > 0) {
            try {
                Class.forName(driverClassName);
            } catch (ClassNotFoundException e) {
                // The ClassNotFoundException is kept as the cause so the missing class name and
                // stack reach the caller.
                throw new DbConnectionException("Brak sterownika bazy danych: " + driverClassName, e);
            }
        }
        conn = connectionFactory.getConnection();
    }

    /**
     * Zamyka sesję bazy; adres wraca do ustawień serwera: do bazy konta CMarket (openConnection) prowadzi dopiero
     * kolejne otwarcie jej przez serwis kas (clPosInitExchangeSession).
     */
    public void disconnect() {
        // configureConnection closes the open connection and rebuilds the factory from config.
        // Parameters set by an earlier configureConnection call are dropped, and a later copy()
        // carries the config values.
        configureConnection(config.driverClassName, config.userName, config.serverName, config.databaseName);
    }

    /**
     * conn is set to null before c.close(), so isConnected() is already false if close itself
     * throws.
     */
    private void close() {
        if (conn != null) {
            DbConnection c = conn;
            conn = null;
            c.close();
        }
    }

    public boolean isConnected() {
        // A non-null conn is not enough: the connection must also report itself connected,
        // otherwise session() reconnects.
        return conn != null && conn.isConnected();
    }

    /** Czy baza odpowiada na zapytanie w otwartej sesji. */
    public boolean isDatabaseAvailable() {
        // Short-circuits to false without any query when not connected. Otherwise it runs the
        // server-time query on the existing connection.
        return isConnected() && getClosedPeriod() != null;
    }

    /** Otwarta sesja bazy (otwiera ją, gdy jej nie ma). */
    private DbConnection session() {
        // Every helper below reaches the database through this method, so even calls made after
        // finishSession open a connection again.
        if (!isConnected()) {
            connect();
        }
        return conn;
    }

    /** Kasa otwartej sesji kasy (startSession). */
    private Integer sessionKasaId() {
        // kasaId is null until startSession succeeds and again after finishSession. Only the
        // methods that call this one depend on the register session.
        if (kasaId == null) {
            throw new ServiceException("Brak otwartej sesji kasy (dbxStartSessionAsPrinter)");
        }
        return kasaId;
    }

    /** Zakres odczytu towarów dla kasy sesji (magazyn magId, gdy podany). */
    private LoadOptions productOptions(Integer magId, boolean skipAllocation, boolean significantOnly) {
        // Builds the options in this order: register id first, so a missing session throws before
        // any query; then the magId; then the shop and configuration reads.
        LoadOptions o = new LoadOptions();
        o.kasaId = sessionKasaId();
        // Chooses the caller's magId when given, otherwise the session's. For example, null with
        // session magId 5 gives o.magId 5.
        o.magId = magId != null ? magId.intValue() : this.magId;
        // session() here also guarantees that conn is open for the direct conn uses on the lines
        // below.
        DataRecord shop = TowarDao.findSklepByMagazyn(o.magId, session(), config.logger, false);
        o.sklep = shop != null;
        // sklepId stays 0 when magId belongs to no shop, and o.sklep then reports false.
        o.sklepId = shop != null ? DbValues.toInt(shop.getValue("SklepId")) : 0;
        // Allocation is applied only when the caller did not ask to skip it and the configuration
        // switch read from the database is on.
        o.przydzial = !skipAllocation && TowarDao.isDrukFiskPrzydzialAsortymentow(conn, false);
        o.tylkoZmianyIstotne = significantOnly;
        o.fetchPowiazanie = true;
        o.fetchCenaDet = true;
        o.wysylacTylkoTowaryZCku = TowarDao.isZskWysylacTylkoTowaryZCku(conn, false);
        o.odczytFlagZIndeks1 = TowarDao.isPcPos7OdczytFlagZIndeks1(conn, false);
        return o;
    }

    /** Nowa sesja bazy (zamyka poprzednią). */
    public void resetSession() {
        // Always ends with a new connection, even when the previous one was still live.
        close();
        connect();
    }

    /** Zamyka sesję bazy. */
    public void releaseSession() {
        // Goes through disconnect(), so the connection parameters also revert to the config
        // values.
        disconnect();
    }

    public void endTransaction() {
        // No connection is opened just to end a transaction. Without one this does nothing.
        if (isConnected()) {
            conn.endTransaction();
        }
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAutoRecalc(boolean autoRecalc) {
        this.autoRecalc = autoRecalc;
    }

    public void setErrorState(boolean errorState) {
        this.errorState = errorState;
    }

    public boolean hasCommunicationErrors() {
        return errorState;
    }

    public void setSessionFinished(boolean finished) {
        this.sessionFinished = finished;
    }

    public void setFiscalPrint(boolean fiscalPrint) {
        this.fiscalPrint = fiscalPrint;
    }

    /** Numer kasy bieżącej sesji. */
    public int getRegisterNumber() {
        return registerNumber;
    }

    public int getImportMmDocumentsBeforeDay() {
        return config.importMMDaysBefore;
    }

    public int getInternalReturnDocumentOnPurchasePrice() {
        return config.internalReturnPriceMode;
    }

    /** Czas serwera bazy. */
    public DateTimeValue getClosedPeriod() {
        // Remembers whether it opened the connection itself, so the finally block closes only a
        // connection it opened and leaves an existing one, with its transaction, untouched.
        boolean own = !isConnected();
        if (own) {
            connect();
        }
        try {
            // Asks the database server for its current time, so the value reflects the server
            // clock and not the local one.
            DataRecord rec = DbUtil.queryOne(conn, "select getdate() as czas", DbUtil.newParams(), null, false);
            return DbValues.toDateTime(rec.getValue("czas"));
        } finally {
            if (own) {
                close();
            }
        }
    }

    /** Moduł lojalnościowy dla kas PcPos7 w kluczu bazy. */
    public boolean hasLoyaltyPos7() {
        return hasLicense("PcPos7Lojal");
    }

    /** Moduł eksportu PC Loyalty dla kas PcPos7 w kluczu bazy. */
    public boolean hasPcPos7PclExp() {
        return hasLicense("PcPos7PclExp");
    }

    /**
     * Same own-connection pattern as getClosedPeriod: a temporary connection is closed afterwards,
     * and an existing one is kept.
     */
    private boolean hasLicense(String module) {
        boolean own = !isConnected();
        if (own) {
            connect();
        }
        try {
            // The license is checked for the module name at the local current time from
            // DateUtils.now().
            return ConfigReader.hasLicense(conn, module, DateUtils.now());
        } finally {
            if (own) {
                close();
            }
        }
    }

    public RecordProvider createRecordProvider(DataRecord params) {
        // The record is only wrapped. No database access takes place here.
        return new PosPcm72Message(params);
    }

    public ResultCursor readAirportData(AirportType type, DateTimeValue changedAfter, boolean activeOnly) {
        // Only AIRLINE and AIRPORT are handled, and any other constant throws ServiceException.
        // Being a switch on an enum, a null type throws NullPointerException before any case is
        // tested.
        switch (type) {
            case AIRLINE:
                return TableReader.readLines(changedAfter, activeOnly, session(), false);
            case AIRPORT:
                return TableReader.readAirports(changedAfter, activeOnly, session(), false);
            default:
                throw new ServiceException("Nieznany rodzaj danych lotniczych: " + type);
        }
    }

    /**
     * Returns what LotQueries reports for the lot described in params. Nothing is written here.
     */
    public DataRecord acknowledgeClear(DataRecord params) {
        return LotQueries.isCleared(session(), params);
    }

    public DataRecord addFiscalReportCopy(DataRecord params) {
        // elektroniczna kopia raportu fiskalnego; ta sama kopia (skrót danych) nie jest zapisywana drugi raz
        try {
            // The lookup runs before sessionKasaId(), so an already stored copy is returned even
            // without a register session. Only saving a new copy requires one.
            FiscalDailyReport copy = FiscalDailyReport.findByCopyHash(session(), params.getString("SkrotZDanychZKopiiElektronicznej"), false);
            if (copy == null) {
                copy = new FiscalDailyReport(params);
                copy.setKasaId(sessionKasaId());
                // conn is open here because session() on the lookup line opened it.
                copy.save(false, conn, false);
            }
            ResultMap result = new ResultMap();
            result.put("RaportId", copy.getRaportId());
            return result;
        } catch (DbException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    public void applyDocumentState(DataRecord params) {
        // dokument winiety (sendVignetteDoc) w zdarzeniach kasy
        RegisterEventLog.add(session(), sessionKasaId(), RegisterEventLog.VIGNETTE, params);
    }

    public void blockDocument(DataRecord params) {
        // dokument (MM) wzięty do edycji na kasie sesji albo zwolniony (Odblokuj)
        PosDocumentQueries.lock(session(), params.getInt("DokId"), sessionKasaId(), params.hasValue("Odblokuj") && params.getBoolean("Odblokuj"));
    }

    public StoreCashRegister buildCashRegister(int number, String appType) {
        // Builds the register object for the given number and application type through
        // StoreCashRegister. startSession is not needed.
        return StoreCashRegister.create(session(), number, appType);
    }

    public DataRecord correctDeliveryQuantity(DataRecord params) {
        // Despite the name, this writes an InternalIssue stock document.
        return writeStockDocument(params, PosDocumentKind.InternalIssue, DocumentWriter::saveStockDocument);
    }

    public DataRecord correctDeliveryQuantityIn(DataRecord params) {
        // Writes an ExternalIssueCorrection through savePriceDocument, with the writer changing
        // stock itself.
        return writeStockDocument(params, PosDocumentKind.ExternalIssueCorrection, DocumentWriter::savePriceDocument);
    }

    public DataRecord correctDeliveryQuantityOut(DataRecord params) {
        // Writes a CustomerReturnToInvoice through writeDocument, so with simplified saving the
        // stock changes go through stockBuffer.
        return writeDocument(params, PosDocumentKind.CustomerReturnToInvoice, (c, d, p, s, l) -> DocumentWriter.saveSalesDocument(c, d, p, s, l, false));
    }

    public void decreaseQuantity(int towId, Money quantity) {
        // rozchód zablokowanej ilości (quantityRemoveLocked): zmniejsza blokadę i stan
        TowarDao.updateBlokadaAndStan(towId, magId, quantity, session());
    }

    public DataRecord executeQuery(DataRecord params) {
        // The lambda adapts the five-argument Writer to savePurchaseDocument: s goes in as the
        // third and fifth argument and p as the fourth.
        return writeStockDocument(params, PosDocumentKind.GiveBackToProvider, (c, d, p, s, l) -> DocumentWriter.savePurchaseDocument(c, d, s, p, s, l));
    }

    public DataRecord executeRecords(DataRecordList docIds) {
        // Checks the given document ids through PosDocumentQueries.exists and returns its record.
        return PosDocumentQueries.exists(session(), docIds);
    }

    public DataRecord executeRequest(DataRecord params) {
        // Logs the RCP event for the session register. It returns the log record, unlike the void
        // event methods.
        return RegisterEventLog.add(session(), sessionKasaId(), RegisterEventLog.RCP, params);
    }

    public DataRecord executeUpdate(DataRecord params) {
        return writeStockDocument(params, PosDocumentKind.ProductShift, DocumentWriter::saveStockDocument);
    }

    public DataRecord exportArticles() {
        // Returns the whole Artykul table ordered by ArtId under the name Artykuly, with no change
        // filter.
        return PosDictionaryQueries.named("Artykuly", session(), "select * from Artykul order by ArtId", null);
    }

    public DataRecord fetchCashRegister(DataRecord params) {
        // rozliczenie partii FIFO
        return LotQueries.clearFifo(session(), params, magId);
    }

    public DataRecord fetchSettings(DataRecord params) {
        return writeStockDocument(params, PosDocumentKind.ExternalDelivery, (c, d, p, s, l) -> DocumentWriter.savePurchaseDocument(c, d, s, p, s, l));
    }

    public ArrayList findCashRegistersByEcr(int number, String uniqueEcrNumber) {
        // Returns every register matching both the number and the unique ECR number.
        return StoreCashRegister.findByEcr(session(), number, uniqueEcrNumber);
    }

    public ResultCursor findDailySales(DateTimeValue fromDate, int magId, int kasaId) {
        // partie towarów magazynu (getPartieTowaru)
        return LotQueries.findOpen(session(), fromDate, magId);
    }

    public Integer findInvoiceId(Integer shopNr, Integer docId, boolean first) {
        // faktura pierwotna korekty (pierwszy dokument łańcucha); bez poprzednika - null
        return first ? PosDocumentQueries.firstDocument(session(), docId.intValue()) : DependencyDao.findPreviousDocId(docId.intValue(), session(), false);
    }

    public Integer findLastInvoiceCorrectionId(Integer invoiceId) {
        // invoiceId is unboxed before the query, so it must not be null.
        return PosDocumentQueries.lastCorrection(session(), invoiceId.intValue());
    }

    public Object findPosDatabase(UUID posDbUuid) {
        // The lookup runs before the write below, so the id returned, or null, reflects the
        // registers that held this UUID before the call and not this call's own write.
        Integer known = StoreCashRegister.findByParam(session(), "Pos7_PosDbUUID", posDbUuid.toString());
        StoreCashRegister.writeParam(session(), sessionKasaId(), "Pos7_PosDbUUID", posDbUuid.toString());
        return known;
    }

    public void finishLotControl() {
        // The current time is stored as text in dateTimePattern form, day.month.year
        // hours:minutes:seconds.
        StoreCashRegister.writeParam(session(), sessionKasaId(), "Pos7_KoniecKontroliPartii", DateUtils.now().format(dateTimePattern));
    }

    public void finishSession() {
        // The transaction ends before the session fields are cleared. The connection itself stays
        // open, and registerNumber and the stored application values are left as they are.
        endTransaction();
        kasaId = null;
        register = null;
        magId = -1;
    }

    public DataRecord generateCashierClearing(DataRecord params) {
        // Writes a ShiftClearing document through saveRetailDocument with the flag false.
        return writeDocument(params, PosDocumentKind.ShiftClearing, (c, d, p, s, l) -> DocumentWriter.saveRetailDocument(c, d, p, s, l, false));
    }

    public ResultCursor getBatchProfiles() {
        // Reads every row of the ProfilePartii configuration group.
        return ConfigReader.readRows(session(), "ProfilePartii", false);
    }

    public DataRecord getCarriers() {
        // komentarze wydania wewnętrznego (TekstyDok_Tekst6)
        return KonfigDao.readTextGroup6(session(), false);
    }

    public DataRecord getCashShiftReport(Integer operatorId, Boolean amountsByRecords) {
        // amountsByRecords is unboxed, so null throws NullPointerException. The report is limited
        // to the session register.
        return CashShiftQueries.loadCashOut(session(), sessionKasaId(), operatorId, amountsByRecords.booleanValue(), config.logger);
    }

    public ResultCursor getCategoryPage(DateTimeValue fromDate, int magId, int kasaId) {
        // dostawy zewnętrzne magazynu od dnia fromDate do korekty (getExternalDeliveryCorrection)
        return DbUtil.query(session(), "select * from Dok where TypDok = :dTypDok and MagId = :dMagId and Aktywny = 1 and Data >= :dData order by Data, DokId",
                TableEntity.params("dTypDok", PosDocumentKind.ExternalDelivery.docType, "dMagId", magId, "dData", fromDate), (QueryOptions) null, false);
    }

    public DataRecord getCities(DateTimeValue since, int lastId) {
        // Returns one page of at most PACKAGE_SIZE cities, starting after lastId among those
        // changed since since.
        return PosDictionaryQueries.page("Miasta", CityRecord.findChangedSince(since, lastId, PosDictionaryQueries.PACKAGE_SIZE, session(), false),
                PosDictionaryQueries.PACKAGE_SIZE);
    }

    public DataRecord getCodeDefinitions(DateTimeValue since) {
        // The subquery is pasted into the detail query, so detail rows are read only for
        // definitions changed after since, with the same dZmiana value bound to both queries.
        String changed = "select DKId from DefinicjaKodu where Zmiana > :dZmiana";
        return PosDictionaryQueries.named("DefinicjeKodu", session(), "select * from DefinicjaKodu where Zmiana > :dZmiana order by DKId",
                PosDictionaryQueries.details(conn, "DKId", "Skladniki", "select * from SkladnikDefinicjiKodu where DKId in (" + changed + ") order by DKId, Kolejnosc", since),
                "dZmiana", since);
    }

    public DataRecord getCompanyInfo() {
        // kursy euro wg asortymentów
        try {
            // Every failure, DbException included, is wrapped in a new DbException carrying the
            // message.
            return KonfigDao.readCourseData(session(), false);
        } catch (Exception ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    public String[] getCorrectionReasons() {
        // Reads the values of the Dane_PowodyKorekty group as a string array.
        return PosDictionaryQueries.groupValues(session(), "Dane_PowodyKorekty");
    }

    public DataRecordList getCountries() {
        return PosDictionaryQueries.countries(session());
    }

    public ResultCursor getCurrencies() {
        return CurrencyRepository.queryAllCurrencies(session(), false);
    }

    public DataRecord getCurrencies2() {
        // komentarze zwrotu paragonu (TekstyDok_Tekst4)
        return KonfigDao.readTextGroup4(session(), false);
    }

    public UUID getDatabaseUuid() {
        // The id is stored in configuration group Inne, name BazaUUID. On first use it is empty
        // and is created below.
        ConfigReader uuid = ConfigReader.read(session(), "Inne", "BazaUUID", false);
        if (uuid.getValue().length() == 0) {
            // A random UUID is generated and saved once, so later calls return the same value. A
            // stored value not in UUID form makes UUID.fromString throw IllegalArgumentException.
            uuid.setValue(UUID.randomUUID().toString());
            uuid.save(true, conn, false);
        }
        return UUID.fromString(uuid.getValue());
    }

    public DataRecord getDefaultCatalog() {
        // dane firmy
        return CompanyInfoLoader.loadCompanyInfo(session(), null, false);
    }

    /** Aktywne kasy bazy (KasaId, MagId, Numer, Nazwa, Typ...) wg numeru. */
    public ResultCursor getDefaultData() {
        // Passes true to openCursor, the same call readMeasures makes.
        return StoreCashRegister.openCursor(session(), true);
    }

    public DataRecord getDiscounts() {
        // komentarze wpłaty (TekstyDok_Tekst1)
        return KonfigDao.readTextGroup1(session(), false);
    }

    public DataRecord getDocument(int docId) {
        // Loads the full document with the given id through DocStore.
        return DocStore.loadDocument(docId, session(), false);
    }

    public DataRecord getDocumentData(DataRecord params) {
        // aktualizujDokument
        try {
            // The request is built from params, and the updated document is returned as a record.
            return DocumentUpdate.updateDocument(session(), new DocumentUpdateRequest(params)).toRecord();
        } catch (DbException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            // The transaction ends in finally, whether the update succeeded or threw.
            endTransaction();
        }
    }

    public DataRecord getDocuments(DataRecord params) {
        // odczytajDokumenty: kryteria DocumentQuery, magazyn i kasa sesji jako domyślne
        return PosDocumentQueries.load(session(), DbValues.merge(PosDocumentQueries.limits(), params), magId, kasaId == null ? 0 : kasaId.intValue(), null);
    }

    public DataRecord getDocumentsByGroup(DataRecord params) {
        // The logger comes from the message wrapper p and not from config.
        return writeDocument(params, PosDocumentKind.InvoiceCorrection, (c, d, p, s, l) -> DocumentWriter.saveVatCorrectionInvoice(c, d, p, s, l, false, p.getLogger()));
    }

    public DataRecord getDocumentsByType(DataRecord params) {
        // Writes an Invoice with saveVatInvoice, the same kind and writer as saveInvoiceDocument.
        return writeDocument(params, PosDocumentKind.Invoice, (c, d, p, s, l) -> DocumentWriter.saveVatInvoice(c, d, p, s, l, false));
    }

    public ResultCursor getEmployees() {
        // Reads the JM table ordered by JMId.
        return DbUtil.query(session(), "select * from JM order by JMId", DbUtil.newParams(), (QueryOptions) null, false);
    }

    public DataRecord getImportNotes(DateTimeValue since) {
        // zgody z treściami (readConsent)
        return PosDictionaryQueries.named("Zgody", session(), "select * from Zgoda where Zmiana > :dZmiana order by ZgId",
                PosDictionaryQueries.details(conn, "ZgId", "Teksty", "select * from TekstZgody where ZgId in (select ZgId from Zgoda where Zmiana > :dZmiana) order by ZgId, Wersja", since),
                "dZmiana", since);
    }

    public DataRecord getInvoiceForReceiptInfo() {
        // ustawienia faktur do paragonów dla kasy: parametry grupy Konfig FakturaDoParagonu
        ResultMap info = new ResultMap();
        // Each Konfig row of the FakturaDoParagonu group becomes one entry keyed by ParNazwa.
        ResultCursor rows = ConfigReader.readRows(session(), "FakturaDoParagonu", false);
        while (rows.next()) {
            info.put(rows.current().getString("ParNazwa"), rows.current().getString("ParWartosc"));
        }
        // The cursor is closed after the loop, before the map is returned.
        rows.close();
        return info;
    }

    public DataRecord getKontrahentBatch(DateTimeValue since, int lastKontrId, int lastId) {
        // stany zgód kontrahentów (readConsentStatus), paczka po (KontrId, ZgId)
        return PosDictionaryQueries.page("StanyZgod", ConsentState.findAfterChange(session(), since, lastKontrId, lastId), Integer.MAX_VALUE);
    }

    public ResultCursor getKsefTokens() {
        // Returns all Konfig rows of that group.
        return ConfigReader.readRows(session(), "KSeF", false);
    }

    public DataRecord getOsFormNotes(DateTimeValue since) {
        // typy osób z formularzami zgód (readPersonType)
        return PosDictionaryQueries.named("TypyOsob", session(), "select * from TypOs where Zmiana > :dZmiana order by TypOsId",
                PosDictionaryQueries.details(conn, "TypOsId", "Zgody", "select * from FormZgod where TypOsId in (select TypOsId from TypOs where Zmiana > :dZmiana) order by TypOsId, ZgId", since),
                "dZmiana", since);
    }

    public DataRecord getParam(DataRecord params) {
        // parametr Konfig (localParamRead)
        return ConfigReader.read(session(), params.getString("ParGrupa"), params.getString("ParNazwa"), false).getRecord(true);
    }

    public DataRecord getPaymentTerms() {
        // komentarze korekty dostawy wewnętrznej (TekstyDok_Tekst5)
        return KonfigDao.readTextGroup5(session(), false);
    }

    public String getPcLoyaltyResourcesUrl() {
        // Returns the single configuration value for that key as text.
        return ConfigReader.readValue(session(), ConfigKeys.pclparResourcesUrl);
    }

    public ResultCursor getPeriodReports(DateTimeValue start, DateTimeValue stop, Integer type, Integer kasaId) {
        // dokumenty kasy z okresu wg klucza dokumentu kasy (readServiceReceiptsOnMarketDb)
        return DbValues.cursor(PremiumRepository.loadPremiums(start, stop, type, kasaId.intValue(), session(), false));
    }

    public DataRecordList getPhrases(DateTimeValue since) {
        // Returns the phrases changed since the given time.
        return PosDictionaryQueries.phrases(session(), since);
    }

    public ResultCursor getPriceLists() {
        // Despite the name, this returns the VAT rate table.
        return VatRateRepository.queryAllVatRates(session(), false);
    }

    public DataRecord getPrinterInfo() {
        // Returns the cached row without a query. It is null before startSession and after
        // finishSession.
        return register;
    }

    public DataRecord getProductExport(String barcode) {
        // towar o kodzie albo kodzie dodatkowym (readBarcode)
        DataRecord product = TowarDao.findTowarByKod(barcode, session(), false);
        if (product == null) {
            throw new DbException("Brak towaru o kodzie: " + barcode);
        }
        return product;
    }

    public DataRecordList getProductNotes(DataRecordList products) {
        // notatki towarów (readNotatki): do każdego towaru (TowId) tabela Notatki
        JsonArray result = new JsonArray(JsonType.STRUCT);
        // One Notatki query runs per product. Each product is copied into a ResultMap, its notes
        // are added in Kolejnosc order, and the map is added to the result in input order.
        for (int i = 0; i < products.size(); i++) {
            ResultMap product = DbValues.toResultMap((DataRecord) products.get(i));
            product.put("Notatki", PosDictionaryQueries.list(DbUtil.query(session(), "select * from Notatki where TowId = :dTowId order by Kolejnosc",
                    DbUtil.paramList("dTowId", product.getValue("TowId")), (QueryOptions) null, false)));
            result.add(product);
        }
        return result;
    }

    public Money getQuantity(int towId) {
        // ilość do dyspozycji: stan magazynu kasy bez ilości zablokowanych
        DataRecord istw = TowarDao.findIstw(towId, magId, session(), false);
        if (istw == null) {
            throw new DbException("Brak stanu towaru " + towId + " w magazynie " + magId);
        }
        // Free quantity is stanmag minus blokadamag; for example, 10 in stock with 3 blocked gives
        // 7. A missing stock row throws instead of returning zero.
        return Money.of(istw.getDecimal("stanmag")).subtract(Money.of(istw.getDecimal("blokadamag")));
    }

    public DataRecord getSchemaVersions(Integer shopNr) {
        // dane sklepu o numerze shopNr (bez numeru - dane firmy)
        return CompanyInfoLoader.loadCompanyInfo(session(), shopNr, false);
    }

    public DataRecordList getStockChanges(int kasaId, DateTimeValue since) {
        // nagłówki dokumentów kasy zmienionych od since (readHeadersDocument)
        ResultMap limits = PosDocumentQueries.limits();
        limits.put("KasaId", Integer.valueOf(kasaId));
        // The since time is formatted as "yyyy-MM-dd HH:mm:ss" because the limits take the time as
        // text.
        limits.put("OdCzasu", since.format("yyyy-MM-dd HH:mm:ss"));
        // Passes magId 0 and the caller's kasaId, with the KasaId limit set to the same register.
        return PosDocumentQueries.load(session(), limits, 0, kasaId, null).getList("Dokumenty");
    }

    /** Sklepy w grupach sklepów (SklepId, GrupaId, GrupaNazwa) wg nazwy grupy. */
    public ResultCursor getStoreGroups() {
        // Returns a cursor of shop group members from Shop.
        return Shop.openGroupMembers(session(), false);
    }

    public DataRecord getStreets(DateTimeValue since, int lastId) {
        // Paged like getCities: at most PACKAGE_SIZE streets after lastId.
        return PosDictionaryQueries.page("Ulice", Street.findChangedBatch(since, lastId, PosDictionaryQueries.PACKAGE_SIZE, session(), false),
                PosDictionaryQueries.PACKAGE_SIZE);
    }

    public DataRecord getTaxRates() {
        // komentarze wypłaty (TekstyDok_Tekst2)
        return KonfigDao.readTextGroup2(session(), false);
    }

    /** Aktywne sklepy z danymi kontrahenta i nazwą magazynu zmienione po since; useApi - bez magazynów centralnych (rola 2). */
    public ResultCursor getTransactions(DateTimeValue since, boolean useApi) {
        // useApi is passed on to StoreRepository, which does the filtering.
        return StoreRepository.loadStoresChangedSince(session(), since, useApi, false);
    }

    public DataRecord getUnits() {
        // komentarze faktury do paragonu (TekstyDok_Tekst3)
        return KonfigDao.readTextGroup3(session(), false);
    }

    public String[] getVoivodeships() {
        // Reads the text items of the Dane_wojewodztwa group under the name Wojewodztwa.
        return PosDictionaryQueries.textItems(session(), "Dane_wojewodztwa", "Wojewodztwa");
    }

    public boolean hasDiscountRules() {
        // The same rebate-rules switch also decides the cardType passed to productBuffer in the
        // customer reads.
        return ContractorQueries.isRebateRulesEnabled(session());
    }

    public DataRecordList importPhrases(DataRecordList phrases) {
        // frazy kasy (initDbFrazy): zwracane z nadanym FrazaId
        JsonArray saved = new JsonArray(JsonType.STRUCT);
        // Each phrase is saved on its own, in list order, and its saved record is added to the
        // result at the same position.
        for (int i = 0; i < phrases.size(); i++) {
            Phrase phrase = new Phrase((DataRecord) phrases.get(i));
            phrase.save(false, session(), false);
            saved.add(phrase.getRecord(true));
        }
        return saved;
    }

    public void increaseQuantity(int towId, Money quantity) {
        // zwolnienie blokady (quantityUnlock)
        TowarDao.updateBlokadaMag(towId, magId, quantity, session());
    }

    public int incrementDocumentCounter(ReceiptType docType, int posId) {
        // documentCounterRead: odczyt licznika bez zmiany
        return DocumentCounter.read(session(), sessionKasaId(), docType.name(), posId);
    }

    public boolean isAllDocsOneCommentList() {
        // Reads whether KonfigDao's default texts setting is enabled.
        return KonfigDao.isDefaultTextsEnabled(session(), false);
    }

    public boolean isAllocateProductGroupOnPos() {
        // The same switch productOptions reads for o.przydzial.
        return TowarDao.isDrukFiskPrzydzialAsortymentow(session(), false);
    }

    public boolean isInventoryDefaultTypeFull() {
        // Only a trimmed value of exactly "1" counts as true. " 1 " gives true, while "0" or "2"
        // give false.
        return "1".equals(ConfigReader.readValue(session(), ConfigKeys.pcmparRemanentDomyslnieCalosciowy).trim());
    }

    public boolean isLotControlSupported() {
        // True when ConfigReader.loadList returns at least one entry.
        return !ConfigReader.loadList(session(), false).isEmpty();
    }

    public boolean isPclPeriodicityRuleSupported() {
        // Same "1" test as above, applied to the periodicity parameter.
        return "1".equals(ConfigReader.readValue(session(), ConfigKeys.pclparParametryCykl).trim());
    }

    public boolean isPriceFifoInThePriceStore() {
        // Same "1" test, applied to the FIFO price parameter.
        return "1".equals(ConfigReader.readValue(session(), ConfigKeys.pcmparCenaFifoWCenieMag).trim());
    }

    public boolean isQuantityAllowed(int towId, Money quantity, boolean negativeAllowed) {
        // blokada ilości (quantityLock): tylko w granicach stanu, chyba że dopuszczono stan ujemny
        return TowarDao.updateStanMagIfAvailable(towId, magId, quantity, negativeAllowed, session());
    }

    public boolean isQuantityAvailable(int towId, Money quantity) {
        // stan magazynu kasy bez ilości zablokowanych
        DataRecord istw = TowarDao.findIstw(towId, magId, session(), false);
        // Returns false instead of throwing when no stock row exists. Equal quantities pass, since
        // the test is >= 0; for example, 7 free against 7 requested gives true.
        return istw != null && Money.of(istw.getDecimal("stanmag")).subtract(Money.of(istw.getDecimal("blokadamag"))).compareTo(quantity) >= 0;
    }

    /** Baza bez towarów: kasa może wysłać swoje dane (initDb...). */
    public boolean isReferenceDataEmpty() {
        // True when the Towar table has no rows.
        return !DbUtil.tableHasRows("Towar", session(), false);
    }

    public boolean isTransmissionStopped(Integer kasaId) {
        // A missing parameter gives false, because "1".equals(null) is false.
        return "1".equals(StoreCashRegister.readParam(session(), kasaId, "Pos7_TransmisjaStop"));
    }

    public DataRecord loadAccounts(DataRecord params) {
        // Logs a TYPE_DEF event for the session register.
        return RegisterEventLog.add(session(), sessionKasaId(), RegisterEventLog.TYPE_DEF, params);
    }

    public DataRecord loadCustomer(DataRecord params) {
        // Writes an Inventory stock document, with the writer changing stock itself.
        return writeStockDocument(params, PosDocumentKind.Inventory, DocumentWriter::saveStockDocument);
    }

    public DataRecordList loadDailyDocuments(DateTimeValue fromDate, DateTimeValue toDate, int magId, int kasaId, int docId, boolean orders) {
        // dokumenty magazynu do przyjęcia na kasie (readMinimarketDok): nie z kas, od dnia fromDate, po docId;
        // z zamówieniami do dostawcy przy orders
        ResultMap limits = PosDocumentQueries.limits();
        limits.put("OstDokId", Integer.valueOf(docId));
        limits.put("TylkoAktywne", Boolean.TRUE);
        limits.put("KasaId", Integer.valueOf(-2));
        limits.put("MagId", Integer.valueOf(magId));
        // Uses the later of toDate and fromDate; for example, toDate after fromDate uses toDate,
        // while a null or earlier toDate uses fromDate. fromDate must not be null, because format
        // is called on it.
        limits.put("OdCzasuStworzenia", (toDate != null && toDate.compareTo(fromDate) > 0 ? toDate : fromDate).format("yyyy-MM-dd HH:mm:ss"));
        // MW, ExternalDelivery and InternalDelivery are always requested, and ExternalOrder is
        // added only when orders is true.
        JsonArray types = new JsonArray(JsonType.INTEGER);
        types.add(Integer.valueOf(DocumentQueries.TYPE_MW));
        types.add(Integer.valueOf(PosDocumentKind.ExternalDelivery.docType));
        types.add(Integer.valueOf(PosDocumentKind.InternalDelivery.docType));
        if (orders) {
            types.add(Integer.valueOf(PosDocumentKind.ExternalOrder.docType));
        }
        limits.put("TypyDok", types);
        // Only the Dokumenty list of the loaded result is returned.
        return PosDocumentQueries.load(session(), limits, magId, kasaId, null).getList("Dokumenty");
    }

    public DataRecord loadDocumentData() {
        // parametry dokumentów MM kasy (readMMDocParam)
        ResultMap params = new ResultMap();
        params.put("ImportMMDocumentsBeforeDay", Integer.valueOf(config.importMMDaysBefore));
        params.put("AutoMpToMw", Boolean.valueOf(config.autoMpToMw));
        // Returns the session's magId, which is -1 without a session.
        params.put("MagId", Integer.valueOf(magId));
        return params;
    }

    public DataRecord loadDocumentHeader(DataRecord params) {
        // Writes an InternalDelivery stock document through saveStockDocument.
        return writeStockDocument(params, PosDocumentKind.InternalDelivery, DocumentWriter::saveStockDocument);
    }

    public DataRecord loadDocumentItems(DataRecord params) {
        // Writes an InternalDeliveryCorrection stock document.
        return writeStockDocument(params, PosDocumentKind.InternalDeliveryCorrection, DocumentWriter::saveStockDocument);
    }

    public DataRecord loadDocumentStatus(DataRecord params) {
        // Writes a Waste stock document.
        return writeStockDocument(params, PosDocumentKind.Waste, DocumentWriter::saveStockDocument);
    }

    public DataRecord loadDocumentTotals(DataRecord params) {
        // Writes an ExternalDeliveryCorrection through savePurchaseDocument, with the same
        // argument reordering as executeQuery.
        return writeStockDocument(params, PosDocumentKind.ExternalDeliveryCorrection, (c, d, p, s, l) -> DocumentWriter.savePurchaseDocument(c, d, s, p, s, l));
    }

    /** Parametry names kasy kasaId (brak parametru - null). */
    public HashMap<String, String> loadKasaParams(int kasaId, ArrayList<String> names) {
        HashMap<String, String> values = new HashMap<String, String>();
        for (String name : names) {
            // One read per name. A name listed twice is read twice and keeps a single key.
            values.put(name, StoreCashRegister.readParam(session(), kasaId, name));
        }
        return values;
    }

    /** Magazyn kasy (magId) z nazwą w polu MagazynNazwa. */
    public DataRecord loadMagazynForKasa(Integer kasaId, int magId) {
        // Only magId selects the row. kasaId is not passed to the query.
        return AttributeRecord.loadWithName(session(), magId, false);
    }

    public DataRecordList loadOrderDocuments(DateTimeValue fromDate, DateTimeValue toDate, int magId, int kasaId, int docId, boolean orders) {
        // zamówienia od odbiorców magazynu (readInternalOrderFromCustomer), z zamówieniami wewnętrznymi sklepu przy orders
        ResultMap limits = PosDocumentQueries.limits();
        limits.put("OstDokId", Integer.valueOf(docId));
        limits.put("TylkoAktywne", Boolean.TRUE);
        limits.put("MagId", Integer.valueOf(magId));
        // Same later-of-two-dates rule as loadDailyDocuments. No KasaId limit is set here.
        limits.put("OdCzasuStworzenia", (toDate != null && toDate.compareTo(fromDate) > 0 ? toDate : fromDate).format("yyyy-MM-dd HH:mm:ss"));
        JsonArray types = new JsonArray(JsonType.INTEGER);
        // ExternalOrder is always requested, and InternalOrder is added when orders is true.
        types.add(Integer.valueOf(PosDocumentKind.ExternalOrder.docType));
        if (orders) {
            types.add(Integer.valueOf(PosDocumentKind.InternalOrder.docType));
        }
        limits.put("TypyDok", types);
        return PosDocumentQueries.load(session(), limits, magId, kasaId, null).getList("Dokumenty");
    }

    public DataRecordList loadPositionLines(int docId, int fromOrder, boolean loadBatches) {
        // fromOrder and loadBatches are passed on to PosDocumentQueries.positions.
        return PosDocumentQueries.positions(session(), docId, fromOrder, loadBatches);
    }

    public DataRecord loadPriceList(DataRecord params) {
        // Clears the lot described in params through LotQueries.
        return LotQueries.clear(session(), params);
    }

    public DataRecord loadSetChanges(DateTimeValue since, String lastName) {
        // składniki zestawów (readKomplety) zmienione od since, po nazwie lastName
        String changed = "select SkWzId from SkladnikWzorca where Zmiana > :dZmiana";
        // Paging is keyed on Nazwa: rows come after lastName, and a null lastName becomes "" to
        // start the first page.
        return PosDictionaryQueries.named("Komplety", session(), "select * from SkladnikWzorca where Zmiana > :dZmiana and Nazwa > :dNazwa order by Nazwa, SkWzId",
                PosDictionaryQueries.details(conn, "SkWzId", "TowarySkladnika", "select * from TowarSkladnika where SkWzId in (" + changed + ") order by SkWzId, Kolejnosc", since),
                "dZmiana", since, "dNazwa", lastName == null ? "" : lastName);
    }

    public DataRecord loadSupplier(DataRecord params) {
        // Writes an ExternalOrder through saveOrderDocument, as a stock document.
        return writeStockDocument(params, PosDocumentKind.ExternalOrder, DocumentWriter::saveOrderDocument);
    }

    public DataRecord loadTaxRates(DataRecord params) {
        // Logs an OPERATION event for the session register.
        return RegisterEventLog.add(session(), sessionKasaId(), RegisterEventLog.OPERATION, params);
    }

    public DataRecord loadWarehouse(DataRecord params) {
        // Stores the lot using the session's magId.
        return LotQueries.store(session(), params, magId);
    }

    public void markCommunicationStart(Integer kasaId) {
        // A null kasaId writes nothing and opens no connection.
        if (kasaId != null) {
            StoreCashRegister.writeParam(session(), kasaId, "Pos7_PoczatekKomunikacji", DateUtils.now().format(dateTimePattern));
        }
    }

    public ResultCursor openPrinterCursor(boolean activeOnly) {
        // Unlike getDefaultData, the caller decides whether only active registers are read.
        return StoreCashRegister.openCursor(session(), activeOnly);
    }

    public void prepareSession() {
        // Always opens a new connection first, then clears the error flag.
        resetSession();
        errorState = false;
    }

    public DataRecord processDocument(DataRecord params) {
        // kontrahent z kasy (sendCustomer; signalPosPremiumExportCompleted - kontrahent z pola clean)
        ResultMap result = new ResultMap();
        // The id returned by saveContractor is put under KontrId.
        result.put("KontrId", Integer.valueOf(ContractorQueries.saveContractor(params, session(), "Kontrahent", false)));
        return result;
    }

    public ResultCursor readAllData() {
        // Despite the name, this returns the weighted barcode formats.
        return PosDictionaryQueries.weightedBarcodes(session());
    }

    public ResultCursor readAssortment(int id) {
        // The buffer path uses fresh default LoadOptions and needs no register session. The query
        // path reads the Towar ids of the asortment.
        if (productBuffer != null) {
            return BufferReads.cursor(() -> productBuffer.getProductStubsByAsort(id, new LoadOptions()));
        }
        return TowarDao.selectTowIdByAsort(id, session(), false);
    }

    public ResultCursor readAssortmentById(int id) {
        // The options are built before the branch, so both the buffer and the query path need a
        // register session.
        LoadOptions o = productOptions(null, true, false);
        if (productBuffer != null) {
            return BufferReads.cursor(() -> productBuffer.getProductsByAsort(id, o));
        }
        // The query path takes magId, shop and fetch flags from the same options.
        return TowarDao.selectTowaryByAsort(id, o.magId, o.sklep, Integer.valueOf(o.sklepId), o.fetchPowiazanie, o.fetchCenaDet, o.krajId, conn, false);
    }

    public DataRecord readAssortments() {
        return PosDictionaryQueries.warehouses(session());
    }

    public ResultCursor readCarriers() {
        // grupy towarów (readProductGroups): asortymenty
        if (productBuffer != null) {
            LoadOptions o = productOptions(null, false, false);
            return BufferReads.cursor(() -> productBuffer.getAsorts(o.kasaId, o.przydzial));
        }
        return DbUtil.query(session(), "select * from Asort order by AsId", DbUtil.newParams(), (QueryOptions) null, false);
    }

    public DataRecordList readCategories(DateTimeValue since) {
        // kategorie z parametrami (readCategoryGroups)
        return PosDictionaryQueries.list(DbUtil.query(session(), "select * from Kategoria where Zmiana > :dZmiana order by KatId", DbUtil.paramList("dZmiana", since),
                PosDictionaryQueries.details(conn, "KatId", "Parametry", "select * from KatParam order by KatId, ParId", since), false));
    }

    public ResultCursor readChangedSince(DateTimeValue since) {
        // A null since is replaced by DateUtils.fromMillis(1L), so all dates after that instant
        // are read.
        return WalutaLookup.loadByDate(session(), since != null ? since : DateUtils.fromMillis(1L), false);
    }

    public DataRecord readCommentTemplates(int posDocType, int pcmDocType, boolean allDocsOneList) {
        try {
            // Every failure, DbException included, is rewrapped in a new DbException.
            return KonfigDao.readDocFooter(session(), config.logger, posDocType, pcmDocType, allDocsOneList);
        } catch (Exception ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    public DataRecord readComments(int posDocType, int pcmDocType, boolean allDocsOneList) {
        // Same arguments as readCommentTemplates, but reads comments and lets exceptions pass
        // unchanged.
        return KonfigDao.readDocComment(session(), config.logger, posDocType, pcmDocType, allDocsOneList);
    }

    public DataRecord readContractors(DateTimeValue since, int lastKontrId, boolean supplier, boolean receiver, boolean producer, boolean shop, boolean regular) {
        // stały klient: kontrahent z kartą
        if (productBuffer != null) {
            // cardType is read from the database even on the buffer path, since the buffer takes
            // it as an argument.
            boolean cardType = ContractorQueries.isRebateRulesEnabled(session());
            return PosDictionaryQueries.page("Kontrahenci", BufferReads.cursor(() -> productBuffer.getChangedCustomersFiltered(since, lastKontrId, supplier, receiver,
                    producer, shop, regular, true, cardType)), PosDictionaryQueries.PACKAGE_SIZE);
        }
        return PosDictionaryQueries.page("Kontrahenci", ContractorQueries.loadChangedContractorsFiltered(since, lastKontrId, supplier, receiver,
                producer, shop, regular, true, session(), false), PosDictionaryQueries.PACKAGE_SIZE);
    }

    public DataRecord readCustomerAccounts(DateTimeValue since, int lastKontrId, boolean readAll) {
        // konta lojalnościowe klientów (readCustomerAccount), paczka po KontrId; readAll - bez daty zmiany
        if (productBuffer != null) {
            // With readAll, the buffer gets the default date instead of since, so no change date
            // limits the rows.
            return PosDictionaryQueries.page("KontaKlientow", BufferReads.cursor(() -> productBuffer.getChangedCustomersWithAccounts(
                    readAll ? DateUtils.getDefaultDate() : since, lastKontrId)), PosDictionaryQueries.PACKAGE_SIZE);
        }
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dZmiana", since));
        params.add(DbUtil.param("dKontrId", lastKontrId));
        // Keyset paging on KontrId. readAll drops the change condition, otherwise either Zmiana or
        // ZmianaStanu after since qualifies a row.
        return PosDictionaryQueries.page("KontaKlientow", DbUtil.query(session(), DbUtil.limitRows(conn, PosDictionaryQueries.PACKAGE_SIZE,
                "select * from KontoLoj where KontrId > :dKontrId" + (readAll ? "" : " and (Zmiana > :dZmiana or ZmianaStanu > :dZmiana)")
                + " order by KontrId, KontoId"), params, (QueryOptions) null, false), PosDictionaryQueries.PACKAGE_SIZE);
    }

    public ResultCursor readCustomers(DateTimeValue since, boolean allTypes) {
        if (productBuffer != null) {
            boolean cardType = ContractorQueries.isRebateRulesEnabled(session());
            // lastKontrId -1 reads from the start of the list without paging.
            return BufferReads.cursor(() -> productBuffer.getChangedCustomers(since, -1, allTypes, true, cardType));
        }
        return ContractorQueries.loadChangedCustomers(since, -1, allTypes, true, session(), false);
    }

    public DataRecord readCustomersAfter(DateTimeValue since, int lastKontrId, boolean allTypes) {
        if (productBuffer != null) {
            boolean cardType = ContractorQueries.isRebateRulesEnabled(session());
            // Same as readCustomers, but starts after lastKontrId and returns one page.
            return PosDictionaryQueries.page("Kontrahenci", BufferReads.cursor(() -> productBuffer.getChangedCustomers(since, lastKontrId, allTypes, true, cardType)),
                    PosDictionaryQueries.PACKAGE_SIZE);
        }
        return PosDictionaryQueries.page("Kontrahenci", ContractorQueries.loadChangedCustomers(since, lastKontrId, allTypes, true, session(), false),
                PosDictionaryQueries.PACKAGE_SIZE);
    }

    public ResultCursor readDeliveries(DateTimeValue since) {
        // parametry kas zmienione od importu
        return PosDictionaryQueries.posConfig(session(), since);
    }

    public int readDocumentCounter(ReceiptType docType, int posId) {
        // documentCounterIncAndRead: zwiększenie i odczyt licznika
        return DocumentCounter.increment(session(), sessionKasaId(), docType.name(), posId);
    }

    public ResultCursor readDocuments(DateTimeValue since) {
        // zasoby (obrazy) konfiguracji zmienione od importu (readImagesForConfig)
        return DbUtil.query(session(), "select * from Zasob where Zmiana >= :dZmiana order by Tabela, Id", DbUtil.paramList("dZmiana", since),
                (QueryOptions) null, false);
    }

    public DataRecord readDocuments(Integer shopNr, Integer posNr, Integer sysNr, DateTimeValue date, boolean readFromKK, Integer queryShopNr, Integer docId) {
        // paragon (readReceipt): wg DokId albo wg numeru kasy, numeru systemowego i dnia
        if (docId != null) {
            return PosDocumentQueries.document(session(), docId.intValue());
        }
        return PosDocumentQueries.findPosDocument(session(), posNr.intValue(), sysNr.intValue(), date);
    }

    public DataRecordList readFormats() {
        // Returns the card formats as a list.
        return KonfigDao.loadCardFormats(session(), false);
    }

    public DataRecord readGastroSet(int setId) {
        // The set id is passed to TowarDao with the config logger.
        return TowarDao.readGastroSetData(session(), false, config.logger, setId);
    }

    public DataRecord readItemsSince(DateTimeValue since, int lastId, boolean companyAndShopsOnly) {
        // historia kontrahentów (readHistoriaKontrahentaByTimePaczka)
        try {
            JsonArray list = new JsonArray(JsonType.STRUCT);
            for (Object entry : CustomerHistory.findChangedSince(session(), since, lastId, companyAndShopsOnly, PosDictionaryQueries.PACKAGE_SIZE, false)) {
                list.add(((CustomerHistory) entry).getRecord(true));
            }
            ResultMap page = new ResultMap();
            page.put("HistoriaKontrahentow", list);
            // OstatniaPaczka is 1 when fewer than PACKAGE_SIZE rows came back. When exactly
            // PACKAGE_SIZE rows remain, it is 0, and the next call returns an empty list with 1.
            page.put("OstatniaPaczka", Integer.valueOf(list.size() < PosDictionaryQueries.PACKAGE_SIZE ? 1 : 0));
            return page;
        } catch (Exception ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    public ResultCursor readLocations() {
        // wzorce przesunięć towarów
        return PatternItemRepository.buildPatternItemsQuery(session(), PatternItemRepository.SHIFT_PATTERN, false);
    }

    public DataRecord readMagazineItems(DateTimeValue since, int lastTowId, Integer magId) {
        // Pages stock ids from the changed products with the session options. A null magId falls
        // back to the session's.
        return PosDictionaryQueries.page("StanyTowarow", TowarDao.selectTowarIdChanges(session(), since, lastTowId,
                productOptions(magId, true, false), false), PosDictionaryQueries.PACKAGE_SIZE);
    }

    public ResultCursor readMeasures() {
        // kasy bazy
        return StoreCashRegister.openCursor(session(), true);
    }

    public DataRecord readOrder(Integer docId) {
        // docId is unboxed, so null throws NullPointerException.
        return PosDocumentQueries.document(session(), docId.intValue());
    }

    public DataRecord readOrderDetails(Integer docId) {
        // faktura do zwrotu z ilościami już zwróconymi
        return PosDocumentQueries.documentForReturn(session(), docId.intValue());
    }

    public ResultCursor readOrders() {
        // reguły punktowe sklepu, a bez nich centrali
        // (loadPoints zamyka połączenie: session() otwiera następne)
        DataRecord[] rules = LoyaltyPointsCodec.loadPoints(session(), AppContext.current(), true);
        // The first call asks for the shop's rules. Only an empty result leads to the second call
        // for the central rules.
        if (rules.length == 0) {
            rules = LoyaltyPointsCodec.loadPoints(session(), AppContext.current(), false);
        }
        return DbValues.cursorOf(rules);
    }

    public ResultCursor readParamGroup(String group) {
        // Loads every Konfig row of the group.
        return KonfigDao.loadConfigByGroup(group, session(), false);
    }

    public DataRecord readParameterValues(DateTimeValue since, int parId, int value) {
        // wartości parametrów kategorii (readCategoriesPaczka), paczka po (ParId, Wartosc)
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dParId", parId));
        params.add(DbUtil.param("dWartosc", value));
        // Keyset over (ParId, Wartosc). With parId 3 and value 10, it reads rows with ParId above
        // 3, or ParId 3 and Wartosc above 10.
        return PosDictionaryQueries.page("WartosciParametrow", DbUtil.query(session(), DbUtil.limitRows(conn, PosDictionaryQueries.PACKAGE_SIZE,
                "select * from ParWartosc where ParId > :dParId or (ParId = :dParId and Wartosc > :dWartosc) order by ParId, Wartosc"), params,
                (QueryOptions) null, false), PosDictionaryQueries.PACKAGE_SIZE);
    }

    /**
     * Despite the name, this returns banks changed after since.
     */
    public DataRecord readPriceLists(DateTimeValue since) {
        // banki (readBanks)
        return PosDictionaryQueries.named("Banki", session(), "select * from Bank where Zmiana > :dZmiana order by BankId", null, "dZmiana", since);
    }

    public ResultCursor readProductChanges(DateTimeValue since, int lastTowId, boolean skipAsortAllocation) {
        if (productBuffer != null) {
            LoadOptions o = productOptions(null, skipAsortAllocation, false);
            // bufor ma wszystkie towary: przydział asortymentu do kasy jako kolumna Przydzielony
            o.przydzialJakoKolumna = o.przydzial;
            return BufferReads.cursor(() -> productBuffer.getChangedProducts(since, lastTowId, o));
        }
        // The query path builds its own options, again requiring a register session.
        return TowarDao.selectTowarChanges(session(), since, lastTowId, productOptions(null, skipAsortAllocation, false), false);
    }

    public DataRecord readProductStock(DateTimeValue since, int lastTowId, Integer magId, boolean skipAsortAllocation, boolean storekeeper, boolean significantOnly) {
        LoadOptions o = productOptions(magId, skipAsortAllocation, significantOnly);
        // A storekeeper always takes the query path, even when the buffer exists.
        if (productBuffer != null && !storekeeper) {
            o.przydzialJakoKolumna = o.przydzial;
            return PosDictionaryQueries.page("Towary", BufferReads.cursor(() -> productBuffer.getChangedProducts(since, lastTowId, o)), PosDictionaryQueries.PACKAGE_SIZE);
        }
        // mobilny magazynier dostaje same stany towarów
        return PosDictionaryQueries.page("Towary", storekeeper ? TowarDao.selectTowarIdChanges(session(), since, lastTowId, o, false)
                : TowarDao.selectTowarChanges(session(), since, lastTowId, o, false), PosDictionaryQueries.PACKAGE_SIZE);
    }

    public DataRecord readRequestedFields(List<ConfigKeys> keys) {
        ResultMap values = new ResultMap();
        for (ConfigKeys key : keys) {
            // Each key is read separately and stored under its enum name.
            values.put(key.name(), ConfigReader.readValue(session(), key));
        }
        return values;
    }

    public ResultCursor readSalesPoints() {
        // Returns the discount rules from LoyaltyDiscountDao.
        return LoyaltyDiscountDao.loadDiscountRules(session(), false);
    }

    public DataRecord readSchedule(DateTimeValue since, boolean activeOnly, int lastHarmId) {
        // Pages price plans after lastHarmId, optionally active only.
        return PosDictionaryQueries.pricePlans(session(), since, activeOnly, lastHarmId);
    }

    public HashMap<String, String> readSettings(String[] keys) {
        HashMap<String, String> values = new HashMap<String, String>();
        for (String key : keys) {
            // The session check sits inside the loop, so an empty key array returns an empty map
            // even without a register session.
            values.put(key, StoreCashRegister.readParam(session(), sessionKasaId(), key));
        }
        return values;
    }

    public ResultCursor readShipments(DateTimeValue since, String[] extIds, boolean onlyMPlatform, boolean skipShop) {
        // reguły rabatowe (web) zmienione od since i wskazane; bez pomijania sklepu - reguły sklepu kasy
        if (skipShop) {
            // skipShop reads all changed rules without looking up the shop.
            return Regula.listChangedAfter(session(), since, extIds, "", null, false);
        }
        // Finds the shop of the session's magId. Without one, the read falls back to all changed
        // rules, the same as skipShop.
        DataRecord shop = TowarDao.findSklepByMagazyn(magId, session(), config.logger, false);
        return shop == null ? Regula.listChangedAfter(conn, since, extIds, "", null, false)
                : Regula.listChangedForSklep(conn, since, extIds, "", DbValues.toInt(shop.getValue("SklepId")), null, false);
    }

    public ResultCursor readShipmentsFromOtherShop(DateTimeValue since, String[] extIds, boolean onlyMPlatform) {
        // Same read as readShipments with skipShop.
        return Regula.listChangedAfter(session(), since, extIds, "", null, false);
    }

    public ResultCursor readStatusList() {
        // Returns the payment forms.
        return KonfigDao.loadPaymentForms(session(), false);
    }

    public ResultCursor readStockLevels(boolean visibleOnly) {
        // hasło otwarte albo skrót hasła
        return PosDictionaryQueries.operators(session(), !visibleOnly);
    }

    public ResultCursor readStockLevelsMobile(boolean visibleOnly) {
        // Same inversion as readStockLevels, for mobile operators.
        return PosDictionaryQueries.mobileOperators(session(), !visibleOnly);
    }

    public ResultCursor readSupplies() {
        // formaty numerów dokumentów kas (grupa Konfig FormatyNumerowDok)
        return ConfigReader.readRows(session(), "FormatyNumerowDok", false);
    }

    public ResultCursor readUnits() {
        // Returns the discount levels from KonfigDao.
        return KonfigDao.loadDiscounts(session(), false);
    }

    public ResultCursor readWarehouses() {
        // wzorce receptur
        return PatternItemRepository.buildPatternItemsQuery(session(), false);
    }

    public void refreshRegisterInfo() {
        // Looks up the stored registerNumber, which is 0 before any startSession. register becomes
        // null if no register is found.
        register = StoreCashRegister.findByNumber(session(), registerNumber);
        // Writes the start marker only when a session kasaId exists.
        markCommunicationStart(kasaId);
    }

    public void registerApplication(String appType, int[] version) {
        // The session check comes first, so kasaId is known to be set when the version write below
        // uses it directly.
        StoreCashRegister.writeParam(session(), sessionKasaId(), "Pos7_TypAplikacji", appType);
        if (version != null && version.length > 0) {
            StringBuilder v = new StringBuilder();
            for (int i = 0; i < version.length; i++) {
                // Numbers are joined with dots; for example, {7, 2, 1} gives "7.2.1". A null or
                // empty array leaves the stored version unchanged.
                v.append(i > 0 ? "." : "").append(version[i]);
            }
            StoreCashRegister.writeParam(session(), kasaId, "Pos7_NumerWersji", v.toString());
        }
    }

    public void registerQuantityChange(int towId, Money quantity, boolean income, Money purchasePrice) {
        // zmiana stanu bez blokady (quantityRemove): przychód z ceną zakupu albo rozchód
        TowarDao.updateStanMag(towId, magId, quantity, purchasePrice, income ? 1 : 0, session());
    }

    public DataRecord removeFiscalReportCopy(DataRecord params) {
        // usunięcie elektronicznych kopii raportów fiskalnych kasy; zwraca liczbę usuniętych
        try {
            // The count is taken before the delete, so Usunieto is the number of rows that existed
            // just before deletion.
            DataRecord count = DbUtil.queryRecord(session(), "select count(*) as Ile from EKopiaRapFiskalny where KasaId = :dKasaId",
                    DbUtil.paramList("dKasaId", sessionKasaId()), null, false);
            // kasaId is known to be non-null here, since sessionKasaId() in the count query would
            // otherwise have thrown.
            FiscalDailyReport.deleteByKasaId(conn, kasaId, false);
            ResultMap result = new ResultMap();
            result.put("Usunieto", count.getInt("Ile"));
            return result;
        } catch (DbException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    public DataRecord saveBarcodeFormat(DataRecord params) {
        // format kodu ważonego (initDbBarcodeFormat, tabela KodWazony)
        return PosMasterData.saveRow(session(), "KodWazony", "KWId", params);
    }

    public DataRecord saveCity(DataRecord params) {
        // miasto (sendMiasto): istniejące o tej nazwie albo nowe
        CityRecord city = new CityRecord();
        // A null id from the name lookup makes the save create a new city, while a found id
        // updates that row.
        Integer id = CityRecord.findIdByName(session(), params.getString("Nazwa"), false);
        city.setId(id);
        city.setName(params.getString("Nazwa"));
        // Aktywny defaults to 1 when params lack it.
        city.setActive(params.hasValue("Aktywny") ? params.getInt("Aktywny") : Integer.valueOf(1));
        city.save(true, conn, false);
        ResultMap result = new ResultMap();
        // If the saved object did not receive an id, it is looked up again by name.
        result.put("MId", city.getId() != null ? city.getId() : CityRecord.findIdByName(conn, params.getString("Nazwa"), false));
        return result;
    }

    public DataRecord saveCorrectedDelivery(DataRecord params) {
        // Writes an ExternalIssue stock document.
        return writeStockDocument(params, PosDocumentKind.ExternalIssue, DocumentWriter::saveStockDocument);
    }

    public DataRecord saveCurrency(DataRecord params) {
        // waluta kasy (initDbCurrency)
        ResultMap result = new ResultMap();
        // Java evaluates arguments left to right, so session() has opened conn before
        // conn.getIdentityQuery() is called.
        result.put("WalId", Integer.valueOf(CurrencyRepository.saveCurrency(params, session(), conn.getIdentityQuery(), false)));
        return result;
    }

    public void saveDiscountLevels(DataRecord params) {
        // poziomy rabatów kasy (Konfig RabatyKasowe)
        KonfigDao.saveDiscounts(session(), params.getList("DiscountLevels"), false);
    }

    public DataRecord saveDocument(DataRecord params) {
        // Writes a Formula document through saveRetailDocument.
        return writeDocument(params, PosDocumentKind.Formula, (c, d, p, s, l) -> DocumentWriter.saveRetailDocument(c, d, p, s, l, false));
    }

    public DataRecord saveDocument2(DataRecord params) {
        // zapiszDokument: pełny dokument jak w odczytajDokumenty
        return PosDocumentQueries.save(session(), params);
    }

    public void saveDocument3(DataRecord params) {
        // zestaw gastronomiczny (initDbGastroSet)
        try {
            // DbException passes unchanged, and other exceptions are wrapped with their message.
            TowarDao.writeGastroSetData(session(), false, config.logger, params);
        } catch (DbException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    public DataRecord saveDocumentKind49(DataRecord params) {
        // Writes a Complaint stock document.
        return writeStockDocument(params, PosDocumentKind.Complaint, DocumentWriter::saveStockDocument);
    }

    public DataRecord saveDocumentKind50(DataRecord params) {
        // Writes an InternalOrder through saveOrderDocument.
        return writeStockDocument(params, PosDocumentKind.InternalOrder, DocumentWriter::saveOrderDocument);
    }

    public DataRecord saveDocumentRecord(DataRecord params) {
        // Writes a ReceiptBill document through writeDocument.
        return writeDocument(params, PosDocumentKind.ReceiptBill, (c, d, p, s, l) -> DocumentWriter.saveRetailDocument(c, d, p, s, l, false));
    }

    public void saveEcrParameters(int kasaId, String uniqueEcrNumber, String version, boolean registration) {
        // The ECR data is always saved. The version parameter is written only when version is not
        // null.
        StoreCashRegister.saveEcr(session(), kasaId, uniqueEcrNumber, registration);
        if (version != null) {
            StoreCashRegister.writeParam(session(), kasaId, "Pos7_NumerWersji", version);
        }
    }

    public DataRecord saveInvoiceDocument(DataRecord params) {
        // Same kind and writer as getDocumentsByType.
        return writeDocument(params, PosDocumentKind.Invoice, (c, d, p, s, l) -> DocumentWriter.saveVatInvoice(c, d, p, s, l, false));
    }

    public DataRecord saveInvoiceTurnover(DataRecord params) {
        // Writes PackagingTurnover through saveSourceDocument.
        return writeDocument(params, PosDocumentKind.PackagingTurnover, (c, d, p, s, l) -> DocumentWriter.saveSourceDocument(c, d, p, s, l, false));
    }

    public void saveLastCommunicationErrorTime() {
        // Needs a register session, unlike markCommunicationStart, which skips silently.
        StoreCashRegister.writeParam(session(), sessionKasaId(), "Pos7_OstatniaBlednaKomunikacja", DateUtils.now().format(dateTimePattern));
    }

    public void saveLastCommunicationSuccessTime() {
        // Stores the time of the last successful exchange, formatted with dateTimePattern.
        StoreCashRegister.writeParam(session(), sessionKasaId(), "Pos7_OstatniaPrawidlowaKomunikacja", DateUtils.now().format(dateTimePattern));
    }

    public void saveMonitoringValueChange(DataRecord params) {
        // Logs a VALUE_CHANGE event for the session register.
        RegisterEventLog.add(session(), sessionKasaId(), RegisterEventLog.VALUE_CHANGE, params);
    }

    public DataRecord saveOperator(DataRecord params) {
        // kasjer z kasy (sendOperator) z uprawnieniami
        return PosMasterData.saveOperator(session(), params);
    }

    public void saveParam(DataRecord params) {
        // parametr Konfig (localParamWrite)
        ConfigReader param = ConfigReader.read(session(), params.getString("ParGrupa"), params.getString("ParNazwa"), false);
        // The parameter is read first and then saved with the new value. conn is open because
        // session() ran on the read.
        param.setValue(params.getString("ParWartosc"));
        param.save(true, conn, false);
    }

    public DataRecord savePartialClearing(DataRecord params) {
        // Writes a PartialClearing document.
        return writeDocument(params, PosDocumentKind.PartialClearing, (c, d, p, s, l) -> DocumentWriter.saveRetailDocument(c, d, p, s, l, false));
    }

    public DataRecord savePaymentForms(DataRecord params) {
        // formy płatności kasy (initDbPaymentForm): grupa Konfig PosPaymentForm, nazwa formy kasy - numer formy PC-Market
        DataRecordList forms = params.getList("PaymentForms");
        for (int i = 0; i < forms.size(); i++) {
            DataRecord form = (DataRecord) forms.get(i);
            // Each form is upserted under its PaymentFormExtId, with the type stored as text. A
            // missing PaymentFormType value makes toString throw.
            KonfigDao.upsertParam(session(), "PosPaymentForm", form.getString("PaymentFormExtId"), form.getValue("PaymentFormType").toString());
        }
        ResultMap result = new ResultMap();
        // Reports the list size, the number of forms processed.
        result.put("Zapisano", Integer.valueOf(forms.size()));
        return result;
    }

    public DataRecord savePriceSetting(DataRecord params) {
        // reguła rabatowa kasy (initDbRegula)
        try {
            ResultMap result = new ResultMap();
            // The new rule's id is returned as RegulaId.
            result.put("RegulaId", Integer.valueOf(Regula.importRegula(session(), params, false)));
            return result;
        } catch (DbException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            // The transaction ends whether the import succeeded or failed.
            endTransaction();
        }
    }

    public DataRecord saveProduct(DataRecord params) {
        // towar z kasy (sendProduct)
        ResultMap result = new ResultMap();
        // KodKasjera defaults to "" when params lack it.
        result.put("TowId", Integer.valueOf(TowarDao.saveTowar(params, session(), params.hasValue("KodKasjera") ? params.getString("KodKasjera") : "", false)));
        return result;
    }

    public DataRecord saveProductGroup(DataRecord params) {
        // grupa towarów kasy = asortyment (Asort) wg nazwy
        return PosMasterData.saveByName(session(), new Assortment(params), "Asort", "AsId", params.getString("Nazwa"));
    }

    public DataRecord saveProductGroupTree(DataRecord params) {
        // drzewo grup: rodzic asortymentu AsId (RodzicAsId) w Zasob (Tabela 1052, TREE_PARENT)
        PlatnikEntry node = new PlatnikEntry();
        node.setNodeId(params.getInt("AsId"));
        // The parent is stored as text, or null when RodzicAsId is absent.
        node.setParentCode(params.hasValue("RodzicAsId") ? params.getValue("RodzicAsId").toString() : null);
        // The fixed type and relation values are what this tree link is stored with.
        node.setType(Integer.valueOf(1052));
        node.setRelation("TREE_PARENT");
        node.save(true, session(), false);
        return node.getRecord(true);
    }

    public void saveProductNotes(DataRecordList notes) {
        // notatki towarów (writeNotatki): towar (TowId) z tabelą Notatki (Kolejnosc, Tekst)
        for (int i = 0; i < notes.size(); i++) {
            DataRecord product = (DataRecord) notes.get(i);
            DataRecordList rows = product.getList("Notatki");
            // Every note row is saved with the TowId of the product that contains it.
            for (int j = 0; j < rows.size(); j++) {
                OldPriceDao note = new OldPriceDao((DataRecord) rows.get(j));
                note.setProductId(product.getInt("TowId"));
                note.save(true, session(), false);
            }
        }
    }

    public DataRecord saveReceipt(DataRecord params) {
        // Writes a Receipt through saveRetailDocument.
        return writeDocument(params, PosDocumentKind.Receipt, (c, d, p, s, l) -> DocumentWriter.saveRetailDocument(c, d, p, s, l, false));
    }

    public DataRecord saveReceiptRefundInvoice(DataRecord params) {
        // Passes the ReceiptRefundInvoice type explicitly to the writer.
        return writeDocument(params, PosDocumentKind.ReceiptRefundInvoice, (c, d, p, s, l) -> DocumentWriter.saveSalesDocumentOfType(c, d, p, s, l, false, PosDocumentKind.ReceiptRefundInvoice.docType));
    }

    public DataRecord saveRecord(DataRecord params) {
        // format karty klienta (initDbCustomerCardFormat)
        return KonfigDao.saveCardFormat(session(), params, false);
    }

    public DataRecord saveReturnReceipt(DataRecord params) {
        // Writes a ReceiptRefund document.
        return writeDocument(params, PosDocumentKind.ReceiptRefund, (c, d, p, s, l) -> DocumentWriter.saveRetailDocument(c, d, p, s, l, false));
    }

    public DataRecord saveRwDocument(DataRecord params) {
        // Writes a DomesticRelease stock document.
        return writeStockDocument(params, PosDocumentKind.DomesticRelease, DocumentWriter::saveStockDocument);
    }

    public DataRecord saveSaleDocument(DataRecord params) {
        // Writes a FormulaCorrection, passing that type to the writer.
        return writeDocument(params, PosDocumentKind.FormulaCorrection, (c, d, p, s, l) -> DocumentWriter.saveSalesDocumentOfType(c, d, p, s, l, false, PosDocumentKind.FormulaCorrection.docType));
    }

    public void saveServiceReceipt(DataRecord params) {
        // serwisowy eksport raportu fiskalnego: zmiana zapisanego raportu dobowego (pcmarketUpdateDokid)
        ReportDocs.store(new ServiceReport(params), sessionKasaId(), registerNumber, magId, session(), config.logger);
    }

    public void saveStatus(DataRecord params) {
        // Logs a STATION_STATE event for the session register.
        RegisterEventLog.add(session(), sessionKasaId(), RegisterEventLog.STATION_STATE, params);
    }

    public DataRecord saveStreet(DataRecord params) {
        // ulica miasta MId (sendUlica)
        Street street = new Street();
        // The id is looked up by name within the city MId, so streets with the same name in
        // different cities are kept apart.
        street.setUlId(Street.findIdByName(session(), params.getString("Nazwa"), params.getInt("MId"), false));
        street.setMId(params.getInt("MId"));
        street.setName(params.getString("Nazwa"));
        street.setActive(params.hasValue("Aktywny") ? params.getInt("Aktywny") : Integer.valueOf(1));
        street.save(true, conn, false);
        ResultMap result = new ResultMap();
        // As in saveCity, falls back to a lookup by name and MId when the saved object has no id.
        result.put("UlId", street.getUlId() != null ? street.getUlId() : Street.findIdByName(conn, params.getString("Nazwa"), params.getInt("MId"), false));
        return result;
    }

    public DataRecord saveUnitName(DataRecord params) {
        // jednostka miary (JM) wg nazwy
        return PosMasterData.saveByName(session(), new UnitOfMeasure(params), "JM", "JMId", params.getString("Nazwa"));
    }

    public DataRecord saveVatRate(DataRecord params) {
        // stawka VAT kasy (initDbVatRate): dopisana, gdy jej nie ma
        boolean added = VatRateRepository.addVatRateIfMissing(params, session(), false);
        ResultMap result = new ResultMap();
        result.put("Stawka", params.getValue("Stawka"));
        result.put("Dodano", Boolean.valueOf(added));
        return result;
    }

    public ResultMap saveWzDocument(DataRecord params) {
        // wydanie zewnętrzne: zapisany dokument w polu ExtId
        ResultMap result = new ResultMap();
        // The whole saved record from the writer is placed under ExtId.
        result.put("ExtId", writeStockDocument(params, PosDocumentKind.ExternalRelease, DocumentWriter::savePriceDocument));
        return result;
    }

    public DataRecord searchOrders(ItemDefinition searchParams) {
        // The search criteria are passed through unchanged.
        return PosDocumentQueries.search(session(), searchParams);
    }

    public DataRecord setDocumentBlocked(Integer docId, boolean unblock) {
        // docId is unboxed and the lock is tied to the session register.
        return PosDocumentQueries.lockSentToKsef(session(), docId.intValue(), sessionKasaId(), unblock);
    }

    public void setTransmissionStop(Integer kasaId, boolean stop) {
        if (kasaId != null) {
            // A null kasaId writes nothing. Otherwise it stores "1" for stop or "0".
            StoreCashRegister.writeParam(session(), kasaId, "Pos7_TransmisjaStop", stop ? "1" : "0");
        }
    }

    /**
     * Uruchamia bufory w tle: produktów i kontrahentów (customerProductBuffer) oraz zmian stanów
     * przy uproszczonym zapisie paragonów; bez nich nie ma czego uruchamiać.
     */
    public void start() {
        // Each buffer is created only when its config switch is on and none exists yet, so
        // repeated start() calls start no second thread.
        if (config.customerProductBuffer && productBuffer == null) {
            productBuffer = new CustomerProductBuffer2(config);
            Thread t = new Thread(productBuffer, "CustomerProductBuffer2");
            // Daemon threads do not keep the JVM running once other threads finish.
            t.setDaemon(true);
            t.start();
        }
        if (config.simplifiedReceiptSave && stockBuffer == null) {
            stockBuffer = new CustomerProductBuffer(config);
            stockThread = new Thread(stockBuffer, "CustomerProductBuffer");
            stockThread.setDaemon(true);
            stockThread.start();
        }
    }

    public void startSession(int registerNumber, String appType, ConnectionMode mode, boolean posInvoiceIndependent, String logPrefix, ExchangeNotice version, boolean posPaymentInOutIndependent, int magId) {
        // A register that is not found throws ServiceException and leaves every session field
        // unchanged.
        DataRecord kasa = StoreCashRegister.findByNumber(session(), registerNumber);
        if (kasa == null) {
            throw new ServiceException("Brak aktywnej kasy o numerze " + registerNumber + " w bazie PC-Market");
        }
        this.registerNumber = registerNumber;
        this.kasaId = kasa.getInteger("KasaId");
        this.register = kasa;
        // A positive magId argument overrides the register's MagId. For example, magId 0 uses the
        // register's value, while magId 4 uses 4.
        this.magId = magId > 0 ? magId : DbValues.toInt(kasa.getValue("MagId"));
        this.appType = appType;
        this.workMode = mode;
        this.appVersion = version;
        this.posInvoiceIndependent = posInvoiceIndependent;
        this.posPaymentInOutIndependent = posPaymentInOutIndependent;
        this.logPrefix = logPrefix;
    }

    /** Zatrzymuje bufory uruchomione przez start() (bufor zmian stanów zapisuje przy tym zebrane zmiany). */
    public void stop() {
        if (productBuffer != null) {
            // The product buffer is only told to stop and is not joined.
            productBuffer.stop();
        }
        if (stockBuffer != null) {
            stockBuffer.stop();
            try {
                // Waiting for the thread makes the stock buffer's final save finish before stop()
                // returns. The references stay set, so a later start() on this instance creates
                // nothing new.
                stockThread.join();
            } catch (InterruptedException e) {
                // The interrupt flag is restored so callers still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Dokument kasy zapisany w bazie PC-Market pisarzem writer (DocumentWriter, przez PosDocumentWriter) dla kasy
     * i magazynu sesji; przy uproszczonym zapisie paragonów zmiany stanów idą przez bufor zmian.
     */
    private DataRecord writeDocument(DataRecord params, PosDocumentKind kind, PosDocumentWriter.Writer writer) {
        // The final false tells PosDocumentWriter that this writer does not change stock itself.
        // The arguments evaluate session() before sessionKasaId(), so a connection is opened even
        // when the session check then throws.
        return PosDocumentWriter.save(session(), params, kind, sessionKasaId(), registerNumber, magId, stockBuffer, config.writeCopyToParagon, config.logger,
                writer, false);
    }

    /** Dokument magazynowy kasy jak {@link #writeDocument}; pisarz zmienia stany w Istw sam. */
    private DataRecord writeStockDocument(DataRecord params, PosDocumentKind kind, PosDocumentWriter.Writer writer) {
        // Identical to writeDocument except for the final true.
        return PosDocumentWriter.save(session(), params, kind, sessionKasaId(), registerNumber, magId, stockBuffer, config.writeCopyToParagon, config.logger,
                writer, true);
    }

    public void storeDocumentRecord(DataRecord params) {
        // raport dobowy kasy z paragonów od poprzedniego raportu
        ReportDocs.store(new DailyReport(params), sessionKasaId(), registerNumber, magId, session(), config.logger);
    }

    public void unregisterCashRegister(Integer kasaId) {
        // Deactivates the given register, not necessarily the session's.
        StoreCashRegister.deactivate(session(), kasaId);
    }

    public void updateReceiptItems(DataRecordList texts) {
        // teksty pozycji faktury do paragonu (DokId, Kolejnosc, Znaczenie, Tekst)
        for (int i = 0; i < texts.size(); i++) {
            // An anonymous TableEntity of TekstPoz keyed by DokId, Kolejnosc and Znaczenie saves
            // each text row separately.
            new TableEntity("TekstPoz", new String[] {"DokId", "Kolejnosc", "Znaczenie"}, false, (DataRecord) texts.get(i)) { }.save(true, session(), false);
        }
    }

}
