package unnamed;

import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Level;
import pl.com.galnolix.pos72db.ReceiptType;

/**
 * Obsluga w serwerze zdalnych zapytan z kasy.
 */
class CashRegisterService implements CommandHandler {

  // --- Pola ---
  protected static final String PARAMS = "Params";

  /**
   * Keys of the reply envelope used by the handlers written against these constants; other
   * handlers spell the same literals inline, so a client receives the same shape either way.
   */
  private static final String RETURN_PARAM = "Return";
  private static final String RESULT_PARAM = "Result";

  /**
   * Always true: handlers using these constants never report failure through Result; they throw
   * ServiceException instead.
   */
  private static final boolean RESULT_VALUE = true;

  /**
   * Connection to the account's store database. Most handlers throw "Funkcja nie obsługiwana" when
   * it is null, and the registration and session paths repoint it at a specific account through
   * openConnection before using it.
   */
  protected DocumentService service = null;
  /**
   * Administrative database with accounts, subscriptions, database servers and register records;
   * startSession opens it once and sessionOpen tracks whether that has happened.
   */
  protected DatabaseAccessor adminDb = null;
  /**
   * Central database read by the stock, targets, customer-limit and MW handlers; the dispatcher
   * connects it before each of those calls and disconnects it after a normal return.
   */
  protected DbController centralDatabase = null;
  protected AppLogger logger = null;
  /**
   * Receives error, session, time-difference and communication reports; every use checks it for
   * null first, so the handler also runs without one.
   */
  protected ErrorReporter context = null;
  /**
   * Overwritten at the start of every handleRequest call, so log lines from describe() and the
   * session methods name the command being processed.
   */
  protected String functionName = ""; // nazwa funkcji przetwarzanej obecnie
  /**
   * Set from PrinterNr when a printer session starts; until then it is null, describe() leaves out
   * the register suffix and logPrefix prints "null".
   */
  protected Integer cashRegisterNumber = null;

  // atrybuty - status
  // wybiera pole Url2 zamiast Url przy zwracaniu adresu serwera SCS
  boolean active = false;
  private boolean sessionOpen = false; // sesja z Db OTWARTA = true
  /**
   * Random key issued by generateSessionKey. The register, unregister, verify, start-exchange and
   * session-initiation commands hash the account password with this field, so their check can only
   * succeed after the login call has run on this same instance.
   */
  private String sessionKey = "";
  /**
   * Register found by initExchangeSession2; saveRegisterState copies settings back to its admin
   * record when the printer session stops and then clears it.
   */
  private CashRegister currentRegister = null;
  /**
   * Account record stored by initExchangeSession2 as soon as the account name is found;
   * verifyClientAccount compares its status with a fresh read after each write command.
   */
  private DatabaseConfig currentAccount = null;

  /**
   * Builds a log label from the current function name and the register number, e.g. function
   * "readMW" with register 7 gives "readMW[nr kasy=7]"; with no register number only the function
   * name is returned.
   */
  protected String describe(){
    String describeString = this.functionName;
    if(cashRegisterNumber != null){
      describeString += "[nr kasy="+cashRegisterNumber+"]";
    }
    return describeString;
  }

  /**
   * Stores the collaborators as given. Any of the three connections may be null, and each handler
   * tests for the one it needs; the per-session fields start empty.
   */
  CashRegisterService(final DbController centralDatabase,
                      final DocumentService service,
                      final DatabaseAccessor adminDb,
                      final AppLogger logger,
                      final ErrorReporter context,
                      final boolean active) {
    this.centralDatabase = centralDatabase;
    this.logger = logger;
    this.service = service;
    this.adminDb = adminDb;
    this.context = context;
    this.active = active;
  }

  /**
   * Disconnects every connection that is present. Only the admin branch resets sessionOpen, so the
   * next startSession call reconnects the admin database.
   */
  @Override
  public void release(){

    if(centralDatabase != null){
      this.centralDatabase.disconnect();
    }
    if(service != null){
      this.service.disconnect();
    }
    if(adminDb != null){
      this.adminDb.close();
      this.sessionOpen = false;
    }
  }

  /**
   * Connects the central database when one is configured and turns DbInitException into
   * ServiceException with the same message. Without a central database it does nothing, and the
   * central-database handlers then report the missing database in their reply.
   */
  public void openTransport() throws ServiceException {
    try {
      if(centralDatabase != null){
        this.centralDatabase.connect();
      }
    } catch(DbInitException dbInitError) {
      throw new ServiceException(dbInitError.getMessage(), dbInitError);
    }
  }

  /**
   * Counterpart of openTransport; the dispatcher calls it only after the handler has returned
   * normally.
   */
  public void closeTransport() {
    if(this.centralDatabase != null){
      this.centralDatabase.disconnect();
    }
  }

  /**
   * Opens the admin database the first time; while sessionOpen stays true, further calls return at
   * once, so each cl* command can call it without reconnecting. Any Throwable, not only database
   * errors, is wrapped in ServiceException.
   */
  public void startSession() throws ServiceException {
    try {
      if(adminDb != null && !this.sessionOpen){
        adminDb.connect();
        this.sessionOpen = true;
      }
    }catch(Throwable e){
      throw new ServiceException(e.getMessage(), e);
    }
  }

  /**
   * Closes the admin database and clears sessionOpen so that the next startSession connects again.
   */
  public void stopSession() {
    if(adminDb != null){
      adminDb.close();
      this.sessionOpen = false;
    }
  }

  /**
   * Each copy gets its own copies of the three connections but shares the logger, the reporter and
   * the active flag. sessionKey, currentAccount, currentRegister and cashRegisterNumber start
   * empty in the copy, so a login made on this instance does not carry over to it.
   */
  @Override
  public CommandHandler  createCopy() {
    return new CashRegisterService(this.centralDatabase == null?null:this.centralDatabase.copy(),
                                   this.service == null?null:this.service.copy(),
                                   this.adminDb == null?null:this.adminDb.copy(),
                                   this.logger,
                                   this.context,
                                   this.active);
  }

  /**
   * Entry point for one request: records the function name, reads the command code and runs the
   * matching handler. Central-database handlers are bracketed by openTransport and closeTransport,
   * the cl* commands open the admin database first, and many write commands call
   * verifyClientAccount after the handler.
   */
  @Override
  public Object handleRequest(String functionName, RpcRequest jsonRequest) {

    try {
      // Stored before anything can fail, so describe() and the verification log lines name the
      // command that was being handled when an error occurs.
      this.functionName = functionName;

      String currentFunction = "";
      Object envelope = null;
      Object params = null;

      // The request body; the command code and each handler's Params sub-record are read from it.
      final DataRecord requestData = jsonRequest.getData();
      String commandName;

      // wykonanie odpowiedniej funkcji - string -> enum
      try {
        // A missing Function field raises JsonException, reported below with the "Brak kodu
        // funkcji" message; parseCommand then turns the text into the enum the switch uses.
        commandName = requestData.getString("Function");
        final CommandType function = CommandNames.parseCommand(commandName);

        // Every case either returns or throws, so only the default branch leaves the switch;
        // control then reaches the unsupported-function error built after this try.
        switch (function) {
          // Generic record-provider read; it needs no transport bracketing and no account check.
          case dataExchangeObject:
            return readProviderData(requestData);
          // Central-database reads: the transport is opened for this request only. If the handler
          // throws, closeTransport is not reached and the exception goes straight to the catch
          // blocks below.
          case readProductStock: {
            this.openTransport();
            final DataRecord retObj = this.readProductStock(functionName, requestData);
            this.closeTransport();
            return retObj;
          }
          case readAllProductStock: {
            this.openTransport();
            final DataRecord retObj = this.readAllProductStock(functionName, requestData);
            this.closeTransport();
            return retObj;
          }
          case readCustomerSaleLimitInfo: {
            this.openTransport();
            final DataRecord retObj = this.readCustomerLimitInfo(functionName, requestData);
            this.closeTransport();
            return retObj;
          }
          case readMW: {
            openTransport();
            final DataRecord retObj = readPosData(functionName, requestData);
            closeTransport();
            return retObj;
          }
          // updateDocument replies with Result only, no Return, when the save succeeds.
          case notifySavedDocument: {
            this.openTransport();
            final DataRecord retObj = this.updateDocument(functionName, requestData);
            this.closeTransport();
            return retObj;
          }
          case readIlosciDostawIZwrotow: {
            this.openTransport();
            final DataRecord retObj = this.readDeliveriesAndReturns(functionName, requestData);
            this.closeTransport();
            return retObj;
          }
          case readTargetyISprzedaz: {
            this.openTransport();
            final DataRecord retObj = this.readTargetsAndSales(functionName, requestData);
            this.closeTransport();
            return retObj;
          }
          // Returns the Params record unchanged and touches no database.
          case echo: {
            return this.echoParams(functionName, requestData);
          }
          // Sends the Doc sub-record to the central database and returns only its document number.
          case saveDocument: {
            this.openTransport();
            final DataRecord retObj = this.synchronizeDocument(functionName, requestData);
            this.closeTransport();
            return retObj;
          }
          // The read commands from here on go straight to DocumentService with no transport
          // bracketing and no account check.
          case getInfoAllocateProductGroupOnPos: {
            return this.readAllocateFlag();
          }
          case readBarcodeFormats: {
            return this.readAllData();
          }
          case readCommentsForPayIn: {
            return this.getSettings();
          }
          case readCommentsForPayOut: {
            return this.getLicense();
          }
          case readCommentsForInvoiceForReceipt: {
            return this.getUserInfo();
          }
          case readCommentsForReceiptRefund: {
            return this.getWarehouseInfo();
          }
          case readCommentsForInternalDeliveryCorrection: {
            return this.getSystemInfo();
          }
          case readCommentsForDomesticRelease: {
            return this.getConfig();
          }
          case readCurrencies: {
            return this.getCatalog();
          }
          case readCurrencyRates: {
            return this.getDocumentsSince(requestData);
          }
          case readCustomerCardFormats: {
            return this.getFormats();
          }
          case readCustomersByTime: {
            return this.getCustomers(requestData);
          }
          case readCustomersByTimeByTypePaczka: {
            return this.getContractors(requestData);
          }
          case readCustomersByTimePaczka: {
            return this.getProducts(requestData);
          }
          case readDiscountLevel: {
            return this.getUnits();
          }
          case readDocNumberFormats: {
            return this.getSupplies();
          }
          case readFormulaPatterns: {
            return this.getWarehouses();
          }
          case readProductShiftPatterns: {
            return this.getLocations();
          }
          case readOperators: {
            return this.getStockLevels(requestData);
          }
          case readProfiles: {
            return this.getParamGroup(requestData);
          }
          case readPaymentForms: {
            return this.getStatusList();
          }
          case readPricePlanProducts: {
            return this.getSchedule(requestData);
          }
          case readPos: {
            return this.getMeasures();
          }
          case readProductGroups: {
            return this.getCarriers();
          }
          case readProductsByAsort: {
            return this.getAssortmentById(requestData);
          }
          case readProductsByTime: {
            return this.getProductChanges(requestData);
          }
          case readProductsByTimePaczka: {
            return this.getProductStock(requestData);
          }
          case readProductsToDeleteByAsort: {
            return this.getAssortment(requestData);
          }
          case readRulesDiscountLoyaltySystem: {
            return this.getSalesPoints();
          }
          case readServiceReceiptsOnMarketDb: {
            return this.readServiceReceiptsOnMarketDb(requestData);
          }
          case readShopInfo: {
            return this.readShopInfo(requestData);
          }
          case readCompanyInfo: {
            return this.readCompanyInfo(requestData);
          }
          case readUnitNames: {
            return this.readUnitNames();
          }
          case readVatRates: {
            return this.readVatRates();
          }
          // Write commands run the handler first and verifyClientAccount second, so the data is
          // already stored when a deactivated account turns the reply into an error.
          case sendCorrectionFormula: {
            final DataRecord retObj = this.sendCorrectionFormula(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendDailyFiscalReport: {
            final DataRecord retObj = this.sendDailyFiscalReport(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendDomesticRelease: {
            final DataRecord retObj = this.sendDomesticRelease(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendExternalRelease: {
            final DataRecord retObj = this.sendExternalRelease(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendFormula: {
            final DataRecord retObj = this.sendFormula(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendInvoice: {
            final DataRecord retObj = this.sendInvoice(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendReceipt: {
            final DataRecord retObj = this.sendReceipt(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendReceiptBill: {
            final DataRecord retObj = this.sendReceiptBill(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendReceiptRefund: {
            final DataRecord retObj = this.sendReceiptRefund(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendServiceReceipt: {
            final DataRecord retObj = this.sendServiceReceipt(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendShiftClearingDoc: {
            final DataRecord retObj = this.sendShiftClearingDoc(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          // Passes the "clean" sub-record of Params to processDocument; no account check follows.
          case signalPosPremiumExportCompleted: {
            return this.fetchCleaned(requestData);
          }
          // Starts the register's session and sets cashRegisterNumber, which the footer lookup
          // later relies on.
          case startDbxSessionAsPrinter: {
            return this.startDbxSessionAsPrinter(requestData);
          }
          // Ends the register's session and writes register state back through the admin database.
          case stopDbxSession: {
            return this.stopDbxSession(requestData);
          }
          case sendExternalDelivery: {
            final DataRecord retObj = this.loadSettings(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendInternalDelivery: {
            final DataRecord retObj = this.loadDocumentHeader(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendInternalDeliveryCorrection: {
            final DataRecord retObj = this.loadDocumentItems(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendInventory: {
            final DataRecord retObj = this.loadCustomer(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendWaste: {
            final DataRecord retObj = this.loadDocumentStatus(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case getPartieTowaru: {
            return this.findDailySales(requestData);
          }
          case sendInternalIssue: {
            final DataRecord retObj = this.loadFiscalData(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendExternalIssue: {
            final DataRecord retObj = this.loadCorrections(requestData);
            this.verifyClientAccount();
            return retObj;
          }

          case sendKorektaWZ: {
            final DataRecord retObj = this.loadReceipts(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendZwrotOdbDoFaktury: {
            final DataRecord retObj = this.loadInvoices(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case getLastInvoiceCorrectionIdForInvoice: {
            final Object retObj = this.getDocumentDetails(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case readFirstInvIdForInvoiceCorr: {
            final Object retObj = this.readInvoiceId(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case checkIsSendedDocToKsefAndLockDoc: {
            final DataRecord retObj = this.setBlockedDocument(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendObrotOpakowaniami: {
            final DataRecord retObj = this.loadReturns(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendReclamation: {
            final DataRecord retObj = this.loadPayments(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendZamowienieWewnetrzne: {
            // połączenie otwierane i zamykane tutaj tylko, gdy nie było już otwarte
            int movementIsOpen = 0;
            // movementIsOpen records whether this branch opened the store connection itself. If
            // loadMovements or verifyClientAccount throws, the disconnect below is skipped and the
            // exception goes to the catch blocks.
            if(!this.service.isConnected()){
              this.service.connect();
              movementIsOpen = 1;
            }
            final DataRecord retObj = this.loadMovements(requestData);
            this.verifyClientAccount();
            if(movementIsOpen != 0){
              this.service.disconnect();
            }
            return retObj;
          }
          case sendExternalDeliveryCorrection: {
            final DataRecord retObj = this.loadDocumentTotals(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          // Returns a cursor from getCategoryPage; no account check.
          case getExternalDeliveryCorrection:
            return this.findDocumentsByDate(requestData);

          case readConfigParamsForPos: {
            return this.readConfigParamsForPos(requestData);
          }


          case readPointsRuleLoyaltySystem: {
            return this.getOrders();
          }
          case readWebRulesDiscountLoyaltySystem: {
            return this.getShipments(requestData);
          }
          case sendCustomer: {
            DataRecord retObj = this.fetchData(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendProduct: {
            DataRecord retObj = this.fetchList(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case readNotatki: {
            DataRecord retObj = this.fetchGoods(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case writeNotatki: {
            DataRecord retObj = this.saveGoods(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendZwrotDoDostawcy: {
            Object retObj = this.executeQuery(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendPrzesuniecieTowarowPrzecenionych: {
            Object retObj = this.executeUpdate(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendVignetteDoc: {
            return this.applyParams(requestData);
          }
          case sendOperator: {
            DataRecord retObj = this.fetchCount(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case readMinimarketDok: {
            return this.loadDocumentTable(requestData);
          }
          case readInternalOrderFromCustomer: {
            return this.loadOrderDocument(requestData);
          }
          case readMinimarketPozDok: {
            return this.loadPositionTable(requestData);
          }
          case sendFifo: {
            DataRecord retObj = this.loadCashRegister(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendLotClear: {
            DataRecord retObj = this.loadPriceList(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendLotStore: {
            DataRecord retObj = this.loadWarehouse(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendZamowienieZewnetrzne: {
            DataRecord retObj = this.loadSupplier(requestData);
            this.verifyClientAccount();
            return retObj;
          }

          // The two counter commands read DocType and ExtType from the top level of the request,
          // not from Params; documentCounterIncAndRead goes to peekDocumentCounter and
          // documentCounterRead to nextDocumentCounter.
          case documentCounterIncAndRead: {
            return this.peekDocumentCounter(requestData);
          }
          case documentCounterRead: {
            return this.nextDocumentCounter(requestData);
          }

          // The quantity commands also read TowId and quantity from the request root and run
          // without an account check.
          case quantityIsAvailable: {
            return this.checkQuantityAvailable(requestData);
          }
          case quantityLock: {
            return this.checkQuantityAvailableWithNegative(requestData);
          }
          case quantityRead: {
            return this.getQuantity(requestData);
          }
          case quantityRemove: {
            return this.registerQuantityChange(requestData);
          }
          case quantityRemoveLocked: {
            return this.decreaseQuantity(requestData);
          }
          case quantityUnlock: {
            return this.increaseQuantity(requestData);
          }

          case readAirportData: {
            return this.readAirportData(requestData);
          }
          case sendReceiptRefundInvoice: {
            return this.sendReceiptRefundInvoice(requestData);
          }
          case mmBlockDocumentToEdit: {
            return this.closeSession(requestData);
          }
          case sendExceptionTab: {
            return this.sendExceptionTab(requestData);
          }
          case sendAndReadTime: {
            return this.sendAndReadTime(requestData);
          }
          case sendStanStacji: {
            return this.sendStatus(requestData);
          }
          case readCashOutForLatestShift: {
            return this.readCashOutForLatestShift(requestData);
          }
          case isAllDocsOneCommentList: {
            return this.readAllDocsOneCommentList();
          }
          case readCommentForDoc: {
            return this.readComments(requestData);
          }
          case readStopkaDok: {
            return this.readCommentTemplates(requestData);
          }
          case readDataForGastroSet: {
            return this.readGastroSet(requestData);
          }
          case isInventoryLotCleared: {
            return this.calculateReport(requestData);
          }
          case readMMDocParam: {
            return this.getSessionInfo();
          }
          case readImagesForConfig: {
            return this.getDocuments(requestData);
          }
          case readLotProfiles: {
            return this.readLotProfiles();
          }
          case readKsefParams: {
            return this.readKsefParams();
          }
          case sendMonitoringTypeDef: {
            DataRecord retObj = this.loadAccounts(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendMonitoringOperation: {
            DataRecord retObj = this.loadTaxRates(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendMonitoringValChange: {
            DataRecord retObj = this.executeCommand(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendPartClearingDoc: {
            DataRecord retObj = this.sendPartClearingDoc(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case readConfigParams: {
            return this.getRequestedFields(requestData);
          }
          case readReceipt: {
            return this.readDocuments(requestData);
          }
          case findDocuments: {
            return this.searchOrders(requestData);
          }
          case readDocument: {
            return this.readOrder(requestData);
          }
          case readCustomerAccount: {
            return this.readCustomerAccounts(requestData);
          }
          case sendPosDbUUID: {
            DataRecord retObj = this.checkPosDbUuid(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case rcpEventSend: {
            DataRecord retObj = this.forwardRequest(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          // Login: opens the admin database and issues a new session key, replacing any key issued
          // earlier on this instance.
          case clPosLoginRequest: {
            this.startSession();
            return this.generateSessionKey(requestData);
          }
          case clPosRegister: {
            this.startSession();
            return this.registerPosCash(requestData);
          }
          // Unregistration is handled by initExchangeSession; the session-initiation command below
          // goes to initExchangeSession2.
          case clPosUnRegister: {
            this.startSession();
            return this.initExchangeSession(requestData);
          }
          case clPosInitExchangeSession: {
            this.startSession();
            return this.initExchangeSession2(requestData);
          }
          case initDbVatRate: {
            DataRecord retObj = this.loadSettings2(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case initDbUnitName: {
            DataRecord retObj = this.loadStatus(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case initDbRegula: {
            DataRecord retObj = this.loadCounters(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case initDbCustomerCardFormat: {
            DataRecord retObj = this.loadVersion(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case initDbProductGroup: {
            DataRecord retObj = this.loadConfig(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case initDbCurrency: {
            DataRecord retObj = this.loadTaxRates2(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case initDbPaymentForm: {
            DataRecord retObj = this.loadCashiers(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case initDbBarcodeFormat: {
            DataRecord retObj = this.loadReceiptLayouts(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case initDbDiscountLevel: {
            DataRecord retObj = this.resetBuffer(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case localParamRead: {
            return this.loadCurrencies(requestData);
          }
          case localParamWrite: {
            DataRecord retObj = this.clearLog(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case initDbProductGroupTree: {
            DataRecord retObj = this.loadLimits(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case readReceiptFooter: {
            return this.getFooterLines(requestData);
          }
          // Checks only the account name and password; no register or subscription is needed.
          case clPosVerifyConnect: {
            startSession();
            return verifyPosConnection(requestData);
          }
          // Starting the data exchange goes to clVerifyPosConnect, which reserves a register slot
          // and lifts the transmission stop.
          case clPosStartDataExchange: {
            startSession();
            return clVerifyPosConnect(requestData);
          }
          case readWojewodztwa: {
            return this.getVoivodeships(requestData);
          }
          case readPowodyKorekt: {
            return this.getCorrectionReasons(requestData);
          }
          case readKraje: {
            return this.getCountries(requestData);
          }
          case readCategoryGroups: {
            return this.readCategories(requestData);
          }
          case sendInvoiceVAT: {
            DataRecord retObj = this.getItems(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendFakturaKorygujacaVAT: {
            DataRecord retObj = this.getPaymentTypes(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case initDbGastroSet: {
            DataRecord retObj = this.submitData(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendEKopiaRaportuFiskalnego: {
            DataRecord retObj = this.processFiscalReportCopy(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case deleteEKopieRaportuFiskalnego: {
            DataRecord retObj = this.deleteFiscalReportCopy(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case readBarcode: {
            return this.findByBarcode(requestData);
          }
          case readConsent: {
            return this.getSalesSince(requestData);
          }
          case readPersonType: {
            return this.getReceiptsSince(requestData);
          }
          case readConsentStatus: {
            return this.getContractorsSince(requestData);
          }
          case readKomplety: {
            return this. findByLastName(requestData);
          }
          case readArticle: {
            return this. readArticle();
          }
          case zapiszDokument: {
            return this.getCashRecords(requestData);
          }
          case readMagazyny: {
            return this.getAssortments( );
          }
          case readDefinicjeKodu: {
            return this.getStocksSince( requestData );
          }
          case readBanks: {
            return this.getPriceLists( requestData );
          }
          case readFakturaDoZwrotu: {
            return this.readOrderDetails( requestData );
          }
          case odczytajDokumenty: {
            return this.getDocuments2( requestData );
          }
          case aktualizujDokument: {
            return this.getSettlements( requestData );
          }
          case readHeadersDocument: {
            return this.getHeaderDocuments( requestData );
          }

          case checkExistsDocuments: {
            return this.checkDocuments( requestData );
          }
          case readFrazy: {
            return this.getPhrases( requestData );
          }
          case initDbFrazy: {
            return this.savePhrases( requestData );
          }
          case insertTekstPozForInvToRecPPrem: {
            return this.printPosText( requestData );
          }
          case readCategoriesPaczka: {
            return this.readParameterValues( requestData );
          }
          case readKursEuroWgAsortymentow: {
            return this.getStatus( requestData );
          }
          case readMiastaPaczka: {
            return this.getUpdatesSince( requestData );
          }
          case readUlicePaczka: {
            return this.getUlUpdatesSince( requestData );
          }
          case sendMiasto: {

            DataRecord retObj = this.fetchPrice(requestData);
            this.verifyClientAccount();
            return retObj;

          }
          case sendUlica: {
            DataRecord retObj = this.fetchStock(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case readHistoriaKontrahentaByTimePaczka: {
            return this.getItemsSince( requestData );
          }
          // Warehouse item read by time; like the other read commands it skips the account check.
          case readStanyTowarowByTimePaczka: {
            DataRecord retObj = this.getMagazineItems(requestData);
            return retObj;
          }
          // Unknown commands break out of the switch to the error below.
          default: {
            break;
          }
        }
      } catch (JsonException jsonError) {
        // Each failure path marks the store connection as failed, reports to the context with the
        // register number and the current time when both are available, logs at SEVERE and
        // rethrows as ServiceException.
        this.service.setErrorState(true);
        if ((this.context != null) && (this.service != null)) {
          this.context.reportError(AuditSource.Pos, this.service.getRegisterNumber(), DateUtils.now(), jsonError);
        }
        this.logger.log(Level.SEVERE, jsonError.getMessage(), jsonError);
        throw new ServiceException("Brak kodu funkcji", jsonError);
      } catch (CommandException commandError) {
        this.service.setErrorState(true);
        if ((this.context != null) && (this.service != null)) {
          this.context.reportError(AuditSource.Pos, this.service.getRegisterNumber(), DateUtils.now(), commandError);
        }
        this.logger.log(Level.SEVERE, commandError.getMessage(), commandError);
        throw new ServiceException(commandError.getMessage(), commandError);
      } catch (ServiceException serviceError) {
        this.service.setErrorState(true);
        if ((this.context != null) && (this.service != null)) {
          this.context.reportError(AuditSource.Pos, this.service.getRegisterNumber(), DateUtils.now(), serviceError);
        }
        this.logger.log(Level.SEVERE, serviceError.getMessage(), serviceError);
        throw serviceError;
      } catch (Throwable throwable) {
        this.service.setErrorState(true);
        ServiceException serviceError = new ServiceException(throwable.getMessage(), throwable);
        if ((this.context != null) && (this.service != null)) {
          this.context.reportError(AuditSource.Pos, this.service.getRegisterNumber(), DateUtils.now(), serviceError);
        }
        this.logger.log(Level.SEVERE, throwable.getMessage(), throwable);
        throw serviceError;
      }


      // Reached only through the default branch, so commandName is assigned here and the message
      // names the code that had no handler.
      ServiceException error = new ServiceException("Funkcja nie obsługiwana: " + commandName);
      if ((this.context != null) && (this.service != null)) {
        this.context.reportError(AuditSource.Pos, this.service.getRegisterNumber(), DateUtils.now(), error);
      }
      throw error;
    } catch (Throwable error) {
        // przekazanie wyjątków niezadeklarowanych w interfejsie
        throw rethrowUnchecked(error);
    }

  }

  /**
   * Parses the ExceptionTab list from Params and forwards the entries to the context with this
   * register's number. The reply is Result true with an empty Return map, also when no context is
   * set.
   */
  private Object sendExceptionTab (DataRecord requestData) throws ServiceException {
    try {
      ExceptionTabEntry[] listOfErrors = ExceptionTabParser.parse(requestData.getRecord("Params").getList("ExceptionTab"));

      if(this.context != null){
        this.context.reportExceptions(AuditSource.Pos, this.service.getRegisterNumber(), listOfErrors);
      }

      ResultMap envelope = new ResultMap();
      envelope.put("Result", true);
      envelope.put("Return", new ResultMap());

      return envelope;
    } catch (Exception error) {
      throw new ServiceException(error.getMessage(), error);
    }
  } // sendExceptionTab

  /**
   * Parses ClientTime from Params, reports it together with the service's closed-period time, and
   * returns that server time formatted under ServerTime.
   */
  private Object sendAndReadTime (DataRecord requestData) throws ServiceException{
    try {
      DateTimeValue dateOfMonitorsExs = DateUtils.parse(requestData.getRecord("Params").getText("ClientTime"));
      DateTimeValue closedPeriod = this.service.getClosedPeriod();
      if(this.context != null){
        this.context.reportTimeDifference(AuditSource.Pos, this.service.getRegisterNumber(), dateOfMonitorsExs, closedPeriod);
      }

      ResultMap envelope = new ResultMap();
      ResultMap returnData = new ResultMap();
      returnData.put("ServerTime", closedPeriod.format());
      envelope.put("Result", true);
      envelope.put("Return", returnData);

      return envelope;
    } catch (Exception error) {
      throw new ServiceException(error.getMessage(), error);
    }
  } // sendAndReadTime

  /**
   * KwotyWgZapisow defaults to false when absent; the shift report for OperatorId is returned
   * under Return as the service builds it.
   */
  private Object readCashOutForLatestShift (DataRecord requestData) throws ServiceException{
    try {
      DataRecord requestParams = requestData.getRecord("Params");
      Integer OperatorId = requestParams.getInteger("OperatorId");
      Boolean KwotyWgZapisow = false;
      if(requestParams.has("KwotyWgZapisow")){
        KwotyWgZapisow = requestParams.getBoolean("KwotyWgZapisow");
      }
      DataRecord shiftData = this.service.getCashShiftReport(OperatorId, KwotyWgZapisow );

      ResultMap envelope = new ResultMap();
      envelope.put("Result", true);
      envelope.put("Return", shiftData);
      return envelope;
    } catch (Exception error) {
      throw new ServiceException(error.getMessage(), error);
    }
  } // readCashOutForLatestShift


  /**
   * Looks up the last correction of invoice DokId and returns its ID as invoiceCorrectionDokId.
   * Worked example: DokId 120 with a lookup of null or -1 gives 120, with a lookup of 131 gives
   * 131.
   */
  private Object getDocumentDetails (DataRecord requestData) throws ServiceException {
    try {
      Integer invoiceId = requestData.getRecord("Params").getInteger("DokId");
      Integer correctionId = this.service.findLastInvoiceCorrectionId(invoiceId);

      // bez korekty zwracany jest sam dokument faktury
      if (correctionId == null || correctionId < 0)
        correctionId = invoiceId;

      ResultMap returnData = new ResultMap();
      returnData.put("invoiceCorrectionDokId", correctionId);

      ResultMap envelope = new ResultMap();
      envelope.put("Result", true);
      envelope.put("Return", returnData);
      return envelope;
    } catch (Exception error) {
      throw new ServiceException(error.getMessage(), error);
    }
  } // getDocumentDetails

  /**
   * Register label without the function name, used as the session log prefix; before a printer
   * session starts it reads "[nr kasy=null]".
   */
  protected String logPrefix(){
    return "[nr kasy=" + cashRegisterNumber + "]";
  }

  /**
   * Named wrappers so saveRegisterState reads as open, work, close on the admin database.
   */
  private void openAdminDatabase() throws ServiceException {
    this.startSession();
  }

  private void closeAdminDatabase() {
    this.stopSession();
  }

  // przekazanie wyjątku bez deklarowania go
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // At call sites T is inferred as RuntimeException and the cast is erased at run time, so the
    // original throwable, checked or not, leaves unchanged while the compiler sees no checked
    // exception. The RuntimeException return type lets callers write throw before the call; the
    // method itself never returns.
    throw (T) thrown;
  }

  /**
   * Non-generic entry to the same rethrow, used by connect().
   */
  private static RuntimeException rethrow(Throwable thrown) {
    return rethrowUnchecked(thrown);
  }

    /**
     * Every filter is optional. The numeric ones arrive as strings and are parsed, so "12" becomes
     * 12 while a non-numeric string raises NumberFormatException, which the catch turns into
     * ServiceException. Absent filters stay null and ReadFromKK defaults to false.
     */
    private Object readDocuments(DataRecord doc) throws ServiceException {
        try {
            DataRecord params = doc.getRecord("Params");

            Integer shopNr = null;
            Integer querShopNr = null;
            Integer dokId = null;
            Integer posNr = null;
            Integer sysNr = null;
            DateTimeValue date = null;
            boolean readFromKK = false;


            if (params.containsKey( "PosNumber"))
                posNr = Integer.parseInt(params.getString( "PosNumber"));

            if (params.containsKey( "SystemNumber"))
                sysNr = Integer.parseInt(params.getString( "SystemNumber"));

            if (params.containsKey( "Date"))
                date = DateUtils.fromDate(params.getDate( "Date"));

            if (params.containsKey( "ReadFromKK"))
                readFromKK = params.getBoolean( "ReadFromKK");

            if (params.containsKey( "NumerSklepuPytajacego"))
                querShopNr = Integer.parseInt(params.getString( "NumerSklepuPytajacego"));

            if (params.containsKey("NumerSklepu"))
                shopNr = Integer.parseInt(params.getString("NumerSklepu"));

            if (params.containsKey("DokId"))
                dokId = params.getInteger("DokId");

            // All seven filters go to the service together with the querying shop number; the
            // matching is done there.
            DataRecord retDoc = service.readDocuments(shopNr, posNr, sysNr, date, readFromKK, querShopNr, dokId);

            ResultMap result = new ResultMap();
            result.put( "Result", Boolean.valueOf(true));
            result.put( "Return", retDoc);

            return  result;
        }
        catch (Exception ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }

    }

    /**
     * DocNumber, CustomerExternalId, FiltrDat and FilterStatus are read unconditionally; the store
     * number and PosNumber and DocumentTypes are optional.
     */
    private Object searchOrders(DataRecord doc) throws ServiceException {
        try {
            DataRecord params = doc.getRecord("Params");

            String notString = params.getString("DocNumber");
            String customerIdString = params.getString("CustomerExternalId");
            String dateTimeString = params.getString("FiltrDat");
            String statusOfTheOrder = params.getString("FilterStatus");



            // FiltrDat is handed to DateRange as text; its format is decided there.
            DateRange dateRange = new DateRange(dateTimeString);
            Integer StoreID;
            // Reads nrSklepu from the record under the key "params"; any failure there leaves the
            // store number null and the search continues.
            try {
                StoreID = doc.getRecord("params").getInteger("nrSklepu");
            }catch (Exception e){
                StoreID = null;
            }

            ItemDefinition searchParams = new ItemDefinition( notString, null, customerIdString,
                    dateRange,StoreID);

            // The search object carries the status through setValue, PosNumber through setMinValue
            // and DocumentTypes through setOverrideText, each set only when the request has a
            // value.
            searchParams.setValue(statusOfTheOrder);

            if (params.hasValue("PosNumber"))
                searchParams.setMinValue(params.getInteger("PosNumber"));

            if ( params.hasValue("DocumentTypes"))
                searchParams.setOverrideText(params.getString("DocumentTypes"));

            DataRecord ordersList = service.searchOrders(searchParams);

            ResultMap result = new ResultMap();
            result.put("Result", Boolean.valueOf(true));
            result.put("Return", ordersList);

            return result;
        }
        catch (Exception ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns the order with ID DokId from the service in the standard envelope.
     */
    private Object readOrder(DataRecord doc) throws ServiceException {
        try {

            DataRecord params = doc.getRecord("Params");

            Integer orderID = params.getInteger("DokId");

            DataRecord order = service.readOrder(orderID);

            ResultMap result = new ResultMap();
            result.put("Result", Boolean.valueOf(true));
            result.put("Return", order);

            return result;
        }
        catch (Exception ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }

    }

    /**
     * Same request shape as readOrder but calls readOrderDetails.
     */
    private Object readOrderDetails(DataRecord doc) throws ServiceException {
        try {

            DataRecord params = doc.getRecord("Params");

            Integer orderID = params.getInteger("DokId");

            DataRecord order = service.readOrderDetails(orderID);

            ResultMap result = new ResultMap();
            result.put("Result", Boolean.valueOf(true));
            result.put("Return", order);

            return result;
        }
        catch (Exception ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * findInvoiceId is called with a null first argument, DokId and true. Worked example: DokId 55
     * with a lookup of null or -3 returns invoiceDokId 55; a lookup of 60 returns 60.
     */
    private Object readInvoiceId(DataRecord doc) throws ServiceException {
        try {

            DataRecord params = doc.getRecord("Params");

            Integer orderID = params.getInteger("DokId");

            Integer InvoiceID = service.findInvoiceId(null, orderID, true);

            // without an invoice the document itself is returned
            if (InvoiceID == null || InvoiceID < 0)
                InvoiceID = orderID;

            ResultMap retVal = new ResultMap();
            retVal.put("invoiceDokId", InvoiceID);

            ResultMap result = new ResultMap();
            result.put("Result", Boolean.valueOf(true));
            result.put("Return", retVal);

            return result;
        }
        catch (Exception ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }
    }


    /**
     * Params is passed whole to the service; database errors are printed to standard error before
     * being wrapped.
     */
    private Object executeQuery(DataRecord doc) throws ServiceException {
        if (service == null)
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");

        try {
            DataRecord retDoc = service.executeQuery(doc.getRecord("Params"));
            ResultMap result = new ResultMap();
            result.put("Result", Boolean.valueOf(true));
            result.put("Return", retDoc);
            return result;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Same shape as executeQuery, calling executeUpdate.
     */
    private Object executeUpdate(DataRecord doc) throws ServiceException {
        if (service == null)
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");

        try {
            DataRecord retDoc = service.executeUpdate(doc.getRecord("Params"));
            ResultMap result = new ResultMap();
            result.put("Result", Boolean.valueOf(true));
            result.put("Return", retDoc);
            return result;
        } catch (DbException e) {
            e.printStackTrace();
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Builds Params through CommandNames.getParams rather than reading the key directly, then
     * returns whatever the provider's get() yields under Return.
     */
    private DataRecord readProviderData(DataRecord doc) throws ServiceException {
        try {
            DataRecord params = CommandNames.getParams(doc);
            RecordProvider recordProvider = service.createRecordProvider(params);

            ResultMap result = new ResultMap();
            result.put("Result", Boolean.valueOf(true));
            result.put("Return", recordProvider.get());

            return result;
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * A missing central database is reported as data, not thrown: Result false and an Exception
     * struct built by CommandNames.toStruct, so the client receives a normal reply. Missing
     * parameters, by contrast, throw ServiceException.
     */
    private DataRecord readProductStock(String name, DataRecord doc) throws ServiceException {
        ResultMap result = new ResultMap();

        DataRecord retDoc = null;

        try {
            DataRecord params = doc.getRecord("Params");

            // ProductId, TowId, CzytacWgMag and ShopNr are optional with defaults "", null, false
            // and 0; OnlyNonZeroStock has no default and must be sent.
            String productId = "";
            if (params.containsKey("ProductId"))
                productId = params.getString("ProductId");

            Integer towId = null;
            if (params.containsKey("TowId"))
                towId = params.getInteger("TowId");

            boolean onlyWithStock = params.getBoolean("OnlyNonZeroStock");
            boolean czytacWgMag = false;
            if (params.containsKey("CzytacWgMag"))
                czytacWgMag = params.getBoolean("CzytacWgMag");

            int nrSklepu = 0;
            if (params.containsKey("ShopNr"))
                nrSklepu = params.getInteger("ShopNr");

            logger.log(Level.INFO, describe() + " ReadProductStock, ProductId: " + productId + " Nr Sklepu: " + nrSklepu);

            try {

                if (centralDatabase == null)
                    throw new DbInitException("Baza centrali nie zosta\u0142a zainicjowana");

                retDoc = centralDatabase.getProductStock(nrSklepu, productId, towId, czytacWgMag, onlyWithStock);
                result.put("Result", new Boolean(true));
                result.put("Return", retDoc);
            }
            catch (DbInitException error) {
                result.put("Result", new Boolean(false));
                result.put("Exception", CommandNames.toStruct(error));
            }
        } catch (JsonException e) {
            throw new ServiceException("Brak parametr\u00f3w dla funkcji: ReadProductStock", e);
        }

        return result;
    }

    /**
     * TowIdTab and DataTab are optional while parsing but both are used below; if either is absent
     * its list stays null, the size() call throws, and the outer catch reports it as missing
     * parameters.
     */
    private DataRecord readDeliveriesAndReturns(String name, DataRecord doc) throws ServiceException {
        ResultMap result = new ResultMap();

        DataRecord retDoc = null;
        DataRecordList towIds = null;
        DataRecordList dates = null;

        try {
            DataRecord params = doc.getRecord("Params");

            if (params.containsKey("TowIdTab"))
                towIds = params.getList("TowIdTab");

            if (params.containsKey("DataTab"))
                dates = params.getList("DataTab");

            int nrSklepu = 0;
            if (params.containsKey("ShopNr"))
                nrSklepu = params.getInteger("ShopNr");

            logger.log(Level.INFO, describe() + " odczytajDostawyIZwroty  Nr Sklepu: " + nrSklepu);

            try {

                if (centralDatabase == null)
                    throw new DbInitException("Baza centrali nie zosta\u0142a zainicjowana");


                // Copies the JSON lists into arrays: every ID element must already be an Integer
                // or the cast fails, and every date goes through DateUtils.fromValue.
                Integer[] towIdsTable = new Integer[towIds.size()];
                for (int i = 0; i < towIds.size(); i++) {
                    towIdsTable[i] = (Integer) towIds.get(i);
                }
                DateTimeValue[] datesTable = new DateTimeValue[dates.size()];
                for (int i = 0; i < dates.size(); i++) {
                    datesTable[i] = DateUtils.fromValue(dates.get(i));
                }

                retDoc = centralDatabase.getDeliveriesAndReturns(nrSklepu, towIdsTable, datesTable);

                result.put("Result", Boolean.TRUE);
                result.put("Return", retDoc);
            }
            catch (DbInitException error) {
                result.put("Result", Boolean.FALSE);
                result.put("Exception", CommandNames.toStruct(error));
            }
        } catch (Throwable e) {
            throw new ServiceException("Brak parametr\u00f3w dla funkcji: OdczytajDostawyIZwroty", e);
        }

        return result;
    }


    /**
     * Data is required and ShopNr defaults to 0; like the stock readers, a missing central
     * database becomes Result false rather than an exception.
     */
    private DataRecord readTargetsAndSales(String name, DataRecord doc) throws ServiceException {
        ResultMap result = new ResultMap();

        DataRecord retDoc = null;
        DateTimeValue data;
        try {
            DataRecord params = doc.getRecord("Params");

            data = DateUtils.fromDate(params.getDate("Data"));

            int nrSklepu = 0;
            if (params.containsKey("ShopNr"))
                nrSklepu = params.getInteger("ShopNr");

            logger.log(Level.INFO, describe() + " TargetyISprzedaz  Nr Sklepu: " + nrSklepu + " Data: " + data.format("yyy.MM.dd"));

            try {

                if (centralDatabase == null)
                    throw new DbInitException("Baza centrali nie zosta\u0142a zainicjowana");


                retDoc = centralDatabase.getSalesAndTargets(nrSklepu, data);

                result.put("Result", Boolean.TRUE);
                result.put("Return", retDoc);
            }
            catch (DbInitException error) {
                result.put("Result", Boolean.FALSE);
                result.put("Exception", CommandNames.toStruct(error));
            }
        } catch (Throwable e) {
            throw new ServiceException("Brak parametr\u00f3w dla funkcji: OdczytajTargetyISprzedaz", e);
        }

        return result;
    }

    /**
     * MagId is required; LastTowId, Zmiana and OnlyActive are optional with defaults null, null
     * and false, and all four go to getStockChanges.
     */
    private DataRecord readAllProductStock(String name, DataRecord doc) throws ServiceException {
        ResultMap result = new ResultMap();

        DataRecord retDoc = null;
        try {
            DataRecord params = doc.getRecord("Params");

            int magId = params.getInteger("MagId");

            Integer lastTowId = null;
            if (params.containsKey("LastTowId"))
                lastTowId = params.getInteger("LastTowId");

            DateTimeValue zmiana = null;

            if (params.containsKey("Zmiana"))
                zmiana = DateUtils.fromDate(params.getDate("Zmiana"));

            boolean onlyActive = false;

            if (params.containsKey("OnlyActive"))
                onlyActive = params.getBoolean("OnlyActive");

            logger.log(Level.INFO, describe() + " ReadAllProductStock, MagId: " + magId);

            try {

                if (centralDatabase == null)
                    throw new DbInitException("Baza centrali nie zosta\u0142a zainicjowana");

                retDoc = centralDatabase.getStockChanges(magId, lastTowId, zmiana, onlyActive);
                result.put("Result", Boolean.TRUE);
                result.put("Return", retDoc);
            }
            catch (DbInitException error) {
                result.put("Result", Boolean.FALSE);
                result.put("Exception", CommandNames.toStruct(error));
            }
        } catch (JsonException e) {
            throw new ServiceException("Brak parametr\u00f3w dla funkcji: ReadAllProductStock", e);
        }

        return result;
    }

    /**
     * CustomerId is required; the customer's sales and limits come from the central database in
     * the same Result/Return or Result/Exception shape as the stock readers.
     */
    private DataRecord readCustomerLimitInfo(String name, DataRecord doc) throws ServiceException {
        ResultMap result = new ResultMap();

        DataRecord retDoc = null;
        String customerId = "";

        try {
            DataRecord params = doc.getRecord("Params");

            customerId = params.getString("CustomerId");

            logger.log(Level.INFO, describe() + " ReadCustomerLimitInfo, CustomerId: " + customerId);

            try {
                if (centralDatabase == null)
                    throw new DbInitException("Baza centrali nie zosta\u0142a zainicjowana");

                retDoc = centralDatabase.getCustomerSalesAndLimits(customerId);
                result.put("Result", new Boolean(true));
                result.put("Return", retDoc);
            }
            catch (DbInitException error) {
                result.put("Result", new Boolean(false));
                result.put("Exception", CommandNames.toStruct(error));
            }
        } catch (JsonException e) {
            throw new ServiceException("Brak parametr\u00f3w dla funkcji: ReadProductStock", e);
        }

        return result;
    }

    /**
     * Never throws: a JSON error is printed and returned as Result false with an Exception struct.
     */
    private DataRecord echoParams(String name, DataRecord doc) {
        ResultMap result = new ResultMap();

        try {
            DataRecord params = doc.getRecord("Params");
            result.put("Result", new Boolean(true));
            result.put("Return", params);
        } catch (JsonException e) {
            e.printStackTrace();
            result.put("Result", new Boolean(false));
            result.put("Exception", CommandNames.toStruct(e));
        }

        return result;
    }


    /**
     * ShopNumber and PosNumber are required ints. A null answer from getMwInfo is replaced by an
     * empty map with Result false, so Return is always present.
     */
    private DataRecord readPosData(String name, DataRecord doc) {
        ResultMap result = new ResultMap();
        try {

            if (centralDatabase == null)
                throw new DbInitException("Baza centrali nie zosta\u0142a zainicjowana");

            DataRecord retDoc = null;
            DataRecord params = doc.getRecord("Params");

            int nrSklepu = params.getInteger("ShopNumber");
            int nrKasy = params.getInteger("PosNumber");

            retDoc = centralDatabase.getMwInfo(nrSklepu, nrKasy);

            if (retDoc == null) {
                retDoc = new ResultMap();
                result.put("Result", new Boolean(false));
            }
            else {
                result.put("Result", new Boolean(true));

            }

            result.put("Return", retDoc);
        }
        catch (DbInitException error) {
            result.put("Result", new Boolean(false));
            result.put("Exception", CommandNames.toStruct(error));

        } catch (JsonException e) {
            e.printStackTrace();
            result.put("Result", new Boolean(false));
            result.put("Exception", CommandNames.toStruct(e));
        }

        return result;
    }

    /**
     * Saves the Doc sub-record for ShopNumber centrally and returns only its DocNumber. When the
     * save returns null, Return is an empty map and Result false.
     */
    private DataRecord synchronizeDocument(String name, DataRecord doc) {
        ResultMap result = new ResultMap();
        try {

            if (centralDatabase == null)
                throw new DbInitException("Baza centrali nie zosta\u0142a zainicjowana");

            DataRecord retDoc = null;
            DataRecord params = doc.getRecord("Params");

            int nrSklepu = params.getInteger("ShopNumber");
            DataRecord docToSynch = params.getRecord("Doc");

            retDoc = centralDatabase.saveDocument(docToSynch, nrSklepu);

            ResultMap newRet;
            if (retDoc == null) {
                 newRet = new ResultMap();
                 result.put("Result", new Boolean(false));
            }
            else {
                newRet = new ResultMap();
                newRet.put("DocNumber", retDoc.getString("DocNumber"));
                result.put("Result", new Boolean(true));
            }

            result.put("Return", newRet);
        }
        catch (DbInitException error) {
            result.put("Result", new Boolean(false));
            result.put("Exception", CommandNames.toStruct(error));

        } catch (JsonException e) {
            e.printStackTrace();
            result.put("Result", new Boolean(false));
            result.put("Exception", CommandNames.toStruct(e));
        }

        return result;
    }

    /**
     * Records for the shop and register that document DocId was saved at LastUpdate; success
     * carries Result true and no Return key.
     */
    private DataRecord updateDocument(String name, DataRecord doc) {
        ResultMap result = new ResultMap();
        try {

            if (centralDatabase == null)
                throw new DbInitException("Baza centrali nie zosta\u0142a zainicjowana");


            DataRecord params = doc.getRecord("Params");

            int nrSklepu = params.getInteger("ShopNumber");
            int nrKasy = params.getInteger("PosNumber");
            String docId = params.getString("DocId");
            DateTimeValue lastUpdate = DateUtils.fromDate(params.getDate("LastUpdate"));

            centralDatabase.saveMw(nrSklepu, nrKasy, docId, lastUpdate);

            result.put("Result", new Boolean(true));
        }
        catch (DbInitException error) {
            result.put("Result", new Boolean(false));
            result.put("Exception", CommandNames.toStruct(error));

        } catch (JsonException e) {
            e.printStackTrace();
            result.put("Result", new Boolean(false));
            result.put("Exception", CommandNames.toStruct(e));
        }

        return result;
    }



    /**
     * AirportDataType is mapped to AirportType by code, dt is read through FieldUtils and
     * OnlyActive is required; the service cursor is returned without an envelope.
     */
    private ResultCursor readAirportData(DataRecord doc) throws ServiceException {
        if (service == null)
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");

        try {
            DataRecord inputParams = doc.getRecord("Params");

            return service.readAirportData(
                    AirportType.fromCode(inputParams.getInteger("AirportDataType")),
                    FieldUtils.readDate(inputParams, "dt"),
                    inputParams.getBoolean("OnlyActive")
            );

        }
        catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Cursor returned directly, without an envelope.
     */
    private ResultCursor readAllData() throws ServiceException {
        if (service == null)
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");

        try {
            return service.readAllData();
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * lastupdate is used only when present and non-null; otherwise a fixed timestamp built from
     * the value 1 is passed. The categories are wrapped under "Kategorie" inside Return.
     */
    private DataRecord readCategories(DataRecord doc) throws ServiceException {
        if (service == null)
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");

        try {
            DateTimeValue lastUpdate = DateUtils.fromMillis(1L);
            DataRecord params = doc.getRecord("Params");

            if (params.containsKey("lastupdate") && params.get("lastupdate") != null)
                lastUpdate = DateUtils.fromDate(params.getDate("lastupdate"));

            DataRecordList categories = service.readCategories(lastUpdate);
            ResultMap catMap = new ResultMap();
            catMap.put("Kategorie",categories);

            ResultMap result = new ResultMap();
            result.put("Result", true);
            result.put("Return", catMap);

            return result;
        }
        catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        }catch (JsonException e){
            throw new ServiceException(e.getMessage(), e);
        }
    }


    /**
     * lastupdate follows the same default as readCategories; LastParId and LastWartosc are
     * required ints and are passed with it to the service.
     */
    private DataRecord readParameterValues(DataRecord doc) throws ServiceException {
        if (service == null)
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");

        try {
            DateTimeValue lastUpdate = DateUtils.fromMillis(1L);
            DataRecord params = doc.getRecord("Params");

            if (params.containsKey("lastupdate") && params.get("lastupdate") != null)
                lastUpdate = DateUtils.fromDate(params.getDate("lastupdate"));

            int parId = params.getInteger("LastParId");
            int value = params.getInteger("LastWartosc");

            DataRecord values = service.readParameterValues(lastUpdate,parId,value);
            ResultMap result = new ResultMap();
            result.put("Result", true);
            result.put("Return", values);

            return result;
        }
        catch (Throwable e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Returns the service's single-comment-list flag under IsAllDocsOneCommentList.
     */
    private DataRecord readAllDocsOneCommentList() throws ServiceException{

        if(service == null) throw new ServiceException("Funkcja nie obs\u0142ugiwana");

        try{

            boolean isAllOneList = service.isAllDocsOneCommentList();

            ResultMap value = new ResultMap();
            value.put("IsAllDocsOneCommentList", isAllOneList);

            ResultMap result = new ResultMap();
            result.put("Result", true);
            result.put("Return", value);

            return result;

        } catch(DbException dbException){
            throw new ServiceException(dbException.getMessage(), dbException);
        }
    }

    /**
     * Both document-type codes default to -1 and the one-list flag to true when absent; the three
     * are passed together to readComments.
     */
    private DataRecord readComments(DataRecord doc) throws ServiceException {
        if (service == null)
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");

        try {
            int posDocTypeID = -1;
            int pcmDocTypeId = -1;
            boolean getAllDocsOneCommentList = true;
            DataRecord params = doc.getRecord("Params");

            if (params.containsKey("posDocCode")) {
                posDocTypeID = params.getInteger( "posDocCode");
            }
            if (params.containsKey("pcmDocCode")) {
                pcmDocTypeId = params.getInteger("pcmDocCode");
            }
            if (params.containsKey("allDocsOneCommentList")) {
                getAllDocsOneCommentList = params.getBoolean( "allDocsOneCommentList");
            }
            DataRecord lines = service.readComments( posDocTypeID, pcmDocTypeId, getAllDocsOneCommentList);

            ResultMap result = new ResultMap();
            result.put("Result", Boolean.valueOf(true));
            result.put("Return", lines);
            return result;

        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }


    /**
     * Same parameters and defaults as readComments, calling readCommentTemplates; here every
     * throwable, not only JSON and database errors, is wrapped.
     */
    private DataRecord readCommentTemplates(DataRecord doc) throws ServiceException {
        if (service == null)
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");

        try {
            int posDocTypeID = -1;
            int pcmDocTypeId = -1;
            boolean getAllDocsOneCommentList = true;

            DataRecord params = doc.getRecord("Params");

            if (params.containsKey("posDocCode")) {
                posDocTypeID = params.getInteger("posDocCode");
            }
            if (params.containsKey("pcmDocCode")) {
                pcmDocTypeId = params.getInteger("pcmDocCode");
            }
            if (params.containsKey("allDocsOneCommentList")) {
                getAllDocsOneCommentList = params.getBoolean("allDocsOneCommentList");
            }

            DataRecord lines = service.readCommentTemplates(posDocTypeID, pcmDocTypeId, getAllDocsOneCommentList);

            ResultMap result = new ResultMap();
            result.put("Result", true);
            result.put("Return", lines);
            return result;
        }
            catch (Throwable e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * gastroSetId defaults to -1 when absent.
     */
    private DataRecord readGastroSet(DataRecord doc) throws ServiceException {
        if (service == null)
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");

        try {
            int gastroSetId = -1;

            DataRecord params = doc.getRecord("Params");

            if (params.containsKey("gastroSetId")) {
                gastroSetId = params.getInteger("gastroSetId");
            }

            DataRecord lines = service.readGastroSet(gastroSetId);

            ResultMap result = new ResultMap();
            result.put("Result", true);
            result.put("Return", lines);
            return result;

        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }


	/**
	 * Returns service.getDiscounts() in the envelope built from the constants.
	 */
	private DataRecord getSettings() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord out = service.getDiscounts();

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Returns service.getTaxRates() in the standard envelope.
	 */
	private DataRecord getLicense() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord out = service.getTaxRates();

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Returns service.getUnits() in the standard envelope.
	 */
	private DataRecord getUserInfo() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord out = service.getUnits();

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Returns service.getCurrencies2() in the standard envelope.
	 */
	private DataRecord getWarehouseInfo() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord out = service.getCurrencies2();

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}

	}

	/**
	 * Returns service.getPaymentTerms() in the standard envelope.
	 */
	private DataRecord getSystemInfo() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord out = service.getPaymentTerms();

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Returns service.getCarriers() in the standard envelope.
	 */
	private DataRecord getConfig() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord out = service.getCarriers();

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the cursor from service.getCurrencies() without an envelope.
	 */
	private ResultCursor getCatalog() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.getCurrencies();
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * lastDate is optional: when optString yields null the service receives a null time, otherwise
	 * the parsed value.
	 */
	private ResultCursor getDocumentsSince(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);

			DateTimeValue dt = (p.optString("lastDate") == null) ? null : DateUtils.parse(p.optString("lastDate"));

			return service.readChangedSince(dt);
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}

	}

	/**
	 * The format list is nested under "Formaty" inside Return.
	 */
	private DataRecord getFormats() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecordList rl = service.readFormats();

			ResultMap m = new ResultMap();
			m.put("Formaty", rl);

			ResultMap rm = new ResultMap();
			rm.put(RESULT_PARAM, RESULT_VALUE);
			rm.put(RETURN_PARAM, m);

			return rm;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * readAllCustomerType is honoured only when present, non-null and actually a Boolean, so a
	 * string value such as "true" leaves it false. StartTime is parsed from its string form.
	 */
	private ResultCursor getCustomers(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);
			DateTimeValue dt = DateUtils.parse(p.optString("StartTime"));

			boolean readAllCustomerType = false;
			String argName = "readAllCustomerType";
			if (p.has(argName) && p.opt(argName) != null && (p.opt(argName) instanceof Boolean)) {
				readAllCustomerType = p.getBoolean(argName);
			}

			return service.readCustomers(dt,readAllCustomerType);
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * LastKontrId is required; each of the five role flags is set only when its field holds a real
	 * Boolean. For example Dostawca true and Sklep "1" give isDostawca true and isSklep false.
	 */
	private DataRecord getContractors(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);
			DateTimeValue dt = DateUtils.parse(p.optString("StartTime"));
			int lastKontrId = p.getInt("LastKontrId");

			boolean isDostawca = false;
			boolean isOdbiorca = false;
			boolean isProducent = false;
			boolean isSklep = false;
			boolean isStaly = false;

			String argNameDostawca = "Dostawca";
			String argNameOdbiorca = "Odbiorca";
			String argNameProducent = "Producent";
			String argNameSklep = "Sklep";
			String argNameStaly = "Staly";

			if (p.has(argNameDostawca) && p.opt(argNameDostawca) != null &&
			    (p.opt(argNameDostawca) instanceof Boolean)) { isDostawca = p.getBoolean(argNameDostawca); }
			if  (p.has(argNameOdbiorca) && p.opt(argNameOdbiorca) != null &&
			    (p.opt(argNameOdbiorca) instanceof Boolean)) { isOdbiorca = p.getBoolean(argNameOdbiorca); }
			if (p.has(argNameProducent) && p.opt(argNameProducent) != null &&
			    (p.opt(argNameProducent) instanceof Boolean)) { isProducent = p.getBoolean(argNameProducent); }
			if (p.has(argNameSklep) && p.opt(argNameSklep) != null &&
				  (p.opt(argNameSklep) instanceof Boolean)) { isSklep = p.getBoolean(argNameSklep); }
			if (p.has(argNameStaly) && p.opt(argNameStaly) != null &&
				  (p.opt(argNameStaly) instanceof Boolean)) { isStaly = p.getBoolean(argNameStaly); }

			DataRecord out = service.readContractors(dt, lastKontrId,
					isDostawca, isOdbiorca, isProducent, isSklep, isStaly);

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * StartTime and LastKontrId go to readCustomersAfter together with the same Boolean-only
	 * customer-type flag as getCustomers.
	 */
	private DataRecord getProducts(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);

			DateTimeValue startTime = DateUtils.parse(p.optString("StartTime"));
			int lastKontrId = p.getInt("LastKontrId");

			boolean readAllCustomerType = false;
			String argName = "readAllCustomerType";
			if (p.has(argName) && p.opt(argName) != null && (p.opt(argName) instanceof Boolean)) {
				readAllCustomerType = p.getBoolean(argName);
			}

			DataRecord out = service.readCustomersAfter(startTime, lastKontrId, readAllCustomerType);

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * StartTime, LastId and tylkoDaneFirmyISklepy are all read without defaults, so each must be
	 * sent.
	 */
	private DataRecord getItemsSince(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);

			DateTimeValue startTime = DateUtils.parse(p.optString("StartTime"));
			int lastId = p.getInt("LastId");
			boolean tylkoDaneFirmyISklepy = p.getBoolean("tylkoDaneFirmyISklepy");

			DataRecord out = service.readItemsSince(startTime, lastId, tylkoDaneFirmyISklepy);

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Parses StartTime and returns the price lists in the standard envelope; any exception is
	 * wrapped.
	 */
	private DataRecord getPriceLists(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);

			DateTimeValue startTime = DateUtils.parse(p.optString("StartTime"));

			DataRecord out = service.readPriceLists(startTime);

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Cursor readers below return the service cursor as is and wrap only database errors.
	 */
	private ResultCursor getUnits() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.readUnits();
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getSupplies() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.readSupplies();
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getWarehouses() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.readWarehouses();
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	private ResultCursor getLocations() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.readLocations();
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Tolerates a request with no Params at all; both flags then stay false. MobilnyMagazynier
	 * chooses the mobile variant of the read and HasloOtwarte becomes its visible-only flag.
	 */
	private ResultCursor getStockLevels(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			boolean readVisibleOnly = false;
			boolean isMobilnyMagazynier = false;
			if (rec != null && rec.has(PARAMS)) {
				DataRecord p = rec.getRecord(PARAMS);
				if (p.has("HasloOtwarte") && p.opt("HasloOtwarte") != null) {
					readVisibleOnly = p.getBoolean("HasloOtwarte");
				}
				if (p.has("MobilnyMagazynier") && p.opt("MobilnyMagazynier") != null) {
					isMobilnyMagazynier = p.getBoolean("MobilnyMagazynier");
				}
			}

			ResultCursor out = null;

			if (isMobilnyMagazynier) {
				out = service.readStockLevelsMobile(readVisibleOnly);
			} else {
				out = service.readStockLevels(readVisibleOnly);
			}

			return out;
		}
		catch (Throwable e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Wraps every throwable, not only database errors.
	 */
	private ResultCursor getStatusList() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.readStatusList();
		}
		catch (Throwable e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Cursor from readOrders, returned without an envelope.
	 */
	private ResultCursor getOrders() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.readOrders();
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * ExtId, when present, is copied into a String array; any non-string element makes the cast
	 * fail. ImportRuleFromOtherShop selects readShipmentsFromOtherShop, which takes no skip-shop
	 * flag; the default path passes ImportRuleSkipShop as well.
	 */
	private ResultCursor getShipments(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);

			DateTimeValue startTime = DateUtils.parse(p.optString("StartTime"));

			DataRecordList listExtIdRdl;
			String extIds[] = new String[0];

			if (p.has("ExtId")) {
				listExtIdRdl = p.getList("ExtId");
				extIds = new String[listExtIdRdl.size()];
				for (int i = 0; i < listExtIdRdl.size(); i++) {
					extIds[i] = (String) listExtIdRdl.get(i);
				}
			}

			boolean readOnlyMPlatform = false;
			String argName = "readOnlyMPlatform";
			if (p.has(argName)) {
				readOnlyMPlatform = p.getBoolean(argName);
			}

			boolean skipShop = false;
			boolean sourceShopting = false;

			String argName1 = "ImportRuleSkipShop";
			if (p.has(argName1)) {
				skipShop = p.getBoolean(argName1);
			}

			String argName2 = "ImportRuleFromOtherShop";
			if (p.has(argName2)) {
				sourceShopting = p.getBoolean(argName2);
			}

			ResultCursor out;

			if (sourceShopting) {
				out = service.readShipmentsFromOtherShop(startTime, extIds, readOnlyMPlatform);
			} else {
				out = service.readShipments(startTime, extIds, readOnlyMPlatform, skipShop);
			}

			return out;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * StartTime, onlyActive and LastHarmId are read from Params each time and all three must be
	 * sent.
	 */
	private DataRecord getSchedule(DataRecord r) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DateTimeValue startTime = DateUtils.parse(r.getRecord(PARAMS).optString("StartTime"));
			boolean onlyActive = r.getRecord(PARAMS).getBoolean("onlyActive");
			int lastHarmId = r.getRecord(PARAMS).getInt("LastHarmId");

			DataRecord out = service.readSchedule(startTime, onlyActive, lastHarmId);

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * paramGroup defaults to an empty string when absent.
	 */
	private ResultCursor getParamGroup(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord p = rec.getRecord(PARAMS);
			String paramGroup = "";
			if (p.has("paramGroup")) {
				paramGroup = p.getString("paramGroup");
			}

			return service.readParamGroup(paramGroup);
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Cursor over the register list; getFooterLines also uses it to find a register's ID by
	 * number.
	 */
	private ResultCursor getMeasures() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			ResultCursor out = service.readMeasures();

			return out;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the assortments in the standard envelope and wraps any exception.
	 */
	private DataRecord getAssortments() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DataRecord out = service.readAssortments();

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		}
		catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Cursor returned directly; any exception is wrapped.
	 */
	private ResultCursor getCarriers() throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			return service.readCarriers();
		}
		catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * AsortId is required and selects one assortment.
	 */
	private ResultCursor getAssortmentById(DataRecord r) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			int id = r.getRecord(PARAMS).getInt("AsortId");

			return service.readAssortmentById(id);
		}
		catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		}

	}

	/**
	 * StartTime and LastTowId are required; PominPrzydzialAsort is optional and defaults to false.
	 */
	private ResultCursor getProductChanges(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DateTimeValue dt = DateUtils.parse(rec.getRecord(PARAMS).optString("StartTime"));
			int lastTowId = rec.getRecord(PARAMS).getInt("LastTowId");

			boolean pominPrzydzialAsort = false;
			final String argPominPrzydzialAsort = "PominPrzydzialAsort";
			if (rec.getRecord(PARAMS).has(argPominPrzydzialAsort)) {
				pominPrzydzialAsort = rec.getRecord(PARAMS).getBoolean(argPominPrzydzialAsort);
			}

			return service.readProductChanges(dt, lastTowId, pominPrzydzialAsort);
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * MagId stays null when absent; TylkoZmianyIstotne is read only when present and non-null. All
	 * six values go to readProductStock in this order.
	 */
	private DataRecord getProductStock(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DateTimeValue dt = DateUtils.parse(rec.getRecord(PARAMS).optString("StartTime"));
			int lastTowId = rec.getRecord(PARAMS).getInt("LastTowId");

			Integer magId = null;
			if (rec.getRecord(PARAMS).has("MagId")) {
				magId = rec.getRecord(PARAMS).getInt("MagId");
			}

			boolean pominPrzydzialAsort = false;
			final String argPominPrzydzialAsort = "PominPrzydzialAsort";
			if (rec.getRecord(PARAMS).has(argPominPrzydzialAsort)) {
				pominPrzydzialAsort = rec.getRecord(PARAMS).getBoolean(argPominPrzydzialAsort);
			}

			boolean mMagazynier = false;
			final String argMMagazynier = "MobilnyMagazynier";
			if (rec.getRecord(PARAMS).has(argMMagazynier)) {
				mMagazynier = rec.getRecord(PARAMS).getBoolean(argMMagazynier);
			}

			boolean tylkoZmianyIstotne = false;
			final String argTylkoZmianyIstotne = "TylkoZmianyIstotne";
			if (rec.getRecord(PARAMS).hasNonNull(argTylkoZmianyIstotne)) {
				tylkoZmianyIstotne = rec.getRecord(PARAMS).getBoolean(argTylkoZmianyIstotne);
			}

			DataRecord ret = service.readProductStock(dt, lastTowId, magId, pominPrzydzialAsort, mMagazynier, tylkoZmianyIstotne);

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, ret);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Same time, product and optional warehouse parameters as getProductStock, without the extra
	 * flags.
	 */
	private DataRecord getMagazineItems(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DateTimeValue dt = DateUtils.parse(rec.getRecord(PARAMS).optString("StartTime"));
			int lastTowId = rec.getRecord(PARAMS).getInt("LastTowId");

			Integer magId = null;
			if (rec.getRecord(PARAMS).has("MagId")) {
				magId = rec.getRecord(PARAMS).getInt("MagId");
			}

			DataRecord ret = service.readMagazineItems(dt, lastTowId, magId);

			ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, ret);

			return m;
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * AsortId is required; the cursor from readAssortment is returned bare.
	 */
	private ResultCursor getAssortment(DataRecord r) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			int id = r.getRecord(PARAMS).getInt("AsortId");

			return service.readAssortment(id);
		}
		catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * ImportTime is parsed and passed to readDeliveries; the cursor is returned bare.
	 */
	private ResultCursor readConfigParamsForPos(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			DateTimeValue dt = DateUtils.parse(rec.getRecord(PARAMS).optString("ImportTime"));

			return service.readDeliveries(dt);
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Turns the field names present in Params into ConfigKeys. Unknown names are dropped, the
	 * values in Params are ignored, and the list follows the order in which the record yields its
	 * fields.
	 */
	private DataRecord getRequestedFields(final DataRecord rec) throws ServiceException{
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");

		try {
			final List<ConfigKeys> requestedKeys = new ArrayList<ConfigKeys>();
			final ConfigKeys[] keys = ConfigKeys.values();
			// keys are matched case-insensitively against the requested field names
			final Map<String, ConfigKeys> keysMap = new HashMap<String, ConfigKeys>();
			for (int i = 0; i < keys.length; i++) {
	            keysMap.put(keys[i].name().toLowerCase(), keys[i]);
            }
            for (Iterator<RecordField> it = rec.getRecord(PARAMS).fields(); it.hasNext();) {
				final ConfigKeys confKey = keysMap.get(it.next().getName().toLowerCase());
	            if ( confKey != null ) {
	            	requestedKeys.add(confKey);
	            }
            }
			final DataRecord out = service.readRequestedFields(requestedKeys);

			final ResultMap m = new ResultMap();
			m.put(RESULT_PARAM, RESULT_VALUE);
			m.put(RETURN_PARAM, out);

			return m;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * ImportTime is parsed and passed to the time-based readDocuments; the cursor is returned
	 * bare.
	 */
	private ResultCursor getDocuments(DataRecord rec) throws ServiceException {
		if (service == null) throw new ServiceException("Funkcja nie obsługiwana");
		try {
			DateTimeValue dt = DateUtils.parse(rec.getRecord(PARAMS).optString("ImportTime"));

			return service.readDocuments(dt);
		}
		catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
		catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

	/**
	 * Cursor returned directly, without an envelope.
	 */
	private ResultCursor getSalesPoints() throws ServiceException {
		if(service == null) {
			throw new ServiceException("Funkcja nie obsługiwana");
		}
		try {
			return service.readSalesPoints();
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}

    /**
     * Odczyt danych kasy z zadanego okresu
     * @param params DataRecord
     * @return ResultCursor
     * @throws ServiceException
     */
    private ResultCursor readServiceReceiptsOnMarketDb(final DataRecord params) throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }

        // StartTime, StopTime and kasaid are required; type is optional and stays null when
        // absent. Note the service takes the type before the register ID.
        DateTimeValue startTime = null;
        DateTimeValue stopTime = null;

        Integer cashRegisterIdToRead = null;
        Integer readType = null;

        try {

            startTime = DateUtils.toDateTime(params.getRecord("Params").getTimeValue("StartTime"));
            stopTime = DateUtils.toDateTime(params.getRecord("Params").getTimeValue("StopTime"));
            cashRegisterIdToRead = params.getRecord("Params").getInt("kasaid");

            if (params.getRecord("Params").has("type")) {
                readType = params.getRecord("Params").getInt("type");
            }

            return service.getPeriodReports(startTime, stopTime, readType, cashRegisterIdToRead);

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }

    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord readShopInfo(final DataRecord params) throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }

        try {

            // ShopNr is optional at two levels: a missing Params record and a Params without
            // ShopNr both leave it null for getSchemaVersions.
            Integer shopNr = null;

            if (params.has("Params") && params.getRecord("Params").has(
                    "ShopNr")) {
                shopNr = params.getRecord("Params").getInt("ShopNr");
            }

            DataRecord schemasTypesAndVersions = service
                    .getSchemaVersions(shopNr);

            ResultMap dataRecord = new ResultMap();

            dataRecord.put("Result", true);

            dataRecord.put("Return", schemasTypesAndVersions);

            return dataRecord;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }

    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord readCompanyInfo(
            final DataRecord params) throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

            // Needs no parameters; returns the service's default catalog in the envelope.
            DataRecord defaultCatalogWithPrices = service
                    .getDefaultCatalog();

            ResultMap dataRecord = new ResultMap();

            dataRecord.put("Result", true);

            dataRecord.put("Return", defaultCatalogWithPrices);

            return dataRecord;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);
        }

    }

    /**
     * @return ResultCursor
     * @throws ServiceException
     */
    private ResultCursor readUnitNames() throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

            // Cursor from getEmployees, returned without an envelope.
            return service.getEmployees();

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);
        }
    }

    /**
     * @return ResultCursor
     * @throws ServiceException
     */
    private ResultCursor readVatRates() throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

            // Cursor from getPriceLists, returned without an envelope.
            return service.getPriceLists();

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);
        }
    }

    /**
     * @return ResultCursor
     * @throws ServiceException
     */
    private ResultCursor readLotProfiles() throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

            // Cursor from getBatchProfiles, returned without an envelope.
            return service.getBatchProfiles();

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);
        }
    }

    /**
     * @return ResultCursor
     * @throws ServiceException
     */
    private ResultCursor readKsefParams() throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

            // Cursor from getKsefTokens, returned without an envelope.
            return service.getKsefTokens();

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);
        }
    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord setBlockedDocument(DataRecord params) throws ServiceException {
        // DokId and unlockDocument are both required; the flag is passed to setDocumentBlocked as
        // read and the returned record goes under Return.
        DataRecord rec;
        try {
            DataRecord data_rec = params.getRecord("Params");
            Integer dok_id = data_rec.getInt("DokId");
            boolean unblock = data_rec.getBoolean("unlockDocument");

            rec = this.service.setDocumentBlocked(dok_id, unblock);

            ResultMap result = new ResultMap();

            result.put("Result", true);

            result.put("Return", rec);

            return result;

        } catch (Exception ex) {

            throw new ServiceException(ex.getMessage(), ex);
        }
    }

    /**
     * Rozpocz\u0119cie sesji kasy (dbxStartSessionAsPrinter)
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    protected DataRecord startDbxSessionAsPrinter(final DataRecord params) throws ServiceException {


        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }

        // Defaults for optional parameters: online connection mode, no application version (empty
        // fips, null notice) and warehouse -1.
        boolean psPosPio = false;
        int printerNr = 0;
        String sApplicationType = "";
        String clientVerifyPassword = "";
        ConnectionMode connectionMode = ConnectionMode.Online;
        int[] fips = new int[0];
        ExchangeNotice version = null;
        int mag_id = -1;

        boolean psPosInvoice = false;

        try {

            // The two independence flags go through FieldUtils.getFlag; PrinterNr is required and
            // becomes the register number for the rest of the session.
            psPosInvoice = FieldUtils.getFlag(params.getRecord("Params"), "PosPremiumInvoiceIndependent");
            psPosPio = FieldUtils.getFlag(params.getRecord("Params"), "PosPremiumPaymentInOutIndependent");

            printerNr = params.getRecord("Params").getInt("PrinterNr");

            // A malformed version list is only printed, never fatal. The notice is built only from
            // exactly four numbers: for example [7, 2, 0, 15] gives a notice from those four,
            // while [7, 2] leaves it null but still reports both numbers as fips.
            if (params.getRecord("Params").has("ApplicationVersion")) {
                try {

                    DataRecordList versionsList = params.getRecord("Params").getList("ApplicationVersion");

                    fips = new int[versionsList.size()];

                    for (int i = 0; i < versionsList.size(); i++) {
                        fips[i] = ((Integer) versionsList.get(i)).intValue();
                    }

                    // wersja aplikacji podawana jest jako cztery liczby
                    if (fips.length == 4) {
                        version = ExchangeNoticeFactory.create(fips[0], fips[1], fips[2], fips[3]);
                    }

                } catch (Throwable ex) {
                    ex.printStackTrace();

                }
            }

            if (params.getRecord("Params").has("ApplicationType")) {
                sApplicationType = params.getRecord("Params").getString("ApplicationType");
            }


            // Session starts are reported for every application type except the one compared here;
            // an empty type is reported too.
            if (!sApplicationType.equalsIgnoreCase("AndroInvent") && (this.context != null)) {
                this.context.reportSessionStart(AuditSource.Pos, printerNr, DateUtils.now(), fips);
            }

            // DocumentWriteMode, when present, is converted by name; otherwise the mode stays
            // Online.
            if (params.getRecord("Params").has("DocumentWriteMode")) {
                String md = params.getRecord("Params").getString("DocumentWriteMode");
                connectionMode = ConnectionMode.fromName(md);
            }

            // ClientVerifyPassword is read unconditionally; MagId is read only for the same
            // excluded application type and otherwise stays -1.
            clientVerifyPassword = params.getRecord("Params").getString("ClientVerifyPassword");
            if (sApplicationType.equalsIgnoreCase("AndroInvent") && params.getRecord("Params").has("MagId")) {
                mag_id = params.getRecord("Params").getInt("MagId");
            }


        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }

        try {

            // Stored before the service session starts, so logPrefix, passed just below, already
            // carries the number.
            this.cashRegisterNumber = printerNr;



            // prepareSession runs before startSession; any throwable from either is wrapped in
            // ServiceException.
            this.service.prepareSession();


            this.service.startSession(printerNr, sApplicationType, connectionMode,
                    psPosInvoice, this.logPrefix(), version, psPosPio, mag_id);

        } catch (Throwable ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }

        DataRecord fpDev = null;
        try {
            // Printer info may be null; the reply then starts from an empty map.
            fpDev = this.service.getPrinterInfo();

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);
        }

        // Marks the session as open; stopDbxSession sets the finished flag back to true.
        this.service.refreshRegisterInfo();

        this.service.setSessionFinished(false);


        UUID posDbUuid = null;




        try {
            // Records the application type and version numbers, then reads the store database's
            // UUID for the reply.
            this.service.registerApplication(sApplicationType, fips);

            posDbUuid = this.service.getDatabaseUuid();

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);
        }

        ResultMap dataRecord = new ResultMap();

        dataRecord.put("Result", true);

        ResultMap returnMap = new ResultMap();

        // When printer info exists its fields form the base of the reply, and the capability flags
        // below are added to that same map.
        if (fpDev != null) {
            returnMap = DbValues.toResultMap(fpDev);
        }

        returnMap.put("IsLotControlSupported", this.service.isLotControlSupported());
        returnMap.put("IsInventoryDefaultTypeFull", this.service.isInventoryDefaultTypeFull());
        returnMap.put("InternalReturnDocumentOnPurchasePrice", this.service.getInternalReturnDocumentOnPurchasePrice());
        returnMap.put("IsPriceFifoInThePriceStore", this.service.isPriceFifoInThePriceStore());
        returnMap.put("ImportMMDocumentsBeforeDay", this.service.getImportMmDocumentsBeforeDay());
        returnMap.put("RegulyRabatowe", this.service.hasDiscountRules());
        returnMap.put("PcLoyaltyResourcesUrl", this.service.getPcLoyaltyResourcesUrl());
        returnMap.put("IsPCLPeriodicityRuleSupported", this.service.isPclPeriodicityRuleSupported());

        try {
            returnMap.put("FakturaDoParInfo", this.service.getInvoiceForReceiptInfo());

        } catch (Throwable ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }




        // A non-empty challenge is signed through PasswordCipher and returned as
        // ClientVerifyResponse; an empty one adds nothing.
        if (clientVerifyPassword.length() > 0) {
            try {
                String signed = PasswordCipher.sign(clientVerifyPassword,
                        "Serwer nie odpowiada");
                returnMap.put("ClientVerifyResponse", signed);
            } catch (CipherException cibx) {
                throw new ServiceException(cibx.getMessage(), cibx);
            }
        }

        // A missing database UUID is sent as an empty string.
        returnMap.put("PosDbUUID", (posDbUuid == null) ? "" : posDbUuid.toString());
        dataRecord.put("Return", returnMap);
        logger.log(Level.INFO, logPrefix() + "[dbxStartSessionAsPrinter]");

        return dataRecord;

    }

    /**
     * Pobieranie dokumentu wg id
     * @param params DataRecord
     * @return DataRecord
     * @throws DbException
     */
    public DataRecord readDocumentById(final DataRecord params) throws DbException {

        // Public helper: dokId defaults to 0 when Params or dokId is absent or null, and JSON
        // errors are only printed, so the document lookup always runs. It also marks the session
        // as not finished.
        int dokId = 0;

        try {

            if (params.has("Params") && params.get("Params") != null) {

                DataRecord dataRecord = params.getRecord("Params");

                if (dataRecord.has("dokId") && dataRecord.get("dokId") != null) {
                    dokId = dataRecord.getInt("dokId");
                }
            }

        } catch (final JsonException jex) {
            jex.printStackTrace();
        }

        this.service.setSessionFinished(false);
        return DbValues.toResultMap(this.service.getDocument(dokId));
    }

    /**
     * Zako\u0144czenie sesji kasy (dbxStopSession)
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord stopDbxSession(final DataRecord params) throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }


        logger.log(Level.INFO, logPrefix() + "[dbxStopSession] prepare");

        // Lot control is finished first when supported; a database error there is only printed and
        // the shutdown continues.
        if (this.service.isLotControlSupported()) {



            try {
                this.service.finishLotControl();


            } catch (DbException dbe) {
                dbe.printStackTrace();
            }



        }

        DateTimeValue now = DateUtils.now();

        // The stop is reported with one timestamp, reused for the communication-success report
        // below.
        if (this.context != null) {
            this.context.reportSessionStop(AuditSource.Pos, this.service.getRegisterNumber(), now);
        }

        // The branches differ in which timestamp they save: without communication errors the
        // success time, otherwise the error time. In both, the client's
        // saveLastCommunicationSuccessTime flag decides whether anything is saved, and any failure
        // is logged at INFO and ignored.
        if (!this.service.hasCommunicationErrors()) {

            try {

                if ((params != null)
                        && (params.getRecord("Params") != null)
                        && params.getRecord("Params").has("saveLastCommunicationSuccessTime")
                        && params.getRecord(
                        "Params").getBoolean("saveLastCommunicationSuccessTime")) {
                    this.service.saveLastCommunicationSuccessTime();
                }

            } catch (Throwable t) {
                logger.log(Level.INFO, "[dbxStopSession.saveLastSuccess]", t);
            }

            if (this.context != null) {
                this.context.reportCommunicationSuccess(this.service.getRegisterNumber(), now);
            }

        } else {

            try {

                if ((params != null)
                        && (params.getRecord("Params") != null)
                        && params.getRecord("Params").has("saveLastCommunicationSuccessTime")
                        && params.getRecord(
                        "Params").getBoolean("saveLastCommunicationSuccessTime")) {
                    this.service.saveLastCommunicationErrorTime();
                }

            } catch (Throwable t) {
                logger.log(Level.INFO, "[dbxStopSession.saveLastError]", t);
            }
        }



        // Register state is written back before the session is marked finished and released.
        saveRegisterState();

        this.service.setSessionFinished(true);


        try {
            // A failure in finishSession is logged at SEVERE; releaseSession still runs and the
            // reply is still Result true.
            this.service.finishSession();

        } catch (Throwable t) {
            logger.log(Level.SEVERE, t.getMessage(), t);
        }

        this.service.releaseSession();

        logger.log(Level.INFO, logPrefix() + "[dbxStopSession] stopped");

        ResultMap dataRecord = new ResultMap();

        dataRecord.put("Result", true);

        dataRecord
                .put("Return", new ResultMap());

        return dataRecord;

    }

    /**
     * Zapisanie stanu rejestru kasowego
     */
    private void saveRegisterState() {

        // Does nothing unless initExchangeSession2 set currentRegister earlier on this instance.
        if (this.currentRegister == null) {
            return;
        }

        try {

            this.openAdminDatabase();





                // These four settings are read from the store database in one call; a key whose
                // value comes back null leaves the matching register field unchanged.
                String[] keys = {"Pos7_TypAplikacji", "Pos7_NumerWersji",
                        "Pos7_OstatniaPrawidlowaKomunikacja",
                        "mPos_OstatnieArchiwum"};

                HashMap<String, String> dictionary = this.service.readSettings(keys);

                // The register is re-read from the admin database by ID, and only the four fields
                // below are changed before it is saved.
                CashRegister register = this.adminDb.readRegister(this.currentRegister.getId().intValue());

                String s = dictionary.get(keys[0]);

                if (s != null) {
                    register.setApplicationType(s);
                }

                s = dictionary.get(keys[1]);

                if (s != null) {
                    register.setVersion(s);
                }

                s = dictionary.get(keys[2]);

                // Timestamps are parsed with DocumentService.dateTimePattern only when non-empty;
                // an unparsable value throws, the save is skipped and the error is logged.
                if ((s != null) && (s.length() > 0)) {
                    DateTimeValue lastSuccess = DateUtils.parse(DocumentService.dateTimePattern, s);

                    register.setLastCommunication(
                            lastSuccess);

                }

                s = dictionary.get(keys[3]);

                if ((s != null) && (s.length() > 0)) {
                    DateTimeValue lastArchive = DateUtils.parse(DocumentService.dateTimePattern, s);

                    register.setLastArchive(lastArchive);

                }

                this.adminDb.saveRegister(register);

                this.closeAdminDatabase();



        } catch (Throwable t) {
            logger.log(Level.SEVERE, t.getMessage(), t);
        }

        // Cleared in every case, so a second stop on the same instance writes nothing.
        this.currentRegister = null;

    }

    /**
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord readAllocateFlag() throws ServiceException {


        // Returns the service's product-group allocation flag under
        // GetInfoAllocateProductGroupOnPos.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }

        boolean allocateProductGroup = this.service.isAllocateProductGroupOnPos();

        ResultMap map = new ResultMap();

        ResultMap returnMap = new ResultMap();

        map.put("Result", true);

        returnMap.put(
                "GetInfoAllocateProductGroupOnPos",
                allocateProductGroup);
        map.put("Return", returnMap);
        return map;
    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord sendCorrectionFormula(final DataRecord params) throws ServiceException {


        // Passes Params to saveSaleDocument and returns its record under Return.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

            DataRecord dataRecord = this.service
                    .saveSaleDocument(params.getRecord("Params"));

            ResultMap result = new ResultMap();

            result.put("Result", true);
            result.put("Return", dataRecord);

            return result;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }

    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord sendFormula(final DataRecord params) throws ServiceException {

        // Passes Params to saveDocument and returns its record under Return.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

            DataRecord retval = this.service
                    .saveDocument(params.getRecord("Params"));

            ResultMap drec = new ResultMap();

            drec.put("Result", true);
            drec.put(
                    "Return", retval);

            return drec;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }

    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord processFiscalReportCopy(final DataRecord params) throws ServiceException {


        // Passes Params to addFiscalReportCopy and returns its result under Return.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {
            DataRecord addZetCopyResult = this.service
                    .addFiscalReportCopy(params.getRecord("Params"));

            ResultMap dataRecord = new ResultMap();

            dataRecord.put("Result", true);

            dataRecord.put("Return",
                    addZetCopyResult);

            return dataRecord;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }

    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord deleteFiscalReportCopy(final DataRecord params) throws ServiceException {

        // Passes Params to removeFiscalReportCopy and returns its result under Return.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }

        try {
            DataRecord getZetCopyResult = this.service
                    .removeFiscalReportCopy(params.getRecord("Params"));

            ResultMap dataRecord = new ResultMap();

            dataRecord.put("Result", true);

            dataRecord.put("Return",
                    getZetCopyResult);

            return dataRecord;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }

    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord sendReceipt(final DataRecord params) throws ServiceException {


        // Passes Params to saveReceipt and returns its record under Return.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }

        try {
            DataRecord dataRecord = this.service
                    .saveReceipt(params.getRecord("Params"));

            ResultMap result = new ResultMap();

            result.put("Result", true);
            result.put("Return", dataRecord);

            return result;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }
    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord sendDomesticRelease(final DataRecord params) throws ServiceException {


        // Passes Params to saveRwDocument and returns its record under Return.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }

        try {
            DataRecord rwDocumentResult = this.service
                    .saveRwDocument(params.getRecord("Params"));

            ResultMap dataRecord = new ResultMap();

            dataRecord.put("Result", true);

            dataRecord.put("Return",
                    rwDocumentResult);

            return dataRecord;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }
    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord sendExternalRelease(final DataRecord params) throws ServiceException {


        // saveWzDocument returns a ResultMap, placed under Return as is.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }

        try {

            ResultMap saveWzResult = this.service.saveWzDocument(
                    params.getRecord("Params"));

            ResultMap drec = new ResultMap();

            drec.put("Result", true);

            drec.put("Return", saveWzResult);

            return drec;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }
    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord sendInvoice(final DataRecord params) throws ServiceException {

        // Passes Params to saveInvoiceDocument and returns its record under Return.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }

        try {

            DataRecord saveFvResult = this.service
                    .saveInvoiceDocument(params.getRecord("Params"));

            ResultMap result = new ResultMap();

            result.put("Result", true);

            result.put("Return",
                    saveFvResult);

            return result;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }
    }





    /**
     * Obs\u0142uga dbxSendReceiptRefundInvoice
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord sendReceiptRefundInvoice(final DataRecord params) throws ServiceException {

        // The dispatcher calls this without a following account check; the error message names the
        // command.
        if (service == null) {
            throw new ServiceException(
                    "Funkcja dbxSendReceiptRefundInvoice nie obs\u0142ugiwana");
        }

        try {

            DataRecord saveInxResult = this.service
                    .saveReceiptRefundInvoice(params.getRecord("Params"));

            ResultMap map = new ResultMap();

            map.put("Result", true);

            map.put("Return", saveInxResult);

            return map;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }

    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord sendReceiptBill(final DataRecord params) throws ServiceException {


        // Passes Params to saveDocumentRecord; database errors are printed before being wrapped.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }

        try {

            DataRecord dataRecord = this.service
                    .saveDocumentRecord(params.getRecord("Params"));

            ResultMap result = new ResultMap();

            result.put("Result", true);

            result.put("Return", dataRecord);

            return result;

        } catch (final DbException dbex) {
            dbex.printStackTrace();
            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }

    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord sendStatus(final DataRecord params) throws ServiceException {

        // Saves the station state; the reply carries an empty Return map.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }

        try {
            this.service.saveStatus(params.getRecord("Params"));

            ResultMap map = new ResultMap();

            map.put("Result", true);
            map.put("Return", new ResultMap());

            return map;

        } catch (final DbException dbex) {
            dbex.printStackTrace();
            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }

    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord sendDailyFiscalReport(final DataRecord params) throws ServiceException {


        // Stores the record through storeDocumentRecord; the reply carries an empty Return map.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }

        try {

            this.service.storeDocumentRecord(params.getRecord("Params"));

            ResultMap result = new ResultMap();

            result.put("Result", true);

            result.put("Return", new ResultMap());

            return result;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }

    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord sendReceiptRefund(final DataRecord params) throws ServiceException {


        // Passes Params to saveReturnReceipt and returns its record under Return.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

            DataRecord saveRctxResult = this.service
                    .saveReturnReceipt(params.getRecord("Params"));


            ResultMap result = new ResultMap();

            result.put("Result", true);
            result.put("Return", saveRctxResult);

            return result;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }
    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord sendServiceReceipt(final DataRecord params) throws ServiceException {


        // Saves the service receipt; the reply carries an empty Return map.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

            this.service.saveServiceReceipt(params.getRecord("Params"));


            ResultMap result = new ResultMap();

            result.put("Result", true);

            result.put("Return", new ResultMap());

            return result;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }
    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord sendShiftClearingDoc(final DataRecord params) throws ServiceException {


        // Result is put before generateCashierClearing runs; if that call throws, the partly built
        // map is dropped and ServiceException is thrown.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

            ResultMap result = new ResultMap();

            result.put("Result", true);
            result.put("Return",
                    this.service.generateCashierClearing(params.getRecord("Params")));

            return result;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }
    }

    /**
     * @param params DataRecord
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord sendPartClearingDoc(final DataRecord params) throws ServiceException {


        // Same shape as the shift clearing, calling savePartialClearing.
        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

            ResultMap result = new ResultMap();

            result.put("Result", true);
            result.put("Return",
                    this.service.savePartialClearing(params.getRecord("Params")));

            return result;

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);

        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }
    }

    /**
     * Saves a monitoring value change; success carries an empty Return map.
     */
    private DataRecord executeCommand( DataRecord input_params ) throws ServiceException {
        ResultMap result = null;

        // Czy obsluga dostepna
        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        // Obsluga
        try {
            this.service.saveMonitoringValueChange(input_params.getRecord("Params"));

            result = new ResultMap();
            result.put("Result", true);
            result.put("Return", new ResultMap());
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }


    /**
     * A malformed PosDbUUID makes UUID.fromString throw, wrapped below. An unknown UUID returns a
     * map holding only IsError true, with no Result key; a known one returns Result true and an
     * empty Return.
     */
    private DataRecord checkPosDbUuid(DataRecord input_params) throws ServiceException {
        ResultMap result = null;

        // Czy obsluga dostepna
        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        // Obsluga
        try {
            UUID use_db_uuid = UUID.fromString( input_params.getRecord("Params").getString("PosDbUUID") );

            Object db_loc = service.findPosDatabase(use_db_uuid);
            if ( db_loc == null ) {
                result = new ResultMap();
                result.put("IsError", true);
                return result;
            }

            result = new ResultMap();
            result.put("Result", true);
            result.put("Return", new ResultMap());
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }


    /**
     * Reads DocType and ExtType from the request root; the counter from readDocumentCounter is
     * returned under DocumentCounter.
     */
    private DataRecord peekDocumentCounter( DataRecord request ) throws ServiceException {
        ResultMap result = null;
        int doc_number;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            ReceiptType doc_type = this.parseDocType( request.getString("DocType") );
            int pos_id = request.getInt("ExtType");

            doc_number = this.service.readDocumentCounter(doc_type, pos_id );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("DocumentCounter", doc_number);
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Same request shape as peekDocumentCounter but calls incrementDocumentCounter.
     */
    private DataRecord nextDocumentCounter( DataRecord request ) throws ServiceException {
        ResultMap result = null;
        int doc_number;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            ReceiptType doc_type = this.parseDocType( request.getString("DocType") );
            int pos_id = request.getInt("ExtType");

            doc_number = this.service.incrementDocumentCounter(doc_type, pos_id );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("DocumentCounter", doc_number);
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * TowId and quantity come from the request root; the quantity is converted to Money before the
     * availability check.
     */
    private DataRecord checkQuantityAvailable( DataRecord request ) throws ServiceException {
        ResultMap result = null;
        boolean is_avaliable;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            int tow_id = request.getInt("TowId");
            Money quantity = Money.valueOf( request.getDecimal("quantity") );
            is_avaliable = this.service.isQuantityAvailable( tow_id, quantity );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("quantityIsAvailable", is_avaliable);
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Adds the required negativeQuantityAllowed flag to the availability check.
     */
    private DataRecord checkQuantityAvailableWithNegative( DataRecord request ) throws ServiceException {
        ResultMap result = null;
        boolean is_avaliable;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            int tow_id = request.getInt("TowId");
            Money quantity = Money.valueOf( request.getDecimal("quantity") );
            boolean negative_allowed = request.getBoolean("negativeQuantityAllowed");
            is_avaliable = this.service.isQuantityAllowed( tow_id, quantity, negative_allowed );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("quantityIsAvailable", is_avaliable);
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }


    /**
     * Returns the current quantity of TowId under quantity.
     */
    private DataRecord getQuantity( DataRecord request ) throws ServiceException {
        ResultMap result = null;
        Money quantity = null;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            int tow_id = request.getInt("TowId");
            quantity = this.service.getQuantity( tow_id );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("quantity", quantity.toValue());
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }


    /**
     * IsIncome gives the direction of the change and PurchasePrice is required; Return echoes the
     * requested quantity, not a resulting stock level.
     */
    private DataRecord registerQuantityChange( DataRecord request ) throws ServiceException {
        ResultMap result = null;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            int tow_id = request.getInt("TowId");
            Money quantity = Money.valueOf( request.getDecimal("quantity") );
            boolean is_income = request.getBoolean("IsIncome");
            Money purch_price = Money.valueOf( request.getDecimal("PurchasePrice") );
            this.service.registerQuantityChange( tow_id, quantity, is_income, purch_price );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("quantity", quantity.toValue());
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Return echoes the quantity that was removed.
     */
    private DataRecord decreaseQuantity( DataRecord request ) throws ServiceException {
        ResultMap result = null;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            int tow_id = request.getInt("TowId");
            Money quantity = Money.valueOf( request.getDecimal("quantity") );
            this.service.decreaseQuantity( tow_id, quantity );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("quantity", quantity.toValue());
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Return echoes the quantity that was added back.
     */
    private DataRecord increaseQuantity( DataRecord request ) throws ServiceException {
        ResultMap result = null;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            int tow_id = request.getInt("TowId");
            Money quantity = Money.valueOf( request.getDecimal("quantity") );
            this.service.increaseQuantity( tow_id, quantity );

            result = new ResultMap();
            result.put("Result", true);
            ResultMap return_part = new ResultMap();
            return_part.put("quantity", quantity.toValue());
            result.put("Return", return_part);
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Passes Params to executeRequest and returns its result under Return.
     */
    private DataRecord forwardRequest( DataRecord request ) throws ServiceException {
        ResultMap result = null;

        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            result = new ResultMap();
            result.put("Result", true);
            result.put("Return", this.service.executeRequest( request.getRecord("Params") ));
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }

        return result;
    }

    /**
     * Case-insensitive match against each ReceiptType's toString. An unmatched string falls back
     * to CANCEL_RECEIPT rather than failing, and a null string throws NullPointerException.
     */
    private ReceiptType parseDocType(String doc_type_str) {
        for ( ReceiptType item : ReceiptType.values() ) {
            if ( doc_type_str.compareToIgnoreCase(item.toString()) == 0 ) return item;
        }

        return ReceiptType.CANCEL_RECEIPT;
    }

    /**
     * StartTime goes through getDateTime and DateUtils.fromValue; LastKontrId is required and
     * readAllCustomerAccount counts only when it is a real Boolean.
     */
    private DataRecord readCustomerAccounts( DataRecord request ) throws ServiceException {
        if (this.service == null) throw new ServiceException("Funkcja nie obsługiwana");

        try {
            DataRecord params = request.getRecord("Params");

            DateTimeValue start_time = DateUtils.fromValue( params.getDateTime("StartTime") );
            int last_customer = params.getInt("LastKontrId");
            boolean read_all = false;
            String read_all_key = "readAllCustomerAccount";
            if ( params.containsKey(read_all_key) && (params.get(read_all_key)!=null) && ( params.get(read_all_key) instanceof Boolean) ) {
                read_all = params.getBoolean(read_all_key);
            }

            DataRecord customer_accounts = this.service.readCustomerAccounts(start_time, last_customer, read_all);

            ResultMap result = new ResultMap();
            result.put("Result", true);
            result.put("Return", customer_accounts);

            return result;
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Connectivity probe: checks the admin database when present, otherwise the store database,
     * then opens and closes the central transport. Each failure becomes an Exception with its own
     * message and is rethrown unchecked through rethrow, despite the declared exception list.
     */
    @Override
    public void connect() throws ClassNotFoundException, SQLException, DbException, CipherException {
        try{
            if ( this.adminDb != null ) {  // Polaczenie z baza administracyjna CMarket
                if ( !this.adminDb.isConnected() ) this.adminDb.connect();
                boolean admin_connected = this.adminDb.isConnected();
                this.adminDb.disconnect();
                if ( !admin_connected ) throw new Exception("[StoreChainServerDs] Brak połączenia z bazą administracyjną CMarket");
            } else if ( this.service != null ) {  // Polaczenie z baza PC Market'a
                if ( !this.service.isConnected() ) this.service.connect();
                    this.service.setActive(true);

                boolean db_connected = this.service.isDatabaseAvailable();
                this.service.disconnect();
                if ( !db_connected ) {
                    throw new Exception("[StoreChainServerDs] Brak połączenia z bazą PC Market'a");
                }
            }

            // Sprawdzenie polaczenia z baza Centrali
            try{
                this.openTransport();
                this.closeTransport();
            }catch(ServiceException e){
                throw new Exception("[StoreChainServerDs] Brak połaczenia z bazą Centrali", e);
            }
        }catch(Throwable e){
            throw rethrow(e);
        }
    }


    /**
     * Builds 24 characters, each drawn from the 16 hex digits by SecureRandom, which gives 96
     * random bits. The key replaces any earlier one in sessionKey and is returned to the client
     * under KluczHasla.
     */
    private DataRecord generateSessionKey (DataRecord params) throws ServiceException{
        String session_key;

        try{
            session_key = "";
            String[] hex_digits = {"0","1","2","3","4","5","6","7","8","9","a","b","c","d","e","f"};

            SecureRandom rand_gen;

            rand_gen = new SecureRandom();

            for(int i=0; i<24; i++){
                session_key = session_key + hex_digits[rand_gen.nextInt(16) ];
            }
            this.sessionKey = session_key;

            ResultMap result = new ResultMap();
            ResultMap result_part = new ResultMap();
            result_part.put("KluczHasla", session_key);
            result.put("Result", true);
            result.put("Return", result_part);
            return result;
        }catch(Exception e){
            logger.log(Level.INFO, "[TStoreChainServerDs.clPosLoginRequest] " + e.getMessage(), e);
            throw new ServiceException(e.getMessage(), e);
        }
    }

    /**
     * Chooses the JDBC driver and URL from the server type: the jTDS SQL Server form, or the
     * MariaDB form with UTF-8 options appended. For any other type both strings stay empty and
     * configureConnection is still called; the database name is passed twice.
     */
    private void openConnection( DatabaseServer db_engine, DatabaseConfig db_name ) throws DbException{
        String db_driver = "";
        String db_url = "";

        if( db_engine.getType() == DatabaseServer.TYPE_TWO ) {
            db_driver = "net.sourceforge.jtds.jdbc.Driver";
            db_url = "jdbc:jtds:sqlserver://" + db_engine.getHost() + "/" + db_name.getName();
        } else if( db_engine.getType() == DatabaseServer.TYPE_ONE ) {
            db_driver = "org.mariadb.jdbc.Driver";
            db_url = "jdbc:mariadb://" + db_engine.getHost() + "/" + db_name.getName() +"?useUnicode=yes&characterEncoding=UTF-8";
        }

        service.configureConnection(db_driver, db_name.getName(), db_url, db_name.getName());
    }

    /**
     * Unregisters a register: looks up the account, checks the password hash, finds the register
     * and the database server, then removes the register from the admin database and from the
     * store database.
     */
    private DataRecord initExchangeSession( DataRecord params ) throws ServiceException{
        ResultMap result = new ResultMap();
        ResultMap result_part = new ResultMap();

        try {
            params = params.getRecord("Params");

            String sess_name = params.getString("NazwaKonta");
            int reg_id = params.getInt("NrKasy");
            logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta="+sess_name+", NrKasy="+Integer.toString(reg_id));

            String pc_guid = params.getString("HasloWymiany");

            CashRegister register;
            DatabaseServer db_server;
            // Each failed lookup returns Result true with WynikWyrejestrowania false and its own
            // code: -1 account, -2 password, -3 register, -16 server.
            DatabaseConfig db_name = adminDb.findDatabaseConfig(sess_name);
            if ( db_name == null ) {
                // Nie znaleziono bazy po podanej nazwie konta
                // Zwrotka o niezwyklym zakonczeniu pracy uslugi
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta="+sess_name+", NrKasy="+Integer.toString(reg_id)+"; Nie znaleziono bazy wg podanej nazwy konta");
                result_part.put("WynikWyrejestrowania", false);
                result_part.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta:\n\r"+sess_name);
                result_part.put("ErrorCode", -1);
                result.put("Result", true);
                result.put("Return", result_part);
                return result;
            } else if ( !pc_guid.equalsIgnoreCase( CommandNames.md5Hash( DatabaseConfig.decryptPassword(db_name.getScsPassword()), sessionKey) ) ) {
                // Nieprawidlowe haslo wymiany danych
                // Zwrotka o niezwyklym zakonczeniu pracy uslugi
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta="+sess_name+", NrKasy="+Integer.toString(reg_id)+"; Podane haslo wymiany danych jest nieprawidlowe");
                result_part.put("WynikWyrejestrowania", false);
                result_part.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
                result_part.put("ErrorCode", -2);
                result.put("Result", true);
                result.put("Return", result_part);
                return result;
            } else if ( (register = adminDb.findCashRegisterByName(db_name.getId(), Integer.toString(reg_id)) ) == null  ) {
                // Nie znaleziono zarejestrowanej kasy o podanym numerze
                // Zwrotka o niezwyklym zakonczeniu pracy uslugi
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta="+sess_name+", NrKasy="+Integer.toString(reg_id)+"; Nie znaleziono zarejestrowanej kasy o podanym numerze");
                result_part.put("WynikWyrejestrowania", false);
                result_part.put("ErrorMsg", "Nie znaleziono zarejestrowanej kasy o podanym numerze: "+Integer.toString(reg_id));
                result_part.put("ErrorCode", -3);
                result.put("Result", true);
                result.put("Return", result_part);
                return result;
            } else if ( (db_server = adminDb.findDatabaseServer(db_name.getServerId())) == null  ) {
                // Nie znaleziono definicji silnika bazy danych
                // Zwrotka o niezwyklym zakonczeniu pracy uslugi
                logger.log(Level.INFO, "Inicjacja sesji: NazwaKonta="+sess_name+", NrKasy="+Integer.toString(reg_id)+"; Nie znaleziono definicji silnika bazy danych");
                result_part.put("WynikWyrejestrowania", false);
                result_part.put("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
                result_part.put("ErrorCode", -16);
                result.put("Result", true);
                result.put("Return", result_part);
                return result;
            }

            // The success reply is filled in before the removal is tried; if removal fails, the
            // catch below overwrites the same keys with failure values and code -14.
            DateTimeValue serv_time = adminDb.getServerTime();
            result_part.put("WynikWyrejestrowania", true);
            result_part.put("CzasSerwera", serv_time.toDate());
            result_part.put("NrKasy", reg_id);
            result.put("Result", true);
            result.put("Return", result_part);

            try{
                // The admin record is removed first, then the store connection is pointed at the
                // account and told to drop the register; the finally disconnects the store
                // connection whether or not that second step succeeds.
                adminDb.removeCashRegister(register);

                // Wycofanie rejestracji kasy w bazie PC Market'a
                try{
                    this.openConnection(db_server, db_name);
                    this.service.unregisterCashRegister(register.getPosId());
                }finally{ // Koniec operacji wycofywania rejestracji
                    service.disconnect();
                }
            }catch(Throwable e){
                logger.log(Level.INFO, "Rejestracja kasy: Nie udalo sie wyrejestrowac kasy", e);
                result_part.put("WynikWyrejestrowania", false);
                result_part.put("ErrorMsg", "Nie udało się wyrejestrować kasy");
                result_part.put("ErrorCode", -14);
                result.put("Result", true);
                result.put("Return", result_part);
                return result;
            }
            logger.log(Level.INFO, "Wyrejestrowanie kasy: Kasa wyrejestrowana");
            return result;
        } catch (Exception e) {
            logger.log(Level.INFO, "[TStoreChainServerDs.clPosInitExchangeSession] " + e.getMessage(), e);
            throw new ServiceException(e.getMessage(), e);
        }
    }

	/**
	 * Registers a register for an account. Refusals return Result true with WynikRejestracji false
	 * and an ErrorCode; only unexpected exceptions throw. The checks run in a fixed order:
	 * account, password, engine, subscription, limits, serialization, servers.
	 */
	private DataRecord registerPosCash(DataRecord request) throws ServiceException {
		ResultMap result = new ResultMap();
		ResultMap returnMap = new ResultMap();

		try {
			DataRecord params = request.getRecord("Params");

			String accountName = params.getString("NazwaKonta");

			// NrKasy is optional; without it the register is found or created by ECR number or
			// device ID further down.
			Integer registerNumber = null;
			if (params.hasKey("NrKasy"))
				registerNumber = params.getInteger("NrKasy");

			String exchangePassword = params.getString("HasloWymiany");
			String ecrNumber = (params.hasKey("NumerUnikatowyEcr") ? params.getString("NumerUnikatowyEcr") : "");
			String deviceId = (params.hasKey("IdUrzadzenia") ? params.getString("IdUrzadzenia") : "");
			// ApplicationType and NrWersji become empty strings when absent or null.
			String appType = ((params.hasKey("ApplicationType") && params.getValue("ApplicationType") != null) ? params.getString("ApplicationType") : "");

			String version = "";
			if (params.hasKey("NrWersji") && params.getValue("NrWersji") != null)
				version = params.getString("NrWersji");

			logger.log(Level.INFO, "Rejestracja kasy: start, Typ aplikacji: " + appType + ", NazwaKonta=" + accountName + ", NrKasy=" + (registerNumber == null ? "null" : Integer.toString(registerNumber.intValue())) + ", NrWersji=" + version);

			DatabaseConfig account = adminDb.loadByName(accountName);
			if (account == null) {
				logger.log(Level.INFO, "Rejestracja kasy: Nie znaleziono bazy wg podanej nazwy konta");
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta: " + accountName);
				returnMap.put("ErrorCode", Integer.valueOf(-1));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			// the exchange password is a hash of the account's stored password and the session key
			if (!exchangePassword.equalsIgnoreCase(CommandNames.md5Hash(DatabaseConfig.decryptPassword(account.getScsPassword()), sessionKey))) {
				logger.log(Level.INFO, "Rejestracja kasy: Podane haslo wymiany danych jest nieprawidlowe");
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
				returnMap.put("ErrorCode", Integer.valueOf(-2));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			// Engine, subscription and subscription-state checks follow; the two subscription
			// refusals share code -8 and differ only in message.
			DatabaseServer engine = adminDb.loadRecord(account.getRdbmsId().intValue());
			if (engine == null) {
				logger.log(Level.INFO, "Rejestracja kasy: NazwaKonta=" + accountName + "; Nie znaleziono definicji silnika bazy danych");
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
				returnMap.put("ErrorCode", Integer.valueOf(-5));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			SubscriptionRecord subscription = adminDb.loadCashDeskLimit(account.getDbId());
			if (subscription == null) {
				logger.log(Level.INFO, "Rejestracja kasy: NazwaKonta=" + accountName + "; Brak aktywnej subskrypcji");
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Brak aktywnej subskrypcji");
				returnMap.put("ErrorCode", Integer.valueOf(-8));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			if (!subscription.isActive()) {
				logger.log(Level.INFO, "Rejestracja kasy: NazwaKonta=" + accountName + "; Stan uslugi nie pozwala na rejestrację kasy");
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Stan uslugi nie pozwala na rejestrację kasy");
				returnMap.put("ErrorCode", Integer.valueOf(-8));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			// an already registered register does not count against the subscription limit
			int existing = 0;
			// Only the path without NrKasy looks for an existing register here, by ECR number
			// first and device ID second; one with a registration date sets existing to 1, and a
			// lookup error ends the call with code -8.
			if (registerNumber == null) {
				try {
					CashRegister cashRegister = null;
					if (ecrNumber.length() > 0)
						cashRegister = adminDb.findCashRegister(account.getDbId().intValue(), ecrNumber);
					if (cashRegister == null && deviceId.length() > 0)
						cashRegister = adminDb.findCashRegisterByCode(account.getDbId().intValue(), deviceId);
					if (cashRegister != null && cashRegister.getRegisteredDate() != null)
						existing = 1;

				} catch (Throwable ex) {
					logger.log(Level.INFO, "Rejestracja kasy: NazwaKonta=" + accountName + "; Blad podczas kontroli istnienia kasy; NrEcr=" + ecrNumber + "; IdUrz=" + deviceId + "; Blad=" + ex.getMessage(), ex);
					returnMap.put("WynikRejestracji", Boolean.valueOf(false));
					returnMap.put("ErrorMsg", "Blad podczas kontroli istnienia kasy");
					returnMap.put("ErrorCode", Integer.valueOf(-8));
					result.put("Result", Boolean.valueOf(true));
					result.put("Return", returnMap);
					return result;
				}
			}

			// Worked example: limit 5 with 5 registers counted refuses with -12 when existing is
			// 0, and passes when existing is 1 because the comparison is then skipped.
			int registeredCount = adminDb.countCashRegisters(account.getDbId().intValue());
			if (existing == 0 && registeredCount >= subscription.spec.getLimit().intValue()) {
				logger.log(Level.INFO, "Rejestracja kasy: NazwaKonta=" + accountName + "; Przekroczony limit ilosci kas nie pozwala na rejestrację kasy; Limit=" + subscription.spec.getLimit() + "; ilosc kas konta=" + registeredCount);
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Limit ilości kas wykorzystany: " + subscription.spec.getLimit() + ". " + "Aby zarejestrować kolejną kasę zwiększ ilość kas w subskrypcji");
				returnMap.put("ErrorCode", Integer.valueOf(-12));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			// Every serialization parameter is copied into the reply list. Two are also picked out
			// by name: the register-count parameter in its group gives maxRegisters (an unparsable
			// value is logged and leaves it null), and the dealer tax-number parameter gives
			// dealerNip.
			JsonArray paramList = new JsonArray(JsonType.STRUCT);
			String dealerNip = null;
			Integer maxRegisters = null;

			SerialParam[] serialParams = adminDb.loadTaxRates(account.getDbId());
			for (int i = 0; i < serialParams.length; i++) {
				SerialParam serialParam = serialParams[i];

				ResultMap param = new ResultMap();
				param.put("Grupa", serialParam.getGroup());
				param.put("Nazwa", serialParam.getName());
				param.put("Wartosc", serialParam.getValue());
				param.put("CzyChroniony", Boolean.valueOf(serialParam.isProtected()));
				paramList.add(param);

				if (serialParam.getName().equalsIgnoreCase("IloscKasPos7") && serialParam.getGroup().equalsIgnoreCase("ModulyDod")) {
					try {
						maxRegisters = Integer.parseInt(serialParam.getValue());
					} catch (Throwable ex) {
						logger.log(Level.SEVERE, "Bledna wartosc parametru serializacji IloscKasPos7");
					}
				}

				if (serialParam.getName().equalsIgnoreCase("NipDealera"))
					dealerNip = serialParam.getValue();
			}

			// An account with no serialization parameters is refused with -4 before any register
			// is touched.
			if (paramList.size() == 0) {
				logger.log(Level.INFO, "Rejestracja kasy: Brak parametrów serializacyjnych");
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Brak parametrów serializacyjnych");
				returnMap.put("ErrorCode", Integer.valueOf(-4));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			// The SCS server is required (-7); the PCL server is looked up only when the account
			// refers to one (-15).
			ScsServer scsServer = adminDb.loadPermission(account.getScsId());
			if (scsServer == null) {
				logger.log(Level.INFO, "Rejestracja kasy: Nie udalo sie odczytac danych scserwera");
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Nie udało się odczytać danych docelowego scserwera");
				returnMap.put("ErrorCode", Integer.valueOf(-7));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			PclServer pclServer = null;
			if (account.getPclsId() != null) {
				pclServer = adminDb.loadUnit(account.getPclsId());
				if (pclServer == null) {
					logger.log(Level.INFO, "Rejestracja kasy: Nie udalo sie odczytac danych pclserwera");
					returnMap.put("WynikRejestracji", Boolean.valueOf(false));
					returnMap.put("ErrorMsg", "Nie udało się odczytać danych docelowego pclserwera");
					returnMap.put("ErrorCode", Integer.valueOf(-15));
					result.put("Result", Boolean.valueOf(true));
					result.put("Return", returnMap);
					return result;
				}
			}

			// For the application type compared here a separate cap applies: a null maxRegisters
			// refuses, and e.g. maxRegisters 3 with 3 such registers already counted refuses with
			// -12 while 2 counted passes.
			if (appType.equalsIgnoreCase("PcPos7")) {
				int pcPos7Count = adminDb.countCashRegistersByName(account.getDbId().intValue(), "PcPos7");
				if (maxRegisters == null || maxRegisters.intValue() <= pcPos7Count) {
					logger.log(Level.INFO, "Rejestracja kasy: Przekroczono dopuszczalna ilosc kas PcPos7");
					returnMap.put("WynikRejestracji", Boolean.valueOf(false));
					returnMap.put("ErrorMsg", "Przekroczono maksymaln\u0105 dopuszczaln\u0105 ilo\u015b\u0107 kas PcPos7");
					returnMap.put("ErrorCode", Integer.valueOf(-12));
					result.put("Result", Boolean.valueOf(true));
					result.put("Return", returnMap);
					return result;
				}
			}

			// From here the store connection points at the account's database; the finally at the
			// end ends its transaction on every exit.
			openConnection(engine, account);

			CashRegister cashRegister = null;
			// Without NrKasy the register is matched by ECR number, then device ID, and created
			// when neither matches; its device number becomes registerNumber, so a non-numeric
			// device number fails parseInt and ends with -6.
			if (registerNumber == null) {
				try {
					if (ecrNumber.length() > 0)
						cashRegister = adminDb.findCashRegister(account.getDbId().intValue(), ecrNumber);
					if (cashRegister == null && deviceId.length() > 0)
						cashRegister = adminDb.findCashRegisterByCode(account.getDbId().intValue(), deviceId);

					if (cashRegister == null) {
						cashRegister = adminDb.addCashRegister(account.getDbId().intValue(), deviceId, ecrNumber);
						registerNumber = Integer.parseInt(cashRegister.getDeviceNumber());
					} else
						registerNumber = Integer.parseInt(cashRegister.getDeviceNumber());

					// A register not yet linked to a store register is linked to the first store
					// register with the same ECR number that no admin register of the account
					// uses; failing that, a new store register is built for the number and
					// application type.
					if (cashRegister.getDbKasaId() == null) {
						boolean assigned = false;
						if (cashRegister.getUniqueEcrNumber().length() > 0) {
							ArrayList cashRegisters = service.findCashRegistersByEcr(registerNumber.intValue(), cashRegister.getUniqueEcrNumber());
							for (int k = 0; k < cashRegisters.size(); k++) {
								StoreCashRegister register = (StoreCashRegister) cashRegisters.get(k);

								// take the first store register not yet linked to any account register
								if (adminDb.findCashRegisterByKasaId(account.getDbId().intValue(), register.getId().intValue()) == null) {
									cashRegister.setDbKasaId(register.getId());
									assigned = true;
									break;
								}
							}
						}

						if (assigned == false)
							cashRegister.setDbKasaId(service.buildCashRegister(registerNumber.intValue(), appType).getId());
					}

					// ECR number, device ID and type are overwritten with the request's values;
					// the version only when one was sent.
					cashRegister.setUniqueEcrNumber(ecrNumber);
					cashRegister.setDeviceId(deviceId);
					cashRegister.setAppType(appType);
					if (version.length() > 0)
						cashRegister.setVersion(version);

					adminDb.saveCashRegister(cashRegister);

				} catch (Throwable ex) {
					logger.log(Level.INFO, "Rejestracja kasy: Nie udalo sie zalozyc nowej kasy", ex);
					returnMap.put("WynikRejestracji", Boolean.valueOf(false));
					returnMap.put("ErrorMsg", "Nie udało się założyć nowej kasy");
					returnMap.put("ErrorCode", Integer.valueOf(-6));
					result.put("Result", Boolean.valueOf(true));
					result.put("Return", returnMap);
					return result;
				}

			} else {
				// With NrKasy the register must already exist under that number in the account,
				// otherwise -3.
				cashRegister = adminDb.findCashRegisterByIdAndNumber(account.getDbId().intValue(), registerNumber.intValue());
				if (cashRegister == null) {
					logger.log(Level.INFO, "Rejestracja kasy: Nie znaleziono niezarejestrowanej kasy o podanym numerze");
					returnMap.put("WynikRejestracji", Boolean.valueOf(false));
					returnMap.put("ErrorMsg", "Nie znaleziono niezarejestrowanej kasy o podanym numerze: " + Integer.toString(registerNumber.intValue()));
					returnMap.put("ErrorCode", Integer.valueOf(-3));
					result.put("Result", Boolean.valueOf(true));
					result.put("Return", returnMap);
					return result;
				}

				// Linking here scans the store's register list for a row whose Numer equals the
				// register's device number, compared as strings, and builds a new store register
				// when none matches.
				if (cashRegister.getDbKasaId() == null) {
					Integer kasaId = null;
					ResultCursor cursor = service.openPrinterCursor(true);
					while (cursor.hasNext()) {
						DataRecord row = cursor.current();
						if (row.getInteger("Numer").toString().equals(cashRegister.getDeviceNumber().toString())) {
							kasaId = row.getInteger("KasaId");
							cashRegister.setDbKasaId(kasaId);
							break;
						}
					}
					cursor.close();

					if (kasaId == null)
						cashRegister.setDbKasaId(service.buildCashRegister(registerNumber.intValue(), appType).getId());
				}

				cashRegister.setUniqueEcrNumber(ecrNumber);
				cashRegister.setDeviceId(deviceId);
				cashRegister.setAppType(appType);
				if (version.length() > 0)
					cashRegister.setVersion(version);
				// dealerNip is stored only on this path, and only when the serialization
				// parameters contained one.
				if (dealerNip != null)
					cashRegister.setDealerNip(dealerNip);

				adminDb.saveCashRegister(cashRegister);
			}

			// NowaDataUpgrade comes from the subscription's validity date; the server address is
			// Url2 when active is set, otherwise Url, and PclUrl appears only with a PCL server.
			DateTimeValue serverDate = adminDb.getServerDate();
			returnMap.put("WynikRejestracji", Boolean.valueOf(true));
			returnMap.put("ParametrySerializacji", paramList);
			if (subscription != null)
				returnMap.put("NowaDataUpgrade", subscription.spec.getValidity().getDate());

			returnMap.put("CzasSerwera", serverDate.getSeconds());
			returnMap.put("NrKasy", registerNumber);
			if (active)
				returnMap.put("AdresSerwera", scsServer.getUrl2());
			else
				returnMap.put("AdresSerwera", scsServer.getUrl());

			if (pclServer != null)
				returnMap.put("PclUrl", pclServer.getUrl());

			result.put("Result", Boolean.valueOf(true));
			result.put("Return", returnMap);

			// The reply is already filled in; if activation or saving the ECR parameters fails,
			// its keys are overwritten with failure and code -8.
			try {
				adminDb.activateCashRegister(cashRegister);
				service.saveEcrParameters(cashRegister.getDbKasaId().intValue(), cashRegister.getUniqueEcrNumber(), cashRegister.getVersion(), true);

			} catch (Throwable ex) {
				logger.log(Level.INFO, "Rejestracja kasy: Nie udalo sie zalozyc nowej kasy", ex);
				returnMap.put("WynikRejestracji", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Nie udało się założyć nowej kasy");
				returnMap.put("ErrorCode", Integer.valueOf(-8));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			logger.log(Level.INFO, "Rejestracja kasy: Kasa zarejestrowana, NazwaKonta=" + accountName);

		} catch (Exception ex) {
			logger.log(Level.INFO, "[TStoreChainServerDs.clPosRegister] " + ex.getMessage(), ex);
			throw new ServiceException(ex.getMessage(), ex);

		} finally {
			// Runs on every exit from the try, including the early refusals that happen before
			// openConnection was called.
			service.endTransaction();
		}

		return result;
	}

	/**
	 * Checks only the account name and password hash; success returns the server time in seconds,
	 * the account name and the account status.
	 */
	private DataRecord verifyPosConnection(DataRecord request) throws ServiceException {
		ResultMap result = new ResultMap();
		ResultMap returnMap = new ResultMap();

		try {
			DataRecord params = request.getRecord("Params");
			String accountName = params.getString("NazwaKonta");
			String exchangePassword = params.getString("HasloWymiany");

			logger.log(Level.INFO, "Sprawdzenie kasy: start, NazwaKonta=" + accountName);

			DatabaseConfig account = adminDb.loadByName(accountName);
			if (account == null) {
				logger.log(Level.INFO, "Sprawdzenie kasy: Nie znaleziono bazy wg podanej nazwy konta");
				returnMap.put("WynikSprawdzenia", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta:\n\r" + accountName);
				returnMap.put("ErrorCode", Integer.valueOf(-1));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			if (!exchangePassword.equalsIgnoreCase(CommandNames.md5Hash(DatabaseConfig.decryptPassword(account.getScsPassword()), sessionKey))) {
				logger.log(Level.INFO, "Sprawdzenie kasy: Podane haslo wymiany danych jest nieprawidlowe");
				returnMap.put("WynikSprawdzenia", Boolean.valueOf(false));
				returnMap.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
				returnMap.put("ErrorCode", Integer.valueOf(-2));
				result.put("Result", Boolean.valueOf(true));
				result.put("Return", returnMap);
				return result;
			}

			DateTimeValue serverDate = adminDb.getServerDate();

			returnMap.put("WynikSprawdzenia", Boolean.valueOf(true));
			returnMap.put("CzasSerwera", serverDate.getSeconds());
			returnMap.put("NazwaKonta", accountName);
			returnMap.put("StatusKonta", account.getActive());

			result.put("Result", Boolean.valueOf(true));
			result.put("Return", returnMap);

			logger.log(Level.INFO, "Sprawdzenie kasy: stop, NazwaKonta=" + accountName);

		} catch (Exception ex) {
			logger.log(Level.INFO, "[TStoreChainServerDs.clVerifyPosConnect] " + ex.getMessage(), ex);
			throw new ServiceException(ex.getMessage(), ex);
		}

		return result;
	}

	private DataRecord clVerifyPosConnect(DataRecord input) throws ServiceException {
		ResultMap result = new ResultMap();
		ResultMap returnMap = new ResultMap();

		try {
			// NazwaKonta, NrKasy and HasloWymiany are read up front; NrKasy is later turned into
			// text to find the register by name.
			DataRecord para = input.getRecord("Params"); //parametry metody
			String dbName = para.getString("NazwaKonta");
			Integer registerNo = para.getInteger("NrKasy");
			String scsPassword = para.getString("HasloWymiany");

			this.logger.log(Level.INFO, "Start wymiany danych: NazwaKonta=" + dbName + ", NrKasy=" + ((registerNo == null) ? "null" : Integer.toString(registerNo)));

			// pobranie rekordu bazy danych o wskazanej nazwie
			DatabaseConfig account = this.adminDb.loadByName(dbName);

			// czy znaleziono bazę danych
			if (account == null) {
				// nie odnaleziono rekordu o wskazanej nazwie
				this.logger.log(Level.INFO, "Start wymiany danych: Nie znaleziono bazy wg podanej nazwy konta");

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta: " + dbName);
				returnMap.put("ErrorCode", -1);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// Sprawdź czy subscrypcja się nie skończyła
			if (account.getActive() == 2) {
				// An account status of 2 is refused with -10 here, before the subscription record
				// is read.
				this.logger.log(Level.INFO, "Start wymiany danych: Brak oplaconej subskrypcji: BazyDanych.Aktywny=2");

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Brak opłaconej subskrypcji dla podanej nazwy konta: " + dbName);
				returnMap.put("ErrorCode", -10);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// pobranie subskrypcji konta
			SubscriptionRecord cashLimits = this.adminDb.loadCashDeskLimit(account.getDbId());

			// A missing subscription record is also reported with -10.
			if (cashLimits == null) {
				this.logger.log(Level.INFO, "Start wymiany danych: Brak oplaconej subskrypcji, brak wpisu w Subskrypcje, konto: " + dbName);

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Brak opłaconej subskrypcji dla podanej nazwy konta: " + dbName);
				returnMap.put("ErrorCode", -10);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// kontynuuj tylko dla subscription aktywnej lub testowej
			if (cashLimits.state != 1 && cashLimits.state != 2) {
				this.logger.log(Level.INFO, functionName + " Start wymiany danych: NazwaKonta=" + dbName + "; Nieprawidlowy stan subskrypcji: " + cashLimits.state);

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Nieprawidlowy stan subskrypcji dla podanej nazwy konta:\n\r" + dbName);
				returnMap.put("ErrorCode", -17);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// A subscription in state 1 or 2 can still forbid the exchange; that is refused with
			// -10 as well.
			if (!cashLimits.isExchangeAllowed()) {
				this.logger.log(Level.INFO, "Start wymiany danych: NazwaKonta=" + dbName + "; Dla subskrypcji postojowej nie mozna uruchomić wymiany danych");

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Dla subskrypcji postojowej nie można uruchomić wymiany danych");
				returnMap.put("ErrorCode", -10);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// sprawdz poprawnosc hasla
			String u = CommandNames.md5Hash(DatabaseConfig.decryptPassword(account.getScsPassword()), this.sessionKey);
			
			// The password is compared only after the subscription checks, so a wrong password on
			// an account with a blocked subscription reports the subscription code, not -2.
			if (!scsPassword.equalsIgnoreCase(u)) {
				this.logger.log(Level.INFO, "Start wymiany danych: Podane haslo wymiany danych jest nieprawidlowe");

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
				returnMap.put("ErrorCode", -2);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// Wczytaj odpowiedni silnik bazodanowy dla serwera POS
			DatabaseServer engine = this.adminDb.loadRecord(account.getRdbmsId());

			// The account's database engine must exist, otherwise -5.
			if (engine == null) {
				// nie odnaleziono wskazanego rekordu
				this.logger.log(Level.INFO, "Start wymiany danych: NazwaKonta=" + dbName + "; Nie znaleziono definicji silnika bazy danych");

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
				returnMap.put("ErrorCode", -5);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// sprawdz czy kasa jest zarejestrowana
			CashRegister register = this.adminDb.findCashRegisterByName(account.getDbId(), Integer.toString(registerNo));

			// The register is found by its number as text within the account; missing registers
			// give -3.
			if (register == null) {
				this.logger.log(Level.INFO, "Start wymiany danych: Nie ma zarejestrowanej kasy o podanym numerze: " + registerNo);

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Nie ma zarejestrowanej kasy o podanym numerze");
				returnMap.put("ErrorCode", -3);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// Any status other than 1 is treated as an exchange already started: the store
			// database is consulted only to report whether its reference data is empty, and the
			// reply carries -11.
			if (register.getStatus() != 1) {
				this.logger.log(Level.INFO, "Start wymiany danych: Wymiana danych juz uruchomiona dla kasy o podanym numerze: " + registerNo);

				boolean baseEmpty = false; // juz uruchomiona

				try {
					openConnection(engine, account);

					baseEmpty = this.service.isReferenceDataEmpty();
				} finally {
					this.service.disconnect();
				}

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Wymiana danych była już uruchomiona");
				returnMap.put("ErrorCode", -11);
				returnMap.put("BazaJestPusta", baseEmpty);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			// sprawdz czy limit kas nie zostal przekroczony
			int rc = this.adminDb.countCashRegisters(account.getDbId());

			// Refused only when the count exceeds the limit: e.g. limit 5 passes with 5 registers
			// counted and refuses with 6.
			if (rc > cashLimits.terms.getCashRegisterLimit()) {
				// limit kas zostal wykorzystany
				this.logger.log(Level.INFO, "Start wymiany danych: Limit ilosci kas (" + cashLimits.terms.getCashRegisterLimit() + ") wykorzystany dla konta: " + dbName);

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Limit ilości kas wykorzystany: " + cashLimits.terms.getCashRegisterLimit() + ".  Aby zalogować kolejną kasę zwiększ ilość kas w subskrypcji" );
				returnMap.put("ErrorCode", -12);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			// uruchom wymiane danych
			int pozostaloKas = 0;
			boolean baseEmpty = false;

			try {
				// Reserving the slot, lifting the transmission stop and the emptiness check share
				// one error path: any exception from them gives -13, and the store connection is
				// closed in the finally either way.
				pozostaloKas = this.adminDb.reserveCashRegisterSlot(register, cashLimits.terms);
				
				// zdjecie blokady transmisji kasy
				try {
					openConnection(engine, account);

					this.service.setTransmissionStop(register.getDbKasaId(), false);

					baseEmpty = this.service.isReferenceDataEmpty();
				} finally {
					this.service.disconnect();
				}
			} catch (Throwable e) {
				this.logger.log(Level.INFO, "Start wymiany danych: Nie udalo sie uruchomic wymiany danych", e);

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Nie udało się uruchomić wymiany danych");
				returnMap.put("ErrorCode", -13);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			// A negative count of remaining registers from the reservation is also treated as
			// failure with -13.
			if (pozostaloKas < 0) {
				this.logger.log(Level.INFO, "Start wymiany danych: Nie udalo sie uruchomic wymiany danych: locClAdmDs.uruchomWymianeDanych zwrocila: " + pozostaloKas);

				returnMap.put("WynikUruchomienia", false);
				returnMap.put("ErrorMsg", "Nie udało się uruchomić wymiany danych");
				returnMap.put("ErrorCode", -13);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			// Success returns the server time as a timestamp, the account name and status, the
			// remaining register count and whether reference data is empty.
			DateTimeValue currentServerTime = this.adminDb.getServerDate();
			
			// zwroc wynik
			returnMap.put("WynikUruchomienia", true);
			returnMap.put("CzasSerwera", currentServerTime.asTimestamp());
			returnMap.put("NazwaKonta", dbName);
			returnMap.put("StatusKonta", account.getActive());
			returnMap.put("PozostaloKas", pozostaloKas);
			returnMap.put("BazaJestPusta", baseEmpty);			
			
			result.put("Result", true);
			result.put("Return", returnMap);

			this.logger.log(Level.INFO, "Sprawdzenie kasy: stop, NazwaKonta=" + dbName);
			return result;
		} catch (Exception e) {
			this.logger.log(Level.INFO, "[TStoreChainServerDs.clVerifyPosConnect] " + e.getMessage(), e);
			throw new ServiceException(e.getMessage(), e);
		}
	}
	
	/**
	 * Sprawdza czy podane konto klienta jest nadal aktywne
	 * 
	 * @throws ServiceException 
	 */
	private void verifyClientAccount() throws ServiceException {
		if (this.adminDb != null && this.currentAccount != null) {
			try {
				// Re-reads the account by ID after each write command once a session is initiated.
				// Worked cases: stored 1 with fresh 2 or 0 fails; stored 2 with fresh 2 passes;
				// fresh 0 fails whatever was stored; any other fresh value passes.
				DatabaseConfig dane = this.adminDb.loadById(this.currentAccount.getDbId());
				
				// sprawdz czy konto wciaz istnieje
				if (dane == null) {
					throw new CommandException("Konto klienta nieaktywne - komunikacja przerwana");
				}

				// sprawdz czy konto jest nadal aktywne
				if (this.currentAccount.getActive()== 1 && (dane.getActive() == 2 || dane.getActive() == 0) ) {
					throw new CommandException("Konto klienta nieaktywne - komunikacja przerwana");
				} else if (dane.getActive() == 0) {
					throw new CommandException("Konto klienta nieaktywne - komunikacja przerwana");
				}
			} catch (Exception e) {
				// The CommandException thrown above is caught here too, logged and rewrapped, so
				// callers always receive ServiceException.
				this.logger.log(Level.INFO, functionName + " [TStoreChainServerDs.clPosInitExchangeSession] " + e.getMessage(), e);
				throw new ServiceException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Session initiation: checks account, subscription, servers, password and register, stores the
	 * account and register in fields, decides whether serialization parameters must be resent, and
	 * connects the store database for the rest of the exchange.
	 */
	private DataRecord initExchangeSession2(DataRecord input) throws ServiceException {
		ResultMap result = new ResultMap();
		ResultMap returnMap = new ResultMap();
		
		try {
			DataRecord para = input.getRecord("Params"); //parametry metody
			String dbName = para.getString("NazwaKonta");
			// NrKasy is unboxed into an int, so a null value fails here and the catch turns it
			// into ServiceException.
			int registerNo = para.getInteger("NrKasy");

			this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo));

			String scsPassword = para.getString("HasloWymiany");
			
			DateTimeValue lastServerTime = null;
			
			// OstCzasSerwera and DataUpgrade are optional; they decide below whether the
			// serialization parameters are sent again.
			if (para.hasField("OstCzasSerwera")) {
				lastServerTime = DateUtils.parse(para.getValue("OstCzasSerwera"));
			}				
			
			DateTimeValue dataUpgrade = null;
			
			if (para.hasField("DataUpgrade")) {
				dataUpgrade = DateUtils.parse(para.getValue("DataUpgrade"));
			}
			
			//pobranie danych bazy danych o wskazanej nazwie
			DatabaseConfig account = this.adminDb.loadByName(dbName);	

			// czy znaleziono bazę danych
			if (account == null) {
				// nie odnaleziono rekordu o wskazanej nazwie
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Nie znaleziono bazy wg podanej nazwy konta");

				returnMap.put("WynikInicjacji", false);
				returnMap.put("ErrorMsg", "Nie znaleziono bazy wg podanej nazwy konta:\n\r" + dbName);
				returnMap.put("ErrorCode", -1);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// zachowaj rekord konta do dalszych operacji
			this.currentAccount = account;
						
			// Sprawdz czy subskrypcja jest dostepna
			SubscriptionRecord subRec = this.adminDb.loadCashDeskLimit(account.getDbId());
			
			// currentAccount is already set at this point, so a refusal from here on leaves it in
			// place and later write commands on this instance are checked against it. A missing
			// subscription gives -18.
			if (subRec == null) {				
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Brak aktywnej subskrypcji dla konta");

				returnMap.put("WynikInicjacji", false);
				returnMap.put("ErrorMsg", "Brak aktywnej subskrypcji dla podanej nazwy konta:\n\r" + dbName);
				returnMap.put("ErrorCode", -18);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			// kontynuuj tylko dla stanow: aktywnej lub testowej
			if (subRec.state != 1 && subRec.state != 2) {				
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Nieprawidlowy stan subskrypcji: " + subRec.state);

				returnMap.put("WynikInicjacji", false);
				returnMap.put("ErrorMsg", "Nieprawidlowy stan subskrypcji dla podanej nazwy konta:\n\r" + dbName);
				returnMap.put("ErrorCode", -17);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}

			// sprawdz czy uslugi sa wlaczone
			if (!subRec.isServiceEnabled()) {				
				// A subscription in an allowed state can still have its service switched off; that
				// gives -19.
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Nieprawidlowy stan uslugi: " + subRec.terms.getServiceState());

				returnMap.put("WynikInicjacji", false);
				returnMap.put("ErrorMsg", "Nieprawidlowy stan uslugi subskrypcji dla podanej nazwy konta:\n\r" + dbName);
				returnMap.put("ErrorCode", -19);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			// brak SCSId nie przerywa inicjacji - adres serwera SCS nie zostanie wtedy zwrocony
			
			// pobierz adres serwera SCS
			ScsServer scsServer = null;
			
			if (account.getScsId() != null) {
				scsServer = this.adminDb.loadPermission(account.getScsId());
			} else {
				this.logger.log(Level.INFO, functionName + " BazyDanych.Sscsid jest null");
			}

			// pobierz adres serwera PCL, ale tylko wtedy gdy zdefiniowany, w przeciwnym razie null
			PclServer pclServer = null;

			// A PCL server referenced by the account must be readable, otherwise -15.
			if (account.getPclsId() != null) {
				pclServer = this.adminDb.loadUnit(account.getPclsId());

				if (pclServer == null) {
					// blad odczytu danych pcl serwera
					this.logger.log(Level.INFO, "Inicjacja sesji: Nie udalo sie odczytac danych pclserwera");

					returnMap.put("WynikRejestracji", false);
					returnMap.put("ErrorMsg", "Nie udało się odczytać danych docelowego pclserwera");
					returnMap.put("ErrorCode", -15);

					result.put("Result", true);
					result.put("Return", returnMap);

					return result;
				}
			}
			
			//sprawdz poprawnosc hasla
			String u =CommandNames.md5Hash(DatabaseConfig.decryptPassword(account.getScsPassword()), this.sessionKey);
			
			// The password check follows the subscription and server lookups, so those refusals
			// take precedence over -2.
			if (!scsPassword.equalsIgnoreCase(u)) {
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Podane haslo wymiany danych jest nieprawidlowe");

				returnMap.put("WynikInicjacji", false);
				returnMap.put("ErrorMsg", "Podane hasło wymiany danych jest nieprawidłowe");
				returnMap.put("ErrorCode", -2);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			
			// sprawdz czy kasa jest juz zarejestrowana
			CashRegister register = this.adminDb.findCashRegisterByName(account.getDbId(), Integer.toString(registerNo));
			
			// The register must exist under its number as text, otherwise -3; once found it
			// becomes currentRegister.
			if (register == null) {
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Nie znaleziono zarejestrowanej kasy o podanym numerze");

				returnMap.put("WynikInicjacji", false);
				returnMap.put("ErrorMsg", "Nie znaleziono zarejestrowanej kasy o podanym numerze: " + Integer.toString(registerNo));
				returnMap.put("ErrorCode", -3);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			// zapamietaj kase o podanym numerze do dalszych operacji
			this.currentRegister = register;

			// liczba zarejestrowanych kas PcPos7 wieksza niz limit dopuszczalnej ilosci kas w serializacji
			
			String uniqueEcrNumber = "";
			
			// Only for registers of this application type: refused with -12 when the registered
			// count exceeds the allowance, e.g. 4 registered against 3 allowed; 3 against 3
			// passes. The ECR number is taken from the request only on this path.
			if (this.currentRegister.getAppType().equalsIgnoreCase("PcPos7")) {
				// ile kas PcPos7 jest dostepnych w serializacji
				int Lim = this.adminDb.getExtraCashRegisterCount(account.getDbId());
				
				// ile kas PcPos7 jest zarejestrowanych					
				if (this.adminDb.countCashRegistersByName(account.getDbId(), "PcPos7") > Lim) {
					this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Ilosc zarejestrowanych kas PcPos7 przekracza ilosc dopuszczalna w serializacji");

					returnMap.put("WynikInicjacji", false);
					returnMap.put("ErrorMsg", "Ilość zarejestrowanych kas PcPos7 przekracza ilość dopuszczalną w serializacji");
					returnMap.put("ErrorCode", -12);

					result.put("Result", true);
					result.put("Return", returnMap);

					return result;			
				}
				
				// sprawdzenie numeru unikatowego ECR
				if (para.hasField("NumerUnikatowyEcr")) {
					uniqueEcrNumber = para.getString("NumerUnikatowyEcr");
				}											
			}
									
			// sprawdzenie czy nastapila zmiana w systemie serializacji
			// porownanie ostatniego czasu serwera z czasami ostatnich modyfikacji danych serializacji
			
			if ((lastServerTime != null && account.getSerialChangeDate() != null && account.getSerialChangeDate().compareTo(lastServerTime) > 0) || 
					(dataUpgrade != null && subRec.terms.getUpgradeDate().compareTo(dataUpgrade) > 0)) {													

				// dane serializacji zmienily sie od ostatniej komunikacji kasy
				// lub zmienily sie parametry serializacji
				JsonArray grupa = new JsonArray(JsonType.STRUCT);

				// pobierz aktualne parametry serializacji
				SerialParam[] parametr = this.adminDb.loadTaxRates(account.getDbId());

				// The parameter list is sent only when something changed since the client's last
				// contact: the account's serialization date is after OstCzasSerwera, or the
				// upgrade date is after DataUpgrade. When the client sends neither time, nothing
				// is sent.
				for (int i = 0; i < parametr.length; i++) {
					SerialParam sp = parametr[i];

					ResultMap spTemp = new ResultMap();

					spTemp.put("Grupa", sp.getGroup());
					spTemp.put("Nazwa", sp.getName());
					spTemp.put("Wartosc", sp.getValue());
					spTemp.put("CzyChroniony", sp.isProtected());

					grupa.add(spTemp);
				}																

				returnMap.put("ParametrySerializacji", grupa);
				
				if (subRec != null) {
					// zwroc przy okazji nowa date upgrade
					returnMap.put("NowaDataUpgrade", subRec.terms.getUpgradeDate().asDate());
				}								
			}
						
			
			// A register without a store link is only logged; initiation continues with a null ID.
			if (this.currentRegister.getDbKasaId() == null) {
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Kasa nie ma powiazania w bazie PCM");
			}

			// Wczytaj odpowiedni silnik bazodanowy dla serwera POS
			DatabaseServer engine = this.adminDb.loadRecord(account.getRdbmsId());

			// czy znaleziono silnik
			if (engine == null) {
				// nie odnaleziono wskazanego rekordu
				this.logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; Nie znaleziono definicji silnika bazy danych");

				returnMap.put("WynikInicjacji", false);
				returnMap.put("ErrorMsg", "Nie znaleziono definicji silnika bazy danych");
				returnMap.put("ErrorCode", -16);

				result.put("Result", true);
				result.put("Return", returnMap);

				return result;
			}
			
			// jezeli dostepny adres serwera SCS to przekaz go programowi kasowemu
			if (scsServer != null) {
				// The SCS address is Url2 when active is set, otherwise Url; a null address is
				// left out of the reply and logged.
				if (this.active == true) {
					logger.log(Level.INFO, functionName + " Uzywane pole Url2: " + scsServer.getUrl2());

					if (scsServer.getUrl2() != null) {
						returnMap.put("AdresSerwera", scsServer.getUrl2());
					} else {
						this.logger.log(Level.INFO, functionName + " Url2 z tabeli Scserwery jest null");
					}
				} else {						
					if (scsServer.getUrl() != null) {
						returnMap.put("AdresSerwera", scsServer.getUrl());
					} else {
						this.logger.log(Level.INFO, functionName + " Url z tabeli Scserwery jest null");
					}
				}									 	
			} else {
				this.logger.log(Level.INFO, functionName + " Brak rekordu scserwera");
			}

			// jezeli pcl serwer jest zdefiniowany to zwroc jego adres
			if (pclServer != null) {
				returnMap.put("PclUrl", pclServer.getUrl());
			}
			
			// zawsze zwracaj aktualny czas serwera
			returnMap.put("CzasSerwera", this.adminDb.getServerDate().asTimestamp());
			
			// The account status is returned in every successful reply.
			returnMap.put("StatusKonta", account.getActive());

			//nawiazanie polaczenia z baza Pcm
			this.openConnection(engine, account);
			
			logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; jest polaczenie z baza Pcm");
						
			// A different ECR number, compared ignoring case, replaces the stored one in the admin
			// record and, for a linked register, in the store's register parameters; an empty
			// value is ignored.
			if (!uniqueEcrNumber.isEmpty() && !uniqueEcrNumber.equalsIgnoreCase(this.currentRegister.getUniqueEcrNumber())) {
				// wyslana wartosc rozna od zapisanej - uzupelnij numer unikatowy ECR
				logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; NrUnikatoryEcr=" + uniqueEcrNumber + " uzupelnienie");
									
				this.currentRegister.setUniqueEcrNumber(uniqueEcrNumber);
				
				// zapis rekordu kasy
				this.adminDb.saveCashRegister(this.currentRegister);
				
				// zapis parametrow kasy w bazie Pcm
				if (this.currentRegister.getDbKasaId() != null) {
					logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; uzupelnienie KasPar dla Pcm");
					this.service.saveEcrParameters(this.currentRegister.getDbKasaId(),	this.currentRegister.getUniqueEcrNumber(), this.currentRegister.getVersion(), false);
				}				
			}
						
			// oznacz rozpoczecie komunikacji kasy
			this.service.markCommunicationStart(this.currentRegister.getDbKasaId());
			
			// sprawdz czy transmisja kasy jest zabroniona w BD		
			
			boolean txBlocked;
			
			// Communication start is marked first, then the transmission-stop flag for the linked
			// register is read and returned as TransmisjaStop.
			txBlocked = this.service.isTransmissionStopped(this.currentRegister.getDbKasaId());
			
			// sprawdz czy w bazie sa dane referencyjne
			this.service.isReferenceDataEmpty();
						
			returnMap.put("TransmisjaStop", txBlocked);
			returnMap.put("WynikInicjacji", true);
							
			result.put("Result", true);
			result.put("Return", returnMap);

			logger.log(Level.INFO, functionName + " Inicjacja sesji: NazwaKonta=" + dbName + ", NrKasy=" + Integer.toString(registerNo) + "; OK");
									
			return result;	
		} catch (Exception e) {			
			this.logger.log(Level.INFO, functionName + " [TStoreChainServerDs.clPosInitExchangeSession] " + e.getMessage(), e);
			throw new ServiceException(e.getMessage(), e);
		}
	}	

	/**
	 * initDb commands from here save one record kind each from Params and return the service's
	 * answer; any throwable is wrapped.
	 */
	private DataRecord loadSettings2(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.saveVatRate(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	/**
	 * Saves a unit name through saveUnitName.
	 */
	private DataRecord loadStatus(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.saveUnitName(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	/**
	 * Saves through savePriceSetting.
	 */
	private DataRecord loadCounters(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.savePriceSetting(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	/**
	 * Saves through saveRecord.
	 */
	private DataRecord loadVersion(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.saveRecord(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	/**
	 * Saves a product group through saveProductGroup.
	 */
	private DataRecord loadConfig(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.saveProductGroup(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	/**
	 * Saves the product-group tree.
	 */
	private DataRecord loadLimits(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.saveProductGroupTree(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	/**
	 * Saves a currency through saveCurrency.
	 */
	private DataRecord loadTaxRates2(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.saveCurrency(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	/**
	 * Saves payment forms.
	 */
	private DataRecord loadCashiers(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.savePaymentForms(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}


	/**
	 * Saves a barcode format.
	 */
	private DataRecord loadReceiptLayouts(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.saveBarcodeFormat(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}


	/**
	 * The reply is built before saveDiscountLevels runs; a failure drops it and throws.
	 */
	private DataRecord resetBuffer(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", new ResultMap());
			service.saveDiscountLevels(params.getRecord("Params"));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	/**
	 * Saves a local parameter; the reply has an empty Return map.
	 */
	private DataRecord clearLog(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", new ResultMap());
			service.saveParam(params.getRecord("Params"));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	/**
	 * Reads a local parameter through getParam and returns it under Return.
	 */
	private DataRecord loadCurrencies(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.getParam(params.getRecord("Params")));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	/**
	 * Saves through saveDocument3; the reply has an empty Return map.
	 */
	private DataRecord submitData(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", new ResultMap());
			service.saveDocument3(params.getRecord("Params"));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	/**
	 * Returns three receipt footer lines for this session's register, named by the pattern below
	 * as PARAGON_STOPKA_LINIA_1 to _3; a missing parameter becomes an empty string.
	 */
	private DataRecord getFooterLines(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));

			// find the id of the register whose number matches this one
			ResultCursor cursor = getMeasures();
			Integer cashDeskId = null;
			// Finds the store register ID by matching Numer with cashRegisterNumber, set when the
			// printer session started. If no row matches, cashDeskId stays null, its intValue call
			// fails and the catch reports a ServiceException.
			while (cursor.hasNext()) {
				DataRecord cash = cursor.current();
				if (!this.cashRegisterNumber.equals(cash.getInteger("Numer")))
					continue;
				cashDeskId = cash.getInteger("KasaId");
				break;
			}
			cursor.close();

			ArrayList<String> paramNames = new ArrayList<String>(3);
			for (int i = 1; i <= 3; ++i)
				paramNames.add(String.format("PARAGON_STOPKA_LINIA_%d", new Object[] {
						Integer.valueOf(i) }));
			HashMap<String, String> params2 = this.service.loadKasaParams(cashDeskId
					.intValue(), paramNames);

			ResultMap lines = new ResultMap();
			for (String name : paramNames) {
				String param = params2.get(name);
				lines.put(name, (param == null) ? "" : param);
			}
			result.put("Return", lines);

			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}
	
	/**
	 * Copies the service's province names into a string array under Wojewodztwa; failures become
	 * ServerStartException rather than ServiceException.
	 */
	private DataRecord getVoivodeships(DataRecord params) throws ServerStartException {
		try {
			String[] provinces = this.service.getVoivodeships();
			JsonArray arr = new JsonArray(JsonType.STRING);
			for (int i = 0; i < provinces.length; ++i)
				arr.add(provinces[i]);
			ResultMap map = new ResultMap();
			map.put("Wojewodztwa", arr);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", map);
			return result;
		} catch (Throwable e) {
			throw new ServerStartException(e.getMessage(), e);
		} 
	}

	/**
	 * Same shape as getVoivodeships, returning correction reasons under PowodyKorekty.
	 */
	private DataRecord getCorrectionReasons(DataRecord params) throws ServerStartException {
		try {
			String[] reasons = this.service.getCorrectionReasons();
			JsonArray arr = new JsonArray(JsonType.STRING);
			for (int i = 0; i < reasons.length; ++i)
				arr.add(reasons[i]);
			ResultMap map = new ResultMap();
			map.put("PowodyKorekty", arr);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", map);
			return result;
		} catch (Throwable e) {
			throw new ServerStartException(e.getMessage(), e);
		} 
	}

	/**
	 * Returns the country list under Kraje.
	 */
	private DataRecord getCountries(DataRecord params) throws ServerStartException {
		try {
			DataRecordList countries = this.service.getCountries();
			ResultMap map = new ResultMap();
			map.put("Kraje", countries);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", map);
			return result;
		} catch (Throwable e) {
			throw new ServerStartException(e.getMessage(), e);
		} 
	}

	/**
	 * Passes Params to getDocumentsByType and returns the record under Return.
	 */
	private DataRecord getItems(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DataRecord rec = this.service.getDocumentsByType(params.getRecord("Params"));
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}


	/**
	 * Passes Params to getDocumentsByGroup and returns the record under Return.
	 */
	private DataRecord getPaymentTypes(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DataRecord rec = this.service.getDocumentsByGroup(params.getRecord("Params"));
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	/**
	 * Barcode is required; the product export for it goes under Return.
	 */
	private DataRecord findByBarcode(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			String barcode = params.getRecord("Params").getString("Barcode");
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", service.getProductExport(barcode));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	private DataRecord getSalesSince(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obsługiwana");
		try {
			ResultMap result;
			DataRecord rec;
			DateTimeValue timeFrom2;
			// TimeFrom is read from the record under the key "params"; with no value the fixed
			// timestamp built from 1 is used.
			Date timeFrom = params.getRecord("params").getDate("TimeFrom");

			// without a start time everything from the beginning is taken
			if (timeFrom == null) {
			    timeFrom2 = DateUtils.toDateTime((long)1L);
			} else {
				timeFrom2 = DateUtils.toDateTime(timeFrom);
			}

			rec = service.getImportNotes(timeFrom2);
			result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	/**
	 * Same TimeFrom handling as getSalesSince, calling getOsFormNotes.
	 */
	private DataRecord getReceiptsSince(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obsługiwana");
		try {
			ResultMap result;
			DataRecord rec;
			DateTimeValue timeFrom2;
			Date timeFrom = params.getRecord("params").getDate("TimeFrom");
			
			if (timeFrom == null) {
				timeFrom2 = DateUtils.toDateTime((long)1L);
			}
			else {
				timeFrom2 = DateUtils.toDateTime(timeFrom);
			}

			rec = service.getOsFormNotes(timeFrom2);
			result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	/**
	 * LastKontrId and LastZgId are required and unboxed, so a null value fails here; TimeFrom
	 * defaults as in the other time-based reads.
	 */
	private DataRecord getContractorsSince(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DateTimeValue timeFrom2;
			DataRecord res;
			Date timeFrom = params.getRecord("params").getDate("TimeFrom");
			int kontrId = params.getRecord("params").getInteger("LastKontrId").intValue();
			int lastZgId = params.getRecord("params").getInteger("LastZgId").intValue();

			if (timeFrom == null) {
				timeFrom2 = DateUtils.toDateTime((long)1L);
			}
			else {
				timeFrom2 = DateUtils.toDateTime(timeFrom);
			}

			res = this.service.getKontrahentBatch(timeFrom2, kontrId, lastZgId);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", res);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	
	/**
	 * LastName is required; TimeFrom defaults as above and both go to loadSetChanges.
	 */
	private DataRecord findByLastName(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obsługiwana");
		try {
			DateTimeValue timeFrom2;
			DataRecord res;
			Date timeFrom = params.getRecord("params").getDate("TimeFrom");
			String lastName = params.getRecord("params").getString("LastName");
			
			if (timeFrom == null) {
				timeFrom2 = DateUtils.toDateTime((long)1L);
			}
			else {
			 timeFrom2 = DateUtils.toDateTime(timeFrom);
			}

			res = service.loadSetChanges(timeFrom2, lastName);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", res);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}


	
	
	/**
	 * Needs no parameters; returns the article export.
	 */
	private DataRecord readArticle() throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		
		try {
			DataRecord res = service.exportArticles();
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", res);
			return result;
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	/**
	 * Same TimeFrom handling, calling getCodeDefinitions.
	 */
	private DataRecord getStocksSince(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obsługiwana");
		try {
			ResultMap result;
			DataRecord rec;
			DateTimeValue timeFrom2;
			Date timeFrom = params.getRecord("params").getDate("TimeFrom");

			
			if (timeFrom == null) {
				timeFrom2 = DateUtils.toDateTime((long)1L);
			}
			else {
				timeFrom2 = DateUtils.toDateTime(timeFrom);
			}
			
			rec = service.getCodeDefinitions(timeFrom2);
			result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	/**
	 * StartTime is required; the phrases go under Frazy inside Return.
	 */
	private DataRecord getPhrases(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DateTimeValue dateTimeValue =DateUtils.toDateTime(params.getRecord("Params").getDate("StartTime"));
			DataRecordList phrases = this.service.getPhrases(dateTimeValue);
			ResultMap result1 = new ResultMap();
			result1.put("Frazy", phrases);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", result1);
			return result;
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	/**
	 * Imports the Frazy list and returns the IDs the service assigns, again under Frazy.
	 */
	private DataRecord savePhrases(DataRecord params) throws ServiceException {
		if (service == null)
			throw new ServiceException("Funkcja nie obsługiwana");
		try {
			DataRecordList docLstHdrs = params.getRecord("Params").getList("Frazy");
			DataRecordList ids = service.importPhrases(docLstHdrs);
			ResultMap idsMap = new ResultMap();
			idsMap.put("Frazy", ids);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", idsMap);
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	/**
	 * Looks for tekstPozTable under the key "PARAMS"; when it is absent or unreadable an empty map
	 * is returned without calling the service. Success also returns an empty map, with no Result
	 * key.
	 */
	private DataRecord printPosText(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			if (params == null || !params.has("PARAMS") || !params.getRecord("PARAMS").has("tekstPozTable"))
				return new ResultMap();
		} catch (JsonException e) {
			return new ResultMap();
		} 
		try {
			DataRecordList texts = params.getRecord("PARAMS").getList("tekstPozTable");
			this.service.updateReceiptItems(texts);
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
		return new ResultMap();
	}

	/**
	 * Passes Params to saveDocument2; any exception is printed and wrapped.
	 */
	private DataRecord getCashRecords(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DataRecord rec = this.service.saveDocument2(params.getRecord("Params"));
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	/**
	 * Passes Params to getDocuments and returns the record under Return.
	 */
	private DataRecord getDocuments2(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DataRecord rec = this.service.getDocuments(params.getRecord("Params"));
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e);
		}
	}


	/**
	 * Passes Params to getDocumentData and returns the record under Return.
	 */
	private DataRecord getSettlements(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DataRecord rec = this.service.getDocumentData(params.getRecord("Params"));
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	/**
	 * KasaId and Data are required; the list from getStockChanges goes under HeaderDocuments.
	 */
	private Object getHeaderDocuments(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			params = params.getRecord("Params");
			Integer kasaId = params.getInteger("KasaId");
			DateTimeValue time = DateUtils.toDateTime(params.getDate("Data"));

			DataRecordList list = this.service.getStockChanges(kasaId.intValue(),time);
			ResultMap docs = new ResultMap();
            docs.put("HeaderDocuments", list);
            ResultMap result = new ResultMap();
            result.put("Result", Boolean.valueOf(true));
            result.put("Return", docs);
            return result;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ServiceException(e.getMessage(), e);
		} 
	}



	/**
	 * DocsToCheck is required; the service's answer for that list goes under Return.
	 */
	private DataRecord checkDocuments(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DataRecordList docIds = params.getRecord("Params").getList("DocsToCheck");
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", this.service.executeRecords(docIds));
			return result;
		} catch (Throwable ex) {
			throw new ServiceException(ex.getMessage(), ex);
		} 
	}

	/**
	 * Params must exist although none of its fields are used; the reply holds the company info.
	 */
	private DataRecord getStatus(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			params.getRecord("Params");
			DataRecord rec = this.service.getCompanyInfo();
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", rec);
			return result;
		} catch (Exception e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}

	/**
	 * LastUpdate and LastMId are required and go to getCities.
	 */
	private DataRecord getUpdatesSince(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DateTimeValue timeFrom2 = DateUtils.toDateTime(params.getRecord("Params").getDate("LastUpdate"));
			int kontrId = params.getRecord("Params").getInteger("LastMId");
			
			DataRecord res = this.service.getCities(timeFrom2, kontrId);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", res);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		} 
	}
	
	/**
	 * LastUpdate and LastUlId are required and go to getStreets.
	 */
	private DataRecord getUlUpdatesSince(DataRecord params) throws ServiceException {
		if (this.service == null)
			throw new ServiceException("Funkcja nie obs\u0142ugiwana");
		try {
			DateTimeValue timeFrom2 = DateUtils.toDateTime(params.getRecord("Params").getDate("LastUpdate"));
			int kontrId = params.getRecord("Params").getInteger("LastUlId");

			DataRecord res = this.service.getStreets(timeFrom2, kontrId);
			ResultMap result = new ResultMap();
			result.put("Result", Boolean.valueOf(true));
			result.put("Return", res);
			return result;
		} catch (DbException e) {
			throw new ServiceException(e.getMessage(), e);
		} catch (JsonException e) {
			throw new ServiceException(e.getMessage(), e);
		}
	}
	
	/**
	 * Lifecycle calls are forwarded to the store service when one is set.
	 */
	@Override
	public void stop() {
		if (this.service != null)
			this.service.stop();
	}
	@Override
	public void start() {
		if (this.service != null)
			this.service.start();
	}

    /**
     * Applies the document state from Params; the reply has an empty Return map.
     */
    private DataRecord applyParams(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try {
            service.applyDocumentState(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", new ResultMap());
            return response;
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to processDocument and returns its result under Return.
     */
    private DataRecord fetchData(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try {
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", service.processDocument(request.getRecord("Params")));
            return response;
            
        } catch(DbException dbEx) {
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to saveProduct and returns its result under Return.
     */
    private DataRecord fetchList(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try {            
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", service.saveProduct(request.getRecord("Params")));
            return response;
            
        } catch(DbException dbEx) {
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Reads the Towary list, lets the service attach notes, and returns the list under Towary.
     */
    private DataRecord fetchGoods(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try {
            DataRecordList goods = request.getRecord("Params").getRecordList("Towary");
            goods = service.getProductNotes(goods);
            ResultMap goodsMap = new ResultMap();
            goodsMap.put("Towary", goods);
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", goodsMap);
            return response;

        } catch(Throwable e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }
    
    /**
     * Saves the Towary notes; success returns an empty map with no Result key.
     */
    private DataRecord saveGoods(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try {
            DataRecordList goods = request.getRecord("Params").getRecordList("Towary");
            service.saveProductNotes(goods);
            
        } catch(Throwable e) {
            throw new ServiceException(e.getMessage(), e);
        }
        return new ResultMap();
    }
    
    /**
     * Passes Params to saveOperator and returns its result under Return.
     */
    private DataRecord fetchCount(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try {
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", service.saveOperator(request.getRecord("Params")));
            return response;
            
        } catch(DbException dbEx) {
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to saveCity and returns its result under Return.
     */
    private DataRecord fetchPrice(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try {
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", service.saveCity(request.getRecord("Params")));
            return response;
            
        } catch(DbException dbEx) {
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to saveStreet and returns its result under Return.
     */
    private DataRecord fetchStock(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try {
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", service.saveStreet(request.getRecord("Params")));
            return response;
            
        } catch(DbException dbEx) {
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Extracts the "clean" sub-record of Params through FieldUtils and passes it to
     * processDocument.
     */
    private DataRecord fetchCleaned(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.processDocument(
                FieldUtils.getSubRecord(request.getRecord("Params"), "clean"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params);
            return response;
            
        } catch(DbException dbEx) {
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to fetchSettings; database errors are printed before being wrapped.
     */
    private DataRecord loadSettings(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.fetchSettings(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params);
            return response;
            
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to loadDocumentHeader and returns its record under Return.
     */
    private DataRecord loadDocumentHeader(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.loadDocumentHeader(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params);
            return response;
            
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to loadDocumentItems and returns its record under Return.
     */
    private DataRecord loadDocumentItems(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.loadDocumentItems(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params);
            return response;
            
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to loadDocumentTotals and returns its record under Return.
     */
    private DataRecord loadDocumentTotals(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.loadDocumentTotals(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params);
            return response;
            
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to loadDocumentStatus and returns its record under Return.
     */
    private DataRecord loadDocumentStatus(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.loadDocumentStatus(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params);
            return response;
            
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Blocks the document described by Params; the reply has an empty Return map.
     */
    private DataRecord closeSession(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            service.blockDocument(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", new ResultMap());
            return response;
            
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to loadCustomer and returns its record under Return.
     */
    private DataRecord loadCustomer(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.loadCustomer(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params);
            return response;
            
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to loadSupplier and returns its record under Return.
     */
    private DataRecord loadSupplier(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.loadSupplier(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params);
            return response;
            
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * FromDate, magId and KasaId are required; the cursor from getCategoryPage is returned bare.
     */
    private ResultCursor findDocumentsByDate(DataRecord request) throws ServiceException {
        try{
            DataRecord params = request.getRecord("Params");
            DateTimeValue fromDate = DateUtils.parseDate(params.getString("FromDate"));
            int magId = params.getInt("magId");
            int kasaId = params.getInt("KasaId");
            return service.getCategoryPage(fromDate, magId, kasaId);
            
        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);

        }catch(DbException dbEx) {
            throw new ServiceException(dbEx.getMessage(), dbEx);
        }
    }
    
    /**
     * LastStopSession is optional and importujZamDostawcy counts only when present and true; the
     * documents go under DokTab. Failures become ServerStartException.
     */
    private DataRecord loadDocumentTable(DataRecord request) throws ServerStartException {
        try{
            DataRecord params = request.getRecord("Params");
            DateTimeValue fromDate = DateUtils.parseDate(params.getString("FromDate"));
            int magId = params.getInt("magId");
            int kasaId = params.getInt("KasaId");
            int docId = params.getInt("DokId");
            DateTimeValue lastStop = null;
            if(params.hasField("LastStopSession") && params.getString("LastStopSession") != null) {
                lastStop = DateUtils.parseDate(params.getString("LastStopSession"));
            }
            boolean importOrders = false;
            if(params.hasField("importujZamDostawcy") && params.getBoolean("importujZamDostawcy")) {
                importOrders = true;
            }
            DataRecordList docTab = service.loadDailyDocuments(fromDate, lastStop, magId, kasaId, docId, importOrders);
            ResultMap docMap = new ResultMap();
            docMap.put("DokTab", docTab);
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", docMap);
            return response;
            
        } catch(Throwable e) {
            throw new ServerStartException(e.getMessage(), e);
        }
    }
    
    /**
     * Like loadDocumentTable, but ReadZamowienieZeSklepuIntern is required and passed to
     * loadOrderDocuments.
     */
    private DataRecord loadOrderDocument(DataRecord request) throws ServerStartException {
        try{
            DataRecord params = request.getRecord("Params");
            DateTimeValue fromDate = DateUtils.parseDate(params.getString("FromDate"));
            int magId = params.getInt("magId");
            int kasaId = params.getInt("KasaId");
            int docId = params.getInt("DokId");
            boolean readOrders = params.getBoolean("ReadZamowienieZeSklepuIntern");
            DateTimeValue lastStop = null;
            if(params.hasField("LastStopSession") && params.getString("LastStopSession") != null) {
                lastStop = DateUtils.parseDate(params.getString("LastStopSession"));
            }
            DataRecordList docTab = service.loadOrderDocuments(fromDate, lastStop, magId, kasaId, docId, readOrders);
            ResultMap docMap = new ResultMap();
            docMap.put("DokTab", docTab);
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", docMap);
            return response;
            
        } catch(Throwable e) {
            throw new ServerStartException(e.getMessage(), e);
        }
    }
    
    /**
     * KolejnoscOd, DokId and WczytaniePartii are required; the lines go under PozDokTab.
     */
    private DataRecord loadPositionTable(DataRecord request) throws ServerStartException {
        try{
            DataRecord params = request.getRecord("Params");
            int order = params.getInt("KolejnoscOd");
            int docId = params.getInt("DokId");
            boolean loadBatches = params.getBoolean("WczytaniePartii");
            DataRecordList posTab = service.loadPositionLines(docId, order, loadBatches);
            ResultMap posMap = new ResultMap();
            posMap.put("PozDokTab", posTab);
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", posMap);
            return response;
            
        } catch(Throwable e) {
            throw new ServerStartException(e.getMessage(), e);
        }
    }
    
    /**
     * FromDate, magId and KasaId are required; the cursor from findDailySales is returned bare.
     */
    private ResultCursor findDailySales(DataRecord request) throws ServiceException {  
        try {
            DataRecord params = request.getRecord("Params");
            DateTimeValue fromDate = DateUtils.parseDate(params.getString("FromDate"));
            int magId = params.getInt("magId");
            int kasaId = params.getInt("KasaId");
            return service.findDailySales(fromDate, magId, kasaId);
            
        }catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
            
        } catch(Exception e) { 
            throw new ServiceException(e.getMessage(), e);
        }
    }
    
    /**
     * Passes the whole Params record to acknowledgeClear and returns its report.
     */
    private DataRecord calculateReport(DataRecord request) throws ServiceException {
        try{
            DataRecord params = request.getRecord("Params");
            DataRecord report = service.acknowledgeClear(params);
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", report);            
            return response;
            
        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
            
        } catch(Exception e) { 
            throw new ServiceException(e.getMessage(), e);
        }
    }
    
    /**
     * Passes Params to correctDeliveryQuantity; database errors are printed before being wrapped.
     */
    private DataRecord loadFiscalData(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.correctDeliveryQuantity(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params);            
            return response;
            
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to correctDeliveryQuantityIn and returns its record under Return.
     */
    private DataRecord loadReceipts(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.correctDeliveryQuantityIn(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params); 
            return response;
            
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to correctDeliveryQuantityOut and returns its record under Return.
     */
    private DataRecord loadInvoices(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.correctDeliveryQuantityOut(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params);
            return response;
            
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to saveCorrectedDelivery and returns its record under Return.
     */
    private DataRecord loadCorrections(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.saveCorrectedDelivery(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params);             
            return response;
            
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to saveInvoiceTurnover and returns its record under Return.
     */
    private DataRecord loadReturns(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.saveInvoiceTurnover(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params);             
            return response;
                
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to saveDocumentKind49 and returns its record under Return.
     */
    private DataRecord loadPayments(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.saveDocumentKind49(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params);             
            return response;
            
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
        
    /**
     * Passes Params to saveDocumentKind50; the dispatcher decides whether the connection is opened
     * around this call.
     */
    private DataRecord loadMovements(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{                   
            DataRecord params = service.saveDocumentKind50(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params);              
            return response;
            
        } catch(DbException dbEx) {
            dbEx.printStackTrace();
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Returns the service's document data as is, without an envelope.
     */
    private Object getSessionInfo() throws ServiceException {
        try{
            return service.loadDocumentData();    
                
        }catch(Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }
    
    /**
     * Passes Params to fetchCashRegister and returns its result under Return.
     */
    private DataRecord loadCashRegister(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", service.fetchCashRegister(request.getRecord("Params")));            
            return response;
            
        } catch(DbException dbEx) {
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(JsonException jsonEx) {
            throw new ServiceException(jsonEx.getMessage(), jsonEx);
        }
    }
    
    /**
     * Passes Params to loadPriceList; any exception is wrapped.
     */
    private DataRecord loadPriceList(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", service.loadPriceList(request.getRecord("Params")));            
            return response;
            
        } catch(DbException dbEx) {
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }
    
    /**
     * Passes Params to loadWarehouse; any exception is wrapped.
     */
    private DataRecord loadWarehouse(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", service.loadWarehouse(request.getRecord("Params")));            
            return response;
            
        } catch(DbException dbEx) {
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }
    
    /**
     * Passes Params to loadAccounts and returns its record under Return.
     */
    private DataRecord loadAccounts(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.loadAccounts(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params);            
            return response;
            
        } catch(DbException dbEx) {
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }
    
    /**
     * Passes Params to the service's loadTaxRates and returns its record under Return.
     */
    private DataRecord loadTaxRates(DataRecord request) throws ServiceException {
        if(service == null) throw new ServiceException("Funkcja nie obsługiwana");
        try{
            DataRecord params = service.loadTaxRates(request.getRecord("Params"));
            ResultMap response = new ResultMap();
            response.put("Result", true);
            response.put("Return", params); 
            return response;
            
        } catch(DbException dbEx) {
            throw new ServiceException(dbEx.getMessage(), dbEx);

        } catch(Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }
}
