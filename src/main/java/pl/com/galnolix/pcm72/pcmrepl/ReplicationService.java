package pl.com.galnolix.pcm72.pcmrepl;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import unnamed.Regula;
import unnamed.OperatorInfo;
import unnamed.StoreDocument;
import unnamed.SklepDokPunkt;
import unnamed.SklepDzienRozl;
import unnamed.SklepDzienRozlParam;
import unnamed.StoreAccount;
import unnamed.ShopRuleDocument;
import unnamed.ShopRuleDocDetail;
import unnamed.ShopPrintMagSplit;
import unnamed.ShopPartStockLevel;
import unnamed.StockPairMap;
import unnamed.StockPartState;
import unnamed.DefaultGroupInfo;
import unnamed.CodeGenerator;
import unnamed.ProfileSettings;
import unnamed.DbConnection;
import unnamed.DbConnection2;
import unnamed.DbCommitFailure;
import unnamed.DbHelper;
import unnamed.ColumnMapFactory;
import unnamed.Record;
import unnamed.RecordList;
import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.Money;
import unnamed.Decimals;
import unnamed.DbConfig;
import unnamed.DbConnectionInfo;
import unnamed.Logger;
import unnamed.ReplicationSettings;
import unnamed.StoreTarget;
import unnamed.StoreTargetInfo;
import unnamed.Contractor;
import unnamed.ImportOptions;

public class ReplicationService {
  private StockPairMap stockStates = null;
  private Integer currentStoreId = null;
  private HashMap storeLookup = null;
  private HashMap recordCache = new HashMap();
  private HashMap keyCache = new HashMap();
  private boolean initialized = false;
  private int lastDocId = -1;
  private int lastStoreId = -1;
  HashMap documentIndex = null;
  HashMap itemIndex = null;
  private ShopPrintMagSplit printSplit = null;
  private HashMap storeMap = null;
  private ArrayList queue = new ArrayList();
  private ArrayList pendingList = null;
  private HashMap documentMap = null;
  private int counter = 0;
  private int errorCount = 0;
  private HashSet processedIds = new HashSet();
  private HashSet skippedIds = new HashSet();
  private ProfileSettings profileSettings = null;
  private int profileIndex = -1;
  private OperatorInfo operatorInfo = null;
  private Contractor contractor = null;
  private ReplicationSettings settings = null;
  private ImportOptions importOptions = null;
  private CodeGenerator codeGenerator = null;
  private String sourceName = "";
  private String targetName = "";
  private String statusText = "";
  private String lastError = "";
  private boolean deleteMode = false;
  private boolean settlementEnabled = false;
  private boolean fullSyncMode = false;
  private boolean verbose = false;
  private boolean busy = false;
  private ReplicationState state = new ReplicationState();
  private boolean useReadReplica = false;
  private boolean centralMode = false;
  private ArrayList closedDays = null;
  private DateTimeValue referenceDate = null;
  private DefaultGroupInfo defaultGroup = null;
  private String connectionTag = "";
  private boolean forceCommit = false;
  private boolean allowHomogenization = false;
  private boolean pruneEnabled = false;
  private DbConnectionInfo connectionInfo = null;
  private boolean updatesThisCycle = false;
  private DbConfig config = null;
  private Logger log = null;
  private DbConnection conn = null;
  private ArrayList sourceFiles = null;
  private ArrayList insertedList = new ArrayList();
  private ArrayList updatedList = new ArrayList();
  private ArrayList deletedList = new ArrayList();
  private ArrayList failedList = new ArrayList();
  private ArrayList warningList = new ArrayList();
  private ArrayList skippedList = new ArrayList();
  private Integer centralStoreId = null;
  private String connectionName = "";
  private String ediImportDir = "";
  private HashMap attrCache = new HashMap();

  public ReplicationService copy() {
    ReplicationService copy = new ReplicationService(this.config, this.log, this.connectionName);
    copy.setForceCommit(this.forceCommit);
    copy.setUseReadReplica(this.useReadReplica);
    copy.setCentralMode(this.centralMode);
    copy.setAllowHomogenization(this.allowHomogenization);
    copy.setPruneEnabled(this.pruneEnabled);
    return copy;
  }

  public boolean isConnected() {
    return this.conn != null;
  }

  public boolean testConnection() {
    boolean result = false;
    DbConnection2 db = null;
    try {
      if (this.conn == null) {
        return false;
      }
      db = this.conn.getConnection();
      PreparedStatement stmt = db.prepareStatement("select min(UzId) from Uzytkownik");
      stmt.executeQuery();
      stmt.close();
      result = true;
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (DbCommitFailure c) {
      c.printStackTrace();
    } finally {
      if (db != null) {
        db.close();
      }
    }
    return result;
  }

  public DateTimeValue getServerDate() {
    String sql = "select getdate() as czas";
    DbConnection2 db = null;
    try {
      db = this.conn.getConnection();
      return DateUtils.toDateTime(DbHelper.queryRecord(db, sql, DbHelper.defaultTypes(), null, false).getDateValue("czas"));
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  public void beginDaySettlement(int storeId, Record message) throws Exception {
    DbConnection2 db = this.conn.getConnection();
    try {
      if (!SklepDzienRozl.isSupported()) {
        return;
      }
      if (!this.settlementEnabled) {
        return;
      }
      db.beginTransaction();
      RecordList params = null;
      if (message.contains("DzienRozlParam")) {
        params = message.getList("DzienRozlParam");
      }
      Integer shopId = readInteger(message, "SklepId");
      if (shopId != null && this.storeMap != null) {
        this.currentStoreId = getOperatorForStore(shopId.intValue()).getStoreId();
        storeId = this.currentStoreId;
      }
      SklepDzienRozl day = new SklepDzienRozl(message);
      boolean removeAllStock = message.getBoolean("UsunWszystkieStanPrtMag");
      day.setStoreId(Integer.valueOf(storeId));
      day.save(true, db, false);
      if (params != null) {
        HashMap staleParams = SklepDzienRozlParam.loadMap(db, storeId, day.getDay(), false);
        for (int i = 0; i < params.size(); i++) {
          Record paramRec = (Record) params.get(i);
          SklepDzienRozlParam param = new SklepDzienRozlParam(paramRec);
          param.setStoreId(Integer.valueOf(storeId));
          param.save(true, db, false);
          staleParams.remove(param.getParamId());
        }
        Iterator iterator = staleParams.keySet().iterator();
        while (iterator.hasNext()) {
          SklepDzienRozlParam.delete(db, storeId, day.getDay(), ((Integer) iterator.next()).intValue(), false);
        }
      }
      if (removeAllStock) {
        this.stockStates = new StockPairMap();
        ShopPartStockLevel.deleteForDay(db, storeId, day.getDay(), false);
      } else {
        this.stockStates = ShopPartStockLevel.loadForDay(db, storeId, day.getDay(), false);
      }
      db.commit();
    } catch (Throwable e) {
      db.rollback();
      throw new Exception(e.getMessage(), e);
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  public void saveStockStates(int storeId, RecordList records) throws Exception {
    DbConnection2 db = this.conn.getConnection();
    try {
      if (!SklepDzienRozl.isSupported()) {
        return;
      }
      if (!this.settlementEnabled) {
        return;
      }
      if (this.currentStoreId != null) {
        storeId = this.currentStoreId;
      }
      db.beginTransaction();
      for (int i = 0; i < records.size(); i++) {
        Record rec = (Record) records.get(i);
        StockPartState partState = new StockPartState(rec);
        ShopPartStockLevel level = new ShopPartStockLevel(rec);
        level.setStoreId(Integer.valueOf(storeId));
        level.setStateId(partState.getStateId());
        level.save(true, db, false);
        this.stockStates.put(level.getPartId().intValue(), level.getStateId().intValue());
      }
      db.commit();
    } catch (Throwable e) {
      db.rollback();
      throw new Exception(e.getMessage(), e);
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  public void endDaySettlement(int storeId, Record message) throws Exception {
    DbConnection2 db = this.conn.getConnection();
    try {
      if (!SklepDzienRozl.isSupported()) {
        return;
      }
      if (!this.settlementEnabled) {
        return;
      }
      if (this.currentStoreId != null) {
        storeId = this.currentStoreId;
      }
      db.beginTransaction();
      SklepDzienRozl day = new SklepDzienRozl(message);
      Iterator iterator = this.stockStates.keyIterator();
      while (iterator.hasNext()) {
        String key = (String) iterator.next();
        int partId = this.stockStates.getPartId(key);
        int stateId = this.stockStates.getStateId(key);
        ShopPartStockLevel.updateState(db, storeId, day.getDay(), partId, stateId, false);
      }
      markDaySettled(storeId, DateUtils.toDateTime(message.getDateValue("Dzien")));
      db.commit();
      this.stockStates = null;
      this.currentStoreId = null;
    } catch (Throwable e) {
      db.rollback();
      throw new Exception(e.getMessage(), e);
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  public void saveDaySettlement(Record message) throws Exception {
    DbConnection2 db = this.conn.getConnection();
    try {
      if (!SklepDzienRozl.isSupported()) {
        return;
      }
      RecordList params = null;
      RecordList stockRecs = null;
      OperatorInfo operator = getOperatorForStore(ColumnMapFactory.toInteger(message.getValue("SklepId")));
      if (message.contains("SklepDzienRozlParam")) {
        params = message.getList("DzienRozlParam");
      }
      if (message.contains("SklepStanPrtMag")) {
        stockRecs = message.getList("StanPrtMag");
      }
      SklepDzienRozl day = new SklepDzienRozl(message);
      day.setStoreId(operator.getStoreId());
      day.save(true, db, false);
      if (params != null) {
        HashMap staleParams = SklepDzienRozlParam.loadMap(db, day.getStoreId().intValue(), day.getDay(), false);
        for (int i = 0; i < params.size(); i++) {
          Record paramRec = (Record) params.get(i);
          SklepDzienRozlParam param = new SklepDzienRozlParam(paramRec);
          param.setStoreId(day.getStoreId());
          param.save(true, db, false);
          staleParams.remove(param.getParamId());
        }
        Iterator iterator = staleParams.keySet().iterator();
        while (iterator.hasNext()) {
          SklepDzienRozlParam.delete(db, day.getStoreId().intValue(), day.getDay(), ((Integer) iterator.next()).intValue(), false);
        }
      }
      if (stockRecs != null) {
        StockPairMap states = ShopPartStockLevel.loadForDay(db, day.getStoreId().intValue(), day.getDay(), false);
        for (int i = 0; i < stockRecs.size(); i++) {
          Record stockRec = (Record) stockRecs.get(i);
          ShopPartStockLevel level = new ShopPartStockLevel(stockRec);
          level.setStoreId(day.getStoreId());
          level.save(true, db, false);
          states.put(level.getPartId().intValue(), level.getStateId().intValue());
        }
        Iterator iterator = states.keyIterator();
        while (iterator.hasNext()) {
          String key = (String) iterator.next();
          int partId = states.getPartId(key);
          int stateId = states.getStateId(key);
          ShopPartStockLevel.updateState(db, day.getStoreId().intValue(), day.getDay(), partId, stateId, false);
        }
      }
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  // Whether a document of this type and variant changes the contractor's balance
  private boolean isRuleDocType(int docType, int flag, int mode) {
    if (!this.settings.getReplicateReports()) {
      switch (docType) {
        case 8:
          return mode == 4;
        case 21:
          return flag != 0;
        case 55:
        case 90:
          return true;
        default:
          return false;
      }
    }
    switch (docType) {
      case 8:
      case 21:
      case 55:
      case 77:
      case 90:
        return true;
      default:
        return false;
    }
  }

  private boolean isBetweenCheckpoints(DbConnection2 db, Integer contractorId, DateTimeValue docDate, int dueDays) throws Exception {
    boolean result = true;
    Contractor owner = Contractor.load(db, contractorId, false);
    StoreTargetInfo target = StoreTarget.findLatest(db, contractorId.intValue(), owner.getGroupId(), false);
    if (target != null) {
      DateTimeValue dueDate = docDate;
      dueDate.addDays(dueDays);
      if (dueDate.compareTo(target.getCheckpointDate()) < 0) {
        result = false;
      }
    }
    return result;
  }

  private void saveDocumentExtras(DbConnection2 db, StoreDocument oldDoc, StoreDocument newDoc, Record message) throws Exception {
    boolean isUpdate = oldDoc != null;
    ArrayList oldPoints = new ArrayList();
    HashMap checkPoints = new HashMap();
    if (isUpdate) {
      oldPoints = SklepDokPunkt.loadForDocument(db, newDoc.getStoreId(), newDoc.getDocId(), false);
    }
    boolean skipCheckpoints = false;
    Money oldPointSum = Decimals.ZERO;
    Money lockedPointSum = Decimals.ZERO;
    for (int i = 0; i < oldPoints.size(); i++) {
      SklepDokPunkt point = (SklepDokPunkt) oldPoints.get(i);
      oldPointSum = oldPointSum.add(point.getPoints());
      checkPoints.put(point.getKey(), point);
      if (point.getType() == SklepDokPunkt.TYPE_LOCKED) {
        skipCheckpoints = true;
      }
    }
    // For type 8 documents the locked points are dropped and reversed on the balance
    if (newDoc.getDocType() == 8 && isUpdate) {
      for (int i = 0; i < oldPoints.size(); i++) {
        SklepDokPunkt point = (SklepDokPunkt) oldPoints.get(i);
        if (point.getType() == SklepDokPunkt.TYPE_LOCKED) {
          lockedPointSum = lockedPointSum.add(point.getPoints());
        }
      }
      SklepDokPunkt.deleteForDocument(db, newDoc.getStoreId(), newDoc.getDocId(), false);
      skipCheckpoints = false;
      oldPointSum = oldPointSum.subtract(lockedPointSum);
    }
    if (!skipCheckpoints) {
      Money newPointSum = Decimals.ZERO;
      if (message.contains("DokPunkty")) {
        RecordList pointRecs = message.getList("DokPunkty");
        for (int i = 0; i < pointRecs.size(); i++) {
          Record pointRec = (Record) pointRecs.get(i);
          SklepDokPunkt point = new SklepDokPunkt(pointRec);
          point.setStoreId(newDoc.getStoreId());
          point.setDocId(newDoc.getDocId());
          point.setType(SklepDokPunkt.TYPE_IMPORTED);
          point.save(true, db, false);
          checkPoints.remove(point.getKey());
          newPointSum = newPointSum.add(point.getPoints());
        }
      }
      for (SklepDokPunkt point : (Collection<SklepDokPunkt>) checkPoints.values()) {
        SklepDokPunkt.delete(db, point.getStoreId(), point.getDocId(), point.getPointNo(), point.getType(), false);
      }
      if (!isDateLocked(newDoc.getDate()) && newDoc.getContractorCode() != null && isRuleDocType(newDoc.getDocType(), newDoc.getFlag(), newDoc.getMode())) {
        Money delta = newPointSum.subtract(oldPointSum);
        Integer contractorId = Contractor.findId(db, Integer.valueOf(newDoc.getStoreId()), newDoc.getContractorCode(), false);
        if (contractorId != null) {
          if (newDoc.getDocType() == 55) {
            if (message.getInteger("Aktywny").intValue() == 1) {
              delta = newDoc.getAmount().negate();
            }
            if (oldDoc != null && oldDoc.getStatus() == 1) {
              delta = delta.subtract(oldDoc.getAmount().negate());
            }
          }
          if (!delta.isZero() || !lockedPointSum.isZero()) {
            boolean isBefore = isBetweenCheckpoints(db, contractorId, newDoc.getDate(), newDoc.getDueDays());
            if (!delta.isZero()) {
              if (isBefore) {
                Contractor.addBalance(db, contractorId, delta, false);
              } else {
                Contractor.addLaterBalance(db, contractorId, delta, false);
              }
            }
            if (!lockedPointSum.isZero()) {
              Money reversal = lockedPointSum.negate();
              if (isBefore) {
                Contractor.addBalance(db, contractorId, reversal, false);
              } else {
                Contractor.addLaterBalance(db, contractorId, reversal, false);
              }
            }
          }
        }
      }
    }
    if (message.contains("RegulaDok") && ShopRuleDocument.isSupported()) {
      HashMap checkRules = new HashMap();
      Money oldRuleSum = Decimals.ZERO;
      if (isUpdate) {
        ArrayList oldRules = ShopRuleDocument.loadForDocument(db, newDoc.getStoreId(), newDoc.getDocId(), false);
        for (int i = 0; i < oldRules.size(); i++) {
          ShopRuleDocument rule = (ShopRuleDocument) oldRules.get(i);
          checkRules.put(Integer.toString(rule.getRuleNo().intValue()) + ":" + Integer.toString(rule.getLineNo().intValue()), rule);
          if ((newDoc.getDocType() == 21 && newDoc.getFlag() == 1 || newDoc.getDocType() == 8 && newDoc.getMode() == 4) && rule.getRuleDefinitionId() != null
              && Regula.load(db, rule.getRuleDefinitionId().intValue(), false).getType() == 10) {
            oldRuleSum = oldRuleSum.add(rule.getAmount());
          }
        }
      }
      RecordList rules = message.getList("RegulaDok");
      Money newRuleSum = Decimals.ZERO;
      for (int i = 0; i < rules.size(); i++) {
        Record ruleRec = (Record) rules.get(i);
        ShopRuleDocument rule = new ShopRuleDocument(ruleRec);
        Integer ruleId = ColumnMapFactory.toInteger(ruleRec.getValue("RegulaId"));
        Integer centralRuleId = null;
        if (ruleRec.getValue("CentrRegulaId") != null) {
          centralRuleId = ColumnMapFactory.toInteger(ruleRec.getValue("CentrRegulaId"));
        }
        rule.setAmount(null);
        Integer accountId = null;
        if (ruleRec.contains("KontoId") && ruleRec.getValue("KontoId") != null) {
          accountId = ColumnMapFactory.toInteger(ruleRec.getValue("KontoId"));
          StoreAccount account = StoreAccount.find(db, newDoc.getStoreId(), accountId.intValue(), false);
          if (account != null) {
            rule.setAmount(account.getAmount());
          }
        }
        rule.setRuleId(ruleId);
        rule.setStoreId(Integer.valueOf(newDoc.getStoreId()));
        rule.setDocId(Integer.valueOf(newDoc.getDocId()));
        rule.setCentralRuleId(centralRuleId);
        rule.setAccountId(accountId);
        rule.save(true, db, false);
        if ((newDoc.getDocType() == 21 && newDoc.getFlag() == 1 || newDoc.getDocType() == 8 && newDoc.getMode() == 4) && ruleRec.contains("TypReguly")
            && ruleRec.getInteger("TypReguly").equals(10)) {
          newRuleSum = newRuleSum.add(rule.getAmount());
        }
        checkRules.remove(Integer.toString(rule.getRuleNo().intValue()) + ":" + Integer.toString(rule.getLineNo().intValue()));
      }
      for (ShopRuleDocument rule : (Collection<ShopRuleDocument>) checkRules.values()) {
        ShopRuleDocument.delete(db, rule.getStoreId().intValue(), rule.getDocId().intValue(), rule.getRuleNo().intValue(), rule.getLineNo().intValue(), false);
      }
      if (!isDateLocked(newDoc.getDate()) && newDoc.getContractorCode() != null && isRuleDocType(newDoc.getDocType(), newDoc.getFlag(), newDoc.getMode()) && !oldRuleSum.equals(newRuleSum)) {
        Integer contractorId = Contractor.findId(db, Integer.valueOf(newDoc.getStoreId()), newDoc.getContractorCode(), false);
        if (contractorId != null) {
          if (isBetweenCheckpoints(db, contractorId, newDoc.getDate(), newDoc.getDueDays())) {
            Contractor.addBalance(db, contractorId, newRuleSum.subtract(oldRuleSum), false);
          } else {
            Contractor.addLaterBalance(db, contractorId, newRuleSum.subtract(oldRuleSum), false);
          }
        }
      }
    }
    if (message.contains("RegulaDokSzczeg") && ShopRuleDocDetail.isSupported()) {
      HashMap checkDetails = new HashMap();
      if (isUpdate) {
        checkDetails = ShopRuleDocDetail.loadMap(newDoc.getStoreId(), newDoc.getDocId(), db, false);
      }
      RecordList details = message.getList("RegulaDokSzczeg");
      for (int i = 0; i < details.size(); i++) {
        Record detailRec = (Record) details.get(i);
        ShopRuleDocDetail detail = new ShopRuleDocDetail(detailRec);
        detail.setRuleId(Integer.valueOf(ColumnMapFactory.toInteger(detailRec.getValue("RegulaId"))));
        detail.setStoreId(Integer.valueOf(newDoc.getStoreId()));
        detail.setDocId(Integer.valueOf(newDoc.getDocId()));
        detail.save(true, db, false);
        checkDetails.remove(detail.getKey());
      }
      for (String key : (Set<String>) checkDetails.keySet()) {
        ShopRuleDocDetail detail = (ShopRuleDocDetail) checkDetails.get(key);
        ShopRuleDocDetail.delete(db, detail.getStoreId().intValue(), detail.getDocId().intValue(), detail.getRuleNo().intValue(), detail.getLineNo().intValue(),
            detail.getDetailNo().intValue(), false);
      }
    }
  }

  private boolean isSpecialImportFlag(Integer code) {
    if (code == null) {
      return false;
    }
    return code.intValue() == 10 || code.intValue() == 11 || code.intValue() == 12 || code.intValue() == 13 || code.intValue() == 14 || code.intValue() == 15 || code.intValue() == 16 || code.intValue() == 17;
  }
}
