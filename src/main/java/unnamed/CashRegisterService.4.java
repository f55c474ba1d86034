package unnamed;
import java.util.HashMap;
import java.util.UUID;
import java.util.logging.Level;

class CashRegisterService implements CommandHandler {

    protected DocumentService service = null;
    protected DatabaseAccessor adminDb = null;
    protected AppLogger logger = null;
    protected ErrorReporter context = null;
    protected String functionName = "";
    protected Integer cashRegisterNumber = null;


    private String sessionKey = "";

    private CashRegister currentRegister = null;


    /**
     * Odczyt danych kasy z zadanego okresu
     * @param params DataRecord
     * @return ResultCursor
     * @throws ServiceException
     */
    private ResultCursor readPeriodReports(final DataRecord params) throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }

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
    private DataRecord readSchemaVersions(final DataRecord params) throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }

        try {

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
    private DataRecord readDefaultCatalog(
            final DataRecord params) throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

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
    private ResultCursor readEmployees() throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

            return service.getEmployees();

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);
        }
    }

    /**
     * @return ResultCursor
     * @throws ServiceException
     */
    private ResultCursor readPriceLists() throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

            return service.getPriceLists();

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);
        }
    }

    /**
     * @return ResultCursor
     * @throws ServiceException
     */
    private ResultCursor readBatchProfiles() throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

            return service.getBatchProfiles();

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);
        }
    }

    /**
     * @return ResultCursor
     * @throws ServiceException
     */
    private ResultCursor readKsefTokens() throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }
        try {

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
    protected DataRecord startSessionForPrinter(final DataRecord params) throws ServiceException {


        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }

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

            psPosInvoice = FieldUtils.getFlag(params.getRecord("Params"), "PosPremiumInvoiceIndependent");
            psPosPio = FieldUtils.getFlag(params.getRecord("Params"), "PosPremiumPaymentInOutIndependent");

            printerNr = params.getRecord("Params").getInt("PrinterNr");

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


            if (!sApplicationType.equalsIgnoreCase("AndroInvent") && (this.context != null)) {
                this.context.reportSessionStart(AuditSource.Pos, printerNr, DateUtils.now(), fips);
            }

            if (params.getRecord("Params").has("DocumentWriteMode")) {
                String md = params.getRecord("Params").getString("DocumentWriteMode");
                connectionMode = ConnectionMode.fromName(md);
            }

            clientVerifyPassword = params.getRecord("Params").getString("ClientVerifyPassword");
            if (sApplicationType.equalsIgnoreCase("AndroInvent") && params.getRecord("Params").has("MagId")) {
                mag_id = params.getRecord("Params").getInt("MagId");
            }


        } catch (final JsonException jex) {

            throw new ServiceException(jex.getMessage(), jex);
        }

        try {

            this.cashRegisterNumber = printerNr;



            this.service.prepareSession();


            this.service.startSession(printerNr, sApplicationType, connectionMode,
                    psPosInvoice, this.logPrefix(), version, psPosPio, mag_id);

        } catch (Throwable ex) {
            throw new ServiceException(ex.getMessage(), ex);
        }

        DataRecord fpDev = null;
        try {
            fpDev = this.service.getPrinterInfo();

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);
        }

        this.service.refreshRegisterInfo();

        this.service.setSessionFinished(false);


        UUID posDbUuid = null;




        try {
            this.service.registerApplication(sApplicationType, fips);

            posDbUuid = this.service.getDatabaseUuid();

        } catch (final DbException dbex) {

            throw new ServiceException(dbex.getMessage(), dbex);
        }

        ResultMap dataRecord = new ResultMap();

        dataRecord.put("Result", true);

        ResultMap returnMap = new ResultMap();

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




        if (clientVerifyPassword.length() > 0) {
            try {
                String signed = PasswordCipher.sign(clientVerifyPassword,
                        "Serwer nie odpowiada");
                returnMap.put("ClientVerifyResponse", signed);
            } catch (CipherException cibx) {
                throw new ServiceException(cibx.getMessage(), cibx);
            }
        }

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
    private DataRecord closeSession(final DataRecord params) throws ServiceException {

        if (service == null) {
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");
        }


        logger.log(Level.INFO, logPrefix() + "[dbxStopSession] prepare");

        if (this.service.isLotControlSupported()) {



            try {
                this.service.finishLotControl();


            } catch (DbException dbe) {
                dbe.printStackTrace();
            }



        }

        DateTimeValue now = DateUtils.now();

        if (this.context != null) {
            this.context.reportSessionStop(AuditSource.Pos, this.service.getRegisterNumber(), now);
        }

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



        saveRegisterState();

        this.service.setSessionFinished(true);


        try {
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

        if (this.currentRegister == null) {
            return;
        }

        try {

            this.openAdminDatabase();





                String[] keys = {"Pos7_TypAplikacji", "Pos7_NumerWersji",
                        "Pos7_OstatniaPrawidlowaKomunikacja",
                        "mPos_OstatnieArchiwum"};

                HashMap<String, String> dictionary = this.service.readSettings(keys);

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

        this.currentRegister = null;

    }

    /**
     * @return DataRecord
     * @throws ServiceException
     */
    private DataRecord readAllocateFlag() throws ServiceException {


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
    private DataRecord processSaleDocument(final DataRecord params) throws ServiceException {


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
    private DataRecord saveDocumentAndReturn(final DataRecord params) throws ServiceException {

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
    private DataRecord processReceipt(final DataRecord params) throws ServiceException {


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
    private DataRecord processRwDocument(final DataRecord params) throws ServiceException {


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
    private DataRecord processWzDocument(final DataRecord params) throws ServiceException {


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
    private DataRecord processInvoiceDocument(final DataRecord params) throws ServiceException {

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
    private DataRecord processReceiptRefundInvoice(final DataRecord params) throws ServiceException {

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
    private DataRecord sendDocumentRecord(final DataRecord params) throws ServiceException {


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
    private DataRecord storeDocumentRecord(final DataRecord params) throws ServiceException {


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
    private DataRecord saveReturnReceipt(final DataRecord params) throws ServiceException {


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
    private DataRecord saveServiceReceipt(final DataRecord params) throws ServiceException {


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
    private DataRecord generateCashierClearing(final DataRecord params) throws ServiceException {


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
    private DataRecord savePartialClearing(final DataRecord params) throws ServiceException {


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

}
