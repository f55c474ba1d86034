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

    // sesja kasy (startSession): kasa w bazie, jej magazyn i aplikacja
    private Integer kasaId = null;
    private int magId = -1;
    private DataRecord register = null;
    private String appType = "";
    private ConnectionMode workMode = ConnectionMode.Online;
    private ExchangeNotice appVersion = null;
    private boolean posInvoiceIndependent = false;
    private boolean posPaymentInOutIndependent = false;
    private String logPrefix = "";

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

    /** Kasa otwartej sesji kasy (startSession). */
    private Integer sessionKasaId() {
        if (kasaId == null) {
            throw new ServiceException("Brak otwartej sesji kasy (dbxStartSessionAsPrinter)");
        }
        return kasaId;
    }

    /** Zakres odczytu towarów dla kasy sesji (magazyn magId, gdy podany). */
    private LoadOptions productOptions(Integer magId, boolean skipAllocation, boolean significantOnly) {
        LoadOptions o = new LoadOptions();
        o.kasaId = sessionKasaId();
        o.magId = magId != null ? magId.intValue() : this.magId;
        DataRecord shop = TowarDao.findSklepByMagazyn(o.magId, session(), config.logger, false);
        o.sklep = shop != null;
        o.sklepId = shop != null ? DbValues.toInt(shop.getValue("SklepId")) : 0;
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
        return StoreCashRegister.create(session(), number, appType);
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
        return RegisterEventLog.add(session(), sessionKasaId(), RegisterEventLog.RCP, params);
    }

    public DataRecord executeUpdate(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: executeUpdate");
    }

    public DataRecord exportArticles() {
        return PosDictionaryQueries.named("Artykuly", session(), "select * from Artykul order by ArtId", null);
    }

    public DataRecord fetchCashRegister(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: fetchCashRegister");
    }

    public DataRecord fetchSettings(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: fetchSettings");
    }

    public ArrayList findCashRegistersByEcr(int number, String uniqueEcrNumber) {
        return StoreCashRegister.findByEcr(session(), number, uniqueEcrNumber);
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
        Integer known = StoreCashRegister.findByParam(session(), "Pos7_PosDbUUID", posDbUuid.toString());
        StoreCashRegister.writeParam(session(), sessionKasaId(), "Pos7_PosDbUUID", posDbUuid.toString());
        return known;
    }

    public void finishLotControl() {
        StoreCashRegister.writeParam(session(), sessionKasaId(), "Pos7_KoniecKontroliPartii", DateUtils.now().format(dateTimePattern));
    }

    public void finishSession() {
        endTransaction();
        kasaId = null;
        register = null;
        magId = -1;
    }

    public DataRecord generateCashierClearing(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: generateCashierClearing");
    }

    public ResultCursor getBatchProfiles() {
        return ConfigReader.readRows(session(), "ProfilePartii", false);
    }

    public DataRecord getCarriers() {
        // komentarze wydania wewnętrznego (TekstyDok_Tekst6)
        return KonfigDao.readTextGroup6(session(), false);
    }

    public DataRecord getCashShiftReport(Integer operatorId, Boolean amountsByRecords) {
        return CashShiftQueries.loadCashOut(session(), sessionKasaId(), operatorId, amountsByRecords.booleanValue(), config.logger);
    }

    public ResultCursor getCategoryPage(DateTimeValue fromDate, int magId, int kasaId) {
        throw new ServiceException("Nieobsługiwana funkcja: getCategoryPage");
    }

    public DataRecord getCities(DateTimeValue since, int lastId) {
        return PosDictionaryQueries.page("Miasta", CityRecord.findChangedSince(since, lastId, PosDictionaryQueries.PACKAGE_SIZE, session(), false),
                PosDictionaryQueries.PACKAGE_SIZE);
    }

    public DataRecord getCodeDefinitions(DateTimeValue since) {
        String changed = "select DKId from DefinicjaKodu where Zmiana > :dZmiana";
        return PosDictionaryQueries.named("DefinicjeKodu", session(), "select * from DefinicjaKodu where Zmiana > :dZmiana order by DKId",
                PosDictionaryQueries.details(conn, "DKId", "Skladniki", "select * from SkladnikDefinicjiKodu where DKId in (" + changed + ") order by DKId, Kolejnosc", since),
                "dZmiana", since);
    }

    public DataRecord getCompanyInfo() {
        // kursy euro wg asortymentów
        try {
            return KonfigDao.readCourseData(session(), false);
        } catch (Exception ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    public String[] getCorrectionReasons() {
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
        ConfigReader uuid = ConfigReader.read(session(), "Inne", "BazaUUID", false);
        if (uuid.getValue().length() == 0) {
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
        return StoreCashRegister.openCursor(session(), true);
    }

    public DataRecord getDiscounts() {
        // komentarze wpłaty (TekstyDok_Tekst1)
        return KonfigDao.readTextGroup1(session(), false);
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
        ResultCursor rows = ConfigReader.readRows(session(), "FakturaDoParagonu", false);
        while (rows.next()) {
            info.put(rows.current().getString("ParNazwa"), rows.current().getString("ParWartosc"));
        }
        rows.close();
        return info;
    }

    public DataRecord getKontrahentBatch(DateTimeValue since, int lastKontrId, int lastId) {
        // stany zgód kontrahentów (readConsentStatus), paczka po (KontrId, ZgId)
        return PosDictionaryQueries.page("StanyZgod", ConsentState.findAfterChange(session(), since, lastKontrId, lastId), Integer.MAX_VALUE);
    }

    public ResultCursor getKsefTokens() {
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
        return ConfigReader.readValue(session(), ConfigKeys.pclparResourcesUrl);
    }

    public ResultCursor getPeriodReports(DateTimeValue start, DateTimeValue stop, Integer type, Integer kasaId) {
        throw new ServiceException("Nieobsługiwana funkcja: getPeriodReports");
    }

    public DataRecordList getPhrases(DateTimeValue since) {
        return PosDictionaryQueries.phrases(session(), since);
    }

    public ResultCursor getPriceLists() {
        return VatRateRepository.queryAllVatRates(session(), false);
    }

    public DataRecord getPrinterInfo() {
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
        for (int i = 0; i < products.size(); i++) {
            ResultMap product = DbValues.toResultMap((DataRecord) products.get(i));
            product.put("Notatki", PosDictionaryQueries.list(DbUtil.query(session(), "select * from Notatki where TowId = :dTowId order by Kolejnosc",
                    DbUtil.paramList("dTowId", product.getValue("TowId")), (QueryOptions) null, false)));
            result.add(product);
        }
        return result;
    }

    public Money getQuantity(int towId) {
        throw new ServiceException("Nieobsługiwana funkcja: getQuantity");
    }

    public DataRecord getSchemaVersions(Integer shopNr) {
        // dane sklepu o numerze shopNr (bez numeru - dane firmy)
        return CompanyInfoLoader.loadCompanyInfo(session(), shopNr, false);
    }

    public DataRecordList getStockChanges(int kasaId, DateTimeValue since) {
        throw new ServiceException("Nieobsługiwana funkcja: getStockChanges");
    }

    /** Sklepy w grupach sklepów (SklepId, GrupaId, GrupaNazwa) wg nazwy grupy. */
    public ResultCursor getStoreGroups() {
        return Shop.openGroupMembers(session(), false);
    }

    public DataRecord getStreets(DateTimeValue since, int lastId) {
        return PosDictionaryQueries.page("Ulice", Street.findChangedBatch(since, lastId, PosDictionaryQueries.PACKAGE_SIZE, session(), false),
                PosDictionaryQueries.PACKAGE_SIZE);
    }

    public DataRecord getTaxRates() {
        // komentarze wypłaty (TekstyDok_Tekst2)
        return KonfigDao.readTextGroup2(session(), false);
    }

    /** Aktywne sklepy z danymi kontrahenta i nazwą magazynu zmienione po since; useApi - bez magazynów centralnych (rola 2). */
    public ResultCursor getTransactions(DateTimeValue since, boolean useApi) {
        return StoreRepository.loadStoresChangedSince(session(), since, useApi, false);
    }

    public DataRecord getUnits() {
        // komentarze faktury do paragonu (TekstyDok_Tekst3)
        return KonfigDao.readTextGroup3(session(), false);
    }

    public String[] getVoivodeships() {
        return PosDictionaryQueries.textItems(session(), "Dane_wojewodztwa", "Wojewodztwa");
    }

    public boolean hasDiscountRules() {
        return ContractorQueries.isRebateRulesEnabled(session());
    }

    public DataRecordList importPhrases(DataRecordList phrases) {
        throw new ServiceException("Nieobsługiwana funkcja: importPhrases");
    }

    public void increaseQuantity(int towId, Money quantity) {
        throw new ServiceException("Nieobsługiwana funkcja: increaseQuantity");
    }

    public int incrementDocumentCounter(ReceiptType docType, int posId) {
        // documentCounterRead: odczyt licznika bez zmiany
        return DocumentCounter.read(session(), sessionKasaId(), docType.name(), posId);
    }

    public boolean isAllDocsOneCommentList() {
        return KonfigDao.isDefaultTextsEnabled(session(), false);
    }

    public boolean isAllocateProductGroupOnPos() {
        return TowarDao.isDrukFiskPrzydzialAsortymentow(session(), false);
    }

    public boolean isInventoryDefaultTypeFull() {
        return "1".equals(ConfigReader.readValue(session(), ConfigKeys.pcmparRemanentDomyslnieCalosciowy).trim());
    }

    public boolean isLotControlSupported() {
        return !ConfigReader.loadList(session(), false).isEmpty();
    }

    public boolean isPclPeriodicityRuleSupported() {
        return "1".equals(ConfigReader.readValue(session(), ConfigKeys.pclparParametryCykl).trim());
    }

    public boolean isPriceFifoInThePriceStore() {
        return "1".equals(ConfigReader.readValue(session(), ConfigKeys.pcmparCenaFifoWCenieMag).trim());
    }

    public boolean isQuantityAllowed(int towId, Money quantity, boolean negativeAllowed) {
        throw new ServiceException("Nieobsługiwana funkcja: isQuantityAllowed");
    }

    public boolean isQuantityAvailable(int towId, Money quantity) {
        throw new ServiceException("Nieobsługiwana funkcja: isQuantityAvailable");
    }

    /** Baza bez towarów: kasa może wysłać swoje dane (initDb...). */
    public boolean isReferenceDataEmpty() {
        return !DbUtil.tableHasRows("Towar", session(), false);
    }

    public boolean isTransmissionStopped(Integer kasaId) {
        return "1".equals(StoreCashRegister.readParam(session(), kasaId, "Pos7_TransmisjaStop"));
    }

    public DataRecord loadAccounts(DataRecord params) {
        return RegisterEventLog.add(session(), sessionKasaId(), RegisterEventLog.TYPE_DEF, params);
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

    /** Parametry names kasy kasaId (brak parametru - null). */
    public HashMap<String, String> loadKasaParams(int kasaId, ArrayList<String> names) {
        HashMap<String, String> values = new HashMap<String, String>();
        for (String name : names) {
            values.put(name, StoreCashRegister.readParam(session(), kasaId, name));
        }
        return values;
    }

    /** Magazyn kasy (magId) z nazwą w polu MagazynNazwa. */
    public DataRecord loadMagazynForKasa(Integer kasaId, int magId) {
        return AttributeRecord.loadWithName(session(), magId, false);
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
        // składniki zestawów (readKomplety) zmienione od since, po nazwie lastName
        String changed = "select SkWzId from SkladnikWzorca where Zmiana > :dZmiana";
        return PosDictionaryQueries.named("Komplety", session(), "select * from SkladnikWzorca where Zmiana > :dZmiana and Nazwa > :dNazwa order by Nazwa, SkWzId",
                PosDictionaryQueries.details(conn, "SkWzId", "TowarySkladnika", "select * from TowarSkladnika where SkWzId in (" + changed + ") order by SkWzId, Kolejnosc", since),
                "dZmiana", since, "dNazwa", lastName == null ? "" : lastName);
    }

    public DataRecord loadSupplier(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: loadSupplier");
    }

    public DataRecord loadTaxRates(DataRecord params) {
        return RegisterEventLog.add(session(), sessionKasaId(), RegisterEventLog.OPERATION, params);
    }

    public DataRecord loadWarehouse(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: loadWarehouse");
    }

    public void markCommunicationStart(Integer kasaId) {
        if (kasaId != null) {
            StoreCashRegister.writeParam(session(), kasaId, "Pos7_PoczatekKomunikacji", DateUtils.now().format(dateTimePattern));
        }
    }

    public ResultCursor openPrinterCursor(boolean activeOnly) {
        return StoreCashRegister.openCursor(session(), activeOnly);
    }

    public void prepareSession() {
        resetSession();
        errorState = false;
    }

    public DataRecord processDocument(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: processDocument");
    }

    public ResultCursor readAllData() {
        return PosDictionaryQueries.weightedBarcodes(session());
    }

    public ResultCursor readAssortment(int id) {
        return TowarDao.selectTowIdByAsort(id, session(), false);
    }

    public ResultCursor readAssortmentById(int id) {
        LoadOptions o = productOptions(null, true, false);
        return TowarDao.selectTowaryByAsort(id, o.magId, o.sklep, Integer.valueOf(o.sklepId), o.fetchPowiazanie, o.fetchCenaDet, o.krajId, conn, false);
    }

    public DataRecord readAssortments() {
        return PosDictionaryQueries.warehouses(session());
    }

    public ResultCursor readCarriers() {
        // grupy towarów (readProductGroups): asortymenty
        return DbUtil.query(session(), "select * from Asort order by AsId", DbUtil.newParams(), (QueryOptions) null, false);
    }

    public DataRecordList readCategories(DateTimeValue since) {
        // kategorie z parametrami (readCategoryGroups)
        return PosDictionaryQueries.list(DbUtil.query(session(), "select * from Kategoria where Zmiana > :dZmiana order by KatId", DbUtil.paramList("dZmiana", since),
                PosDictionaryQueries.details(conn, "KatId", "Parametry", "select * from KatParam order by KatId, ParId", since), false));
    }

    public ResultCursor readChangedSince(DateTimeValue since) {
        return WalutaLookup.loadByDate(session(), since != null ? since : DateUtils.fromMillis(1L), false);
    }

    public DataRecord readCommentTemplates(int posDocType, int pcmDocType, boolean allDocsOneList) {
        try {
            return KonfigDao.readDocFooter(session(), config.logger, posDocType, pcmDocType, allDocsOneList);
        } catch (Exception ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    public DataRecord readComments(int posDocType, int pcmDocType, boolean allDocsOneList) {
        return KonfigDao.readDocComment(session(), config.logger, posDocType, pcmDocType, allDocsOneList);
    }

    public DataRecord readContractors(DateTimeValue since, int lastKontrId, boolean supplier, boolean receiver, boolean producer, boolean shop, boolean regular) {
        // stały klient: kontrahent z kartą
        return PosDictionaryQueries.page("Kontrahenci", ContractorQueries.loadChangedContractorsFiltered(since, lastKontrId, supplier, receiver,
                producer, shop, regular, true, session(), false), PosDictionaryQueries.PACKAGE_SIZE);
    }

    public DataRecord readCustomerAccounts(DateTimeValue since, int lastKontrId, boolean readAll) {
        // konta lojalnościowe klientów (readCustomerAccount), paczka po KontrId; readAll - bez daty zmiany
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dZmiana", since));
        params.add(DbUtil.param("dKontrId", lastKontrId));
        return PosDictionaryQueries.page("KontaKlientow", DbUtil.query(session(), DbUtil.limitRows(conn, PosDictionaryQueries.PACKAGE_SIZE,
                "select * from KontoLoj where KontrId > :dKontrId" + (readAll ? "" : " and (Zmiana > :dZmiana or ZmianaStanu > :dZmiana)")
                + " order by KontrId, KontoId"), params, (QueryOptions) null, false), PosDictionaryQueries.PACKAGE_SIZE);
    }

    public ResultCursor readCustomers(DateTimeValue since, boolean allTypes) {
        return ContractorQueries.loadChangedCustomers(since, -1, allTypes, true, session(), false);
    }

    public DataRecord readCustomersAfter(DateTimeValue since, int lastKontrId, boolean allTypes) {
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
        throw new ServiceException("Nieobsługiwana funkcja: readDocuments");
    }

    public DataRecordList readFormats() {
        return KonfigDao.loadCardFormats(session(), false);
    }

    public DataRecord readGastroSet(int setId) {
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
        return PosDictionaryQueries.page("StanyTowarow", TowarDao.selectTowarIdChanges(session(), since, lastTowId,
                productOptions(magId, true, false), false), PosDictionaryQueries.PACKAGE_SIZE);
    }

    public ResultCursor readMeasures() {
        // kasy bazy
        return StoreCashRegister.openCursor(session(), true);
    }

    public DataRecord readOrder(Integer docId) {
        throw new ServiceException("Nieobsługiwana funkcja: readOrder");
    }

    public DataRecord readOrderDetails(Integer docId) {
        throw new ServiceException("Nieobsługiwana funkcja: readOrderDetails");
    }

    public ResultCursor readOrders() {
        // reguły punktowe sklepu, a bez nich centrali
        // (loadPoints zamyka połączenie: session() otwiera następne)
        DataRecord[] rules = LoyaltyPointsCodec.loadPoints(session(), AppContext.current(), true);
        if (rules.length == 0) {
            rules = LoyaltyPointsCodec.loadPoints(session(), AppContext.current(), false);
        }
        return DbValues.cursorOf(rules);
    }

    public ResultCursor readParamGroup(String group) {
        return KonfigDao.loadConfigByGroup(group, session(), false);
    }

    public DataRecord readParameterValues(DateTimeValue since, int parId, int value) {
        // wartości parametrów kategorii (readCategoriesPaczka), paczka po (ParId, Wartosc)
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dParId", parId));
        params.add(DbUtil.param("dWartosc", value));
        return PosDictionaryQueries.page("WartosciParametrow", DbUtil.query(session(), DbUtil.limitRows(conn, PosDictionaryQueries.PACKAGE_SIZE,
                "select * from ParWartosc where ParId > :dParId or (ParId = :dParId and Wartosc > :dWartosc) order by ParId, Wartosc"), params,
                (QueryOptions) null, false), PosDictionaryQueries.PACKAGE_SIZE);
    }

    public DataRecord readPriceLists(DateTimeValue since) {
        // banki (readBanks)
        return PosDictionaryQueries.named("Banki", session(), "select * from Bank where Zmiana > :dZmiana order by BankId", null, "dZmiana", since);
    }

    public ResultCursor readProductChanges(DateTimeValue since, int lastTowId, boolean skipAsortAllocation) {
        return TowarDao.selectTowarChanges(session(), since, lastTowId, productOptions(null, skipAsortAllocation, false), false);
    }

    public DataRecord readProductStock(DateTimeValue since, int lastTowId, Integer magId, boolean skipAsortAllocation, boolean storekeeper, boolean significantOnly) {
        LoadOptions o = productOptions(magId, skipAsortAllocation, significantOnly);
        // mobilny magazynier dostaje same stany towarów
        return PosDictionaryQueries.page("Towary", storekeeper ? TowarDao.selectTowarIdChanges(session(), since, lastTowId, o, false)
                : TowarDao.selectTowarChanges(session(), since, lastTowId, o, false), PosDictionaryQueries.PACKAGE_SIZE);
    }

    public DataRecord readRequestedFields(List<ConfigKeys> keys) {
        ResultMap values = new ResultMap();
        for (ConfigKeys key : keys) {
            values.put(key.name(), ConfigReader.readValue(session(), key));
        }
        return values;
    }

    public ResultCursor readSalesPoints() {
        return LoyaltyDiscountDao.loadDiscountRules(session(), false);
    }

    public DataRecord readSchedule(DateTimeValue since, boolean activeOnly, int lastHarmId) {
        return PosDictionaryQueries.pricePlans(session(), since, activeOnly, lastHarmId);
    }

    public HashMap<String, String> readSettings(String[] keys) {
        HashMap<String, String> values = new HashMap<String, String>();
        for (String key : keys) {
            values.put(key, StoreCashRegister.readParam(session(), sessionKasaId(), key));
        }
        return values;
    }

    public ResultCursor readShipments(DateTimeValue since, String[] extIds, boolean onlyMPlatform, boolean skipShop) {
        // reguły rabatowe (web) zmienione od since i wskazane; bez pomijania sklepu - reguły sklepu kasy
        if (skipShop) {
            return Regula.listChangedAfter(session(), since, extIds, "", null, false);
        }
        DataRecord shop = TowarDao.findSklepByMagazyn(magId, session(), config.logger, false);
        return shop == null ? Regula.listChangedAfter(conn, since, extIds, "", null, false)
                : Regula.listChangedForSklep(conn, since, extIds, "", DbValues.toInt(shop.getValue("SklepId")), null, false);
    }

    public ResultCursor readShipmentsFromOtherShop(DateTimeValue since, String[] extIds, boolean onlyMPlatform) {
        return Regula.listChangedAfter(session(), since, extIds, "", null, false);
    }

    public ResultCursor readStatusList() {
        return KonfigDao.loadPaymentForms(session(), false);
    }

    public ResultCursor readStockLevels(boolean visibleOnly) {
        // hasło otwarte albo skrót hasła
        return PosDictionaryQueries.operators(session(), !visibleOnly);
    }

    public ResultCursor readStockLevelsMobile(boolean visibleOnly) {
        return PosDictionaryQueries.mobileOperators(session(), !visibleOnly);
    }

    public ResultCursor readSupplies() {
        // formaty numerów dokumentów kas (grupa Konfig FormatyNumerowDok)
        return ConfigReader.readRows(session(), "FormatyNumerowDok", false);
    }

    public ResultCursor readUnits() {
        return KonfigDao.loadDiscounts(session(), false);
    }

    public ResultCursor readWarehouses() {
        // wzorce receptur
        return PatternItemRepository.buildPatternItemsQuery(session(), false);
    }

    public void refreshRegisterInfo() {
        register = StoreCashRegister.findByNumber(session(), registerNumber);
        markCommunicationStart(kasaId);
    }

    public void registerApplication(String appType, int[] version) {
        StoreCashRegister.writeParam(session(), sessionKasaId(), "Pos7_TypAplikacji", appType);
        if (version != null && version.length > 0) {
            StringBuilder v = new StringBuilder();
            for (int i = 0; i < version.length; i++) {
                v.append(i > 0 ? "." : "").append(version[i]);
            }
            StoreCashRegister.writeParam(session(), kasaId, "Pos7_NumerWersji", v.toString());
        }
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
        StoreCashRegister.saveEcr(session(), kasaId, uniqueEcrNumber, registration);
        if (version != null) {
            StoreCashRegister.writeParam(session(), kasaId, "Pos7_NumerWersji", version);
        }
    }

    public DataRecord saveInvoiceDocument(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveInvoiceDocument");
    }

    public DataRecord saveInvoiceTurnover(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: saveInvoiceTurnover");
    }

    public void saveLastCommunicationErrorTime() {
        StoreCashRegister.writeParam(session(), sessionKasaId(), "Pos7_OstatniaBlednaKomunikacja", DateUtils.now().format(dateTimePattern));
    }

    public void saveLastCommunicationSuccessTime() {
        StoreCashRegister.writeParam(session(), sessionKasaId(), "Pos7_OstatniaPrawidlowaKomunikacja", DateUtils.now().format(dateTimePattern));
    }

    public void saveMonitoringValueChange(DataRecord params) {
        RegisterEventLog.add(session(), sessionKasaId(), RegisterEventLog.VALUE_CHANGE, params);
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
        if (kasaId != null) {
            StoreCashRegister.writeParam(session(), kasaId, "Pos7_TransmisjaStop", stop ? "1" : "0");
        }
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
        DataRecord kasa = StoreCashRegister.findByNumber(session(), registerNumber);
        if (kasa == null) {
            throw new ServiceException("Brak aktywnej kasy o numerze " + registerNumber + " w bazie PC-Market");
        }
        this.registerNumber = registerNumber;
        this.kasaId = kasa.getInteger("KasaId");
        this.register = kasa;
        this.magId = magId > 0 ? magId : DbValues.toInt(kasa.getValue("MagId"));
        this.appType = appType;
        this.workMode = mode;
        this.appVersion = version;
        this.posInvoiceIndependent = posInvoiceIndependent;
        this.posPaymentInOutIndependent = posPaymentInOutIndependent;
        this.logPrefix = logPrefix;
    }

    /** Zatrzymuje bufory uruchomione przez start(). */
    public void stop() {
    }

    public void storeDocumentRecord(DataRecord params) {
        throw new ServiceException("Nieobsługiwana funkcja: storeDocumentRecord");
    }

    public void unregisterCashRegister(Integer kasaId) {
        StoreCashRegister.deactivate(session(), kasaId);
    }

    public void updateReceiptItems(DataRecordList texts) {
        throw new ServiceException("Nieobsługiwana funkcja: updateReceiptItems");
    }

}
