package unnamed;
import java.util.Date;
import java.util.logging.Level;

class CashRegisterService implements CommandHandler {
    protected DocumentService service = null;
    protected DatabaseAccessor adminDb = null;
    protected DbController centralDatabase = null;
    protected AppLogger logger = null;
    protected ErrorReporter context = null;

    protected String functionName = "";
    protected Integer cashRegisterNumber = null;
    boolean active = false;
    private String sessionKey = "";
    private CashRegister currentRegister = null;
    private DatabaseConfig currentAccount = null;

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

    private Object searchOrders(DataRecord doc) throws ServiceException {
        try {
            DataRecord params = doc.getRecord("Params");

            String notString = params.getString("DocNumber");
            String customerIdString = params.getString("CustomerExternalId");
            String dateTimeString = params.getString("FiltrDat");
            String statusOfTheOrder = params.getString("FilterStatus");



            DateRange dateRange = new DateRange(dateTimeString);
            Integer StoreID;
            try {
                StoreID = doc.getRecord("params").getInteger("nrSklepu");
            }catch (Exception e){
                StoreID = null;
            }

            ItemDefinition searchParams = new ItemDefinition( notString, null, customerIdString,
                    dateRange,StoreID);

            searchParams.setStatusFilter(statusOfTheOrder);

            if (params.hasValue("PosNumber"))
                searchParams.setPosNumber(params.getInteger("PosNumber"));

            if ( params.hasValue("DocumentTypes"))
                searchParams.setDocumentTypes(params.getString("DocumentTypes"));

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

    private DataRecord readProductStock(String name, DataRecord doc) throws ServiceException {
        ResultMap result = new ResultMap();

        DataRecord retDoc = null;

        try {
            DataRecord params = doc.getRecord("Params");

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

                retDoc = centralDatabase.readProductStock(nrSklepu, productId, towId, czytacWgMag, onlyWithStock);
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


                Integer[] towIdsTable = new Integer[towIds.size()];
                for (int i = 0; i < towIds.size(); i++) {
                    towIdsTable[i] = (Integer) towIds.get(i);
                }
                DateTimeValue[] datesTable = new DateTimeValue[dates.size()];
                for (int i = 0; i < dates.size(); i++) {
                    datesTable[i] = DateUtils.fromDate((Date) dates.get(i));
                }

                retDoc = centralDatabase.readDeliveriesAndReturns(nrSklepu, towIdsTable, datesTable);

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


                retDoc = centralDatabase.readTargetsAndSales(nrSklepu, data);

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

                retDoc = centralDatabase.readAllProductStock(magId, lastTowId, zmiana, onlyActive);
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

                retDoc = centralDatabase.readCustomerLimitInfo(customerId);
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


    private DataRecord readPosData(String name, DataRecord doc) {
        ResultMap result = new ResultMap();
        try {

            if (centralDatabase == null)
                throw new DbInitException("Baza centrali nie zosta\u0142a zainicjowana");

            DataRecord retDoc = null;
            DataRecord params = doc.getRecord("Params");

            int nrSklepu = params.getInteger("ShopNumber");
            int nrKasy = params.getInteger("PosNumber");

            retDoc = centralDatabase.readPosData(nrSklepu, nrKasy);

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

    private DataRecord synchronizeDocument(String name, DataRecord doc) {
        ResultMap result = new ResultMap();
        try {

            if (centralDatabase == null)
                throw new DbInitException("Baza centrali nie zosta\u0142a zainicjowana");

            DataRecord retDoc = null;
            DataRecord params = doc.getRecord("Params");

            int nrSklepu = params.getInteger("ShopNumber");
            DataRecord docToSynch = params.getRecord("Doc");

            retDoc = centralDatabase.synchronizeDocument(docToSynch, nrSklepu);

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

            centralDatabase.updateDocument(nrSklepu, nrKasy, docId, lastUpdate);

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

    private ResultCursor readAllData() throws ServiceException {
        if (service == null)
            throw new ServiceException("Funkcja nie obs\u0142ugiwana");

        try {
            return service.readAllData();
        } catch (DbException e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }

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


}
