package unnamed;

class PosSessionHandler implements CommandHandler {
    protected DocumentService service = null;
    protected ErrorReporter context = null;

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
    
    private DataRecord loadDocumentTable(DataRecord request) throws AppException {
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
            throw new AppException(e.getMessage(), e);
        }
    }
    
    private DataRecord loadOrderDocument(DataRecord request) throws AppException {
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
            throw new AppException(e.getMessage(), e);
        }
    }
    
    private DataRecord loadPositionTable(DataRecord request) throws AppException {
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
            throw new AppException(e.getMessage(), e);
        }
    }
    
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
    
    private Object getSessionInfo() throws ServiceException {
        try{
            return service.loadDocumentData();    
                
        }catch(Exception e) {
            throw new ServiceException(e.getMessage(), e);
        }
    }
    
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
