/*
 * Extends the receipt with items, payments and loyalty data that are collected in memory and
 * written together by saveWithLines. Callers add receipt items, payments keyed by pay type, and
 * either points lines or rule lines, where any rule line switches on rules mode. saveWithLines
 * saves the header first to obtain ParId, then stamps that id on each child before saving it. Rule
 * positions are linked to items through a map from item id to its 1-based position. savePayments
 * separately brings the stored payments in line with the current map.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ParagonWithLines extends Paragon {
    /**
     * Only held and returned here; no shown code reads either id.
     */
    private Integer externalId = null;
    private Integer secondaryExternalId = null;
    /**
     * Insertion order becomes the stored item position, starting at 1.
     */
    private LinkedList receiptItems;
    /**
     * -1 means no linked points record, so saveWithLines skips the points update.
     */
    private int linkedId = -1;
    /**
     * Keyed by Integer pay-type id, so a receipt holds at most one payment per type.
     */
    private HashMap paymentsByType;
    /**
     * Null until saveWithLines runs, then rebuilt on every call.
     */
    private JsonArray itemArray = null;

    /**
     * Holds the mode flag and the rule or points lines; rulesMode becomes true on the first
     * addRuleLine and nothing shown resets it.
     */
    private LoyaltyLineData lineData = new LoyaltyLineData();


    public static ParagonWithLines findByKasaDateCechy(DbConnection dbConnection,
                                                       int kasaId, String cechy,
                                                       DateTimeValue data,
                                                       boolean closeConnection){
        ParagonWithLines paragon = null;
        try {
            // Unlike the base finder, this one matches CechyPar exactly and also filters by
            // KasaId. Both date bounds start from data.getDate(), giving a one-day window from
            // that value.
            String sql = "select * from Paragon where KasaId = :dKasaId and DataCzas >= :dData1 and DataCzas < :dData2 and CechyPar = :dCechyPar";
            ArrayList dataBindings = DbUtil.newBindings();
            dataBindings.add(DbUtil.bind("dData1", data.getDate()));
            DateTimeValue data2 = data.getDate().copy();
            data2.addDays(1);
            dataBindings.add(DbUtil.bind("dData2", data2));
            dataBindings.add(DbUtil.bind("dCechyPar", cechy));
            dataBindings.add(DbUtil.bind("dKasaId", kasaId));

            DataRecord dr = DbUtil.selectOne(dbConnection,sql,dataBindings,null,false);
            if(dr!=null) {
                paragon = new ParagonWithLines("",dr);
            }
        } catch (Throwable e) {
        } finally {
            if (closeConnection) {
                dbConnection.close();
            }
        }
        return paragon;
    }
    
    public ParagonWithLines(String idx) {
        super(idx);
        receiptItems = new LinkedList();
        paymentsByType = new HashMap();
    }

    /**
     * Points are merged by externalId. With an existing line holding 5 for id 3, adding 2 for id 3
     * gives 7, while a new id gets a fresh line holding 2.
     */
    public void addPointsLine(int externalId, DataRecord r){
        ParagonPointsLine pointsLine = null;
        Money ptsAdded = Money.of(r.getDecimal("points"));
        for(int i=0; i<lineData.pointsLines.size(); i++){
            if(((ParagonPointsLine)lineData.pointsLines.get(i)).getExternalId() == externalId){
                pointsLine = (ParagonPointsLine) lineData.pointsLines.get(i);
                pointsLine.setPoints(pointsLine.getPoints().add(ptsAdded));
            }
        }
        if( pointsLine == null) {
            pointsLine = new ParagonPointsLine();
            pointsLine.setExternalId(externalId);
            pointsLine.setPoints(ptsAdded);
            lineData.pointsLines.add(pointsLine);
        }
    }


    public ParagonWithLines() {
        super();
        receiptItems = new LinkedList();
        paymentsByType = new HashMap();
    }

    public ParagonWithLines(String idx, DataRecord dataRecord) {
        super(idx, dataRecord);
        receiptItems = new LinkedList();
        paymentsByType = new HashMap();
    }

    public void saveWithLines(DbConnection dbCon, boolean bCloseConnection) throws DbException {
        itemArray = new JsonArray(JsonType.STRUCT);
        try {
            // This check throws inside the try block, so the catch below wraps it in a second
            // DbException.
            if (getKasaId() <= 0) {
                throw new DbException("Brak identyfikatora kasy");
            }
            if (getTypPar() < 0) {
                throw new DbException("Brak typu dokumentu");
            }
            // The item count is set before the header save so that the stored IloscPoz matches the
            // items inserted below.
            setIloscPoz(receiptItems.size());
            save(true, dbCon, false);
            HashMap itemMap = new HashMap();
            int posCounter = 1;
            // save items
            for(Iterator it = receiptItems.iterator(); it.hasNext(); ){
                ReceiptItem item = (ReceiptItem) it.next();
                ResultMap vat = new ResultMap();
                item.setParId(getParId().intValue());
                item.setPosition(posCounter);
                item.insert(dbCon);
                // Records each item id's position so that rule positions can find it later; for
                // example, the third item is stored as position 3 with ExtId P3.
                itemMap.put(item.getId().toString(), Integer.valueOf(posCounter));
                vat.put("ReceiptItemId",item.getId());
                vat.put("ExtId", "P"+posCounter);
                itemArray.add(vat);
                posCounter ++;
            }
            // save payments
            for(Iterator it = paymentsByType.values().iterator(); it.hasNext(); ){
                ParagonPayment payment = (ParagonPayment) it.next();
                payment.setParId(getParId().intValue());
                payment.insert(dbCon);
            }

            // save rules or points
            if(lineData.rulesMode && lineData.ruleRecords.size() > 0){
                for(Iterator it = lineData.ruleRecords.iterator(); it.hasNext(); ){
                    LoyaltyRuleRecord rule = (LoyaltyRuleRecord) it.next();
                    rule.setParId(getParId());
                    rule.save(true, dbCon, false);
                    for(Iterator it2 = rule.getPositions().iterator(); it2.hasNext(); ){
                        RegulaPozParSzczegRecord poz = (RegulaPozParSzczegRecord) it2.next();

                        poz.setParId(getParId());
                        // num is null when a position's parent id is not one of this receipt's
                        // items.
                        Integer num = (Integer) itemMap.get(poz.getParentId().toString());
                        poz.setKolejnosc(num);
                        poz.setKolejnoscRegulaPar(rule.getKolejnosc());
                        poz.setRegulaId(rule.getRegulaId());
                        poz.save(true, dbCon, false);
                    }
                }
                // add points if needed
                if(lineData.accountId != null && lineData.addAccountPoints){
                    Account.addPoints(dbCon, lineData.accountId.intValue(), lineData.accountPoints, false);
                    Paragon.markZmianaPkt(dbCon, getParId().intValue(), false); // ZmianaPkt
                }
            }
            else if(!lineData.rulesMode && lineData.pointsLines.size() > 0){
                Money ptsRecalc = Money.ZERO;
                for(Iterator it = lineData.pointsLines.iterator(); it.hasNext(); ){
                    ParagonPointsLine line = (ParagonPointsLine) it.next();
                    // The total of all lines is sent once; lines of 5 and 7 give 12.
                    ptsRecalc = ptsRecalc.add(line.getPoints());
                    line.setParId(getParId().intValue());
                    line.setDate(getDataCzas().getDate());
                    line.save(true, dbCon, false);
                }
                if(linkedId != -1){
                    LoyaltyPointsCodec.updatePoints(dbCon, linkedId, ptsRecalc, false);
                }
            }

            afterSave();
        } catch (Throwable incE) {
            incE.printStackTrace();
            throw new DbException(incE.getMessage(), incE);
        }
        finally {
            if (bCloseConnection) {
                dbCon.close();
            }
        }
    }

    public void addRuleLine(int lineNumber, DataRecord row, int lineNumberLoyaltyRule) throws JsonException {
        LoyaltyRule rule = null;
        LoyaltyRuleRecord ruleRecord = null;

        lineData.rulesMode = true;
        Integer acctId = null;
        int ruleType = row.getInteger("Type").intValue();
        // The column name is used exactly as spelled here.
        if(row.hasValue("AcccountExternalId")){
            acctId = Integer.valueOf(row.getInt("AcccountExternalId"));
        }
        // The first row that carries an account id sets it; rows without one leave it null, so a
        // later row can still set it.
        if(lineData.accountId == null){
            lineData.accountId = acctId;
        }
        // Points are added to the account for type 0, and for type 1 with RuleType 10, but not for
        // other rules.
        if(ruleType == 0){
            rule = LoyaltyRuleFactory.createPointsRule(null, row, lineNumber, lineNumberLoyaltyRule, acctId, getDataCzas());
            lineData.accountPoints = lineData.accountPoints.add(rule.getPoints());
            lineData.addAccountPoints = true;
        }
        else{
            if(ruleType == 1 && row.getInteger("RuleType").intValue() == 10){
                rule = LoyaltyRuleFactory.createRule(null, row, Integer.valueOf(lineNumber), Integer.valueOf(lineNumberLoyaltyRule), acctId, getDataCzas());
                lineData.accountPoints = lineData.accountPoints.add(rule.getPoints());
                lineData.addAccountPoints = true;
            }
            else{
                rule = LoyaltyRuleFactory.createRule(null, row, Integer.valueOf(lineNumber), Integer.valueOf(lineNumberLoyaltyRule), acctId);
            }
        }
        ruleRecord = LoyaltyRuleRecord.fromRule(null,  rule);
        ruleRecord.setPositions( RegulaPozParSzczegRecord.fromPozParList(LoyaltyRuleUtils.parsePositions(row)));
        lineData.ruleRecords.add(ruleRecord);
    }

    public void addReceiptItem(ReceiptItem item){
        receiptItems.addLast(item);
    }

    public void setLinkedId(int ek){
        linkedId = ek;
    }

    /**
     * The first call for a pay type fixes due; later calls for the same type keep that due but
     * overwrite change and balance.
     */
    public void addPayment(int externalId, Money due, Money change, Money balance){

        ParagonPayment payment = (ParagonPayment) paymentsByType.get(Integer.valueOf(externalId));
        if(payment ==null){
            payment = new ParagonPayment();
            payment.setDue(due);
            payment.setPayTypeId(externalId);
            paymentsByType.put(Integer.valueOf(externalId), payment);
        }
        payment.setChange(change);
        payment.setBalance(balance);
    }

    /**
     * For example, with stored types 1, 2 and 3 and current types 1 and 3, types 1 and 3 are saved
     * and type 2 is deleted. ParId must already be set.
     */
    public void savePayments(DbConnection dbCon, boolean bCloseConnection) throws Exception {

        HashMap result = new HashMap();

        ArrayList golds = ParagonPayment.loadByParId(dbCon, getParId(). intValue(), false);
        for(int i=0; i<golds.size(); i++)
        {
            result.put(((ParagonPayment) golds.get(i)).getPayTypeId(), golds.get(i));
        }
        // stored payments are keyed by pay type id; those not in the current map get deleted
        for(Iterator it = paymentsByType.values().iterator(); it.hasNext(); ){
            ParagonPayment payment = (ParagonPayment) it.next();
            payment.setParId(getParId().intValue());
            payment.save(true, dbCon, false);
            result.remove(Integer.valueOf(payment.getPayTypeId()));
        }
        for(Iterator it = result.values().iterator(); it.hasNext(); ){
            ParagonPayment payment = (ParagonPayment) it.next();
            ParagonPayment.delete(dbCon, payment.getParId(), payment.getPayTypeId(), false);
        }
        if (bCloseConnection) {
            dbCon.close();
        }
    }

    public Integer getExternalId() {
        return externalId;
    }

    public void setExternalId(Integer externalId) {
        this.externalId = externalId;
    }

    public Integer getSecondaryExternalId() {
        return secondaryExternalId;
    }

    public void setSecondaryExternalId(Integer secondaryExternalId) {
        this.secondaryExternalId = secondaryExternalId;
    }

    /**
     * Returns null until saveWithLines has run.
     */
    public JsonArray getItemArray() {
        return itemArray;
    }

}
