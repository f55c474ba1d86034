package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import unnamed.Shop;
import unnamed.ShopDocState;
import unnamed.ShopDocDodKth;
import unnamed.ShopDocKurs;
import unnamed.SklepDokWaluta;
import unnamed.ShopBatch;
import unnamed.ShopDocumentItem;
import unnamed.ShopExciseItem;
import unnamed.StoreRuleItemDoc;
import unnamed.StoreRuleItemDocDetail;
import unnamed.ShopAdditionalDocSplit;
import unnamed.ShopDocSplit;
import unnamed.ShopSettlement;
import unnamed.ShopBatchSettlement;
import unnamed.StockPairMap;
import unnamed.ShopDocumentText;
import unnamed.ShopTextPosition;
import unnamed.ShopDependency;
import unnamed.CodeGenerator;
import unnamed.ConnectionFactory;
import unnamed.DbConnection;
import unnamed.DbUtil;
import unnamed.JsonArray;
import unnamed.ResultMap;
import unnamed.ResultCursor;
import unnamed.DbValues;
import unnamed.DataRecord;
import unnamed.JsonType;
import unnamed.DataRecordList;
import unnamed.AppLogger;

/**
 * Applies the data received from a store to the database.
 */
public class ReplicationService {
    private StockPairMap session = null;
    private Integer currentId = null;
    private HashMap cachedShops = null;
    private HashMap cache2 = new HashMap();
    private HashMap accountsByKey = new HashMap();
    private boolean initialized = false;
    private int currentIndex = -1;
    private int currentStoreId = -1;
    HashMap cache = null;
    HashMap lookupMap = null;
    private HashMap shopMap = null;
    private ArrayList pendingItems2 = null;
    private CodeGenerator codeGenerator = null;
    private String ediImportDir = "";
    private boolean allowUpdate = false;
    private AppLogger logger = null;
    private ConnectionFactory connectionFactory = null;
 

    public DataRecord replicateShopDoc(DataRecord doc) throws Exception {
        boolean error4 = false;
        boolean error9 = false;
        Integer resultValue = null;
        Integer resultValue2 = null;
        ResultMap retVal = new ResultMap();

        ShopDocState existingDoc = new ShopDocState(doc);
        Shop docStore = null;

        docStore = getStore(DbValues.toInteger(doc.getValue("SklepId")));

        existingDoc.setShopId(docStore.getId().intValue());
        existingDoc.setDocId(0);
        existingDoc.setStoreId(0);
        existingDoc.setPrevShopId(null);
        existingDoc.reset();

        cachedShops = new HashMap();
        cache2 = new HashMap();
        accountsByKey = new HashMap();

        currentIndex = existingDoc.getDocId();
        currentStoreId = existingDoc.getShopId();

        DbConnection conn = connectionFactory.getConnection();
        try {

            ShopDocState deltaDoc = ShopDocState.loadState(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);

            conn.begin();
            boolean clearData = existingDoc.save(true, conn, false);

            if (clearData) {
                ResultCursor listAll = ShopDocumentItem.queryOrderNos(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
                while (listAll.hasNext()) {
                    DataRecord rec = listAll.next();
                    cachedShops.put(rec.getInt("Kolejnosc"), "1");
                }
                listAll.close();
            }

            if (clearData) {
                if (ShopTextPosition.getTableExists()) {
                    ShopTextPosition.deleteByShopDoc(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
                }
                if (StoreRuleItemDoc.getTableExists()) {
                    StoreRuleItemDoc.deleteRow(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
                }
                if (StoreRuleItemDocDetail.getTableExists()) {
                    StoreRuleItemDocDetail.deleteRow(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
                }
            }

            DataRecordList arr = null;

            HashMap sourceMap = new HashMap();

            if (doc.has("SklepRozbicieDok")) {

                if (clearData) {
                    ResultCursor listAll = ShopDocSplit.findByShopDoc(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
                    while (listAll.hasNext()) {
                        sourceMap.put(listAll.next().getInt("Stawka"), "1");
                    }
                    listAll.close();
                }

                arr = doc.getList("SklepRozbicieDok");
                for (int i = 0; i < arr.size(); i++) {
                    DataRecord arrDoc = (DataRecord) arr.get(i);

                    ShopDocSplit shopDocSplit = new ShopDocSplit(arrDoc);
                    shopDocSplit.setShopId(existingDoc.getShopId());
                    shopDocSplit.save(clearData, conn, false);

                    sourceMap.remove(shopDocSplit.getRate());
                }

                for (Iterator it = sourceMap.keySet().iterator(); it.hasNext(); ) {

                    ShopDocSplit.deleteByKey(conn, existingDoc.getShopId(), existingDoc.getDocId(), 
                                             ((Integer) it.next()).intValue(), false);
                }

            }

            if (ShopAdditionalDocSplit.isTableExists()) {
                HashMap additionalSplitMap = new HashMap();

                if (doc.has("SklepRozbicieDodDok")) {

                    if (clearData) {
                        ArrayList listAll = ShopAdditionalDocSplit.findAllByShopDoc(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
                        for (int i = 0; i < listAll.size(); i++) {
                            additionalSplitMap.put(((ShopAdditionalDocSplit) listAll.get(i)).toKey(), listAll.get(i));
                        }
                    }

                    arr = doc.getList("SklepRozbicieDodDok");
                    for (int i = 0; i < arr.size(); i++) {
                        DataRecord arrDoc = (DataRecord) arr.get(i);

                        ShopAdditionalDocSplit shopDocSplit = new ShopAdditionalDocSplit(arrDoc);
                        shopDocSplit.setShopId(existingDoc.getShopId());
                        shopDocSplit.save(clearData, conn, false);

                        additionalSplitMap.remove(shopDocSplit.toKey());
                    }

                    for (Iterator it = additionalSplitMap.keySet().iterator(); it.hasNext(); ) {
                        ShopAdditionalDocSplit shopDocSplit = (ShopAdditionalDocSplit) additionalSplitMap.get(it.next());
                        ShopAdditionalDocSplit.deleteByKey(conn, shopDocSplit.getShopId(), shopDocSplit.getShopDocId(), 
                                                           shopDocSplit.getMeaning(), shopDocSplit.getRate(), false);
                    }
                }
            }

            if (this.allowUpdate) {
                applyDocumentRulesSimple(conn, deltaDoc, existingDoc, doc);
            } else {
                applyDocumentRules(conn, deltaDoc, existingDoc, doc);
            }

            HashMap textSourceMap = new HashMap();

            if (clearData) {
                ResultCursor docTextQuery = ShopDocumentText.selectDocTexts(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
                while (docTextQuery.hasNext()) {
                    textSourceMap.put(docTextQuery.next().getInt("Znaczenie"), "1");
                }
                docTextQuery.close();

            }

            if (doc.has("SklepTekstDok")) {

                arr = doc.getList("SklepTekstDok");

                for (int i = 0; i < arr.size(); i++) {
                    DataRecord arrDoc = (DataRecord) arr.get(i);

                    ShopDocumentText shopDocText = new ShopDocumentText(arrDoc);
                    shopDocText.setShopId(existingDoc.getShopId());
                    shopDocText.persist(clearData, conn, false);

                    textSourceMap.remove(shopDocText.getMeaning());
                }

            }

            for (Iterator it = textSourceMap.keySet().iterator(); it.hasNext(); ) {

                ShopDocumentText.deleteDocText(conn, existingDoc.getShopId(), existingDoc.getDocId(), 
                                               ((Integer) it.next()).intValue(), false);
            }

            if (doc.has("SklepDokWaluta")) {
                if (clearData) {
                    SklepDokWaluta.deleteByStoreAndDoc(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
                }
                arr = doc.getList("SklepDokWaluta");
                for (int i = 0; i < arr.size(); i++) {
                    DataRecord arrDoc = (DataRecord) arr.get(i);
                    SklepDokWaluta shopDocCurr = new SklepDokWaluta(arrDoc);
                    shopDocCurr.setStoreId(existingDoc.getShopId());
                    shopDocCurr.save(false, conn, false);
                }
            }

            if (doc.has("SklepDokKurs")) {

                if (clearData) {
                    ShopDocKurs.deleteByStoreAndDoc(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
                }

                arr = doc.getList("SklepDokKurs");
                for (int i = 0; i < arr.size(); i++) {
                    DataRecord arrDoc = (DataRecord) arr.get(i);
                    ShopDocKurs shopDocRate = new ShopDocKurs(arrDoc);
                    shopDocRate.setStoreId(existingDoc.getShopId());
                    shopDocRate.save(false, conn, false);
                }
            }

            if (clearData) {
                ShopDocDodKth.deleteByStoreAndDoc(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
            }

            if (doc.has("SklepDokDodKth")) {

                arr = doc.getList("SklepDokDodKth");
                for (int i = 0; i < arr.size(); i++) {
                    DataRecord arrDoc = (DataRecord) arr.get(i);
                    ShopDocDodKth shopDocDodKth = new ShopDocDodKth(arrDoc);
                    shopDocDodKth.setStoreId(existingDoc.getShopId());
                    shopDocDodKth.save(false, conn, false);
                }
            }

            HashMap settlementOrigin = new HashMap();


            if (clearData) {
                ResultCursor settlementQuery = ShopSettlement.findByShopDoc(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
                while (settlementQuery.hasNext()) {
                    settlementOrigin.put(settlementQuery.next().getInt("Kolejnosc"), "1");
                }
                settlementQuery.close();
            }

            try {
                if (doc.has("SklepRozlicza")) {

                    arr = doc.getList("SklepRozlicza");
                    for (int i = 0; i < arr.size(); i++) {
                        DataRecord arrDoc = (DataRecord) arr.get(i);
                        ShopSettlement settlementRecord = new ShopSettlement(arrDoc);
                        settlementRecord.setShopId(existingDoc.getShopId());
                        settlementRecord.setSettledShopId(existingDoc.getShopId());
                        resultValue2 = settlementRecord.getSettledShopDocId();
                        settlementRecord.save(clearData, conn, false);

                        settlementOrigin.remove(settlementRecord.getOrder());
                    }
                }

                for (Iterator it = settlementOrigin.keySet().iterator(); it.hasNext(); ) {

                    ShopSettlement.deleteByKey(conn, existingDoc.getShopId(), existingDoc.getDocId(), 
                                               ((Integer) it.next()).intValue(), false);
                }
            } catch (Throwable e) {
                error4 = true;
                throw e;
            }

            try {
                Integer prevDocId = null;
                if ((doc.has("PoprzedniSklepDokId")) && 
                        (doc.getValue("PoprzedniSklepDokId") != null)) {
                    prevDocId = DbValues.toInteger(doc.getValue("PoprzedniSklepDokId"));
                }

                if (prevDocId != null) {
                    Shop prevShop = getStore(DbValues.toInteger(doc.getValue("PoprzedniSklepId")));
                    ShopDependency dependency = new ShopDependency();
                    dependency.setShopId(existingDoc.getShopId());
                    dependency.setDocId(existingDoc.getDocId());
                    dependency.setPrevShopId(prevShop.getId());
                    dependency.setPrevDocId(prevDocId);
                    resultValue = dependency.getPrevDocId();
                    dependency.save(true, conn, false);
                } else {
                    ShopDependency.deleteRow(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
                }

            } catch (Throwable e) {
                error9 = true;
                throw e;
            }
            conn.commit();
            saveLastDocId(existingDoc.getShopId(), existingDoc.getDocId());
        } catch (Throwable e) {
            // settlement and dependency errors keep the rest of the document and are reported back
            if ((error4 || error9)) {
                conn.commit();
            } else {
                conn.rollback();
                throw new Exception(e.getMessage(), e);
            }
        } finally {
            conn.close();
        }
        if (error4) {
            retVal.put("BladRozlicza", Boolean.valueOf(error4));
            retVal.put("RozliczaRozliczanyDokId", resultValue2);
        }
        if (error9) {
            retVal.put("BladZaleznosc", Boolean.valueOf(error9));
            retVal.put("ZaleznoscPoprzedniDokId", resultValue);
        }
        return retVal;
    }
        
    public void savePozDokLines(int headerId, DataRecord headerObject) throws Exception {
        DbConnection conn = connectionFactory.getConnection();
        try {

            DataRecordList lineArray = headerObject.getList("PozDokTab");
            Integer newStoreId = getOptionalId(headerObject, "SklepId");
            if ((newStoreId != null) && (this.shopMap != null)) {
                headerId = getStore(newStoreId.intValue()).getId().intValue();
            }
            boolean clearData = true;

            if (this.cachedShops.isEmpty()) {
                clearData = false;
            }

            conn.begin();
            for (int a = 0; a < lineArray.size(); a++) {
                DataRecord lineObj = (DataRecord) lineArray.get(a);

                ShopDocumentItem lineDoc = new ShopDocumentItem(lineObj);

                int docId = DbValues.toInteger(lineObj.getValue("DokId")).intValue();

                lineDoc.setShopId(headerId);
                lineDoc.setDocId(docId);
                lineDoc.setProductId(DbValues.toInteger(lineObj.getValue("TowId")));

                lineDoc.save(clearData, conn, false);

                if ((lineDoc.getPosType() == 1) || (lineDoc.getPosType() == 4) || 
                    (lineDoc.getPosType() == 2)) {
                    this.initialized = true;
                }
                if (lineObj.has("Partia")) {
                    DataRecordList batchArr = lineObj.getList("Partia");
                    for (int i = 0; i < batchArr.size(); i++) {
                        DataRecord batchObj = (DataRecord) batchArr.get(i);
                        ShopBatch shopBatch = new ShopBatch(batchObj);
                        shopBatch.setShopId(headerId);
                        shopBatch.setShopDokId(docId);
                        shopBatch.setShopTowId(DbValues.toInteger(batchObj.getValue("TowId")));
                        shopBatch.save(clearData, conn, false);

                        this.cache2.remove(Integer.valueOf(shopBatch.getOrder()));
                    }
                }

                if (lineObj.has("RozliczeniePartii")) {
                    DataRecordList shopBatchArr = lineObj.getList("RozliczeniePartii");
                    for (int i = 0; i < shopBatchArr.size(); i++) {
                        DataRecord batchSettlObj = (DataRecord) shopBatchArr.get(i);
                        ShopBatchSettlement batchSettlement = new ShopBatchSettlement(batchSettlObj);
                        batchSettlement.setShopId(headerId);
                        batchSettlement.setDocId(docId);
                        batchSettlement.setPartDocId(DbValues.toInteger(batchSettlObj.getValue("PrtDokId")));
                        try {
                            batchSettlement.persist(clearData, conn, false);

                            this.accountsByKey.remove(Integer.valueOf(batchSettlement.getOrder()));
                        } catch (Throwable e) {
                            this.logger.log(Level.WARNING, "Pominieto rozliczenie partii, zostanie zapisane pozniej");
                            this.pendingItems2.add(batchSettlement);
                        }
                    }
                }

                if ((lineObj.has("TekstPoz")) && (ShopTextPosition.getTableExists())) {
                    DataRecordList posTextArr = lineObj.getList("TekstPoz");
                    for (int i = 0; i < posTextArr.size(); i++) {
                        DataRecord lineTextObj = (DataRecord) posTextArr.get(i);
                        ShopTextPosition shopTextPosition = new ShopTextPosition(lineTextObj);
                        shopTextPosition.setShopId(headerId);
                        shopTextPosition.setShopDocId(docId);
                        shopTextPosition.save(clearData, conn, false);
                    }
                }

                if ((lineObj.has("PozAkcyza")) && (ShopExciseItem.hasActive())) {
                    DataRecordList exciseArr = lineObj.getList("PozAkcyza");
                    for (int i = 0; i < exciseArr.size(); i++) {
                        DataRecord exciseObj = (DataRecord) exciseArr.get(i);
                        ShopExciseItem document = new ShopExciseItem(exciseObj);
                        document.setShopId(headerId);
                        document.setDokId(docId);
                        document.setGrAkcId(DbValues.toInteger(exciseObj.getValue("GrAkcId")));
                        document.save(clearData, conn, false);
                    }
                }

                if ((lineObj.has("RegulaPozDok")) && (StoreRuleItemDoc.getTableExists())) {
                    DataRecordList ruleArr = lineObj.getList("RegulaPozDok");
                    for (int i = 0; i < ruleArr.size(); i++) {
                        DataRecord ruleObj = (DataRecord) ruleArr.get(i);

                        Integer centerRuleId = null;
                        Integer shopRuleId = null;
                        if ((ruleObj.has("RegulaId")) && 
                                (ruleObj.getValue("RegulaId") != null)) {
                            shopRuleId = DbValues.toInteger(ruleObj.getValue("RegulaId"));
                        }
                        if ((ruleObj.has("CentrRegulaId")) && 
                                (ruleObj.getValue("CentrRegulaId") != null)) {
                            centerRuleId = DbValues.toInteger(ruleObj.getValue("CentrRegulaId"));
                        }
                        StoreRuleItemDoc ruleObject = new StoreRuleItemDoc(ruleObj);
                        ruleObject.setSklepId(Integer.valueOf(headerId));
                        ruleObject.setSklepDokId(Integer.valueOf(docId));
                        ruleObject.setSklepRegulaId(shopRuleId);
                        ruleObject.setCentrRegulaId(centerRuleId);
                        ruleObject.save(clearData, conn, false);
                    }
                }

                if ((lineObj.has("RegulaPozDokSzczeg")) && (StoreRuleItemDocDetail.getTableExists())) {
                    DataRecordList ruleArr = lineObj.getList("RegulaPozDokSzczeg");
                    for (int i = 0; i < ruleArr.size(); i++) {
                        DataRecord ruleObj = (DataRecord) ruleArr.get(i);

                        Integer centerRuleId = null;
                        Integer shopRuleId = null;
                        if ((ruleObj.has("RegulaId")) && 
                                (ruleObj.getValue("RegulaId") != null)) {
                            shopRuleId = DbValues.toInteger(ruleObj.getValue("RegulaId"));
                        }
                        if ((ruleObj.has("CentrRegulaId")) && 
                                (ruleObj.getValue("CentrRegulaId") != null)) {
                            centerRuleId = DbValues.toInteger(ruleObj.getValue("CentrRegulaId"));
                        }
                        StoreRuleItemDocDetail ruleObject = new StoreRuleItemDocDetail(ruleObj);
                        ruleObject.setSklepId(Integer.valueOf(headerId));
                        ruleObject.setSklepDokId(Integer.valueOf(docId));
                        ruleObject.setSklepRegulaId(shopRuleId);
                        ruleObject.setCentrRegulaId(centerRuleId);
                        ruleObject.save(clearData, conn, false);
                    }
                }

                this.cachedShops.remove(Integer.valueOf(lineDoc.getOrderNo()));
            }
            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            e.printStackTrace();
            throw new Exception(e.getMessage(), e);
        } finally {
            conn.close();
        }
    }

    private DataRecordList collectMissingGoods(DbConnection conn, DataRecordList lineArray, int start) throws Exception {
        JsonArray brakTowId = new JsonArray(JsonType.STRUCT);
        for (int i = start; i < lineArray.size(); i++) {
            DataRecord lineObj = (DataRecord) lineArray.get(i);
            Integer shopId = DbValues.toInteger(lineObj.getValue("SklepId"));
            Shop shop = getStore(shopId.intValue());
            Integer shTowId = DbValues.toInteger(lineObj.getValue("SklepTowId"));

            if (DbUtil.queryFirst(conn, 
                    "select SklepTowId from SklepTowar where SklepId=" + 
                    Integer.toString(shop.getId().intValue()) + " and SklepTowId=" + 
                    shTowId.toString(), DbUtil.defaultArgs(), null, false) == null) {
                ResultMap item = new ResultMap();
                item.put("SklepId", shopId);
                item.put("SklepTowId", shTowId);
                brakTowId.add(item);
            }
        }
        return brakTowId;
    }

    public DataRecord saveShopLines(DataRecord headerObject) throws Exception {
        DbConnection conn = connectionFactory.getConnection();
        try {

            DataRecordList lineArray = headerObject.getList("SklepPozDokTab");

            boolean clearData = true;

            if (this.cachedShops.isEmpty()) {
                clearData = false;
            }

            conn.begin();
            for (int a = 0; a < lineArray.size(); a++) {
                DataRecord lineObj = (DataRecord) lineArray.get(a);

                ShopDocumentItem lineDoc = new ShopDocumentItem(lineObj);

                lineDoc.setShopId(this.currentStoreId);

                try {
                    lineDoc.save(clearData, conn, false);
                } catch (Throwable e) {

                    conn.discard();
                    DataRecordList brakTowId = collectMissingGoods(conn, lineArray, a);
                    if (brakTowId.size() > 0) {
                        ResultMap res = new ResultMap();
                        res.put("BrakTowId", brakTowId);
                        res.put("JPcmReplPowtornaWysylka", Integer.valueOf(headerObject.has("JPcmReplPowtornaWysylka") ? headerObject.getInt("JPcmReplPowtornaWysylka").intValue() : 0));
                        return res;
                    }
                    throw e;
                }

                if (lineObj.has("SklepPartia")) {
                    DataRecordList batchArr = lineObj.getList("SklepPartia");
                    for (int i = 0; i < batchArr.size(); i++) {
                        DataRecord batchObj = (DataRecord) batchArr.get(i);
                        ShopBatch shopBatch = new ShopBatch(batchObj);
                        shopBatch.setShopId(this.currentStoreId);
                        shopBatch.save(clearData, conn, false);

                        this.cache2.remove(Integer.valueOf(shopBatch.getOrder()));
                    }
                }

                if (lineObj.has("SklepRozlPartii")) {
                    DataRecordList shopBatchArr = lineObj.getList("SklepRozlPartii");
                    for (int i = 0; i < shopBatchArr.size(); i++) {
                        DataRecord batchSettlObj = (DataRecord) shopBatchArr.get(i);
                        ShopBatchSettlement batchSettlement = new ShopBatchSettlement(batchSettlObj);
                        batchSettlement.setShopId(this.currentStoreId);
                        try {
                            batchSettlement.persist(clearData, conn, false);

                            this.accountsByKey.remove(Integer.valueOf(batchSettlement.getOrder()));
                        } catch (Throwable e) {
                            this.logger.log(Level.WARNING, "Pominieto rozliczenie sklepu partii, zostanie zapisane pozniej");
                            this.pendingItems2.add(batchSettlement);
                        }
                    }
                }

                if ((lineObj.has("SklepTekstPoz")) && (ShopTextPosition.getTableExists())) {
                    DataRecordList posTextArr = lineObj.getList("SklepTekstPoz");
                    for (int i = 0; i < posTextArr.size(); i++) {
                        DataRecord lineTextObj = (DataRecord) posTextArr.get(i);
                        ShopTextPosition shopTextPosition = new ShopTextPosition(lineTextObj);
                        shopTextPosition.setShopId(this.currentStoreId);
                        shopTextPosition.save(clearData, conn, false);
                    }
                }

                if ((lineObj.has("SklepRegulaPozDok")) && (StoreRuleItemDoc.getTableExists())) {
                    DataRecordList ruleArr = lineObj.getList("SklepRegulaPozDok");
                    for (int i = 0; i < ruleArr.size(); i++) {
                        DataRecord ruleObj = (DataRecord) ruleArr.get(i);

                        Integer centerRuleId = null;
                        if ((ruleObj.has("CentrRegulaId")) && 
                                (ruleObj.getValue("CentrRegulaId") != null)) {
                            centerRuleId = DbValues.toInteger(ruleObj.getValue("CentrRegulaId"));
                        }
                        StoreRuleItemDoc ruleObject = new StoreRuleItemDoc(ruleObj);
                        ruleObject.setSklepId(Integer.valueOf(this.currentStoreId));
                        ruleObject.setCentrRegulaId(centerRuleId);
                        ruleObject.save(clearData, conn, false);
                    }
                }

                if ((lineObj.has("SklepRegulaPozDokSzczeg")) && (StoreRuleItemDocDetail.getTableExists())) {
                    DataRecordList ruleArr = lineObj.getList("SklepRegulaPozDokSzczeg");
                    for (int i = 0; i < ruleArr.size(); i++) {
                        DataRecord ruleObj = (DataRecord) ruleArr.get(i);

                        Integer centerRuleId = null;
                        if ((ruleObj.has("CentrRegulaId")) && 
                                (ruleObj.getValue("CentrRegulaId") != null)) {
                            centerRuleId = DbValues.toInteger(ruleObj.getValue("CentrRegulaId"));
                        }
                        StoreRuleItemDocDetail ruleObject = new StoreRuleItemDocDetail(ruleObj);
                        ruleObject.setSklepId(Integer.valueOf(this.currentStoreId));
                        ruleObject.setCentrRegulaId(centerRuleId);
                        ruleObject.save(clearData, conn, false);
                    }
                }

                this.cachedShops.remove(Integer.valueOf(lineDoc.getOrderNo()));
            }
            conn.commit();

            return new ResultMap();
        } catch (Throwable e) {
            if (conn.isInTransaction()) {
                conn.rollback();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            conn.close();
        }
    }
}
