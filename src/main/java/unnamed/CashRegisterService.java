package unnamed;

import java.util.logging.Level;

class CashRegisterService implements CommandHandler {

  protected DocumentService service = null;
  protected DatabaseAccessor adminDb = null;
  protected DbController centralDatabase = null;
  protected PosLogger logger = null;
  protected ErrorReporter context = null;
  protected String functionName = ""; // nazwa funkcji przetwarzanej obecnie
  protected Integer cashRegisterNumber = null;

  // atrybuty - status
  boolean active = false;
  private boolean sessionOpen = false; // sesja z Db OTWARTA = true
  private String sessionKey = "";
  private CashRegister currentRegister = null;
  private DatabaseConfig currentAccount = null;

  protected String describe(){
    String describeString = this.functionName;
    if(cashRegisterNumber != null){
      describeString += "[nr kasy="+cashRegisterNumber+"]";
    }
    return describeString;
  }

  CashRegisterService(final DbController centralDatabase,
                      final DocumentService service,
                      final DatabaseAccessor adminDb,
                      final PosLogger logger,
                      final ErrorReporter context,
                      final boolean active) {
    this.centralDatabase = centralDatabase;
    this.logger = logger;
    this.service = service;
    this.adminDb = adminDb;
    this.context = context;
    this.active = active;
  }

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

  public void openTransport() throws ServiceException {
    try {
      if(centralDatabase != null){
        this.centralDatabase.connect();
      }
    } catch(DbInitException dbInitError) {
      throw new ServiceException(dbInitError.getMessage(), dbInitError);
    }
  }

  public void closeTransport() {
    if(this.centralDatabase != null){
      this.centralDatabase.disconnect();
    }
  }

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

  public void stopSession() {
    if(adminDb != null){
      adminDb.close();
      this.sessionOpen = false;
    }
  }

  @Override
  public CommandHandler  createCopy() {
    return new CashRegisterService(this.centralDatabase == null?null:this.centralDatabase.copy(),
                                   this.service == null?null:this.service.copy(),
                                   this.adminDb == null?null:this.adminDb.copy(),
                                   this.logger,
                                   this.context,
                                   this.active);
  }

  @Override
  public Object handleRequest(String functionName, RpcRequest jsonRequest) {

    try {
      this.functionName = functionName;

      String currentFunction = "";
      Object envelope = null;
      Object params = null;

      final DataRecord requestData = jsonRequest.getData();
      String commandName;

      // wykonanie odpowiedniej funkcji - string -> enum
      try {
        commandName = requestData.getString("Function");
        final CommandNames function = CommandNames.parseCommand(commandName);

        switch (function) {
          case dataExchangeObject:
            return exchangeDataObject(requestData);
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
            final DataRecord retObj = readPosStatus(functionName, requestData);
            closeTransport();
            return retObj;
          }
          case notifySavedDocument: {
            this.openTransport();
            final DataRecord retObj = this.markDocumentUpdated(functionName, requestData);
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
          case echo: {
            return this.echoParams(functionName, requestData);
          }
          case saveDocument: {
            this.openTransport();
            this.findDocumentNumber(functionName, requestData);
            this.closeTransport();
            return requestData;
          }
          case getInfoAllocateProductGroupOnPos: {
            return this.readProductGroupAllocationInfo();
          }
          case readBarcodeFormats: {
            return this.readBaseData();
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
          case signalPosPremiumExportCompleted: {
            return this.fetchCleaned(requestData);
          }
          case startDbxSessionAsPrinter: {
            return this.startDbxSessionAsPrinter(requestData);
          }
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
            final Object retObj = this.getInvoiceDokId(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case checkIsSendedDocToKsefAndLockDoc: {
            final DataRecord retObj = this.checkIsSentDocToKsefAndLockDoc(requestData);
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
            Object retObj = this.queryReportK(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case sendPrzesuniecieTowarowPrzecenionych: {
            Object retObj = this.queryReportL(requestData);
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

          case documentCounterIncAndRead: {
            return this.peekDocumentCounter(requestData);
          }
          case documentCounterRead: {
            return this.nextDocumentCounter(requestData);
          }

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
            return this.sendStationState(requestData);
          }
          case readCashOutForLatestShift: {
            return this.readCashOutForLatestShift(requestData);
          }
          case isAllDocsOneCommentList: {
            return this.readAllDocsOneCommentList();
          }
          case readCommentForDoc: {
            return this.readDocumentCommentList(requestData);
          }
          case readStopkaDok: {
            return this.readDocumentCommentListAlt(requestData);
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
            return this.getDocumentsByDate(requestData);
          }
          case findDocuments: {
            return this.searchDocuments(requestData);
          }
          case readDocument: {
            return this.getDocument(requestData);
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
          case clPosLoginRequest: {
            this.startSession();
            return this.generateSessionKey(requestData);
          }
          case clPosRegister: {
            this.startSession();
            return this.registerPosCash(requestData);
          }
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
          case clPosVerifyConnect: {
            startSession();
            return verifyPosConnection(requestData);
          }
          case clPosStartDataExchange: {
            startSession();
            return startDataExchange(requestData);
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
            DataRecord retObj = this.sendFiscalReportECopy(requestData);
            this.verifyClientAccount();
            return retObj;
          }
          case deleteEKopieRaportuFiskalnego: {
            DataRecord retObj = this.deleteFiscalReportECopies(requestData);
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
            return this.readInvoiceForReturn( requestData );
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
          case readStanyTowarowByTimePaczka: {
            DataRecord retObj = this.getMagazineItems(requestData);
            return retObj;
          }
          default: {
            break;
          }
        }
      } catch (JsonException jsonError) {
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

  private Object sendExceptionTab (DataRecord requestData) throws ServiceException {
    try {
      ExceptionEntry[] listOfErrors = ExceptionTabParser.parse(requestData.getRecord("Params").getList("ExceptionTab"));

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

}
