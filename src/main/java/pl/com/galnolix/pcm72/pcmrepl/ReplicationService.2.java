package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import unnamed.Account;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.DbConnection;
import unnamed.DbValues;
import unnamed.DocumentData;
import unnamed.JsonArray;
import unnamed.JsonType;
import unnamed.Money;
import unnamed.Money2;
import unnamed.Regula;
import unnamed.ResultCursor;
import unnamed.ResultMap;
import unnamed.ShopPrintMagSplit;
import unnamed.ShopRuleDocDetail;
import unnamed.ShopRuleDocument;
import unnamed.SklepDokPunkt;
import unnamed.StockPairMap;
import unnamed.StoreAccount;
import unnamed.StoreContractor;

public class ReplicationService {
    private StockPairMap session = null;
    private Integer currentId = null;
    private HashMap cache2 = new HashMap();
    private HashMap accountsByKey = new HashMap();
    private boolean initialized = false;
    private int currentIndex = -1;
    private int currentStoreId = -1;
    HashMap cache = null;
    HashMap lookupMap = null;
    private ShopPrintMagSplit assortmentLinks = null;
    private HashMap shopMap = null;
    private ArrayList pendingItems = new ArrayList();
    private ArrayList pendingItems2 = null;
    private int errorCount = 0;
    private boolean autoClose = false;

    // Syncs the points, rule records and rule details of a shop document with the stored ones.
    private void syncRules(DbConnection connection, DocumentData oldDoc, DocumentData newDoc, DataRecord record) throws Exception {
        int i;
        DataRecord row;
        int hasOld = oldDoc != null ? 1 : 0;
        ArrayList<SklepDokPunkt> points = new ArrayList<>();
        HashMap<Integer, SklepDokPunkt> pointMap = new HashMap<>();
        if (hasOld != 0) {
            points = SklepDokPunkt.loadDocumentPoints(connection, newDoc.getStoreId(), newDoc.getStoreDocId(), false);
        }
        int hasOneLocation = 0;
        for (int idx = 0; idx < points.size(); idx++) {
            SklepDokPunkt point = points.get(idx);
            pointMap.put(point.getKeyCondition(), point);
            if (point.getLocation() == SklepDokPunkt.ONE) {
                hasOneLocation = 1;
            }
        }
        if (newDoc.getDocType() == 8 && hasOld != 0) {
            SklepDokPunkt.deleteDefaultLocation(connection, newDoc.getStoreId(), newDoc.getStoreDocId(), false);
            hasOneLocation = 0;
        }
        if (hasOneLocation == 0) {
            if (record.hasField("DokPunkty")) {
                DataRecordList pointRecords = record.getRecordList("DokPunkty");
                for (int idx = 0; idx < pointRecords.size(); idx++) {
                    DataRecord pointRecord = (DataRecord) pointRecords.get(idx);
                    SklepDokPunkt point = new SklepDokPunkt(pointRecord);
                    point.setStoreId(newDoc.getStoreId());
                    point.setStoreDocId(newDoc.getStoreDocId());
                    point.setLocation(SklepDokPunkt.ZERO);
                    point.save(true, connection, false);
                    pointMap.remove(point.getKeyCondition());
                }
            }
            for (SklepDokPunkt point : pointMap.values()) {
                SklepDokPunkt.deleteByKey(connection, point.getStoreId(), point.getStoreDocId(), point.getType(), point.getLocation(), false);
            }
        }
        if (record.hasField("RegulaDok") && ShopRuleDocument.isTablePresent() && !isPaymentRange(newDoc.getPayType())) {
            Integer recordId;
            HashMap<String, ShopRuleDocument> existingRules = new HashMap<String, ShopRuleDocument>();
            HashMap<Integer, Money> oldBalances = new HashMap<>();
            HashMap<Integer, Money> newBalances = new HashMap<>();
            boolean hasProtectedRule = false;
            if (hasOld != 0) {
                ArrayList<ShopRuleDocument> oldRules = ShopRuleDocument.loadForDocument(connection, newDoc.getStoreId(), newDoc.getStoreDocId(), false);
                for (int idx = 0; idx < oldRules.size(); idx++) {
                    ShopRuleDocument oldRule = (ShopRuleDocument) oldRules.get(idx);
                    if ((isSpecialType(oldRule.getTypReguly()) || (oldRule.getTypReguly() != null && oldRule.getTypReguly().intValue() == 18)) && (oldRule.getOpcja().intValue() == 2 || oldRule.getSklepRegulaId().intValue() < 0)) {
                        hasProtectedRule = true;
                    }
                    existingRules.put(Integer.toString(oldRule.getSklepRegulaId().intValue()) + ":" + Integer.toString(oldRule.getKolejnosc().intValue()), oldRule);
                    if (isRelevantDocType(newDoc.getDocType(), newDoc.getSubType(), newDoc.getSubKind()) && oldRule.getCentrRegulaId() != null && isSpecialType(oldRule.getTypReguly()) && oldRule.getKontoId() != null) {
                        Money balanceChange = (Money) oldBalances.get(oldRule.getKontoId());
                        if (balanceChange == null) {
                            balanceChange = Money2.ZERO;
                        }
                        if (oldDoc.getRevision() == 1) {
                            balanceChange = balanceChange.add(oldRule.getWartosc());
                        }
                        oldBalances.put(oldRule.getKontoId(), balanceChange);
                    }
                }
            }
            DataRecordList ruleRecords = record.getRecordList("RegulaDok");
            if (!isSyncStock() && newDoc.getDocType() == 55 && ruleRecords.size() == 0) {
                Integer centralRuleId2 = null;
                ResultCursor regulaCursor = Regula.listNotExcluded(connection, false);
                while (true) {
                    if (!regulaCursor.hasNext()) {
                        break;
                    }
                    Regula regula = new Regula(regulaCursor.next());
                    if (regula.getType() == 14 && regula.getActive() != 0) {
                        centralRuleId2 = regula.getRegulaId();
                        break;
                    }
                }
                regulaCursor.close();
                if (centralRuleId2 != null) {
                    ResultMap row2 = new ResultMap();
                    row2.put("RegulaId", Integer.valueOf(-1 * centralRuleId2.intValue()));
                    row2.put("CentrRegulaId", centralRuleId2);
                    row2.put("TypReguly", Integer.valueOf(14));
                    row2.put("KontoId", (Integer) null);
                    row2.put("Tekst", "");
                    row2.put("Wartosc", newDoc.getTotals().getAmount().negate());
                    row2.put("Kolejnosc", Integer.valueOf(1));
                    row2.put("Opcja", Integer.valueOf(1));
                    JsonArray newRules2 = new JsonArray(JsonType.STRUCT);
                    newRules2.add(row2);
                    ruleRecords = newRules2;
                }
            }
            for (i = 0; i < ruleRecords.size(); i++) {
                row = (DataRecord) ruleRecords.get(i);
                ShopRuleDocument rule = new ShopRuleDocument(row);
                Integer ruleId = DbValues.toInteger(row.getField("RegulaId"));
                Integer centralRuleId = null;
                if (row.getField("CentrRegulaId") != null) {
                    centralRuleId = DbValues.toInteger(row.getField("CentrRegulaId"));
                }
                boolean isSpecialKind = false;
                if (row.hasField("TypReguly") && row.getField("TypReguly") != null && isSpecialType(row.getInt("TypReguly"))) {
                    isSpecialKind = true;
                }
                if (!isSyncStock() && ((newDoc.getDocType() == 21 && newDoc.getSubType() != 0) || (newDoc.getDocType() == 8 && newDoc.getSubKind() == 4))) {
                    isSpecialKind = true;
                    rule.setTypReguly(Integer.valueOf(10));
                    rule.setOpcja(Integer.valueOf(1));
                }
                rule.setKontoId(null);
                Integer storeAccountId = null;
                if (row.hasField("KontoId") && row.getField("KontoId") != null) {
                    storeAccountId = DbValues.toInteger(row.getField("KontoId"));
                    StoreAccount storeAccount = StoreAccount.findByKeys(connection, newDoc.getStoreId(), storeAccountId.intValue(), false);
                    if (storeAccount != null) {
                        rule.setKontoId(storeAccount.getAccountId());
                    }
                }
                rule.setSklepRegulaId(ruleId);
                rule.setSklepId(Integer.valueOf(newDoc.getStoreId()));
                rule.setSklepDokId(Integer.valueOf(newDoc.getStoreDocId()));
                rule.setCentrRegulaId(centralRuleId);
                rule.setSklepKontoId(storeAccountId);
                if (!isSpecialKind || !hasProtectedRule) {
                    int nextOrder = rule.getKolejnosc().intValue();
                    int timed = 0;
                    while (true) {
                        if (timed >= 1000) {
                            break;
                        }
                        ShopRuleDocument existing = (ShopRuleDocument) existingRules.get(Integer.toString(rule.getSklepRegulaId().intValue()) + ":" + Integer.toString(nextOrder));
                        if (existing == null) {
                            rule.setKolejnosc(Integer.valueOf(nextOrder));
                            break;
                        } else if (!isSpecialType(existing.getTypReguly()) || !(existing.getSklepRegulaId().intValue() < 0 || existing.getOpcja().intValue() == 2)) {
                            rule.setKolejnosc(Integer.valueOf(nextOrder));
                            break;
                        } else {
                            nextOrder++;
                            timed++;
                        }
                    }
                    rule.save(true, connection, false);
                }
                if (!hasProtectedRule && isSpecialKind && isRelevantDocType(newDoc.getDocType(), newDoc.getSubType(), newDoc.getSubKind())) {
                    recordId = rule.getKontoId();
                    if (recordId == null && !isSyncStock() && newDoc.getContractorId() != null) {
                        StoreContractor storeContractor = StoreContractor.findByStoreAndContractor(connection, Integer.valueOf(newDoc.getStoreId()), newDoc.getContractorId(), false);
                        if (storeContractor.getKontrId() != null) {
                            ArrayList<Account> accounts = Account.listByContractorId(connection, storeContractor.getKontrId().intValue(), true, false);
                            if (accounts.size() > 0) {
                                recordId = accounts.get(0).getId();
                            }
                        }
                    }
                    if (recordId != null) {
                        Money balanceChange = (Money) newBalances.get(recordId);
                        if (balanceChange == null) {
                            balanceChange = Money2.ZERO;
                        }
                        if (record.getInt("Aktywny").intValue() == 1) {
                            balanceChange = balanceChange.add(rule.getWartosc());
                        }
                        newBalances.put(recordId, balanceChange);
                    }
                }
                existingRules.remove(Integer.toString(rule.getSklepRegulaId().intValue()) + ":" + Integer.toString(rule.getKolejnosc().intValue()));
            }
            for (ShopRuleDocument leftover : existingRules.values()) {
                if (!isSpecialType(leftover.getTypReguly()) || (leftover.getSklepRegulaId().intValue() >= 0 && leftover.getOpcja().intValue() != 2)) {
                    ShopRuleDocument.deleteByKey(connection, leftover.getSklepId().intValue(), leftover.getSklepDokId().intValue(), leftover.getSklepRegulaId().intValue(), leftover.getKolejnosc().intValue(), false);
                }
            }
            if (!hasProtectedRule && isRelevantDocType(newDoc.getDocType(), newDoc.getSubType(), newDoc.getSubKind())) {
                for (Integer changedAccountId : oldBalances.keySet()) {
                    Money oldDelta = (Money) oldBalances.get(changedAccountId);
                    Money newTotal = (Money) newBalances.get(changedAccountId);
                    if (newTotal == null) {
                        newTotal = Money2.ZERO;
                    }
                    if (!oldDelta.equals(newTotal)) {
                        Account.saveBalance(connection, changedAccountId.intValue(), newTotal.subtract(oldDelta), false);
                    }
                    newBalances.remove(changedAccountId);
                }
                for (Integer remaining : newBalances.keySet()) {
                    Account.saveBalance(connection, remaining.intValue(), (Money) newBalances.get(remaining), false);
                }
            }
        }
        if (record.hasField("RegulaDokSzczeg") && ShopRuleDocDetail.isTablePresent() && !isPaymentRange(newDoc.getPayType())) {
            HashMap<String, ShopRuleDocDetail> existingDetails = new HashMap<>();
            if (hasOld != 0) {
                existingDetails = ShopRuleDocDetail.loadForDocument(newDoc.getStoreId(), newDoc.getStoreDocId(), connection, false);
            }
            DataRecordList detailRecords = record.getRecordList("RegulaDokSzczeg");
            for (i = 0; i < detailRecords.size(); i++) {
                row = (DataRecord) detailRecords.get(i);
                ShopRuleDocDetail detail = new ShopRuleDocDetail(row);
                detail.setSklepRegulaId(Integer.valueOf(DbValues.toInteger(row.getField("RegulaId"))));
                detail.setSklepId(Integer.valueOf(newDoc.getStoreId()));
                detail.setSklepDokId(Integer.valueOf(newDoc.getStoreDocId()));
                detail.save(true, connection, false);
                existingDetails.remove(detail.buildKey());
            }
            for (String value : existingDetails.keySet()) {
                ShopRuleDocDetail detail2 = (ShopRuleDocDetail) existingDetails.get(value);
                ShopRuleDocDetail.deleteByKey(connection, detail2.getSklepId().intValue(), detail2.getSklepDokId().intValue(), detail2.getSklepRegulaId().intValue(), detail2.getKolejnosc().intValue(), detail2.getZnaczenie().intValue(), false);
            }
        }
    }
}
