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

    private final BufferConfig config;
    private String driverClassName = "";
    private String userName = "";
    private String url = "";
    private String password = "";
    private ConnectionFactory connectionFactory = null;
    private DbConnection conn = null;

    private boolean active = false;
    private boolean autoRecalc = false;
    private boolean errorState = false;
    private boolean sessionFinished = false;
    private boolean fiscalPrint = false;
    private int registerNumber = 0;

    public DocumentService(BufferConfig config) {
        this.config = config;
        this.active = config.active;
        configureConnection(config.driverClassName, config.userName, config.serverName, config.databaseName);
    }

    /**
     * Ustawia bazę PC-Market (sterownik, użytkownik, adres JDBC, hasło); otwarta sesja zostaje zamknięta.
     */
    public void configureConnection(String driverClassName, String userName, String url, String password) {
        disconnect();
        this.driverClassName = driverClassName == null ? "" : driverClassName;
        this.userName = userName;
        this.url = url == null ? "" : url;
        this.password = password;
        this.connectionFactory = new ConnectionFactory(this.url, userName, password);
    }

    /** Kopia dla kolejnego połączenia klienta: te same parametry, własna sesja bazy. */
    public DocumentService copy() {
        DocumentService c = new DocumentService(config);
        c.configureConnection(driverClassName, userName, url, password);
        c.active = active;
        c.autoRecalc = autoRecalc;
        return c;
    }

    public DocumentService duplicate() { return copy(); }

    public void connect() {
        if (driverClassName.length() > 0) {
            try {
                Class.forName(driverClassName);
            } catch (ClassNotFoundException e) {
                throw new DbConnectionException("Brak sterownika bazy danych: " + driverClassName, e);
            }
        }
        conn = connectionFactory.getConnection();
    }

    public void disconnect() {
        if (conn != null) {
            DbConnection c = conn;
            conn = null;
            c.close();
        }
    }

    public boolean isConnected() {
        return conn != null && conn.isConnected();
    }

    /** Czy baza odpowiada na zapytanie w otwartej sesji. */
    public boolean isDatabaseAvailable() {
        return isConnected() && getClosedPeriod() != null;
    }

    /** Otwarta sesja bazy (otwiera ją, gdy jej nie ma). */
    private DbConnection session() {
        if (!isConnected()) {
            connect();
        }
        return conn;
    }

    /** Nowa sesja bazy (zamyka poprzednią). */
    public void resetSession() {
        disconnect();
        connect();
    }

    /** Zamyka sesję bazy. */
    public void releaseSession() {
        disconnect();
    }

    public void endTransaction() {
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
        boolean own = !isConnected();
        if (own) {
            connect();
        }
        try {
            DataRecord rec = DbUtil.queryOne(conn, "select getdate() as czas", DbUtil.newParams(), null, false);
            return DbValues.toDateTime(rec.getValue("czas"));
        } finally {
            if (own) {
                disconnect();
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

    private boolean hasLicense(String module) {
        boolean own = !isConnected();
        if (own) {
            connect();
        }
        try {
            return ConfigReader.hasLicense(conn, module, DateUtils.now());
        } finally {
            if (own) {
                disconnect();
            }
        }
    }

    public RecordProvider createRecordProvider(DataRecord params) {
        return new PosPcm72Message(params);
    }

    public ResultCursor readAirportData(AirportType type, DateTimeValue changedAfter, boolean activeOnly) {
        switch (type) {
            case AIRLINE:
                return TableReader.readLines(changedAfter, activeOnly, session(), false);
            case AIRPORT:
                return TableReader.readAirports(changedAfter, activeOnly, session(), false);
            default:
                throw new ServiceException("Nieznany rodzaj danych lotniczych: " + type);
        }
    }

    public DataRecord acknowledgeClear(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: acknowledgeClear");
    }

    public DataRecord addFiscalReportCopy(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: addFiscalReportCopy");
    }

    public void applyDocumentState(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: applyDocumentState");
    }

    public void blockDocument(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: blockDocument");
    }

    public StoreCashRegister buildCashRegister(int number, String appType) {
        throw new ServiceException("Nieobsługiwana funkcja: buildCashRegister");
    }

    public DataRecord correctDeliveryQuantity(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: correctDeliveryQuantity");
    }

    public DataRecord correctDeliveryQuantityIn(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: correctDeliveryQuantityIn");
    }

    public DataRecord correctDeliveryQuantityOut(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: correctDeliveryQuantityOut");
    }

    public void decreaseQuantity(int towId, Money quantity) {
        throw new ServiceException("Nieobsługiwana funkcja: decreaseQuantity");
    }

    public DataRecord executeQuery(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: executeQuery");
    }

    public DataRecord executeRecords(DataRecordList docIds) {
        throw new ServiceException("Nieobsługiwana funkcja: executeRecords");
    }

    public DataRecord executeRequest(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: executeRequest");
    }

    public DataRecord executeUpdate(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: executeUpdate");
    }

    public DataRecord exportArticles() {
        throw new ServiceException("Nieobsługiwana funkcja: exportArticles");
    }

    public DataRecord fetchCashRegister(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: fetchCashRegister");
    }

    public DataRecord fetchSettings(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: fetchSettings");
    }

    public ArrayList findCashRegistersByEcr(int number, String uniqueEcrNumber) {
        throw new ServiceException("Nieobsługiwana funkcja: findCashRegistersByEcr");
    }

    public ResultCursor findDailySales(DateTimeValue fromDate, int magId, int kasaId) {
        throw new ServiceException("Nieobsługiwana funkcja: findDailySales");
    }

    public Integer findInvoiceId(Integer shopNr, Integer docId, boolean first) {
        throw new ServiceException("Nieobsługiwana funkcja: findInvoiceId");
    }

    public Integer findLastInvoiceCorrectionId(Integer invoiceId) {
        throw new ServiceException("Nieobsługiwana funkcja: findLastInvoiceCorrectionId");
    }

    public Object findPosDatabase(UUID posDbUuid) {
        throw new ServiceException("Nieobsługiwana funkcja: findPosDatabase");
    }

    public void finishLotControl() {
        throw new ServiceException("Nieobsługiwana funkcja: finishLotControl");
    }

    public void finishSession() {
        throw new ServiceException("Nieobsługiwana funkcja: finishSession");
    }

    public DataRecord generateCashierClearing(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: generateCashierClearing");
    }

    public ResultCursor getBatchProfiles() {
        throw new ServiceException("Nieobsługiwana funkcja: getBatchProfiles");
    }

    public DataRecord getCarriers() {
        throw new ServiceException("Nieobsługiwana funkcja: getCarriers");
    }

    public DataRecord getCashShiftReport(Integer operatorId, Boolean amountsByRecords) {
        throw new ServiceException("Nieobsługiwana funkcja: getCashShiftReport");
    }

    public ResultCursor getCategoryPage(DateTimeValue fromDate, int magId, int kasaId) {
        throw new ServiceException("Nieobsługiwana funkcja: getCategoryPage");
    }

    public DataRecord getCities(DateTimeValue since, int lastId) {
        throw new ServiceException("Nieobsługiwana funkcja: getCities");
    }

    public DataRecord getCodeDefinitions(DateTimeValue since) {
        throw new ServiceException("Nieobsługiwana funkcja: getCodeDefinitions");
    }

    public DataRecord getCompanyInfo() {
        throw new ServiceException("Nieobsługiwana funkcja: getCompanyInfo");
    }

    public String[] getCorrectionReasons() {
        throw new ServiceException("Nieobsługiwana funkcja: getCorrectionReasons");
    }

    public DataRecordList getCountries() {
        throw new ServiceException("Nieobsługiwana funkcja: getCountries");
    }

    public ResultCursor getCurrencies() {
        throw new ServiceException("Nieobsługiwana funkcja: getCurrencies");
    }

    public DataRecord getCurrencies2() {
        throw new ServiceException("Nieobsługiwana funkcja: getCurrencies2");
    }

    public UUID getDatabaseUuid() {
        throw new ServiceException("Nieobsługiwana funkcja: getDatabaseUuid");
    }

    public DataRecord getDefaultCatalog() {
        throw new ServiceException("Nieobsługiwana funkcja: getDefaultCatalog");
    }

    public ResultCursor getDefaultData() {
        throw new ServiceException("Nieobsługiwana funkcja: getDefaultData");
    }

    public DataRecord getDiscounts() {
        throw new ServiceException("Nieobsługiwana funkcja: getDiscounts");
    }

    public DataRecord getDocument(int docId) {
        throw new ServiceException("Nieobsługiwana funkcja: getDocument");
    }

    public DataRecord getDocumentData(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: getDocumentData");
    }

    public DataRecord getDocuments(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: getDocuments");
    }

    public DataRecord getDocumentsByGroup(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: getDocumentsByGroup");
    }

    public DataRecord getDocumentsByType(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: getDocumentsByType");
    }

    public ResultCursor getEmployees() {
        throw new ServiceException("Nieobsługiwana funkcja: getEmployees");
    }

    public DataRecord getImportNotes(DateTimeValue since) {
        throw new ServiceException("Nieobsługiwana funkcja: getImportNotes");
    }

    public DataRecord getInvoiceForReceiptInfo() {
        throw new ServiceException("Nieobsługiwana funkcja: getInvoiceForReceiptInfo");
    }

    public DataRecord getKontrahentBatch(DateTimeValue since, int lastKontrId, int lastId) {
        throw new ServiceException("Nieobsługiwana funkcja: getKontrahentBatch");
    }

    public ResultCursor getKsefTokens() {
        throw new ServiceException("Nieobsługiwana funkcja: getKsefTokens");
    }

    public DataRecord getOsFormNotes(DateTimeValue since) {
        throw new ServiceException("Nieobsługiwana funkcja: getOsFormNotes");
    }

    public DataRecord getParam(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: getParam");
    }

    public DataRecord getPaymentTerms() {
        throw new ServiceException("Nieobsługiwana funkcja: getPaymentTerms");
    }

    public String getPcLoyaltyResourcesUrl() {
        throw new ServiceException("Nieobsługiwana funkcja: getPcLoyaltyResourcesUrl");
    }

    public ResultCursor getPeriodReports(DateTimeValue start, DateTimeValue stop, Integer type, Integer kasaId) {
        throw new ServiceException("Nieobsługiwana funkcja: getPeriodReports");
    }

    public DataRecordList getPhrases(DateTimeValue since) {
        throw new ServiceException("Nieobsługiwana funkcja: getPhrases");
    }

    public ResultCursor getPriceLists() {
        throw new ServiceException("Nieobsługiwana funkcja: getPriceLists");
    }

    public DataRecord getPrinterInfo() {
        throw new ServiceException("Nieobsługiwana funkcja: getPrinterInfo");
    }

    public DataRecord getProductExport(String barcode) {
        throw new ServiceException("Nieobsługiwana funkcja: getProductExport");
    }

    public DataRecordList getProductNotes(DataRecordList products) {
        throw new ServiceException("Nieobsługiwana funkcja: getProductNotes");
    }

    public Money getQuantity(int towId) {
        throw new ServiceException("Nieobsługiwana funkcja: getQuantity");
    }

    public DataRecord getSchemaVersions(Integer shopNr) {
        throw new ServiceException("Nieobsługiwana funkcja: getSchemaVersions");
    }

    public DataRecordList getStockChanges(int kasaId, DateTimeValue since) {
        throw new ServiceException("Nieobsługiwana funkcja: getStockChanges");
    }

    public ResultCursor getStoreGroups() {
        throw new ServiceException("Nieobsługiwana funkcja: getStoreGroups");
    }

    public DataRecord getStreets(DateTimeValue since, int lastId) {
        throw new ServiceException("Nieobsługiwana funkcja: getStreets");
    }

    public DataRecord getTaxRates() {
        throw new ServiceException("Nieobsługiwana funkcja: getTaxRates");
    }

    public ResultCursor getTransactions(DateTimeValue since, boolean useApi) {
        throw new ServiceException("Nieobsługiwana funkcja: getTransactions");
    }

    public DataRecord getUnits() {
        throw new ServiceException("Nieobsługiwana funkcja: getUnits");
    }

    public String[] getVoivodeships() {
        throw new ServiceException("Nieobsługiwana funkcja: getVoivodeships");
    }

    public boolean hasDiscountRules() {
        throw new ServiceException("Nieobsługiwana funkcja: hasDiscountRules");
    }

    public DataRecordList importPhrases(DataRecordList phrases) {
        throw new ServiceException("Nieobsługiwana funkcja: importPhrases");
    }

    public void increaseQuantity(int towId, Money quantity) {
        throw new ServiceException("Nieobsługiwana funkcja: increaseQuantity");
    }

    public int incrementDocumentCounter(ReceiptType docType, int posId) {
        throw new ServiceException("Nieobsługiwana funkcja: incrementDocumentCounter");
    }

    public boolean isAllDocsOneCommentList() {
        throw new ServiceException("Nieobsługiwana funkcja: isAllDocsOneCommentList");
    }

    public boolean isAllocateProductGroupOnPos() {
        throw new ServiceException("Nieobsługiwana funkcja: isAllocateProductGroupOnPos");
    }

    public boolean isInventoryDefaultTypeFull() {
        throw new ServiceException("Nieobsługiwana funkcja: isInventoryDefaultTypeFull");
    }

    public boolean isLotControlSupported() {
        throw new ServiceException("Nieobsługiwana funkcja: isLotControlSupported");
    }

    public boolean isPclPeriodicityRuleSupported() {
        throw new ServiceException("Nieobsługiwana funkcja: isPclPeriodicityRuleSupported");
    }

    public boolean isPriceFifoInThePriceStore() {
        throw new ServiceException("Nieobsługiwana funkcja: isPriceFifoInThePriceStore");
    }

    public boolean isQuantityAllowed(int towId, Money quantity, boolean negativeAllowed) {
        throw new ServiceException("Nieobsługiwana funkcja: isQuantityAllowed");
    }

    public boolean isQuantityAvailable(int towId, Money quantity) {
        throw new ServiceException("Nieobsługiwana funkcja: isQuantityAvailable");
    }

    public boolean isReferenceDataEmpty() {
        throw new ServiceException("Nieobsługiwana funkcja: isReferenceDataEmpty");
    }

    public boolean isTransmissionStopped(Integer kasaId) {
        throw new ServiceException("Nieobsługiwana funkcja: isTransmissionStopped");
    }

    public DataRecord loadAccounts(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: loadAccounts");
    }

    public DataRecord loadCustomer(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: loadCustomer");
    }

    public DataRecordList loadDailyDocuments(DateTimeValue fromDate, DateTimeValue toDate, int magId, int kasaId, int docId, boolean orders) {
        throw new ServiceException("Nieobsługiwana funkcja: loadDailyDocuments");
    }

    public DataRecord loadDocumentData() {
        throw new ServiceException("Nieobsługiwana funkcja: loadDocumentData");
    }

    public DataRecord loadDocumentHeader(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: loadDocumentHeader");
    }

    public DataRecord loadDocumentItems(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: loadDocumentItems");
    }

    public DataRecord loadDocumentStatus(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: loadDocumentStatus");
    }

    public DataRecord loadDocumentTotals(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: loadDocumentTotals");
    }

    public HashMap<String, String> loadKasaParams(int kasaId, ArrayList<String> names) {
        throw new ServiceException("Nieobsługiwana funkcja: loadKasaParams");
    }

    public DataRecord loadMagazynForKasa(Integer kasaId, int magId) {
        throw new ServiceException("Nieobsługiwana funkcja: loadMagazynForKasa");
    }

    public DataRecordList loadOrderDocuments(DateTimeValue fromDate, DateTimeValue toDate, int magId, int kasaId, int docId, boolean orders) {
        throw new ServiceException("Nieobsługiwana funkcja: loadOrderDocuments");
    }

    public DataRecordList loadPositionLines(int docId, int fromOrder, boolean loadBatches) {
        throw new ServiceException("Nieobsługiwana funkcja: loadPositionLines");
    }

    public DataRecord loadPriceList(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: loadPriceList");
    }

    public DataRecord loadSetChanges(DateTimeValue since, String lastName) {
        throw new ServiceException("Nieobsługiwana funkcja: loadSetChanges");
    }

    public DataRecord loadSupplier(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: loadSupplier");
    }

    public DataRecord loadTaxRates(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: loadTaxRates");
    }

    public DataRecord loadWarehouse(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: loadWarehouse");
    }

    public void markCommunicationStart(Integer kasaId) {
        throw new ServiceException("Nieobsługiwana funkcja: markCommunicationStart");
    }

    public ResultCursor openPrinterCursor(boolean activeOnly) {
        throw new ServiceException("Nieobsługiwana funkcja: openPrinterCursor");
    }

    public void prepareSession() {
        throw new ServiceException("Nieobsługiwana funkcja: prepareSession");
    }

    public DataRecord processDocument(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: processDocument");
    }

    public ResultCursor readAllData() {
        throw new ServiceException("Nieobsługiwana funkcja: readAllData");
    }

    public ResultCursor readAssortment(int id) {
        throw new ServiceException("Nieobsługiwana funkcja: readAssortment");
    }

    public ResultCursor readAssortmentById(int id) {
        throw new ServiceException("Nieobsługiwana funkcja: readAssortmentById");
    }

    public DataRecord readAssortments() {
        throw new ServiceException("Nieobsługiwana funkcja: readAssortments");
    }

    public ResultCursor readCarriers() {
        throw new ServiceException("Nieobsługiwana funkcja: readCarriers");
    }

    public DataRecordList readCategories(DateTimeValue since) {
        throw new ServiceException("Nieobsługiwana funkcja: readCategories");
    }

    public ResultCursor readChangedSince(DateTimeValue since) {
        throw new ServiceException("Nieobsługiwana funkcja: readChangedSince");
    }

    public DataRecord readCommentTemplates(int posDocType, int pcmDocType, boolean allDocsOneList) {
        throw new ServiceException("Nieobsługiwana funkcja: readCommentTemplates");
    }

    public DataRecord readComments(int posDocType, int pcmDocType, boolean allDocsOneList) {
        throw new ServiceException("Nieobsługiwana funkcja: readComments");
    }

    public DataRecord readContractors(DateTimeValue since, int lastKontrId, boolean supplier, boolean receiver, boolean producer, boolean shop, boolean regular) {
        throw new ServiceException("Nieobsługiwana funkcja: readContractors");
    }

    public DataRecord readCustomerAccounts(DateTimeValue since, int lastKontrId, boolean readAll) {
        throw new ServiceException("Nieobsługiwana funkcja: readCustomerAccounts");
    }

    public ResultCursor readCustomers(DateTimeValue since, boolean allTypes) {
        throw new ServiceException("Nieobsługiwana funkcja: readCustomers");
    }

    public DataRecord readCustomersAfter(DateTimeValue since, int lastKontrId, boolean allTypes) {
        throw new ServiceException("Nieobsługiwana funkcja: readCustomersAfter");
    }

    public ResultCursor readDeliveries(DateTimeValue since) {
        throw new ServiceException("Nieobsługiwana funkcja: readDeliveries");
    }

    public int readDocumentCounter(ReceiptType docType, int posId) {
        throw new ServiceException("Nieobsługiwana funkcja: readDocumentCounter");
    }

    public ResultCursor readDocuments(DateTimeValue since) {
        throw new ServiceException("Nieobsługiwana funkcja: readDocuments");
    }

    public DataRecord readDocuments(Integer shopNr, Integer posNr, Integer sysNr, DateTimeValue date, boolean readFromKK, Integer queryShopNr, Integer docId) {
        throw new ServiceException("Nieobsługiwana funkcja: readDocuments");
    }

    public DataRecordList readFormats() {
        throw new ServiceException("Nieobsługiwana funkcja: readFormats");
    }

    public DataRecord readGastroSet(int setId) {
        throw new ServiceException("Nieobsługiwana funkcja: readGastroSet");
    }

    public DataRecord readItemsSince(DateTimeValue since, int lastId, boolean companyAndShopsOnly) {
        throw new ServiceException("Nieobsługiwana funkcja: readItemsSince");
    }

    public ResultCursor readLocations() {
        throw new ServiceException("Nieobsługiwana funkcja: readLocations");
    }

    public DataRecord readMagazineItems(DateTimeValue since, int lastTowId, Integer magId) {
        throw new ServiceException("Nieobsługiwana funkcja: readMagazineItems");
    }

    public ResultCursor readMeasures() {
        throw new ServiceException("Nieobsługiwana funkcja: readMeasures");
    }

    public DataRecord readOrder(Integer docId) {
        throw new ServiceException("Nieobsługiwana funkcja: readOrder");
    }

    public DataRecord readOrderDetails(Integer docId) {
        throw new ServiceException("Nieobsługiwana funkcja: readOrderDetails");
    }

    public ResultCursor readOrders() {
        throw new ServiceException("Nieobsługiwana funkcja: readOrders");
    }

    public ResultCursor readParamGroup(String group) {
        throw new ServiceException("Nieobsługiwana funkcja: readParamGroup");
    }

    public DataRecord readParameterValues(DateTimeValue since, int parId, int value) {
        throw new ServiceException("Nieobsługiwana funkcja: readParameterValues");
    }

    public DataRecord readPriceLists(DateTimeValue since) {
        throw new ServiceException("Nieobsługiwana funkcja: readPriceLists");
    }

    public ResultCursor readProductChanges(DateTimeValue since, int lastTowId, boolean skipAsortAllocation) {
        throw new ServiceException("Nieobsługiwana funkcja: readProductChanges");
    }

    public DataRecord readProductStock(DateTimeValue since, int lastTowId, Integer magId, boolean skipAsortAllocation, boolean storekeeper, boolean significantOnly) {
        throw new ServiceException("Nieobsługiwana funkcja: readProductStock");
    }

    public DataRecord readRequestedFields(List<ConfigKeys> keys) {
        throw new ServiceException("Nieobsługiwana funkcja: readRequestedFields");
    }

    public ResultCursor readSalesPoints() {
        throw new ServiceException("Nieobsługiwana funkcja: readSalesPoints");
    }

    public DataRecord readSchedule(DateTimeValue since, boolean activeOnly, int lastHarmId) {
        throw new ServiceException("Nieobsługiwana funkcja: readSchedule");
    }

    public HashMap<String, String> readSettings(String[] keys) {
        throw new ServiceException("Nieobsługiwana funkcja: readSettings");
    }

    public ResultCursor readShipments(DateTimeValue since, String[] extIds, boolean onlyMPlatform, boolean skipShop) {
        throw new ServiceException("Nieobsługiwana funkcja: readShipments");
    }

    public ResultCursor readShipmentsFromOtherShop(DateTimeValue since, String[] extIds, boolean onlyMPlatform) {
        throw new ServiceException("Nieobsługiwana funkcja: readShipmentsFromOtherShop");
    }

    public ResultCursor readStatusList() {
        throw new ServiceException("Nieobsługiwana funkcja: readStatusList");
    }

    public ResultCursor readStockLevels(boolean visibleOnly) {
        throw new ServiceException("Nieobsługiwana funkcja: readStockLevels");
    }

    public ResultCursor readStockLevelsMobile(boolean visibleOnly) {
        throw new ServiceException("Nieobsługiwana funkcja: readStockLevelsMobile");
    }

    public ResultCursor readSupplies() {
        throw new ServiceException("Nieobsługiwana funkcja: readSupplies");
    }

    public ResultCursor readUnits() {
        throw new ServiceException("Nieobsługiwana funkcja: readUnits");
    }

    public ResultCursor readWarehouses() {
        throw new ServiceException("Nieobsługiwana funkcja: readWarehouses");
    }

    public void refreshRegisterInfo() {
        throw new ServiceException("Nieobsługiwana funkcja: refreshRegisterInfo");
    }

    public void registerApplication(String appType, int[] version) {
        throw new ServiceException("Nieobsługiwana funkcja: registerApplication");
    }

    public void registerQuantityChange(int towId, Money quantity, boolean income, Money purchasePrice) {
        throw new ServiceException("Nieobsługiwana funkcja: registerQuantityChange");
    }

    public DataRecord removeFiscalReportCopy(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: removeFiscalReportCopy");
    }

    public DataRecord saveBarcodeFormat(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveBarcodeFormat");
    }

    public DataRecord saveCity(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveCity");
    }

    public DataRecord saveCorrectedDelivery(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveCorrectedDelivery");
    }

    public DataRecord saveCurrency(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveCurrency");
    }

    public void saveDiscountLevels(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveDiscountLevels");
    }

    public DataRecord saveDocument(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveDocument");
    }

    public DataRecord saveDocument2(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveDocument2");
    }

    public void saveDocument3(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveDocument3");
    }

    public DataRecord saveDocumentKind49(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveDocumentKind49");
    }

    public DataRecord saveDocumentKind50(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveDocumentKind50");
    }

    public DataRecord saveDocumentRecord(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveDocumentRecord");
    }

    public void saveEcrParameters(int kasaId, String uniqueEcrNumber, String version, boolean registration) {
        throw new ServiceException("Nieobsługiwana funkcja: saveEcrParameters");
    }

    public DataRecord saveInvoiceDocument(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveInvoiceDocument");
    }

    public DataRecord saveInvoiceTurnover(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveInvoiceTurnover");
    }

    public void saveLastCommunicationErrorTime() {
        throw new ServiceException("Nieobsługiwana funkcja: saveLastCommunicationErrorTime");
    }

    public void saveLastCommunicationSuccessTime() {
        throw new ServiceException("Nieobsługiwana funkcja: saveLastCommunicationSuccessTime");
    }

    public void saveMonitoringValueChange(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveMonitoringValueChange");
    }

    public DataRecord saveOperator(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveOperator");
    }

    public void saveParam(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveParam");
    }

    public DataRecord savePartialClearing(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: savePartialClearing");
    }

    public DataRecord savePaymentForms(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: savePaymentForms");
    }

    public DataRecord savePriceSetting(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: savePriceSetting");
    }

    public DataRecord saveProduct(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveProduct");
    }

    public DataRecord saveProductGroup(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveProductGroup");
    }

    public DataRecord saveProductGroupTree(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveProductGroupTree");
    }

    public void saveProductNotes(DataRecordList notes) {
        throw new ServiceException("Nieobsługiwana funkcja: saveProductNotes");
    }

    public DataRecord saveReceipt(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveReceipt");
    }

    public DataRecord saveReceiptRefundInvoice(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveReceiptRefundInvoice");
    }

    public DataRecord saveRecord(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveRecord");
    }

    public DataRecord saveReturnReceipt(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveReturnReceipt");
    }

    public DataRecord saveRwDocument(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveRwDocument");
    }

    public DataRecord saveSaleDocument(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveSaleDocument");
    }

    public void saveServiceReceipt(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveServiceReceipt");
    }

    public void saveStatus(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveStatus");
    }

    public DataRecord saveStreet(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveStreet");
    }

    public DataRecord saveUnitName(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveUnitName");
    }

    public DataRecord saveVatRate(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveVatRate");
    }

    public ResultMap saveWzDocument(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveWzDocument");
    }

    public DataRecord searchOrders(ItemDefinition searchParams) {
        throw new ServiceException("Nieobsługiwana funkcja: searchOrders");
    }

    public DataRecord setDocumentBlocked(Integer docId, boolean unblock) {
        throw new ServiceException("Nieobsługiwana funkcja: setDocumentBlocked");
    }

    public void setTransmissionStop(Integer kasaId, boolean stop) {
        throw new ServiceException("Nieobsługiwana funkcja: setTransmissionStop");
    }

    /**
     * Uruchamia bufory w tle: produktów i kontrahentów (customerProductBuffer) oraz zmian stanów
     * przy uproszczonym zapisie paragonów; bez nich nie ma czego uruchamiać.
     */
    public void start() {
        if (config.customerProductBuffer || config.simplifiedReceiptSave) {
            throw new ServiceException("Nieobsługiwana funkcja: start (bufory CustomerProductBuffer)");
        }
    }

    public void startSession(int registerNumber, String appType, ConnectionMode mode, boolean posInvoiceIndependent, String logPrefix, ExchangeNotice version, boolean posPaymentInOutIndependent, int magId) {
        throw new ServiceException("Nieobsługiwana funkcja: startSession");
    }

    /** Zatrzymuje bufory uruchomione przez start(). */
    public void stop() {
    }

    public void storeDocumentRecord(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: storeDocumentRecord");
    }

    public void unregisterCashRegister(Integer kasaId) {
        throw new ServiceException("Nieobsługiwana funkcja: unregisterCashRegister");
    }

    public void updateReceiptItems(DataRecordList texts) {
        throw new ServiceException("Nieobsługiwana funkcja: updateReceiptItems");
    }

}
