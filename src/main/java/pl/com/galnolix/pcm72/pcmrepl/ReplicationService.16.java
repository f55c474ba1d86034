package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import unnamed.SklepDokPunkt;
import unnamed.ShopPaymentForm;
import unnamed.StorePhrase;
import unnamed.ShopRegisterPaymentForm;
import unnamed.StoreAccount;
import unnamed.ShopReceiptVoucher;
import unnamed.ShopReceiptPoints;
import unnamed.ShopParCurrency;
import unnamed.ShopReceipt;
import unnamed.ShopItemParam;
import unnamed.ShopItemParamDetail;
import unnamed.ShopRuleParam;
import unnamed.StoreRuleParamDetail;
import unnamed.StoreRuleItemParamDetail;
import unnamed.ShopPrintMagSplit;
import unnamed.StockPairMap;
import unnamed.VatRateRepository;
import unnamed.DbException;
import unnamed.ConnectionFactory;
import unnamed.DbConnection;
import unnamed.DataAccessException;
import unnamed.DbUtil;
import unnamed.JsonArray;
import unnamed.ResultMap;
import unnamed.ResultCursor;
import unnamed.DbValues;
import unnamed.QueryOptions;
import unnamed.DataRecord;
import unnamed.JsonType;
import unnamed.DataRecordList;
import unnamed.InvalidTimeException;
import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.Money;
import unnamed.Money2;
import unnamed.PosSettings;
import unnamed.PaymentFormPos;
import unnamed.PhraseSupport;
import unnamed.ConfigReader;
import unnamed.Account;
import unnamed.DayRecords;

public class ReplicationService
{
    private StockPairMap session = null;
    private Integer currentId = null;
    HashMap cache = null;
    HashMap lookupMap = null;
    private ShopPrintMagSplit assortmentLinks = null;
    private HashMap shopMap = null;
    private ArrayList pendingItems = new ArrayList();
    private ArrayList pendingItems2 = null;
    
    private int counter = 0;
    private int errorCount = 0;
    
    private String ediExportDir = "";
    private boolean allowUpdate = false;
    
    private ArrayList ediFiles = null;

    private ConnectionFactory connectionFactory = null;
    
    private void replicateParams(DbConnection connection, boolean loadExisting, ShopReceipt receipt, DataRecord record) throws Exception {
        ArrayList oldPoints = new ArrayList();
        HashMap existingPoints = new HashMap();
        if(loadExisting){
            oldPoints = ShopReceiptPoints.loadPoints(connection, receipt.getShopId(), receipt.getShopParId(), false);
        }
        boolean delete = false;
        for (int i = 0; i < oldPoints.size(); i++) {
            ShopReceiptPoints op = (ShopReceiptPoints) oldPoints.get(i);
            existingPoints.put(op.getKey(), op);
            if(op.getPlace() == SklepDokPunkt.PLACE_AFTER){
                delete = true;
            }
        }
        // Punkty z rekordu zapisujemy tylko, gdy nie ma jeszcze punktu PLACE_AFTER
        if(!delete){
            DataRecordList sklepParPunkty = record.getList("SklepParPunkty");
            for(int i = 0; i < sklepParPunkty.size(); i++){
                DataRecord pointRec = (DataRecord)sklepParPunkty.get(i);
                ShopReceiptPoints point = new ShopReceiptPoints(pointRec);
                point.setShopId(receipt.getShopId());
                point.setShopParId(receipt.getShopParId());
                point.setPlace(SklepDokPunkt.PLACE_NONE);
                point.save(true, connection, false);
                existingPoints.remove(point.getKey());
            }
            for (Object op : existingPoints.values()) {
                ShopReceiptPoints oldPoint = (ShopReceiptPoints) op;
                ShopReceiptPoints.deletePoints(connection, oldPoint.getShopId(), oldPoint.getShopParId(), oldPoint.getType(), oldPoint.getPlace(), false);
            }
        }
        
        if(record.hasValue("SklepRegulaPar") && ShopRuleParam.isTablePresent() && !isPaymentRange(receipt.getDateTime().toDateKey())){
            HashMap oldRulesMap = new HashMap();
            HashMap oldValuesMap = new HashMap();
            HashMap newValuesMap = new HashMap();
            
            boolean cancelled = false;
            if (loadExisting) {
                ArrayList oldRules = ShopRuleParam.loadForParam(connection, receipt.getShopId(), receipt.getShopParId(), false);
                for (int i = 0; i < oldRules.size(); i++) {
                    ShopRuleParam rp = (ShopRuleParam)oldRules.get(i);
                    if((isSpecialType(rp.getTypReguly()) || (rp.getTypReguly() != null && rp.getTypReguly().intValue() == 18))
                       && (rp.getOpcja().intValue() == 2 || rp.getSklepRegulaId().intValue() < 0)
                    )
                        cancelled = true;
                    oldRulesMap.put(Integer.toString(rp.getSklepRegulaId().intValue()) + ":" + Integer.toString(rp.getKolejnosc().intValue()), rp);
                    if(rp.getCentrRegulaId() != null 
                      && (receipt.getParType() == 0 || receipt.getParType() == 1)
                      && isSpecialType(rp.getTypReguly()
                    )){
                        //Zwiekszamy sume dla kont bonow ...
                        if(rp.getKontoId() != null){
                            Money sum = (Money)oldValuesMap.get(rp.getKontoId());
                            sum =  (sum == null) ? Money2.ZERO : sum; 
                            sum = sum.add(rp.getWartosc());
                            oldValuesMap.put(rp.getKontoId(), sum);
                        }
                    }
                }
            }
            DataRecordList sklepRegulaPar = record.getList("SklepRegulaPar");
            for (int i = 0; i < sklepRegulaPar.size(); i++) {
                DataRecord spRec = (DataRecord)sklepRegulaPar.get(i);
                ShopRuleParam shopRuleParam = new ShopRuleParam(spRec);
                Integer transId = null;
                if (spRec.getValue("CentrRegulaId") != null)
                    transId = DbValues.toInteger(spRec.getValue("CentrRegulaId"));
                boolean special = false;
                if(spRec.hasValue("TypReguly") && spRec.getValue("TypReguly") != null && isSpecialType(spRec.getInteger("TypReguly")))
                    special = true;
                
                shopRuleParam.setKontoId(null);
                Integer sklepKontoId = null;
                if(spRec.getValue("SklepKontoId") != null){
                    sklepKontoId = DbValues.toInteger(spRec.getValue("SklepKontoId"));
                    StoreAccount storeAccount = StoreAccount.findByKeys(connection, receipt.getShopId(), sklepKontoId.intValue(), false);
                    if(storeAccount != null){
                        shopRuleParam.setKontoId(storeAccount.getAccountId());
                    }
                }
                
                shopRuleParam.setSklepId(receipt.getShopId());
                shopRuleParam.setSklepParId(receipt.getShopParId());
                shopRuleParam.setCentrRegulaId(transId);
                shopRuleParam.setSklepKontoId(sklepKontoId);
                
                if(!special || !cancelled){
                    // Szukamy kolejnosci niezajetej przez anulowana regule specjalna
                    int kolejnosc = shopRuleParam.getKolejnosc().intValue();
                    for(int j = 0; j < 1000;j++){
                        ShopRuleParam old = (ShopRuleParam)oldRulesMap.get(Integer.toString(shopRuleParam.getSklepRegulaId().intValue()) + ":" + Integer.toString(kolejnosc));
                        if(old == null || !isSpecialType(old.getTypReguly()) || old.getSklepRegulaId().intValue() >= 0 && old.getOpcja().intValue() != 2){
                            shopRuleParam.setKolejnosc(kolejnosc);
                            break;
                        }
                        kolejnosc++;
                    }
                    shopRuleParam.save(true, connection, false);
                }
                
                if(!cancelled && (receipt.getParType() == 0 || receipt.getParType() == 1) && shopRuleParam.getKontoId() != null){
                    //Zliczamy sumy wystawionych bonow
                    Money value = (Money)newValuesMap.get(shopRuleParam.getKontoId());
                    value = (value == null) ? Money2.ZERO : value; 
                    value = value.add(shopRuleParam.getWartosc());
                    newValuesMap.put(shopRuleParam.getKontoId(), value);
                }
                
                oldRulesMap.remove(Integer.toString(shopRuleParam.getSklepRegulaId().intValue()) + ":" + Integer.toString(shopRuleParam.getKolejnosc().intValue()));
            }
            for (Object oth : oldRulesMap.values()) {
                ShopRuleParam sp = (ShopRuleParam) oth;
                boolean noCancel = true;
                if (isSpecialType(sp.getTypReguly())){
                    noCancel = sp.getSklepRegulaId().intValue() >= 0 && sp.getOpcja().intValue() != 2;
                }
                if (noCancel) {
                    ShopRuleParam.deleteByKey(connection, sp.getSklepId(), sp.getSklepParId(), sp.getSklepRegulaId(), sp.getKolejnosc(), false);
                }
            }
            if(!cancelled && receipt.getCardCode().length() != 0 && (receipt.getParType() == 0 || receipt.getParType() == 1)){
                for(Object key : oldValuesMap.keySet()){
                    Money oldValue = (Money)oldValuesMap.get(key);
                    Money newValue = (Money)newValuesMap.get(key);
                    newValue = (newValue == null) ? Money2.ZERO : newValue;
                    if(!oldValue.equals(newValue)){
                        Account.updateBalance(connection, ((Integer)key).intValue(), newValue.subtract(oldValue), false);
                    }
                    newValuesMap.remove(key);
                }
                for(Object key : newValuesMap.keySet()){
                    Money newValue = (Money)newValuesMap.get(key);
                    Account.updateBalance(connection, ((Integer)key).intValue(), newValue, false);
                }
            }
        }
        if(record.hasValue("SklepRegulaParSzczeg") && StoreRuleParamDetail.getTableExists() && !(isPaymentRange(receipt.getDateTime().toDateKey()))){
            HashMap existingVouchItems = new HashMap();
            if(loadExisting){
                existingVouchItems = StoreRuleParamDetail.loadMapByStore(receipt.getShopId(), receipt.getShopParId(), connection, false);
            }
            DataRecordList dRecList = record.getList("SklepRegulaParSzczeg");
            for(int i = 0; i < dRecList.size(); i++){
                DataRecord dRec = (DataRecord) dRecList.get(i);
                StoreRuleParamDetail doc = new StoreRuleParamDetail(dRec);
                
                doc.setSklepId(receipt.getShopId());
                doc.setSklepParId(receipt.getShopParId());
                
                doc.save(true, connection, false);
                existingVouchItems.remove(doc.getKey());
            }
            for(Object oth : existingVouchItems.keySet()){
                StoreRuleParamDetail voucherDetail = (StoreRuleParamDetail)existingVouchItems.get(oth);
                StoreRuleParamDetail.deleteRow(connection, voucherDetail.getSklepId(), voucherDetail.getSklepParId(), voucherDetail.getSklepRegulaId(), voucherDetail.getKolejnosc(), voucherDetail.getZnaczenie(), false);
            }
        }
    }
    public DataRecord replicateShop(DataRecord data) throws Exception {
        ShopReceipt rec = new ShopReceipt(data);

        rec.setShopId(getStore(DbValues.toInteger(data.getValue("SklepId"))).getId().intValue());
        rec.setCentrExportFk(0);
        
        DbConnection connection = connectionFactory.getConnection();
        try {
            connection.beginTransaction();
            boolean newParam = rec.save(true, connection, false);
            HashMap existingItems = new HashMap();
            ResultCursor cs = ShopItemParam.queryOrderNo(connection, rec.getShopId(), rec.getShopParId(), false);
            while(cs.next()){
                existingItems.put(cs.getRecord().getInteger("Kolejnosc"), "1");
            }
            cs.close();
            DataRecordList pozParList = data.getList("SklepPozPar");
            for (int i = 0; i < pozParList.size(); i++) {
                DataRecord pozParRec = (DataRecord) pozParList.get(i);
                ShopItemParam spp = new ShopItemParam(pozParRec);
                spp.setShopId(rec.getShopId());
                try {
                    spp.save(newParam, connection, false);
                } catch (Throwable e) {
                    connection.rollbackToSavepoint();
                    DataRecordList invalidIds = collectMissingGoods(connection, pozParList, i);
                    if(invalidIds.size() > 0){
                        ResultMap lastResult = new ResultMap();
                        lastResult.put("BrakTowId",invalidIds);
                        lastResult.put("JPcmReplPowtornaWysylka", data.hasValue("JPcmReplPowtornaWysylka")? data.getInteger("JPcmReplPowtornaWysylka").intValue() : 0);
                        return lastResult;
                    }
                    throw e;
                }
                existingItems.remove(Integer.valueOf(spp.getOrderNo()));
            }
            Iterator iterator = existingItems.keySet().iterator();
            while(iterator.hasNext()){
                ShopItemParam.deleteParam(connection, rec.getShopId(), rec.getShopParId(), ((Integer)iterator.next()).intValue(), false);
            }
            if(allowUpdate){
                replicateParams(connection, newParam, rec, data);
            } else {
                postSklepPoints(connection, newParam, rec, data);
            }
            if(data.hasValue("SklepParWaluta")){
                DataRecordList list = data.getList("SklepParWaluta");
                if(newParam)
                    ShopParCurrency.deleteByShopAndPar(connection, rec.getShopId(), rec.getShopParId(), false);
                for(int i = 0; i < list.size(); i++){
                    DataRecord recx = (DataRecord) list.get(i);
                    ShopParCurrency pay = new ShopParCurrency(recx);
                    pay.setShopId(rec.getShopId());
                    pay.save(false, connection, false);
                }
            }
            if(data.hasValue("SklepParBon")){
                DataRecordList list = data.getList("SklepParBon");
                if(newParam)
                    ShopReceiptVoucher.deleteVoucher(connection, rec.getShopId(), rec.getShopParId(), false);
                for(int i = 0; i < list.size(); i++){
                    DataRecord recx = (DataRecord) list.get(i);
                    ShopReceiptVoucher voucher = new ShopReceiptVoucher(recx);
                    voucher.setShopId(rec.getShopId());
                    voucher.save(false, connection, false);
                }
            }
            DataRecordList localList =  data.getList("SklepPozParSzczeg");
            if(newParam){
                ShopItemParamDetail.deleteDetails(connection, rec.getShopId(), rec.getShopParId(), false);
            }
            for(int i = 0; i < localList.size(); i++){
                DataRecord recx = (DataRecord) localList.get(i);
                ShopItemParamDetail detailsItem = new ShopItemParamDetail(recx);
                detailsItem.setShopId(rec.getShopId());
                detailsItem.save(false, connection, false);
            }
            if(data.hasValue("SklepRegulaPozParSzczeg") && StoreRuleItemParamDetail.getTableExists()){
                if(newParam){
                    StoreRuleItemParamDetail.deleteRow(connection, rec.getShopId(), rec.getShopParId(), false);
                }
                DataRecordList detailsReg = data.getList("SklepRegulaPozParSzczeg");
                for(int i = 0; i < detailsReg.size(); i++){
                    DataRecord recx = (DataRecord) detailsReg.get(i);
                    Integer centrRegulaId = null;
                    if(recx.hasValue("CentrRegulaId") && recx.getValue("CentrRegulaId") != null){
                        centrRegulaId = DbValues.toInteger(recx.getValue("CentrRegulaId"));
                    }
                    StoreRuleItemParamDetail regParamDetail = new StoreRuleItemParamDetail(recx);
                    regParamDetail.setSklepId(rec.getShopId());
                    regParamDetail.setCentrRegulaId(centrRegulaId);
                    regParamDetail.save(newParam, connection, false);
                }
            }
            
            connection.commit();
            saveParId(rec.getShopId(), rec.getShopParId());
            
            ResultMap retRec = new ResultMap();
            return retRec;
        } catch (Throwable e) {
            connection.rollback();
            throw new Exception(e.getMessage(), e);
        } finally {
            connection.close();
        }
    }
    
    public ResultCursor getCurrencies() throws DbException {
        try {
            return VatRateRepository.queryAllVatRates(connectionFactory.getConnection(), true);
        } catch (DataAccessException e) {
            throw new DbException(e.getMessage(), e);
        }
    }
    public ResultCursor getCurrencyList() throws DbException {
        try {
            String sql = "select * from Waluta order by WalId";
            ArrayList params = DbUtil.newParams();
            return DbUtil.query(connectionFactory.getConnection(), sql, params, (QueryOptions) null, true);
        } catch (DataAccessException e) {
            throw new DbException(e.getMessage(), e);
        }
    }
    public ResultCursor getShopStatus(int osId) throws DbException {
        try {
            DateTimeValue ptd = DateUtils.builder().now();
            ptd.setShopId(osId);
            return DayRecords.loadByDate(connectionFactory.getConnection(), ptd, true);
        } catch (DataAccessException e) {
            throw new DbException(e.getMessage(), e);
        } catch (InvalidTimeException e) {
            throw new DbException(e.getMessage(), e);
        }
    }
    public DataRecordList getCountries() throws DbException {
        DbConnection connection = null;
        JsonArray ret = new JsonArray(JsonType.STRUCT);
        try {
            connection = connectionFactory.getConnection();
            ResultCursor cs = DbUtil.query(connection, "select * from Kraj order by KrajId", DbUtil.newParams(), (QueryOptions) null, true);
            while (cs.next()) {
                ret.add(cs.getRecord());
            }
            cs.close();
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if(connection != null)
                connection.close();
        }
        return ret;
    }
    public ResultCursor getPaymentForms() throws DbException {
        try {
            String sql = "select * from FormaPlatnosci order by FormaPlat";
            ArrayList params = DbUtil.newParams();
            return DbUtil.query(connectionFactory.getConnection(), sql, params, (QueryOptions) null, true);
        } catch (DataAccessException e) {
            throw new DbException(e.getMessage(), e);
        }
    }
    public DataRecord getWasteTypes(DateTimeValue ptd) throws DbException {
        DbConnection connection = null;
        boolean changed = false;
        ResultMap retRec = new ResultMap();
        try {
            connection = connectionFactory.getConnection();
            ConfigReader conf = ConfigReader.readParam(connection, "RodzajeStratMiesa", "Zmiana", false);
            if(conf.getValue().length() > 0){
                DateTimeValue confCh = DateUtils.parse("yyyyMMddHHmmss", conf.getValue());
                if(confCh.compareTo(ptd) > 0)
                    changed = true;
            }
            JsonArray reader = new JsonArray(JsonType.STRUCT);
            if(changed){
                String sql = "select * from Konfig where ParGrupa=:dParGrupa and ParNazwa<>:dParNazwa";
                ArrayList params = DbUtil.newParams();
                params.add(DbUtil.param("dParGrupa", "RodzajeStratMiesa"));
                params.add(DbUtil.param("dParNazwa", "Zmiana"));
                ResultCursor cs = DbUtil.query(connection, sql, params, (QueryOptions) null, false);
                while (cs.next()) {
                    reader.add(cs.getRecord());
                }
                cs.close();
                retRec.put("Odczytano", true);
            } else {
                retRec.put("Odczytano", false);
            }
            retRec.put("RodzajeStrat", reader);
        } catch (Exception e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if(connection != null)
                connection.close();
        }
        
        return retRec;
    }
    public void saveCashPayments(int sklepId, DataRecord conf) throws Exception {
        if(ShopPaymentForm.isTableAvailable() && ShopRegisterPaymentForm.isLoaded()){
            Integer srcSklep = getOptionalId(conf, "SklepId");
            sklepId = (srcSklep != null && shopMap != null) ? getStore(srcSklep.intValue()).getId().intValue() : sklepId;
            DataRecordList list = conf.getList("FormaPlatnPos7");
            DbConnection connection = connectionFactory.getConnection();
            try {
                for(int i = 0; i < list.size(); i++){
                    DataRecord pay = (DataRecord) list.get(i);
                    ShopPaymentForm form = new ShopPaymentForm(pay);
                    form.setSklepId(sklepId);
                    form.setSklepFormaId(DbValues.toInteger(pay.getValue("FormaId")));
                    if(pay.getValue("CentrFormaId") != null){
                        form.setFormaId(DbValues.toInteger(pay.getValue("CentrFormaId")));
                    }
                    if(!pay.hasValue("Kolejnosc") && ShopPaymentForm.isOrderColumnAvailable()){
                        form.setKolejnosc(form.getSklepFormaId());
                    }
                    form.save(true, connection, false);
                    DataRecordList localList = pay.getList("KasaFormaPlatn");
                    for(int x = 0; x < localList.size(); x++){
                        DataRecord kas = (DataRecord) localList.get(x);
                        ShopRegisterPaymentForm regPay = new ShopRegisterPaymentForm(kas);
                        regPay.setShopId(form.getSklepId());
                        regPay.setPaymentFormId(form.getSklepFormaId());
                        regPay.setRegisterId(DbValues.toInteger(kas.getValue("KasaId")));
                        regPay.save(true, connection, false);
                    }
                }
            } catch(Throwable e){
                throw new Exception(e.getMessage(), e);
            } finally {
                connection.close();
            }
        }
    }
    public DataRecord getPaymentFormsForShift(DateTimeValue shift) throws Exception {
        DataRecord ret = null;
        if(PaymentFormPos.isTableExists() && PosSettings.isPosEnabled(connectionFactory.getConnection(), true) && isSyncPoints()){
            ret = getPosPaymentFormsByShift(shift);
        } else {
            ret = getAllPosPaymentForms();
        }
        return ret;
    }
    public DataRecord getAllPosPaymentForms() throws DbException {
        try {
            JsonArray reader = new JsonArray(JsonType.STRUCT);
            DbConnection connection = connectionFactory.getConnection();
            String parGrupa = "PosPaymentForm";
            String parNazwa = "PosPaymentFormAuth";
            ResultCursor cs = ConfigReader.readRows(connection, parGrupa, false);
            while (cs.next()) {
                reader.add(cs.getRecord());
            }
            cs.close();
            cs = ConfigReader.readRows(connection, parNazwa, false);
            while (cs.next()) {
                reader.add(cs.getRecord());
            }
            cs.close();
            ResultMap retRec = new ResultMap();
            retRec.put("Source", "Konfig");
            retRec.put("FormyPlatn", reader);
            return retRec;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        }
    }
    public DataRecord getPosPaymentFormsByShift(DateTimeValue shift) throws DbException {
        DbConnection connection = null;
        ResultMap ret = null;
        try {
            String sql = "select * from FormaPlatnPos7 where Zmiana>:dZmiana order by FormaId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dZmiana", shift.toDbString()));
            JsonArray jArray = new JsonArray(JsonType.STRUCT);
            connection = connectionFactory.getConnection();
            ResultCursor cs = DbUtil.query(connection, sql, params, (QueryOptions) null, false);
            while (cs.next()) {
                jArray.add(cs.getRecord());
            }
            cs.close();
            ret = new ResultMap();
            ret.put("Source", "FormaPlatnPos7");
            ret.put("FormyPlatn", jArray);
        } catch (Throwable e) {
            throw new DbException("Blad odczytu form platnosci kas Pos7", e);
        } finally {
            if(connection != null)
                connection.close();
        }
        return ret;
    }
    public ResultCursor getUnitsOfMeasure() throws DbException {
        try {
            String sql = "select * from JM order by JMId";
            ArrayList params = DbUtil.newParams();
            return DbUtil.query(connectionFactory.getConnection(), sql, params, (QueryOptions) null, true);
        } catch (DataAccessException e) {
            throw new DbException(e.getMessage(), e);
        }
    }
    public ResultCursor getPhrases(DateTimeValue ptd) throws DbException {
        try {
            if (!PhraseSupport.isAvailable()) {
                return DbValues.emptyCursor();
            }
            String sql = "select * from Fraza where Zmiana>:dZmiana order by FrazaId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dZmiana", ptd));
            return DbUtil.query(connectionFactory.getConnection(), sql, params, (QueryOptions) null, true);
        } catch (DataAccessException e) {
            throw new DbException(e.getMessage(), e);
        }
    }
    public void saveRecords(int sklepId, DataRecordList dRecList) throws DbException {
        DbConnection connection = null;
        try {
            if (!StorePhrase.isTableAvailable())
                return;
            connection = connectionFactory.getConnection();
            for(int i = 0; i < dRecList.size(); i++){
                PhraseSupport phr = new PhraseSupport((DataRecord) dRecList.get(i));
                StorePhrase sphr = new StorePhrase((DataRecord) dRecList.get(i));
                sphr.setSklepId(sklepId);
                sphr.setSklepFrazaId(phr.getShopPhraseId());
                sphr.setFrazaId(phr.getPhraseId());
                sphr.save(true, connection, false);
            }
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if(connection != null)
            connection.close();
        }
    }
    public ResultCursor getWashCodes() throws DbException {
        try {
            String sql = "select * from KodWazony order by KWId";
            ArrayList params = DbUtil.newParams();
            return DbUtil.query(connectionFactory.getConnection(), sql, params, (QueryOptions) null, true);
        } catch (DataAccessException e) {
            throw new DbException(e.getMessage(), e);
        }
    }
    public ResultCursor getAssortmentByShop(int sklepId) throws DbException {
        try {
            String sql = "select A.*,"
                        + " (select Sciezka from Zasob where Tabela = :dTabela"
                        + " and Typ = :dTyp and Id = A.AsId) as RodzicAsId"
                        + " from Asort A order by AsId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", sklepId));
            params.add(DbUtil.param("dTabela", 1052));
            params.add(DbUtil.param("dTyp", "TREE_PARENT"));

            ResultCursor retVal = DbUtil.query(connectionFactory.getConnection(), sql, params, (QueryOptions) null, true);
            return retVal;
        } catch (DataAccessException e) {
            throw new DbException(e.getMessage(), e);
        }
    }
}
