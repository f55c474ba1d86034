package pl.com.galnolix.pcm72.pcmrepl;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Date;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import unnamed.Regula;
import unnamed.ShopDocumentHeader;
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
import unnamed.CodeGenerator;
import unnamed.ProfileSettings;
import unnamed.DbConnection;
import unnamed.DbConnectionException;
import unnamed.DbUtil;
import unnamed.ColumnMapFactory;
import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.Money;
import unnamed.DbConfig;
import unnamed.ReplicationSettings;
import unnamed.KontrOpis;
import unnamed.Kontrahent;
import unnamed.ImportOptions;
import unnamed.Account;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.DbValues;
import unnamed.JsonArray;
import unnamed.JsonType;
import unnamed.ResultCursor;
import unnamed.ResultMap;
import unnamed.StoreContractor;
import unnamed.BankAccountLink;
import unnamed.ConnectionFactory;
import unnamed.ReceiptHeader;
import unnamed.DocumentContractorLink;
import unnamed.DocumentCurrencyRate;
import unnamed.DocumentLink;
import unnamed.ShopAdditionalDocSplit;
import unnamed.ShopBatch;
import unnamed.ShopBatchSettlement;
import unnamed.ShopDependency;
import unnamed.ShopDocSplit;
import unnamed.ShopDocumentItem;
import unnamed.ShopDocumentText;
import unnamed.ShopExciseItem;
import unnamed.ShopSettlement;
import unnamed.ShopTextPosition;
import unnamed.SklepDokWaluta;
import unnamed.StoreRuleItemDoc;
import unnamed.StoreRuleItemDocDetail;
import unnamed.TaxpayerRecord;
import unnamed.Shop;
import unnamed.ShopDocState;
import unnamed.AppLogger;
import unnamed.DocumentItem;
import unnamed.AdditionalDocSplit;
import unnamed.ItemAttribute;
import unnamed.ShopDocument;
import unnamed.ShopLoyaltyCard;
import unnamed.ShopBankAccount;
import unnamed.ShopStockBatch;
import unnamed.ShopPartStockDetail;
import unnamed.ShopProductCode;
import unnamed.ShopItem;
import unnamed.DocumentAttribute;
import unnamed.DbException;
import unnamed.QueryOptions;
import unnamed.DocSplit;
import unnamed.ConfigReader;
import unnamed.AttributeKind;
import unnamed.ShopCurrency;
import unnamed.ShopPayment;
import unnamed.ShopRegister;
import unnamed.ShopRole;
import unnamed.ShopRolePermission;
import unnamed.StoreWarehouse;
import unnamed.WalutaLookup;
import unnamed.BankAccountRecord;
import unnamed.BankFeature;
import unnamed.Card;
import unnamed.LinkMode;
import unnamed.CountryInfo;
import unnamed.KthTypOs;
import unnamed.ShopBankAccountContractor;
import unnamed.ShopContractorHistory;
import unnamed.ShopOsType;
import unnamed.ShopPanel;
import unnamed.ShopPanelParam;
import unnamed.ShopPermission;
import unnamed.ShopResource;
import unnamed.ShopUser;
import unnamed.ShopUserLink;
import unnamed.StoreContractorPersonType;
import unnamed.StoreUser;
import unnamed.SklepDost;
import unnamed.SklepEmail;
import unnamed.StoreContractorDescription;
import unnamed.StoreContractorStore;
import unnamed.ShopRegisterNumber;
import unnamed.ShopRegisterCardNumber;
import unnamed.ShopEmailContent;
import unnamed.ShopEmailText;
import unnamed.CustomerContact;
import unnamed.KontoPowiazanie;
import unnamed.ShopAccountLink;
import unnamed.JsonException;
import unnamed.DataAccessException;
import unnamed.PlatnikEntry;
import unnamed.ShopArticle;
import unnamed.Assortment;
import unnamed.ShopSubstitute;
import unnamed.StoreItemSubstitute;
import unnamed.AttributeRecord;
import unnamed.ImportContext;
import unnamed.ShopLink;
import unnamed.PackagingLink;
import unnamed.ProductPackaging;
import unnamed.Product;
import unnamed.PeriodCheck;
import unnamed.ProductCode;
import unnamed.ProductMatch;
import unnamed.ProductGroup;
import unnamed.StoreFlags;
import unnamed.StoreItemPackaging;
import unnamed.UnitOfMeasure;
import unnamed.ShopProductAddon;
import unnamed.ConfigKeys;
import unnamed.AssortmentReplication;
import unnamed.ParWiseGroup;
import unnamed.StoreExciseGroup;
import unnamed.ShopProductPromotion;
import unnamed.StoreItemPhoto;
import unnamed.ShopProductIntParam;
import unnamed.StoreItemLoss;
import unnamed.ShopNote;
import unnamed.StoreItemParameter;
import unnamed.ShopItemStock;
import unnamed.ShopReceiptVoucher;
import unnamed.ShopReceiptPoints;
import unnamed.ShopParCurrency;
import unnamed.ShopReceipt;
import unnamed.ShopItemParam;
import unnamed.ShopItemParamDetail;
import unnamed.ShopRuleParam;
import unnamed.StoreRuleParamDetail;
import unnamed.StoreRuleItemParamDetail;
import unnamed.StorePaymentForm;
import unnamed.StorePhrase;
import unnamed.ShopRegisterPaymentForm;
import unnamed.VatRateRepository;
import unnamed.InvalidTimeException;
import unnamed.PosSettings;
import unnamed.PaymentFormPos;
import unnamed.Phrase;
import unnamed.PromoGroupLinkType;
import unnamed.RegulaAsortRecord;
import unnamed.RegulaKodRecord;
import unnamed.RegulaParamRecord;
import unnamed.RegulaSklepRecord;
import unnamed.RegulaSklepAuthRecord;
import unnamed.RegulaTekstRecord;
import unnamed.RegulaTowarRecord;
import unnamed.GastroSetSkladnikSaver;
import unnamed.StorePromotionGroup;
import unnamed.ShopPromLink;
import unnamed.ShopRule;
import unnamed.ShopRuleAssort;
import unnamed.ShopRuleCode;
import unnamed.StoreRuleParam;
import unnamed.StoreRuleText;
import unnamed.StoreRuleGoods;
import unnamed.GastroSetProduktSaver;
import unnamed.KonfigDao;
import unnamed.DetailSet;
import unnamed.CustomerParamTables;
import unnamed.LongResource;
import unnamed.LongResourceChunk;
import unnamed.LongResourceText;
import unnamed.ShopComponentTemplate;
import unnamed.ShopItemComponent;
import unnamed.Substitute;
import unnamed.Subsystem;
import unnamed.ProductExcise;
import unnamed.ProductAddon;
import unnamed.ProductIntParam;
import unnamed.ProductParamText;
import unnamed.ProductLoss;
import unnamed.ProductStoreLoss;
import unnamed.ProductPhoto;
import unnamed.DbType;
import unnamed.Supplier;
import unnamed.ReplicationBlock;
import unnamed.ParameterDefinition;
import unnamed.KthWartosc;
import unnamed.SyncLocation;
import unnamed.ScheduleCycleFeature;
import unnamed.ScheduleLinkType;
import unnamed.StoreAccess;
import unnamed.AppContext;
import unnamed.LoyaltyPointsCodec;
import lombok.SneakyThrows;
import unnamed.StoreRole;
import unnamed.StorePermission;
import unnamed.ExchangeNotice;
import unnamed.PromoLink;
import unnamed.ItemParam;
import unnamed.ReceiptItem;
import unnamed.ReceiptItemDiscount;
import unnamed.VatRate;
import unnamed.ReceiptPayment;
import unnamed.Manufacturer;
import unnamed.UserConfig;
import unnamed.AppRegistration;
import unnamed.AppKind;
import unnamed.ShopPanelDefinition;
import unnamed.ShopBank;
import unnamed.StoreDocumentItem;
import unnamed.StoreFormConsent;
import unnamed.ShopWarehouseOpeningValue;
import unnamed.ShopWarehouseOpeningValueDetail;
import unnamed.StockPartDetail;
import unnamed.ShopComponentCodeDefinition;
import pl.com.galnolix.pcm72.pcmrepl.ReplicationContext;
import unnamed.ShopVatRate;
import unnamed.ShopTextAgreement;
import unnamed.ShopDocumentNumbering;
import unnamed.ShopProductGroup;
import unnamed.ShopEvent;
import unnamed.ShopConsent;
import unnamed.ConsentState;
import unnamed.ExciseTable;
import unnamed.ExciseGroup;
import unnamed.SubstituteItem;
import unnamed.StoreProductGroup;
import unnamed.CurrencyDefinition;
import unnamed.OperatorType;
import unnamed.Street;
import unnamed.ConsentTextVersion;
import unnamed.ConsentDefinition;
import unnamed.JdbcUrlBuilder;
import unnamed.DataSourceFactory;
import unnamed.ConnectionParamsLoader;
import unnamed.ConnectionParams;
import unnamed.EdiFile;
import unnamed.ConsentSource;
import unnamed.ComponentCodeDefinition;
import unnamed.ComponentCode;
import unnamed.CurrencyRate;
import unnamed.SyncObjectType;
import unnamed.SyncObjectLink;
import unnamed.SyncObject;
import unnamed.EmailSettings;
import unnamed.FormConsent;
import unnamed.WarehouseOpening;
import unnamed.PromotionGroup;
import unnamed.PaymentForm;
import unnamed.RegisterPaymentForm;
import unnamed.PromotionRecord;
import unnamed.CustomerHistory;
import unnamed.CashRegister;
import unnamed.FranchiseDataMode;
import unnamed.CityRecord;
import unnamed.BaseCallback;
import unnamed.PaymentDefinition;
import unnamed.PanelButton;
import unnamed.ParamGroup;
import unnamed.Paragon;
import unnamed.ShopCodeDefinition;
import unnamed.YesNoOption2;
import unnamed.CurrencyRateMode;
import unnamed.BankAccountFeature;
import unnamed.LinkType;
import unnamed.LinkObject;
import unnamed.StringUtils;
import unnamed.OldPriceDao;
import unnamed.NoteKind;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * Serwis replikacji po stronie Centrali.
 */
public class ReplicationService {

    private final static int                        BATCH_RECORDS_NUMBER         = 500; // liczba rekordów do odczytania w jednym bloku danych - paczce
    private HashMap cachedShops = null;
    private HashMap cache2 = new HashMap();
    private HashMap accountsByKey = new HashMap();
    private StockPairMap stockStates = null;
    private Integer currentId = null;
    private int currentStoreId = -1;
    HashMap cache = null;
    HashMap lookupMap = null;
    private ShopPrintMagSplit assortmentLinks = null;
    private boolean initialized = false;
    private int currentIndex = -1;
    private HashMap shopMap = null;
    private ArrayList pendingItems = new ArrayList();
    private ArrayList pendingItems2 = null;
    private HashMap documentsByKey = null;
    private int counter = 0;
    private int errorCount = 0;
    private HashSet pendingIds = new HashSet();
    private HashSet deletedKeys = new HashSet();
    private ProfileSettings profileSettings = null;
    private int currentDay = -1;
    private Shop currentShop = null;
    private Kontrahent context2 = null;
    private ReplicationSettings settings = null;
    private ImportOptions contractFields = null;
    private CodeGenerator codeGenerator = null;
    private String lastError = "";
    private boolean busy = false;
    private boolean allowCreate = false;
    private boolean allowUpdate = false;
    private boolean forceFlag = false;
    private ServerFeatureFlags buffer = new ServerFeatureFlags();
    private ArrayList                        ediFiles                 = null;
    private DateTimeValue closingDate = null;
    private boolean busy2 = false;
    private boolean autoClose = false;
    private ProductGroup defaultGroup = null;
    private String connectionTag = "";
    private boolean centralCodesDisabled = false;
    private boolean fullSyncMode = false;
    private boolean verbose = false;
    private boolean forceRegulSync = false;
    private ConnectionParams cancelToken = null;
    private boolean changed = false;
    private DbConfig context = null;
    private AppLogger logger = null;
    private ConnectionFactory connectionFactory = null;
    private HashMap idByNameCache = new HashMap();
    private ArrayList attributeList = null;
    private ArrayList pendingUnitPackLinks = new ArrayList();
    private ArrayList pendingPackLinks = new ArrayList();
    private Integer defaultTypeId = null;
    private ArrayList firstList = new ArrayList();
    private ArrayList deferredLinks = new ArrayList();
    private ArrayList pendingKontoLojLinks = new ArrayList();
    private ArrayList fourthList = new ArrayList();
    private Integer instanceId = null;
    private String schema = "";
    private String ediImportDir = "";
    private String ediExportDir = "";
    private String comment = "";
    private String dateFormat = "";

  public ReplicationService copy() {
    ReplicationService copy = new ReplicationService(this.context, this.logger, this.schema);
    copy.setCentralCodesDisabled(this.centralCodesDisabled);
    copy.setBusy(this.busy2);
    copy.setStopRequested(this.autoClose);
    copy.setVerbose(this.verbose);
    copy.setForceRegulSync(this.forceRegulSync);
    return copy;
  }

  public boolean isConnected() {
    return this.connectionFactory != null;
  }

  public boolean testConnection() {
    boolean result = false;
    DbConnection db = null;
    try {
      if (this.connectionFactory == null) {
        return false;
      }
      db = this.connectionFactory.getConnection();
      PreparedStatement stmt = db.prepareStatement("select min(UzId) from Uzytkownik");
      stmt.executeQuery();
      stmt.close();
      result = true;
    } catch (SQLException e) {
      e.printStackTrace();
    } catch (DbConnectionException c) {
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
    DbConnection db = null;
    try {
      db = this.connectionFactory.getConnection();
      return DateUtils.toDateTime(DbUtil.queryRecord(db, sql, DbUtil.defaultTypes(), null, false).getDateValue("czas"));
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  public void beginDaySettlement(int storeId, DataRecord message) throws Exception {
    DbConnection db = this.connectionFactory.getConnection();
    try {
      if (!SklepDzienRozl.isSupported()) {
        return;
      }
      if (!this.busy) {
        return;
      }
      db.beginTransaction();
      DataRecordList params = null;
      if (message.contains("DzienRozlParam")) {
        params = message.getList("DzienRozlParam");
      }
      Integer shopId = getOptionalId(message, "SklepId");
      if (shopId != null && this.shopMap != null) {
        this.currentId = getStore(shopId.intValue()).getStoreId();
        storeId = this.currentId;
      }
      SklepDzienRozl day = new SklepDzienRozl(message);
      boolean removeAllStock = message.getBoolean("UsunWszystkieStanPrtMag");
      day.setStoreId(Integer.valueOf(storeId));
      day.save(true, db, false);
      if (params != null) {
        HashMap staleParams = SklepDzienRozlParam.loadMap(db, storeId, day.getDay(), false);
        for (int i = 0; i < params.size(); i++) {
          DataRecord paramRec = (DataRecord) params.get(i);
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
        ShopPartStockLevel.deleteStockByDay(db, storeId, day.getDay(), false);
      } else {
        this.stockStates = ShopPartStockLevel.loadStockMap(db, storeId, day.getDay(), false);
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

  public void saveStockStates(int storeId, DataRecordList records) throws Exception {
    DbConnection db = this.connectionFactory.getConnection();
    try {
      if (!SklepDzienRozl.isSupported()) {
        return;
      }
      if (!this.busy) {
        return;
      }
      if (this.currentId != null) {
        storeId = this.currentId;
      }
      db.beginTransaction();
      for (int i = 0; i < records.size(); i++) {
        DataRecord rec = (DataRecord) records.get(i);
        StockPartState partState = new StockPartState(rec);
        ShopPartStockLevel level = new ShopPartStockLevel(rec);
        level.setShopId(Integer.valueOf(storeId));
        level.setProductId(partState.getTowId());
        level.persist(true, db, false);
        this.stockStates.removePair(level.getProductId().intValue(), level.getPmId().intValue());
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

  public void endDaySettlement(int storeId, DataRecord message) throws Exception {
    DbConnection db = this.connectionFactory.getConnection();
    try {
      if (!SklepDzienRozl.isSupported()) {
        return;
      }
      if (!this.busy) {
        return;
      }
      if (this.currentId != null) {
        storeId = this.currentId;
      }
      db.beginTransaction();
      SklepDzienRozl day = new SklepDzienRozl(message);
      Iterator iterator = this.stockStates.keys();
      while (iterator.hasNext()) {
        String key = (String) iterator.next();
        int partId = this.stockStates.getFirst(key);
        int stateId = this.stockStates.getSecond(key);
        ShopPartStockLevel.deleteStock(db, storeId, day.getDay(), partId, stateId, false);
      }
      saveDzienRozl(storeId, DateUtils.toDateTime(message.getDateValue("Dzien")));
      db.commit();
      this.stockStates = null;
      this.currentId = null;
    } catch (Throwable e) {
      db.rollback();
      throw new Exception(e.getMessage(), e);
    } finally {
      if (db != null) {
        db.close();
      }
    }
  }

  public void saveDaySettlement(DataRecord message) throws Exception {
    DbConnection db = this.connectionFactory.getConnection();
    try {
      if (!SklepDzienRozl.isSupported()) {
        return;
      }
      DataRecordList params = null;
      DataRecordList stockRecs = null;
      Shop operator = getStore(ColumnMapFactory.toInteger(message.getValue("SklepId")));
      if (message.contains("SklepDzienRozlParam")) {
        params = message.getList("SklepDzienRozlParam");
      }
      if (message.contains("SklepStanPrtMag")) {
        stockRecs = message.getList("SklepStanPrtMag");
      }
      SklepDzienRozl day = new SklepDzienRozl(message);
      day.setStoreId(operator.getStoreId());
      day.save(true, db, false);
      if (params != null) {
        HashMap staleParams = SklepDzienRozlParam.loadMap(db, day.getStoreId().intValue(), day.getDay(), false);
        for (int i = 0; i < params.size(); i++) {
          DataRecord paramRec = (DataRecord) params.get(i);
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
        StockPairMap states = ShopPartStockLevel.loadStockMap(db, day.getStoreId().intValue(), day.getDay(), false);
        for (int i = 0; i < stockRecs.size(); i++) {
          DataRecord stockRec = (DataRecord) stockRecs.get(i);
          ShopPartStockLevel level = new ShopPartStockLevel(stockRec);
          level.setShopId(day.getStoreId());
          level.persist(true, db, false);
          states.removePair(level.getProductId().intValue(), level.getPmId().intValue());
        }
        Iterator iterator = states.keys();
        while (iterator.hasNext()) {
          String key = (String) iterator.next();
          int partId = states.getFirst(key);
          int stateId = states.getSecond(key);
          ShopPartStockLevel.deleteStock(db, day.getStoreId().intValue(), day.getDay(), partId, stateId, false);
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
    if (!this.settings.replicatesRegularCustomerTransactions()) {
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

  private boolean isBetweenCheckpoints(DbConnection db, Integer contractorId, DateTimeValue docDate, int dueDays) throws Exception {
    boolean result = true;
    Kontrahent owner = Kontrahent.load(db, contractorId, false);
    KontrOpis target = KontrOpis.findLatest(db, contractorId.intValue(), owner.getGroupId(), false);
    if (target != null) {
      DateTimeValue dueDate = docDate;
      dueDate.addDays(dueDays);
      if (dueDate.compareTo(target.getCheckpointDate()) < 0) {
        result = false;
      }
    }
    return result;
  }

  private void saveDocumentExtras(DbConnection db, ShopDocumentHeader oldDoc, ShopDocumentHeader newDoc, DataRecord message) throws Exception {
    boolean isUpdate = oldDoc != null;
    ArrayList oldPoints = new ArrayList();
    HashMap checkPoints = new HashMap();
    if (isUpdate) {
      oldPoints = SklepDokPunkt.loadDocumentPoints(db, newDoc.getStoreId(), newDoc.getDocId(), false);
    }
    boolean skipCheckpoints = false;
    Money oldPointSum = Money.ZERO;
    Money lockedPointSum = Money.ZERO;
    for (int i = 0; i < oldPoints.size(); i++) {
      SklepDokPunkt point = (SklepDokPunkt) oldPoints.get(i);
      oldPointSum = oldPointSum.add(point.getAmount());
      checkPoints.put(point.getKeyCondition(), point);
      if (point.getLocation() == SklepDokPunkt.ONE) {
        skipCheckpoints = true;
      }
    }
    // For type 8 documents the locked points are dropped and reversed on the balance
    if (newDoc.getDocType() == 8 && isUpdate) {
      for (int i = 0; i < oldPoints.size(); i++) {
        SklepDokPunkt point = (SklepDokPunkt) oldPoints.get(i);
        if (point.getLocation() == SklepDokPunkt.ONE) {
          lockedPointSum = lockedPointSum.add(point.getAmount());
        }
      }
      SklepDokPunkt.deleteDefaultLocation(db, newDoc.getStoreId(), newDoc.getDocId(), false);
      skipCheckpoints = false;
      oldPointSum = oldPointSum.subtract(lockedPointSum);
    }
    if (!skipCheckpoints) {
      Money newPointSum = Money.ZERO;
      if (message.contains("DokPunkty")) {
        DataRecordList pointRecs = message.getList("DokPunkty");
        for (int i = 0; i < pointRecs.size(); i++) {
          DataRecord pointRec = (DataRecord) pointRecs.get(i);
          SklepDokPunkt point = new SklepDokPunkt(pointRec);
          point.setStoreId(newDoc.getStoreId());
          point.setStoreDocId(newDoc.getDocId());
          point.setLocation(SklepDokPunkt.ZERO);
          point.save(true, db, false);
          checkPoints.remove(point.getKeyCondition());
          newPointSum = newPointSum.add(point.getAmount());
        }
      }
      for (SklepDokPunkt point : (Collection<SklepDokPunkt>) checkPoints.values()) {
        SklepDokPunkt.deleteByKey(db, point.getStoreId(), point.getStoreDocId(), point.getType(), point.getLocation(), false);
      }
      if (!isBeforeInit(newDoc.getDate()) && newDoc.getContractorCode() != null && isRuleDocType(newDoc.getDocType(), newDoc.getFlag(), newDoc.getMode())) {
        Money delta = newPointSum.subtract(oldPointSum);
        Integer contractorId = Kontrahent.findId(db, Integer.valueOf(newDoc.getStoreId()), newDoc.getContractorCode(), false);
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
                Kontrahent.addBalance(db, contractorId, delta, false);
              } else {
                Kontrahent.addLaterBalance(db, contractorId, delta, false);
              }
            }
            if (!lockedPointSum.isZero()) {
              Money reversal = lockedPointSum.negate();
              if (isBefore) {
                Kontrahent.addBalance(db, contractorId, reversal, false);
              } else {
                Kontrahent.addLaterBalance(db, contractorId, reversal, false);
              }
            }
          }
        }
      }
    }
    if (message.contains("RegulaDok") && ShopRuleDocument.isSupported()) {
      HashMap checkRules = new HashMap();
      Money oldRuleSum = Money.ZERO;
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
      DataRecordList rules = message.getList("RegulaDok");
      Money newRuleSum = Money.ZERO;
      for (int i = 0; i < rules.size(); i++) {
        DataRecord ruleRec = (DataRecord) rules.get(i);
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
      if (!isBeforeInit(newDoc.getDate()) && newDoc.getContractorCode() != null && isRuleDocType(newDoc.getDocType(), newDoc.getFlag(), newDoc.getMode()) && !oldRuleSum.equals(newRuleSum)) {
        Integer contractorId = Kontrahent.findId(db, Integer.valueOf(newDoc.getStoreId()), newDoc.getContractorCode(), false);
        if (contractorId != null) {
          if (isBetweenCheckpoints(db, contractorId, newDoc.getDate(), newDoc.getDueDays())) {
            Kontrahent.addBalance(db, contractorId, newRuleSum.subtract(oldRuleSum), false);
          } else {
            Kontrahent.addLaterBalance(db, contractorId, newRuleSum.subtract(oldRuleSum), false);
          }
        }
      }
    }
    if (message.contains("RegulaDokSzczeg") && ShopRuleDocDetail.isSupported()) {
      HashMap checkDetails = new HashMap();
      if (isUpdate) {
        checkDetails = ShopRuleDocDetail.loadMap(newDoc.getStoreId(), newDoc.getDocId(), db, false);
      }
      DataRecordList details = message.getList("RegulaDokSzczeg");
      for (int i = 0; i < details.size(); i++) {
        DataRecord detailRec = (DataRecord) details.get(i);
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

    // Syncs the points, rule records and rule details of a shop document with the stored ones.
    private void syncRules(DbConnection connection, ShopDocumentHeader oldDoc, ShopDocumentHeader newDoc, DataRecord record) throws Exception {
        int i;
        DataRecord row;
        int hasOld = oldDoc != null ? 1 : 0;
        ArrayList<SklepDokPunkt> points = new ArrayList<>();
        HashMap<String, SklepDokPunkt> pointMap = new HashMap<>();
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
        if (record.hasField("RegulaDok") && ShopRuleDocument.isTablePresent() && !isBeforeInit(newDoc.getDate())) {
            Integer recordId;
            HashMap<String, ShopRuleDocument> existingRules = new HashMap<String, ShopRuleDocument>();
            HashMap<Integer, Money> oldBalances = new HashMap<>();
            HashMap<Integer, Money> newBalances = new HashMap<>();
            boolean hasProtectedRule = false;
            if (hasOld != 0) {
                ArrayList<ShopRuleDocument> oldRules = ShopRuleDocument.loadForDocument(connection, newDoc.getStoreId(), newDoc.getStoreDocId(), false);
                for (int idx = 0; idx < oldRules.size(); idx++) {
                    ShopRuleDocument oldRule = (ShopRuleDocument) oldRules.get(idx);
                    if ((isSpecialImportFlag(oldRule.getTypReguly()) || (oldRule.getTypReguly() != null && oldRule.getTypReguly().intValue() == 18)) && (oldRule.getOpcja().intValue() == 2 || oldRule.getSklepRegulaId().intValue() < 0)) {
                        hasProtectedRule = true;
                    }
                    existingRules.put(Integer.toString(oldRule.getSklepRegulaId().intValue()) + ":" + Integer.toString(oldRule.getKolejnosc().intValue()), oldRule);
                    if (isRuleDocType(newDoc.getDocType(), newDoc.getSubType(), newDoc.getSubKind()) && oldRule.getCentrRegulaId() != null && isSpecialImportFlag(oldRule.getTypReguly()) && oldRule.getKontoId() != null) {
                        Money balanceChange = (Money) oldBalances.get(oldRule.getKontoId());
                        if (balanceChange == null) {
                            balanceChange = Money.ZERO;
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
                    Regula regula = new Regula(regulaCursor.current());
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
                if (row.hasField("TypReguly") && row.getField("TypReguly") != null && isSpecialImportFlag(row.getInt("TypReguly"))) {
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
                        } else if (!isSpecialImportFlag(existing.getTypReguly()) || !(existing.getSklepRegulaId().intValue() < 0 || existing.getOpcja().intValue() == 2)) {
                            rule.setKolejnosc(Integer.valueOf(nextOrder));
                            break;
                        } else {
                            nextOrder++;
                            timed++;
                        }
                    }
                    rule.save(true, connection, false);
                }
                if (!hasProtectedRule && isSpecialKind && isRuleDocType(newDoc.getDocType(), newDoc.getSubType(), newDoc.getSubKind())) {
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
                            balanceChange = Money.ZERO;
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
                if (!isSpecialImportFlag(leftover.getTypReguly()) || (leftover.getSklepRegulaId().intValue() >= 0 && leftover.getOpcja().intValue() != 2)) {
                    ShopRuleDocument.deleteByKey(connection, leftover.getSklepId().intValue(), leftover.getSklepDokId().intValue(), leftover.getSklepRegulaId().intValue(), leftover.getKolejnosc().intValue(), false);
                }
            }
            if (!hasProtectedRule && isRuleDocType(newDoc.getDocType(), newDoc.getSubType(), newDoc.getSubKind())) {
                for (Integer changedAccountId : oldBalances.keySet()) {
                    Money oldDelta = (Money) oldBalances.get(changedAccountId);
                    Money newTotal = (Money) newBalances.get(changedAccountId);
                    if (newTotal == null) {
                        newTotal = Money.ZERO;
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
        if (record.hasField("RegulaDokSzczeg") && ShopRuleDocDetail.isTablePresent() && !isBeforeInit(newDoc.getDate())) {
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

    public DataRecord importDocument(int shopId, DataRecord record) throws Exception {
        boolean settlementError = false;
        boolean dependencyError = false;
        Integer previousDocId = null;
        Integer settledDocId = null;
        int shopMapped = 0;
        StoreContractor firstContractor = null;
        StoreContractor secondContractor = null;
        ResultMap result = new ResultMap();
        ShopDocumentHeader header = new ShopDocumentHeader(record);
        Object unusedValue = null;
        Integer remoteShopId = this.getOptionalId(record, "SklepId");
        if (remoteShopId != null && this.shopMap != null) {
            shopId = this.getStore(remoteShopId.intValue()).getLocalShopId();
            shopMapped = 1;
        }

        header.setShopId(shopId);
        header.setStatus(0);
        header.setExportStatus(0);
        Integer docId = ColumnMapFactory.toInteger(record.get("DokId"));
        header.setDocId(docId.intValue());
        header.setWarehouseId(ColumnMapFactory.toInteger(record.get("MagId")));
        header.setUserId(ColumnMapFactory.toInteger(record.get("UzId")));
        header.setSourceInfo(null);
        header.resetState();
        if (record.has("KontrId") && record.get("KontrId") != null) {
            header.setContractorId(Integer.valueOf(ColumnMapFactory.toInteger(record.get("KontrId"))));
            header.setPayerId(Integer.valueOf(ColumnMapFactory.toInteger(record.get("KontrId"))));
        } else {
            header.setContractorId((Integer) null);
            header.setPayerId(null);
        }

        if (record.has("DokDodKth")) {
            DataRecordList extraContractors = record.getList("DokDodKth");

            for (int index = 0; index < extraContractors.size(); index++) {
                DataRecord row = (DataRecord) extraContractors.get(index);
                TaxpayerRecord taxpayer = new TaxpayerRecord(row);
                if (taxpayer.getKind() == 1) {
                    header.setPayerId(Integer.valueOf(taxpayer.getContractorId()));
                    break;
                }
            }
        }

        if (record.has("DokKontoBankowe")) {
            DataRecordList bankAccounts = record.getList("DokKontoBankowe");
            if (bankAccounts.size() > 0) {
                DataRecord row = (DataRecord) bankAccounts.get(0);
                header.setBankAccount(new BankAccountLink(row).getAccountNumber());
            }
        }

        if (record.has("WalId") && record.get("WalId") != null) {
            header.setCurrencyId(Integer.valueOf(ColumnMapFactory.toInteger(record.get("WalId"))));
        } else {
            header.setCurrencyId(null);
        }

        if (record.has("KasaId") && record.get("KasaId") != null) {
            header.setCashRegisterId(Integer.valueOf(ColumnMapFactory.toInteger(record.get("KasaId"))));
        } else {
            header.setCashRegisterId(null);
        }

        if (record.has("WalIdPlatnosci") && record.get("WalIdPlatnosci") != null) {
            header.setPaymentCurrencyId(Integer.valueOf(ColumnMapFactory.toInteger(record.get("WalIdPlatnosci"))));
        } else {
            header.setPaymentCurrencyId(null);
        }

        if (record.hasValue("DaneWystId")) {
            header.setIssuerDataId(Integer.valueOf(ColumnMapFactory.toInteger(record.get("DaneWystId"))));
        } else {
            header.setIssuerDataId(null);
        }

        this.cachedShops = new HashMap<>();
        this.cache2 = new HashMap<>();
        this.accountsByKey = new HashMap<>();
        this.initialized = false;
        this.currentIndex = docId;
        DbConnection connection = this.connectionFactory.getConnection();

        try {
            if (header.getBuyerId() != null) {
                firstContractor = StoreContractor.load(connection, Integer.valueOf(shopId), header.getBuyerId(), false);
            }

            if (header.getReceiverId() != null) {
                secondContractor = StoreContractor.load(connection, Integer.valueOf(shopId), header.getReceiverId(), false);
            }

            ShopDocumentHeader existingHeader = ShopDocumentHeader.load(connection, shopId, docId.intValue(), false);
            if (existingHeader != null) {
                header.setStatus(existingHeader.getStatus());
                if (this.centralCodesDisabled) {
                    header.setPayerId(existingHeader.getPayerId());
                }
            }

            connection.beginTransaction();
            boolean existed = header.save(true, connection, false);
            if (existed) {
                ResultCursor cursor = ShopDocumentItem.query(connection, shopId, docId.intValue(), false);

                while (cursor.next()) {
                    DataRecord row = cursor.getRecord();
                    this.cachedShops.put(row.getInt("Kolejnosc"), "1");
                }

                cursor.close();
            }

            if (existed) {
                if (ShopTextPosition.isAvailable()) {
                    ShopTextPosition.delete(connection, shopId, docId.intValue(), false);
                }

                if (StoreRuleItemDoc.isAvailable()) {
                    StoreRuleItemDoc.delete(connection, shopId, docId.intValue(), false);
                }

                if (StoreRuleItemDocDetail.isAvailable()) {
                    StoreRuleItemDocDetail.delete(connection, shopId, docId.intValue(), false);
                }

                if (ShopExciseItem.isAvailable()) {
                    ShopExciseItem.delete(connection, shopId, docId.intValue(), false);
                }
            }

            if (existed) {
                ResultCursor cursor = ShopBatch.query(connection, shopId, docId.intValue(), false);

                while (cursor.next()) {
                    DataRecord row = cursor.getRecord();
                    this.cache2.put(row.getInt("Kolejnosc"), "1");
                }

                cursor.close();
                ResultCursor settlementCursor = ShopBatchSettlement.query(connection, shopId, docId.intValue(), false);

                while (settlementCursor.next()) {
                    DataRecord row = settlementCursor.getRecord();
                    this.accountsByKey.put(row.getInt("RozKolejnosc"), "1");
                }

                settlementCursor.close();
            }

            Object unusedObject = null;
            Iterator iterator = null;
            HashMap staleRates = new HashMap<>();
            if (record.has("RozbicieDok")) {
                if (existed) {
                    ResultCursor cursor = ShopDocSplit.query(connection, shopId, docId.intValue(), false);

                    while (cursor.next()) {
                        staleRates.put(cursor.getRecord().getInt("Stawka"), "1");
                    }

                    cursor.close();
                }

                DataRecordList splits = record.getList("RozbicieDok");

                for (int index = 0; index < splits.size(); index++) {
                    DataRecord row = (DataRecord) splits.get(index);
                    ShopDocSplit split = new ShopDocSplit(row);
                    split.setShopId(shopId);
                    split.setDocId(docId.intValue());
                    split.save(existed, connection, false);
                    staleRates.remove(Integer.valueOf(split.getRate()));
                }

                iterator = staleRates.keySet().iterator();

                while (iterator.hasNext()) {
                    ShopDocSplit.delete(connection, shopId, header.getDocId(), ((Integer) iterator.next()).intValue(), false);
                }
            }

            if (ShopAdditionalDocSplit.isAvailable()) {
                HashMap staleSplits = new HashMap<>();
                if (record.has("RozbicieDodDok")) {
                    if (existed) {
                        ArrayList existingSplits = ShopAdditionalDocSplit.list(connection, shopId, docId.intValue(), false);

                        for (int index = 0; index < existingSplits.size(); index++) {
                            staleSplits.put(((ShopAdditionalDocSplit) existingSplits.get(index)).getKey(), (ShopAdditionalDocSplit) existingSplits.get(index));
                        }
                    }

                    DataRecordList additionalSplits = record.getList("RozbicieDodDok");

                    for (int index = 0; index < additionalSplits.size(); index++) {
                        DataRecord row = (DataRecord) additionalSplits.get(index);
                        ShopAdditionalDocSplit split = new ShopAdditionalDocSplit(row);
                        split.setShopId(shopId);
                        split.setDocId(docId.intValue());
                        split.save(existed, connection, false);
                        staleSplits.remove(split.getKey());
                    }

                    Iterator staleIterator = staleSplits.keySet().iterator();

                    while (staleIterator.hasNext()) {
                        ShopAdditionalDocSplit split = (ShopAdditionalDocSplit) staleSplits.get(staleIterator.next());
                        ShopAdditionalDocSplit.delete(connection, split.getShopId(), split.getDocId(), split.getKindId(), split.getRate(), false);
                    }
                }
            }

            if (this.allowUpdate) {
                this.syncRules(connection, existingHeader, header, record);
            } else {
                this.saveDocumentExtras(connection, existingHeader, header, record);
            }

            HashMap staleMeanings = new HashMap<>();
            if (existed) {
                ResultCursor cursor = ShopDocumentText.query(connection, shopId, docId.intValue(), false);

                while (cursor.next()) {
                    staleMeanings.put(cursor.getRecord().getInt("Znaczenie"), "1");
                }

                cursor.close();
            }

            String otherShopLink = "";
            if (record.has("TekstDok")) {
                DataRecordList texts = record.getList("TekstDok");

                for (int index = 0; index < texts.size(); index++) {
                    DataRecord row = (DataRecord) texts.get(index);
                    ShopDocumentText text = new ShopDocumentText(row);
                    // texts restricted for the document's contractors are skipped when filtering is on
                    if (!this.isContractorTextFilterEnabled()
                            || (firstContractor == null || firstContractor.getType().intValue() != 1 || !this.isContractorRange(text.getMeaning()))
                            && (secondContractor == null || secondContractor.getType().intValue() != 1 || !this.isPaymentRange(text.getMeaning()))) {
                        text.setShopId(shopId);
                        text.setDocId(docId.intValue());
                        if (text.getMeaning() == 132) {
                            otherShopLink = text.getText();
                        } else {
                            text.save(existed, connection, false);
                        }

                        staleMeanings.remove(Integer.valueOf(text.getMeaning()));
                    }
                }
            }

            Iterator meaningIterator = staleMeanings.keySet().iterator();

            while (meaningIterator.hasNext()) {
                ShopDocumentText.delete(connection, shopId, docId.intValue(), ((Integer) meaningIterator.next()).intValue(), false);
            }

            if (record.has("DokWaluta")) {
                if (existed) {
                    SklepDokWaluta.delete(connection, shopId, docId.intValue(), false);
                }

                DataRecordList currencies = record.getList("DokWaluta");

                for (int index = 0; index < currencies.size(); index++) {
                    DataRecord row = (DataRecord) currencies.get(index);
                    SklepDokWaluta currency = new SklepDokWaluta(row);
                    currency.setShopId(shopId);
                    currency.setDocId(docId.intValue());
                    currency.setCurrencyId(ColumnMapFactory.toInteger(row.get("WalId")));
                    currency.save(false, connection, false);
                }
            }

            if (record.has("DokKurs") && DocumentCurrencyRate.isAvailable()) {
                if (existed) {
                    DocumentCurrencyRate.delete(connection, shopId, docId.intValue(), false);
                }

                DataRecordList rates = record.getList("DokKurs");

                for (int index = 0; index < rates.size(); index++) {
                    DataRecord row = (DataRecord) rates.get(index);
                    DocumentCurrencyRate rate = new DocumentCurrencyRate(row);
                    rate.setShopId(shopId);
                    rate.setDocId(docId.intValue());
                    rate.setCurrencyId(ColumnMapFactory.toInteger(row.get("WalId")));
                    rate.save(false, connection, false);
                }
            }

            if (existed) {
                DocumentContractorLink.delete(connection, shopId, docId.intValue(), false);
            }

            if (record.has("DokDodKth")) {
                DataRecordList extraContractors = record.getList("DokDodKth");

                for (int index = 0; index < extraContractors.size(); index++) {
                    DataRecord row = (DataRecord) extraContractors.get(index);
                    DocumentContractorLink contractorLink = new DocumentContractorLink(row);
                    contractorLink.setShopId(shopId);
                    contractorLink.setDocId(docId.intValue());
                    contractorLink.setContractorId(ColumnMapFactory.toInteger(row.get("KontrId")));
                    contractorLink.save(false, connection, false);
                }
            }

            HashMap staleSettlements = new HashMap<>();
            if (existed) {
                ResultCursor cursor = ShopSettlement.query(connection, shopId, docId.intValue(), false);

                while (cursor.next()) {
                    staleSettlements.put(cursor.getRecord().getInt("Kolejnosc"), "1");
                }

                cursor.close();
            }

            try {
                if (record.has("Rozlicza")) {
                    DataRecordList settlements = record.getList("Rozlicza");

                    for (int index = 0; index < settlements.size(); index++) {
                        DataRecord row = (DataRecord) settlements.get(index);
                        ShopSettlement settlement = new ShopSettlement(row);
                        settlement.setShopId(shopId);
                        settlement.setDocId(docId.intValue());
                        settlement.setSettledShopId(shopId);
                        settledDocId = ColumnMapFactory.toInteger(row.get("RozliczanyDokId"));
                        settlement.setSettledDocId(ColumnMapFactory.toInteger(row.get("RozliczanyDokId")));

                        try {
                            settlement.save(existed, connection, false);
                        } catch (Throwable e1) {
                            if (shopMapped == 0) {
                                settlementError = true;
                                throw e1;
                            }
                        }

                        staleSettlements.remove(Integer.valueOf(settlement.getOrder()));
                    }
                }

                Iterator settlementIterator = staleSettlements.keySet().iterator();

                while (settlementIterator.hasNext()) {
                    ShopSettlement.delete(connection, shopId, docId.intValue(), ((Integer) settlementIterator.next()).intValue(), false);
                }

                Integer previousDocIdValue = null;
                if (record.has("PoprzedniDokId") && record.get("PoprzedniDokId") != null) {
                    previousDocIdValue = ColumnMapFactory.toInteger(record.get("PoprzedniDokId"));
                }

                if (previousDocIdValue != null) {
                    try {
                        ShopDependency dependency = new ShopDependency();
                        dependency.setShopId(shopId);
                        dependency.setDocId(docId.intValue());
                        dependency.setPreviousShopId(Integer.valueOf(shopId));
                        previousDocId = previousDocIdValue;
                        dependency.setPreviousDocId(previousDocIdValue);
                        dependency.save(true, connection, false);
                    } catch (Throwable e1) {
                        if (shopMapped == 0) {
                            dependencyError = true;
                            throw e1;
                        }
                    }
                } else {
                    ShopDependency.delete(connection, shopId, docId.intValue(), false);
                }

                // text 132 holds "shopId:docId" of the related document in another shop
                if (otherShopLink.length() > 0 && otherShopLink.contains(":")) {
                    try {
                        ShopDocumentHeader otherHeader = ShopDocumentHeader.load(connection, Integer.parseInt(otherShopLink.split("[:]")[0]),
                                Integer.parseInt(otherShopLink.split("[:]")[1]), false);
                        if (header.getDocType() == 8) {
                            ShopDocumentText otherText = new ShopDocumentText();
                            otherText.setShopId(otherHeader.getShopId());
                            otherText.setDocId(otherHeader.getDocId());
                            otherText.setMeaning(23);
                            otherText.setText(Integer.toString(header.getDocId()) + ";" + header.getDocDate().getYear() + Money.of(header.getDocDate().getMonth()).format("00")
                                    + Money.of(header.getDocDate().getDay()).format("00") + ";" + header.getDocNumber());
                            otherText.save(true, connection, false);
                            ShopDocumentText ownText = new ShopDocumentText();
                            ownText.setShopId(header.getShopId());
                            ownText.setDocId(header.getDocId());
                            ownText.setMeaning(28);
                            ownText.setText(otherHeader.getDocNumber());
                            ownText.save(true, connection, false);
                            ShopDocumentText secondOwnText = new ShopDocumentText();
                            secondOwnText.setShopId(header.getShopId());
                            secondOwnText.setDocId(header.getDocId());
                            secondOwnText.setMeaning(29);
                            secondOwnText.setText(otherHeader.getDocNumber());
                            secondOwnText.save(true, connection, false);
                            ShopDependency dependency = new ShopDependency();
                            dependency.setShopId(header.getShopId());
                            dependency.setDocId(header.getDocId());
                            dependency.setPreviousShopId(Integer.valueOf(otherHeader.getShopId()));
                            dependency.setPreviousDocId(Integer.valueOf(otherHeader.getDocId()));
                            dependency.save(true, connection, false);
                        } else if (header.getDocType() == 36) {
                            ShopDocumentText otherText = new ShopDocumentText();
                            otherText.setShopId(otherHeader.getShopId());
                            otherText.setDocId(otherHeader.getDocId());
                            otherText.setMeaning(22);
                            otherText.setText(Integer.toString(header.getDocId()) + ";" + header.getDocDate().getYear() + Money.of(header.getDocDate().getMonth()).format("00")
                                    + Money.of(header.getDocDate().getDay()).format("00") + ";" + header.getDocNumber());
                            otherText.save(true, connection, false);
                        }
                    } catch (Throwable e1) {
                        this.logger.log(Level.SEVERE,
                                "Blad podczas zapisu powiazania InnySklepZaleznosc, nie przerywam zapisu dokumentu "
                                + e1.getMessage(), e1);
                    }
                }
            } catch (Throwable e1) {
                if (shopMapped == 0) {
                    throw e1;
                }
            }

            if (existingHeader != null && existingHeader.getSourceDocumentId() != null) {
                this.updateSourceDocument(header.getShopId(), header.getDocId(), existingHeader.getSourceDocumentId().intValue());
            }

            connection.commit();
            boolean saveLastDocId = true;
            if (record.hasValue("ZapisacLastDokId")) {
                saveLastDocId = record.getBoolean("ZapisacLastDokId");
            }

            if (saveLastDocId) {
                this.saveLastDocId(header.getShopId(), header.getDocId());
            }

            if (record.hasValue("CzasPrzerwanejSesjiDok")) {
                this.saveSessionDocTime(DateUtils.parse(record.getString("CzasPrzerwanejSesjiDok")));
            }
        } catch (Throwable e1) {
            if (!settlementError && !dependencyError) {
                connection.rollback();
                throw new Exception(e1.getMessage(), e1);
            }
            connection.commit();
        } finally {
            connection.close();
        }

        if (settlementError) {
            result.put("BladRozlicza", Boolean.valueOf(settlementError));
            result.put("RozliczaRozliczanyDokId", settledDocId);
        }

        if (dependencyError) {
            result.put("BladZaleznosc", Boolean.valueOf(dependencyError));
            result.put("ZaleznoscPoprzedniDokId", previousDocId);
        }

        return result;
    }

    private boolean updateSourceDocument(int shopId, int docId, int sourceDocId) throws Exception {
        DbConnection connection = null;
        try {
            connection = this.connectionFactory.getConnection();

            ReceiptHeader sourceDocument = ReceiptHeader.load(sourceDocId, connection, false);
            ShopDocumentHeader header = ShopDocumentHeader.load(connection, shopId, docId, false);
            if (!header.getSourceDocumentId().equals(sourceDocument.getDocumentId()) || sourceDocument.getDocType() != 65) {
                return false;
            }

            sourceDocument.setDocDate(header.getDocDate());
            if (header.getDocType() != 121) {
                sourceDocument.setSaleDate(header.getSaleDate());
            }

            sourceDocument.setPaymentDate(header.getPaymentDate());
            sourceDocument.setDocNumber(header.getDocNumber());
            sourceDocument.setNetValue(header.getNetValue());

            Money sum = Money.ZERO;
            ArrayList links = DocumentLink.listFor(sourceDocId, connection, false);

            for (int index = 0; index < links.size(); index++) {
                DocumentLink link = (DocumentLink) links.get(index);
                if (ReceiptHeader.load(link.getDocumentId().intValue(), connection, false).getState() == 1) {
                    sum = sum.add(link.getAmount());
                }
            }

            sourceDocument.setGrossValue(sum.add(header.getGrossValue()));
            sourceDocument.save(true, connection, false);
            return true;
        } catch (Throwable e1) {
            throw new Exception(e1.getMessage(), e1);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

	private void updateRules(DbConnection conn, ShopDocState od,
			ShopDocState newDoc, DataRecord dataRecord) throws Exception {
		boolean newdoc = (od == null);
		/**
		 * Punkty
		 */
		ArrayList oldPoints = new ArrayList();
		HashMap hashPoints = new HashMap();
		if (!newdoc) {
			oldPoints = SklepDokPunkt.loadDocumentPoints(conn, newDoc.getShopId(), newDoc.getDocId(), false);
		}
		boolean isSD = false;
		Money oldAmount = Money.ZERO;
		Money aiAmount = Money.ZERO;
		for (int i = 0; i < oldPoints.size(); i++) {
			SklepDokPunkt point = (SklepDokPunkt)oldPoints.get(i);
			oldAmount = oldAmount.add(point.getAmount());
			hashPoints.put(point.getKeyCondition(), point);
			if (point.getLocation() == SklepDokPunkt.ONE) {
				isSD = true;
			}
		}
		// type 8: take the points at location ONE out of the old amount and delete them
		if (newDoc.getDocType() == 8 && !newdoc) {
			for (int i = 0; i < oldPoints.size(); i++) {
				SklepDokPunkt point = (SklepDokPunkt)oldPoints.get(i);
				if (point.getLocation() == SklepDokPunkt.ONE) {
					aiAmount = aiAmount.add(point.getAmount());
				}
			}
			SklepDokPunkt.deleteDefaultLocation(conn, newDoc.getShopId(), newDoc.getDocId(), false);
			isSD = false;
			oldAmount = oldAmount.subtract(aiAmount);
		}
		if (!isSD && dataRecord.hasField("SklepDokPunkty")) {
			DataRecordList newPoints = dataRecord.getList("SklepDokPunkty");
			Money newAmount = Money.ZERO;
			for (int i = 0; i < newPoints.size(); i++) {
				DataRecord dr = (DataRecord)newPoints.get(i);
				SklepDokPunkt point = new SklepDokPunkt(dr);
				point.setStoreId(newDoc.getShopId());
				point.setLocation(SklepDokPunkt.ZERO);
				point.save(true, conn, false);
				hashPoints.remove(point.getKeyCondition());
				newAmount = newAmount.add(point.getAmount());
			}
			Iterator iter = hashPoints.values().iterator();
			while (iter.hasNext()) {
				SklepDokPunkt point = (SklepDokPunkt)iter.next();
				SklepDokPunkt.deleteByKey(conn, point.getStoreId(), point.getStoreDocId(), point.getType(), 
						point.getLocation(), false);
			}
			if (!isBeforeInit(newDoc.getDate()) && newDoc.getContractorId() != null && 
					isRuleDocType(newDoc.getDocType(), newDoc.getSubType(), newDoc.getSubType2())) {
				Money amount = newAmount.subtract(oldAmount);
				Integer idKontr = Kontrahent.findContractorId(conn, newDoc.getShopId(), newDoc.getContractorId(), false);
				if (idKontr != null) {
					if (newDoc.getDocType() == 55) {
						amount = newDoc.getAmount().negate();
						if (od != null) {
							amount = amount.subtract(od.getAmount().negate());
						}
					}
					if (!amount.isZero() || !aiAmount.isZero()) {
						boolean beforeLimit = isBetweenCheckpoints(conn, idKontr, newDoc.getDate(), newDoc.getDueDays());
						if (!amount.isZero()) {
							if (beforeLimit)
								Kontrahent.addBalance(conn, idKontr, amount, false);
							else
								Kontrahent.addLaterBalance(conn, idKontr, amount, false);
						}
						if (!aiAmount.isZero()) {
							amount = aiAmount.negate();
							if (beforeLimit)
								Kontrahent.addBalance(conn, idKontr, amount, false);
							else
								Kontrahent.addLaterBalance(conn, idKontr, amount, false);
						}
					}
				}
			}
		}
		/**
		 * Reguly
		 */
		if (dataRecord.hasField("SklepRegulaDok")) {
			HashMap oldDocRules = new HashMap();
			Money oldRuleAmount = Money.ZERO;
			if (!newdoc) {
				ArrayList rules = ShopRuleDocument.loadForDocument(conn, newDoc.getShopId(), newDoc.getDocId(), false);
				for (int i = 0; i < rules.size(); i++) {
					ShopRuleDocument rd = (ShopRuleDocument)rules.get(i);
					oldDocRules.put(
							Integer.toString(rd.getSklepRegulaId().intValue()) + ":" + Integer.toString(rd.getKolejnosc().intValue()), rd);
					if ((newDoc.getDocType() == 21 && newDoc.getSubType() == 1) ||
							(newDoc.getDocType() == 8 && newDoc.getSubType2() == 4)) {	
						if (rd.getCentrRegulaId() != null) {
							Regula regula = Regula.readById(conn, rd.getCentrRegulaId().intValue(), false);
							if (regula != null && regula.getType() == 10) {
								oldRuleAmount = oldRuleAmount.add(rd.getWartosc());
							}
						}
					}
				}
			}
			DataRecordList lr2 = dataRecord.getList("SklepRegulaDok");
			Money newRuleAmount = Money.ZERO;
			for (int i = 0; i < lr2.size(); i++) {
				DataRecord dr = (DataRecord)lr2.get(i);
				ShopRuleDocument rd = new ShopRuleDocument(dr);
				rd.setSklepId(newDoc.getShopId());
				rd.setKontoId(null);
				Integer crid = null;
				if (dr.hasField("CentrRegulaId") && dr.getValue("CentrRegulaId") != null)
					crid = DbValues.toInteger(dr.getValue("CentrRegulaId"));
				rd.setCentrRegulaId(crid);
				if (dr.getValue("SklepKontoId") != null) {
					Integer skid = DbValues.toInteger(dr.getValue("SklepKontoId"));
					StoreAccount sa = StoreAccount.findByKeys(conn, newDoc.getShopId(), skid.intValue(), false);
					if (sa != null) rd.setKontoId(sa.getAccountId());
				}
				rd.save(true, conn, false);
				if ((newDoc.getDocType() == 21 && newDoc.getSubType() == 1) ||
				(newDoc.getDocType() == 8 && newDoc.getSubType2() == 4)) {
					if (dr.hasField("TypReguly") && dr.getValue("TypReguly") != null && 
							dr.getInt("TypReguly").equals(10)) {
						newRuleAmount = newRuleAmount.add(rd.getWartosc());
					}						
				}
				oldDocRules.remove(Integer.toString(rd.getSklepRegulaId().intValue()) + ":" + 
						Integer.toString(rd.getKolejnosc().intValue()));
			}
			// delete other
			Iterator iter = oldDocRules.values().iterator();
			while (iter.hasNext()) {
				ShopRuleDocument rd = (ShopRuleDocument)iter.next();
				ShopRuleDocument.deleteByKey(conn, rd.getSklepId().intValue(), rd.getSklepDokId().intValue(), 
						rd.getSklepRegulaId().intValue(), rd.getKolejnosc().intValue(), false);
			}
			if (!isBeforeInit(newDoc.getDate()) && newDoc.getContractorId() != null && 
					isRuleDocType(newDoc.getDocType(), newDoc.getSubType(), newDoc.getSubType2()) && !oldRuleAmount.equals(newRuleAmount)) {
				Integer idKontr = Kontrahent.findContractorId(conn, newDoc.getShopId(), newDoc.getContractorId(), false);
				if (idKontr != null) {
					if (isBetweenCheckpoints(conn, idKontr, newDoc.getDate(), newDoc.getDueDays()))
						Kontrahent.addBalance(conn, idKontr, newRuleAmount.subtract(oldRuleAmount), false);
					else
						Kontrahent.addLaterBalance(conn, idKontr, newRuleAmount.subtract(oldRuleAmount), false);
				}
			}
		}
		/**
		 * Rozpinanie regul
		 */
		if (dataRecord.hasField("SklepRegulaDokSzczeg") && ShopRuleDocDetail.isTablePresent()) {
			HashMap oldDets = new HashMap();
			if (!newdoc) {
				oldDets = ShopRuleDocDetail.loadForDocument(newDoc.getShopId(), newDoc.getDocId(), conn, false);
			}
			DataRecordList lr2 = dataRecord.getList("SklepRegulaDokSzczeg");
			for (int i = 0; i < lr2.size(); i++) {
				DataRecord dr = (DataRecord)lr2.get(i);
				ShopRuleDocDetail rd = new ShopRuleDocDetail(dr);
				rd.setSklepId(newDoc.getShopId());
				rd.save(true, conn, false);
				oldDets.remove(rd.buildKey());
			}
			// delete others
			Iterator iter = oldDets.keySet().iterator();
			while (iter.hasNext()) {
				String iKey = (String)iter.next();
				ShopRuleDocDetail rd = (ShopRuleDocDetail)oldDets.get(iKey);
				ShopRuleDocDetail.deleteByKey(conn, rd.getSklepId().intValue(), rd.getSklepDokId().intValue(), 
						rd.getSklepRegulaId().intValue(), rd.getKolejnosc().intValue(), rd.getZnaczenie().intValue(), false);
			}
		}
	}

	private void updateRules2(DbConnection conn, ShopDocState od,
			ShopDocState newDoc, DataRecord dataRecord) throws Exception {
		boolean newdoc = (od == null);
		/**
		 * Punkty
		 */
		ArrayList oldPoints = new ArrayList();
		HashMap hashPoints = new HashMap();
		if (!newdoc) {
			oldPoints = SklepDokPunkt.loadDocumentPoints(conn, newDoc.getShopId(), newDoc.getDocId(), false);
		}
		boolean isSD = false;
		for (int i = 0; i < oldPoints.size(); i++) {
			SklepDokPunkt point = (SklepDokPunkt)oldPoints.get(i);
			hashPoints.put(point.getKeyCondition(), point);
			if (point.getLocation() == SklepDokPunkt.ONE) {
				isSD = true;
			}
		}
		// type 8: delete the stored points so the new ones are saved
		if (newDoc.getDocType() == 8 && !newdoc) {
			SklepDokPunkt.deleteDefaultLocation(conn, newDoc.getShopId(), newDoc.getDocId(), false);
			isSD = false;
		}
		if (!isSD && dataRecord.hasField("SklepDokPunkty")) {
			DataRecordList newPoints = dataRecord.getList("SklepDokPunkty");
			for (int i = 0; i < newPoints.size(); i++) {
				DataRecord dr = (DataRecord)newPoints.get(i);
				SklepDokPunkt point = new SklepDokPunkt(dr);
				point.setStoreId(newDoc.getShopId());
				point.setLocation(SklepDokPunkt.ZERO);
				point.save(true, conn, false);
				hashPoints.remove(point.getKeyCondition());
			}
			Iterator iter = hashPoints.values().iterator();
			while (iter.hasNext()) {
				SklepDokPunkt point = (SklepDokPunkt)iter.next();
				SklepDokPunkt.deleteByKey(conn, point.getStoreId(), point.getStoreDocId(), point.getType(), 
						point.getLocation(), false);
			}
		}
		/**
		 * Reguly
		 */
		if (dataRecord.hasField("SklepRegulaDok") && ShopRuleDocument.isTablePresent() && !isBeforeInit(newDoc.getDate())) {
			HashMap oldDocRules = new HashMap();
			HashMap oldAmounts = new HashMap();
			HashMap newAmounts = new HashMap();
			boolean supDirect = false;
			if (!newdoc) {
				ArrayList rules = ShopRuleDocument.loadForDocument(conn, newDoc.getShopId(), newDoc.getDocId(), false);
				for (int i = 0; i < rules.size(); i++) {
					ShopRuleDocument rd = (ShopRuleDocument)rules.get(i);
					if ((isSpecialImportFlag(rd.getTypReguly()) || (rd.getTypReguly() != null && rd.getTypReguly().intValue() == 18)) &&
							(rd.getOpcja().intValue() == 2 || rd.getSklepRegulaId().intValue() < 0)) {
						supDirect = true;
					}
					oldDocRules.put(
							Integer.toString(rd.getSklepRegulaId().intValue()) + ":" + Integer.toString(rd.getKolejnosc().intValue()), rd);
					if ((newDoc.getDocType() == 21 && newDoc.getSubType() == 1) ||
							(newDoc.getDocType() == 8 && newDoc.getSubType2() == 4 && rd.getCentrRegulaId() != null)) {
						if (isSpecialImportFlag(rd.getTypReguly()) && rd.getKontoId() != null) {
							Money currAmount = (Money)oldAmounts.get(rd.getKontoId());
							if (currAmount == null) currAmount = Money.ZERO;
							currAmount = currAmount.add(rd.getWartosc());
							oldAmounts.put(rd.getKontoId(), currAmount);
						}
					}
				}
			}
			DataRecordList lr2 = dataRecord.getList("SklepRegulaDok");
			for (int i = 0; i < lr2.size(); i++) {
				DataRecord dr = (DataRecord)lr2.get(i);
				ShopRuleDocument rd = new ShopRuleDocument(dr);
				Integer crid = null;
				if (dr.getValue("CentrRegulaId") != null)
					crid = DbValues.toInteger(dr.getValue("CentrRegulaId"));
				boolean explicit = false;
				if (dr.hasField("TypReguly") && dr.getValue("TypReguly") != null) {
					if (isSpecialImportFlag(dr.getInt("TypReguly"))) {
						explicit = true;
					}				
				}
				rd.setKontoId(null);
				Integer skid = null;
				if (dr.getValue("SklepKontoId") != null) {
					skid = DbValues.toInteger(dr.getValue("SklepKontoId"));
					StoreAccount sa = StoreAccount.findByKeys(conn, newDoc.getShopId(), skid.intValue(), false);
					if (sa != null) rd.setKontoId(sa.getAccountId());
				}
				rd.setSklepId(newDoc.getShopId());
				rd.setSklepDokId(newDoc.getDocId());
				rd.setCentrRegulaId(crid);
				rd.setSklepKontoId(skid);
				if (!explicit || !supDirect) {
					// first sequence number not taken by a kept special rule
					int curr = rd.getKolejnosc().intValue();
					int i2 = 0;
					while (i2 < 1000) {
						ShopRuleDocument td = (ShopRuleDocument)oldDocRules.get(Integer.toString(rd.getSklepRegulaId().intValue()) + 
								":" + Integer.toString(curr));
						if (td == null || !isSpecialImportFlag(td.getTypReguly()) || 
								(td.getSklepRegulaId().intValue() >= 0 && td.getOpcja().intValue() != 2)) {
							rd.setKolejnosc(Integer.valueOf(curr));
							break;
						}
						curr++;
						i2++;
					}
					rd.save(true, conn, false);
				}
				if (!supDirect && explicit && ((newDoc.getDocType() == 21 && newDoc.getSubType() == 1) ||
						(newDoc.getDocType() == 8 && newDoc.getSubType2() == 4))
						&& rd.getKontoId() != null) {	
					Money currAmount = (Money)newAmounts.get(rd.getKontoId());
					if (currAmount == null) currAmount = Money.ZERO;
					currAmount = currAmount.add(rd.getWartosc());
					newAmounts.put(rd.getKontoId(), currAmount);
				}
				oldDocRules.remove(Integer.toString(rd.getSklepRegulaId().intValue()) + ":" + 
						Integer.toString(rd.getKolejnosc().intValue()));
			}
			// delete other
			Iterator iter = oldDocRules.values().iterator();
			while (iter.hasNext()) {
				ShopRuleDocument rd = (ShopRuleDocument)iter.next();
				if (isSpecialImportFlag(rd.getTypReguly()) && 
						(rd.getSklepRegulaId().intValue() < 0 || rd.getOpcja().intValue() == 2)) {
					continue;
				}
				ShopRuleDocument.deleteByKey(conn, rd.getSklepId().intValue(), rd.getSklepDokId().intValue(), 
						rd.getSklepRegulaId().intValue(), rd.getKolejnosc().intValue(), false);
			}
			if (!supDirect && newDoc.getContractorId() != null && isRuleDocType(newDoc.getDocType(), newDoc.getSubType(), newDoc.getSubType2())) {
				Iterator iter2 = oldAmounts.keySet().iterator();
				while (iter2.hasNext()) {
					Integer key = (Integer)iter2.next();
					Money oldAmount = (Money)oldAmounts.get(key);
					Money newAmount = (Money)newAmounts.get(key);
					if (newAmount == null) {
						newAmount = Money.ZERO;
					}
					if (!oldAmount.equals(newAmount)) {
						Account.setAmount(conn, key.intValue(), newAmount.subtract(oldAmount), false);
					}
					newAmounts.remove(key);
				}
				iter2 = newAmounts.keySet().iterator();
				while (iter2.hasNext()) {
					Integer key = (Integer)iter2.next();
					Money newAmount = (Money)newAmounts.get(key);
					Account.setAmount(conn, key.intValue(), newAmount, false);
				}
			}			
		}
		/**
		 * Rozpinanie regul
		 */
		if (dataRecord.hasField("SklepRegulaDokSzczeg") && ShopRuleDocDetail.isTablePresent() && !isBeforeInit(newDoc.getDate())) {
			HashMap oldDets = new HashMap();
			if (!newdoc) {
				oldDets = ShopRuleDocDetail.loadForDocument(newDoc.getShopId(), newDoc.getDocId(), conn, false);
			}
			DataRecordList lr2 = dataRecord.getList("SklepRegulaDokSzczeg");
			for (int i = 0; i < lr2.size(); i++) {
				DataRecord dr = (DataRecord)lr2.get(i);
				ShopRuleDocDetail rd = new ShopRuleDocDetail(dr);
				rd.setSklepId(newDoc.getShopId());
				rd.save(true, conn, false);
				oldDets.remove(rd.buildKey());
			}
			// delete others
			Iterator iter = oldDets.keySet().iterator();
			while (iter.hasNext()) {
				String iKey = (String)iter.next();
				ShopRuleDocDetail rd = (ShopRuleDocDetail)oldDets.get(iKey);
				ShopRuleDocDetail.deleteByKey(conn, rd.getSklepId().intValue(), rd.getSklepDokId().intValue(), 
						rd.getSklepRegulaId().intValue(), rd.getKolejnosc().intValue(), rd.getZnaczenie().intValue(), false);
			}
		}
	}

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
        existingDoc.setActive(0);
        existingDoc.setExport(0);
        existingDoc.setCentralDocId(null);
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
                    DataRecord rec = listAll.current();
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
                        sourceMap.put(listAll.current().getInt("Stawka"), "1");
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
                updateRules2(conn, deltaDoc, existingDoc, doc);
            } else {
                updateRules(conn, deltaDoc, existingDoc, doc);
            }

            HashMap textSourceMap = new HashMap();

            if (clearData) {
                ResultCursor docTextQuery = ShopDocumentText.selectDocTexts(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
                while (docTextQuery.hasNext()) {
                    textSourceMap.put(docTextQuery.current().getInt("Znaczenie"), "1");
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
                    DocumentCurrencyRate.deleteByStoreAndDoc(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
                }

                arr = doc.getList("SklepDokKurs");
                for (int i = 0; i < arr.size(); i++) {
                    DataRecord arrDoc = (DataRecord) arr.get(i);
                    DocumentCurrencyRate shopDocRate = new DocumentCurrencyRate(arrDoc);
                    shopDocRate.setStoreId(existingDoc.getShopId());
                    shopDocRate.save(false, conn, false);
                }
            }

            if (clearData) {
                DocumentContractorLink.deleteByStoreAndDoc(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
            }

            if (doc.has("SklepDokDodKth")) {

                arr = doc.getList("SklepDokDodKth");
                for (int i = 0; i < arr.size(); i++) {
                    DataRecord arrDoc = (DataRecord) arr.get(i);
                    DocumentContractorLink shopDocDodKth = new DocumentContractorLink(arrDoc);
                    shopDocDodKth.setStoreId(existingDoc.getShopId());
                    shopDocDodKth.save(false, conn, false);
                }
            }

            HashMap settlementOrigin = new HashMap();


            if (clearData) {
                ResultCursor settlementQuery = ShopSettlement.findByShopDoc(conn, existingDoc.getShopId(), existingDoc.getDocId(), false);
                while (settlementQuery.hasNext()) {
                    settlementOrigin.put(settlementQuery.current().getInt("Kolejnosc"), "1");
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

  public void syncDocToStore(int shopId, DataRecord doc)
    throws Exception
  {
    DbConnection conn = this.connectionFactory.getConnection();
    try {
      int mapped = 0;
      Integer docId = DbValues.toInteger(doc.getValue("DokId"));
      int typDok = doc.getInteger("TypDok").intValue();
      int opcja3 = doc.getInteger("Opcja3").intValue();
      Integer sklepId = getOptionalId(doc, "SklepId");
      if ((sklepId != null) && (this.shopMap != null)) {
        shopId = getStore(sklepId.intValue()).getShopId();
        mapped = 1;
      }
      ShopDocument newKey = new ShopDocument();
      newKey.initialize();
      newKey.setShopId(shopId);
      newKey.setShopDocId(docId.intValue());
      if (doc.getInteger("Aktywny").intValue() == 1) {
        newKey.setActive(1);
      }
      conn.beginTransaction();

      newKey.save(true, conn, false);

      for (Integer shopKey : (Set<Integer>) this.cachedShops.keySet())
      {
        int key = shopKey.intValue();
        ShopBatchSettlement.deleteBatch(conn, shopId, docId.intValue(), key, false);
        ShopBatchSettlement.deletePartBatch(conn, shopId, docId.intValue(), key, false);
        ShopBatch.deleteItem(conn, shopId, docId.intValue(), key, false);
        if (ShopTextPosition.getTableExists()) {
          ShopTextPosition.deleteByShopDocOrder(conn, shopId, docId.intValue(), key, false);
        }
        if (ShopPrintMagSplit.isTableExists()) {
          ShopPrintMagSplit.deleteByShopDocAndOrder(conn, shopId, docId.intValue(), key, false);
        }
        ShopDocumentItem.deleteItem(conn, shopId, docId.intValue(), key, false);
      }

      for (Integer shopKey : (Set<Integer>) this.cache2.keySet())
      {
        int key = shopKey.intValue();
        ShopBatchSettlement.deletePartBatch(conn, shopId, this.currentIndex, key, false);
        ShopBatch.deleteItem(conn, shopId, this.currentIndex, key, false);
      }
      if (this.settings.replicatesStockFromCentralWarehouse())
      {
        if ((this.initialized) && (Shop.load(conn, shopId, false).getShopType().intValue() == 2)) {
          ShopItem.updateChangeDate(conn, Integer.valueOf(shopId), docId, false);
        }
      }

      conn.commit();
      if ((mapped != 0) && (isBusy())) {
        String sql = "select spd.SklepId, spd.SklepTowId from SklepPozDok spd join SklepTowar st on (spd.SklepId=st.SklepId and spd.SklepTowId=st.SklepTowId) where spd.SklepId = :dSklepId and spd.SklepDokId = :dSklepDokId and st.TowId is null";
        if ((typDok == 16) || (typDok == 14)) {
          sql = sql + " and spd.IloscPlus > 0";
        }
        ArrayList params = DbUtil.newParamList();
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dSklepDokId", docId));

        ArrayList towIds = new ArrayList();
        ResultCursor cursor = DbUtil.openCursor(conn, sql, params, (QueryOptions) null, false);
        while (cursor.next()) {
          towIds.add(Integer.valueOf(DbValues.toInteger(cursor.getRecord().getValue("SklepTowId"))));
        }
        cursor.close();

        Shop shop = getStore(DbValues.toInteger(doc.getValue("SklepId")));
        Kontrahent contractor = getStoreContractor(DbValues.toInteger(doc.getValue("SklepId")));
        for (int idx = 0; idx < towIds.size(); idx++) {
          int towId = ((Integer)towIds.get(idx)).intValue();
          ShopItem shopItem = ShopItem.load(conn, Integer.valueOf(shopId), Integer.valueOf(towId), false);
          ArrayList codes = ShopProductCode.listForShopItem(conn, shopId, towId, false);
          if ((shopItem != null) && (shopItem.getTowId() == null)) {
            shopItem.setTowId(linkShopProduct(conn, shopItem, codes, -1, "", contractor.getDefaultGroup(), shop, false));
            shopItem.save(true, conn, false);
          }
        }
        ShopDocument docKey = ShopDocument.load(conn, shopId, docId.intValue(), false);
        if (docKey.getContractorId() != null) {
          StoreContractor storeContractor = StoreContractor.load(conn, Integer.valueOf(docKey.getShopId()), docKey.getContractorId(), false);

          if (storeContractor.getKontrId() == null) {
            int loyaltyCard = 0;
            if (this.allowUpdate) {
              String cardSql = "select 1 as CzyKartaLoj where exists (";
              cardSql = cardSql + DbUtil.limitRows(conn, 1, 
                "select 1 from  SklepKontoLoj skl join SklepKartaLoj skrl on (skl.SklepId=skrl.SklepId and skl.SklepKontoId=skrl.SklepKontoId) where skl.Sklepid = :dSklepId and skl.SklepKontrId = :dSklepKontrId");
              cardSql = cardSql + ")";
              ArrayList cardParams = DbUtil.newParamList();
              cardParams.add(DbUtil.param("dSklepId", shopId));
              cardParams.add(DbUtil.param("dSklepKontrId", storeContractor.getShopContractorId()));
              DataRecord cardRow = DbUtil.selectRecord(conn, cardSql, cardParams, null, false);
              if ((cardRow != null) && (cardRow.getInteger("CzyKartaLoj").intValue() == 1)) {
                loyaltyCard = 1;
              }
            }
            storeContractor.setKontrId(resolvePartner(conn, storeContractor, new PartnerSpec(this), loyaltyCard, shop, false));
            storeContractor.save(true, conn, false);
          }

          ArrayList storeAccounts = StoreAccount.listForContractor(conn, docKey.getShopId(), docKey.getContractorId().intValue(), false);
          for (int idx = 0; idx < storeAccounts.size(); idx++) {
            StoreAccount storeAccount = (StoreAccount)storeAccounts.get(idx);
            if ((storeAccount.getKind() == 1) && (storeAccount.getAccountId() == null)) {
              Integer accountId = resolveStoreAccount(conn, storeAccount, -1, 
                ShopLoyaltyCard.listByAccount(conn, storeAccount.getShopId().intValue(), storeAccount.getShopAccountId().intValue(), false), shop, false);

              if (accountId != null) {
                storeAccount.setAccountId(accountId);
                storeAccount.save(true, conn, false);
              }
            }
          }

        }

      }

      this.cachedShops = null;
      this.cache2 = null;
      this.accountsByKey = null;

      this.currentIndex = -1;
      if (!this.buffer.upgrade1240Installed)
      {
        if (isEdiEnabled())
        {
          if ((typDok == 31) || (typDok == 32) || (typDok == 33) || 
            (typDok == 34) || (typDok == 5) || (typDok == 49))
            DbUtil.execute(conn, "update SklepDok set Zmiana = getDate(), ZaplaconoPodatek = (select sum(coalesce(SR.RozliczeniePodatku, 0.0)) from SklepRozlicza SR where  SR.RozliczanySklepId = SklepDok.SklepId and SR.RozliczanySklepDokId = SklepDok.SklepDokId)  where SklepDokId = " + 
              Integer.toString(docId.intValue()) + " and SklepId = " + Integer.toString(shopId), "", false);
          if (((typDok == 51) || (typDok == 121)) && (opcja3 == 1)) {
            DbUtil.execute(conn, "update SklepRozlicza set RozliczeniePodatku = (select top 1 SD.Kwota1 from SklepDok SD where SD.SklepId = SklepRozlicza.SklepId and SD.SklepDokId = SklepRozlicza.SklepDokId)  where SklepDokId = " + 
              Integer.toString(docId.intValue()) + " and SklepId = " + Integer.toString(shopId) + " and (select count(SD.SklepDokId) from SklepDok SD where SD.SklepId = SklepRozlicza.SklepId and SD.SklepDokId = SklepRozlicza.SklepDokId) = 1", "", false);
          }
        }
      }
      if (isAlwaysCopiedToWarehouse(typDok)) {
        copyDocToWarehouse(shopId, doc);
      }
      else if (isFleetDocumentToCopy(shopId, docId.intValue()))
      {
        copyDocToWarehouse(shopId, doc);
      }
    } catch (Throwable ex) {
      if (conn.isInTransaction()) {
        conn.rollback();
      }
      throw new Exception(ex.getMessage(), ex);
    } finally {
      conn.close();
    }
  }

  public void applyLocalDocument(DataRecord doc)
    throws Exception
  {
    DbConnection conn = this.connectionFactory.getConnection();
    try {
      Integer storeId = Integer.valueOf(this.currentStoreId);
      Integer docId = Integer.valueOf(this.currentIndex);
      ShopDocument newKey = new ShopDocument();
      newKey.initialize();
      newKey.setShopId(storeId.intValue());
      newKey.setShopDocId(docId.intValue());
      if (doc.getInteger("Aktywny").intValue() == 1) {
        newKey.setActive(1);
      }
      conn.beginTransaction();

      newKey.save(true, conn, false);

      for (Integer shopKey : (Set<Integer>) this.cachedShops.keySet())
      {
        int key = shopKey.intValue();
        ShopBatchSettlement.deleteBatch(conn, storeId.intValue(), docId.intValue(), key, false);
        ShopBatchSettlement.deletePartBatch(conn, storeId.intValue(), docId.intValue(), key, false);
        ShopBatch.deleteItem(conn, storeId.intValue(), docId.intValue(), key, false);
        if (ShopTextPosition.getTableExists()) {
          ShopTextPosition.deleteByShopDocOrder(conn, storeId.intValue(), docId.intValue(), key, false);
        }
        if (ShopPrintMagSplit.isTableExists()) {
          ShopPrintMagSplit.deleteByShopDocAndOrder(conn, storeId.intValue(), docId.intValue(), key, false);
        }
        ShopDocumentItem.deleteItem(conn, storeId.intValue(), docId.intValue(), key, false);
      }

      for (Integer shopKey : (Set<Integer>) this.cache2.keySet())
      {
        int key = shopKey.intValue();
        ShopBatchSettlement.deletePartBatch(conn, this.currentStoreId, this.currentIndex, key, false);
        ShopBatch.deleteItem(conn, this.currentStoreId, this.currentIndex, key, false);
      }
      conn.commit();
      this.cachedShops = null;
      this.cache2 = null;
      this.accountsByKey = null;

      this.currentIndex = -1;
      if (isBusy()) {
        int typDok = doc.getInteger("TypDok").intValue();
        String sql = "select spd.SklepId, spd.SklepTowId from SklepPozDok spd join SklepTowar st on (spd.SklepId=st.SklepId and spd.SklepTowId=st.SklepTowId) where spd.SklepId = :dSklepId and spd.SklepDokId = :dSklepDokId and st.TowId is null";
        if ((typDok == 16) || (typDok == 14)) {
          sql = sql + " and spd.IloscPlus > 0";
        }
        ArrayList params = DbUtil.newParamList();
        params.add(DbUtil.param("dSklepId", storeId));
        params.add(DbUtil.param("dSklepDokId", docId));

        ArrayList towIds = new ArrayList();
        ResultCursor cursor = DbUtil.openCursor(conn, sql, params, (QueryOptions) null, false);
        while (cursor.next()) {
          towIds.add(Integer.valueOf(DbValues.toInteger(cursor.getRecord().getValue("SklepTowId"))));
        }
        cursor.close();

        Shop shop = getStore(DbValues.toInteger(doc.getValue("SklepId")));
        Kontrahent contractor = getStoreContractor(DbValues.toInteger(doc.getValue("SklepId")));
        for (int idx = 0; idx < towIds.size(); idx++) {
          int towId = ((Integer)towIds.get(idx)).intValue();
          ShopItem shopItem = ShopItem.load(conn, storeId, Integer.valueOf(towId), false);
          ArrayList codes = ShopProductCode.listForShopItem(conn, storeId.intValue(), towId, false);
          if ((shopItem != null) && (shopItem.getTowId() == null)) {
            shopItem.setTowId(linkShopProduct(conn, shopItem, codes, -1, "", contractor.getDefaultGroup(), shop, false));
            shopItem.save(true, conn, false);
          }
        }
        ShopDocument docKey = ShopDocument.load(conn, storeId.intValue(), docId.intValue(), false);
        if (docKey.getContractorId() != null) {
          StoreContractor storeContractor = StoreContractor.load(conn, Integer.valueOf(docKey.getShopId()), docKey.getContractorId(), false);

          if (storeContractor.getKontrId() == null) {
            int loyaltyCard = 0;
            if (this.allowUpdate) {
              String cardSql = "select 1 as CzyKartaLoj where exists (";
              cardSql = cardSql + DbUtil.limitRows(conn, 1, 
                "select 1 from  SklepKontoLoj skl join SklepKartaLoj skrl on (skl.SklepId=skrl.SklepId and skl.SklepKontoId=skrl.SklepKontoId) where skl.Sklepid = :dSklepId and skl.SklepKontrId = :dSklepKontrId");
              cardSql = cardSql + ")";
              ArrayList cardParams = DbUtil.newParamList();
              cardParams.add(DbUtil.param("dSklepId", storeId));
              cardParams.add(DbUtil.param("dSklepKontrId", storeContractor.getShopContractorId()));
              DataRecord cardRow = DbUtil.selectRecord(conn, cardSql, cardParams, null, false);
              if ((cardRow != null) && (cardRow.getInteger("CzyKartaLoj").intValue() == 1)) {
                loyaltyCard = 1;
              }
            }
            storeContractor.setKontrId(resolvePartner(conn, storeContractor, new PartnerSpec(this), loyaltyCard, shop, false));
            storeContractor.save(true, conn, false);
          }

          ArrayList storeAccounts = StoreAccount.listForContractor(conn, docKey.getShopId(), docKey.getContractorId().intValue(), false);
          for (int idx = 0; idx < storeAccounts.size(); idx++) {
            StoreAccount storeAccount = (StoreAccount)storeAccounts.get(idx);
            if ((storeAccount.getKind() == 1) && (storeAccount.getAccountId() == null)) {
              Integer accountId = resolveStoreAccount(conn, storeAccount, -1, 
                ShopLoyaltyCard.listByAccount(conn, storeAccount.getShopId().intValue(), storeAccount.getShopAccountId().intValue(), false), shop, false);

              if (accountId != null) {
                storeAccount.setAccountId(accountId);
                storeAccount.save(true, conn, false);
              }
            }
          }

        }

      }

    }
    catch (Throwable ex)
    {
      if (conn.isInTransaction()) {
        conn.rollback();
      }
      throw new Exception(ex.getMessage(), ex);
    } finally {
      conn.close();
    }
  }

  // Documents of type 24 are always copied to the warehouse.
  private boolean isAlwaysCopiedToWarehouse(int typDok) {
    if (typDok == 24) {
      return true;
    }
    return false;
  }

  // A type 5 document of a contractor linked to the head office is copied when the
  // head office copies shop documents and the fleet module is licensed.
  private boolean isFleetDocumentToCopy(int shopId, int docId) throws Exception
  {
    DbConnection conn = null;
    try {
      conn = this.connectionFactory.getConnection();
      if (!ConfigReader.getParameter(conn, "Centrala", "DokumentySklepoweDoMagazynow", 
        false).getValue().equalsIgnoreCase("1"))
        return false;
      if (!ConfigReader.hasLicense(conn, "PcPos7LojalPCFlota", 
        DateUtils.now())) {
        return false;
      }
      ShopDocument docKey = ShopDocument.load(conn, shopId, docId, false);
      if (docKey.getDocType() != 5) {
        return false;
      }
      if (docKey.getContractorId() == null) {
        return false;
      }
      if (StoreContractor.load(conn, Integer.valueOf(shopId), docKey.getContractorId(), false).getKontrId() == null) {
        return false;
      }
      return true;
    } catch (Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    } finally {
      if (conn != null)
        conn.close();
    }
  }

  public void copyDocToWarehouse(int shopId, DataRecord doc) throws Exception
  {
    if (this.currentDay < 0) {
      return;
    }
    if (this.currentShop.getWarehouseId() == null) {
      return;
    }
    DbConnection conn = this.connectionFactory.getConnection();
    try {
      Integer docId = DbValues.toInteger(doc.getValue("DokId"));
      ShopDocument docKey = ShopDocument.load(conn, shopId, docId.intValue(), false);
      if (docKey.getWarehouseDocId() != null) {
        return;
      }
      Integer centrWalId = null;
      if ((doc.hasField("CentrWalId")) && (doc.getValue("CentrWalId") != null)) {
        centrWalId = DbValues.toInteger(doc.getValue("CentrWalId"));
      }
      Integer centrWalPlatnosciId = null;
      if ((doc.hasField("CentrWalIdPlatnosci")) && (doc.getValue("CentrWalIdPlatnosci") != null))
        centrWalPlatnosciId = DbValues.toInteger(doc.getValue("CentrWalIdPlatnosci"));
      this.logger.log(Level.INFO, 
        "Rozpoczynam kopiowanie dokumentu na magazyn: SklepId=" + 
        Integer.toString(shopId) + ", SklepDokId=" + docId);

      conn.beginTransaction();
      Integer newDocId = ReceiptHeader.copyToWarehouse(conn, shopId, docId.intValue(), 
        this.currentShop.getWarehouseId().intValue(), this.currentDay, centrWalId, centrWalPlatnosciId, false);
      if (newDocId != null) {
        DocumentItem.copyToWarehouseDocument(conn, shopId, docId.intValue(), newDocId.intValue(), false);
        DocSplit.copyToWarehouseDocument(conn, shopId, docId.intValue(), newDocId.intValue(), false);
        ItemAttribute.copyToWarehouseDocument(conn, shopId, docId.intValue(), 
          newDocId.intValue(), false);
        if (AdditionalDocSplit.isAvailable()) {
          AdditionalDocSplit.copyToWarehouseDocument(conn, shopId, docId.intValue(), 
            newDocId.intValue(), false);
        }
        DocumentAttribute.copyToWarehouseDocument(conn, shopId, docId.intValue(), 
          newDocId.intValue(), false);
        if ((ShopBankAccount.isLoaded()) && (BankAccountLink.isAvailable())) {
          BankAccountLink.copyToWarehouseDocument(conn, shopId, docId.intValue(), newDocId.intValue(), false);
        }

        docKey = new ShopDocument();
        docKey.initialize();
        docKey.setShopId(shopId);
        docKey.setShopDocId(docId.intValue());
        docKey.setWarehouseDocId(newDocId);
        docKey.save(true, conn, false);
      }
      conn.commit();
      this.logger.log(Level.INFO, "Skopiowalem dokument na magazyn: SklepId=" + Integer.toString(shopId) + ", SklepDokId=" + 
        docId + " -> DokId=" + newDocId);
    } catch (Throwable ex) {
      if (conn.isInTransaction()) {
        conn.rollback();
      }
      throw new Exception(ex.getMessage(), ex);
    } finally {
      conn.close();
    }
  }

  public DataRecord loadPrtMagCounts(int shopId, DateTimeValue dateFrom, DateTimeValue dateTo) throws DbException {
    DbConnection conn = null;
    ResultMap result = new ResultMap();
    try {
      if (!this.busy) {
        result.put("IloscTab", new JsonArray(JsonType.STRUCT));
        return result;
      }
      String sql = "select max(data) as DataPrt, count(*) as IloscPrt from skleprozprtmag srpm join sklepprtmag spm on (srpm.sklepid=spm.sklepid and srpm.skleptowid=spm.skleptowid and srpm.pmid=spm.pmid) where spm.sklepid=:dSklepId and Data>=:dDataOd and Data<=:dDataDo group by Data";

      ArrayList params = DbUtil.newParamList();
      params.add(DbUtil.param("dSklepId", shopId));
      params.add(DbUtil.param("dDataOd", dateFrom.toDate()));
      params.add(DbUtil.param("dDataDo", dateTo.toDate()));
      conn = this.connectionFactory.getConnection();
      JsonArray rows = new JsonArray(JsonType.STRUCT);

      ResultCursor cursor = DbUtil.openCursor(conn, sql, params, (QueryOptions) null, false);
      while (cursor.next()) {
        rows.add(cursor.getRecord());
      }
      cursor.close();
      result.put("IloscTab", rows);
      return result;
    } catch (Throwable ex) {
      throw new DbException(ex.getMessage(), ex);
    } finally {
      if (conn != null) {
        conn.close();
      }
    }
  }

  private void loadPrtMagRecords(DbConnection conn, int shopId, DataRecord rec, boolean resetStatus)
    throws Exception
  {
    try {
      this.cache = new HashMap();
      this.lookupMap = new HashMap();
      int defaultFlag = 1;
      ShopStockBatch magRec = new ShopStockBatch(rec);
      int towId = DbValues.toInteger(rec.getValue("TowId"));
      int magId = DbValues.toInteger(rec.getValue("MagId"));
      Integer kontrId = null;
      if (rec.getValue("KontrId") != null) {
        kontrId = DbValues.toInteger(rec.getValue("KontrId"));
      }
      Integer sklepId = getOptionalId(rec, "SklepId");
      if ((sklepId != null) && (this.shopMap != null)) {
        shopId = getStore(sklepId.intValue()).getShopId();
      }
      magRec.setShopId(Integer.valueOf(shopId));
      magRec.setTowId(Integer.valueOf(towId));
      magRec.setMagId(Integer.valueOf(magId));
      if (resetStatus)
      {
        magRec.setStatus(0);
      }
      magRec.setContractorId(kontrId);
      boolean saved = magRec.save(true, conn, false);
      if (saved) {
        ResultCursor splitCursor = ShopPrintMagSplit.findByShopTowAndPm(conn, shopId, towId, magRec.getPmId().intValue(), false);

        while (splitCursor.next()) {
          ShopPrintMagSplit split = new ShopPrintMagSplit(splitCursor.getRecord());
          String cacheKey = Integer.toString(split.getShopId().intValue()) + ":" + split.getShopTowId() + ":" + split.getPmId();
          this.cache.put(cacheKey, split);
        }
        splitCursor.close();

        ResultCursor detailCursor = ShopPartStockDetail.selectDetailTypes(conn, shopId, towId, magRec.getPmId().intValue(), false);

        while (detailCursor.next()) {
          DataRecord detail = detailCursor.getRecord();
          this.lookupMap.put(detail.getInteger("TypDanych"), "1");
        }
        detailCursor.close();
      }
      if (rec.hasField("SzczegPrtMag")) {
        DataRecordList details = rec.getList("SzczegPrtMag");
        for (int idx = 0; idx < details.size(); idx++) {
          DataRecord detail = (DataRecord)details.get(idx);
          ShopPartStockDetail detailEntry = new ShopPartStockDetail(detail);
          detailEntry.setShopId(Integer.valueOf(shopId));
          detailEntry.setTowId(Integer.valueOf(DbValues.toInteger(detail.getValue("TowId"))));
          detailEntry.save(saved, conn, false);
          this.lookupMap.remove(detailEntry.getDataType());
        }
      }
    } catch (Throwable ex) {
      throw new Exception(ex.getMessage(), ex);
    }
  }

  private void removePrtMagRecords(DbConnection conn, int shopId, DataRecordList recs) throws Exception
  {
    ShopPrintMagSplit lastSplit = null;
    try {
      for (int idx = 0; idx < recs.size(); idx++) {
        DataRecord rec = (DataRecord)recs.get(idx);
        ShopPrintMagSplit split = new ShopPrintMagSplit(rec);
        Integer sklepId = getOptionalId(rec, "SklepId");
        if ((sklepId != null) && (this.shopMap != null)) {
          shopId = getStore(sklepId.intValue()).getShopId();
        }
        split.setShopId(Integer.valueOf(shopId));
        split.setTowId(Integer.valueOf(DbValues.toInteger(rec.getValue("TowId"))));
        if (rec.getValue("DokId") != null) {
          split.setDocId(Integer.valueOf(DbValues.toInteger(rec.getValue("DokId"))));
        }

        lastSplit = split;
        split.save(true, conn, false);

        String cacheKey = Integer.toString(split.getShopId().intValue()) + ":" + split.getShopTowId() + ":" + split.getPmId();
        this.cache.remove(cacheKey);
        this.assortmentLinks = null;
      }
    }
    catch (Throwable ex) {
      this.assortmentLinks = lastSplit;
      throw new Exception(ex.getMessage(), ex);
    }
  }

    private void writePrtMagDoc(DbConnection con, int shopId, DataRecord data) throws Exception {
        try {
            ShopStockBatch ps = new ShopStockBatch(data);
            int towId = DbValues.toInt(data.get("TowId"));
            int magId = DbValues.toInt(data.get("MagId"));
            Integer kontrId = null;
            if (data.get("KontrId") != null) {
                kontrId = DbValues.toInt(data.get("KontrId"));
            }
            Integer sklepId = getOptionalId(data, "SklepId");
            if (sklepId != null && shopMap != null) {
                shopId = getStore(sklepId).getId();
            }

            ps.setShopId(shopId);
            ps.setProductId(towId);
            ps.setShopMagId(magId);
            ps.setControlShopId(kontrId);
            ps.save(true, con, false);

            // usuwanie wszystkich starych danych
            for (Iterator it = lookupMap.keySet().iterator(); it.hasNext();) {
                ShopPartStockDetail.deleteDetail(con, shopId, towId, ps.getPmId(), ((Integer) it.next()).intValue(), false);
            }
            for (Iterator it = cache.keySet().iterator(); it.hasNext();) {
                ShopPrintMagSplit old = (ShopPrintMagSplit) cache.get((String) it.next());
                ShopPrintMagSplit.deleteByKey(con, old.getShopId(), old.getShopTowId(), old.getPmId(), old.getMeaning(), old.getShopDocId(), old.getOrder(), false);
            }
            cache = null;
            lookupMap = null;
        } catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        }
    }

    public void storePrtMagDoc(int shopId, DataRecord data) throws Exception {
        if (!busy) return;

        DbConnection con = connectionFactory.getConnection();
        try {
            con.begin();
            loadPrtMagRecords(con, shopId, data, true);
            con.commit();
        } catch (Throwable ex) {
            con.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            con.close();
        }
    }

    public Integer storePrtMagDocList(int shopId, DataRecordList list) throws Exception {
        if (!busy) return null;

        DbConnection con = connectionFactory.getConnection();
        try {
            con.begin();
            removePrtMagRecords(con, shopId, list);
            con.commit();
        } catch (Throwable ex) {
            con.rollback();
            if (assortmentLinks != null) {
                ShopDocumentItem record = ShopDocumentItem.findItem(con, assortmentLinks.getShopId(), assortmentLinks.getShopDocId(), assortmentLinks.getOrder(), false);
                if (record == null) {
                    logger.log(Level.INFO, "[zapiszPrtMagDuzaZeSklepuRozliczenia] BrakSklepId=" + assortmentLinks.getShopId() + ", " + "BrakDokId=" + assortmentLinks.getShopDocId() + ", " + "BrakKolejnosc=" + assortmentLinks.getOrder());
                    return assortmentLinks.getShopDocId();
                }
            }
            throw new Exception(ex.getMessage(), ex);
        } finally {
            con.close();
        }
        return null;
    }

    public void updatePrtMagDoc(int shopId, DataRecord data) throws Exception {
        if (!busy) return;

        DbConnection con = connectionFactory.getConnection();
        try {
            con.begin();
            writePrtMagDoc(con, shopId, data);
            con.commit();
        } catch (Throwable ex) {
            con.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            con.close();
        }
    }

    public Integer storePrtMagDocsBatch(int shopId, DataRecordList list) throws Exception {
        if (!busy) return null;

        DbConnection con = connectionFactory.getConnection();
        try {
            con.begin();
            for (int i = 0; i < list.size(); i++) {
                DataRecord data = (DataRecord) list.get(i);
                loadPrtMagRecords(con, shopId, data, false);
                Integer sklepId = getOptionalId(data, "SklepId");
                if (sklepId != null && shopMap != null) {
                    shopId = getStore(sklepId).getId();
                }
                if (data.has("RozPrtMag")) {
                    removePrtMagRecords(con, shopId, data.getList("RozPrtMag"));
                }
                writePrtMagDoc(con, shopId, data);
            }
            con.commit();
        } catch (Throwable ex) {
            con.rollback();
            if (assortmentLinks != null) {
                ShopDocumentItem record = ShopDocumentItem.findItem(con, assortmentLinks.getShopId(), assortmentLinks.getShopDocId(), assortmentLinks.getOrder(), false);
                if (record == null) {
                    logger.log(Level.INFO, "[zapiszPrtMagDuzaZeSklepuRozliczenia] BrakSklepId=" + assortmentLinks.getShopId() + ", " + "BrakDokId=" + assortmentLinks.getShopDocId() + ", " + "BrakKolejnosc=" + assortmentLinks.getOrder());
                    return assortmentLinks.getShopDocId();
                }
            }
            throw new Exception(ex.getMessage(), ex);
        } finally {
            con.close();
        }
        return null;
    }

    public void syncSklepPrtMag(DataRecordList list) throws Exception {
        if (!busy) return;

        DbConnection con = connectionFactory.getConnection();
        try {
            con.begin();
            for (int i = 0; i < list.size(); i++) {
                DataRecord record = (DataRecord) list.get(i);

                Shop shop = getStore(DbValues.toInt(record.get("SklepId")));
                HashMap cachedSplits = new HashMap();
                HashMap cachedDetails = new HashMap();
                ShopStockBatch ps = new ShopStockBatch(record);
                ps.setShopId(shop.getId());
                boolean exists = ps.save(true, con, false);

                if (exists) {
                    ResultCursor cursor = ShopPrintMagSplit.findByShopTowAndPm(con, ps.getShopId(), ps.getProductId(), ps.getPmId(), false);
                    while (cursor.hasNext()) {
                        ShopPrintMagSplit old = new ShopPrintMagSplit(cursor.getRecord());
                        cachedSplits.put(Integer.toString(old.getMeaning()) + ":" + old.getShopDocId() + ":" + old.getOrder(), old);
                    }
                    cursor.close();
                    cursor = ShopPartStockDetail.selectDetailTypes(con, ps.getShopId(), ps.getProductId(), ps.getPmId(), false);
                    while (cursor.hasNext()) {
                        DataRecord rec = cursor.getRecord();
                        cachedDetails.put(rec.getField("TypDanych"), "1");
                    }
                    cursor.close();
                }

                if (record.has("SklepSzczegPrtMag")) {
                    DataRecordList innerList = record.getList("SklepSzczegPrtMag");
                    for (int j = 0; j < innerList.size(); j++) {
                        DataRecord innerRecord = (DataRecord) innerList.get(j);
                        ShopPartStockDetail detail = new ShopPartStockDetail(innerRecord);
                        detail.setShopId(ps.getShopId());
                        detail.persist(exists, con, false);
                        cachedDetails.remove(detail.getDataType());
                    }
                }
                if (record.has("SklepRozPrtMag")) {
                    DataRecordList innerList = record.getList("SklepRozPrtMag");
                    for (int j = 0; j < innerList.size(); j++) {
                        DataRecord innerRecord = (DataRecord) innerList.get(j);
                        ShopPrintMagSplit split = new ShopPrintMagSplit(innerRecord);
                        split.setShopId(ps.getShopId());
                        split.save(exists, con, false);
                        cachedSplits.remove(Integer.toString(split.getMeaning()) + ":" + split.getShopDocId() + ":" + split.getOrder());
                    }
                }

                // usuwanie nieaktualnych szczegółów
                for (Iterator it = cachedDetails.keySet().iterator(); it.hasNext();) {
                    ShopPartStockDetail.deleteDetail(con, ps.getShopId(), ps.getProductId(), ps.getPmId(), ((Integer) it.next()).intValue(), false);
                }
                // usuwanie nieaktualnych linii rozliczen dokumentow magazynowych
                for (Iterator it = cachedSplits.keySet().iterator(); it.hasNext();) {
                    ShopPrintMagSplit split = (ShopPrintMagSplit) cachedSplits.get((String) it.next());
                    ShopPrintMagSplit.deleteByKey(con, split.getShopId(), split.getShopTowId(), split.getPmId(), split.getMeaning(), split.getShopDocId(), split.getOrder(), false);
                }
            }//for
            con.commit();
        } catch (Throwable ex) {
            con.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            con.close();
        }
    }

    private Integer getOptionalId(DataRecord data, String name) {
        Integer result = null;
        if (data.has(name) && data.get(name) != null) {
            result = DbValues.toInt(data.get(name));
        }
        return result;
    }

    public void saveMagazineDoc(int shopId, DataRecord data) throws Exception {
        StoreWarehouse record = new StoreWarehouse(data);
        Integer sklepId = getOptionalId(data, "SklepId");
        if (sklepId != null && shopMap != null) {
            shopId = getStore(sklepId).getId();
        }
        record.setStoreId(shopId);
        record.setWarehouseId(DbValues.toInt(data.get("MagId")));
        DbConnection con = connectionFactory.getConnection();
        try {
            con.begin();
            record.save(true, con, false);
            con.commit();
        } catch (Throwable ex) {
            con.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            con.close();
        }
    }

    public void saveMagazineForStore(DataRecord data) throws Exception {
        StoreWarehouse record = new StoreWarehouse(data);
        int shopId = getStore(DbValues.toInt(data.get("SklepId"))).getId();
        record.setStoreId(shopId);
        DbConnection con = connectionFactory.getConnection();
        try {
            con.begin();
            record.save(true, con, false);
            con.commit();
        } catch (Throwable ex) {
            con.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            con.close();
        }
    }

    public void savePaymentDoc(int shopId, DataRecord data) throws Exception {
        if (!ShopPayment.isTableExists()) return;

        ShopPayment record = new ShopPayment(data);
        Integer sklepId = getOptionalId(data, "SklepId");
        if (sklepId != null && shopMap != null) {
            shopId = getStore(sklepId).getId();
        }
        record.setShopId(shopId);
        record.setPaymentId(DbValues.toInt(data.get("OplataId")));
        if (data.has("KBId") && data.get("KBId") != null) {
            record.setShopKbId(DbValues.toInt(data.get("KBId")));
        } else {
            record.setShopKbId((Integer) null);
        }
        if (data.has("CentrOplataId") && data.get("CentrOplataId") != null) {
            record.setOplataId(DbValues.toInt(data.get("CentrOplataId")));
        } else {
            record.setOplataId((Integer) null);
        }
        DbConnection con = connectionFactory.getConnection();
        try {
            con.begin();
            record.save(true, con, false);
            con.commit();
        } catch (Throwable ex) {
            con.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            con.close();
        }
    }

    public void savePaymentForStore(DataRecord data) throws Exception {
        if (!ShopPayment.isTableExists()) return;

        ShopPayment record = new ShopPayment(data);
        int shopId = getStore(DbValues.toInt(data.get("SklepId"))).getId();
        record.setShopId(shopId);
        DbConnection con = connectionFactory.getConnection();
        try {
            con.begin();
            record.save(true, con, false);
            con.commit();
        } catch (Throwable ex) {
            con.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            con.close();
        }
    }

    private Shop getStore(int id) throws Exception {
        ShopEntry entry = (ShopEntry) shopMap.get(new Integer(id));
        if (entry == null) {
            throw new Exception("Brak sklepu dla sklepowego SklepId=" + id + ", Konsola=" + currentShop.getSerialNumber());
        }
        return entry.shop;
    }

    private Kontrahent getStoreContractor(int id) throws Exception {
        ShopEntry entry = (ShopEntry) shopMap.get(new Integer(id));
        if (entry == null) {
            throw new Exception("Brak kontrahenta-sklepu dla sklepowego SklepId=" + id + ", Konsola=" + currentShop.getSerialNumber());
        }
        return entry.contractor;
    }

    private boolean isSerialUnique(String aSerialNumber) {
        boolean result = true;
        for (Iterator i = shopMap.values().iterator(); i.hasNext();) {
            ShopEntry entry = (ShopEntry) i.next();
            if (entry.shop != null && entry.shop.getSerialNumber().equalsIgnoreCase(aSerialNumber)) {
                result = false;
                break;
            }
        }
        return result;
    }

    public DataRecord registerSubcentreStore(int centreId, DataRecord data) throws Exception {
        ResultMap result = new ResultMap();
        Integer ShopId = DbValues.toInt(data.get("SklepId"));
        String serialNumber = (String) data.getText("NrSeryjny");
        String mmSerialNumber = "";
        if (data.has("NrSeryjnyCentraliMM") && data.get("NrSeryjnyCentraliMM") != null) {
            mmSerialNumber = (String) data.getText("NrSeryjnyCentraliMM");
        }
        if (!shopMap.containsKey(ShopId)) {
            if (serialNumber.length() > 0) {
                if (!isSerialUnique(serialNumber)) {
                    logger.log(Level.INFO, "Numer seryjny sklepu w bazie podcentrali: " + serialNumber + " nie jest unikalny");
                    throw new Exception("Numer seryjny sklepu w bazie podcentrali: " + serialNumber + " nie jest unikalny");
                }

                DbConnection con = connectionFactory.getConnection();
                try {
                    Shop shop = Shop.findActiveBySerial(con, serialNumber, mmSerialNumber, false);
                    if (shop == null) {
                        if (mmSerialNumber.length() > 0) {
                            logger.log(Level.INFO, "Brak aktywnego sklepu dla numeru seryjnego " + serialNumber + " i numeru seryjnego centrali MM " + mmSerialNumber);
                        } else {
                            logger.log(Level.INFO, "Brak aktywnego sklepu dla numeru seryjnego " + serialNumber);
                        }
                    } else {
                        Kontrahent kontr = Kontrahent.findByShopId(con, shop.getId(), false);
                        KontrOpis opis = KontrOpis.findByShopAndKind(con, shop.getId().intValue(), AttributeKind.znkoSklepIdWPodsieci.getValue(), false);
                        if (opis == null) {
                            opis = new KontrOpis();
                            opis.setShopId(shop.getId().intValue());
                            opis.setAttrKind(AttributeKind.znkoSklepIdWPodsieci.getValue());
                            opis.setValue(Integer.toString(ShopId.intValue()));
                            opis.save(true, con, false);
                        } else {
                            Integer shopId = new Integer(0);
                            try {
                                shopId = Integer.parseInt(opis.getValue());
                            } catch (Throwable e) {
                                logger.log(Level.INFO, "Blad odczytu SklepId KontrId: " + shop.getId());
                                throw new Exception("Blad odczytu SklepId KontrId: " + shop.getId());
                            }
                            if (ShopId.compareTo(shopId) != 0) {
                                logger.log(Level.INFO, "Wykryto zmiane SklepId sklepu w podcentrali dla numeru seryjnego: " + serialNumber + ", bylo: " + shopId + ", jest: " + ShopId);
                                throw new Exception("Wykryto zmiane SklepId sklepu w podcentrali dla numeru seryjnego: " + serialNumber + ", bylo: " + shopId + ", jest: " + ShopId);
                            }

                        }
                        boolean anyItem = ShopItem.hasAnyItem(con, shop.getId(), false);

                        ShopEntry entry = new ShopEntry(this);
                        entry.shop = shop;
                        entry.contractor = kontr;
                        //складаем в мап найденные данные
                        Integer idFromCentral = shop.getId();
                        if (idFromCentral != null) {
                            result.put("CentrSklepId", idFromCentral);
                            result.put("CzyPelnyImport", shop.isFullImport());
                            result.put("NrSeryjny", shop.getSerialNumber());
                            result.put("CzyIstniejeSklepTowar", anyItem);
                        }
                        shopMap.put(ShopId, entry);
                    }//else
                } catch (Throwable ex) {
                    con.rollback();
                    throw new Exception(ex.getMessage(), ex);
                } finally {
                    con.close();
                }
            }
        }
        return result;
    }

    public void saveCashRegisterDoc(int shopId, DataRecord data) throws Exception {
        ShopRegister record = new ShopRegister(data);
        Integer sklepId = getOptionalId(data, "SklepId");
        if (sklepId != null && shopMap != null) {
            shopId = getStore(sklepId).getId();
        }
        record.setShopId(shopId);
        record.setWarehouseId(DbValues.toInt(data.get("MagId")));
        record.setRegisterId(DbValues.toInt(data.get("KasaId")));
        DbConnection con = connectionFactory.getConnection();
        try {
            con.begin();
            record.save(true, con, false);
            con.commit();
        } catch (Throwable ex) {
            con.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            con.close();
        }
    }

    public void saveCashRegisterForStore(DataRecord data) throws Exception {
        ShopRegister record = new ShopRegister(data);
        int shopId = getStore(DbValues.toInt(data.get("SklepId"))).getId();
        record.setShopId(shopId);
        DbConnection con = connectionFactory.getConnection();
        try {
            con.begin();
            record.save(true, con, false);
            con.commit();
        } catch (Throwable ex) {
            con.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            con.close();
        }
    }

    public void saveCurrencyDoc(int shopId, DataRecord data) throws Exception {
        ShopCurrency record = new ShopCurrency(data);
        Integer sklepId = getOptionalId(data, "SklepId");
        if (sklepId != null && shopMap != null) {
            shopId = getStore(sklepId).getId();
        }
        record.setShopId(shopId);
        record.setCurrencyId(DbValues.toInt(data.get("WalId")));
        record.setCurrencyRef(null);
        if (data.get("CentrWalId") != null) {
            Integer waluta = DbValues.toInt(data.get("CentrWalId"));
            record.setCurrencyRef(waluta);
        }
        DbConnection con = connectionFactory.getConnection();
        try {
            con.begin();
            record.save(true, con, false);
            con.commit();
        } catch (Throwable ex) {
            con.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            con.close();
        }
    }

    public void saveCurrencyForStore(DataRecord data) throws Exception {
        ShopCurrency record = new ShopCurrency(data);
        int shopId = getStore(DbValues.toInt(data.get("SklepId"))).getId();
        record.setShopId(shopId);
        record.setCurrencyRef(null);
        DbConnection con = connectionFactory.getConnection();
        try {
            con.begin();
            record.save(true, con, false);
            con.commit();
        } catch (Throwable ex) {
            con.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            con.close();
        }
    }

    public int assignCurrencyIds(int shopId) throws Exception {
        DbConnection con = null;
        int result = 0;
        try {
            con = connectionFactory.getConnection();
            con.begin();
            ArrayList list = ShopCurrency.loadBySite(con, shopId, false);
            for (int i = 0; i < list.size(); i++) {
                ShopCurrency rec = (ShopCurrency) list.get(i);
                Integer id = WalutaLookup.findIdByCode(con, rec.getCode(), true, false);
                if (id == null) {
                    id = WalutaLookup.findIdByCode(con, rec.getCode(), false, false);
                }
                if (id == null) {
                    WalutaLookup rec2 = new WalutaLookup(rec.getRecord(false));
                    rec2.setCurrencyId((Integer) null);
                    rec2.setRate((Integer) null);
                    if (rec2.getRate() == null) {
                        rec2.setRate(rec.getRate());
                    }
                    rec2.save(true, con, false);
                    id = rec2.getId();
                }
                rec.setCurrencyRef(id);
                rec.save(true, con, false);
                result++;
            }
            con.commit();
            return result;
        } catch (Throwable ex) {
            if (con.isActive()) {
                con.rollback();
            }
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (con != null)  {
                con.close();
            }
        }
    }

    public void saveRoleDoc(int shopId, DataRecord data) throws Exception {
        if (!ShopRole.isTableExists()) return;

        DbConnection con = connectionFactory.getConnection();
        try {
            Integer sklepId = getOptionalId(data, "SklepId");
            if (sklepId != null && shopMap != null) {
                shopId = getStore(sklepId).getId();
            }
            ShopRole record = new ShopRole(data);
            record.setShopId(shopId);
            record.setShopRoleId(DbValues.toInt(data.get("RolaId")));
            con.begin();
            record.save(true, con, false);
            if (ShopRolePermission.isTableExists() && data.has("RolaUprawnienie")) {
                HashMap cache = ShopRolePermission.findAllByShopAndRole(con, record.getShopId(), record.getShopRoleId(), false);
                DataRecordList list = data.getList("RolaUprawnienie");
                for (int i = 0; i < list.size(); i++) {
                    DataRecord temp = (DataRecord) list.get(i);
                    ShopRolePermission priv = new ShopRolePermission(temp);
                    priv.setShopId(record.getShopId());
                    priv.setShopRoleId(record.getShopRoleId());
                    priv.save(true, con, false);
                    cache.remove(priv.getKind());
                }//for
                for (Iterator it = cache.keySet().iterator(); it.hasNext();) {
                    ShopRolePermission priv = (ShopRolePermission) cache.get((Integer) it.next());
                    ShopRolePermission.deleteByShopRoleAndKind(con, priv.getShopId(), priv.getShopRoleId(), priv.getKind(), false);
                }//for

            }
            con.commit();
        } catch (Throwable ex) {
            con.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            con.close();
        }
    }

    public void saveRoleForStore(DataRecord data) throws Exception {
        if (!ShopRole.isTableExists()) return;

        ShopRole record = new ShopRole(data);
        int shopId = getStore(DbValues.toInt(data.get("SklepId"))).getId();
        record.setShopId(shopId);
        if (record.getCentrRoleId() != null && record.getCentrRoleId().intValue() > 8) {
            record.setCentrRoleId((Integer) null);
        }
        DbConnection con = connectionFactory.getConnection();
        try {
            con.begin();
            record.save(true, con, false);
            if (ShopRolePermission.isTableExists() && data.has("SklepRolaUprawnienie")) {
                DataRecordList list = data.getList("SklepRolaUprawnienie");
                for (int i = 0; i < list.size(); i++) {
                    DataRecord temp = (DataRecord) list.get(i);
                    ShopRolePermission priv = new ShopRolePermission(temp);
                    priv.setShopId(record.getShopId());
                    priv.save(true, con, false);
                }
            }

            con.commit();
        } catch (Throwable ex) {
            con.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            con.close();
        }
    }

	// Tworzy lub aktualizuje rekord użytkownika sklepowego,
	// jego prawa oraz powiązania.
	// Parametry:
	//    shopId - identyfikator sklepu przypisany do użytkownika
	//    user   - rekord danych użytkownika sklepu
	public void saveShop(int shopId, DataRecord user) throws Exception {
		DbConnection conn = connectionFactory.openConnection();
		try {
			// Ustal sklep, jeśli przesłano jego identyfikator
			Integer newShopId = getOptionalId(user, "SklepId");
			if (newShopId != null && shopMap != null)
				shopId = getStore(newShopId.intValue()).getId();
			ShopUser r = new ShopUser(user);
			r.setShopId(shopId);
			r.setUserId(DbValues.toInteger(user.getValue("UzId")));
			r.setUzId(null);
			// Pobierz identyfikator użytkownika centralnego
			Integer centrUzId = null;
			if (user.hasField("CentrUzNSId") && user.getValue("CentrUzNSId") != null)
				centrUzId = DbValues.toInteger(user.getValue("CentrUzNSId"));
			// Pobierz dotychczasowe uprawnienia użytkownika
			HashMap rights = ShopPermission.loadUserMap(conn, shopId, r.getUserId(), false);
			// Pobierz dotychczasowe powiązania użytkownika
			HashMap assoc = ShopUserLink.loadAll(conn, shopId, r.getUserId(), false);
			// Zasoby
			HashMap resources = new HashMap();
			if (ShopResource.isInitialized())
				resources = ShopResource.findAllByShop(conn, shopId, r.getUserId(), 1067, false);
			// Rozpocznij transakcję
			conn.begin();
			// Zapisz rekord użytkownika sklepu
			r.save(true, conn, false);
			// Zapisz powiązanie do centralnego użytkownika
			if (StoreUser.isTableExists() && centrUzId != null) {
				StoreUser su = StoreUser.findById(conn, centrUzId.intValue(), false);
				if (su != null && su.getShopUserId() == null) {
					su.setShopUserId(r.getUserId());
					su.save(true, conn, false);
				}
			}
			// Zapisz uprawnienia nadane użytkownikowi
			DataRecordList list = user.getList("Uprawnienie");
			for (int i = 0; i < list.size(); i++) {
				DataRecord x = (DataRecord) list.get(i);
				ShopPermission p = new ShopPermission(x);
				p.setShopId(r.getShopId());
				p.setUserId(r.getUserId());
				p.save(true, conn, false);
				rights.remove(new Integer(p.getPermissionType()));
			}
			// Usuń uprawnienia, których nie przesłano
			Iterator it = rights.keySet().iterator();
			while (it.hasNext()) {
				Integer type = (Integer) it.next();
				ShopPermission.deleteRow(conn, r.getShopId(), r.getUserId(), type.intValue(), false);
			}
			// Zapisz powiązania przypisane użytkownikowi
			list = user.getList("PowiazanieUz");
			for (int i = 0; i < list.size(); i++) {
				DataRecord x = (DataRecord) list.get(i);
				ShopUserLink a = new ShopUserLink(x);
				a.setShopId(r.getShopId());
				a.setUserId(r.getUserId());
				a.save(true, conn, false);
				assoc.remove(a.getKey());
			}
			Iterator iterator = assoc.keySet().iterator();
			while (iterator.hasNext()) {
				ShopUserLink a = (ShopUserLink) assoc.get(iterator.next());
				ShopUserLink.deleteLink(conn, r.getShopId(), r.getUserId(), a.getId().intValue(), a.getKind()
						.intValue(), false);
			}
			// Zapisz zasoby ze sklepu
			if (ShopResource.isInitialized()) {
				list = user.getList("Zasob");
				for (int i = 0; i < list.size(); i++) {
					DataRecord x = (DataRecord) list.get(i);
					ShopResource y = new ShopResource(x);
					y.setShopId(r.getShopId());
					y.setId(r.getUserId());
					y.save(true, conn, false);
					resources.remove(y.getKey());
				}
				iterator = resources.keySet().iterator();
				while (iterator.hasNext()) {
					ShopResource r1 = (ShopResource) resources.get(iterator.next());
					ShopResource.deleteRecord(conn, r.getShopId(), r1.getTableId().intValue(), r1.getId().intValue(),
							r1.getType(), false);
				}
			}
			// Zatwierdź transakcję
			conn.commit();
		} catch (Throwable ex) {
			// Wycofaj transakcję w razie jakiegokolwiek wyjątku
			conn.rollback();
			throw new Exception(ex.getMessage(), ex);
		} finally {
			conn.close();
		}
	}

	// Aktualizuje zestaw praw nadanych użytkownikowi
	// na pojedynczym sklepie
	// Parametry:
	//    record - dane użytkownika ze sklepu
	public void updateShopRights(DataRecord record) throws Exception {
		// Pobierz dane użytkownika ze sklepu
		ShopUser r = new ShopUser(record);
		Shop shop = getStore(DbValues.toInteger(record.getValue("SklepId")));
		r.setShopId(shop.getId().intValue());
		r.setUzId(null);
		// Nawiąż połączenie do serwera bazy
		DbConnection conn = connectionFactory.openConnection();
		try {
			// Pobierz dotychczasowe uprawnienia użytkownika
			HashMap rights = ShopPermission.loadUserMap(conn, shop.getId().intValue(), r.getUserId(), false);
			// Pobierz dotychczasowe powiązania użytkownika
			HashMap assoc = ShopUserLink.loadAll(conn, shop.getId().intValue(), r.getUserId(), false);
			// Zasoby
			HashMap resources = new HashMap();
			if (ShopResource.isInitialized())
				resources = ShopResource.findAllByShop(conn, shop.getId().intValue(), r.getUserId(), 1067, false);
			// Rozpocznij transakcję
			conn.begin();
			// Zapisz rekord użytkownika sklepu
			r.save(true, conn, false);
			// Zapisz uprawnienia nadane użytkownikowi
			DataRecordList list = record.getList("SklepUprawnienie");
			for (int i = 0; i < list.size(); i++) {
				DataRecord x = (DataRecord) list.get(i);
				ShopPermission p = new ShopPermission(x);
				p.setShopId(r.getShopId());
				p.save(true, conn, false);
				rights.remove(new Integer(p.getPermissionType()));
			}
			// Usuń uprawnienia, których nie przesłano
			Iterator it = rights.keySet().iterator();
			while (it.hasNext()) {
				Integer type = (Integer) it.next();
				ShopPermission.deleteRow(conn, r.getShopId(), r.getUserId(), type.intValue(), false);
			}
			// Zapisz powiązania przypisane użytkownikowi
			list = record.getList("SklepPowiazanieUz");
			for (int i = 0; i < list.size(); i++) {
				DataRecord x = (DataRecord) list.get(i);
				ShopUserLink a = new ShopUserLink(x);
				a.setShopId(r.getShopId());
				a.save(true, conn, false);
				assoc.remove(a.getKey());
			}
			Iterator iterator = assoc.keySet().iterator();
			while (iterator.hasNext()) {
				ShopUserLink a = (ShopUserLink) assoc.get(iterator.next());
				ShopUserLink.deleteLink(conn, r.getShopId(), r.getUserId(), a.getId().intValue(), a.getKind()
						.intValue(), false);
			}
			// Zasoby
			if (record.hasField("SklepZasob") && ShopResource.isInitialized()) {
				list = record.getList("SklepZasob");
				for (int i = 0; i < list.size(); i++) {
					DataRecord x = (DataRecord) list.get(i);
					ShopResource y = new ShopResource(x);
					y.setShopId(r.getShopId());
					y.save(true, conn, false);
					resources.remove(y.getKey());
				}
				iterator = resources.keySet().iterator();
				while (iterator.hasNext()) {
					ShopResource r1 = (ShopResource) resources.get(iterator.next());
					ShopResource.deleteRecord(conn, r.getShopId(), r1.getTableId().intValue(), r1.getId().intValue(),
							r1.getType(), false);
				}
			}
			// Zatwierdź transakcję
			conn.commit();
		} catch (Throwable ex) {
			// Wycofaj transakcję w razie jakiegokolwiek wyjątku
			conn.rollback();
			throw new Exception(ex.getMessage(), ex);
		} finally {
			conn.close();
		}
	}

	// Replikuje panele ze sklepu
	// Parametry:
	//    shopId - identyfikator sklepu z którego przychodzą dane
	//    list   - dane paneli
	public void savePanelsFromShop(int shopId, DataRecordList list) throws Exception {
		DbConnection conn = connectionFactory.openConnection();
		ShopPanel panel = null;
		try {
			conn.begin();
			for (int i = 0; i < list.size(); i++) {
				panel = null;
				DataRecord x = (DataRecord) list.get(i);
				ShopPanel r = new ShopPanel(x);
				panel = r;
				// Identyfikatory panelu i sklepu
				Integer shopPanelId = DbValues.toInteger(x.getValue("PanelId"));
				Integer centrPanelId = getOptionalId(x, "CentrPanelId");
				Integer newShopId = getOptionalId(x, "SklepId");
				if (newShopId != null && shopMap != null)
					shopId = getStore(newShopId.intValue()).getId();
				// Uzupełnij identyfikatory panelu
				r.setPanelId(centrPanelId);
				r.setShopId(shopId);
				r.setShopPanelId(shopPanelId);
				r.setShopUserId(DbValues.toInteger(x.getValue("UzId")));
				// Zapisz dane panelu
				r.save(true, conn, false);
				// Zapisz dane parametrów panelu
				HashMap params = null;
				if (x.hasField("PanelParam")) {
					// Pobierz dotychczasowe parametry panelu
					params = new HashMap();
					ArrayList parameters = ShopPanelParam.loadByShopAndPanel(conn, shopId, r.getShopPanelId().intValue(), false);
					for (int k = 0; k < parameters.size(); k++)
						params.put(((ShopPanelParam) parameters.get(k)).getParamName().toLowerCase(), "1");
					// Zapisz wszystkie parametry przesłane ze sklepu
					DataRecordList listParam = x.getList("PanelParam");
					for (int j = 0; j < listParam.size(); j++) {
						DataRecord itemParam = (DataRecord) listParam.get(j);
						ShopPanelParam par = new ShopPanelParam(itemParam);
						par.setShopId(shopId);
						par.setShopPanelId(shopPanelId);
						par.save(true, conn, false);
						params.remove(par.getParamName().toLowerCase());
					}
				}
				// Usuń z parametrów brakujące w nowych danych
				if (params != null) {
					Iterator it = params.keySet().iterator();
					while (it.hasNext())
						ShopPanelParam.deleteParam(conn, shopId, shopPanelId.intValue(), (String) it.next(), false);
				}
			}
			conn.commit();
		} catch (Throwable e) {
			conn.rollback();
			String s = "[TKK1Db.zapiszPanelZeSklepu] ";
			if (panel != null) {
				s += " SklepId=" + panel.getShopId();
				s += " SklepPanelId=" + panel.getShopPanelId();
			}
			s += "\r\n" + e.getMessage();
			throw new Exception(s, e);
		} finally {
			conn.close();
		}
	}

		// Czy kontrahenta ze sklepu przypisać do domyślnego kontrahenta stałych klientów
		private boolean shouldUseDefaultContractor(String kodKarty, int dostawca, int producent, int czyKartaLoj) {
			boolean result = false;
			if (settings.getStableClientsReplicationMode() > 0)
				if ((kodKarty.length() > 0 || czyKartaLoj == 1) && dostawca == 0 && producent == 0)
					result = true;
			return result;
		}

		// Czy znacznik połączenia jest jednym z dwóch obsługiwanych kodów
		private boolean hasCentralGoodsLink() {
			if (connectionTag.equalsIgnoreCase("M33019C9A4") || connectionTag.equalsIgnoreCase("M33014C1O7"))
				return true;
			return false;
		}

		private boolean isContractorRange(int fieldId) {
			// Zakres Lp. 1-6
			if (fieldId >= 1 && fieldId <= 6)
				return true;
			// Zakres Lp. 88-95
			if (fieldId >= 88 && fieldId <= 95)
				return true;
			// Zakres Lp. 145-154
			if (fieldId >= 145 && fieldId <= 154)
				return true;
			// Zakres Lp. 188-194
			if (fieldId >= 188 && fieldId <= 194)
				return true;
			return false;
		}

		private boolean isPaymentRange(int fieldId) {
			// Zakres Lp. 157-174
			if (fieldId >= 157 && fieldId <= 174)
				return true;
			return false;
		}

		private DataRecord clearSupplierData(DataRecord card) {
			DataRecord result = card;
			try {
				boolean isSupplier = false;
				if (card.hasColumn("Dostawca") && card.getInteger("Dostawca").intValue() == 1)
					isSupplier = true;
				else if (card.hasColumn("KontrDostawca") && card.getInteger("KontrDostawca").intValue() == 1)
					isSupplier = true;
				if (!isSupplier)
					return result;
				// Dla tego numeru NIP dane dostawcy pozostają bez zmian
				if (card.getString("Nip").replaceAll("[^0-9]", "").equalsIgnoreCase("5220002860"))
					return result;
				// Zastąp dane dostawcy danymi zastępczymi
				ResultMap map = DbValues.asResultMap(card);
				map.put("Bank", "");
				map.put("EMail", "");
				map.put("Fax", "");
				map.put("KodKontr", "");
				map.put("KodKraju", "");
				map.put("Konto", "");
				map.put("NaPrzelewie1", "");
				map.put("NaPrzelewie2", "");
				map.put("Nip", "1111111111");
				map.put("Skrot", "");
				map.put("Telefon", "");
				map.put("Kod", "");
				map.put("Miasto", "");
				map.put("Ulica", "");
				map.put("NrDomu", "");
				map.put("NrLokalu", "");
				map.put("Poczta", "");
				map.put("RabatDost", BigDecimal.ZERO);
				map.put("RabatOdb", BigDecimal.ZERO);
				map.put("NrAnalityki", "");
				map.put("TermPlatDost", Integer.valueOf(0));
				map.put("TermPlatOdb", Integer.valueOf(0));
				map.put("Nazwa", "Dostawca");
				result = map;
			} catch (Throwable e) {
				logger.log(Level.SEVERE, "czyscDaneDostawcy " + e.getMessage(), e);
			}
			return result;
		}

		private void clearClientData(ShopContractorHistory card) {
			card.setBank("");
			card.setEmail("");
			card.setFax("");
			card.setPostalCode("");
			card.setAccount("");
			card.setCity("");
			card.setMunicipality("");
			card.setCounty("");
			card.setPostOffice("");
			card.setVoivodeship("");
			card.setTaxId("");
			card.setPhone("");
			card.setStreet("");
			card.setName("Staly klient nr " + card.getContractorId());
			card.setFirstName("");
			card.setLastName("");
			card.setGln("");
			card.setHouseNumber("");
			card.setApartmentNumber("");
			card.setBdoNumber("");
			card.setEoriNumber("");
		}

		private void clearClientRecord(StoreContractor x) {
			x.setBank("");
			x.setEmail("");
			x.setFax("");
			x.setCode("");
			x.setAccount("");
			x.setCity("");
			x.setPaymentName1("");
			x.setPaymentName2("");
			x.setNip("");
			x.setShortName("");
			x.setPhone("");
			x.setStreet("");
			x.setName("Staly klient nr " + x.getCardCode());
		}

		private void clearContractorData(Kontrahent a) {
			a.setBank("");
			a.setEmail("");
			a.setFax("");
			a.setAccount("");
			a.setPaymentName("");
			a.setCity("");
			a.setStreet("");
			a.setPhone("");
			a.setPostalCode("");
			a.setNip("");
			a.setShortName("");
			a.setBdoNumber("");
			a.setName("Staly klient nr " + a.getContractorId());
		}

	private Integer findOrCreateContractor(DbConnection conn, DataRecord record) throws Exception {
		Integer result = null;
		// Pobierz identyfikator kontrahenta w centrali
		int kontrIdCentr = -1;
		if (record.hasField("CentrKontrId") && record.getValue("CentrKontrId") != null)
			kontrIdCentr = DbValues.toInteger(record.getValue("CentrKontrId"));
		if (kontrIdCentr != -1)
			result = Kontrahent.findById(conn, kontrIdCentr, false);
		// W trybie bez tworzenia kontrahentów nie szukaj dalej
		if (settings.getCustomerLinkMode() == LinkMode.NieTworzyc)
			return result;
		// Inne warunki powodujące przerwanie dalszego przetwarzania
		Integer kontrId = DbValues.toInteger(record.getValue("KontrId"));
		if (record.hasField("Osoba") && record.getValue("Osoba") != null)
			if (record.getInteger("Osoba").intValue() == -1)
				return result;
		// Zbadaj, czy mamy dostęp do aktywnej karty
		boolean activeCardPriv = false;
		if (record.hasField("KartyLoj") && record.getList("KartyLoj").size() > 0) {
			DataRecordList list = record.getList("KartyLoj");
			for (int m = 0; m < list.size(); m++) {
				DataRecord dx = (DataRecord) list.get(m);
				if (dx.getInteger("KontoAktywne").intValue() != 0) {
					activeCardPriv = true;
					break;
				}
			}
		} else {
			if (record.hasField("KodKarty") && record.getString("KodKarty").length() > 0)
				activeCardPriv = true;
		}
		// Sklep ograniczający wyszukiwanie kontrahenta
		Integer shopId = null;
		if (!settings.linksKthToOne())
			shopId = currentShop.getId();
		// Dane karty i rodzaju kontrahenta
		String kodKarty = "";
		int rodzajSklep = 0;
		int sklepWlasny = 0;
		if (record.hasField("KodKarty"))
			kodKarty = record.getString("KodKarty");
		int dostawca = record.getInteger("Dostawca");
		int producent = record.getInteger("Producent");
		int czyKartaLoj = 0;
		if (record.hasField("CzyKartaLoj"))
			czyKartaLoj = record.getInteger("CzyKartaLoj");
		// Stałych klientów przypisz do kontrahenta wskazanego w ustawieniach
		if (result == null)
			if (shouldUseDefaultContractor(kodKarty, dostawca, producent, czyKartaLoj))
				result = Kontrahent.findById(conn, settings.getStableClientsReplicationMode(), false);
		// Jeśli trzeba, to zastosuj test na poprawny numer NIP
		String nip = record.getString("Nip").replaceAll("[^0-9]", "");
		if (settings.replicatesCustomerValidNipOnly())
			if (nip.length() < 10)
				nip = "";
		// Znajdź wpierw kontrahenta posługując się numerem nip
		if (result == null)
			if (nip.length() > 0) {
				result = Kontrahent.findByNip(conn, record.getString("Nip"), false, false, shopId);
				if (result == null)
					if (hasCentralGoodsLink())
						result = Kontrahent.findByNipActive(conn, record.getString("Nip"), false, false, shopId,
								record.getInteger("Aktywny").intValue() == 1);
			}
		// Szukaj kontrahenta po kartach lojalnościowych ze sklepu
		// albo po kodzie karty.
		if (result == null) {
			if (allowUpdate && record.hasField("KartyLoj") && record.getList("KartyLoj").size() > 0) {
				DataRecordList list = record.getList("KartyLoj");
				for (int m = 0; m < list.size(); m++) {
					DataRecord dx = (DataRecord) list.get(m);
					if (Card.isValidOn(dx, DateUtils.today())) {
						Integer cardId = Card.findCardId(conn, dx.getString("KodKarty"), DateUtils.today(), DateUtils.today(), true, false);
						if (cardId != null) {
							result = Account.findById(conn, Card.findById(conn, cardId.intValue(), false).getAccountId().intValue(), false).getContractorId();
							if (result != null && shopId != null) {
								Integer kontrSkojNSId = Kontrahent.findLinked(conn, shopId, result, false);
								if (kontrSkojNSId != null && !kontrSkojNSId.equals(kontrId))
									result = null;
							}
						}
						if (result != null)
							break;
					}
				}
			} else if (record.hasField("KodKarty") && record.getString("KodKarty").length() > 0)
				result = Kontrahent.findByCardCode(conn, record.getString("KodKarty"), false, false, shopId);
		}
		// Bez aktywnej karty szukaj po nazwie
		if (!activeCardPriv && result == null && record.hasField("Nazwa") && record.getString("Nazwa").length() > 0)
			result = Kontrahent.findByName(conn, record.getString("Nazwa"), false, false, shopId);
		// Jeśli znaleziony kontrahent jest w sklepie powiązany z innym kontrahentem,
		// to go odrzuć
		if (allowUpdate)
			if (result != null && result.intValue() != kontrIdCentr)
				if (activeCardPriv || Kontrahent.hasContractorLink(conn, result, false)) {
					Integer kontrSkojId = Kontrahent.findLinked(conn, currentShop.getId(), result, false);
					if (kontrSkojId != null && !kontrSkojId.equals(kontrId))
						result = null;
				}
		// Sprawdź czy nie ma przypadkiem kontrahenta po powiązaniu
		// pomocniczym
		if (result == null) {
			Integer linkedContractorId = StoreContractor.findContractorId(conn, shopId, kontrId, false);
			if (linkedContractorId != null)
				result = linkedContractorId;
		}
		// Załóż (jeśli to trzeba) nowego kontrahenta
		if (result == null) {
			if (settings.getCustomerLinkMode() == LinkMode.ZIstniejacymiLubZakladacNowe) {
				try {
					Kontrahent a = new Kontrahent(record);
					a.setCentrId((Integer) null);
					if (shouldUseDefaultContractor(kodKarty, dostawca, producent, czyKartaLoj))
						clearContractorData(a);
					a.setCountryId((Integer) null);
					if (record.hasField("KodKraju") && StoreContractor.isCountryCodeEnabled()) {
						CountryInfo country = CountryInfo.findByCode(conn, record.getString("KodKraju"), false);
						if (country != null)
							a.setCountryId(country.getId());
					}
					a.save(false, conn, false);
					result = a.getId();
					// Przepisz opisy podmiotu ze sklepu
					if (record.hasField("KontrOpis")) {
						DataRecordList list = record.getList("KontrOpis");
						for (int n = 0; n < list.size(); n++) {
							DataRecord x = (DataRecord) list.get(n);
							KontrOpis opis = new KontrOpis(x);
							// Znaczniki płatnika
							if (opis.getType() == AttributeKind.znkoOdbPlatnik.getValue()) {
								opis.setContractorId(result.intValue());
								opis.save(true, conn, false);
							}
							if (opis.getType() == AttributeKind.znkoDostPlatnik.getValue()) {
								opis.setContractorId(result.intValue());
								opis.save(true, conn, false);
							}
							if (opis.getType() >= AttributeKind.znkoMinKontrOpisDaneAdresowe.getValue()
									&& opis.getType() <= AttributeKind.znkoMaxKontrOpisDaneAdresowe.getValue()) {
								opis.setContractorId(result.intValue());
								opis.save(true, conn, false);
							}
							// Znaczniki czynnego podatnika
							if (opis.getType() == AttributeKind.znkoCzynnyPodatnikNonUE.getValue()) {
								opis.setContractorId(result.intValue());
								opis.save(true, conn, false);
							}
							if (opis.getType() == AttributeKind.znkoCzynnyPodatnikUE.getValue()) {
								opis.setContractorId(result.intValue());
								opis.save(true, conn, false);
							}
							if (opis.getType() == AttributeKind.znkoCzynnyPodatnikVat.getValue()) {
								opis.setContractorId(result.intValue());
								opis.save(true, conn, false);
							}
						}
					}
					if (StoreContractorPersonType.isTableExists())
						if (record.hasField("KthTypOs"))
							if (record.getValue("KthTypOs") != null) {
								DataRecordList list = record.getList("KthTypOs");
								for (int n = 0; n < list.size(); n++) {
									DataRecord x = (DataRecord) list.get(n);
									KthTypOs kth = new KthTypOs(x);
									kth.setContractorId(result);
									ShopOsType shop = ShopOsType.loadByKey(conn, currentShop.getId().intValue(),
											DbValues.toInteger(x.getValue("TypOsId")), false);
									if (shop != null)
										if (shop.getOsId() != null) {
											kth.setOsId(shop.getOsId());
											kth.save(true, conn, false);
										}
								}
							}
					// Przepisz dane o koncie bankowym
					if (ShopBankAccountContractor.isLoaded() && record.hasField("KontoBankoweKontr") && BankFeature.isEnabled()) {
						if (record.hasColumn("TabBanki")) {
							DataRecordList kontoBankowe = record.getList("KontoBankoweKontr");
							DataRecordList tabBanki = record.getList("TabBanki");
							// Zapamiętaj listę banków wraz ze znalezionymi odpowiednikami na docelowym serwerze
							HashMap bankIdMap = new HashMap();
							for (int i = 0; i < tabBanki.size(); i++) {
								// Zaciągnij właściwości banku przesłane ze sklepu
								BankFeature sklepowyBank = new BankFeature((DataRecord) tabBanki.get(i));
								if (sklepowyBank.getCode() == null || (sklepowyBank.getCode() != null && (sklepowyBank.getCode().isEmpty() || sklepowyBank.getCode().equalsIgnoreCase("0")))) {
									// Bank bez kodu: użyj przesłanego identyfikatora banku
									if (sklepowyBank.getBankId() != null)
										bankIdMap.put(sklepowyBank.getId(), sklepowyBank.getBankId());
								} else {
									// Zbadaj czy przesłanego banku nie ma na docelowym serwerze
									Integer targetBankId = BankFeature.findByCode(conn, sklepowyBank.getCode(),
											false);
									if (targetBankId == null) {
										Integer originalBankId = sklepowyBank.getId();
										// Przypisz bankowi nowy identyfikator i zapisz go na docelowym serwerze
										sklepowyBank.setId(null);
										sklepowyBank.save(true, conn, false);
										bankIdMap.put(originalBankId, sklepowyBank.getId());
									} else
										bankIdMap.put(sklepowyBank.getId(), targetBankId);
								}
							}
							// Zapisz konta bankowe przesłane ze sklepu
							for (int i = 0; i < kontoBankowe.size(); i++) {
								DataRecord tbk = (DataRecord) kontoBankowe.get(i);
								BankAccountRecord bk = new BankAccountRecord(tbk);
								bk.setId((Integer) null);
								bk.setContractorId(result);
								bk.setAccountNumber(null);
								bk.setIban(null);
								bk.setCurrencyId(null);
								bk.setBankId(null);
								// Waluta konta
								if (tbk.getValue("CentrWalId") != null)
									bk.setCurrencyId(Integer.valueOf(DbValues.toInteger(tbk.getValue("CentrWalId"))));
								// Bank konta według zapamiętanej mapy banków
								if (tbk.getValue("BankId") != null)
									bk.setBankId((Integer) bankIdMap.get(Integer.valueOf(DbValues.toInteger(tbk.getValue("BankId")))));
								bk.save(true, conn, false);
							}
						}
					}
				} catch (DbException ex) {
					logger.log(Level.SEVERE, errorPrefix() + ex.getMessage(), ex);
				}
			}
		}
		return (result);
	}

    public void saveCustomersFromShop(int storeId, DataRecordList rows) throws Exception {
        DbConnection conn = connectionFactory.getConnection();
        StoreContractor sklepKontr = null;
        try {

            conn.begin();

            for (int c = 0; c < rows.size(); c++) {
                sklepKontr = null;
                DataRecord row = (DataRecord) rows.get(c);

                if (hasCentralGoodsLink()) row = clearSupplierData(row);

                sklepKontr = new StoreContractor(row);

                Integer KontrId = null;
                int sklepId = storeId;

                Integer sklKontrId = getOptionalId(row, "SklepId");
                if (sklKontrId != null && shopMap != null) {// row carries its own shop id
                    Shop s = getStore(sklKontrId.intValue());
                    sklepId = s.getId();

                    ArrayList cardNumbers = null;
                    if (row.hasField("KartyLoj")) {
                        if (row.getList("KartyLoj").size() > 0) {
                            cardNumbers = new ArrayList();
                            DataRecordList krt = row.getList("KartyLoj");
                            for (int a = 0; a < krt.size(); a++) {
                                DataRecord drt = (DataRecord) krt.get(a);
                                cardNumbers.add(drt.getString("KodKarty"));
                            }
                        }
                    }

                    if (!isBusy()) {
                        KontrId = resolvePartnerByNames(conn, sklepKontr, cardNumbers, s);
                    }


                } else {
                    KontrId = findOrCreateContractor(conn, row);
                }

                if (row.hasField("Osoba") && row.getValue("Osoba") != null && KontrId != null && row.getInteger("Osoba").intValue() == -1) {
                    Kontrahent knt = Kontrahent.load(conn, KontrId, false);
                    if (knt.getPerson() != null && knt.getPerson().intValue() != -1) {
                        Kontrahent.updateName(conn, KontrId, row.getString("Nazwa"), false);
                    }
                }

                sklepKontr.setKontrId(KontrId);
                sklepKontr.setShopId(sklepId);
                sklepKontr.setShopContractorId(DbValues.toInt(row.getValue("KontrId")));

                String kodKarty = "";
                int towarInd = 0, producentInd = 0;

                if (row.hasField("KodKarty")) {
                    kodKarty = row.getString("KodKarty");
                }
                towarInd = row.getInteger("Dostawca");
                producentInd = row.getInteger("Producent");
                int czyKartaLoj = 0;
                if (row.hasField("CzyKartaLoj")) {
                    czyKartaLoj = row.getInteger("CzyKartaLoj");
                }

                final boolean ustawDomyslnego = shouldUseDefaultContractor(kodKarty, towarInd, producentInd, czyKartaLoj);

                if (ustawDomyslnego) {
                    clearClientRecord(sklepKontr);
                }

                sklepKontr.save(true, conn, false);

                HashSet hsStypOs = null;
                if (StoreContractorPersonType.isAvailable()) {
                    if (row.hasField("KthTypOs") && row.getValue("KthTypOs") != null) {
                        hsStypOs = new HashSet();
                        ResultCursor r = StoreContractorPersonType.query(conn, sklepId, sklepKontr.getShopContractorId().intValue(), false);
                        while (r.next()) {
                            hsStypOs.add(DbValues.toInteger(r.getRecord().getValue("SklepTypOsId")));
                        }
                        r.close();
                        DataRecordList rowsTypOs = row.getList("KthTypOs");
                        for (int b = 0; b < rowsTypOs.size(); b++) {
                            DataRecord tos = (DataRecord) rowsTypOs.get(b);
                            StoreContractorPersonType skTypOs = new StoreContractorPersonType(tos);
                            skTypOs.setShopId(Integer.valueOf(sklepId));
                            skTypOs.setShopContractorId(Integer.valueOf(DbValues.toInt(tos.getValue("KontrId"))));
                            skTypOs.setPersonTypeId(DbValues.toInt(tos.getValue("TypOsId")));
                            skTypOs.save(true, conn, false);
                            hsStypOs.remove(skTypOs.getShopPersonTypeId());
                        }
                    }
                }
                HashMap hmOpisy = null;
                if (row.hasField("KontrOpis")) {
                    hmOpisy = new HashMap();
                    ResultCursor r = StoreContractorDescription.query(conn, sklepId, sklepKontr.getShopContractorId().intValue(), false);
                    while (r.next()) {
                        hmOpisy.put(r.getRecord().getInteger("Znaczenie"), "1");
                    }
                    r.close();
                    DataRecordList rowsOpis = row.getList("KontrOpis");
                    for (int b = 0; b < rowsOpis.size(); b++) {
                        DataRecord opis = (DataRecord) rowsOpis.get(b);
                        StoreContractorDescription sklKontrOpis = new StoreContractorDescription(opis);
                        sklKontrOpis.setShopId(sklepId);
                        sklKontrOpis.setShopContractorId(DbValues.toInt(opis.getValue("KontrId")));
                        sklKontrOpis.save(true, conn, false);
                        hmOpisy.remove(Integer.valueOf(sklKontrOpis.getMeaning()));
                    }
                }
                HashMap hsTowKontr = null;
                if (row.hasField("KontrDostawca")) {
                    hsTowKontr = new HashMap();
                    ResultCursor r = SklepDost.query(conn, sklepId, sklepKontr.getShopContractorId().intValue(), false);
                    while (r.next()) {
                        hsTowKontr.put(r.getRecord().getInteger("SklepTowId"), "1");
                    }
                    r.close();
                    DataRecordList rowsTow = row.getList("KontrDostawca");
                    for (int b = 0; b < rowsTow.size(); b++) {
                        DataRecord tow = (DataRecord) rowsTow.get(b);
                        SklepDost sklDostKontr = new SklepDost(tow);
                        sklDostKontr.setShopId(sklepId);
                        sklDostKontr.setShopContractorId(DbValues.toInt(tow.getValue("KontrId")));
                        sklDostKontr.setGoodsId(DbValues.toInt(tow.getValue("TowId")));
                        sklDostKontr.save(true, conn, false);
                        hsTowKontr.remove(Integer.valueOf(sklDostKontr.getShopGoodsId()));
                    }
                }

                HashMap hmKontKontr = null;
                if (ShopBankAccountContractor.isAvailable()) {
                    if (row.hasField("KontoBankoweKontr")) {
                        hmKontKontr = ShopBankAccountContractor.loadMap(conn, sklepId, DbValues.toInt(row.getValue("KontrId")), false);
                        DataRecordList rowsotBk = row.getList("KontoBankoweKontr");
                        for (int b = 0; b < rowsotBk.size(); b++) {
                            DataRecord tow = (DataRecord) rowsotBk.get(b);
                            ShopBankAccountContractor sklKontoBkKontr = new ShopBankAccountContractor(tow);
                            sklKontoBkKontr.setShopId(Integer.valueOf(sklepId));
                            sklKontoBkKontr.setShopContractorId(Integer.valueOf(DbValues.toInt(tow.getValue("KontrId"))));
                            sklKontoBkKontr.setAccountId(Integer.valueOf(DbValues.toInt(tow.getValue("KBKId"))));
                            if (tow.getValue("PowKBKId") != null) {
                                sklKontoBkKontr.setParentAccountId(DbValues.toInt(tow.getValue("PowKBKId")));
                            } else {
                                sklKontoBkKontr.setParentAccountId(null);
                            }
                            if (tow.getValue("BankId") != null) {
                                sklKontoBkKontr.setBankId(DbValues.toInt(tow.getValue("BankId")));
                            } else {
                                sklKontoBkKontr.setBankId(null);
                            }
                            sklKontoBkKontr.setCurrencyId(DbValues.toInt(tow.getValue("WalId")));
                            sklKontoBkKontr.save(true, conn, false);
                            hmKontKontr.remove(sklKontoBkKontr.getAccountId());
                        }
                    }
                }

                if (StoreContractorStore.isAvailable() && row.hasField("SklepKontrSklep") && row.getValue("SklepKontrSklep") != null) {
                    StoreContractorStore skKntSkl = null;
                    DataRecordList rowsSklepKontr = row.getList("SklepKontrSklep");
                    if (rowsSklepKontr.size() > 0) {
                        DataRecord a = (DataRecord) rowsSklepKontr.get(0);
                        skKntSkl = new StoreContractorStore(a);
                        skKntSkl.setShopId(Integer.valueOf(sklepId));
                        skKntSkl.setOtherShopId(Integer.valueOf(DbValues.toInt(a.getValue("SklepId"))));

                        if (a.getValue("MagId") == null) {
                            skKntSkl.setWarehouseId(null);
                        } else {
                            skKntSkl.setWarehouseId(DbValues.toInt(a.getValue("MagId")));
                        }
                        if (a.getValue("KodKraju") == null) {
                            skKntSkl.setCountryCode((String) null);
                        } else {
                            skKntSkl.setCountryCode(a.getString("KodKraju"));
                        }
                    }

                    if (skKntSkl != null) {
                        skKntSkl.save(true, conn, false);
                    } else {
                        if (StoreContractorStore.find(conn, sklepId, sklepKontr.getShopContractorId().intValue(), false) != null) {
                            StoreContractorStore.delete(conn, sklepId, sklepKontr.getShopContractorId().intValue(), false);
                        }
                    }
                }

                if (hsStypOs != null) {
                    for (Iterator iT = hsStypOs.iterator(); iT.hasNext(); ) {
                        Integer val = (Integer)iT.next();
                        StoreContractorPersonType.delete(conn, sklepId, sklepKontr.getShopContractorId().intValue(), val.intValue(), false); // remove
                    }
                }

                if (hmOpisy != null) {
                    for (Iterator iK = hmOpisy.keySet().iterator(); iK.hasNext(); ) {
                        int kod = ((Integer)iK.next()).intValue();
                        StoreContractorDescription.delete(conn, sklepId, sklepKontr.getShopContractorId().intValue(), kod, false); // remove
                    }
                }
                if (hsTowKontr != null) {
                    for (Iterator iT = hsTowKontr.keySet().iterator(); iT.hasNext(); ) {
                        int kod = ((Integer)iT.next()).intValue();
                        SklepDost.delete(conn, sklepId, sklepKontr.getShopContractorId().intValue(), kod, false); // remove
                    }
                }
                if (hmKontKontr != null) {
                    for (Iterator iK = hmKontKontr.keySet().iterator(); iK.hasNext(); ) {
                        ShopBankAccountContractor sklepKontoBkKontr = (ShopBankAccountContractor)hmKontKontr.get(iK.next());
                        ShopBankAccountContractor.delete(conn, sklepKontoBkKontr.getShopId().intValue(), sklepKontoBkKontr.getAccountId().intValue(), false); // remove
                    }
                }

            }
            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            String msg = "[TKK1Db.zapiszKontrahentaZeSklepuPelneDane] ";
            if (sklepKontr != null) {
                msg += " SklepId=" + sklepKontr.getShopId();
                msg += " SklepKontrId=" + sklepKontr.getShopContractorId();

                msg += " KontrId=" + sklepKontr.getKontrId();
            }
            msg += "\r\n" + e.getMessage();

            throw new Exception(msg, e);
        } finally {
            conn.close();
        }
    }

    public void saveCustomerHistoryFromShop(int storeId, DataRecordList rows) throws Exception {
        boolean sklepKontrHist = ShopContractorHistory.isAvailable();
        if (!sklepKontrHist) {
            return;
        }

        DbConnection conn = connectionFactory.getConnection();
        ShopContractorHistory sklepHistKontr = null;

        try {

            conn.begin();

            for (int c = 0; c < rows.size(); c++) {

                sklepHistKontr = null;
                DataRecord row = (DataRecord) rows.get(c);

                if (hasCentralGoodsLink()) row = clearSupplierData(row);

                sklepHistKontr = new ShopContractorHistory(row);

                Integer sklKontrId = null;

                int sklepId = storeId;
                Integer sklepIdD = getOptionalId(row, "SklepId");
                if (sklepIdD != null && shopMap != null) {// row carries its own shop id
                    Shop s = getStore(sklepIdD.intValue());
                    sklepId = s.getId();
                    storeId = sklepId; // later rows without their own shop id keep this shop
                }

                sklepHistKontr.setShopId(Integer.valueOf(sklepId));
                if (row.getValue("KontrId") == null) {
                    sklepHistKontr.setShopContractorId((Integer) null);
                } else {
                    sklepHistKontr.setShopContractorId(Integer.valueOf(DbValues.toInt(row.getValue("KontrId"))));
                }

                sklepHistKontr.setHistoryId(Integer.valueOf(DbValues.toInt(row.getValue("HKId"))));

                String kodKarty = "";
                int towarInd = 0, producentInd = 0;

                if (row.hasValue("KontrKodKarty")) {
                    kodKarty = row.getString("KontrKodKarty");
                }
                if (row.hasValue("KontrDostawca")) {
                    towarInd = row.getInteger("KontrDostawca");
                }
                if (row.hasValue("KontrProducent")) {
                    producentInd = row.getInteger("KontrProducent");
                }
                int czyKartaLoj = 0;
                if (row.hasValue("KontrCzyKartaLoj")) {
                    czyKartaLoj = row.getInteger("KontrCzyKartaLoj");
                }

                final boolean ustawDomyslnego = shouldUseDefaultContractor(kodKarty, towarInd, producentInd, czyKartaLoj);

                if (ustawDomyslnego) {
                    clearClientData(sklepHistKontr);
                }

                sklepHistKontr.save(true, conn, false);
            }

            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            String msg = "[TKK1Db.zapiszHistoriaKontrahentaZeSklepu] ";
            if (sklepHistKontr != null) {
                msg += " SklepId=" + sklepHistKontr.getShopId();
                msg += " SklepKontrId=" + sklepHistKontr.getShopContractorId();
                msg += " SklepHKId=" + sklepHistKontr.getHistoryId();
            }
            msg += "\r\n" + e.getMessage();

            throw new Exception(msg, e);
        } finally {
            conn.close();
        }
    }

    public void saveCashRegisterNumbersFromShop(int storeId, DataRecordList rows) throws Exception {
        boolean shNrRej = ShopRegisterNumber.isAvailable();
        if (!shNrRej) {
            return;
        }

        DbConnection conn = connectionFactory.getConnection();
        ShopRegisterNumber sklepNrRej = null;

        try {

            conn.begin();

            for (int c = 0; c < rows.size(); c++) {
                DataRecord row = (DataRecord) rows.get(c);

                Integer sklKontrId = null, sklepId = getOptionalId(row, "SklepId");
                if (sklepId != null && shopMap != null) {// row carries its own shop id
                    Shop s = getStore(sklepId.intValue());
                    sklepId = Integer.valueOf(s.getId());
                    storeId = sklepId.intValue(); // later rows without their own shop id keep this shop
                } else {
                    sklepId = storeId;
                }
                sklKontrId = DbValues.toInt(row.getValue("KontrId"));

                HashMap<Integer, ShopRegisterNumber> hmRejNr = ShopRegisterNumber.loadMap(conn, sklepId.intValue(), sklKontrId.intValue(), false);

                DataRecordList rowsRejNr = row.getList("NrRej");
                for (int b = 0; b < rowsRejNr.size(); b++) {
                    sklepNrRej = null;
                    DataRecord rNrRej = (DataRecord) rowsRejNr.get(b);
                    sklepNrRej = new ShopRegisterNumber(rNrRej);
                    sklepNrRej.setShopId(sklepId);
                    sklepNrRej.setShopContractorId(Integer.valueOf(DbValues.toInt(rNrRej.getValue("KontrId"))));
                    sklepNrRej.save(true, conn, false);

                    if (hmRejNr != null) {
                        hmRejNr.remove(sklepNrRej.getKey());
                    }

                    HashMap hmRejKart = null;
                    if (rNrRej.hasField("NrRejKarta")) {
                        hmRejKart = ShopRegisterCardNumber.loadMap(conn, sklepNrRej.getShopId().intValue(), sklepNrRej.getShopContractorId().intValue(), false);

                        DataRecordList rowsRejKart = rNrRej.getList("NrRejKarta");
                        for (int aK = 0; aK < rowsRejKart.size(); aK++) {
                            DataRecord rKa = (DataRecord) rowsRejKart.get(aK);
                            ShopRegisterCardNumber shCrtNrRej = new ShopRegisterCardNumber(rKa);
                            shCrtNrRej.setShopId(sklepNrRej.getShopId());
                            shCrtNrRej.setShopContractorId(sklepNrRej.getShopContractorId());
                            shCrtNrRej.setCardId(Integer.valueOf(DbValues.toInt(rKa.getValue("KartaId"))));
                            shCrtNrRej.save(true, conn, false);

                            if (hmRejKart != null) {
                                hmRejKart.remove(shCrtNrRej.getKey());
                            }
                        }
                    }

                    if (hmRejKart != null) {
                        for (Iterator iK = hmRejKart.keySet().iterator(); iK.hasNext(); ) {
                            ShopRegisterCardNumber val = (ShopRegisterCardNumber)hmRejKart.get(iK.next());
                            ShopRegisterCardNumber.deleteCard(conn, val.getShopId().intValue(), val.getShopContractorId().intValue(),
                                                       val.getFormattedNumber(), val.getCardId().intValue(), false); // remove
                        }
                    }

                    StoreContractor sKntr = StoreContractor.find(conn, sklepNrRej.getShopId(), sklepNrRej.getShopContractorId(), false);
                    if (sKntr != null) {
                        if (sKntr.getKontrId() != null) {
                            CustomerContact custContact = CustomerContact.find(conn, sKntr.getKontrId().intValue(), sklepNrRej.getFormattedNumber(), false);
                            if (custContact == null) { // no contact yet for this register number
                                CustomerContact contact = new CustomerContact(rNrRej);
                                contact.setContractorId(sKntr.getKontrId());
                                contact.save(true, conn, false);
                            }
                        }
                    }

                }

                // remove numbers the shop no longer sent
                if (hmRejNr != null) {
                    for (Iterator iK = hmRejNr.keySet().iterator(); iK.hasNext(); ) {
                        ShopRegisterNumber val = (ShopRegisterNumber)hmRejNr.get(iK.next());
                        ShopRegisterCardNumber.deleteForNumber(conn,
                                                   val.getShopId().intValue(), val.getShopContractorId().intValue(), val.getFormattedNumber(), false);
                        ShopRegisterNumber.delete(conn,
                                              val.getShopId().intValue(), val.getShopContractorId().intValue(), val.getFormattedNumber(), false);
                    }
                }
            }

            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            String msg = "[TKK1Db.zapiszNrRejZeSklepu] ";
            if (sklepNrRej != null) {
                msg += " SklepId=" + sklepNrRej.getShopId();
                msg += " SklepKontrId=" + sklepNrRej.getShopContractorId();
                msg += " NrFormat=" + sklepNrRej.getFormattedNumber();
            }
            msg += "\r\n" + e.getMessage();

            throw new Exception(msg, e);
        } finally {
            conn.close();
        }
    }

    public void saveEmailTemplatesFromShop(int storeId, DataRecordList rows) throws Exception {
        if (!ShopEmailContent.isAvailable()) return;
        if (!ShopEmailText.isAvailable()) return;

        DbConnection conn = connectionFactory.getConnection();
        try {

            conn.begin();
            for (int c = 0; c < rows.size(); c++) {
                DataRecord row = (DataRecord) rows.get(c);

                int sklepId = storeId;
                Integer sklepIdD = getOptionalId(row, "SklepId");

                if (sklepIdD != null && shopMap != null) {
                    Shop s = getStore(sklepIdD.intValue());
                    sklepId = s.getId();
                    storeId = sklepId; // later rows without their own shop id keep this shop
                }

                ShopEmailContent shEmTmp = new ShopEmailContent(row);
                shEmTmp.setShopId(Integer.valueOf(sklepId));
                shEmTmp.setTemplateId(Integer.valueOf(DbValues.toInt(row.getValue("TEId"))));
                if (row.getValue("UzId") == null) {
                    shEmTmp.setUserId(null);
                } else {
                    shEmTmp.setUserId(Integer.valueOf(DbValues.toInt(row.getValue("UzId"))));
                }
                shEmTmp.save(true, conn, false);

                HashMap hmTrescTekst = ShopEmailText.loadMap(conn, shEmTmp.getShopId().intValue(), shEmTmp.getTemplateId().intValue(), false);

                DataRecordList rowsTtmst = row.getList("TrescEmailTekst");
                for (int b = 0; b < rowsTtmst.size(); b++) {
                    DataRecord rMst = (DataRecord) rowsTtmst.get(b);
                    ShopEmailText shEmSTtmp = new ShopEmailText(rMst);
                    shEmSTtmp.setShopId(Integer.valueOf(sklepId));
                    shEmSTtmp.setTemplateId(Integer.valueOf(DbValues.toInt(rMst.getValue("TEId"))));
                    shEmSTtmp.save(true, conn, false);

                    if (hmTrescTekst != null) {
                        hmTrescTekst.remove(shEmSTtmp.getKey());
                    }
                }

                if (hmTrescTekst != null) {
                    for (Iterator iK = hmTrescTekst.keySet().iterator(); iK.hasNext(); ) {
                        ShopEmailText val = (ShopEmailText)hmTrescTekst.get(iK.next());
                        ShopEmailText.delete(conn, val.getShopId().intValue(), val.getTemplateId().intValue(),
                                                   val.getOrder(), val.getMeaning(), false); // remove
                    }
                }
            }

            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            String msg = "[TKK1Db.zapiszTrescEmailZeSklepu] " + e.getMessage();
            throw new Exception(msg, e);
        } finally {
            conn.close();
        }

    }

    public void saveEmailsFromShop(int storeId, DataRecordList rows) throws Exception {
        boolean shEmTbl = SklepEmail.isAvailable();
        if (!shEmTbl) {return;}

        DbConnection conn = connectionFactory.getConnection();
        try {

            conn.begin();
            for (int c = 0; c < rows.size(); c++) {
                DataRecord row = (DataRecord) rows.get(c);

                int sklepId = storeId;

                Integer sklepIdD = getOptionalId(row, "SklepId");
                if (sklepIdD != null && shopMap != null) {
                    Shop s = getStore(sklepIdD.intValue());
                    sklepId = s.getId();
                    storeId = sklepId; // later rows without their own shop id keep this shop
                }

                SklepEmail shEmail = new SklepEmail(row);
                shEmail.setShopId(Integer.valueOf(sklepId));
                shEmail.setEmailId(Integer.valueOf(DbValues.toInt(row.getValue("EmId"))));
                if (row.getValue("UzId") == null) { shEmail.setUserId(null); } else {
                    shEmail.setUserId(DbValues.toInt(row.getValue("UzId")));
                }
                if (row.getValue("TEDId") == null) { shEmail.setTedId(null); } else {
                    shEmail.setTedId(DbValues.toInt(row.getValue("TEDId")));
                }
                if (row.getValue("TERId") == null) { shEmail.setTerId(null); } else {
                    shEmail.setTerId(DbValues.toInt(row.getValue("TERId")));
                }
                if (row.getValue("TEWId") == null) { shEmail.setTewId(null); } else {
                    shEmail.setTewId(DbValues.toInt(row.getValue("TEWId")));
                }
                if (row.getValue("TEZIId") == null) { shEmail.setTeziId(null); } else {
                    shEmail.setTeziId(DbValues.toInt(row.getValue("TEZIId")));
                }
                shEmail.save(true, conn, false);
            }

            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            String msg = "[TKK1Db.zapiszEmailZeSklepu] " + e.getMessage();
            throw new Exception(msg, e);
        } finally {
            conn.close();
        }
    }

    // Resolves the account for a replicated store account, optionally creating one.
    private Integer resolveOrCreateAccount(DbConnection connection, DataRecord record) throws Exception {
        if (settings.getCustomerLinkMode() == LinkMode.NieTworzyc) {
            return null;
        }
        Integer accountId = null;
        boolean kartyZapisane = false;
        int centralAccountId = -1;
        if (record.hasField("CentrKontoId")) {
            if (record.getValue("CentrKontoId") != null) centralAccountId = DbValues.toInt(record.getValue("CentrKontoId"));
        }
        if (centralAccountId != -1) {
            Account account = Account.load(connection, centralAccountId, false);
            if (account != null) accountId = account.getId();
        }
        Integer shopId = currentShop.getId();
        Integer contractorId = StoreContractor.findContractorId(
            connection, shopId, Integer.valueOf(DbValues.toInt(record.getValue("KontrId"))), false
        );
        if (contractorId == null) return null;
        if (accountId == null && record.hasField("KartaLoj")) {
            DataRecordList cards = record.getList("KartaLoj");
            for (int i = 0; i < cards.size(); i++) {
                DataRecord card = (DataRecord) cards.get(i);
                Account account = Account.findByCardCode(
                    connection, card.getString("KodKarty"), contractorId, true, false
                );
                if (account == null) {
                    account = Account.findByCardCode(
                        connection, card.getString("KodKarty"), contractorId, false, false
                    );
                }
                if (account != null) {
                    accountId = account.getId();
                    break;
                }
            }
        }
        Card existingCard = null;
        if (accountId == null) {
            if (Account.findByContractor(connection, contractorId.intValue(), true, false).size() == 0) {
                try {
                    Account newAccount = new Account(record);
                    newAccount.setId((Integer) null);
                    newAccount.setContractorId(contractorId);
                    newAccount.setSourceId(null);
                    newAccount.save(false, connection, false);
                    accountId = newAccount.getId();
                    DataRecordList cards = record.getList("KartaLoj");
                    for (int i = 0; i < cards.size(); i++) {
                        DataRecord cardRecord = (DataRecord) cards.get(i);
                        Card card = new Card(cardRecord);
                        card.setId((Integer) null);
                        card.setAccountId(newAccount.getId());
                        card.setLinkedCardId((Integer) null);
                        card.save(false, connection, false);
                        existingCard = card;
                    }
                    if (record.hasField("PowKontLoj")) {
                        DataRecordList links = record.getList("PowKontLoj");
                        for (int i = 0; i < links.size(); i++) {
                            DataRecord linkRecord = (DataRecord) links.get(i);
                            Integer oldAccountId = DbValues.toInt(linkRecord.getValue("StareKontoId"));
                            KontoPowiazanie link = new KontoPowiazanie(linkRecord);
                            link.setAccountId(newAccount.getId());
                            StoreAccount storeAccount = StoreAccount.find(
                                connection, shopId.intValue(), oldAccountId.intValue(), false
                            );
                            if (storeAccount != null) {
                                link.setLinkedAccountId(storeAccount.getAccountId());
                                link.save(true, connection, false);
                            } else {
                                link.setLinkedAccountId(oldAccountId);
                                pendingKontoLojLinks.add(link);
                            }
                        }
                    }
                } catch (DbException e) {
                    logger.log(Level.SEVERE, errorPrefix() + e.getMessage(), e);
                }
            }
        } else if (!contractFields.isInsertDisabled()) {
            DataRecordList cards = record.getList("KartaLoj");
            for (int i = 0; i < cards.size(); i++) {
                DataRecord cardRecord = (DataRecord) cards.get(i);
                Card card = new Card(cardRecord);
                if (card.getCentralId() != null) continue;
                Integer existingId = Card.findId(
                    connection, card.getCode(), card.getKind(), card.getScope(), true, false
                );
                if (existingId != null) continue;
                if (card.getNote() != null) continue;
                card.setId((Integer) null);
                card.setAccountId(accountId);
                card.setLinkedCardId((Integer) null);
                card.save(false, connection, false);
                kartyZapisane = true;
                existingCard = card;
            }
        }
        if (existingCard != null) {
            Kontrahent contractor = Kontrahent.load(connection, contractorId, false);
            if (contractor != null) {
                contractor.clearLoyaltyCard();
                contractor.setCardCode(existingCard.getCode());
                contractor.save(true, connection, false);
            }
        }
        if (accountId != null && !contractFields.isUpdateDisabled()) {
            try {
                DataRecordList cards = record.getList("KartaLoj");
                for (int i = 0; i < cards.size(); i++) {
                    DataRecord cardRecord = (DataRecord) cards.get(i);
                    Card card = new Card(cardRecord);
                    if (card.getNote() == null) continue;
                    if (card.getCentralId() != null) {
                        Card existing = Card.load(connection, card.getCentralId().intValue(), false);
                        if (existing.getNote() == null) {
                            existing.setNote(card.getNote());
                            existing.save(true, connection, false);
                            kartyZapisane = true;
                        }
                    } else {
                        Integer existingId = Card.findId(
                            connection, card.getCode(), card.getKind(), card.getScope(), true, false
                        );
                        if (existingId != null) {
                            Card existing = Card.load(connection, existingId.intValue(), false);
                            if (existing.getNote() == null) {
                                existing.setNote(card.getNote());
                                existing.save(true, connection, false);
                                kartyZapisane = true;
                            }
                        }
                    }
                }
            } catch (DbException e) {
                logger.log(Level.SEVERE, errorPrefix() + e.getMessage(), e);
            }
        }
        if (kartyZapisane) {
            Account.markChanged(connection, accountId.intValue(), false);
        }
        return accountId;
    }

    // Resolves or creates the account for a replicated StoreAccount entity.
    private Integer resolveStoreAccount(DbConnection connection, StoreAccount storeAccount,
            int centralAccountId, ArrayList cardCodes, Shop shop, boolean kartyZapisane) throws Exception {
        if (settings.getCustomerLinkMode() == LinkMode.NieTworzyc) {
            return null;
        }
        Integer accountId = null;
        Integer storeAccountExternalId = storeAccount.getShopAccountId();
        StoreAccount existingStoreAccount = StoreAccount.find(
            connection, shop.getId().intValue(), storeAccountExternalId.intValue(), false
        );
        if (existingStoreAccount != null) {
            accountId = existingStoreAccount.getAccountId();
        }
        if (kartyZapisane) {
            return accountId;
        }
        if (accountId == null && centralAccountId != -1) {
            Account account = Account.load(connection, centralAccountId, false);
            if (account != null) accountId = account.getId();
        }
        Integer localContractorId = storeAccount.getContractorId();
        Integer contractorId = StoreContractor.findContractorId(
            connection, shop.getId(), localContractorId, false
        );
        if (contractorId == null) return null;
        if (accountId == null && cardCodes != null) {
            for (int i = 0; i < cardCodes.size(); i++) {
                ShopLoyaltyCard card = (ShopLoyaltyCard) cardCodes.get(i);
                String cardCode = card.getCode();
                Account account = Account.findByCardCode(connection, cardCode, contractorId, true, false);
                if (account == null) {
                    account = Account.findByCardCode(connection, cardCode, contractorId, false, false);
                }
                if (account != null) {
                    accountId = account.getId();
                    break;
                }
            }
        }
        if (accountId == null && !contractFields.isInsertDisabled()
                && Account.findByContractor(connection, contractorId.intValue(), true, false).size() == 0) {
            try {
                Account newAccount = new Account(storeAccount.getRecord());
                newAccount.setId((Integer) null);
                newAccount.setContractorId(contractorId);
                newAccount.setSourceId(null);
                newAccount.save(false, connection, false);
                accountId = newAccount.getId();
                for (int i = 0; i < cardCodes.size(); i++) {
                    ShopLoyaltyCard cardRecord = (ShopLoyaltyCard) cardCodes.get(i);
                    Card card = new Card(cardRecord.getRecord());
                    card.setId((Integer) null);
                    card.setAccountId(newAccount.getId());
                    card.setLinkedCardId((Integer) null);
                    card.save(false, connection, false);
                }
            } catch (DbException e) {
                logger.log(Level.SEVERE, errorPrefix() + e.getMessage(), e);
            }
        }
        return accountId;
    }

    // Resolves the account to link for an incoming record.
    private Integer resolveAccountForRecord(DbConnection connection, DataRecord record, Shop shop)
            throws Exception {
        if (settings.getCustomerLinkMode() == LinkMode.NieTworzyc) {
            return null;
        }
        Integer accountId = null;
        int centralAccountId = -1;
        Integer accountExternalId = DbValues.toInt(record.getValue("KontoId"));
        StoreAccount storeAccount = StoreAccount.find(
            connection, shop.getId().intValue(), accountExternalId.intValue(), false
        );
        if (storeAccount != null) {
            accountId = storeAccount.getAccountId();
        }
        if (accountId == null) {
            if (record.hasField("CentrKontoId")) {
                if (record.getValue("CentrKontoId") != null) centralAccountId = DbValues.toInt(record.getValue("CentrKontoId"));
            }
            if (centralAccountId != -1) {
                Account account = Account.load(connection, centralAccountId, false);
                if (account != null) accountId = account.getId();
            }
        }
        Integer localContractorId = DbValues.toInt(record.getValue("KontrId"));
        Integer contractorId = StoreContractor.findContractorId(
            connection, shop.getId(), localContractorId, false
        );
        if (contractorId == null) return null;
        String centerCardCode = "";
        if (accountId == null && settings.isCcAgreementByKth()) {
            DataRecordList cards = record.getList("KartaLoj");
            if (record.hasField("CentrKartaLoj") && record.getList("CentrKartaLoj").size() > 0) {
                cards = record.getList("CentrKartaLoj");
            }
            for (int i = 0; i < cards.size(); i++) {
                DataRecord card = (DataRecord) cards.get(i);
                String cardCode = card.getString("KodKarty");
                Account account = Account.findByCardCode(connection, cardCode, contractorId, true, false);
                if (account == null) {
                    account = Account.findByCardCode(connection, cardCode, contractorId, false, false);
                }
                if (account != null) {
                    accountId = account.getId();
                    break;
                }
            }
        }
        if (accountId == null && settings.getCustomerLinkMode() == LinkMode.ZIstniejacymiLubZakladacNowe) {
            try {
                Account newAccount = new Account(record);
                newAccount.setId((Integer) null);
                newAccount.setContractorId(contractorId);
                newAccount.setSourceId(null);
                newAccount.save(false, connection, false);
                accountId = newAccount.getId();
                DataRecordList cards = record.getList("KartaLoj");
                if (record.hasField("CentrKartaLoj") && record.getList("CentrKartaLoj").size() > 0) {
                    cards = record.getList("CentrKartaLoj");
                }
                for (int i = 0; i < cards.size(); i++) {
                    DataRecord cardRecord = (DataRecord) cards.get(i);
                    Card card = new Card(cardRecord);
                    card.setId((Integer) null);
                    card.setAccountId(newAccount.getId());
                    card.setLinkedCardId((Integer) null);
                    card.save(false, connection, false);
                }
            } catch (DbException e) {
                logger.log(Level.SEVERE, errorPrefix() + e.getMessage(), e);
            }
        }
        return accountId;
    }

    // Saves linked store-account rows for a shop/store replication batch.
    public void saveStoreAccounts(int shopScopeId, DataRecordList records) throws Exception {
        DbConnection connection = connectionFactory.getConnection();
        StoreAccount statusStoreAccount = null;
        try {
            connection.beginTransaction();
            for (int i = 0; i < records.size(); i++) {
                statusStoreAccount = null;
                DataRecord record = (DataRecord) records.get(i);
                StoreAccount storeAccount = new StoreAccount(record);
                statusStoreAccount = storeAccount;
                Integer accountId = null;
                Integer storeId = getOptionalId(record, "SklepId");
                Shop shop = null;
                if (storeId != null && shopMap != null) {
                    shop = getStore(storeId.intValue());
                    shopScopeId = shop.getId();
                    if (!isBusy()) {
                        accountId = resolveAccountForRecord(connection, record, shop);
                    }
                } else {
                    accountId = resolveOrCreateAccount(connection, record);
                }
                storeAccount.setAccountId(accountId);
                storeAccount.setShopId(Integer.valueOf(shopScopeId));
                storeAccount.setContractorId(Integer.valueOf(DbValues.toInt(record.getValue("KontrId"))));
                storeAccount.setShopAccountId(Integer.valueOf(DbValues.toInt(record.getValue("KontoId"))));
                storeAccount.save(true, connection, false);
                HashMap existingCards = null;
                if (record.hasField("KartaLoj")) {
                    existingCards = new HashMap();
                    ArrayList cards = ShopLoyaltyCard.listForAccount(
                        connection, shopScopeId, storeAccount.getShopAccountId().intValue(), false
                    );
                    for (int j = 0; j < cards.size(); j++) {
                        ShopLoyaltyCard card = (ShopLoyaltyCard) cards.get(j);
                        existingCards.put(card.getCardId(), "1");
                    }
                    DataRecordList cardRecords = record.getList("KartaLoj");
                    for (int j = 0; j < cardRecords.size(); j++) {
                        DataRecord cardRecord = (DataRecord) cardRecords.get(j);
                        ShopLoyaltyCard loyaltyCard = new ShopLoyaltyCard(cardRecord);
                        loyaltyCard.setShopId(Integer.valueOf(shopScopeId));
                        loyaltyCard.setAccountId(Integer.valueOf(DbValues.toInt(cardRecord.getValue("KontoId"))));
                        loyaltyCard.setCardId(Integer.valueOf(DbValues.toInt(cardRecord.getValue("KartaId"))));
                        loyaltyCard.save(true, connection, false);
                        existingCards.remove(loyaltyCard.getCardId());
                    }
                }
                if (existingCards != null) {
                    Iterator cardIterator = existingCards.keySet().iterator();
                    while (cardIterator.hasNext()) {
                        Integer cardId = (Integer) cardIterator.next();
                        ShopLoyaltyCard.delete(
                            connection, shopScopeId, cardId.intValue(), false
                        );
                    }
                }
                HashMap existingLinks = null;
                if (record.hasField("PowKontLoj")) {
                    existingLinks = ShopAccountLink.mapForAccount(
                        connection, shopScopeId, storeAccount.getShopAccountId().intValue(), false
                    );
                    DataRecordList links = record.getList("PowKontLoj");
                    for (int j = 0; j < links.size(); j++) {
                        DataRecord linkRecord = (DataRecord) links.get(j);
                        ShopAccountLink link = new ShopAccountLink(linkRecord);
                        link.setShopId(Integer.valueOf(shopScopeId));
                        link.setNewAccountId(Integer.valueOf(DbValues.toInt(linkRecord.getValue("NoweKontoId"))));
                        link.setOldAccountId(Integer.valueOf(DbValues.toInt(linkRecord.getValue("StareKontoId"))));
                        if (StoreAccount.find(connection, link.getShopId().intValue(), link.getNewAccountId().intValue(), false) != null
                                && StoreAccount.find(connection, link.getShopId().intValue(), link.getLinkedAccountId().intValue(), false) != null) {
                            link.save(true, connection, false);
                        } else {
                            deferredLinks.add(link);
                        }
                        existingLinks.remove(link.getKind());
                    }
                }
                if (existingLinks != null) {
                    Iterator linkIterator = existingLinks.keySet().iterator();
                    while (linkIterator.hasNext()) {
                        Object linkKey = linkIterator.next();
                        ShopAccountLink link = (ShopAccountLink) existingLinks.get(linkKey);
                        ShopAccountLink.delete(
                            connection, shopScopeId, link.getNewAccountId().intValue(), link.getKind().intValue(), false
                        );
                    }
                }
            }
            connection.commit();
        } catch (Throwable e) {
            connection.rollback();
            String message = "[TKK1Db.zapiszKontoLojZeSklepu] ";
            if (statusStoreAccount != null) {
                message += " SklepId=" + statusStoreAccount.getShopId();
                message += " SklepKontoId=" + statusStoreAccount.getShopAccountId();
            }
            message += "\r\n" + e.getMessage();
            throw new Exception(message, e);
        } finally {
            connection.close();
        }
    }

    // Saves supplier-product links for a shop/store replication batch.
    public void saveSupplierProducts(int shopScopeId, DataRecordList records) throws Exception {
        DbConnection connection = connectionFactory.getConnection();
        try {
            connection.beginTransaction();
            for (int i = 0; i < records.size(); i++) {
                DataRecord record = (DataRecord) records.get(i);
                Integer contractorId = DbValues.toInt(record.getValue("KontrId"));
                Integer storeId = getOptionalId(record, "SklepId");
                Shop shop = null;
                if (storeId != null && shopMap != null) {
                    shop = getStore(storeId.intValue());
                    shopScopeId = shop.getId();
                }
                HashMap existingItems = null;
                boolean syncSupplierProducts = record.hasField("KontrDostawca");
                if (syncSupplierProducts) {
                    existingItems = new HashMap();
                    ResultCursor products = SklepDost.openForContractor(
                        connection, shopScopeId, contractorId.intValue(), false
                    );
                    while (products.next()) {
                        existingItems.put(products.getRow().getField("SklepTowId"), "1");
                    }
                    products.close();
                    DataRecordList links = record.getList("KontrDostawca");
                    for (int j = 0; j < links.size(); j++) {
                        DataRecord linkRecord = (DataRecord) links.get(j);
                        SklepDost supplierProduct = new SklepDost(linkRecord);
                        supplierProduct.setShopId(shopScopeId);
                        supplierProduct.setContractorId(DbValues.toInt(linkRecord.getValue("KontrId")));
                        supplierProduct.setProductId(DbValues.toInt(linkRecord.getValue("TowId")));
                        supplierProduct.save(true, connection, false);
                        existingItems.remove(Integer.valueOf(supplierProduct.getShopProductId()));
                    }
                }
                if (existingItems != null) {
                    Iterator productIterator = existingItems.keySet().iterator();
                    while (productIterator.hasNext()) {
                        Object productId = productIterator.next();
                        SklepDost.delete(
                            connection,
                            shopScopeId,
                            contractorId.intValue(),
                            ((Integer) productId).intValue(),
                            false
                        );
                    }
                }
            }
            connection.commit();
        } catch (Throwable e) {
            connection.rollback();
            throw new Exception(e.getMessage(), e);
        } finally {
            connection.close();
        }
    }

    // Resolves or creates the partner row for a replicated store contractor entry.
    private Integer resolvePartner(DbConnection connection, StoreContractor storeContractor,
            PartnerSpec partnerSpec, int partnerFlags, Shop shop, boolean kartyZapisane) throws DbException, JsonException {
        if (settings.getCustomerLinkMode() == LinkMode.NieTworzyc) {
            return null;
        }
        Integer partnerId = null;
        boolean stable = true;
        if (storeContractor.getStableFlag().intValue() == 0) {
            stable = false;
        }
        Integer localContractorId = storeContractor.getStoreContractorId();
        partnerId = StoreContractor.findContractorId(
            connection, shop.getId(), localContractorId, false
        );
        if (kartyZapisane) return partnerId;
        if (partnerId == null && partnerSpec.centralId != -1) {
            partnerId = Kontrahent.findIdByCentralId(connection, Integer.valueOf(partnerSpec.centralId), false);
        }
        if (partnerId == null && shouldUseDefaultContractor(
                storeContractor.getCardCode(),
                storeContractor.getKind().intValue(),
                storeContractor.getStatus().intValue(),
                partnerFlags
        )) {
            partnerId = Kontrahent.findIdByCentralId(connection, Integer.valueOf(settings.getStableClientsReplicationMode()), false);
        }
        String nip = "";
        if (partnerId == null) {
            nip = storeContractor.getNip();
            if (partnerSpec.nip.length() > 0) nip = partnerSpec.nip;
            String cleanNip = nip.replaceAll("[^0-9]", "");
            if (settings.replicatesCustomerValidNipOnly() && cleanNip.length() < 10) cleanNip = "";
            if (cleanNip.length() > 0) {
                partnerId = Kontrahent.findIdByNipWithStatus(connection, nip, false, false, null, stable);
            }
        }
        String kartaLoj = "";
        if (partnerId == null && settings.isCcAgreementByKth()) {
            if (partnerSpec.cardCodes.size() > 0) {
                for (int i = 0; i < partnerSpec.cardCodes.size(); i++) {
                    partnerId = Kontrahent.findIdByCardCodeWithStatus(
                        connection, (String) partnerSpec.cardCodes.get(i), false, false, null, stable
                    );
                    if (partnerId != null) break;
                }
            } else {
                kartaLoj = storeContractor.getCardCode();
                if (partnerSpec.cardCode.length() > 0) kartaLoj = partnerSpec.cardCode;
                if (kartaLoj.length() > 0) {
                    partnerId = Kontrahent.findIdByCardCodeWithStatus(connection, kartaLoj, false, false, null, stable);
                }
            }
        }
        if (nip.length() == 0 && kartaLoj.length() == 0) return partnerId;
        if (partnerId == null && settings.getCustomerLinkMode() == LinkMode.ZIstniejacymiLubZakladacNowe) {
            try {
                Kontrahent partner = new Kontrahent(storeContractor.getRecord());
                partner.setId((Integer) null);
                if (partnerSpec.cardCode.length() > 0) partner.setCardCode(partnerSpec.cardCode);
                if (partnerSpec.name.length() > 0) partner.setName(partnerSpec.name);
                if (partnerSpec.nip.length() > 0) partner.setNip(partnerSpec.nip);
                if (partnerSpec.street.length() > 0) partner.setStreet(partnerSpec.street);
                if (partnerSpec.postalCode.length() > 0) partner.setPostalCode(partnerSpec.postalCode);
                if (partnerSpec.city.length() > 0) partner.setCity(partnerSpec.city);
                if (shouldUseDefaultContractor(
                        storeContractor.getCardCode(),
                        storeContractor.getKind().intValue(),
                        storeContractor.getStatus().intValue(),
                        partnerFlags
                )) {
                    clearContractorData(partner);
                }
                partner.save(false, connection, false);
                partnerId = partner.getId();
            } catch (DbException e) {
                logger.log(Level.SEVERE, errorPrefix() + e.getMessage(), e);
            }
        }
        return partnerId;
    }

    // Resolves or creates the partner row for name/address-style replicated contractor data.
    private Integer resolvePartnerByNames(DbConnection connection, StoreContractor storeContractor,
            ArrayList nipValues, Shop shop) throws DbException, JsonException {
        if (settings.getCustomerLinkMode() == LinkMode.NieTworzyc) {
            return null;
        }
        Integer partnerId = null;
        int centralId = -1;
        Integer localContractorId = storeContractor.getLocalContractorId();
        String cardCode = storeContractor.getCardCode();
        String customerName = storeContractor.getName();
        String street = storeContractor.getStreet();
        String postalCode = storeContractor.getPostalCode();
        String city = storeContractor.getCity();
        String nip = storeContractor.getNip();
        partnerId = StoreContractor.findContractorId(
            connection, shop.getId(), localContractorId, false
        );
        if (partnerId == null) {
            if (storeContractor.getCentralId() != null) centralId = storeContractor.getCentralId();
            if (centralId != -1) {
                partnerId = Kontrahent.findIdByCentralId(connection, Integer.valueOf(centralId), false);
            }
        }
        int kontrahentStaly = 0;
        if (nipValues != null && nipValues.size() > 0) kontrahentStaly = 1;
        if (partnerId == null && shouldUseDefaultContractor(
                storeContractor.getCardCode(),
                storeContractor.getKind().intValue(),
                storeContractor.getStatus().intValue(),
                kontrahentStaly
        )) {
            partnerId = Kontrahent.findIdByCentralId(connection, Integer.valueOf(settings.getStableClientsReplicationMode()), false);
        }
        String nipKlienta = "";
        if (partnerId == null) {
            nipKlienta = storeContractor.getNip();
            if (nip.length() > 0) nipKlienta = nip;
            String cleanNip = nipKlienta.replaceAll("[^0-9]", "");
            if (settings.replicatesCustomerValidNipOnly() && cleanNip.length() < 10) cleanNip = "";
            if (cleanNip.length() > 0) {
                partnerId = Kontrahent.findIdByNip(connection, nipKlienta, false, false, null);
            }
        }
        String kartaLoj = "";
        if (partnerId == null && settings.isCcAgreementByKth()) {
            if (nipValues != null) {
                for (int i = 0; i < nipValues.size(); i++) {
                    partnerId = Kontrahent.findIdByCardCode(connection, (String) nipValues.get(i), false, false, null);
                    if (partnerId != null) break;
                }
            } else {
                kartaLoj = storeContractor.getCardCode();
                if (cardCode.length() > 0) kartaLoj = cardCode;
                if (kartaLoj.length() > 0) {
                    partnerId = Kontrahent.findIdByCardCode(connection, kartaLoj, false, false, null);
                }
            }
        }
        if (nipKlienta.length() == 0 && kartaLoj.length() == 0) return partnerId;
        if (partnerId == null && settings.getCustomerLinkMode() == LinkMode.ZIstniejacymiLubZakladacNowe) {
            try {
                Kontrahent partner = new Kontrahent(storeContractor.getRecord());
                partner.setId((Integer) null);
                if (cardCode.length() > 0) partner.setCardCode(cardCode);
                if (customerName.length() > 0) partner.setName(customerName);
                if (nip.length() > 0) partner.setNip(nip);
                if (street.length() > 0) partner.setStreet(street);
                if (postalCode.length() > 0) partner.setPostalCode(postalCode);
                if (city.length() > 0) partner.setCity(city);
                if (shouldUseDefaultContractor(
                        storeContractor.getCardCode(),
                        storeContractor.getKind().intValue(),
                        storeContractor.getStatus().intValue(),
                        kontrahentStaly
                )) {
                    clearContractorData(partner);
                }
                partner.save(false, connection, false);
                partnerId = partner.getId();
            } catch (DbException e) {
                logger.log(Level.SEVERE, errorPrefix() + e.getMessage(), e);
            }
        }
        return partnerId;
    }

    public void saveShopContractors(DataRecordList shopContractorList) throws Exception {
        DbConnection db = this.connectionFactory.getConnection();
        Shop shop = null;
        StoreContractor shopContractor = null;

        try {
            db.beginTransaction();
            
            for (int shopContractorIndex = 0; shopContractorIndex < shopContractorList.size(); ++shopContractorIndex) {
                shopContractor = null;
                shop = null;
                DataRecord dr = (DataRecord) shopContractorList.get(shopContractorIndex);
                shopContractor = new StoreContractor(dr);
                shop = this.getStore(DbValues.asInteger(dr.getValue("SklepId")));
                PartnerSpec shopContractor2 = new PartnerSpec(this);
                if (!this.centralCodesDisabled) {
                    if (dr.hasField("SklepCentrKodKarty") && dr.getValue("SklepCentrKodKarty") != null) {
                        shopContractor2.cardCode = dr.getString("SklepCentrKodKarty");
                    }

                    if (dr.hasField("SklepCentrNazwa") && dr.getValue("SklepCentrNazwa") != null) {
                        shopContractor2.name = dr.getString("SklepCentrNazwa");
                    }

                    if (dr.hasField("SklepCentrUlica") && dr.getValue("SklepCentrUlica") != null) {
                        shopContractor2.street = dr.getString("SklepCentrUlica");
                    }

                    if (dr.hasField("SklepCentrKod") && dr.getValue("SklepCentrKod") != null) {
                        shopContractor2.postalCode = dr.getString("SklepCentrKod");
                    }

                    if (dr.hasField("SklepCentrMiasto") && dr.getValue("SklepCentrMiasto") != null) {
                        shopContractor2.city = dr.getString("SklepCentrMiasto");
                    }

                    if (dr.hasField("SklepCentrNip") && dr.getValue("SklepCentrNip") != null) {
                        shopContractor2.nip = dr.getString("SklepCentrNip");
                    }

                    if (dr.hasField("SklepCentrKontrId") && dr.getValue("SklepCentrKontrId") != null) {
                        shopContractor2.centralId = DbValues.asInteger(dr.getValue("SklepCentrKontrId"));
                    }

                    if (dr.hasField("CentrKartyLoj") && dr.getList("CentrKartyLoj").size() > 0) {
                        DataRecordList shoppingCards = dr.getList("CentrKartyLoj");

                        for (int shoppingCardsIndex = 0; shoppingCardsIndex < shoppingCards.size(); ++shoppingCardsIndex) {
                            DataRecord shoppingCard = (DataRecord) shoppingCards.get(shoppingCardsIndex);
                            shopContractor2.cardCodes.add(shoppingCard.getString("KodKarty"));
                        }
                    }
                }
                
                int shoppingCard = 0;
                if (dr.hasField("CzyKartaLoj") && dr.getValue("CzyKartaLoj") != null) {
                    shoppingCard = dr.getInt("CzyKartaLoj");
                }
                
                Integer centralContractorId = this.resolvePartner(db, shopContractor, shopContractor2, shoppingCard, shop, this.isBusy());
                shopContractor.setKontrId(centralContractorId);
                shopContractor.setStoreId(shop.getId().intValue());
                String string = "";
                int cardID = 0;
                int typeID = 0;
                if (dr.hasField("KodKarty")) {
                    string = dr.getString("KodKarty");
                }

                if (this.shouldUseDefaultContractor(string, dr.getInt("Dostawca").intValue(), dr.getInt("Producent").intValue(), shoppingCard)) {
                    clearClientRecord(shopContractor);
                }

                shopContractor.save(true, db, false);
                HashMap contractorDescriptionMap = null;
                if (dr.hasField("SklepKontrOpis")) {
                    contractorDescriptionMap = new HashMap();
                    ResultCursor c = StoreContractorDescription.findByStoreAndContractor(db, shop.getId().intValue(), shopContractor.getContractorId().intValue(), false);
                    while (c.hasNext()) {
                        contractorDescriptionMap.put(c.current().getInt("Znaczenie"), "1");
                    }
                    c.close();
                    DataRecordList shopContractorDescriptions = dr.getList("SklepKontrOpis");
                    
                    for (int shopContractorDescriptionsIndex = 0; shopContractorDescriptionsIndex < shopContractorDescriptions.size(); ++shopContractorDescriptionsIndex) {
                        DataRecord shopContractorDescriptionData = (DataRecord) shopContractorDescriptions.get(shopContractorDescriptionsIndex);
                        StoreContractorDescription shopContractorDescription2 = new StoreContractorDescription(shopContractorDescriptionData);
                        shopContractorDescription2.setStoreId(shop.getId().intValue());
                        shopContractorDescription2.save(true, db, false);
                        contractorDescriptionMap.remove(Integer.valueOf(shopContractorDescription2.getMeaning()));
                    }
                }
                
                HashMap deliveriesMap = null;
                if (dr.hasField("SklepDost")) {
                    deliveriesMap = new HashMap();
                    ResultCursor c = SklepDost.queryByStoreAndContractor(db, shop.getId().intValue(), shopContractor.getContractorId().intValue(), false);
                    while (c.hasNext()) {
                        deliveriesMap.put(c.current().getInt("SklepTowId"), "1");
                    }
                    c.close();
                    
                    DataRecordList sklepDost = dr.getList("SklepDost");
                    
                    for (int shopContractorDeliveryIndex = 0; shopContractorDeliveryIndex < sklepDost.size(); ++shopContractorDeliveryIndex) {
                        DataRecord customerDeliveryData = (DataRecord) sklepDost.get(shopContractorDeliveryIndex);
                        SklepDost customerDelivery = new SklepDost(customerDeliveryData);
                        customerDelivery.setStoreId(shop.getId().intValue());
                        customerDelivery.save(true, db, false);
                        deliveriesMap.remove(Integer.valueOf(customerDelivery.getProductId()));
                    }
                }

                // Entries that were not sent again are removed from the shop
                Iterator keyIterator;
                if (contractorDescriptionMap != null) {
                    keyIterator = contractorDescriptionMap.keySet().iterator();

                    while (keyIterator.hasNext()) {
                        Integer uno = (Integer) keyIterator.next();
                        StoreContractorDescription.deleteByKeys(db, shop.getId().intValue(), shopContractor.getContractorId().intValue(), uno.intValue(), false);
                    }
                }

                if (deliveriesMap != null) {
                    keyIterator = deliveriesMap.keySet().iterator();

                    while (keyIterator.hasNext()) {
                        Integer idp = (Integer) keyIterator.next();
                        SklepDost.deleteByKey(db, shop.getId().intValue(), shopContractor.getContractorId().intValue(), idp.intValue(), false);
                    }
                }

                this.saveKontrId(shopContractor.getStoreId().intValue(), shopContractor.getContractorId().intValue());
            }

            db.commit();
        } catch (Throwable t) {
            db.rollback();
            String tex = "[TKK1Db.zapiszSklepKontrahentZeSklepu] ";
            if (shop != null) {
                tex = tex + " SklepId=" + shop.getId();
            }

            if (shopContractor != null) {
                tex = tex + " SklepKontrId=" + shopContractor.getContractorId();
            }

            tex = tex + "\r\n" + t.getMessage();
            throw new Exception(tex, t);
        } finally {
            db.close();
        }
    }

    public void saveShopRejections(DataRecordList shopRejectionList) throws Exception {
        if (!ShopRegisterNumber.isTableExists()) {
            return;
        }

        DbConnection db = this.connectionFactory.getConnection();
        Shop shop = null;
        ShopRegisterNumber shopRejection = null;

        try {
            db.beginTransaction();
            
            for (int shopRejectionIndex = 0; shopRejectionIndex < shopRejectionList.size(); ++shopRejectionIndex) {
                DataRecord shopRejectionData = (DataRecord) shopRejectionList.get(shopRejectionIndex);
                Shop currentShop = this.getStore(DbValues.asInteger(shopRejectionData.getValue("SklepId")));
                shop = currentShop;
                Integer shopContractorId = DbValues.asInteger(shopRejectionData.getValue("SklepKontrId"));
                HashMap shopRejectionMap = ShopRegisterNumber.loadByShopAndControl(db, currentShop.getId().intValue(), shopContractorId.intValue(), false);
                DataRecordList shopRejections = shopRejectionData.getList("SklepNrRej");

                for (int singleShopRejectionIndex = 0; singleShopRejectionIndex < shopRejections.size(); ++singleShopRejectionIndex) {
                    shopRejection = null;
                    shop = null;
                    DataRecord shopRejectionJsonObject = (DataRecord) shopRejections.get(singleShopRejectionIndex);
                    shopRejection = new ShopRegisterNumber(shopRejectionJsonObject);
                    shopRejection.setShopId(currentShop.getId());
                    shopRejection.save(true, db, false);
                    shopRejectionMap.remove(shopRejection.getKey());
                    HashMap shopRejectionCardMap = null;
                    if (shopRejectionJsonObject.hasField("SklepNrRejKarta")) {
                        shopRejectionCardMap = ShopRegisterCardNumber.loadByShopAndControl(db, shopRejection.getShopId().intValue(), shopRejection.getShopControlId().intValue(), false);
                        DataRecordList shopRejectionCards = shopRejectionJsonObject.getList("SklepNrRejKarta");

                        for (int singleShopRejectionCardIndex = 0; singleShopRejectionCardIndex < shopRejectionCards.size(); ++singleShopRejectionCardIndex) {
                            DataRecord shopRejectionCardJsonObject = (DataRecord) shopRejectionCards.get(singleShopRejectionCardIndex);
                            ShopRegisterCardNumber shopRejectionCard = new ShopRegisterCardNumber(shopRejectionCardJsonObject);
                            shopRejectionCard.setShopId(shopRejection.getShopId());
                            shopRejectionCard.save(true, db, false);
                            shopRejectionCardMap.remove(shopRejectionCard.getKey());
                        }
                    }

                    if (shopRejectionCardMap != null) {
                        Iterator cardIterator = shopRejectionCardMap.keySet().iterator();

                        while (cardIterator.hasNext()) {
                            Object cardKey = cardIterator.next();
                            ShopRegisterCardNumber srcn = (ShopRegisterCardNumber) shopRejectionCardMap.get(cardKey);
                            ShopRegisterCardNumber.deleteCard(db, srcn.getShopId().intValue(), srcn.getShopControlId().intValue(), srcn.getFormatName(), srcn.getCardId().intValue(), false);
                        }
                    }
                }

                Iterator numberIterator = shopRejectionMap.keySet().iterator();

                while (numberIterator.hasNext()) {
                    Object rem = numberIterator.next();
                    ShopRegisterNumber number = (ShopRegisterNumber) shopRejectionMap.get(rem);
                    ShopRegisterCardNumber.deleteByFormat(db, number.getShopId().intValue(), number.getShopControlId().intValue(), number.getFormatName(), false);
                    ShopRegisterNumber.deleteByFormat(db, number.getShopId().intValue(), number.getShopControlId().intValue(), number.getFormatName(), false);
                }
            }

            db.commit();
        } catch (Throwable t) {
            db.rollback();
            String tex = "[TKK1Db.zapiszSklepKontrahentZeSklepu] ";
            if (shop != null) {
                tex = tex + " SklepId=" + shop.getId();
            }

            if (shopRejection != null) {
                tex = tex + " SklepKontrId=" + shopRejection.getShopControlId();
                tex = tex + " NrFormat=" + shopRejection.getFormatName();
            }

            tex = tex + "\r\n" + t.getMessage();
            throw new Exception(tex, t);
        } finally {
            db.close();
        }
    }

    public void saveShopAccountsLoj(DataRecordList shopAccountLojList) throws Exception {
        DbConnection db = this.connectionFactory.getConnection();
        StoreAccount shopAccount = null;
        Shop shop = null;
        
        try {
            db.beginTransaction();
            
            for (int shopAccountLojIndex = 0; shopAccountLojIndex < shopAccountLojList.size(); ++shopAccountLojIndex) {
                shopAccount = null;
                DataRecord shopAccountLoj = (DataRecord) shopAccountLojList.get(shopAccountLojIndex);
                shopAccount = new StoreAccount(shopAccountLoj);
                shop = this.getStore(DbValues.asInteger(shopAccountLoj.getValue("SklepId")));
                int centralKontoId = -1;
                ArrayList shoppingCards = null;
                DataRecordList shoppingCardRecords = null;
                if (shopAccountLoj.hasField("SklepKartaLoj")) {
                    shoppingCardRecords = shopAccountLoj.getList("SklepKartaLoj");
                }

                if (!this.centralCodesDisabled) {
                    if (shopAccountLoj.hasField("SklepCentrKontoId") && shopAccountLoj.getValue("SklepCentrKontoId") != null) {
                        centralKontoId = DbValues.asInteger(shopAccountLoj.getValue("SklepCentrKontoId"));
                    }

                    if (shopAccountLoj.hasField("CentrKartaLoj") && shopAccountLoj.getList("CentrKartaLoj").size() > 0) {
                        shoppingCardRecords = shopAccountLoj.getList("CentrKartaLoj");
                    }
                }

                if (shoppingCardRecords != null) {
                    shoppingCards = new ArrayList();

                    for (int shopAccountLojCardsIndex = 0; shopAccountLojCardsIndex < shoppingCardRecords.size(); ++shopAccountLojCardsIndex) {
                        DataRecord shopAccountLojCardData = (DataRecord) shoppingCardRecords.get(shopAccountLojCardsIndex);
                        ShopLoyaltyCard lojCard = new ShopLoyaltyCard(shopAccountLojCardData);
                        shoppingCards.add(lojCard);
                    }
                }

                Integer shopAccountCentrKontoId = this.resolveStoreAccount(db, shopAccount, centralKontoId, shoppingCards, shop, this.isBusy());
                shopAccount.setAccountId(shopAccountCentrKontoId);
                shopAccount.setStoreId(shop.getId());
                shopAccount.save(true, db, false);
                HashMap shopAccountLojCardsMap = null;
                if (shopAccountLoj.hasField("SklepKartaLoj")) {
                    shopAccountLojCardsMap = new HashMap();
                    ArrayList accounts = ShopLoyaltyCard.listByAccount(db, shop.getId().intValue(), shopAccount.getStoreAccountId().intValue(), false);

                    for (int accountsIndex = 0; accountsIndex < accounts.size(); ++accountsIndex) {
                        ShopLoyaltyCard shopAccountLojCard = (ShopLoyaltyCard) accounts.get(accountsIndex);
                        shopAccountLojCardsMap.put(shopAccountLojCard.getCardId(), "1");
                    }

                    DataRecordList shopAccountLojCards = shopAccountLoj.getList("SklepKartaLoj");

                    for (int shopAccountLojCardsListIndex = 0; shopAccountLojCardsListIndex < shopAccountLojCards.size(); ++shopAccountLojCardsListIndex) {
                        DataRecord shopAccountLojCard = (DataRecord) shopAccountLojCards.get(shopAccountLojCardsListIndex);
                        ShopLoyaltyCard shopAccountLojLojCard = new ShopLoyaltyCard(shopAccountLojCard);
                        shopAccountLojLojCard.setShopId(shop.getId());
                        shopAccountLojLojCard.save(true, db, false);
                        shopAccountLojCardsMap.remove(shopAccountLojLojCard.getCardId());
                    }
                }

                Iterator keyIterator;
                if (shopAccountLojCardsMap != null) {
                    keyIterator = shopAccountLojCardsMap.keySet().iterator();

                    while (keyIterator.hasNext()) {
                        Integer cardId = (Integer) keyIterator.next();
                        ShopLoyaltyCard.deleteCard(db, shop.getId().intValue(), cardId.intValue(), false);
                    }
                }

                HashMap shopAccountAccountLinksMap = null;
                if (shopAccountLoj.hasField("SklepPowKontLoj")) {
                    shopAccountAccountLinksMap = ShopAccountLink.loadAll(db, shop.getId().intValue(), shopAccount.getStoreAccountId().intValue(), false);
                    DataRecordList shopAccountAccountLinksList = shopAccountLoj.getList("SklepPowKontLoj");

                    for (int shopAccountAccountLinksListIndex = 0; shopAccountAccountLinksListIndex < shopAccountAccountLinksList.size(); ++shopAccountAccountLinksListIndex) {
                        DataRecord shopAccountAccountLinksData = (DataRecord) shopAccountAccountLinksList.get(shopAccountAccountLinksListIndex);
                        ShopAccountLink spka = new ShopAccountLink(shopAccountAccountLinksData);
                        spka.setShopId(shop.getId());
                        // Links whose accounts are not stored yet are saved later
                        if (StoreAccount.findByKeys(db, spka.getShopId().intValue(), spka.getNewAccountId().intValue(), false) != null && StoreAccount.findByKeys(db, spka.getShopId().intValue(), spka.getOldAccountId().intValue(), false) != null) {
                            spka.save(true, db, false);
                        } else {
                            this.deferredLinks.add(spka);
                        }

                        shopAccountAccountLinksMap.remove(spka.getKind());
                    }
                }

                if (shopAccountAccountLinksMap != null) {
                    keyIterator = shopAccountAccountLinksMap.keySet().iterator();

                    while (keyIterator.hasNext()) {
                        Object spka2 = keyIterator.next();
                        ShopAccountLink link = (ShopAccountLink) shopAccountAccountLinksMap.get(spka2);
                        ShopAccountLink.deleteLink(db, shop.getId().intValue(), link.getNewAccountId().intValue(), link.getKind().intValue(), false);
                    }
                }

                this.saveKontoId(shopAccount.getStoreId().intValue(), shopAccount.getStoreAccountId().intValue());
            }

            db.commit();
        } catch (Throwable t) {
            db.rollback();
            String tex = "[TKK1Db.zapiszSklepKontoLojZeSklepu] ";
            if (shopAccount != null) {
                tex = tex + " SklepId=" + shopAccount.getStoreId();
                tex = tex + " SklepKontoId=" + shopAccount.getStoreAccountId();
            } else if (shop != null) {
                tex = tex + " SklepId=" + shop.getId();
            }

            tex = tex + "\r\n" + t.getMessage();
            throw new Exception(tex, t);
        } finally {
            db.close();
        }
    }

    private DataRecordList collectMissingShopGoods(DbConnection db, DataRecordList shopGoodsList, int index) throws Exception {
        JsonArray brakTowId = new JsonArray(JsonType.STRUCT);

        for (int shopGoodsListIndex = index; shopGoodsListIndex < shopGoodsList.size(); ++shopGoodsListIndex) {
            DataRecord shopGoods = (DataRecord) shopGoodsList.get(shopGoodsListIndex);
            Integer shopId = DbValues.asInteger(shopGoods.getValue("SklepId"));
            Shop shop = this.getStore(shopId.intValue());
            if (shopGoods.hasField("SklepDost")) {
                DataRecordList shopGoodsDeliveryList = shopGoods.getList("SklepDost");
                
                for (int shopGoodsDeliveryListIndex = 0; shopGoodsDeliveryListIndex < shopGoodsDeliveryList.size(); ++shopGoodsDeliveryListIndex) {
                    DataRecord shopGoodsDeliveryData = (DataRecord) shopGoodsDeliveryList.get(shopGoodsDeliveryListIndex);
                    Integer sklepTowarId = DbValues.asInteger(shopGoodsDeliveryData.getValue("SklepTowId"));
                    if (DbUtil.queryOne(db, "select SklepTowId from SklepTowar where SklepId=" + Integer.toString(shop.getId().intValue()) + " and SklepTowId=" + sklepTowarId.toString(), DbUtil.defaultArgs(), null, false) == null) {
                        ResultMap brakTowIdEl = new ResultMap();
                        brakTowIdEl.put("SklepId", shopId);
                        brakTowIdEl.put("SklepTowId", sklepTowarId);
                        brakTowId.add(brakTowIdEl);
                    }
                }
            }
        }

        return brakTowId;
    }

    public DataRecord saveShopGoods(boolean treatAsError, DataRecordList shopGoodsList) throws Exception {
        DbConnection db = this.connectionFactory.getConnection();
        try {
            db.beginTransaction();
            for (int shopGoodsListIndex = 0; shopGoodsListIndex < shopGoodsList.size(); ++shopGoodsListIndex) {
                DataRecord shopGoodsData = (DataRecord) shopGoodsList.get(shopGoodsListIndex);
                Integer shopId = DbValues.asInteger(shopGoodsData.getValue("SklepId"));
                Integer shopContractorId = DbValues.asInteger(shopGoodsData.getValue("SklepKontrId"));
                Shop shop = this.getStore(shopId.intValue());
                HashMap siMap = null;
                if (shopGoodsData.hasField("SklepDost")) {
                    siMap = new HashMap();
                    ResultCursor r = SklepDost.queryByStoreAndContractor(db, shop.getId().intValue(), shopContractorId.intValue(), false);
                    while (r.hasNext()) {
                        siMap.put(r.current().getInt("SklepTowId"), "1");
                    }
                    r.close();
                    DataRecordList supplyList = shopGoodsData.getList("SklepDost");
                    for (int supplyIndex = 0; supplyIndex < supplyList.size(); ++supplyIndex) {
                        DataRecord supplyData = (DataRecord) supplyList.get(supplyIndex);
                        SklepDost record = new SklepDost(supplyData);
                        record.setStoreId(shop.getId().intValue());
                        try {
                            record.save(true, db, false);
                        } catch (Throwable saveEx) {
                            db.rollback();
                            // Unless told otherwise, report the goods missing in the shop instead of failing
                            if (!treatAsError) {
                                DataRecordList brakTowIdList = this.collectMissingShopGoods(db, shopGoodsList, shopGoodsListIndex);
                                if (brakTowIdList.size() > 0) {
                                    ResultMap result = new ResultMap();
                                    result.put("BrakTowId", brakTowIdList);
                                    return result;
                                }
                            }
                            throw saveEx;
                        }
                        siMap.remove(Integer.valueOf(record.getProductId()));
                    }
                }
                if (siMap != null) {
                    Iterator it = siMap.keySet().iterator();
                    while (it.hasNext()) {
                        Integer producer = (Integer) it.next();
                        SklepDost.deleteByKey(db, shop.getId().intValue(), shopContractorId.intValue(), producer.intValue(), false);
                    }
                }
            }
            db.commit();
            return new ResultMap();
        } catch (Throwable failure) {
            if (db.isTransactionActive()) {
                db.rollback();
            }
            throw new Exception(failure.getMessage(), failure);
        } finally {
            db.close();
        }
    }

    public void saveArticleLink(int shopId, DataRecord shopArticleData) throws Exception {
        DbConnection db = null;
        try {
            db = this.connectionFactory.getConnection();
            ShopArticle shopArticle = new ShopArticle(shopArticleData);
            Integer sklepTemp = this.getOptionalId(shopArticleData, "SklepId");
            if (sklepTemp != null && this.shopMap != null) {
                Shop shop = this.getStore(sklepTemp.intValue());
                shopId = shop.getId();
            }
            shopArticle.setShopId(shopId);
            shopArticle.setArtId(DbValues.asInteger(shopArticleData.getValue("ArtId")));
            if (ShopArticle.isEnabled() && shopArticleData.hasField("GlownyTowId") && shopArticleData.getValue("GlownyTowId") != null) {
                int shopItemId = DbValues.asInteger(shopArticleData.getValue("GlownyTowId"));
                shopArticle.setMainItemId(Integer.valueOf(shopItemId));
                // The main item is not in the shop yet, so the link is cleared and remembered
                if (!ShopItem.exists(db, Integer.valueOf(shopArticle.getShopId()), Integer.valueOf(shopItemId), false)) {
                    this.pendingItems.add(shopArticle.getArtId());
                    shopArticle.setMainItemId(null);
                }
            }
            db.beginTransaction();
            shopArticle.save(true, db, false);
            db.commit();
        } catch (Throwable t) {
            db.rollback();
            throw new Exception(t.getMessage(), t);
        } finally {
            db.close();
        }
    }

    public void saveShopArticle(DataRecord shopArticleData) throws Exception {
        ShopArticle shopArticle = new ShopArticle(shopArticleData);
        Shop shop = this.getStore(DbValues.asInteger(shopArticleData.getValue("SklepId")));
        shopArticle.setShopId(shop.getId().intValue());
        DbConnection db = this.connectionFactory.getConnection();
        
        try {
            db.beginTransaction();
            shopArticle.save(true, db, false);
            db.commit();
        } catch (Throwable t) {
            db.rollback();
            throw new Exception(t.getMessage(), t);
        } finally {
            db.close();
        }
    }

    public void saveSubstitutes(int sklepId, DataRecord article) throws Exception {
        if (!ShopSubstitute.getTableExists()) {
            return;
        }

        DbConnection db = null;

        try {
            db = this.connectionFactory.getConnection();
            ShopSubstitute shopArticle = new ShopSubstitute(article);
            Integer sklepTemp = this.getOptionalId(article, "SklepId");
            if (sklepTemp != null && this.shopMap != null) {
                Shop shop = this.getStore(sklepTemp.intValue());
                sklepId = shop.getId();
            }

            shopArticle.setShopId(Integer.valueOf(sklepId));
            shopArticle.setSubstituteId(Integer.valueOf(DbValues.asInteger(article.getValue("ZmId"))));
            shopArticle.setReplacementId(null);
            if (article.getValue("CentrZmId") != null) {
                shopArticle.setReplacementId(Integer.valueOf(DbValues.asInteger(article.getValue("CentrZmId"))));
            }

            HashMap substitutionMap = StoreItemSubstitute.loadByStoreItem(db, shopArticle.getShopId().intValue(), shopArticle.getReplacementId().intValue(), false);
            db.flush();
            shopArticle.save(true, db, false);
            DataRecordList substitutes = article.getList("TowZamiennik");

            for (int substitutionIndex = 0; substitutionIndex < substitutes.size(); ++substitutionIndex) {
                DataRecord substitutionData = (DataRecord) substitutes.get(substitutionIndex);
                StoreItemSubstitute substitution = new StoreItemSubstitute(substitutionData);
                substitution.setSklepId(sklepId);
                substitution.setSklepZmId(shopArticle.getReplacementId());
                substitution.setSklepTowId(DbValues.asInteger(substitutionData.getValue("TowId")));
                substitution.save(true, db, false);
                substitutionMap.remove(Integer.valueOf(substitution.getSklepTowId()));
            }

            Iterator substitutionIterator = substitutionMap.keySet().iterator();

            while (substitutionIterator.hasNext()) {
                Integer s = (Integer) substitutionIterator.next();
                StoreItemSubstitute.deleteRecord(db, shopArticle.getShopId().intValue(), s.intValue(), false);
            }

            db.commit();
        } catch (Throwable t) {
            if (db.isTransactionActive()) {
                db.rollback();
            }

            throw new Exception(t.getMessage(), t);
        } finally {
            if (db != null) {
                db.close();
            }

        }
    }

    public void saveNodeWithParent(DataRecord dr) throws DbException {
        DbConnection db = null;

        try {
            db = this.connectionFactory.getConnection();
            Integer nodeId = null;
            nodeId = Assortment.findIdByName(db, dr.getString("Nazwa"), false);
            Assortment shopGroup = new Assortment(dr);
            if (nodeId != null) {
                shopGroup.setId(nodeId);
            } else {
                shopGroup.setId((Integer) null);
            }

            shopGroup.save(true, db, false);
            String p = dr.getString("RodzicAsNazwa");
            if (p != null && p.length() > 0) {
                try {
                    Integer parent = Assortment.findIdByName(db, p, false);
                    if (parent != null) {
                        PlatnikEntry platnikEntry = new PlatnikEntry();
                        platnikEntry.setNodeId(shopGroup.getId());
                        platnikEntry.setParentCode(Integer.toString(parent.intValue()));
                        platnikEntry.setType(Integer.valueOf(1052));
                        platnikEntry.setRelation("TREE_PARENT");
                        platnikEntry.save(true, db, false);
                    } else {
                        // Parent not stored yet; resolved later by flushDeferredParents
                        this.documentsByKey.put(shopGroup.getId(), p);
                    }
                } catch (Throwable parentError) {
                    parentError.printStackTrace();
                }
            } else {
                PlatnikEntry.insertRelation(db, 1052, shopGroup.getId().intValue(), "TREE_PARENT", false);
            }
        } catch (DataAccessException accessError) {
            throw new DbException(accessError.getMessage(), accessError);
        } catch (JsonException jsonError) {
            throw new DbException(jsonError.getMessage(), jsonError);
        } finally {
            if (db != null) {
                db.close();
            }

        }

    }

    public void flushDeferredParents() throws DbException {
        DbConnection db = null;

        try {
            db = this.connectionFactory.getConnection();
            Iterator nodeIterator = this.documentsByKey.keySet().iterator();

            while (nodeIterator.hasNext()) {
                Integer nodeId = (Integer) nodeIterator.next();
                String parentName = (String) this.documentsByKey.get(nodeId);
                if (parentName != null && parentName.length() > 0) {
                    try {
                        Integer par = Assortment.findIdByName(db, parentName, false);
                        if (par != null) {
                            PlatnikEntry platnikEntryP = new PlatnikEntry();
                            platnikEntryP.setNodeId(nodeId);
                            platnikEntryP.setParentCode(Integer.toString(par.intValue()));
                            platnikEntryP.setType(Integer.valueOf(1052));
                            platnikEntryP.setRelation("TREE_PARENT");
                            platnikEntryP.save(true, db, false);
                        }
                    } catch (Throwable parentError) {
                        parentError.printStackTrace();
                    }
                } else {
                    PlatnikEntry.insertRelation(db, 1052, nodeId.intValue(), "TREE_PARENT", false);
                }
            }
        } catch (DataAccessException accessError) {
            throw new DbException(accessError.getMessage(), accessError);
        } finally {
            if (db != null) {
                db.close();
            }

        }

    }

    private Integer linkShopProduct(DbConnection connection, ShopItem shopItem, ArrayList shopCodes, int centralId, String explicitCode, String prefix,
            Shop shop, boolean lookupOnly) throws Exception {
        Integer shopTowId = null;

        if (this.settings.getGoodsLinkMode() == LinkMode.NieTworzyc) {
            return null;
        }
        try {
            Object obj = null;
            ShopLink acode = null;
            String key = "";
            ArrayList unassigned = new ArrayList();
            ArrayList assigned = new ArrayList();

            // Is SklepTow already linked?
            shopTowId = shopItem.getShopTowId();
            Integer productId = ShopItem.findTowId(connection, shop.getId(), shopTowId, false);
            if (lookupOnly) {
                return productId;
            }
            if (productId == null && centralId != -1) {
                productId = Product.findByCentralId(connection, centralId, false);
                if (productId != null) {
                    acode = new ShopLink();
                    acode.setValue(Integer.toString(productId.intValue()) + ";C" + Integer.toString(centralId));
                }
            }
            String st = "";
            String otherst = "";
            Integer lookupOnly1 = null;

            if (!this.settings.linksGoodsToOne()) {
                lookupOnly1 = shop.getId();
            }
            if (productId == null) {
                ArrayList candidates = new ArrayList();
                String str = this.getCodePrefix();
                for (int i = 0; i < shopCodes.size(); ++i) {
                    ShopProductCode shopCode = (ShopProductCode) shopCodes.get(i);
                    String code = shopCode.getCode();
                    if (shopCode.getType() == 0) {
                        otherst = code;
                    }
                    // short and in-store codes get the prefix
                    if (code.length() < 8 || code.startsWith("2")) {
                        code = prefix + code;
                    }
                    candidates.add(code);
                    if (shopCode.getType() == 0) {
                        st = code;
                    }
                }
                if (explicitCode.length() > 0) {
                    String shopcode = explicitCode;
                    otherst = shopcode;
                    if (shopcode.length() < 8 || shopcode.startsWith("2")) {
                        if (str.length() > 0) {
                            shopcode = str + shopcode;
                        } else {
                            shopcode = prefix + shopcode;
                        }
                    }
                    st = shopcode;
                    candidates.clear();
                    candidates.add(shopcode);
                }
                if (candidates.size() > 0) {
                    String[] codes = new String[candidates.size()];
                    for (int i = 0; i < candidates.size(); ++i) {
                        codes[i] = (String) candidates.get(i);
                    }
                    ProductMatch result = Product.findByCodes(connection, codes, false, false, lookupOnly1);
                    if (result != null) {
                        productId = result.getProductId();
                        acode = new ShopLink();
                        acode.setValue(Integer.toString(productId.intValue()) + ";K" + result.getCode());
                    }
                }
            }
            boolean found = false;
            if (productId != null) {
                switch (this.settings.getGoodsLinkCodeCompletion()) {
                    case PrzyKazdejAktualizacjiDanychTowaruZeSklepu: {
                        found = true;
                        break;
                    }
                    case TylkoPrzyTworzeniuNowegoPowiazania: {
                        if (centralId != -1) break;
                        found = true;
                    }
                }
                if (found) {
                    ResultCursor cursor = ProductCode.selectByProduct(connection, productId.intValue(), false);
                    while (cursor.next()) {
                        ProductCode it = new ProductCode(cursor.getRow());
                        PendingProductCode pending = new PendingProductCode(this);
                        pending.productCode = it;
                        pending.deleteFirst = false;
                        pending.productId = productId;
                        assigned.add(pending);
                    }
                    cursor.close();
                    Product entry = Product.load(connection, productId.intValue(), StoreFlags.getPriceChangeFlag(), false);
                    key = entry.getName();
                    if (st.length() == 0) {
                        st = entry.getMainCode();
                    }
                }
            }
            if (productId == null && (this.settings.getGoodsLinkMode() == LinkMode.ZIstniejacymiLubZakladacNowe || this.settings.getGoodsLinkMode() == LinkMode.ZIstniejacymiLubZakladacNoweTylkoDlaKodowDozwolonych && this.settings.isCodeValidForReplication(otherst, null))) {
                Product newProduct = new Product(shopItem.getProductData(), StoreFlags.getPriceChangeFlag());
                newProduct.setDescription("");
                newProduct.setShortName("");
                newProduct.setCategoryId((Integer) null);
                newProduct.setMainCode(st);
                Integer unitId = UnitOfMeasure.findId(connection, shopItem.getUnitName(), false);
                if (unitId == null) {
                    unitId = UnitOfMeasure.getDefaultId(connection, false);
                }
                newProduct.setUnitId(unitId);
                boolean id = false;
                if (Product.findIdByCode(connection, newProduct.getMainCode(), false) != null) {
                    id = true;
                }
                // the code is already taken, generate a new one
                if (id) {
                    newProduct.setMainCode(Product.generateCode(connection, this.defaultGroup));
                }
                String assortmentName = shopItem.getAssortmentName();
                Integer assortmentId = null;
                try {
                    assortmentId = this.resolveAssortment(connection, this.settings, assortmentName, ImportContext.WgUstawienCentrali);
                } catch (DbException e) {
                    logger.log(Level.SEVERE, "Blad uzgodnienia asortymentu dla towaru o SklepId=" + shop.getId() + ", SklepTowId=" + DbValues.toInt(shopItem.getShopTowId()), e);
                }
                if (assortmentId == null) {
                    logger.log(Level.SEVERE, "Brak asortymentu dla towaru o SklepId=" + shop.getId() + ", SklepTowId=" + DbValues.toInt(shopItem.getShopTowId()) + ", wczytuje asortyment o najnizszym id");
                    assortmentId = Assortment.findLowestId(connection, false);
                    if (assortmentId == null) {
                        logger.log(Level.SEVERE, "Brak asortymentów w bazie, zakładam domyślny");
                        assortmentId = Assortment.createDefault(connection, false);
                    }
                    if (assortmentId == null) {
                        logger.log(Level.SEVERE, "Nieudana proba zalozenia asortymentu domyslnego");
                    }
                }
                newProduct.setAssortmentId(assortmentId);
                newProduct.setManufacturerId((Integer) null);
                newProduct.setBrandId((Integer) null);
                newProduct.setWeighable(0);
                newProduct.setService(0);
                newProduct.setBlocked(0);
                newProduct.setFractional(0);
                newProduct.setNoDiscount(0);
                newProduct.setSerialTracking(0);
                if (shopItem.getSupplierRef() != null) {
                    Integer basecode = DbValues.toInteger(shopItem.getSupplierRef());
                    newProduct.setSupplierId(Kontrahent.findId(connection, shop.getId(), basecode, false));
                }
                try {
                    newProduct.setExternalId((Integer) null);
                    this.ensureStockHelper();
                    newProduct.setShortName(this.codeGenerator.generate(connection, newProduct.getFullName(), newProduct.getName(), new String[0], 0, true, 0, false));
                    newProduct.save(true, connection, false);
                    key = newProduct.getName();
                    productId = newProduct.getId();
                    acode = new ShopLink();
                    acode.setValue(Integer.toString(productId) + ";N");
                    if (shopItem.getPackagingTowId() != null) {
                        Integer packaging = ShopItem.findTowId(connection, shop.getId(), DbValues.toInt(shopItem.getPackagingTowId()), false);
                        PackagingLink newLink = new PackagingLink();
                        newLink.setProductId(productId);
                        newLink.setQuantity(Money.of(shopItem.getPackagingQuantity()));
                        newLink.setType(shopItem.getPackagingType());
                        if (packaging != null) {
                            newLink.setPackagingId(packaging);
                            newLink.save(true, connection, false);
                        } else {
                            // the packaging is not linked yet, finish this later
                            newLink.setPackagingId(DbValues.toInt(shopItem.getPackagingTowId()));
                            this.pendingPackLinks.add(new AttributeTask(this, newLink, shop.getId()));
                        }
                    }
                    if (this.profileSettings.getPackagingMode() == ProfileSettings.COPY_PACKAGINGS) {
                        HashMap opakTowary = StoreItemPackaging.loadByStoreItem(connection, shopItem.getShopId(), shopItem.getShopTowId(), false);
                        Iterator iterator = opakTowary.keySet().iterator();
                        while (iterator.hasNext()) {
                            String keystring = (String) iterator.next();
                            StoreItemPackaging opakTowaru = (StoreItemPackaging) opakTowary.get(keystring);
                            Integer intPacking = ShopItem.findTowId(connection, opakTowaru.getShopId(), DbValues.toInt(opakTowaru.getPackagingTowId()), false);
                            ProductPackaging pckShop = new ProductPackaging(opakTowaru.getData(false));
                            pckShop.setProductId(productId);
                            if (intPacking != null) {
                                pckShop.setPackagingId(intPacking);
                                pckShop.save(true, connection, false);
                                continue;
                            }
                            pckShop.setPackagingId(DbValues.toInt(opakTowaru.getPackagingTowId()));
                            this.pendingUnitPackLinks.add(new PendingUnitRelation(this, pckShop, shop.getId()));
                        }
                    }
                    if (this.attributeList == null) {
                        this.loadRecords();
                    }
                    for (int i = 0; i < this.attributeList.size(); ++i) {
                        PeriodCheck wsac = new PeriodCheck();
                        wsac.setProductId(newProduct.getId());
                        wsac.setAttributeId(((AttributeRecord) this.attributeList.get(i)).getId());
                        wsac.setDefaultValue(Money.ZERO);
                        wsac.setMinValue(Money.ZERO);
                        wsac.setMaxValue(Money.ZERO);
                        wsac.setValue(Money.ZERO);
                        wsac.setLowerLimit(Money.ZERO);
                        wsac.setUpperLimit(Money.ZERO);
                        wsac.save(false, connection, false);
                    }
                    found = true;
                } catch (DbException eact) {
                    logger.log(Level.SEVERE, errorPrefix() + eact.getMessage(), eact);
                } catch (Exception eact) {
                    logger.log(Level.SEVERE, errorPrefix() + eact.getMessage(), eact);
                }
            }
            if (found) {
                HashMap vector = new HashMap();
                for (int i = 0; i < assigned.size(); ++i) {
                    vector.put(Integer.valueOf(((PendingProductCode) assigned.get(i)).productCode.getPosition()), "");
                }
                int i = 0;
                while (i < shopCodes.size()) {
                    ProductCode it = new ProductCode(((ShopProductCode) shopCodes.get(i)).getData());
                    String code = it.getCode();
                    if (code.length() < 8 || code.startsWith("2")) {
                        it.setCode(prefix + code);
                    }
                    it.setShortCode("");
                    it.setPosition(-1);
                    if (it.getKind() == 0 || it.getCode().equalsIgnoreCase(st)) {
                        ++i;
                        continue;
                    }
                    PendingProductCode pendingCode = new PendingProductCode(this);
                    pendingCode.productCode = it;
                    pendingCode.deleteFirst = false;
                    unassigned.add(pendingCode);
                    ++i;
                }
                // drop codes that already belong to another product
                for (i = 0; i < unassigned.size(); ++i) {
                    Integer aktcod = Product.findIdByCode(connection, ((PendingProductCode) unassigned.get(i)).productCode.getCode(), false);
                    if (aktcod == null || aktcod.equals(productId)) continue;
                    unassigned.remove(i);
                    --i;
                }
                for (i = 0; i < unassigned.size(); ++i) {
                    ProductCode found1 = ((PendingProductCode) unassigned.get(i)).productCode;
                    for (int j = 0; j < assigned.size(); ++j) {
                        if (!ProductCode.isSame(found1, ((PendingProductCode) assigned.get(j)).productCode)) continue;
                        unassigned.remove(i);
                        --i;
                        break;
                    }
                }
                for (i = 0; i < unassigned.size(); ++i) {
                    ProductCode product1 = ((PendingProductCode) unassigned.get(i)).productCode;
                    for (int j = 0; j < assigned.size(); ++j) {
                        ProductCode found1 = ((PendingProductCode) assigned.get(j)).productCode;
                        if (!product1.getCode().equalsIgnoreCase(found1.getCode())) continue;
                        product1.setShortCode(found1.getShortCode());
                        product1.setPosition(found1.getPosition());
                        break;
                    }
                }
                for (i = 0; i < unassigned.size(); ++i) {
                    ProductCode itPendingCode = ((PendingProductCode) unassigned.get(i)).productCode;
                    if (itPendingCode.getShortCode().length() != 0) continue;
                    String[] generationCodes = new String[assigned.size() + unassigned.size()];
                    for (int k = 0; k < assigned.size(); ++k) {
                        generationCodes[k] = ((PendingProductCode) assigned.get(k)).productCode.getShortCode();
                    }
                    for (int k = 0; k < unassigned.size(); ++k) {
                        generationCodes[k + assigned.size()] = ((PendingProductCode) unassigned.get(k)).productCode.getShortCode();
                    }
                    this.ensureStockHelper();
                    itPendingCode.setShortCode(this.codeGenerator.generate(connection, key, itPendingCode.getShortCode(), generationCodes, 1, true, productId, false));
                }
                for (i = 0; i < unassigned.size(); ++i) {
                    ProductCode itemProductCode = ((PendingProductCode) unassigned.get(i)).productCode;
                    itemProductCode.setProductId(productId);
                    int j = itemProductCode.getPosition();
                    // take the first free position
                    if (j == -1) {
                        for (int k = 1; k < 1000; ++k) {
                            if (vector.containsKey(Integer.valueOf(k))) continue;
                            vector.put(Integer.valueOf(k), "");
                            j = k;
                            break;
                        }
                    }
                    if (j <= -1) continue;
                    itemProductCode.setPosition(j);
                    itemProductCode.save(true, connection, false);
                }
            }
            if (acode != null && shopTowId != null) {
                this.saveLinkStatus(connection, acode, shopTowId, shop.getId());
            }
            return productId;
        } catch (Throwable eact) {
            String string = "[powiazSklepTowar] SklepId=" + shop.getId();
            if (shopTowId != null) {
                string = string + ", SklepTowId=" + shopTowId;
            }
            string = string + "\r\n";
            throw new Exception(string + eact.getMessage(), eact);
        }
    }

    // Finds the central product for a shop product (by existing link, central id or code)
    // and, when the settings allow it, creates a new one; also synchronizes additional codes.
    private Integer findOrCreateProduct(DbConnection connection, DataRecord record, String prefix, Shop shop)
            throws Exception {
        Integer productId = null;
        ShopLink linkStatus = null;
        String code = "";
        String mainCode = "";
        int centralId = -1;
        boolean shouldSync = false;
        Integer searchShopId = null;
        Integer shopTowId = null;
        ArrayList extraCodes = new ArrayList();
        ArrayList existingCodes = new ArrayList();

        if (this.settings.getGoodsLinkMode() == LinkMode.NieTworzyc) {
            return null;
        }

        if (productId == null) {
            shopTowId = DbValues.toInt(record.getValue("TowId"));
            productId = ShopItem.findProductId(connection, shop.getId(), shopTowId, false);
        }

        if (record.hasField("CentrTowId") == true) {
            if (record.getValue("CentrTowId") != null) {
                centralId = DbValues.toInt(record.getValue("CentrTowId"));
            }
        }

        if (productId == null && centralId != -1) {
            productId = Product.findIdByCentralId(connection, Integer.valueOf(centralId), false);
            if (productId != null) {
                linkStatus = new ShopLink();
                linkStatus.setValue(Integer.toString(productId.intValue()) + ";C"
                        + Integer.toString(centralId));
            }
        }

        if (!this.settings.linksGoodsToOne()) {
            searchShopId = shop.getId();
        }

        if (productId == null) {
            ArrayList codes = new ArrayList();
            String codePrefix = getCodePrefix();
            String candidate = record.getString("Kod");
            if (candidate.length() < 8 || candidate.startsWith("2")) {
                if (codePrefix.length() > 0) {
                    candidate = codePrefix + candidate;
                }
                else {
                    candidate = prefix + candidate;
                }
            }

            codes.add(candidate);
            mainCode = candidate;

            if (codes.size() > 0) {
                String[] codeArray = new String[codes.size()];
                for (int i2 = 0; i2 < codes.size(); ++i2) {
                    codeArray[i2] = (String) codes.get(i2);
                }

                ProductMatch match = Product.findByCodes(connection, codeArray, false, false,
                        searchShopId);
                if (match != null) {
                    productId = match.getProductId();
                    linkStatus = new ShopLink();
                    linkStatus.setValue(Integer.toString(productId.intValue()) + ";K"
                            + match.getCode());
                }
            }
        }

        if (productId != null) {
            switch (this.settings.getGoodsLinkCodeCompletion()) {
            case TylkoPrzyTworzeniuNowegoPowiazania:
                if (centralId == -1) {
                    shouldSync = true;
                }
                break;
            case PrzyKazdejAktualizacjiDanychTowaruZeSklepu:
                shouldSync = true;
                break;
            default:
                break;
            }

            if (shouldSync) {
                ResultCursor codeCursor = ProductCode.listForProduct(connection, productId.intValue(), false);
                while (codeCursor.next()) {
                    ProductCode existingCode = new ProductCode(codeCursor.getRecord());
                    PendingProductCode pending = new PendingProductCode(this);
                    pending.code = existingCode;
                    pending.fromDb = false;
                    pending.productId = productId;
                    existingCodes.add(pending);
                }
                codeCursor.close();
                Product existingProduct = Product.load(connection, productId.intValue(), StoreFlags.defaults(),
                        false);
                code = existingProduct.getShortCode();
                if (mainCode.length() == 0) {
                    mainCode = existingProduct.getMainCode();
                }
            }
        }

        if (productId == null && this.settings.getGoodsLinkMode() == LinkMode.ZIstniejacymiLubZakladacNowe) {
            Product product = new Product(record, StoreFlags.defaults());
            product.setExternalCode("");
            product.setShortCode("");
            product.setCirculationVersion((Integer) null);
            product.setMainCode(mainCode);
            Integer productUnitId = UnitOfMeasure.findIdByName(connection, record.getString("JMNazwa"), false);
            if (productUnitId == null) {
                productUnitId = UnitOfMeasure.findDefaultId(connection, false);
            }
            product.setUnitId(productUnitId);
            boolean codeInUse = false;
            if (Product.findIdByCode(connection, product.getMainCode(), false) != null) {
                codeInUse = true;
            }

            if (codeInUse) {
                product.setMainCode(Product.generateMainCode(connection, this.defaultGroup));
            }

            Integer assortment = null;
            String assortmentName = record.getString("AsortNazwa");

            try {
                assortment = resolveAssortment(connection, this.settings, assortmentName,
                        ImportContext.WgUstawienCentrali);
            }
            catch (DbException e) {
                this.logger.log(Level.SEVERE, "Blad uzgodnienia asortymentu dla towaru o SklepId="
                        + shop.getId() + ", SklepTowId=" + DbValues.toInt(record.getValue("TowId")),
                        e);
            }
            if (assortment == null) {
                this.logger.log(Level.SEVERE,
                        "Brak asortymentu dla towaru o SklepId=" + shop.getId() + ", SklepTowId="
                                + DbValues.toInt(record.getValue("TowId")) + ", wczytuje asortyment o najnizszym id");
                assortment = Assortment.findLowestId(connection, false);
                if (assortment == null) {
                    this.logger.log(Level.SEVERE, "Brak asortymentów w bazie, zakładam domyślny");
                    assortment = Assortment.createDefault(connection, false);
                }
                if (assortment == null) {
                    this.logger.log(Level.SEVERE, "Nieudana proba zalozenia asortymentu domyslnego");
                }
            }
            product.setAssortmentId(assortment);
            product.setCategoryId((Integer) null);
            product.setParentId((Integer) null);
            product.setWeighed(0);
            product.setSerialTracked(0);
            product.setDeposit(0);
            product.setFractional(0);
            product.setBlocked(0);
            product.setHidden(0);
            DataRecordList linkRecords = record.getList("Powiazanie");
            DataRecord linkRecord = null;
            if (linkRecords.size() > 0) {
                linkRecord = (DataRecord) linkRecords.get(0);
            }
            DataRecordList packagingRecords = null;
            if (this.profileSettings.getMode() == ProfileSettings.PACKAGING_MODE && record.hasList("TowOpak")) {
                packagingRecords = record.getList("TowOpak");
            }
            if (record.getValue("Producent") != null) {
                Integer producerId = DbValues.toInteger(record.getValue("Producent"));
                product.setProducerId(Kontrahent.findProducerId(connection, this.currentShop.getId(), producerId, false));
            }
            try {
                product.setId((Integer) null);
                ensureStockHelper();
                product.setShortCode(this.codeGenerator.generate(connection, product.getShortCodeBase(),
                        product.getShortCode(), new String[0], 0, true, 0, false));
                product.save(true, connection, false);
                code = product.getShortCode();
                productId = product.getId();
                linkStatus = new ShopLink();
                linkStatus.setValue(Integer.toString(productId.intValue()) + ";N");

                if (linkRecord != null) {
                    PackagingLink packLink = new PackagingLink(linkRecord);
                    packLink.setProductId(productId);
                    Integer linkedId = ShopItem.findProductId(connection, this.currentShop.getId(),
                            packLink.getShopItemId(), false);
                    if (linkedId != null) {
                        packLink.setLinkedProductId(linkedId);
                        packLink.save(true, connection, false);
                    }
                    else {
                        this.pendingPackLinks.add(new AttributeTask(this, packLink,
                                this.currentShop.getId()));
                    }
                }
                if (packagingRecords != null) {
                    for (int i4 = 0; i4 < packagingRecords.size(); ++i4) {
                        DataRecord dataRecord = (DataRecord) packagingRecords.get(i4);
                        ProductPackaging packaging = new ProductPackaging(dataRecord);
                        packaging.setProductId(productId);
                        Integer itemId = ShopItem.findProductId(connection, this.currentShop.getId(),
                                packaging.getShopItemId(), false);
                        if (itemId != null) {
                            packaging.setPackagingProductId(itemId);
                            packaging.save(true, connection, false);
                        }
                        else {
                            this.pendingUnitPackLinks.add(new PendingUnitRelation(this, packaging,
                                    this.currentShop.getId()));
                        }

                    }
                }
                if (this.attributeList == null) {
                    loadRecords();
                }
                for (int i4 = 0; i4 < this.attributeList.size(); ++i4) {
                    PeriodCheck periodCheck = new PeriodCheck();
                    periodCheck.setProductId(product.getId());
                    AttributeRecord attributeItem = (AttributeRecord) this.attributeList.get(i4);
                    periodCheck.setAttributeId(attributeItem.getId());
                    periodCheck.setOpeningValue(Money.ZERO);
                    periodCheck.setMinValue(Money.ZERO);
                    periodCheck.setMaxValue(Money.ZERO);
                    periodCheck.setCurrentValue(Money.ZERO);
                    periodCheck.setReservedValue(Money.ZERO);
                    periodCheck.setOrderedValue(Money.ZERO);
                    periodCheck.save(false, connection, false);
                }

                shouldSync = true;
            }
            catch (DbException dbException) {
                this.logger.log(Level.SEVERE, errorPrefix() + dbException.getMessage(),
                        dbException);
            }
            catch (Exception e) {
                this.logger.log(Level.SEVERE, errorPrefix() + e.getMessage(), e);
            }
        }

        if (shouldSync) {
            HashMap usedNumbers = new HashMap(); // numbers already taken by this product's codes
            for (int i3 = 0; i3 < existingCodes.size(); i3++) {
                PendingProductCode extra = (PendingProductCode) existingCodes.get(i3);
                usedNumbers.put(extra.code.getNumber(), "");
            }
            DataRecordList kodDod = record.getList("KodDod");
            for (int i3 = 0; i3 < kodDod.size(); i3++) {
                DataRecord record2 = (DataRecord) kodDod.get(i3);
                ProductCode extra = new ProductCode(record2);

                String kod = extra.getCode();
                if (kod.length() < 8 || kod.startsWith("2")) {
                    kod = prefix + kod;
                    extra.setCode(kod);
                }
                extra.setShortCode("");
                extra.setNumber(Integer.valueOf(-1));

                PendingProductCode pendingExtra = new PendingProductCode(this);
                pendingExtra.code = extra;
                pendingExtra.fromDb = false;
                extraCodes.add(pendingExtra);
            }

            // drop codes that belong to another product or repeat the main code
            for (int i = 0; i < extraCodes.size(); i++) {

                Integer productId2 = Product.findIdByCode(connection, ((PendingProductCode) extraCodes.get(i))
                        .code.getCode(), false);
                if (productId2 != null && !productId2.equals(productId)
                        || ((PendingProductCode) extraCodes.get(i)).code.getCode().equalsIgnoreCase(
                                mainCode)) {
                    extraCodes.remove(i);
                    i--;
                }
            }

            for (int i3 = 0; i3 < extraCodes.size(); i3++) {
                ProductCode extra = ((PendingProductCode) extraCodes.get(i3)).code;
                for (int i4 = 0; i4 < existingCodes.size(); i4++) {
                    ProductCode existingCode = ((PendingProductCode) existingCodes.get(i4)).code;
                    if (ProductCode.isSame(extra, existingCode)) {
                        extraCodes.remove(i3);
                        i3--;
                        break;
                    }
                }
            }

            for (int i = 0; i < extraCodes.size(); i++) {
                ProductCode productCode = ((PendingProductCode) extraCodes.get(i)).code;

                for (int j = 0; j < existingCodes.size(); j++) {
                    ProductCode productCode2 = ((PendingProductCode) existingCodes.get(j)).code;
                    if (productCode.getCode().equalsIgnoreCase(productCode2.getCode())) {
                        productCode.setShortCode(productCode2.getShortCode());
                        productCode.setNumber(productCode2.getNumber());
                        break;
                    }
                }
            }

            for (int i = 0; i < extraCodes.size(); i++) {
                ProductCode code2 = ((PendingProductCode) extraCodes.get(i)).code;
                if (code2.getShortCode().length() == 0) {
                    String[] takenShortCodes = new String[existingCodes.size() + extraCodes.size()];
                    for (int i2 = 0; i2 < existingCodes.size(); i2++) {
                        takenShortCodes[i2] = ((PendingProductCode) existingCodes.get(i2)).code.getShortCode();
                    }
                    for (int i2 = 0; i2 < extraCodes.size(); i2++) {
                        takenShortCodes[i2 + existingCodes.size()] = ((PendingProductCode) extraCodes
                                .get(i2)).code.getShortCode();
                    }
                    ensureStockHelper();
                    code2.setShortCode(this.codeGenerator.generate(connection, code, code2.getShortCode(),
                            takenShortCodes, 1, true, productId.intValue(), false));
                }
            }

            for (int i = 0; i < extraCodes.size(); i++) {
                ProductCode code2 = ((PendingProductCode) extraCodes.get(i)).code;
                code2.setProductId(productId);
                int id = code2.getNumber();
                if (id == -1) {
                    // take the first free number
                    for (int i22 = 1; i22 < 1000; i22++) {
                        if (!usedNumbers.containsKey(i22)) {
                            id = i22;
                            usedNumbers.put(id, "");
                            break;
                        }
                    }
                }
                if (id > -1) {
                    code2.setNumber(Integer.valueOf(id));
                    code2.save(true, connection, false);
                }
            }
        }

        if (linkStatus != null && shopTowId != null) {
            saveLinkStatus(connection, linkStatus, shopTowId, shop.getId());
        }

        return productId;
    }

    // Retries product-packaging links that were waiting for their shop item.
    public void retryPendingPackagingLinks() throws DbException {
        String pendingPrefix = " Ilo\u015b\u0107 zaleg\u0142ych powi\u0105za\u0144 ";

        DbConnection dbConnection = this.connectionFactory.getConnection();
        try {
            for (int i1 = 0; i1 < this.pendingPackLinks.size(); i1++) {
                AttributeTask attributeTask = (AttributeTask) this.pendingPackLinks.get(i1);
                Integer linkedId = ShopItem.findProductId(dbConnection, attributeTask.shopId,
                        attributeTask.link.getShopItemId(), false);
                if (linkedId != null) {
                    attributeTask.link.setLinkedProductId(linkedId);
                    attributeTask.link.save(true, dbConnection, false);
                    this.pendingPackLinks.remove(i1);
                    i1--;
                }
            }
            if (this.pendingPackLinks.size() > 0) {
                this.logger.log(Level.INFO, getDatabaseKey() + pendingPrefix
                        + "towar-opakowanie: " + this.pendingPackLinks.size());
            }

            for (int i1 = 0; i1 < this.pendingUnitPackLinks.size(); i1++) {
                PendingUnitRelation relation = (PendingUnitRelation) this.pendingUnitPackLinks.get(i1);
                Integer linkedId = ShopItem.findProductId(dbConnection, relation.shopId,
                        relation.packaging.getShopItemId(), false);
                if (linkedId != null) {
                    relation.packaging.setPackagingProductId(linkedId);
                    relation.packaging.save(true, dbConnection, false);
                    this.pendingUnitPackLinks.remove(i1);
                    i1--;
                }
            }
            if (this.pendingUnitPackLinks.size() > 0) {
                this.logger.log(Level.INFO, getDatabaseKey() + pendingPrefix
                        + "towar-opakowanie jedn.: " + this.pendingUnitPackLinks.size());
            }


        }
        finally {
            dbConnection.close();
        }
    }

    // Retries shop product - addon links that were waiting for their shop item.
    public void retryPendingAddonLinks() throws DbException {
        DbConnection dbConnection = this.connectionFactory.getConnection();
        try {

            for (int i1 = 0; i1 < this.firstList.size(); ++i1) {
                ShopProductAddon shopProductAddon = (ShopProductAddon) this.firstList.get(i1);
                if (ShopItem.exists(dbConnection, this.currentShop.getId(), shopProductAddon.getShopItemId(), false)) {
                    shopProductAddon.save(true, dbConnection, false);
                    this.firstList.remove(i1);
                    i1--;
                }
            }
            if (this.firstList.size() > 0) {
                this.logger.log(Level.INFO, getDatabaseKey()
                        + " Ilosc zaleglych powiazan skleptowar-dodatek: " + this.firstList.size());
            }
        }
        finally {
            dbConnection.close();
        }
    }

    // Retries item packaging links that were waiting for their shop item.
    public void retryPendingItemPackagingLinks() throws DbException {
        DbConnection dbConnection = this.connectionFactory.getConnection();
        try {

            for (int i1 = 0; i1 < this.fourthList.size(); ++i1) {
                StoreItemPackaging storeItemPackaging = (StoreItemPackaging) this.fourthList.get(i1);
                if (ShopItem.exists(dbConnection, this.currentShop.getId(),
                        storeItemPackaging.getShopItemId(), false)) {
                    storeItemPackaging.save(true, dbConnection, false);
                    this.fourthList.remove(i1);
                    i1--;
                }
            }
            if (this.fourthList.size() > 0) {
                this.logger.log(Level.INFO, getDatabaseKey()
                        + " Ilosc zaleglych powiazan towopak: " + this.fourthList.size());
            }
        }
        finally {
            dbConnection.close();
        }
    }

    // Retries loyalty account links that were waiting for their accounts.
    public void retryPendingLoyaltyAccountLinks() throws Exception {
        DbConnection dbConnection = this.connectionFactory.getConnection();
        try {
            StoreAccount account = null;

            for (int i1 = 0; i1 < this.deferredLinks.size(); ++i1) {
                ShopAccountLink shopAccountLink = (ShopAccountLink) this.deferredLinks.get(i1);
                if ((StoreAccount.find(dbConnection, shopAccountLink.getShopId().intValue(),
                        shopAccountLink.getAccountId().intValue(), false) != null)
                        && (StoreAccount.find(dbConnection,
                                shopAccountLink.getShopId().intValue(), shopAccountLink.getLinkedAccountId().intValue(), false) != null)) {
                    shopAccountLink.save(true, dbConnection, false);
                    this.deferredLinks.remove(i1);
                    i1--;
                }
            }
            if (this.deferredLinks.size() > 0) {
                this.logger.log(Level.INFO, getDatabaseKey()
                        + " Ilo\u015b\u0107 zaleg\u0142ych powi\u0105za\u0144 sklep kont loj.: " + this.deferredLinks.size());
            }

            for (int i1 = 0; i1 < this.pendingKontoLojLinks.size(); ++i1) {
                KontoPowiazanie kp = (KontoPowiazanie) this.pendingKontoLojLinks.get(i1);
                account = StoreAccount.find(dbConnection,
                        this.currentShop.getId().intValue(), kp.getShopAccountId().intValue(), false);
                if (account != null) {
                    kp.setAccountId(account.getAccountId());
                    kp.save(true, dbConnection, false);
                    this.pendingKontoLojLinks.remove(i1);
                    i1--;
                }
            }

            if (this.pendingKontoLojLinks.size() > 0) {
                Level level = Level.INFO;
                String message = getDatabaseKey()
                        + " Ilo\u015b\u0107 zaleg\u0142ych powi\u0105za\u0144 konto loj - konto loj: "
                        + this.pendingKontoLojLinks.size();
                this.logger.log(level, message);
            }
        }
        finally {
            dbConnection.close();
        }
    }

    // Retries shop product - shop article links that were waiting for their shop item.
    public void retryPendingArticleLinks() throws DbException {
        DbConnection dbConnection = this.connectionFactory.getConnection();
        try {


            for (int i1 = 0; i1 < this.pendingItems.size(); ++i1) {
                ShopArticle shopArticleLink = (ShopArticle) this.pendingItems.get(i1);
                if (ShopItem.exists(dbConnection, this.currentShop.getId(),
                        shopArticleLink.getShopItemId(), false)) {
                    shopArticleLink.save(true, dbConnection, false);
                    this.pendingItems.remove(i1);
                    i1--;
                }
            }


            if (this.pendingItems.size() > 0) {
                this.logger.log(Level.INFO, getDatabaseKey()
                        + " Ilosc zaleglych powiazan skleptowar-sklepartykul: " + this.pendingItems.size());
            }
        }
        finally {
            dbConnection.close();
        }
    }

    private Integer resolveAssortment(DbConnection connection, ReplicationSettings settingsArg, String name, ImportContext context)
            throws DbException {
        Integer assortmentId = null;
        Integer defaultId = null;

        try {
            defaultId = Integer.parseInt(ConfigReader.read(connection,
                    ConfigKeys.pcmparDomyslnyAsortyment));

            if (Assortment.load(connection, defaultId.intValue(), false) == null) {
                defaultId = null;
            }
        }
        catch (Throwable e1) {
            this.logger.log(Level.SEVERE, "Blad odczytu domyslnego asortymentu", e1);
        }

        AssortmentReplication assortmentReplication = settingsArg.getCentralAssortmentReplication();

        switch (context) {
        case NarzucajZCentrali:
            assortmentReplication = AssortmentReplication.WszystkieTowaryZnajdzAsortymentLubDodajBrakujacy;
            break;

        case NieNarzucajZCentrali:
            assortmentReplication = AssortmentReplication.NoweTowaryZawszeDoDomyslnegoAsortymentu;
            break;
        }
        Assortment newAssortment;
        switch (assortmentReplication) {
        case NoweTowaryZawszeDoDomyslnegoAsortymentu:
            if (defaultId == null) {
                assortmentId = Assortment.findLowestId(connection, false);
                if (assortmentId == null) {
                    this.logger.log(Level.SEVERE, "Brak asortymentów w bazie, zakładam domyślny");
                    assortmentId = Assortment.createDefault(connection, false);
                }
                if (assortmentId == null) {
                    this.logger.log(Level.SEVERE, "Nieudana pr\u00f3ba za\u0142o\u017cenia asortymentu domy\u015blnego");
                }
            }
            else {
                assortmentId = defaultId;
            }

            break;
        case NoweTowaryZnajdzAsortymentLubWezDomyslny:
            assortmentId = Assortment.findIdByName(connection, name, false);
            if (assortmentId == null) {
                if (defaultId == null) {
                    assortmentId = Assortment.findLowestId(connection, false);
                    if (assortmentId == null) {
                        this.logger.log(Level.SEVERE, "Brak asortymentów w bazie, zakładam domyślny");
                        assortmentId = Assortment.createDefault(connection, false);
                    }
                    if (assortmentId == null) {
                        this.logger.log(Level.SEVERE, "Nieudana pr\u00f3ba za\u0142o\u017cenia asortymentu domy\u015blnego");
                    }
                }
                else {
                    assortmentId = defaultId;
                }
            }

            break;
        case NoweTowaryZnajdzAsortymentLubDodajBrakujacy:
            assortmentId = Assortment.findIdByName(connection, name, false);
            if (assortmentId == null) {
                newAssortment = new Assortment();
                newAssortment.setName(name);
                newAssortment.setDefaultMarkup(Money.ZERO);
                newAssortment.setMinMarkup(Money.ZERO);
                newAssortment.setMaxMarkup(Money.ZERO);
                newAssortment.setKind(0);
                newAssortment.setStatus(0);
                newAssortment.setOptions(0);
                newAssortment.save(true, connection, false);
                assortmentId = newAssortment.getId();
            }
            break;
        case WszystkieTowaryZnajdzAsortymentLubDodajBrakujacy:
            assortmentId = Assortment.findIdByName(connection, name, false);
            if (assortmentId == null) {
                newAssortment = new Assortment();
                newAssortment.setName(name);
                newAssortment.setDefaultMarkup(Money.ZERO);
                newAssortment.setMinMarkup(Money.ZERO);
                newAssortment.setMaxMarkup(Money.ZERO);
                newAssortment.setKind(0);
                newAssortment.setStatus(0);
                newAssortment.setOptions(0);
                newAssortment.save(true, connection, false);
                assortmentId = newAssortment.getId();
            }
            break;
        }

        return assortmentId;
    }

    public void saveStoreItemsFullData(DataRecordList items) throws Exception {
        ShopItem currentItem = null;
        Shop currentShop = null;
        DbConnection conn = connectionFactory.getConnection();
        try {
            conn.beginTransaction();
            for (int i = 0; i < items.size(); i++) {
                currentItem = null;
                currentShop = null;
                DataRecord itemRecord = (DataRecord) items.get(i);
                ShopItem storeItem = new ShopItem(itemRecord);
                currentItem = storeItem;
                Shop shop = getStore(ColumnMapFactory.toInt(itemRecord.getValue("SklepId")));
                currentShop = shop;
                Shop operator = getStore(ColumnMapFactory.toInt(itemRecord.getValue("SklepId")));
                int centralItemId = -1;
                String centralCode = "";
                if (!centralCodesDisabled) {
                    if (itemRecord.hasField("SklepCentrTowId") && itemRecord.getValue("SklepCentrTowId") != null) {
                        centralItemId = ColumnMapFactory.toInt(itemRecord.getValue("SklepCentrTowId"));
                    }
                    if (itemRecord.hasField("SklepCentrKod") && itemRecord.getValue("SklepCentrKod") != null) {
                        centralCode = itemRecord.getString("SklepCentrKod");
                    }
                }
                ShopItem lookupItem = new ShopItem(itemRecord);
                ArrayList codes = new ArrayList<>();
                DataRecordList codeRecords = itemRecord.getList("SklepTowKod");
                for (int j = 0; j < codeRecords.size(); j++) {
                    codes.add(new ShopProductCode((DataRecord) codeRecords.get(j)));
                }
                storeItem.setItemId(linkShopProduct(conn, lookupItem, codes, centralItemId, centralCode,
                        operator.getContractor(), shop, isBusy()));
                storeItem.setShopId(shop.getId().intValue());
                // sequences already stored, so that the ones missing from the input can be deleted
                HashMap sequences = new HashMap<>();
                ResultCursor codeCursor = ShopProductCode.findAll(conn, shop.getId().intValue(),
                        storeItem.getStoreItemId().intValue(), false);
                while (codeCursor.next()) {
                    sequences.put(codeCursor.getRecord().getInteger("Kolejnosc"), "1");
                }
                codeCursor.close();
                HashMap noteSequences = new HashMap<>();
                ResultCursor noteCursor = ShopNote.findAll(conn, shop.getId().intValue(),
                        storeItem.getStoreItemId().intValue(), false);
                while (noteCursor.next()) {
                    noteSequences.put(noteCursor.getRecord().getInteger("Kolejnosc"), "1");
                }
                noteCursor.close();
                boolean inserted = storeItem.save(true, conn, false);
                int maxSequence = -1;
                for (int j = 0; j < codes.size(); j++) {
                    ShopProductCode code = (ShopProductCode) codes.get(j);
                    code.setShopId(shop.getId().intValue());
                    code.save(inserted, conn, false);
                    sequences.remove(Integer.valueOf(code.getSequence()));
                    if (code.getSequence() > maxSequence) {
                        maxSequence = code.getSequence();
                    }
                }
                Iterator codeIterator = sequences.keySet().iterator();
                while (codeIterator.hasNext()) {
                    ShopProductCode.delete(conn, shop.getId().intValue(), storeItem.getStoreItemId().intValue(),
                            ((Integer) codeIterator.next()).intValue(), false);
                }
                DataRecordList noteRecords = itemRecord.getList("SklepNotatki");
                for (int j = 0; j < noteRecords.size(); j++) {
                    DataRecord row = (DataRecord) noteRecords.get(j);
                    ShopNote note = new ShopNote(row);
                    note.setShopId(shop.getId().intValue());
                    note.save(inserted, conn, false);
                    noteSequences.remove(Integer.valueOf(note.getSequence()));
                }
                Iterator noteIterator = noteSequences.keySet().iterator();
                while (noteIterator.hasNext()) {
                    ShopNote.delete(conn, shop.getId().intValue(), storeItem.getStoreItemId().intValue(),
                            ((Integer) noteIterator.next()).intValue(), false);
                }
                DataRecordList stockRecords = itemRecord.getList("SklepIstw");
                for (int j = 0; j < stockRecords.size(); j++) {
                    DataRecord row = (DataRecord) stockRecords.get(j);
                    ShopItemStock stock = new ShopItemStock(row);
                    stock.setShopId(shop.getId().intValue());
                    stock.save(inserted, conn, false);
                }
                if (ShopProductAddon.isSupported() && itemRecord.hasField("SklepTowDodatek")) {
                    HashMap additions = new HashMap<>();
                    ResultCursor additionCursor = ShopProductAddon.findAll(conn, shop.getId().intValue(),
                            storeItem.getStoreItemId().intValue(), false);
                    while (additionCursor.next()) {
                        DataRecord row = additionCursor.getRecord();
                        ShopProductAddon addition = new ShopProductAddon(row);
                        additions.put(addition.getKey(), addition);
                    }
                    additionCursor.close();
                    DataRecordList additionRecords = itemRecord.getList("SklepTowDodatek");
                    for (int j = 0; j < additionRecords.size(); j++) {
                        DataRecord row = (DataRecord) additionRecords.get(j);
                        ShopProductAddon addition = new ShopProductAddon(row);
                        addition.setShopId(shop.getId());
                        // additions whose item is not in the shop yet are kept for later
                        if (ShopItem.exists(conn, shop.getId(), addition.getAddedItemId(), false)) {
                            addition.save(true, conn, false);
                        } else {
                            firstList.add(addition);
                        }
                        additions.remove(addition.getKey());
                    }
                    Iterator additionIterator = additions.keySet().iterator();
                    while (additionIterator.hasNext()) {
                        ShopProductAddon.delete(conn, shop.getId().intValue(), storeItem.getStoreItemId().intValue(),
                                ((Integer) additionIterator.next()).intValue(), false);
                    }
                }
                saveTowId(storeItem.getShopId().intValue(), storeItem.getStoreItemId().intValue());
            }
            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            String message = "[TKK1Db.zapiszSklepTowarZeSklepuPelneDane] ";
            if (currentShop != null) {
                message = message + " SklepId=" + currentShop.getId();
            }
            if (currentItem != null) {
                message = message + " SklepTowId=" + currentItem.getStoreItemId();
            }
            String fullMessage = message + "\r\n" + e.getMessage();
            throw new Exception(fullMessage, e);
        } finally {
            conn.close();
        }
    }

    public void saveItemsFullData(int shopId, DataRecordList items, ImportContext context) throws Exception {
        DbConnection conn = connectionFactory.getConnection();
        ShopItem currentItem = null;
        try {
            conn.beginTransaction();
            for (int i = 0; i < items.size(); i++) {
                currentItem = null;
                DataRecord itemRecord = (DataRecord) items.get(i);
                ShopItem storeItem = new ShopItem(itemRecord);
                currentItem = storeItem;
                Integer storeItemId = null;
                Object previous = null;
                Integer sourceShopId = getOptionalId(itemRecord, "SklepId");
                if (sourceShopId != null && shopMap != null) {
                    Shop shop = getStore(sourceShopId.intValue());
                    Shop operator = getStore(sourceShopId.intValue());
                    shopId = shop.getId();
                    if (!isBusy()) {
                        storeItemId = findOrCreateProduct(conn, itemRecord, operator.getContractor(), shop);
                    }
                } else {
                    storeItemId = resolveStoreItem(conn, shopId, itemRecord, context).productId;
                }
                storeItem.setItemId(storeItemId);
                storeItem.setShopId(shopId);
                storeItem.setShopItemId(ColumnMapFactory.toInt(itemRecord.getValue("TowId")));
                if (itemRecord.hasField("Producent") && itemRecord.getValue("Producent") != null) {
                    storeItem.setProducerId(Integer.valueOf(ColumnMapFactory.toInt(itemRecord.getValue("Producent"))));
                } else {
                    storeItem.setProducerId((Integer) null);
                }
                storeItem.setUnitName(itemRecord.getString("JMNazwa"));
                storeItem.setUnitPrecision(itemRecord.getInteger("JMPrecyzja").intValue());
                storeItem.setAssortmentName(itemRecord.getString("AsortNazwa"));
                if (itemRecord.hasField("KategoriaNazwa") && itemRecord.getValue("KategoriaNazwa") != null) {
                    storeItem.setCategoryName(itemRecord.getString("KategoriaNazwa"));
                } else {
                    storeItem.setCategoryName("");
                }
                if (itemRecord.hasField("ArtId") && itemRecord.getValue("ArtId") != null) {
                    storeItem.setArticleId(Integer.valueOf(ColumnMapFactory.toInt(itemRecord.getValue("ArtId"))));
                } else {
                    storeItem.setArticleId((Integer) null);
                }
                storeItem.setPackagingId((Integer) null);
                storeItem.setQuantityInPackage(Money.DEFAULT);
                storeItem.setTandem(0);
                DataRecordList links = itemRecord.getList("Powiazanie");
                if (links.size() > 0) {
                    DataRecord link = (DataRecord) links.get(0);
                    storeItem.setPackagingId(Integer.valueOf(ColumnMapFactory.toInt(link.getValue("OpakId"))));
                    storeItem.setQuantityInPackage(Money.valueOf(link.getNumber("IleWOpak")));
                    storeItem.setTandem(link.getInteger("Tandem").intValue());
                }
                // sequences already stored, so that the ones missing from the input can be deleted
                HashMap sequences = new HashMap<>();
                ResultCursor codeCursor = ShopProductCode.findAll(conn, shopId, storeItem.getStoreItemId().intValue(), false);
                while (codeCursor.next()) {
                    sequences.put(codeCursor.getRecord().getInteger("Kolejnosc"), "1");
                }
                codeCursor.close();
                HashMap noteSequences = new HashMap<>();
                ResultCursor noteCursor = ShopNote.findAll(conn, shopId, storeItem.getStoreItemId().intValue(), false);
                while (noteCursor.next()) {
                    noteSequences.put(noteCursor.getRecord().getInteger("Kolejnosc"), "1");
                }
                noteCursor.close();
                boolean inserted = storeItem.save(true, conn, false);
                DataRecordList extraCodes = itemRecord.getList("KodDod");
                int maxSequence = -1;
                for (int j = 0; j < extraCodes.size(); j++) {
                    DataRecord row = (DataRecord) extraCodes.get(j);
                    ShopProductCode code = new ShopProductCode(row);
                    code.setShopId(shopId);
                    code.setStoreItemId(storeItem.getStoreItemId().intValue());
                    code.setCodeKind(1);
                    code.save(inserted, conn, false);
                    sequences.remove(Integer.valueOf(code.getSequence()));
                    if (code.getSequence() > maxSequence) {
                        maxSequence = code.getSequence();
                    }
                }
                // the main code goes after the additional ones
                maxSequence++;
                ShopProductCode mainCode = new ShopProductCode();
                mainCode.setShopId(shopId);
                mainCode.setStoreItemId(storeItem.getStoreItemId().intValue());
                mainCode.setSequence(maxSequence);
                mainCode.setCode(itemRecord.getString("Kod"));
                mainCode.setCodeKind(0);
                mainCode.setShortName(itemRecord.getString("Skrot"));
                mainCode.setPriceLevel(itemRecord.getInteger("PoziomCen").intValue());
                mainCode.setPluPrefix(itemRecord.getInteger("PrefPLU").intValue());
                mainCode.setQuantity(Money.DEFAULT);
                if (itemRecord.hasField("KodGlownyCentralny")) {
                    mainCode.setCentralMainCode(itemRecord.getInteger("KodGlownyCentralny"));
                }
                mainCode.save(inserted, conn, false);
                sequences.remove(Integer.valueOf(mainCode.getSequence()));
                Iterator codeIterator = sequences.keySet().iterator();
                while (codeIterator.hasNext()) {
                    ShopProductCode.delete(conn, shopId, storeItem.getStoreItemId().intValue(),
                            ((Integer) codeIterator.next()).intValue(), false);
                }
                DataRecordList noteRecords = itemRecord.getList("Notatki");
                for (int j = 0; j < noteRecords.size(); j++) {
                    DataRecord row = (DataRecord) noteRecords.get(j);
                    ShopNote note = new ShopNote(row);
                    note.setShopId(shopId);
                    note.setProductId(ColumnMapFactory.toInt(row.getValue("TowId")));
                    note.save(inserted, conn, false);
                    noteSequences.remove(Integer.valueOf(note.getSequence()));
                }
                Iterator noteIterator = noteSequences.keySet().iterator();
                while (noteIterator.hasNext()) {
                    ShopNote.delete(conn, shopId, storeItem.getStoreItemId().intValue(),
                            ((Integer) noteIterator.next()).intValue(), false);
                }
                DataRecordList stockRecords = itemRecord.getList("Istw");
                for (int j = 0; j < stockRecords.size(); j++) {
                    DataRecord row = (DataRecord) stockRecords.get(j);
                    ShopItemStock stock = new ShopItemStock(row);
                    stock.setShopId(shopId);
                    stock.setProductId(ColumnMapFactory.toInt(row.getValue("TowId")));
                    stock.setWarehouseId(ColumnMapFactory.toInt(row.getValue("MagId")));
                    stock.save(inserted, conn, false);
                }
                if (StoreItemPackaging.isSupported() && itemRecord.hasField("TowOpak")) {
                    HashMap packagings = StoreItemPackaging.loadMap(conn, shopId, storeItem.getStoreItemId().intValue(), false);
                    DataRecordList packagingRecords = itemRecord.getList("TowOpak");
                    for (int j = 0; j < packagingRecords.size(); j++) {
                        DataRecord row = (DataRecord) packagingRecords.get(j);
                        StoreItemPackaging packaging = new StoreItemPackaging(row);
                        packaging.setShopId(Integer.valueOf(shopId));
                        packaging.setProductId(Integer.valueOf(ColumnMapFactory.toInt(row.getValue("TowId"))));
                        packaging.setPackagingId(Integer.valueOf(ColumnMapFactory.toInt(row.getValue("OpakId"))));
                        // packagings whose item is not in the shop yet are kept for later
                        if (ShopItem.exists(conn, Integer.valueOf(shopId), packaging.getPackagingItemId(), false)) {
                            packaging.save(true, conn, false);
                        } else {
                            fourthList.add(packaging);
                        }
                        packagings.remove(StoreItemPackaging.keyOf(packaging));
                    }
                    for (Object key : packagings.keySet()) {
                        StoreItemPackaging stale = (StoreItemPackaging) packagings.get(key);
                        StoreItemPackaging.delete(conn, stale.getShopId().intValue(), stale.getStoreItemId().intValue(),
                                stale.getPackagingId().intValue(), stale.getSequence(), false);
                    }
                }
                if (ShopProductAddon.isSupported() && itemRecord.hasField("TowDodatek")) {
                    HashMap additions = new HashMap<>();
                    ResultCursor additionCursor = ShopProductAddon.findAll(conn, shopId,
                            storeItem.getStoreItemId().intValue(), false);
                    while (additionCursor.next()) {
                        DataRecord row = additionCursor.getRecord();
                        ShopProductAddon addition = new ShopProductAddon(row);
                        additions.put(addition.getKey(), addition);
                    }
                    additionCursor.close();
                    DataRecordList additionRecords = itemRecord.getList("TowDodatek");
                    for (int j = 0; j < additionRecords.size(); j++) {
                        DataRecord row = (DataRecord) additionRecords.get(j);
                        ShopProductAddon addition = new ShopProductAddon(row);
                        addition.setShopId(Integer.valueOf(shopId));
                        addition.setProductId(Integer.valueOf(ColumnMapFactory.toInt(row.getValue("TowId"))));
                        addition.setAddedItemId(Integer.valueOf(ColumnMapFactory.toInt(row.getValue("DodTowId"))));
                        if (ShopItem.exists(conn, Integer.valueOf(shopId), addition.getAddedItemId(), false)) {
                            addition.save(true, conn, false);
                        } else {
                            firstList.add(addition);
                        }
                        additions.remove(addition.getKey());
                    }
                    Iterator additionIterator = additions.keySet().iterator();
                    while (additionIterator.hasNext()) {
                        ShopProductAddon.delete(conn, shopId, storeItem.getStoreItemId().intValue(),
                                ((Integer) additionIterator.next()).intValue(), false);
                    }
                }
                if (StoreItemLoss.isSupported() && itemRecord.hasField("TowStraty")) {
                    HashMap losses = new HashMap<>();
                    ResultCursor lossCursor = StoreItemLoss.findAll(conn, shopId, storeItem.getStoreItemId().intValue(), false);
                    while (lossCursor.next()) {
                        DataRecord row = lossCursor.getRecord();
                        StoreItemLoss loss = new StoreItemLoss(row);
                        losses.put(loss.getSequence(), loss);
                    }
                    lossCursor.close();
                    DataRecordList lossRecords = itemRecord.getList("TowStraty");
                    for (int j = 0; j < lossRecords.size(); j++) {
                        DataRecord row = (DataRecord) lossRecords.get(j);
                        StoreItemLoss loss = new StoreItemLoss(row);
                        loss.setShopId(shopId);
                        loss.setProductId(ColumnMapFactory.toInt(row.getValue("TowId")));
                        loss.save(true, conn, false);
                        losses.remove(Integer.valueOf(loss.getSequence()));
                    }
                    Iterator lossIterator = losses.keySet().iterator();
                    while (lossIterator.hasNext()) {
                        StoreItemLoss.delete(conn, shopId, storeItem.getStoreItemId().intValue(),
                                ((Integer) lossIterator.next()).intValue(), false);
                    }
                }
                if (ShopProductPromotion.isSupported() && itemRecord.hasField("TowAkcyza")) {
                    HashMap excises = new HashMap<>();
                    ResultCursor exciseCursor = ShopProductPromotion.findAll(conn, shopId,
                            storeItem.getStoreItemId().intValue(), false);
                    while (exciseCursor.next()) {
                        DataRecord row = exciseCursor.getRecord();
                        ShopProductPromotion excise = new ShopProductPromotion(row);
                        excises.put(excise.getExciseGroupId(), excise);
                    }
                    exciseCursor.close();
                    DataRecordList exciseRecords = itemRecord.getList("TowAkcyza");
                    for (int j = 0; j < exciseRecords.size(); j++) {
                        DataRecord row = (DataRecord) exciseRecords.get(j);
                        ShopProductPromotion excise = new ShopProductPromotion(row);
                        excise.setShopId(Integer.valueOf(shopId));
                        excise.setProductId(Integer.valueOf(ColumnMapFactory.toInt(row.getValue("TowId"))));
                        excise.setExciseGroupId(Integer.valueOf(ColumnMapFactory.toInt(row.getValue("GrAkcId"))));
                        excise.save(true, conn, false);
                        excises.remove(excise.getExciseGroupId());
                    }
                    Iterator exciseIterator = excises.keySet().iterator();
                    while (exciseIterator.hasNext()) {
                        ShopProductPromotion.delete(conn, shopId, storeItem.getStoreItemId().intValue(),
                                ((Integer) exciseIterator.next()).intValue(), false);
                    }
                }
                if (ShopProductIntParam.isSupported() && itemRecord.hasField("TowIntParam")) {
                    HashMap params = new HashMap<>();
                    ResultCursor paramCursor = ShopProductIntParam.findAll(conn, shopId,
                            storeItem.getStoreItemId().intValue(), false);
                    while (paramCursor.next()) {
                        DataRecord row = paramCursor.getRecord();
                        ShopProductIntParam param = new ShopProductIntParam(row);
                        params.put(param.getSequence(), param);
                    }
                    paramCursor.close();
                    DataRecordList paramRecords = itemRecord.getList("TowIntParam");
                    for (int j = 0; j < paramRecords.size(); j++) {
                        DataRecord row = (DataRecord) paramRecords.get(j);
                        ShopProductIntParam param = new ShopProductIntParam(row);
                        param.setShopId(shopId);
                        param.setProductId(ColumnMapFactory.toInt(row.getValue("TowId")));
                        param.save(true, conn, false);
                        params.remove(param.getSequence());
                    }
                    Iterator paramIterator = params.keySet().iterator();
                    while (paramIterator.hasNext()) {
                        ShopProductIntParam.delete(conn, shopId, storeItem.getStoreItemId().intValue(),
                                ((Integer) paramIterator.next()).intValue(), false);
                    }
                }
                if (StoreItemPhoto.isSupported() && itemRecord.hasField("TowZdjecia")) {
                    HashMap images = StoreItemPhoto.loadMap(conn, shopId, storeItem.getStoreItemId().intValue(), false);
                    DataRecordList imageRecords = itemRecord.getList("TowZdjecia");
                    for (int j = 0; j < imageRecords.size(); j++) {
                        DataRecord row = (DataRecord) imageRecords.get(j);
                        StoreItemPhoto image = new StoreItemPhoto(row);
                        image.setShopId(shopId);
                        image.setResourceId(ColumnMapFactory.toId(row.getValue("ZasobId")));
                        image.setStoreItemId(storeItem.getStoreItemId().intValue());
                        image.save(true, conn, false);
                        images.remove(image.getSequence());
                    }
                    Iterator imageIterator = images.keySet().iterator();
                    while (imageIterator.hasNext()) {
                        StoreItemPhoto.delete(conn, shopId, storeItem.getStoreItemId().intValue(),
                                ((Integer) imageIterator.next()).intValue(), false);
                    }
                }
                if (StoreItemParameter.isSupported() && itemRecord.hasField("TowParWiseBase")) {
                    HashMap parWiseItems = StoreItemParameter.loadMap(conn, shopId, storeItem.getStoreItemId().intValue(), false);
                    DataRecordList parWiseRecords = itemRecord.getList("TowParWiseBase");
                    for (int j = 0; j < parWiseRecords.size(); j++) {
                        DataRecord row = (DataRecord) parWiseRecords.get(j);
                        StoreItemParameter parWise = new StoreItemParameter(row);
                        String groupCode = row.getString("KodGrupy");
                        String name = row.getString("Nazwa");
                        ParWiseGroup group = ParWiseGroup.find(conn, groupCode, name, false);
                        // a group missing locally is created from the received data
                        if (group == null) {
                            group = new ParWiseGroup();
                            group.setOptions(row.getString("Opcje"));
                            group.setOrderInGroup(row.getInteger("KolWGrupie"));
                            group.setGroupCode(groupCode);
                            group.setName(name);
                            group.save(true, conn, false);
                        }
                        parWise.setGroupId(group.getId());
                        parWise.setShopId(shopId);
                        if (row.getValue("ZasobId") != null) {
                            parWise.setResourceId(ColumnMapFactory.toId(row.getValue("ZasobId")));
                        }
                        parWise.setStoreItemId(storeItem.getStoreItemId().intValue());
                        parWise.save(true, conn, false);
                        parWiseItems.remove(parWise.getSequence());
                    }
                    Iterator parWiseIterator = parWiseItems.keySet().iterator();
                    while (parWiseIterator.hasNext()) {
                        StoreItemParameter.delete(conn, shopId, storeItem.getStoreItemId().intValue(),
                                ((Integer) parWiseIterator.next()).intValue(), false);
                    }
                }
            }
            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            String message = "[TKK1Db.zapiszTowarZeSklepuPelneDane] ";
            if (currentItem != null) {
                String withShop = message + " SklepId=" + currentItem.getShopId();
                String withItem = withShop + " SklepTowId=" + currentItem.getStoreItemId();
                message = withItem + " TowId=" + currentItem.getProductId();
            }
            String fullMessage = message + "\r\n" + e.getMessage();
            throw new Exception(fullMessage, e);
        } finally {
            conn.close();
        }
    }

    public void saveStocks(int shopId, DataRecordList stocks) throws Exception {
        DbConnection conn = connectionFactory.getConnection();
        try {
            conn.beginTransaction();
            int productId = -1;
            for (int i = 0; i < stocks.size(); i++) {
                DataRecord row = (DataRecord) stocks.get(i);
                ShopItemStock stock = new ShopItemStock(row);
                stock.setShopId(shopId);
                productId = ColumnMapFactory.toInt(row.getValue("TowId"));
                stock.setProductId(ColumnMapFactory.toInt(row.getValue("TowId")));
                stock.setWarehouseId(ColumnMapFactory.toInt(row.getValue("MagId")));
                stock.save(true, conn, false);
            }
            if (productId != -1) {
                ShopItem.refresh(conn, shopId, productId, false);
            }
            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            throw new Exception(e.getMessage(), e);
        } finally {
            conn.close();
        }
    }

    public void savePrices(int shopId, DataRecordList prices) throws Exception {
        DbConnection conn = connectionFactory.getConnection();
        try {
            conn.beginTransaction();
            for (int i = 0; i < prices.size(); i++) {
                DataRecord row = (DataRecord) prices.get(i);
                ShopItem item = new ShopItem();
                item.initialize();
                item.setShopId(shopId);
                item.setShopItemId(ColumnMapFactory.toInt(row.getValue("TowId")));
                item.setBookPrice(Money.valueOf(row.getNumber("CenaEw")));
                item.setRetailPrice(Money.valueOf(row.getNumber("CenaDet")));
                item.setWholesalePrice(Money.valueOf(row.getNumber("CenaHurt")));
                item.setNightPrice(Money.valueOf(row.getNumber("CenaNoc")));
                item.setExtraPrice(Money.valueOf(row.getNumber("CenaDod")));
                item.setOpenPrice(row.getInteger("CenaOtwarta").intValue());
                item.setVatRate(row.getInteger("Stawka").intValue());
                item.setPriceDate(DateTimeValue.of(1900, 1, 1));
                item.update(conn, false);
            }
            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            throw new Exception(e.getMessage(), e);
        } finally {
            conn.close();
        }
    }

    public void saveExciseGroups(int shopId, DataRecordList groups) throws Exception {
        if (!StoreExciseGroup.isSupported()) {
            return;
        }
        DbConnection conn = connectionFactory.getConnection();
        try {
            conn.beginTransaction();
            for (int i = 0; i < groups.size(); i++) {
                DataRecord row = (DataRecord) groups.get(i);
                StoreExciseGroup group = new StoreExciseGroup(row);
                Integer sourceShopId = getOptionalId(row, "SklepId");
                if (sourceShopId != null && shopMap != null) {
                    shopId = getStore(sourceShopId.intValue()).getId();
                }
                group.setShopId(Integer.valueOf(shopId));
                group.setExciseGroupId(Integer.valueOf(ColumnMapFactory.toInt(row.getValue("GrAkcId"))));
                group.save(true, conn, false);
            }
            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            throw new Exception(e.getMessage(), e);
        } finally {
            conn.close();
        }
    }

    public void saveStores( DataRecordList ilist) throws Exception 
    {
        if (!StoreExciseGroup.isTableAvailable())
        {
            return;
        }
        
        DbConnection con = connectionFactory.getConnection();
        try {

            con.beginTransaction();

            for (int idx = 0; idx < ilist.size(); ++idx) {
                DataRecord r = (DataRecord) ilist.get(idx);

                StoreExciseGroup obj = new StoreExciseGroup(r);

                obj.setSklepId( getStore( ColumnMapFactory.toInteger( r.getField("SklepId"))).getId());

                obj.save( true, con, false);

            } //for (int idx = 0; idx < ilist.size(); ++idx)

            con.commit();

        } //try
        catch( Throwable t) {
            con.rollback();
            throw new Exception( t.getMessage(), t);
        }
        finally {
            con.close();
        } //finally
    } //void saveStores()

    private void postPoints( DbConnection con, boolean updateMode, 
        ShopReceipt obj, DataRecord r) throws Exception {
        
        ArrayList prevPointList = new ArrayList();
        HashMap map = new HashMap();
        
        //sum of the points saved earlier for this receipt
        Money origPoints = Money.ZERO;
        
        Money nonSpecialPoints = Money.ZERO;
        
        if (updateMode)
        {
            prevPointList = ShopReceiptPoints.loadPoints( con, obj.getShopId(), 
                obj.getShopParId(), false);
        }//if (updateMode)
        
        boolean hasNotSpecialP1P2P3 = false;
        
        for (int idx = 0; idx < prevPointList.size(); ++idx)
        {
            ShopReceiptPoints p2 = (ShopReceiptPoints)
                prevPointList.get(idx);

            origPoints = origPoints.add(p2.getAmount());

            map.put( p2.getKey(), p2);
            
            if (p2.getPlace() == SklepDokPunkt.ONE)
            {
                hasNotSpecialP1P2P3 = true;
            }
        }
        
        //points already stored in place ONE are left untouched
        if (!hasNotSpecialP1P2P3)
        {
            //wprowadzamy punkty
            DataRecordList ilist = r.getRecordList( "ParPunkty");

            Money totalPoints = Money.ZERO;
        
            for (int idx = 0; idx < ilist.size(); ++idx)
            {
                DataRecord r2 = (DataRecord) ilist.get(idx);

                ShopReceiptPoints p = new ShopReceiptPoints( r2);

                p.setShopId( obj.getShopId());
                p.setShopParId( obj.getShopParId());

                p.setPlace( SklepDokPunkt.ZERO);

                p.save( true, con, false);

                map.remove( p.getKey());

                totalPoints = totalPoints.add( p.getAmount());

            } //for (int idx = 0; idx < ilist.size(); ++idx)

            //remove the old entries that were not sent again
            for ( Iterator itr = map.values().iterator(); itr.hasNext();)
            {
                ShopReceiptPoints p2 = (ShopReceiptPoints) itr.next();

                ShopReceiptPoints.deletePoints( con, p2.getShopId(), p2.getShopParId(),
                    p2.getType(), p2.getPlace(), false);
            } //for ( Iterator itr = map.values().iterator(); itr.hasNext();)

            //update the card owner's balance by the change in points
            if (!isBeforeInit( obj.getDateTime()) && obj.getCardCode().length() != 0 &&
                (obj.getParType() == 0 || obj.getParType() == 1))
            {
                Money diff100x = totalPoints.subtract( origPoints);

                Integer citIF = Kontrahent.findIdByName(con, obj.getCardCode(), false, false, null);
                if (citIF != null && (!diff100x.isZero() || 
                        !nonSpecialPoints.isZero()))
                {
                    int timeSecs = obj.getDateTime().getHour() * 60 * 60 + 
                        obj.getDateTime().getMinute() * 60 +
                        obj.getDateTime().getSecond();

                    boolean isBefore = isBetweenCheckpoints( con, citIF, 
                        obj.getDateTime().getDate(),
                        timeSecs);

                    if (!diff100x.isZero())
                    {
                        if (isBefore)
                        {
                            Kontrahent.addBalance( con, citIF, diff100x, false);
                        }
                        else
                        {
                            Kontrahent.addLaterBalance( con, citIF, diff100x, 
                                false);
                        }
                    }
                    
                    if (!nonSpecialPoints.isZero())
                    {
                        Money diff200x = nonSpecialPoints.negate();

                        if (isBefore)
                        {
                            Kontrahent.addBalance( con, citIF, diff200x, false);
                        }
                        else
                        {
                            Kontrahent.addLaterBalance( con, citIF, diff200x, 
                                false);
                        }
                    }
                } //if (citIF != null)
            }
        } //if (!hasNotSpecialP1P2P3)
    }

    private void postRules( DbConnection con, boolean updateMode, 
        ShopReceipt obj, DataRecord r) throws Exception {
        
        ArrayList prevPointList = new ArrayList();
        HashMap map = new HashMap();
        
        if (updateMode)
        {
            prevPointList = ShopReceiptPoints.loadPoints( con, obj.getShopId(), 
                obj.getShopParId(), false);
        }//if (updateMode)
        
        boolean hasNotSpecialP1P2P3 = false;
        
        for (int idx = 0; idx < prevPointList.size(); ++idx)
        {
            ShopReceiptPoints p2 = (ShopReceiptPoints)
                prevPointList.get(idx);

            map.put( p2.getKey(), p2);
            
            if (p2.getPlace() == SklepDokPunkt.ONE)
            {
                hasNotSpecialP1P2P3 = true;
            }
        }
        
        if (!hasNotSpecialP1P2P3)
        {
            //wprowadzamy punkty
            DataRecordList ilist = r.getRecordList( "ParPunkty");

            for (int idx = 0; idx < ilist.size(); ++idx)
            {
                DataRecord r2 = (DataRecord) ilist.get(idx);

                ShopReceiptPoints p = new ShopReceiptPoints( r2);

                p.setShopId( obj.getShopId());
                p.setShopParId( obj.getShopParId());

                p.setPlace( SklepDokPunkt.ZERO);

                p.save( true, con, false);

                map.remove( p.getKey());
            } //for (int idx = 0; idx < ilist.size(); ++idx)

            //remove the old entries that were not sent again
            for ( Iterator itr = map.values().iterator(); itr.hasNext();)
            {
                ShopReceiptPoints p2 = (ShopReceiptPoints) itr.next();

                ShopReceiptPoints.deletePoints( con, p2.getShopId(), p2.getShopParId(),
                    p2.getType(), p2.getPlace(), false);
            } //for ( Iterator itr = map.values().iterator(); itr.hasNext();)
        } //if (!hasNotSpecialP1P2P3)
        
        if (r.hasField( "RegulaPar") && ShopRuleParam.isTablePresent() &&
            !isBeforeInit( obj.getDateTime().getDate()))
        {
            HashMap prevRules = new HashMap();
            HashMap prevAmountByAccount = new HashMap();
            HashMap amountByAccount = new HashMap();
            boolean hasSaldo = false;
            
            if (updateMode)
            {
                ArrayList ruleList = ShopRuleParam.loadForParam( con, obj.getShopId(),
                    obj.getShopParId(), false);

                for (int idx = 0; idx < ruleList.size(); ++idx)
                {
                    ShopRuleParam r2 = (ShopRuleParam) ruleList.get( idx);
                    
                    if ((isSpecialImportFlag( r2.getTypReguly()) ||
                        (r2.getTypReguly() != null && 
                            r2.getTypReguly().intValue() == 18)) &&
                            (r2.getOpcja().intValue() == 2 ||
                            r2.getSklepRegulaId().intValue() < 0))
                    {
                        hasSaldo = true;
                    }
                    
                    prevRules.put( Integer.toString( r2.getSklepRegulaId().intValue()) + ":" + 
                        Integer.toString( r2.getKolejnosc().intValue()), r2);
                    
                    //amounts per account from the rules saved earlier
                    if (r2.getCentrRegulaId() != null &&
                        (obj.getParType() == 0 ||
                        obj.getParType() == 1) &&
                        isSpecialImportFlag( r2.getTypReguly()) && 
                        r2.getKontoId() != null)
                    {
                        Money previous = (Money) prevAmountByAccount.get( r2.getKontoId());
                        
                        if (previous == null)
                            previous = Money.ZERO;
                        
                        previous = previous.add( r2.getWartosc());
                        
                        prevAmountByAccount.put( r2.getKontoId(), previous);
                    }
                } //for (int idx = 0; idx < ruleList.size(); ++idx)
            }//if (updateMode)
            
            DataRecordList ilist = r.getRecordList( "RegulaPar");

            for (int idx = 0; idx < ilist.size(); ++idx)
            {
                DataRecord r2 = (DataRecord) ilist.get(idx);

                ShopRuleParam p = new ShopRuleParam( r2);
                
                Integer sklepRuleId;
                Integer centrRuleId = null;
                boolean isSpecial = false;
                
                {
                    Object tmp;
                    
                    tmp = r2.getField( "RegulaId");
                    sklepRuleId = ColumnMapFactory.toInteger( tmp);
                    
                    tmp = r2.getField( "CentrRegulaId");
                    
                    if (tmp != null)
                        centrRuleId = ColumnMapFactory.toInteger( tmp);
                    
                    if (r2.hasField( "TypReguly"))
                    {
                        tmp = r2.getField( "TypReguly");
                        
                        if (tmp != null && isSpecialImportFlag( r2.getInt( "TypReguly")))
                            isSpecial = true;
                    }
                }

                p.setKontoId( null);
                
                Integer sklepKontoId = null;
                
                if (r2.getField( "KontoId") != null)
                {
                    sklepKontoId = ColumnMapFactory.toInteger( 
                        r2.getField( "KontoId"));
                    
                    StoreAccount ka = StoreAccount.findByKeys( con, obj.getShopId(), 
                        sklepKontoId.intValue(), false);
                    if (ka != null)
                    {
                        p.setKontoId( ka.getAccountId());
                    }
                } //if (r2.getField( "KontoId") != null)
                
                p.setSklepRegulaId( sklepRuleId);
                
                p.setSklepId( obj.getShopId());
                p.setSklepParId( obj.getShopParId());
                
                p.setCentrRegulaId( centrRuleId);
                
                p.setSklepKontoId( sklepKontoId);

                if (!isSpecial || !hasSaldo)
                {
                    int kolejnoscIdent = p.getKolejnosc().intValue();
            
                    //maxymalnie 1000 proby znalezienia pustego ID kolejnosc
                    for (int j = 0; j < 1000; ++j)   
                    {
                        ShopRuleParam r2a = (ShopRuleParam) prevRules.get( 
                            Integer.toString( p.getSklepRegulaId().intValue()) + ":" + 
                                Integer.toString( kolejnoscIdent));

                        if (r2a == null)
                        {
                            p.setKolejnosc( kolejnoscIdent);
                            break;
                        }
                        
                        if (!isSpecialImportFlag( r2a.getTypReguly()) ||
                                   (r2a.getSklepRegulaId().intValue() >= 0 &&
                                    r2a.getOpcja().intValue() != 2))
                        {
                            p.setKolejnosc( kolejnoscIdent);
                            break;
                        }

                        kolejnoscIdent++;
                    } //for (int j = 0; j < 1000; ++j)
                    
                    p.save( true, con, false);
                }//if (!isSpecial || !hasSaldo)
                
                //amounts per account from the rules just received
                if (!hasSaldo &&
                    (obj.getParType() == 0 ||
                    obj.getParType() == 1) &&
                    p.getKontoId() != null)
                {
                    Money previous = (Money) amountByAccount.get( p.getKontoId());

                    if (previous == null)
                        previous = Money.ZERO;

                    previous = previous.add( p.getWartosc());

                    amountByAccount.put( p.getKontoId(),
                        previous);
                } //if (!hasSaldo)
                
                prevRules.remove( 
                    Integer.toString( p.getSklepRegulaId().intValue()) + ":" + 
                        Integer.toString( p.getKolejnosc().intValue()));
            } //for (int idx = 0; idx < ilist.size(); ++idx)
            
            //remove the old rules that were not sent again, except the special ones
            for ( Iterator itr = prevRules.values().iterator(); itr.hasNext();)
            {
                ShopRuleParam p2 = (ShopRuleParam) itr.next();
                
                if (isSpecialImportFlag( p2.getTypReguly()) && (p2.getSklepRegulaId().intValue() < 0 ||
                    p2.getOpcja().intValue() == 2))
                {
                    continue;
                }
                
                ShopRuleParam.deleteByKey( con, p2.getSklepId().intValue(), 
                    p2.getSklepParId().intValue(), p2.getSklepRegulaId().intValue(), 
                    p2.getKolejnosc(), false);
            } //for ( Iterator itr = prevRules.values().iterator(); itr.hasNext();)
            
            if (!hasSaldo && obj.getCardCode().length() != 0 && (
                obj.getParType() == 0 ||
                obj.getParType() == 1))
            {
                for ( Iterator ir = prevAmountByAccount.keySet().iterator(); ir.hasNext();)
                {
                    Integer id2 = (Integer) ir.next();
                    Money amount2a = (Money) prevAmountByAccount.get( id2);
                    Money amount2b = (Money) amountByAccount.get( id2);
                    
                    if (amount2b == null)
                        amount2b = Money.ZERO;
                    
                    if (!amount2a.equals( amount2b))
                    {
                        Account.updateBalance( con, id2.intValue(),
                            amount2b.subtract( amount2a), false);
                    }//if (!amount2a.equals( amount2b))
                    
                    amountByAccount.remove( id2);
                }
                   
                for ( Iterator ir = amountByAccount.keySet().iterator(); ir.hasNext();)
                {
                    Integer id2 = (Integer) ir.next();
                    Money amount2a = (Money) amountByAccount.get( id2);
                    
                    Account.updateBalance( con, id2.intValue(),
                        amount2a, false);
                }
            }
        } //if (r.hasField( "RegulaPar") && ShopRuleParam.isTablePresent())
        
        if (r.hasField( "RegulaParSzczeg") && StoreRuleParamDetail.getTableExists() &&
            !isBeforeInit( obj.getDateTime().getDate()))
        {
            HashMap prevRules = new HashMap();
            
            if (updateMode)
            {
                prevRules = StoreRuleParamDetail.loadMapByStore(
                    obj.getShopId(), obj.getShopParId(), con, false);
            } //if (updateMode)
            
            DataRecordList ilist = r.getRecordList( "RegulaParSzczeg");

            for (int idx = 0; idx < ilist.size(); ++idx)
            {
                DataRecord r2 = (DataRecord) ilist.get(idx);

                StoreRuleParamDetail p = new StoreRuleParamDetail( r2);
                
                Object tmp = r2.getField( "RegulaId");

                Integer regulaId =
                    ColumnMapFactory.toInteger( tmp);
            
                p.setSklepRegulaId( regulaId);
                p.setSklepId( obj.getShopId());
                p.setSklepParId( obj.getShopParId());

                p.save( true, con, false);
                prevRules.remove( p.getKey());
            } //for (int idx = 0; idx < ilist.size(); ++idx)

            //remove the old details that were not sent again
            for ( Iterator itr = prevRules.keySet().iterator(); itr.hasNext();)
            {
                String key1 = (String) itr.next();
                
                StoreRuleParamDetail p2 = (StoreRuleParamDetail)
                    prevRules.get( key1);

                StoreRuleParamDetail.deleteRow( con, p2.getSklepId().intValue(), 
                    p2.getSklepParId().intValue(), p2.getSklepRegulaId().intValue(), 
                    p2.getKolejnosc().intValue(), p2.getZnaczenie().intValue(), false);
            } //for ( Iterator itr = prevRules.keySet().iterator(); itr.hasNext();)
        } //if (r.hasField( "RegulaParSzczeg") && StoreRuleParamDetail.getTableExists())
    }

    public void saveParagon( int shopId0, DataRecord r) throws Exception 
    {
        ShopReceipt obj = new ShopReceipt( r);

        Integer shopId2 = getOptionalId( r, "SklepId");
        if (shopId2 != null && this.shopMap != null)
        {
            shopId0 = getStore( shopId2.intValue()).getId();
        }

        obj.setShopId( shopId0);
        obj.setCentrExportFk( 0);
        obj.setShopParId( ColumnMapFactory.toInteger( r.getField( "ParId")));
        obj.setShopCashId( ColumnMapFactory.toInteger( r.getField( "KasaId")));

        if (r.hasField( "WalId") && r.getField( "WalId") != null)
        {
            obj.setShopWalId( Integer.valueOf( ColumnMapFactory.toInteger( r.getField( "WalId"))));
        }
        else
        {
            obj.setShopWalId( null);
        }
        
        DbConnection con = connectionFactory.getConnection();
        try {

            con.beginTransaction();

            boolean updateMode = obj.save( true, con, false);

            //order numbers of the items already stored
            HashMap ordNoSet = new HashMap();

            ResultCursor rs0 = ShopItemParam.queryOrderNo( con, shopId0, obj.getShopParId(),
                false);

            while (rs0.next())
            {
                ordNoSet.put( rs0.current().getInt( "Kolejnosc"), "1");
            }

            rs0.close();

            //pozycja
            DataRecordList ilist = r.getRecordList( "PozPar");

            for (int idx = 0; idx < ilist.size(); ++idx)
            {
                DataRecord r2 = (DataRecord) ilist.get(idx);

                ShopItemParam obj2 = new ShopItemParam( r2);
                obj2.setShopId( shopId0);
                obj2.setParId( ColumnMapFactory.toInteger(  r.getField( "ParId")));
                
                Object ido = r2.getField( "TowId");
                obj2.setProductId( ColumnMapFactory.toInteger( ido));

                obj2.save( updateMode, con, false);
                ordNoSet.remove( Integer.valueOf( obj2.getOrderNo()));
            }//for (int idx = 0; idx < ilist.size(); ++idx)

            //remove the items that were not sent again
            for ( Iterator itr = ordNoSet.keySet().iterator(); 
                  itr.hasNext();)
            {
                Integer n = (Integer) itr.next();

                ShopItemParam.deleteParam( con, shopId0, obj.getShopParId(),
                    n.intValue(), false);
            } //for ( Iterator itr = ordNoSet.keySet().iterator(); itr.hasNext();)

            if (allowUpdate)
            {
                postRules( con, updateMode, obj, r);
            }
            else
            {
                postPoints( con, updateMode, obj, r);
            }

            if (r.hasField( "ParWaluta"))
            {
                DataRecordList relatedIList = r.getRecordList( "ParWaluta");

                if (updateMode)
                {
                    ShopParCurrency.deleteByShopAndPar( con, shopId0, 
                        ColumnMapFactory.toInteger( r.getField( "ParId")), false);
                }

                for (int idx = 0; idx < relatedIList.size(); ++idx)
                {
                    DataRecord r2 = (DataRecord) relatedIList.get(idx);

                    ShopParCurrency p3 = new ShopParCurrency( r2);

                    p3.setShopId( shopId0);
                    p3.setShopParId( ColumnMapFactory.toInteger( r.getField( "ParId")));
                    p3.setShopWalId( ColumnMapFactory.toInteger( r2.getField( "WalId")));

                    p3.save( false, con, false);
                }
            } //if (r.hasField( "ParWaluta"))

            if (r.hasField( "ParBon"))
            {
                DataRecordList relatedIList = r.getRecordList( "ParBon");

                if (updateMode)
                {
                    ShopReceiptVoucher.deleteVoucher( con, shopId0, 
                        ColumnMapFactory.toInteger( r.getField( "ParId")), false);
                }

                for (int idx = 0; idx < relatedIList.size(); ++idx)
                {
                    DataRecord r2 = (DataRecord) relatedIList.get(idx);

                    ShopReceiptVoucher p3 = new ShopReceiptVoucher( r2);

                    p3.setShopId( shopId0);
                    p3.setShopParId( ColumnMapFactory.toInteger( r.getField( "ParId")));

                    p3.save( false, con, false);
                } //for (int idx = 0; idx < relatedIList.size(); ++idx)
            } //if (r.hasField( "ParBon"))

            DataRecordList relatedIList = r.getRecordList( "PozParSzczeg");

            if (updateMode)
            {
                ShopItemParamDetail.deleteDetails( con, shopId0, 
                    ColumnMapFactory.toInteger( r.getField( "ParId")), false);
            }

            for (int idx = 0; idx < relatedIList.size(); ++idx)
            {
                DataRecord r2 = (DataRecord) relatedIList.get(idx);

                ShopItemParamDetail detailObj = new ShopItemParamDetail( r2);

                detailObj.setShopId( shopId0);
                detailObj.setParId( ColumnMapFactory.toInteger( 
                    r.getField( "ParId")));

                detailObj.save( false, con, false);
            } //for (int idx = 0; idx < relatedIList.size(); ++idx)
			
            if (r.hasField( "RegulaPozParSzczeg") && StoreRuleItemParamDetail.getTableExists())
            {
                if (updateMode)
                {
                    StoreRuleItemParamDetail.deleteRow( con, shopId0, 
                        ColumnMapFactory.toInteger( r.getField( "ParId")), false);
                } //if (updateMode)
                
                DataRecordList ruleIList = r.getRecordList( "RegulaPozParSzczeg");

                for (int idx = 0; idx < ruleIList.size(); ++idx)
                {
                    DataRecord r2 = (DataRecord) ruleIList.get(idx);

                    Integer sklepRegulaId = null;
                    Integer centrRegulaId = null;

                    if (r2.hasField( "RegulaId") && r2.getField( "RegulaId") != null)
                        sklepRegulaId =  ColumnMapFactory.toInteger( 
                            r2.getField( "RegulaId"));

                    if (r2.hasField( "CentrRegulaId") && r2.getField( "CentrRegulaId") != null)
                        centrRegulaId =  ColumnMapFactory.toInteger( 
                            r2.getField( "CentrRegulaId"));

                    StoreRuleItemParamDetail p4 = new StoreRuleItemParamDetail( r2);

                    p4.setSklepId( shopId0);
                    p4.setSklepParId( ColumnMapFactory.toInteger( 
                        r.getField( "ParId")));
                    
                    p4.setSklepRegulaId( sklepRegulaId);
                    p4.setCentrRegulaId( centrRegulaId);

                    p4.save( updateMode, con, false);
                } //for (int idx = 0; idx < ruleIList.size(); ++idx)
            } //if (r.hasField( "RegulaPozParSzczeg") && StoreRuleItemParamDetail.getTableExists())
            
            con.commit();

            saveParId( obj.getShopId(), obj.getShopParId());
        } //try
        catch( Throwable t) {
            con.rollback();
            throw new Exception( t.getMessage(), t);
        }
        finally {
            con.close();
        } //finally
    } //void saveParagon()

    private void postSklepPoints( DbConnection con, boolean updateMode, 
        ShopReceipt obj, DataRecord r) throws Exception {
        
        ArrayList prevPointList = new ArrayList();
        HashMap map = new HashMap();
        
        //sum of the points saved earlier for this receipt
        Money origPoints = Money.ZERO;
        
        Money nonSpecialPoints = Money.ZERO;
        
        if (updateMode)
        {
            prevPointList = ShopReceiptPoints.loadPoints( con, obj.getShopId(), 
                obj.getShopParId(), false);
        }//if (updateMode)
        
        boolean hasNotSpecialP1P2P3 = false;
        
        for (int idx = 0; idx < prevPointList.size(); ++idx)
        {
            ShopReceiptPoints p2 = (ShopReceiptPoints)
                prevPointList.get(idx);

            origPoints = origPoints.add( p2.getAmount());

            map.put( p2.getKey(), p2);
            
            if (p2.getPlace() == SklepDokPunkt.ONE)
            {
                hasNotSpecialP1P2P3 = true;
            }
        }
        
        //points already stored in place ONE are left untouched
        if (!hasNotSpecialP1P2P3)
        {
            //wprowadzamy punkty
            DataRecordList ilist = r.getRecordList( "SklepParPunkty");

            Money totalPoints = Money.ZERO;
        
            for (int idx = 0; idx < ilist.size(); ++idx)
            {
                DataRecord r2 = (DataRecord) ilist.get(idx);

                ShopReceiptPoints p = new ShopReceiptPoints( r2);

                p.setShopId( obj.getShopId());
                p.setShopParId( obj.getShopParId());

                p.setPlace( SklepDokPunkt.ZERO);

                p.save( true, con, false);

                map.remove( p.getKey());
                
                totalPoints = totalPoints.add( p.getAmount());
            } //for (int idx = 0; idx < ilist.size(); ++idx)

            //remove the old entries that were not sent again
            for ( Iterator itr = map.values().iterator(); itr.hasNext();)
            {
                ShopReceiptPoints p2 = (ShopReceiptPoints) itr.next();
                
                ShopReceiptPoints.deletePoints( con, p2.getShopId(), p2.getShopParId(),
                    p2.getType(), p2.getPlace(), false);
            } //for ( Iterator itr = map.values().iterator(); itr.hasNext();)

            //update the card owner's balance by the change in points
            if (!isBeforeInit( obj.getDateTime()) && obj.getCardCode().length() != 0 &&
                (obj.getParType() == 0 || obj.getParType() == 1))
            {
                Money diff100x = totalPoints.subtract( origPoints);
                
                Integer citIF = Kontrahent.findIdByName(con, obj.getCardCode(), false, false, null);

                if (citIF != null && (!diff100x.isZero() || 
                        !nonSpecialPoints.isZero()))
                {
                    int timeSecs = obj.getDateTime().getHour() * 60 * 60 + 
                        obj.getDateTime().getMinute() * 60 +
                        obj.getDateTime().getSecond();

                    boolean isBefore = isBetweenCheckpoints( con, citIF, 
                        obj.getDateTime().getDate(),
                        timeSecs);

                    if (!diff100x.isZero())
                    {
                        if (isBefore)
                        {
                            Kontrahent.addBalance( con, citIF, diff100x, false);
                        }
                        else
                        {
                            Kontrahent.addLaterBalance( con, citIF, diff100x, 
                                false);
                        }
                    }
                    
                    if (!nonSpecialPoints.isZero())
                    {
                        Money diff200x = nonSpecialPoints.negate();

                        if (isBefore)
                        {
                            Kontrahent.addBalance( con, citIF, diff200x, false);
                        }
                        else
                        {
                            Kontrahent.addLaterBalance( con, citIF, diff200x, 
                                false);
                        }
                    }
                } //if (citIF != null)
            }
        } //if (!hasNotSpecialP1P2P3)
    }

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
            if(op.getPlace() == SklepDokPunkt.ONE){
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
                point.setPlace(SklepDokPunkt.ZERO);
                point.save(true, connection, false);
                existingPoints.remove(point.getKey());
            }
            for (Object op : existingPoints.values()) {
                ShopReceiptPoints oldPoint = (ShopReceiptPoints) op;
                ShopReceiptPoints.deletePoints(connection, oldPoint.getShopId(), oldPoint.getShopParId(), oldPoint.getType(), oldPoint.getPlace(), false);
            }
        }
        
        if(record.hasValue("SklepRegulaPar") && ShopRuleParam.isTablePresent() && !isBeforeInit(receipt.getDateTime().getDate())){
            HashMap oldRulesMap = new HashMap();
            HashMap oldValuesMap = new HashMap();
            HashMap newValuesMap = new HashMap();
            
            boolean cancelled = false;
            if (loadExisting) {
                ArrayList oldRules = ShopRuleParam.loadForParam(connection, receipt.getShopId(), receipt.getShopParId(), false);
                for (int i = 0; i < oldRules.size(); i++) {
                    ShopRuleParam rp = (ShopRuleParam)oldRules.get(i);
                    if((isSpecialImportFlag(rp.getTypReguly()) || (rp.getTypReguly() != null && rp.getTypReguly().intValue() == 18))
                       && (rp.getOpcja().intValue() == 2 || rp.getSklepRegulaId().intValue() < 0)
                    )
                        cancelled = true;
                    oldRulesMap.put(Integer.toString(rp.getSklepRegulaId().intValue()) + ":" + Integer.toString(rp.getKolejnosc().intValue()), rp);
                    if(rp.getCentrRegulaId() != null 
                      && (receipt.getParType() == 0 || receipt.getParType() == 1)
                      && isSpecialImportFlag(rp.getTypReguly()
                    )){
                        //Zwiekszamy sume dla kont bonow ...
                        if(rp.getKontoId() != null){
                            Money sum = (Money)oldValuesMap.get(rp.getKontoId());
                            sum =  (sum == null) ? Money.ZERO : sum; 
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
                if(spRec.hasValue("TypReguly") && spRec.getValue("TypReguly") != null && isSpecialImportFlag(spRec.getInteger("TypReguly")))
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
                        if(old == null || !isSpecialImportFlag(old.getTypReguly()) || old.getSklepRegulaId().intValue() >= 0 && old.getOpcja().intValue() != 2){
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
                    value = (value == null) ? Money.ZERO : value; 
                    value = value.add(shopRuleParam.getWartosc());
                    newValuesMap.put(shopRuleParam.getKontoId(), value);
                }
                
                oldRulesMap.remove(Integer.toString(shopRuleParam.getSklepRegulaId().intValue()) + ":" + Integer.toString(shopRuleParam.getKolejnosc().intValue()));
            }
            for (Object oth : oldRulesMap.values()) {
                ShopRuleParam sp = (ShopRuleParam) oth;
                boolean noCancel = true;
                if (isSpecialImportFlag(sp.getTypReguly())){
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
                    newValue = (newValue == null) ? Money.ZERO : newValue;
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
        if(record.hasValue("SklepRegulaParSzczeg") && StoreRuleParamDetail.getTableExists() && !(isBeforeInit(receipt.getDateTime().getDate()))){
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
            ptd.addDays(-osId);
            return WalutaLookup.loadByDate(connectionFactory.getConnection(), ptd, true);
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
        if(StorePaymentForm.isTableAvailable() && ShopRegisterPaymentForm.isLoaded()){
            Integer srcSklep = getOptionalId(conf, "SklepId");
            sklepId = (srcSklep != null && shopMap != null) ? getStore(srcSklep.intValue()).getId().intValue() : sklepId;
            DataRecordList list = conf.getList("FormaPlatnPos7");
            DbConnection connection = connectionFactory.getConnection();
            try {
                for(int i = 0; i < list.size(); i++){
                    DataRecord pay = (DataRecord) list.get(i);
                    StorePaymentForm form = new StorePaymentForm(pay);
                    form.setSklepId(sklepId);
                    form.setSklepFormaId(DbValues.toInteger(pay.getValue("FormaId")));
                    if(pay.getValue("CentrFormaId") != null){
                        form.setFormaId(DbValues.toInteger(pay.getValue("CentrFormaId")));
                    }
                    if(!pay.hasValue("Kolejnosc") && StorePaymentForm.isOrderColumnAvailable()){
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
            if (!Phrase.isAvailable()) {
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
                Phrase phr = new Phrase((DataRecord) dRecList.get(i));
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

	public ResultCursor loadParameters(int shopId, DateTimeValue since) throws DbException {
		try {
			String s = KonfigDao.getParamValue("ZmianyKonfiguracji", "KategorieIParametry",
					connectionFactory.getConnection(), true);
			if (s != null) {
				try {
					DateTimeValue dt = DateUtils.parse("yyyyMMddHHmmssSSS", s);
					if (dt.compareTo(since) <= 0) {
						return DbValues.emptyCursor();
					}
				} catch (Throwable ex1) {
					ex1.printStackTrace();
				}
			}

			String sql = "select * from Parametr ";
			if ((this.settings.hasPcPriceListModule()) || (this.settings.assignsGoodsToStores())) {
				sql = sql
						+ " where ParId in (select ParId from TowWartosc where TowId in "
						+ "(select TowId from SklepFlagi where SklepId = :dSklepId)) "
						+ "or ParId in (select ParId from KatParam where KatId in "
						+ "(select KatId from Towar where TowId in (select TowId from SklepFlagi where SklepId = :dSklepId1))) ";
			}
			String sql1 = sql + " order by ParId";

			String sql2 = "select * from ParWartosc order by ParId, Wartosc";

			ArrayList params = DbUtil.newParamList();
			params.add(DbUtil.param("dSklepId", shopId));
			params.add(DbUtil.param("dSklepId1", shopId));

			String[] keys = { "ParId" };
			DetailSet detailSet = new DetailSet();
			detailSet.setKeyColumns(keys);

			detailSet.addDetail("ParWartosc", DbUtil.query(
					connectionFactory.getConnection(), sql2, params,
					(QueryOptions) null, true));
			return DbUtil.query(connectionFactory
					.getConnection(), sql1, params, detailSet, true);

		} catch (Throwable ex) {
			throw new DbException(ex.getMessage(), ex);
		}
	}

	public ResultCursor loadCategories(DateTimeValue since)
			throws DbException {
		try {
			String s = KonfigDao.getParamValue("ZmianyKonfiguracji", "KategorieIParametry",
					connectionFactory.getConnection(), true);

			if (s != null) {
				try {
					DateTimeValue dt = DateUtils.parse("yyyyMMddHHmmssSSS", s);
					if (dt.compareTo(since) <= 0) {
						return DbValues.emptyCursor();
					}
				} catch (Throwable ex1) {
					ex1.printStackTrace();
				}
			}

			String sql = "select *  from Kategoria order by KatId";

			String sql1 = "select * from KatParam order by KatId, ParId";
			ArrayList params = DbUtil.newParamList();

			String[] keys = { "KatId" };
			DetailSet detailSet = new DetailSet();
			detailSet.setKeyColumns(keys);
			detailSet.addDetail("KatParam", DbUtil.query(
					connectionFactory.getConnection(), sql1, params,
					(QueryOptions) null, true));
			return DbUtil.query(connectionFactory.getConnection(), sql, params,
					detailSet, true);
		} catch (Throwable ex) {
			throw new DbException(ex.getMessage(), ex);
		}
	}

	public DataRecord loadCustomerParams(DateTimeValue since, int lastId)
			throws DbException {
		int batchLimit = 500;
		ResultMap result = new ResultMap();
		JsonArray array = new JsonArray(JsonType.STRUCT);
		try {
			if ((CustomerParamTables.hasParamTable()) && (CustomerParamTables.hasValueTable())) {
				String s = KonfigDao.getParamValue("ZmianyKonfiguracji", "ParametryKontrahentow",
						connectionFactory.getConnection(), true);
				if (s != null) {
					try {
						DateTimeValue dt = DateUtils.parse("yyyyMMddHHmmssSSS", s);
						if (dt.compareTo(since) <= 0) {
							result.put("CzyOstatnia", Boolean.valueOf(true));
							result.put("BrakZmian", Boolean.valueOf(true));
							result.put("KthParam", array);
							return result;
						}
					} catch (Throwable ex1) {
						ex1.printStackTrace();
					}
				}
				String sql = "select * from KthParam where KthParId > :dLastId order by KthParId";
				String sql1 = "select * from KthParWartosc where KthParId > :dLastId order by KthParId, KPWId";
			
				ArrayList params = DbUtil.newParamList();
				params.add(DbUtil.param("dLastId", lastId));

				String[] keys = { "KthParId" };
				DetailSet detailSet = new DetailSet();
				detailSet.setKeyColumns(keys);
				/* subquery: wartosci w/w parametru */
				detailSet.addDetail("KthParWartosc", DbUtil.query(
						connectionFactory.getConnection(),
						sql1, params, (QueryOptions) null,
						true));
				
				ResultCursor r = DbUtil.query(connectionFactory
						.getConnection(), sql, params, detailSet, true);
				while (r.next()) {
					array.add(r.current());
					if (array.size() >= batchLimit) {
						break;
					}
				}
				r.close();

				boolean finalBatch = false;
				if (array.size() < batchLimit) {
					finalBatch = true;
				}
				result.put("CzyOstatnia", Boolean.valueOf(finalBatch));
				result.put("BrakZmian", Boolean.valueOf(false));
				result.put("KthParam", array);
				return result;
			}
			result.put("CzyOstatnia", Boolean.valueOf(true));
			result.put("BrakZmian", Boolean.valueOf(true));
			result.put("KthParam", array);
			return result;
		} catch (Throwable ex) {
			throw new DbException(ex.getMessage(), ex);
		}
	}

	private JsonArray loadConfigGroup(DbConnection conn, String groupName) {
		JsonArray result = new JsonArray(JsonType.STRUCT);
		String sql = "select * from Konfig where ParGrupa=:dParGrupa and ParNazwa<>:dParNazwa";
		ArrayList params = DbUtil.newParamList();
		params.add(DbUtil.param("dParGrupa", groupName));
		params.add(DbUtil.param("dParNazwa", "Zmiana"));
		ResultCursor r = DbUtil.query(conn, sql, params, (QueryOptions) null, false);
		while (r.next()) {
			result.add(r.current());
		}
		r.close();
		return result;
	}

	public DataRecord loadMarkupTables(DateTimeValue since)
			throws DbException {
		DbConnection conn = null;
		int flag = 0;
		int flag1 = 0;
		int flag2 = 0;

		ResultMap result = new ResultMap();
		try {
			conn = connectionFactory.getConnection();
			ConfigReader cr = ConfigReader.read(conn, "MarzownikDet", "Zmiana",
					false);
			if ((cr.getValue().length() > 0) && (DateUtils.parseTimestamp(cr.getValue()).compareTo(since) > 0)) {
				flag = 1;
			}
			cr = ConfigReader.read(conn, "MarzownikHurt", "Zmiana", false);
			if ((cr.getValue().length() > 0) && (DateUtils.parseTimestamp(cr.getValue()).compareTo(since) > 0)) {
				flag1 = 1;
			}
			cr = ConfigReader.read(conn, "MarzownikNoc", "Zmiana", false);
			if ((cr.getValue().length() > 0) && (DateUtils.parseTimestamp(cr.getValue()).compareTo(since) > 0)) {
				flag2 = 1;
			}

			if (flag != 0) {
				result.put("MarzownikDet", loadConfigGroup(conn,	"MarzownikDet"));
			}
			if (flag1 != 0) {
				result.put("MarzownikHurt", loadConfigGroup(conn,	"MarzownikHurt"));
			}
			if (flag2 != 0) {
				result.put("MarzownikNoc", loadConfigGroup(conn,	"MarzownikNoc"));
			}
		} catch (Exception ex2) {
			throw new DbException(ex2.getMessage(), ex2);
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
		return result;
	}

	public ResultCursor loadDiscountRules(DateTimeValue since, Integer ruleId) throws DbException {
		try {
			// keep the checked catch clauses below valid
			if (false) {
				throw (DbException) null;
			}
			if (false) {
				throw (DataAccessException) null;
			}
			if ((!Regula.getTableExists()) || (!RegulaTowarRecord.getTableReady()) || (!RegulaParamRecord.getTableReady())) {
				this.logger.log(Level.INFO, "Nowe reguly rabatowe nie beda " + "odczytane poniewaz brak tablic w bazie");
				return DbValues.cursorOf(new DataRecord[0]);
			}

			DbConnection conn = this.connectionFactory.getConnection();
			String condition = "Zmiana > :dZmiana";
			if (RegulaSklepRecord.getTableReady()) {
				condition = "(R.Zmiana > :dZmiana and "
						+ "R.RegulaId in (select RegulaId from RegulaSklep where SklepId = :dSklepId)) "
						+ " or (R.RegulaId in (select RegulaId from RegulaSklep where Zmiana>:dZmiana1 and SklepId = :dSklepId1))"
						+ " or (R.Zmiana > :dZmiana2 and R.Typ >= 10 and R.Typ <= 18)"
						+ " or (R.Zmiana > :dZmiana3 and exists (select 1 from RegulaParam rp where rp.RegulaId=R.RegulaId and Znaczenie="
						+ Integer.toString(90)
						+ " and Param1="
						+ Integer.toString(2)
						+ "))";
			}

			if (RegulaSklepAuthRecord.getTableReady()) {
				condition = condition
						+ " or (R.RegulaId in (select RegulaId from RegulaSklepAuth where "
						+ "Zmiana>:dZmiana4 and SklepId = :dSklepId4))";
			}

			if (ruleId != null) {
				condition = " R.RegulaId=" + ruleId.toString();
			}

			int trybAutRegul = 0;

			ConfigReader cr = ConfigReader.read(conn, "Pcb", "TrybAutRegul", false);

			if (cr.getValue().equalsIgnoreCase("1")) {
				trybAutRegul = 1;
			}

			String cols = "R.*, (select count(*) from RegulaTowar rt where rt.RegulaId = RegulaId) as IloscTowarow, "
					+ trybAutRegul + " as TrybAutRegul";

			String col1 = "(select RS.Aktywny from RegulaSklep RS where R.RegulaId=RS.RegulaId and RS.SklepId=:dSklepId2) as RegulaSklepAktywny";
			String col2 = "(select RS.Aktywny from RegulaSklepAuth RS where R.RegulaId=RS.RegulaId and RS.SklepId=:dSklepId3) as RegulaSklepAuthAktywny";
			if (RegulaSklepRecord.getTableReady()) {
				cols = cols + ", " + col1;
			}
			if (RegulaSklepAuthRecord.getTableReady()) {
				cols = cols + ", " + col2;
			}

			String sqlDiscRules = "select " + cols
					+ " from Regula R where " + condition
					+ " order by R.RegulaId";

			String s1 = "select RT.*, (select Kod from Towar T where T.TowId = RT.TowId) as KodGlowny from RegulaTowar"
					+ " RT where RT.RegulaId in (select RegulaId from Regula R where "
					+ condition + ") order by RT.RegulaId, RT.TowId, RT.Znaczenie";
			String s2 = "select * from RegulaParam where RegulaId in (select RegulaId from Regula R where "
					+ condition + ") order by RegulaId, Znaczenie";

			String s3 = "select * from RegulaAsort where RegulaId in (select RegulaId from Regula R where "
					+ condition + ") order by RegulaId, AsId, Znaczenie";
			String s4 = "select * from RegulaKod where RegulaId in (select RegulaId from Regula R where "
					+ condition + ") order by RegulaId, Kod, Znaczenie";
			String s5 = "select * from RegulaTekst where RegulaId in (select RegulaId from Regula R where "
					+ condition + ") order by RegulaId, Znaczenie";

			ArrayList params = DbUtil.newParamList();
			params.add(DbUtil.param("dZmiana", since.toDbValue()));
			params.add(DbUtil.param("dSklepId", this.currentShop.getId()));
			params.add(DbUtil.param("dZmiana1", since.toDbValue()));
			params.add(DbUtil.param("dZmiana2", since.toDbValue()));
			params.add(DbUtil.param("dZmiana3", since.toDbValue()));
			params.add(DbUtil.param("dZmiana4", since.toDbValue()));
			params.add(DbUtil.param("dSklepId1", this.currentShop.getId()));
			params.add(DbUtil.param("dSklepId2", this.currentShop.getId()));
			params.add(DbUtil.param("dSklepId3", this.currentShop.getId()));
			params.add(DbUtil.param("dSklepId4", this.currentShop.getId()));

			String[] keys = { "RegulaId" };
			
			RegulaDetailLoader detailSet = new RegulaDetailLoader(this, conn, ruleId != null);

			detailSet.setKeyColumns(keys);

			detailSet.addDetail("RegulaParam", DbUtil.query(
					this.connectionFactory.getConnection(),
					s2, params, (QueryOptions) null,
					true));
			detailSet.addDetail("RegulaTowar", DbUtil.query(
					this.connectionFactory.getConnection(),
					s1, params, (QueryOptions) null,
					true));

			if (RegulaAsortRecord.getTableReady()) {
				detailSet.addDetail("RegulaAsort", DbUtil
						.query(this.connectionFactory.getConnection(),
								s3, params, (QueryOptions) null, true));
			}
			if (RegulaKodRecord.getTableReady()) {
				detailSet.addDetail("RegulaKod", DbUtil.query(
						this.connectionFactory.getConnection(), s4,
						params, (QueryOptions) null, true));
			}
			if (RegulaTekstRecord.getTableReady()) {
				detailSet.addDetail("RegulaTekst", DbUtil.query(
						this.connectionFactory.getConnection(), s5,
						params, (QueryOptions) null, true));
			}

			return DbUtil.query(conn, sqlDiscRules, params, detailSet, true);
		} catch (DbException e1) {
			throw new DbException(e1.getMessage(), e1);
		} catch (DataAccessException e2) {
			throw new DbException(e2.getMessage(), e2);
		}
	}

	public ShopRule importDiscountRule(int shopId, DataRecord doc) throws DbException {
		DbConnection conn = null;
		boolean isUpdate = false;
		try {
			if ((!Regula.getTableExists()) || (!RegulaParamRecord.getTableReady())
					|| (!RegulaTowarRecord.getTableReady())) {
				this.logger.log(Level.WARNING, "Import nowych regul rabatowych nieudany, " + "brak tablic w bazie");
				return null;
			}
			conn = this.connectionFactory.getConnection();
			ShopRule rule = new ShopRule(doc);

			Integer sklepId = getOptionalId(doc, "SklepId");

			if ((sklepId != null) && (this.shopMap != null)) {
				shopId = getStore(sklepId.intValue()).getId();
			}
			rule.setShopId(Integer.valueOf(shopId));
			rule.setRuleId(Integer.valueOf(DbValues.toInt(doc
					.get("RegulaId"))));

			Integer RPPGrupaId = null;

			if (doc.hasField("PPGrupaId")) {
				RPPGrupaId = DbValues.toInt(doc
						.get("PPGrupaId"));
			}
			ShopRule oldRegula = ShopRule.find(conn, rule.getShopId()
					.intValue(), rule.getRuleId().intValue(), false);

			if (oldRegula != null) {
				isUpdate = true;
			}

			HashMap storeGoodsMap = new HashMap();
			HashMap ruleParamMap = new HashMap();
			HashMap assortMap = new HashMap();
			HashMap codeMap = new HashMap();
			HashMap textMap = new HashMap();

			// remember the stored items so that those missing from the document can be deleted
			if (isUpdate) {
				ResultCursor r = StoreRuleGoods.selectForRule(conn,
						rule.getShopId().intValue(), rule.getRuleId().intValue(),
						false);
				while (r.next()) {
					DataRecord item = r.current();
					StoreRuleGoods so = new StoreRuleGoods(
							(DataRecord) item);
					storeGoodsMap.put(Integer.toString(so.getGoodsId())
							+ ":" + so.getMeaning(), so);
				}
				r.close();

				r = StoreRuleParam.selectForRule(conn, rule
						.getShopId().intValue(), rule.getRuleId().intValue(),
						false);
				while (r.next()) {
					ruleParamMap.put(r.current().getInteger(
							"Znaczenie"), "1");
				}
				r.close();

				if (ShopRuleAssort.isAvailable()) {
					r = ShopRuleAssort.selectForRule(conn,
							rule.getShopId().intValue(), rule.getRuleId()
									.intValue(), false);
					while (r.next()) {
						DataRecord doc2 = r
								.current();
						ShopRuleAssort sra = new ShopRuleAssort(
								(DataRecord) doc2);
						assortMap.put(Integer.toString(sra.getAssortId())
								+ ":" + sra.getMeaning(), sra);
					}
					r.close();
				}

				ArrayList l;
				if (ShopRuleCode.isAvailable()) {
					l = ShopRuleCode.selectForRule(conn, rule
							.getShopId().intValue(), rule.getRuleId().intValue(),
							false);

					for (int i = 0; i < l.size(); i++) {
						ShopRuleCode snc = (ShopRuleCode) l
								.get(i);
						codeMap.put(snc.getCode()
								+ ":" + snc.getMeaning(), snc);
					}
				}

				if (StoreRuleText.isAvailable()) {
					l = StoreRuleText.selectForRule(conn, rule
							.getShopId().intValue(), rule.getRuleId().intValue(),
							false);

					for (int i = 0; i < l.size(); i++) {
						StoreRuleText srt = (StoreRuleText) l
								.get(i);
						textMap.put(Integer.toString(srt.getMeaning()),
								srt);
					}
				}
			}

			conn.beginTransaction();
			rule.save(true, conn, false);

			DataRecordList RegulaTowar = doc
					.getList("RegulaTowar");

			for (int i = 0; i < RegulaTowar.size(); i++) {
				DataRecord regulaTowarDoc = (DataRecord) RegulaTowar
						.get(i);
				StoreRuleGoods so = new StoreRuleGoods(regulaTowarDoc);
				so.setShopId(rule.getShopId().intValue());
				so.setRuleId(rule.getRuleId().intValue());
				so.setGoodsId(DbValues.toInt(regulaTowarDoc.get("TowId")));
				so.save(true, conn, false);
				storeGoodsMap.remove(Integer.toString(so.getGoodsId())
						+ ":" + so.getMeaning());
			}

			if (doc.hasList("RegulaAsort")) {
				if (RegulaAsortRecord.getTableReady()) {
					DataRecordList RegulaAsort = doc
							.getList("RegulaAsort");
					for (int i = 0; i < RegulaAsort.size(); i++) {
						DataRecord regulaAsortDoc = (DataRecord) RegulaAsort
								.get(i);

						ShopRuleAssort sra = new ShopRuleAssort(regulaAsortDoc);
						sra.setShopId(rule.getShopId().intValue());
						sra.setRuleId(rule.getRuleId().intValue());
						sra.setAssortId(DbValues.toInt(regulaAsortDoc
								.get("AsId")));
						sra.setAssortName(regulaAsortDoc.getString("AsNazwa"));
						sra.save(true, conn, false);
						assortMap.remove(Integer.toString(sra.getAssortId())
								+ ":" + sra.getMeaning());
					}
				}
			}

			if (doc.hasList("RegulaKod")) {
				if (ShopRuleCode.isAvailable()) {
					DataRecordList RegulaKod = doc
							.getList("RegulaKod");
					for (int i = 0; i < RegulaKod.size(); i++) {
						DataRecord regulaKodDoc = (DataRecord) RegulaKod
								.get(i);

						ShopRuleCode snc = new ShopRuleCode(regulaKodDoc);
						snc.setShopId(rule.getShopId());
						snc.setRuleId(rule.getRuleId());
						snc.save(true, conn, false);
						codeMap.remove(snc.getCode() + ":"
								+ snc.getMeaning());
					}
				}
			}

			if (doc.hasList("RegulaTekst")) {
				if (StoreRuleText.isAvailable()) {
					DataRecordList RegulaTekst = doc
							.getList("RegulaTekst");
					for (int i = 0; i < RegulaTekst.size(); i++) {
						DataRecord regulaTekstDoc = (DataRecord) RegulaTekst
								.get(i);

						StoreRuleText srt = new StoreRuleText(regulaTekstDoc);
						srt.setShopId(rule.getShopId());
						srt.setRuleId(rule.getRuleId());
						srt.save(true, conn, false);
						textMap.remove(Integer.toString(srt.getMeaning()));
					}
				}
			}

			if (ShopPromLink.isAvailable()) {
				if (RPPGrupaId != null) {
					ShopPromLink spp = new ShopPromLink();
					spp.setShopId(rule.getShopId());
					spp.setRuleId(rule.getRuleId());
					spp.setGroupId(RPPGrupaId.intValue());
					spp.setLinkType(PromoGroupLinkType.rppRegula.getCode());
					spp.save(true, conn, false);
				} else {
					ShopPromLink.delete(conn, rule.getShopId().intValue(),
							rule.getRuleId().intValue(), PromoGroupLinkType.rppRegula.getCode(),
							false);
				}
			}
			DataRecordList RegulaParam = doc.getList("RegulaParam");
			for (int i = 0; i < RegulaParam.size(); i++) {
				DataRecord doc2 = (DataRecord) RegulaParam.get(i);
				StoreRuleParam parameter = new StoreRuleParam(doc2);
				parameter.setShopId(rule.getShopId());
				parameter.setRuleId(rule.getRuleId());
				parameter.save(true, conn, false);
				ruleParamMap.remove(Integer.valueOf(parameter.getMeaning()));
			}
			for (String key : (Set<String>) storeGoodsMap.keySet()) {
				StoreRuleGoods item = (StoreRuleGoods) storeGoodsMap
						.get(key);
				StoreRuleGoods.delete(conn, item.getShopId(), item
						.getRuleId(), item.getGoodsId(), item.getMeaning(), false);
			}

			for (Integer iid : (Set<Integer>) ruleParamMap.keySet()) {
				StoreRuleParam.delete(conn, rule.getShopId()
						.intValue(), rule.getRuleId().intValue(), iid
						.intValue(), false);
			}

			for (String key : (Set<String>) assortMap.keySet()) {
				ShopRuleAssort item = (ShopRuleAssort) assortMap
						.get(key);
				ShopRuleAssort.delete(conn, item.getShopId(), item
						.getRuleId(), item.getAssortId(), item.getMeaning(), false);
			}

			for (String key : (Set<String>) codeMap.keySet()) {
				ShopRuleCode item = (ShopRuleCode) codeMap.get(key);
				ShopRuleCode.delete(conn, item.getShopId(), item
						.getRuleId(), item.getCode(), item.getMeaning(), false);
			}

			for (String key : (Set<String>) textMap.keySet()) {
				StoreRuleText item = (StoreRuleText) textMap
						.get(key);
				StoreRuleText.delete(conn, item.getShopId(), item
						.getRuleId(), item.getMeaning(), false);
			}

			conn.commit();
			return rule;
		} catch (Throwable ex) {
			try {
				// keeps the SQLException catch clause valid
				if (false) {
					throw (SQLException) null;
				}
				conn.rollback();
			} catch (SQLException ex2) {
				ex2.printStackTrace();
			} catch (DataAccessException ex2) {
				ex2.printStackTrace();
			}
			throw new DbException(ex.getMessage(), ex);
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
	}

	public StorePromotionGroup importPromotionGroup(int shopId, DataRecord doc) throws DbException {
		DbConnection conn = null;
		try {
			if (!StorePromotionGroup.isAvailable()) {
				this.logger.log(Level.WARNING, "Import grup promocji nieudany, brak tablic w bazie");
				return null;
			}

			conn = this.connectionFactory.getConnection();
			StorePromotionGroup rule = new StorePromotionGroup(doc);

			Integer sklepId = getOptionalId(doc, "SklepId");
			if ((sklepId != null) && (this.shopMap != null)) {
				shopId = getStore(sklepId.intValue()).getId();
			}

			rule.setShopId(Integer.valueOf(shopId));
			rule.setGroupId(Integer.valueOf(DbValues.toInt(doc
					.get("GrupaId"))));
			rule.setCentralGroupId(null);

			if (doc.get("CentrGrupaId") != null) {
				rule.setCentralGroupId(DbValues.toInt(doc.get("CentrGrupaId")));
			}

			conn.beginTransaction();

			rule.save(true, conn, false);

			conn.commit();
			return rule;
		} catch (Throwable ex) {
			try {
				// keeps the SQLException catch clause valid
				if (false) {
					throw (SQLException) null;
				}
				conn.rollback();
			} catch (SQLException ex2) {
				ex2.printStackTrace();
			} catch (DataAccessException ex2) {
				ex2.printStackTrace();
			}
			throw new DbException(ex.getMessage(), ex);
		} finally {
			if (conn != null) {
				conn.close();
				conn = null;
			}
		}
	}

	public ResultCursor loadSetComponents(DateTimeValue since) throws DbException {
		try {
			if ((!GastroSetProduktSaver.isAvailable()) || (!GastroSetSkladnikSaver.isAvailable())) {
				this.logger.log(Level.INFO, "Skladniki zestawow nie beda " + "odczytane poniewaz brak tablic w bazie");
				return DbValues.cursorOf(new DataRecord[0]);
			}

			return GastroSetSkladnikSaver.selectChanged(this.connectionFactory.getConnection(), since, this.currentShop.getId()
					.intValue(), true);
		} catch (Exception ex) {
			throw new DbException(ex.getMessage(), ex);
		}
	}

    public void importSet(int shopId, DataRecordList updateList) throws DbException {
        DbConnection connection = null;
        int passCount = 0;
        try {
            if (!ShopComponentTemplate.isTableExists() || !ShopItemComponent.isTableExists()) {
                logger.log(Level.WARNING, "Import skladnikow zestawu nieudany, brak tablic w bazie");
                return;
            }

            connection = connectionFactory.getConnection();
            connection.beginTransaction();

            for (int i = 0; i < updateList.size(); ++i) {
                DataRecord rec = (DataRecord) updateList.get(i);
                Integer templId = DbValues.toInteger(rec.getValue("SkWzId"));
                Integer ref = null;
                if (rec.getValue("CentrSkWzId") != null) {
                    ref = DbValues.toInteger(rec.getValue("CentrSkWzId"));
                }

                Integer productTemplateId = null;

                if (rec.getValue("TowIdWzorca") != null) {
                    productTemplateId = DbValues.toInteger(rec.getValue("TowIdWzorca"));
                }

                ShopComponentTemplate template = new ShopComponentTemplate(rec);
                template.setShopId(shopId);
                template.setTemplateId(templId);
                template.setProductTemplateId(productTemplateId);
                template.setTemplateRef(ref);
                HashMap existingItems = new HashMap();
                ResultCursor iter = ShopItemComponent.findByWz(connection, template.getTemplateId(), shopId, false);

                while (iter.next()) {
                    DataRecord dr = iter.getRecord();
                    ShopItemComponent sti = new ShopItemComponent(dr);
                    existingItems.put(sti.getShopItemId(), sti);
                }

                iter.close();
                template.persist(passCount == 0, connection, false);
                DataRecordList variations = rec.getList("TowarSkladnika");

                for (int toId = 0; toId < variations.size(); ++toId) {
                    DataRecord componentRecord = (DataRecord) variations.get(toId);
                    Integer componentItemId = DbValues.toInteger(componentRecord.getValue("TowId"));
                    ShopItemComponent item = new ShopItemComponent(componentRecord);
                    item.setShopId(shopId);
                    item.setShopWzId(template.getTemplateId());
                    item.setShopItemId(componentItemId);
                    item.save(true, connection, false);
                    existingItems.remove(item.getShopItemId());
                }

                // components no longer sent for this template are deleted
                for (Integer itemId : (Set<Integer>) existingItems.keySet()) {
                    ShopItemComponent staleItem = (ShopItemComponent) existingItems.get(itemId);
                    ShopItemComponent.deleteItem(connection, template.getShopId(), template.getTemplateId(), staleItem.getShopItemId(), false);
                }
            }

            connection.commit();
        } catch (Throwable e) {
            try {
                // keeps the SQLException handler below valid
                if (false) {
                    throw (SQLException) null;
                }
                if (connection != null && connection.isInTransaction()) {
                    connection.rollback();
                }
            } catch (SQLException sqlEx) {
                sqlEx.printStackTrace();
            } catch (DataAccessException dataEx) {
                dataEx.printStackTrace();
            }

            throw new DbException(e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.close();
            }

        }

    }

	public Shop openContext(int siId) {
		return Shop.find(this.connectionFactory.getConnection(), siId, true, true);
	}

    public void saveRecord(DateTimeValue dataOd, DateTimeValue dataDo, DateTimeValue dataOst, boolean zStatus, DateTimeValue dStatusu, int statusSync, DataRecordList updateList) throws Exception {
		Shop shop = Shop.loadForUpdate(this.connectionFactory.getConnection(), this.currentShop.getId(), true);
        shop.setDateFrom(dataOd);
        shop.setSnapshot(shop.createSnapshot());
        shop.setDateTo(dataDo);

        if(dataOst != null) {
            shop.setLastDate(dataOst);
        }

        if(zStatus) {
            shop.setStatus(0);
        }

        if(dStatusu != null) {
            shop.setStatusDate(dStatusu);
            shop.setSyncStatus(statusSync);
        } else {
            shop.setStatusDate((DateTimeValue)null);
            shop.setSyncStatus((Integer)null);
        }

        shop.save(true, this.connectionFactory.getConnection(), true);

        for(int i = 0; i < updateList.size(); i++) {
			final String identifier = (String)updateList.get(i);
            Shop shop2 = Shop.findByCode(this.connectionFactory.getConnection(), identifier, true);

            if(shop2 != null) {
                shop2.setStatus(0);
                shop2.save(true, this.connectionFactory.getConnection(), true);
            }
        }

		deleteSessionConfig();
    }

    public DataRecord readSubstitutes(DateTimeValue modifiedSince, int lastKnownId) throws DbException {
        DbConnection connection = null;
        ResultCursor cursor = null;
		int chunkStart = 500;
        int maxId = 0;

        try {
            if (!Substitute.isTableExists()) {
                this.logger.log(Level.INFO, "Zamienniki nie beda odczytane poniewaz brak tablic w bazie");
                ResultMap res = new ResultMap();
                res.put("CzyOstatnia", Boolean.valueOf(true));
                res.put("Zamienniki", new JsonArray(JsonType.STRUCT));
				res.put("OstZmId", maxId);
                return res;
            }

            connection = this.connectionFactory.getConnection();
            String cmdText = "select * from Zamiennik where Zmiana > :dZmiana and ZmId > :dOstZmId order by ZmId";
            String detailText = "select * from TowZamiennik where ZmId in (select ZmId from Zamiennik where Zmiana > :dZmiana and ZmId > :dOstZmId) order by ZmId, TowId";
            ArrayList queryParams = DbUtil.newParams();
            queryParams.add(DbUtil.param("dZmiana", modifiedSince.toSqlValue()));
            queryParams.add(DbUtil.param("dOstZmId", lastKnownId));
            JsonArray adds = new JsonArray(JsonType.STRUCT);
			DetailSet substitutesDetails = new DetailSet();
			substitutesDetails.setKeyColumns(new String[]{"ZmId"});
			substitutesDetails.addDetail("TowZamiennik", DbUtil.query(this.connectionFactory.getConnection(), detailText, queryParams, (QueryOptions)null, true));
            cursor = DbUtil.openCursor(connection, cmdText, queryParams, substitutesDetails, false);

            while (cursor.next()) {
                DataRecord drow = cursor.getRecord();
                maxId = DbValues.toInteger(drow.getValue("ZmId"));
                adds.add(drow);
				
				if (adds.size() >= chunkStart) {
					break;
				}
            }

            cursor.close();
            cursor = null;
            boolean last = false;

            // a chunk smaller than the limit is the last one
            if (adds.size() < chunkStart) {
                last = true;
            }

            ResultMap resMap1 = new ResultMap();
            resMap1.put("CzyOstatnia", Boolean.valueOf(last));
            resMap1.put("Zamienniki", adds);
            resMap1.put("OstZmId", maxId);
			return resMap1;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
			if (cursor != null) cursor.close();
            if(connection != null) connection.close();
        }
    }

    public DataRecord readLinks(int shopId, DataRecordList filter) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();
        JsonArray links = new JsonArray(JsonType.STRUCT);
        ResultMap resp = new ResultMap();

		try {
			if (!LongResource.isTableExists()) {
				resp.put("PowiazanieTab", links);
				return resp;
			} else {

				for(int i = 0; i < filter.size(); ++i) {
					DataRecord drow = (DataRecord)filter.get(i);
					DataRecord link = LongResourceSync.saveResourceFromShop(connection, shopId, drow);

					if (link != null && link.getBoolean("DoslijDane")) {
						links.add(link);
					}
				}

				resp.put("PowiazanieTab", links);
			}

		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}

        return resp;
    }

	public void updateLastOrderId(int shopId, final DataRecord drow) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();

        try {
			this.counter = LongResourceSync.writeBinChunk(connection, counter, drow);
			this.pendingIds.remove(this.counter);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}
    }

    public void applyCounter(int shopId, final DataRecord drow) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();

        try {
			this.errorCount = LongResourceSync.writeTextChunk(connection, deletedKeys, this.errorCount, drow, false);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}
    }

    public void removeProcessed(int shopId, int recordId) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();

        try {
			LongResourceSync.collectTextPortions(connection, recordId, this.deletedKeys);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}
    }

    public void markPending(int shopId, int recordId) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();

        try {
			LongResourceSync.collectBinPortions(connection, recordId, this.pendingIds);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}
    }

    public void unmarkProcessed(int shopId, int recordId) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();

        try {
			LongResourceSync.deleteTextPortions(connection, recordId, this.deletedKeys);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}
    }

    public void unmarkPending(int shopId, int recordId) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();

        try {
			LongResourceSync.deleteBinPortions(connection, recordId, this.pendingIds);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}
    }

    public DataRecord readByDate(DateTimeValue referencedate, int waiveMode, int pageSize) throws DbException {
        try {
			ReplicationContext ctx = new ReplicationContext();
			ctx.dirty = referencedate.compareTo(DateUtils.date(1900, 1, 1)) < 0;
			ctx.lastId = waiveMode;
			ctx.lastUpdate = referencedate;
			ctx.sklepId = pageSize;
			ctx.closeConnectionWhenDone = true;
			ctx.connection = this.connectionFactory.getConnection();
			DataRecord result = LongResourceSync.loadResourceBatch(ctx);
			return result;
		} catch (Throwable e) {
			throw new DbException(e.getMessage(), e);
		}
    }

    public DataRecord readFirstMatch(int referenceId, int pageNum) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();
        DataRecord resultRecord = null;

        try {
			LongResourceChunk longval = LongResourceSync.loadBinChunk(connection, referenceId, pageNum, false);

			if (longval != null) {
				resultRecord = longval.getRecord(false);
			}
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}

        return resultRecord;
    }

    public DataRecord readAlternateMatch(int lookupId, int clientVal) throws Exception {
        DbConnection connection = this.connectionFactory.getConnection();
        DataRecord resultRecord = null;

        try {
			LongResourceText psval = LongResourceSync.loadTextChunks(connection, lookupId, clientVal, false);

			if (psval != null) {
				resultRecord = psval.getRecord(false);
			}
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			connection.close();
		}

        return resultRecord;
    }

	// pobiera kolejną paczkę zmienionych towarów sklepu razem z danymi powiązanymi
	public DataRecord fetchGoodsBatch(DateTimeValue lastKnownUpdate, int previousTowId, int shopId) throws DbException {
		int noOfProcessedItems = 0;
		int nextPrevTowId = 0;
		ResultCursor ds = null;
		ResultMap ret = null;
		try {
			// Warunek where rekordu głównego
			String changeDetectionSnippet = " Zmiana > :dZmiana and TowId > :dOstTowId ";	
			if (StoreFlags.getPriceChangeFlag()) {
				changeDetectionSnippet = " ZmianaIstotna > :dZmiana and TowId > :dOstTowId ";
			}
			String straNarzWartSnippet = "*";
			if (Supplier.isEnabled()) {
				straNarzWartSnippet = "*, (select Kod from Dostawca where Dostawca.TowId=TT.TowId and Dostawca.KontrId=TT.KontrId) as Kod, (select IleWZgrzewce from Dostawca where Dostawca.TowId=TT.TowId and Dostawca.KontrId=TT.KontrId) as IleWZgrzewce";				
			}
			// pobieranie nazwy asortymentu 
			String asortStr = "(select Asort.Nazwa from Asort where Asort.AsId = Towar.AsId) as AsortNazwa, ";

			String dodJMTlb = "(select JM.Nazwa from JM where JM.JmId = Towar.JmId) as JMNazwa, (select JM.Precyzja from JM where JM.JmId = Towar.JmId) as JMPrecyzja";
			String dodIstwTlb = "(select StanMin from Istw I where I.TowId = Towar.TowId and I.MagId = :dMagId) as StanMin, (select StanMax from Istw I where I.TowId = Towar.TowId and I.MagId = :dMagId1) as StanMax";
			String dodIstwTlb1 = "(select CenaMag from Istw I where I.TowId = Towar.TowId and I.MagId = :dMagId2) as CenaMag";

			String dodKodKrajuPochodzeniaStr = "";
			if (Product.isCountryOfOriginSupported()) {
				dodKodKrajuPochodzeniaStr = " (select Kod from Kraj kr where Towar.KrajIdPochodzenia=kr.KrajId) as KodKrajuPochodzenia, ";
			}
			String BASE_SELECT_FOR_TOWAR = "select Towar.*," + asortStr + dodKodKrajuPochodzeniaStr + dodJMTlb;
			// Jeśli sklep ma magazyn, dołącz dane z Istw
			if (currentShop.getWarehouseId() != null) {
				if (settings.replicatesStoreMinMaxStock()) {
					BASE_SELECT_FOR_TOWAR += "," + dodIstwTlb;
				}
				if (settings.enforcesWarehousePriceFromItemCard()) {
					BASE_SELECT_FOR_TOWAR += "," + dodIstwTlb1;
				}
			}
			String selTowary = BASE_SELECT_FOR_TOWAR
					+ "  from Towar where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selKodDod      = "select * from KodDod where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selPowiazanie  = "select * from Powiazanie where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowOpak     = "select * from TowOpak where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId, Znaczenie, Kolejnosc";
			String selSklepFlagi  = "select top " + BATCH_RECORDS_NUMBER + " * from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId";
			String selNarzDost    = "select " + straNarzWartSnippet + " from SklepNarzDost TT where SklepId = :dSklepId and TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId1 and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selNotatki     = "select * from Notatki where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowWartosc  = "select * from TowWartosc where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowDodatek  = "select * from TowDodatek where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowStraty   = "select * from TowStraty where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId, IdxRodzStrat";
			String selTowStratyDlaSklepu = "select * from TowStratyDlaSklepu where SklepId = :dSklepId and TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId1 and (" + changeDetectionSnippet + ") order by TowId ) order by TowId, IdxRodzStrat";
			String selSubsys = "select * from Subsys where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowAkcyza = "select * from TowAkcyza where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowIntParam = "select * from TowIntParam where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selSklepTowar = "select TowId, SklepTowId from SklepTowar where SklepId = :dSklepId1 and TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowZdjecia = "select * from TowZdjecia where TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";
			String selTowParWiseBase = "select * from TowParWiseBase TPWB join ParWiseBase PWB on (TPWB.ParId=PWB.ParId) where TPWB.TowId in (select top " + BATCH_RECORDS_NUMBER + " TowId from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ) order by TowId";

			DbConnection con = connectionFactory.getConnection();

			// poza MS SQL Server ograniczenie liczby rekordów budowane jest przez DbUtil
			if (con.getDbType() != DbType.MS_SQL_SERVER) {
				// Warunek where rekordu głównego
				changeDetectionSnippet = " Zmiana > :dZmiana and TowId > :dOstTowId ";	
				if (StoreFlags.getPriceChangeFlag()) {
					changeDetectionSnippet = " ZmianaIstotna > :dZmiana and TowId > :dOstTowId ";
				}

				String dodIstwTlbTT = "(select StanMin from Istw I where I.TowId = TT.TowId and I.MagId = :dMagId) as StanMin, (select StanMax from Istw I where I.TowId = TT.TowId and I.MagId = :dMagId1) as StanMax";
				String dodIstwTlb1TT = "(select CenaMag from Istw I where I.TowId = TT.TowId and I.MagId = :dMagId2) as CenaMag";
				// pobieranie nazwy asortymentu 
				String asortStrTT = "(select Asort.Nazwa from Asort where Asort.AsId = TT.AsId) as AsortNazwa, ";
				String dodJMTlbTT = "(select JM.Nazwa from JM where JM.JmId = TT.JmId) as JMNazwa, (select JM.Precyzja from JM where JM.JmId = TT.JmId) as JMPrecyzja";
				String BASE_SELECT_FOR_TOWAR_POSTGRES = "select TT.*," + asortStrTT + dodJMTlbTT;
				// Jeśli sklep ma magazyn, dołącz dane z Istw
				if (currentShop.getWarehouseId() != null) {
					if (settings.replicatesStoreMinMaxStock()) {
						BASE_SELECT_FOR_TOWAR_POSTGRES += "," + dodIstwTlbTT;
					}
					if (settings.enforcesWarehousePriceFromItemCard()) {
						BASE_SELECT_FOR_TOWAR_POSTGRES += "," + dodIstwTlb1TT;
					}
				}
				String existsPodZap = DbUtil.limitQuery(con, BATCH_RECORDS_NUMBER, "select TowId from SklepFlagi where TT.TowId=TowId and SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId");
				
				selTowary = BASE_SELECT_FOR_TOWAR_POSTGRES + "  from Towar TT where exists (" + existsPodZap + ") order by TowId";
				selKodDod = "select * from KodDod TT where exists (" + existsPodZap + ") order by TowId";
				selPowiazanie = "select * from Powiazanie TT where exists (" + existsPodZap + ") order by TowId";
				selTowOpak = "select * from TowOpak TT where exists (" + existsPodZap + ") order by TowId, Znaczenie, Kolejnosc";
				selSklepFlagi = DbUtil.limitQuery(con, BATCH_RECORDS_NUMBER, "select * from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId");
				selNarzDost = "select " + straNarzWartSnippet + " from SklepNarzDost TT where SklepId = :dSklepId1 and exists (" + existsPodZap + ") order by TowId";
				selNotatki = "select * from Notatki TT where exists (" + existsPodZap + ") order by TowId";
				selTowWartosc = "select * from TowWartosc TT where exists (" + existsPodZap + ") order by TowId";
				selTowDodatek = "select * from TowDodatek TT where exists (" + existsPodZap + ") order by TowId";
				selTowStraty = "select * from TowStraty TT where exists (" + existsPodZap + ") order by TowId, IdxRodzStrat";
				selTowStratyDlaSklepu = "select * from TowStratyDlaSklepu TT where SklepId = :dSklepId1 and exists (" + existsPodZap + ") order by TowId, IdxRodzStrat";
				selSubsys = "select * from Subsys TT where exists (" + existsPodZap + ") order by TowId";
				selTowAkcyza = "select * from TowAkcyza TT where exists (" + existsPodZap + ") order by TowId";
				selTowIntParam = "select * from TowIntParam TT where exists (" + existsPodZap + ") order by TowId";
				selSklepTowar = "select TowId, SklepTowId from SklepTowar TT where SklepId = :dSklepId1 and exists (" + existsPodZap + ") order by TowId";
				selTowZdjecia = "select * from TowZdjecia TT where exists (" + existsPodZap + ") order by TowId";
				selTowParWiseBase = "select * from TowParWiseBase TT join ParWiseBase PWB on (TT.ParId=PWB.ParId) where exists (" + existsPodZap + ") order by TowId";
			}
			con.release();

			// parametry
			ArrayList parami = DbUtil.newParamList();
			parami.add( DbUtil.param( "dZmiana",    lastKnownUpdate.getValue() ) );
			parami.add( DbUtil.param( "dOstTowId",  previousTowId ) );
			parami.add( DbUtil.param( "dSklepId",   shopId ) );
			parami.add( DbUtil.param( "dSklepId1",  shopId ) );
			parami.add( DbUtil.param( "dSklepId2",  shopId ) );
			if (currentShop.getWarehouseId() != null) {
				parami.add( DbUtil.param( "dMagId", currentShop.getWarehouseId() ) );
				parami.add( DbUtil.param( "dMagId1", currentShop.getWarehouseId() ) );
				parami.add( DbUtil.param( "dMagId2", currentShop.getWarehouseId() ) );
			}

			// przygotowanie detali powiązanych z towarem przez TowId
			String[] masters = { "TowId" };
			DetailSet detale = new DetailSet();
			detale.setKeyColumns( masters );
			detale.add( "KodDod", DbUtil.query( connectionFactory.getConnection(), selKodDod, parami, (QueryOptions) null, true ) ); 			
			detale.add( "Powiazanie", DbUtil.query( connectionFactory.getConnection(), selPowiazanie, parami, (QueryOptions) null, true ) ); 			
			if (ProductPackaging.isTableExists()) {
				detale.add( "TowOpak", DbUtil.query( connectionFactory.getConnection(), selTowOpak, parami, (QueryOptions) null, true ) ); 			
			}
			detale.add( "SklepFlagi", DbUtil.query( connectionFactory.getConnection(), selSklepFlagi, parami, (QueryOptions) null, true ) ); 			
			detale.add( "SklepNarzDost", DbUtil.query( connectionFactory.getConnection(), selNarzDost, parami, (QueryOptions) null, true ) ); 			
			detale.add( "Notatki", DbUtil.query( connectionFactory.getConnection(), selNotatki, parami, (QueryOptions) null, true ) ); 			
			detale.add( "TowWartosc", DbUtil.query( connectionFactory.getConnection(), selTowWartosc, parami, (QueryOptions) null, true ) ); 			
			if (ProductAddon.isTableExists()) {
				detale.add( "TowDodatek", DbUtil.query( connectionFactory.getConnection(), selTowDodatek, parami, (QueryOptions) null, true ) ); 			
			}
			if (ProductLoss.isTableExists()) {
				detale.add( "TowStraty", DbUtil.query( connectionFactory.getConnection(), selTowStraty, parami, (QueryOptions) null, true ) );
			}
			if (ProductStoreLoss.isTableExists()) {
				detale.add( "TowStratyDlaSklepu", DbUtil.query( connectionFactory.getConnection(), selTowStratyDlaSklepu, parami, (QueryOptions) null, true ) ); 			
			}
			if(Subsystem.isInitialized()){
				detale.add( "Subsys", DbUtil.query( connectionFactory.getConnection(), selSubsys, parami, (QueryOptions) null, true ) ); 						
			}
			if (ProductExcise.isTableExists()) {
				detale.add( "TowAkcyza", DbUtil.query( connectionFactory.getConnection(), selTowAkcyza, parami, (QueryOptions) null, true ) ); 						
			}
			//dodaj parametry całkowite
			if (ProductIntParam.isTableExists()) {
				detale.add( "TowIntParam", DbUtil.query( connectionFactory.getConnection(), selTowIntParam, parami, (QueryOptions) null, true ));
				
			}
			if (ProductPhoto.isTableExists()) {
				detale.add( "TowZdjecia", DbUtil.query( connectionFactory.getConnection(), selTowZdjecia, parami, (QueryOptions) null, true ) ); 						
			}
			if(ProductParamText.isTableExists()) {
				detale.add( "TowParWiseBase", DbUtil.query( connectionFactory.getConnection(), selTowParWiseBase, parami, (QueryOptions) null, true ) ); 											
			}
			detale.add( "SklepTowId", DbUtil.query( connectionFactory.getConnection(), selSklepTowar,  parami, (QueryOptions) null, true ) ); 			
			// odczyt wzorcowy
			ds = DbUtil.query( connectionFactory.getConnection(), selTowary, parami, detale, true );
			ret = new ResultMap();
			JsonArray json = new JsonArray( JsonType.STRUCT );
			while ( ds.next() ) {
				DataRecord structTowar=ds.getRecord();

				// czy replikowac towar
				boolean replicate = true;
				
				// towar nieaktywny w sklepie bez CentrTowId jest pomijany
				if (settings.hasPcPriceListModule() || settings.assignsGoodsToStores()) {
					DataRecordList sklepFlagiTowaru = structTowar.getList( "SklepFlagi" );
					if ( sklepFlagiTowaru.size() > 0 ) {
						DataRecord sf = (DataRecord) sklepFlagiTowaru.get( 0 );
						if(sf.hasField("Aktywny") && sf.get("Aktywny")==null) {
							Integer shopID=-1;
							if (structTowar.hasField("CentrTowId")) {
								if(structTowar.getInteger("CentrTowId")!=null) {
									shopID=structTowar.getInteger("CentrTowId");
								}
							}
							if(shopID.intValue()<=0) {
								replicate=false;
							}
						} 
					}
				}
				// wyciągnij rekord towaru
				DataRecord towar = structTowar;

				// jeśli wymagana jest obsługa partii i lista profili nie jest pusta
				if (hasBatchProfiles() && ediFiles.size() > 0 && profileSettings.getMode() != ProfileSettings.DISABLED) {
					// przepisz wszystkie dane towaru do nowego zbioru
					ResultMap cln = DbValues.copy( towar );

					int portid = 0;

					// jeżeli to pole w ogóle istnieje i nie jest puste
					if (cln.hasField( "ObslugaPartii" ) && cln.get( "ObslugaPartii" ) != null) {
						// pobierz Id profilu
						portid = cln.getInteger( "ObslugaPartii" );
					}

					// jeżeli takiego profilu nie ma na liście
					if (portid >= ediFiles.size()) {
						// użyj ostatniego profilu
						portid = ediFiles.size() - 1;
					}

					// zapamiętaj nazwę profilu razem z rekordem
					cln.put( "ProfilPartiiNazwa", ( (ConfigReader)ediFiles.get( portid ) ).getName() );

					towar = cln;
				}

				if (replicate == true) {
					// dodaj towar do paczki
					json.add( towar );
				} else {
					// zwiększ liczbę pominiętych
					noOfProcessedItems++;
				}

				// pamiętaj o zapamiętaniu ostatniego TowId
				nextPrevTowId = DbValues.toInt( towar.get( "TowId" ) );

				// paczka pełna
				if ( json.size() >= BATCH_RECORDS_NUMBER ) break;
			}
			ds.close();
			ds = null;
			boolean isFinalBatch = (json.size() + noOfProcessedItems) < BATCH_RECORDS_NUMBER;
			ret.put( "CzyOstatnia", isFinalBatch );
			ret.put( "Towary", json );
			ret.put( "OstTowId", nextPrevTowId );
			return ret;
		} catch ( DbException ex ) {
			throw new DbException( ex.getMessage(), ex );
		} catch ( DataAccessException ex ) {
			throw new DbException( ex.getMessage(), ex );
		} catch ( JsonException ex ) {
			throw new DbException( ex.getMessage(), ex );
		} finally {
			if ( ds != null ) {
				ds.close();
			}
		}
	}

	// pobiera paczkę towarów sklepu, w których zmieniły się tylko ceny
	public DataRecord fetchPriceBatch(DateTimeValue date, int towId, int sklepId) throws DbException {
		int maxIlosc = BATCH_RECORDS_NUMBER;
		DbConnection con = null;
		ResultCursor ds = null;
		ResultMap ret = null;
		try {
			con = connectionFactory.getConnection();
			String changeDetectionSnippet = " (ZmianaTylkoCen > :dZmiana and ZmianaIstotna < :dZmiana1) and TowId > :dOstTowId ";	
			String selTowary = "select TowId, CenaEw, CenaDet, CenaHurt, CenaNoc, CenaDod, CenaOtwarta, Stawka, CKU " +
					" from Towar T where exists (" + 
					DbUtil.limitQuery(con, maxIlosc, "select TowId from SklepFlagi where T.TowId=TowId and SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId ") +
					") order by TowId";
			String selSklepFlagi  = DbUtil.limitQuery(con, maxIlosc, "select * from SklepFlagi where SklepId = :dSklepId and (" + changeDetectionSnippet + ") order by TowId");
			// parametry
			ArrayList parami = DbUtil.newParamList();
			parami.add( DbUtil.param( "dZmiana",    date.getValue() ) );
			parami.add( DbUtil.param( "dZmiana1",    date.getValue() ) );
			parami.add( DbUtil.param( "dOstTowId",  towId ) );
			parami.add( DbUtil.param( "dSklepId",   sklepId ) );
			// detale
			String[] masters = { "TowId" };
			DetailSet detale = new DetailSet();
			detale.setKeyColumns( masters );
			detale.add( "SklepFlagi", DbUtil.query( con, selSklepFlagi, parami, (QueryOptions)null, false ) ); 			
			// odczyt wzorcowy
			ds = DbUtil.query( con, selTowary, parami, detale, false );
			ret = new ResultMap();
			JsonArray json = new JsonArray( JsonType.STRUCT );
			while ( ds.next() ) {
				json.add( ds.getRecord() );
				if ( json.size() >= maxIlosc ) break;
			}
			ds.close();
			ds = null;
			boolean ostatnia = false;
			if ( json.size()<maxIlosc ) { 
				ostatnia = true;
			}
			ret.put( "CzyOstatnia", ostatnia );
			ret.put( "Towary", json );
			return ret;
		} catch ( DbException ex ) {
			throw new DbException( ex.getMessage(), ex );
		} catch ( DataAccessException ex ) {
			throw new DbException( ex.getMessage(), ex );
		} catch ( JsonException ex ) {
			throw new DbException( ex.getMessage(), ex );
		} finally {
			if ( ds != null ) {
				ds.close();
			}
			if ( con != null ) {
				con.release();
			}
		}
	}

	// pobierz towary sklepu o niezgodnym powiązaniu z towarem centrali lub niezgodnym CKU
	public ResultCursor fetchShopGoodsKeys(int sklepId) throws DbException {
		try {
			DbConnection con = connectionFactory.getConnection();
			
			String select            = "select ST.SklepTowId, ST.TowId, (" + 
					DbUtil.limitQuery(con, 1, "select CKU from Towar T where T.TowId = ST.TowId") + ") as CKU ";
			String from              = select + "from SklepTowar ST ";
			String where             = from   + "where ST.SklepId = :dSklepId ";
			String condition         = null;
			if (hasCentralGoodsLink()) {
				condition = where 
						+ "and   ((ST.CentrTowId is null and ST.TowId is not null) or " 
						+ "       (ST.CentrTowId is not null and ST.TowId is null) or "
						+ "       (ST.CentrTowId is not null and ST.TowId is not null and ST.TowId <> ST.CentrTowId))";
			} else {
				condition = where
					+ "and   ((ST.CentrTowId is null and ST.TowId is not null) or " 
					+ "       (ST.CentrTowId is not null and ST.TowId is null) or "
					+ "       (ST.CentrTowId is not null and ST.TowId is not null and ST.TowId <> ST.CentrTowId) or "
					+ "        exists (select TowId from Towar where TowId = ST.TowId and CKU <> ST.CKU)) ";
			}
			String order = condition + "order by ST.SklepId, ST.SklepTowId";
			ArrayList pars = DbUtil.newParamList();
			pars.add( DbUtil.param( "dSklepId",    sklepId ) );
			return DbUtil.query(con, order, pars, (QueryOptions)null, true);
		} catch(Throwable t) {
			throw new DbException( t.getMessage(), t );
		}
	}

	// zwróć artykuły towarów przypisanych do sklepu
	public ResultCursor fetchArticles(DateTimeValue date, int sklepId) throws DbException {
		try {
			String selTowary = "select *  from Artykul A where exists " 
					+ "(select ArtId from Towar T where A.ArtId=T.ArtId and exists " 
					+ "(select TowId from SklepFlagi SF where SF.TowId=T.TowId and SklepId = :dSklepId)) order by ArtId";

			ArrayList parami = DbUtil.newParamList();
			parami.add( DbUtil.param( "dSklepId", sklepId ) );
			return DbUtil.query( connectionFactory.getConnection(), selTowary, parami, (QueryOptions) null, true );
		} catch ( DbException ex ) {
			throw new DbException( ex.getMessage(), ex );
		} catch ( DataAccessException ex ) {
			throw new DbException( ex.getMessage(), ex );
		}
	}

	/**
	 * Pobiera stronę(set) stanów na magazynach centrali
	 * 
	 * @param dataZmiany data, od której pobierane są zmiany
	 * @param ostTowId identyfikator ostatniego pobranego towaru
	 * @param nrMagMC identyfikator magazynu
	 * @return rekord ze stanami, flagą ostatniej strony i identyfikatorem ostatniego towaru
	 * @throws DbException
	 */
	public DataRecord getGoodsStockPage(DateTimeValue dataZmiany, int ostTowId, int nrMagMC) throws DbException {
		DbConnection conn = null;
		ResultMap stanyMag_Record = new ResultMap();
		JsonArray stanyMag = new JsonArray(JsonType.STRUCT);
		int maxIlosc = 1000;
		int ostTowId_Result = 0;
		
		try {
			conn = connectionFactory.getConnection();

			ArrayList magazynyMC = new ArrayList();
			String strMagazyny = "";
			
			// pobranie identyfikatorów magazynów CENTRALi
			String SQL = "select SklepId from Sklep where Rola=2";
			ResultCursor cursor = DbUtil.openCursor(conn, SQL, DbUtil.newParams(), (QueryOptions)null, false);
			while (cursor.next() ) {
				DataRecord record = cursor.getRecord();
				if(strMagazyny.length() > 0) {
					strMagazyny = strMagazyny + ",";
				}
				strMagazyny = strMagazyny + DbValues.toInt(record.getValue("SklepId"));
				magazynyMC.add(Integer.valueOf(DbValues.toInt(record.getValue("SklepId"))));
			}
			cursor.close();
			if(strMagazyny.isEmpty()) {
				// brak magazynów centrali - pusta, ostatnia strona
				stanyMag_Record.put("CzyOstatnia", Boolean.valueOf(true));
				stanyMag_Record.put("Stany", new JsonArray(JsonType.STRUCT));
				stanyMag_Record.put("OstTowId", Integer.valueOf(0));
				return(stanyMag_Record);
			}

			//najpierw sortuję listę magazynów
			Collections.sort(magazynyMC);
			String strMagazynyMC = "";
			
			// lista posortowanych identyfikatorów magazynów
			for(int t = 0; t < magazynyMC.size(); t++) {
				if(t>0) {
					strMagazynyMC = strMagazynyMC + ",";
				}
				strMagazynyMC = strMagazynyMC + ((Integer)magazynyMC.get(t)).toString();
			}
			
			// odczyt zapamiętanej sumy kontrolnej listy magazynów
			final ConfigReader confReader;
			confReader = ConfigReader.load(conn, "JPcmRepl_Params", "MagCentrIds", false);

			// obliczenie sumy kontrolnej listy magazynów
			MessageDigest md5;
			byte[] uniqueKey;
			md5 = MessageDigest.getInstance("MD5"); 
			uniqueKey = strMagazynyMC.getBytes();
			byte[] hash = md5.digest(uniqueKey);

			StringBuilder hashString = new StringBuilder();
			for (int i = 0; i < hash.length; i++) {    
				hashString.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1)); 
			}
			
			if(hashString.toString().compareToIgnoreCase(confReader.getValue())!=0) {
				//sumy kontrolne nie są identyczne pobieram dane od 1980.01.01
				dataZmiany = DateUtils.createDate(1980,1,1); //ustawiam datę graniczną  
				
				// zapamiętanie parametrów w tabeli [JPcmRepl_Params]
				confReader.setGroup("JPcmRepl_Params");
				confReader.setName("MagCentrIds");  //nazwa parametru 
				confReader.setValue(hashString.toString());                 //nowa wartość parametru
				confReader.save(true,conn, false);    //zapis w tabeli JPcmRepl_Params
			}
			
			String WHERE_AKTYWNY = "select max(Aktywny) from SklepFlagi where SklepId in ("+strMagazyny+") and SklepFlagi.TowId=Towar.TowId";
			String WHERE_STAN = "select sum(SklepIstw.StanMag) from SklepIstw join SklepTowar on (SklepIstw.SklepId=SklepTowar.SklepId and SklepIstw.SklepTowId=SklepTowar.SklepTowId) "+ 
					" where SklepIstw.SklepId in ("+strMagazyny+") and SklepTowar.TowId=Towar.TowId"; 
			String WHERE_STANMIN = "select sum(SklepIstw.StanMin) from SklepIstw join SklepTowar on (SklepIstw.SklepId=SklepTowar.SklepId and SklepIstw.SklepTowId=SklepTowar.SklepTowId) "+ 
					" where SklepIstw.SklepId in ("+strMagazyny+") and SklepTowar.TowId=Towar.TowId"; 
			
			String ORDER_BY = "Towar.TowId, SklepFlagi.Aktywny, ("+WHERE_AKTYWNY+") as AktywnyMC, ("+
			WHERE_STAN+") as StanMagMC, ("+WHERE_STANMIN+") as StanMinMC ";

			SQL = ORDER_BY+" from Towar join SklepFlagi on (Towar.TowId=SklepFlagi.TowId and SklepFlagi.SklepId="+nrMagMC+") "+ 
					" where (" +
					"          SklepFlagi.Zmiana > :dZmiana " +
					"         or " +
					"         Towar.TowId in (select TowId from SklepFlagi where SklepId in ("+strMagazyny+") and (SklepFlagi.Zmiana>:dZmiana1)) " +
					"         or " +
					"         Towar.TowId in (select TowId from SklepTowar where SklepId in ("+strMagazyny+") and (SklepTowar.Zmiana>:dZmiana2)) " +
					" ) "+
					" and Towar.TowId>:dOstTowId "+
					" order by Towar.TowId";
			
			if(settings.assignsGoodsToStores()) {
				// stany liczone tylko z aktywnych pozycji magazynów centrali
				String ORDER_BY_PRZYDZIELONE = "Towar.TowId, SklepFlagi.Aktywny, ("+WHERE_AKTYWNY+") as AktywnyMC, ("+
					"select sum(SklepIstw.StanMag) from SklepIstw join SklepTowar on (SklepIstw.SklepId=SklepTowar.SklepId and SklepIstw.SklepTowId=SklepTowar.SklepTowId) "+ 
					" join SklepFlagi on (SklepFlagi.SklepId=SklepIstw.SklepId and SklepFlagi.TowId=SklepTowar.TowId) "+
					" where SklepIstw.SklepId in ("+strMagazyny+") and SklepTowar.TowId=Towar.TowId and (SklepFlagi.Aktywny is null or SklepFlagi.Aktywny=1)"+
					") as StanMagMC, ("+
					"select sum(SklepIstw.StanMin) from SklepIstw join SklepTowar on (SklepIstw.SklepId=SklepTowar.SklepId and SklepIstw.SklepTowId=SklepTowar.SklepTowId) "+ 
					" join SklepFlagi on (SklepFlagi.SklepId=SklepIstw.SklepId and SklepFlagi.TowId=SklepTowar.TowId) "+
					" where SklepIstw.SklepId in ("+strMagazyny+") and SklepTowar.TowId=Towar.TowId and (SklepFlagi.Aktywny is null or SklepFlagi.Aktywny=1)"+
					") as StanMinMC ";
				SQL = ORDER_BY_PRZYDZIELONE+" from Towar join SklepFlagi on (Towar.TowId=SklepFlagi.TowId and SklepFlagi.SklepId="+nrMagMC+") "+ 
					" where exists (select 1 from SklepFlagi where SklepId in ("+strMagazyny+") and SklepFlagi.TowId=Towar.TowId) "+ 
					" and (" +
					"          SklepFlagi.Zmiana > :dZmiana " +
					"         or " +
					"         Towar.TowId in (select TowId from SklepFlagi where SklepId in ("+strMagazyny+") and (SklepFlagi.Zmiana>:dZmiana1)) " +
					"         or " +
					"         Towar.TowId in (select TowId from SklepTowar where SklepId in ("+strMagazyny+") and (SklepTowar.Zmiana>:dZmiana2)) " +
					" ) "+
					" and Towar.TowId>:dOstTowId "+
					" order by Towar.TowId";
			}
			
			String order = "";
			// MySQL i PostgreSQL ograniczają wynik przez limit, pozostałe bazy przez top
			if (conn.getDbType()==DbType.MYSQL || conn.getDbType()==DbType.POSTGRESQL) 
				SQL = "select "+SQL + " limit 1000";
			else
				SQL = "select top 1000 "+SQL;

			ResultCursor cursor2 = null;
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dZmiana", dataZmiany));
			params.add(DbUtil.param("dZmiana1", dataZmiany));
			params.add(DbUtil.param("dZmiana2", dataZmiany));
			params.add(DbUtil.param("dOstTowId", ostTowId));
			ostTowId_Result = ostTowId;
			cursor2 = DbUtil.openCursor(conn, SQL, params, (QueryOptions)null, false);
			// pobranie danych i umieszczenie ich na tablicy z maxIlosc elementami
			while (cursor2.next()) {
				DataRecord dr = cursor2.getRecord();
				stanyMag.add(dr);
				ostTowId_Result = DbValues.toInt(dr.getValue("TowId"));
				if (stanyMag.size() >= maxIlosc) {
					break;
				}
			}
			cursor2.close();
			cursor2 = null;
	        boolean isLast = false;
	        if (stanyMag.size() < maxIlosc) {
	            isLast = true;
	        } 
	        stanyMag_Record.put("CzyOstatnia", Boolean.valueOf(isLast));
	        stanyMag_Record.put("Stany", stanyMag);
	        stanyMag_Record.put("OstTowId", Integer.valueOf(ostTowId_Result));
	        return(stanyMag_Record);
		} catch (Throwable e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (conn!=null) { conn.close(); conn=null;}
		}
	}

	/**
	 * Metoda zwraca kursor do rekordów tabeli  "SklepDok"
	 * @param dataZmiany Data od ktorej sprawdzam zmiany dokumentow
	 * @return kursor do query do odczytu tabeli SklepDok
	 * @throws DbException Wyjatek bazy danych
	 */
	public ResultCursor findChangedShopDocs(DateTimeValue dataZmiany) throws DbException {

		ResultCursor cursor;

		try {
			String rodzaje = Integer.toString(21)
				+", "+Integer.toString(8)
				+", "+Integer.toString(55)
				+", "+Integer.toString(77);

			String SQLWarunki = " and D.Zmiana > :dZmiana and D.SklepId<>:dSklepId and D.TypDok in ("+rodzaje+")";
			String SQLGLOWNE = "select D.SklepId, D.SklepDokId, D.NrDok, STD.Tekst from SklepDok D, SklepTekstDok STD "
				+ "where (STD.SklepId = D.SklepId and STD.SklepDokId = D.SklepDokId and STD.Znaczenie=:dZnaczenie) ";

			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dZmiana", dataZmiany.toDate()));
			params.add(DbUtil.param("dSklepId", currentShop.getId()));
			params.add(DbUtil.param("dZnaczenie", 33));
			cursor = DbUtil.openCursor(connectionFactory.getConnection(), SQLGLOWNE+SQLWarunki, params, (QueryOptions)null, true);
			return cursor; 			
		} catch (Throwable e) {
			throw new DbException(e.getMessage(), e);
		}
	}

	/**
	 * Zwrócenie sklepów o podanym numerze seryjnym centrali
	 * @param NrSerSklepu nr.seryjny centrali
	 * @return zestaw rekordow z informacja o sklepach
	 * @throws DbException wyjatek bazy
	 */
	public DataRecord findShopsByDescription(String NrSerSklepu) throws DbException {

		DbConnection connection = null;
		JsonArray sklepy = new JsonArray(JsonType.STRUCT);

		try {
			connection = connectionFactory.getConnection();

			ResultCursor cursor;
			ArrayList sklepId = new ArrayList();
			String SQLGlowne = "select KontrId from Kontrahent k join Sklep s on (k.KontrId=s.SklepId) "
					+ "where exists (select 1 from KontrOpis where k.KontrId=KontrOpis.KontrId and Tekst=:dTekst and Znaczenie=:dZnaczenie) order by KontrId";

			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dTekst", NrSerSklepu));
			params.add(DbUtil.param("dZnaczenie", AttributeKind.znkoNrSeryjnyCentraliMM.getCode()));
			cursor = DbUtil.openCursor(connection, SQLGlowne, params, (QueryOptions)null, false);
			while (cursor.next() ) {
				DataRecord record = cursor.getRecord();
				sklepId.add(Integer.valueOf(DbValues.toInt(record.getValue("KontrId"))));
			}
			cursor.close();
			for(int t=0; t<sklepId.size(); t++) {
				Integer id = (Integer)sklepId.get(t);
				Shop shop = Shop.load(connection, id.intValue(), false);
				Kontrahent kontr = Kontrahent.load(connection, id, false);
				if(kontr!= null) {
					ResultMap record = new ResultMap();
					record.put("Sklep", shop.toRecord());
					record.put("Kontrahent", kontr.toRecord());
					
					KontrOpis kontOpis = KontrOpis.find(connection, shop.getId().intValue(), AttributeKind.znkoSklepIdWPodsieci.getCode(), false);
					if(kontOpis!=null) {
						record.put("SklepIdWPodsieci", kontOpis.getText());  // ID sklepu w podsieci
					}
					// ostatni magazyn użyty w dokumentach sklepu
					String SQL_MAG = "select SklepMagId from sklepdok where sklepid="+id+
							" and SklepMagId is not null order by sklepdokid desc";
					
					DataRecord rec = DbUtil.selectOne(connection, DbUtil.limitRows(connection, 1, SQL_MAG), DbUtil.newParams(), null, false);
					if(rec!=null && rec.hasField("SklepMagId") && rec.getValue("SklepMagId")!= null) {
						record.put("MagId", DbValues.toInt(rec.getValue("SklepMagId")));
					}
					
					sklepy.add(record);
				}
			}
			// przygotowuję rekord do przesłania
			ResultMap response = new ResultMap();
			response.put("Sklepy", sklepy);
			return response;

		} catch (Throwable e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (connection!=null) { connection.close(); connection=null; }
		}
	}

	/**
	 * Pobieranie strony dokumentów magazynowych (sklepDok)
	 * 
	 * @param nrMagMC identyfikator magazynu
	 * @param ostDokId identyfikator ostatniego pobranego dokumentu
	 * @return rekord z identyfikatorami dokumentów i flagą ostatniej strony
	 * @throws DbException
	 */
	public DataRecord getShopDocPage(int nrMagMC, int ostDokId) throws DbException {
		int maxIlosc = 500;
		JsonArray dokZrodla_all = new JsonArray(JsonType.STRUCT);
		boolean isLast = false;
		
		DbConnection connection = null;
        try {
    		connection = connectionFactory.getConnection();

            String SQL = "select SklepDokId from SklepDok where SklepId = :dSklepId and SklepDokId>:dOstDokId order by SklepDokId";
            String sql = DbUtil.limitRows(connection, maxIlosc, SQL);
            ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dSklepId", nrMagMC));
			params.add(DbUtil.param("dOstDokId", ostDokId));
            ResultCursor cursor2 = DbUtil.openCursor(connection, sql, params, (QueryOptions)null, false);
            DataRecord dr;
            // pobranie danych i umieszczenie ich na tablicy dokZrodla_all
            while (cursor2.next()) {
                dr = cursor2.getRecord();
                dokZrodla_all.add(dr);
                if (dokZrodla_all.size() >= maxIlosc) {
                    break;
                }
            }
            cursor2.close();
            cursor2 = null;
            dr = null;
            if (dokZrodla_all.size() < maxIlosc) {
                isLast = true;
            }            
		    ResultMap response = new ResultMap();
		    response.put("CzyOstatnia", Boolean.valueOf(isLast));
		    response.put("Dok", dokZrodla_all);
            return response;
        } catch (Exception e) {
            throw new DbException(e.getMessage(), e);
        }
        finally {
    		if (connection!=null) { connection.close(); connection=null; }
		}
	}

    /**
     * Zliczanie ilosci dokumentów magazynowych (sklepDok) po podanym dokumencie
     * 
     * @param nrMagMC identyfikator magazynu
     * @param ostDokId identyfikator ostatniego pobranego dokumentu
     * @return rekord z liczbą dokumentów
     * @throws DbException
     */
    public DataRecord countShopDocsAfter(int nrMagMC, int ostDokId) throws DbException {
        try {
            String SQL = "select count(*) as ilosc from SklepDok where SklepId = :dSklepId and SklepDokId>:dOstDokId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", nrMagMC));
            params.add(DbUtil.param("dOstDokId", ostDokId));
            DataRecord dr = DbUtil.selectOne(connectionFactory.getConnection(), SQL, params, null, false);
            Integer ilosc = 0;
            if ((dr != null) && dr.hasField("Ilosc") && dr.getValue("Ilosc")!= null) {
                ilosc = dr.getInteger("Ilosc");
            }

            ResultMap response = new ResultMap();
            response.put("Ilosc", ilosc);
            return response;
        } catch (Exception e) {
            throw new DbException(e.getMessage(), e);
        }
    }

    /**
     * Odczytywanie pojedynczego dokumentu magazynowego MAG (SklepDok)
     * 
     * @param nrMagMC identyfikator magazynu
     * @param dokumentMagId identyfikator dokumentu magazynowego
     * @return rekord dokumentu z danymi szczegółowymi lub null
     * @throws DbException
     */
	public DataRecord getShopDocument(int nrMagMC, int dokumentMagId) throws DbException {

	String zSQL_Dok, zSQL_Rozbicia_Dod, zSQL_Regengr_Doc,
		   zSQL_Regengr_DocDetails, zSQL_Doc_Texts, zSQL_Doc_Currency, zSQL_Doc_Burst;
		ResultCursor cursor = null;

	try {

	    zSQL_Doc_Texts = 
	            "select * from SklepTekstDok where SklepId=:dSklepId and SklepDokId = :dSklepDokId order by SklepDokId, Znaczenie";
	    zSQL_Doc_Burst = 
                "select * from SklepRozbicieDok where SklepId=:dSklepId and SklepDokId = :dSklepDokId order by SklepDokId";
	    zSQL_Doc_Currency = 
	            "select SDW.*, SW.Kod, SW.Nazwa from SklepDokWaluta SDW, SklepWaluta SW "+
	            "where SDW.SklepId=SW.SklepId and SDW.SklepWalId=SW.SklepWalId "+
	            "and SDW.SklepId=:dSklepId and SDW.SklepDokId = :dSklepDokId order by SDW.SklepDokId";
	    zSQL_Regengr_Doc =
	            "select * from SklepRegulaDok where SklepId=:dSklepId and SklepDokId = :dSklepDokId and SklepRegulaId>0 order by SklepDokId, SklepRegulaId";
	    zSQL_Regengr_DocDetails =
	            "select * from SklepRegulaDokSzczeg where SklepId=:dSklepId and SklepDokId = :dSklepDokId and SklepRegulaId>0 order by SklepDokId, SklepRegulaId";

	    zSQL_Dok = 
	    	"select D.*, (select NrSklepu from Sklep S where S.SklepId = D.SklepId) as NrSklepu, " +
	    	"(select Tekst from SklepTekstDok PD where PD.SklepId = D.SklepId and PD.SklepDokId = D.SklepDokId and Znaczenie=:dZnaczenie) as KartaKlienta from SklepDok D " +
	    	"where SklepId=:dSklepId and SklepDokId = :dSklepDokId";
	    zSQL_Rozbicia_Dod = 
	            "select * from SklepRozbicieDodDok where SklepId=:dSklepId and SklepDokId = :dSklepDokId order by SklepDokId";
	
	    ArrayList params = DbUtil.newParams();
		params.add(DbUtil.param("dSklepDokId", dokumentMagId));
	    params.add(DbUtil.param("dSklepId", nrMagMC));
	    params.add(DbUtil.param("dZnaczenie", 33));

	    String[] rekRelations = {"SklepDokId"};
	    DetailSet rekDetSet =  new DetailSet();
	    rekDetSet.setKeyColumns(rekRelations);
	    
	    rekDetSet.addDetail("SklepDokPunkty", 
           DbUtil.openCursor(connectionFactory.getConnection(), "select * from SklepDokPunkty where SklepId=:dSklepId and SklepDokId = :dSklepDokId and Gdzie=0 order by SklepDokId",
                params, (QueryOptions)null, true));
	    if(ShopRuleDocument.isTablePresent()) {
		    rekDetSet.addDetail("SklepRegulaDok", 
		            DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Regengr_Doc,
		                    params, (QueryOptions)null, true));
	    }
	    if(ShopRuleDocDetail.isTablePresent()) {
	        rekDetSet.addDetail("SklepRegulaDokSzczeg", 
	            DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Regengr_DocDetails,
	                    params, (QueryOptions)null, true));
	    }
	    
	    rekDetSet.addDetail("SklepTekstDok",
	            DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Texts,
	                    params, (QueryOptions)null, true));

	    rekDetSet.addDetail("SklepDokWaluta",
	            DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Currency,
	                    params, (QueryOptions)null, true));

	    rekDetSet.addDetail("SklepRozbicieDok",
	            DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Burst,
	                    params, (QueryOptions)null, true));

	    if(ShopAdditionalDocSplit.isTableExists()) {
            rekDetSet.addDetail("SklepRozbicieDodDok",
                    DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Rozbicia_Dod,
                            params, (QueryOptions)null, true));
	    }
	    
	    cursor = DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Dok, params, rekDetSet, true);

	    DataRecord result = null;
	    if (cursor.next()) {
		    result = cursor.getRecord();
	    }
	    return result;
	} catch (Throwable e) {
		throw new DbException(e.getMessage(), e);
	} finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
	}
	}

   /**
	 * 
	 * Odczytywanie pozycji znajdujacych sie w dokumencie z tabeli SklepPozDok (sklepdok)
	 * 
	 * @param nrMagMC Identyfikator magazynu
	 * @param dokumentMagId Identyfikator dokumentu magazynowego
	 * @return cursor
	 * @throws DbException wyjątek bazy danych
	 */
	public ResultCursor getShopDocPositions(int nrMagMC, int dokumentMagId) throws DbException {
	    try {
	        String zSQL_Doc_Positions, zSQL_Doc_Labels_Texts, zSQL_Doc_Batches_Cond, zSQL_Doc_Batches_Det;
	        String zSQL_Doc_Rules, zSQL_Doc_Rules_Details;

	                zSQL_Doc_Positions = 
	                        "select SPD.*, (select TowId from SklepTowar ST "+ 
	                        "where ST.SklepId = SPD.SklepId and ST.SklepTowId =SPD.SklepTowId) as CentrTowId from SklepPozDok SPD "+
	                        "where SPD.SklepId = :dSklepId and SPD.SklepDokId = :dSklepDokId "+
	                        "order by Kolejnosc";

	            zSQL_Doc_Labels_Texts = 
	            		"select * from SklepTekstPoz where "+
	            		"SklepId = :dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc, Znaczenie";

	            zSQL_Doc_Batches_Cond = 
                        "select * from SklepPartia where "+
                        "SklepId=:dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc";
	            zSQL_Doc_Batches_Det = 
                        "select *, RozKolejnosc as Kolejnosc from SklepRozlPartii where "+
                        "SklepId=:dSklepId and RozSklepDokId = :dSklepDokId order by RozKolejnosc";
				
	            zSQL_Doc_Rules =
	            		"select * from SklepRegulaPozDok where "+
	            		"SklepId = :dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc, SklepRegulaId, Typ";
	            zSQL_Doc_Rules_Details =
	            		"select * from SklepRegulaPozDokSzczeg where "+
	            		"SklepId = :dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc, SklepRegulaId, Typ, KolejnoscRegulaDok";
	            
				ArrayList params = DbUtil.newParams();
				params.add(DbUtil.param("dSklepDokId", dokumentMagId));
				params.add(DbUtil.param("dSklepId", nrMagMC));

	            String[] stricColNames = {"Kolejnosc"};
	            DetailSet rekDetSet =  new DetailSet();
	            rekDetSet.setKeyColumns(stricColNames);

	            if (ShopTextPosition.getTableExists()) {
	                rekDetSet.addDetail("TekstPoz",
	                        DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Labels_Texts,
	                                params,(QueryOptions)null, true));
	            }
                rekDetSet.addDetail("Partia",
                        DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Batches_Cond,
                                params,(QueryOptions)null, true));
                rekDetSet.addDetail("RozliczeniePartii",
                        DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Batches_Det,
                                params,(QueryOptions)null, true));
                if(ShopRule.isTableAvailable()) {
                    rekDetSet.addDetail("RegulaPozDok",
                            DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Rules,
                                    params,(QueryOptions)null, true));
                }
                if(StoreRuleItemDocDetail.getTableExists()) {
                    rekDetSet.addDetail("RegulaPozDokSzczeg",
                            DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Rules_Details,
                                    params,(QueryOptions)null, true));
                }

                return DbUtil.openCursor(connectionFactory.getConnection(), zSQL_Doc_Positions, params, rekDetSet, true);
	        } catch (DbException e) {
	            throw new DbException(e.getMessage(), e);
			} catch (DataAccessException e) {
				throw new DbException(e.getMessage(), e);
			}
	}

	/**
	 * Metoda zwraca stronę dokumentów rozliczeniowych
	 * 
	 * @param nrMagMC identyfikator magazynu
	 * @param ostDokId identyfikator ostatniego pobranego dokumentu
	 * @param ostPozycja kolejność ostatniej pobranej pozycji
	 * @return rekord z rozliczeniami i flagą ostatniej strony
	 * @throws DbException
	 */
	public DataRecord getShopSettlementPage(int nrMagMC, int ostDokId, int ostPozycja) throws DbException {
        int maxIlosc  = 1000;
        JsonArray dokMM_all = new JsonArray(JsonType.STRUCT);
        boolean isLast = false;
		DbConnection connection = null;
		
		try {
		    connection = connectionFactory.getConnection();
    
            String SQL = "select * from SklepRozlicza where SklepId = :dSklepId and SklepId = RozliczanySklepId" +
                " and (SklepDokId>:dOstDokId or (SklepDokId=:dOstDokId1 and Kolejnosc>:dOstKolejnosc)) order by SklepDokId, Kolejnosc";
            String sql = DbUtil.limitRows(connection, maxIlosc, SQL);
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", nrMagMC));
            params.add(DbUtil.param("dOstDokId", ostDokId));
            params.add(DbUtil.param("dOstDokId1", ostDokId));
            params.add(DbUtil.param("dOstKolejnosc", ostPozycja));
            ResultCursor cursor2 = DbUtil.openCursor(connection, sql, params, (QueryOptions)null, false);
            DataRecord dr;
            // pobranie danych i umieszczenie ich na tablicy dokMM_all
            while (cursor2.next()) {
                dr = cursor2.getRecord();
                dokMM_all.add(dr);
                if (dokMM_all.size() >= maxIlosc) {
                    break;
                }
            }
            cursor2.close();
            cursor2 = null;
            dr = null;
            if (dokMM_all.size() < maxIlosc) {
                isLast = true;
            }
            ResultMap response = new ResultMap();
            response.put("CzyOstatnia", Boolean.valueOf(isLast));
            response.put("Rozlicza", dokMM_all);
            return response;
		} catch (Exception e) {
		    throw new DbException(e.getMessage(), e);
		} finally {
			if (connection !=null) connection.close(); connection=null;
		}
	}

	/**
	 * Metoda zwraca stronę dokumentów z zależnościami
	 * 
	 * @param nrMagMC identyfikator magazynu
	 * @param ostDokId identyfikator ostatniego pobranego dokumentu
	 * @return rekord z zależnościami i flagą ostatniej strony
	 * @throws DbException
	 */
	public DataRecord getShopDependencyPage(int nrMagMC, int ostDokId) throws DbException {
        int maxIlosc  = 1000;
        JsonArray dokZaleznosci = new JsonArray(JsonType.STRUCT);
        boolean isLast = false;
        
		DbConnection connection = null;

		try {
            connection = connectionFactory.getConnection();

            String SQL = "select * from SklepZaleznosc where SklepId = :dSklepId and SklepId = PoprzedniSklepId" +
                " and SklepDokId>:dOstDokId order by SklepDokId";
            String sql = DbUtil.limitRows(connection, maxIlosc, SQL);
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", nrMagMC));
            params.add(DbUtil.param("dOstDokId", ostDokId));
            ResultCursor cursor2 = DbUtil.openCursor(connection, sql, params, (QueryOptions)null, false);
            DataRecord dr;
            // pobranie danych i umieszczenie ich na tablicy dokZaleznosci
            while (cursor2.next()) {
                dr = cursor2.getRecord();
                dokZaleznosci.add(dr);
                if (dokZaleznosci.size() >= maxIlosc) {
                    break;
                }
            }
            cursor2.close();
            cursor2 = null;
            dr = null;
            if (dokZaleznosci.size() < maxIlosc) {
                isLast = true;
            }            
            ResultMap response = new ResultMap();
            response.put("CzyOstatnia", Boolean.valueOf(isLast));
            response.put("Zaleznosc", dokZaleznosci);
            return response;
        } catch (Exception e) {
            throw new DbException(e.getMessage(), e);
		} finally {
			if (connection !=null) connection.close(); connection=null;
		}
	}

	//Pobiera stronę PrtMag nie mniejszą niż ostTowId i ostPmId
	
	public DataRecord loadPrtMagPage(int shopId, int ostTowId, int ostPmId) throws DbException {
		
		final int rowsLimit = 1000;
		
		JsonArray prt = new JsonArray(JsonType.STRUCT);
		
		boolean eof = false;
		DbConnection con = null;
		try {
			if (busy) {
				con = connectionFactory.getConnection();
				
				String query = "select * from SklepPrtMag where SklepId = :dSklepId"
				+ " and (SklepTowId>:dOstTowId or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId))"
				+ " order by SklepTowId, PMId";
				
				query = DbUtil.applyLimit(con, rowsLimit, query);
				
				ArrayList params = DbUtil.newParams();
				params.add(DbUtil.param("dSklepId", shopId));
				params.add(DbUtil.param("dOstTowId", ostTowId));
				params.add(DbUtil.param("dOstTowId1", ostTowId));
				params.add(DbUtil.param("dOstPmId", ostPmId));
				
				ResultCursor cur = DbUtil.query(con, query, params, (QueryOptions) null, false);
				while (cur.next()) {
					prt.add(cur.current());
					if (prt.size() >= rowsLimit) {
						break;
					}
				}
				cur.close();
				cur = null;
				if (prt.size() < rowsLimit) {
					eof = true;
				}
			} else {
				eof = true;
			}
			
			ResultMap r = new ResultMap();
			r.put("CzyOstatnia", eof);
			r.put("PrtMag", prt);
			
			return r;
		} catch(Exception e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}

	//Pobiera stronę SzczegPrtMag nie mniejszą niż ostTowId, ostPmId i ostTypDanych
	
	public DataRecord loadProductDetailPage(int shopId, int ostTowId, int ostPmId, int ostTypDanych) throws DbException {
		
		final int rowsLimit = 1000;
		
		JsonArray szczeg = new JsonArray(JsonType.STRUCT);
		
		boolean eof = false;
		DbConnection con = null;
		try {
			if (busy) {
				con = connectionFactory.getConnection();
				
				String query = "select  "
				+ "* from SklepSzczegPrtMag where SklepId = :dSklepId"
				+ " and (SklepTowId>:dOstTowId or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId) or (SklepTowId=:dOstTowId2 and PMId=:dOstPmId1 and TypDanych>:dOstTypDanych))"
				+ " order by SklepTowId, PMId, TypDanych";
				query = DbUtil.applyLimit(con, rowsLimit, query);
				
				ArrayList params = DbUtil.newParams();
				params.add(DbUtil.param("dSklepId", shopId));
				params.add(DbUtil.param("dOstTowId", ostTowId));
				params.add(DbUtil.param("dOstTowId1", ostTowId));
				params.add(DbUtil.param("dOstTowId2", ostTowId));
				params.add(DbUtil.param("dOstPmId", ostPmId));
				params.add(DbUtil.param("dOstPmId1", ostPmId));
				params.add(DbUtil.param("dOstTypDanych", ostTypDanych));
				
				ResultCursor cur = DbUtil.query(con, query, params, (QueryOptions) null, false);
				while (cur.next()) {
					szczeg.add(cur.current());
					if (szczeg.size() >= rowsLimit) {
						break;
					}
				}
				cur.close();
				cur = null;
				
				if (szczeg.size() < rowsLimit) {
					eof = true;
				}
			} else {
				eof = true;
			}
			
			ResultMap r = new ResultMap();
			r.put("CzyOstatnia", eof);
			r.put("SzczegPrtMag", szczeg);
			
			return r;
		} catch(Exception e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}

	//Pobiera stronę RozPrtMag nie mniejszą niż ostTowId, ostPmId i ostZnaczenie
	
	public DataRecord loadProductDistributionPage(int shopId, int ostTowId, int ostPmId, int ostZnaczenie, int ostDokId, int ostKolejnosc) throws DbException {
		
		final int rowsLimit = 1000;
		
		JsonArray roz = new JsonArray(JsonType.STRUCT);
		
		boolean eof = false;
		DbConnection con = null;
		try {
			if (busy) {
				con = connectionFactory.getConnection();
				
				String query = "select  "
				+ "* from SklepRozPrtMag where SklepId = :dSklepId"
				+ " and (SklepTowId>:dOstTowId or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId) or (SklepTowId=:dOstTowId2 and PMId=:dOstPmId1 and Znaczenie>:dOstZnaczenie)"
				+ " or (SklepTowId=:dOstTowId3 and PMId=:dOstPmId2 and Znaczenie=:dOstZnaczenie1 and SklepDokId>:dOstDokId)"
				+ " or (SklepTowId=:dOstTowId4 and PMId=:dOstPmId3 and Znaczenie=:dOstZnaczenie2 and SklepDokId=:dOstDokId1 and Kolejnosc>:dOstKolejnosc))"
				+ " order by SklepTowId, PMId, Znaczenie, SklepDokId, Kolejnosc";
				query = DbUtil.applyLimit(con, rowsLimit, query);
				
				ArrayList params = DbUtil.newParams();
				params.add(DbUtil.param("dSklepId", shopId));
				params.add(DbUtil.param("dOstTowId", ostTowId));
				params.add(DbUtil.param("dOstTowId1", ostTowId));
				params.add(DbUtil.param("dOstTowId2", ostTowId));
				params.add(DbUtil.param("dOstTowId3", ostTowId));
				params.add(DbUtil.param("dOstTowId4", ostTowId));
				params.add(DbUtil.param("dOstPmId", ostPmId));
				params.add(DbUtil.param("dOstPmId1", ostPmId));
				params.add(DbUtil.param("dOstPmId2", ostPmId));
				params.add(DbUtil.param("dOstPmId3", ostPmId));
				params.add(DbUtil.param("dOstZnaczenie", ostZnaczenie));
				params.add(DbUtil.param("dOstZnaczenie1", ostZnaczenie));
				params.add(DbUtil.param("dOstZnaczenie2", ostZnaczenie));
				params.add(DbUtil.param("dOstDokId", ostDokId));
				params.add(DbUtil.param("dOstDokId1", ostDokId));
				params.add(DbUtil.param("dOstKolejnosc", ostKolejnosc));
				
				ResultCursor cur = DbUtil.query(con, query, params, (QueryOptions) null, false);
				while (cur.next()) {
					roz.add(cur.current());
					if (roz.size() >= rowsLimit) {
						break;
					}
				}
				cur.close();
				cur = null;
				if (roz.size() < rowsLimit) {
					eof = true;
				}
			} else {
				eof = true;
			}
			
			ResultMap r = new ResultMap();
			r.put("CzyOstatnia", eof);
			r.put("RozPrtMag", roz);
			
			return r;
		} catch(Exception e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}

	//Pobiera stronę SklepDzienRozl
	
	public DataRecord loadDayClosings(int shopId, DateTimeValue date) throws DbException {
		
		final int rowsLimit = 1000;
		
		JsonArray dzienRozl = new JsonArray(JsonType.STRUCT);
		
		boolean eof = false;
		DbConnection con = null;
		try {
			if (busy) {
				con = connectionFactory.getConnection();
				
				String query = "select  * from SklepDzienRozl where SklepId=:dSklepId and Dzien >= :dDzien order by Dzien";
				query = DbUtil.applyLimit(con, rowsLimit, query);
				
				String query2 = "select * from SklepDzienRozlParam sdrp where SklepId=:dSklepId and exists ("+DbUtil.applyLimit(con, rowsLimit, "select Dzien from SklepDzienRozl where sdrp.Dzien=Dzien and SklepId=:dSklepId1 and Dzien >= :dDzien order by Dzien")+") order by Dzien, Znaczenie";
				
				ArrayList params = DbUtil.newParams();
				
				params.add(DbUtil.param("dDzien", date.getDate().toTimestamp()));
				params.add(DbUtil.param("dSklepId", shopId));
				params.add(DbUtil.param("dSklepId1", shopId));
				
				DetailSet l = new DetailSet();
				l.setKeyColumns(new String[]{"Dzien"});
				
				ResultCursor cur2 = DbUtil.query(con, query2, params, (QueryOptions) null, false);
				l.addDetail("DzienRozlParam", cur2);
				
				ResultCursor cur = DbUtil.query(con, query, params, l, false);
				while (cur.next()) {
					dzienRozl.add(cur.current());
					if (dzienRozl.size() >= rowsLimit) {
						break;
					}
				}
				cur.close();
				cur = null;
				
				if (dzienRozl.size() < rowsLimit) {
					eof = true;
				}
				
				ResultMap r = new ResultMap();
				r.put("CzyOstatnia", eof);
				r.put("DzienRozl", dzienRozl);
			} else {
				eof = true;
			}
			
			ResultMap r = new ResultMap();
			r.put("CzyOstatnia", eof);
			r.put("DzienRozl", dzienRozl);
			
			return r;
		} catch(Throwable e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}

	//Pobiera stronę SklepStanPrtMag
	
	public DataRecord loadProductStatePage(int shopId, DateTimeValue dzien, int ostTowId, int ostPmId) throws DbException {
		
		final int rowsLimit = 1000;
		
		JsonArray toRet = new JsonArray(JsonType.STRUCT);
		
		boolean eof = false;
		DbConnection con = null;
		try {
			if (busy) {
				con = connectionFactory.getConnection();
				
				String query = "select  * from SklepStanPrtMag where SklepId=:dSklepId and Dzien = :dDzien"
				+ " and (SklepTowId>:dOstTowId or (SklepTowId=:dOstTowId1 and PMId>:dOstPmId))"
				+ " order by Dzien, SklepTowId, PMId";
				query = DbUtil.applyLimit(con, rowsLimit, query);
				
				ArrayList params = DbUtil.newParams();
				
				params.add(DbUtil.param("dSklepId", shopId));
				params.add(DbUtil.param("dDzien", dzien.getDate().toTimestamp()));
				params.add(DbUtil.param("dOstTowId", ostTowId));
				params.add(DbUtil.param("dOstTowId1", ostTowId));
				params.add(DbUtil.param("dOstPmId", ostPmId));
				
				ResultCursor cur = DbUtil.query(con, query, params, (QueryOptions) null, false);
				while (cur.next()) {
					toRet.add(cur.current());
					if (toRet.size() >= rowsLimit) {
						break;
					}
				}
				cur.close();
				cur = null;
				
				if (toRet.size() < rowsLimit) {
					eof = true;
				}
			} else {
				eof = true;
			}
			
			ResultMap r = new ResultMap();
			r.put("CzyOstatnia", eof);
			r.put("StanPrtMag", toRet);
			
			return r;
		} catch(Throwable e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (con != null) {
				con.close();
			}
		}
	}

	// Dokumrnty z przedziału czasu
	
	public ResultCursor findDocumentsChangedSince(DateTimeValue now) throws DbException {
		
		try {
			
			String query =
			"select DokId, TypDok, NrDok, Aktywny, Data, DataDod, DataPom," +
			" (select count(*) from PozDok PD where PD.DokId = D.dokid) as IloscPoz" +
			" from Dok D";
			String where = " where (" +
			" TypDok=:dTypDokWyklTow" +
			" or TypDok=:dTypDokMinZak" +
			" or TypDok=:dTypDokDostMinZak" +
			" or TypDok=:dTypDokCKD" +
			" or TypDok=:dTypDokCKDZI" +
			" or (TypDok = :dTypDokCenProd and Opcja1<>:dCenProdOpcja1)" +
			" )" +
			" and DokId in (select DokId from DokDodKth where KontrId = :dSklepId and Znaczenie>=1000 and Znaczenie<=9999) and Zmiana > :dZmiana";
			
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dZmiana", now.toTimestamp()));
			params.add(DbUtil.param("dTypDokCenProd", 116));
			params.add(DbUtil.param("dCenProdOpcja1", 0));
			params.add(DbUtil.param("dTypDokCKD", 86));
			params.add(DbUtil.param("dTypDokCKDZI", 128));
			params.add(DbUtil.param("dTypDokMinZak", 132));
			params.add(DbUtil.param("dTypDokWyklTow", 134));
			params.add(DbUtil.param("dTypDokDostMinZak", 137));
			params.add(DbUtil.param("dSklepId", currentShop.getId()));
			
			query += where + " order by D.DokId";
			
			DbConnection con = connectionFactory.getConnection();
			ResultCursor list = DbUtil.query(con, query, params, (QueryOptions) null, true);
			
			return list;
		} catch(Throwable e) {
			throw new DbException(e.getMessage(), e);
		}
	}

	public DataRecordList filterByShopContractors(DataRecordList docs) throws Exception {
		return DocumentVerification.findChangedDocuments(connectionFactory, currentShop.getId(), docs);
	}

	/**
	* Pobiera dane dokumentu
	* @param id - id dokumentu
	* @param withContractor - true - dokument z kontrahentem
	* @return ResultMap z polami Dok i opcjonalnie Kontrahent
	*/
	
	public DataRecord loadDocument(int id, boolean withContractor) throws DbException {
		
		ResultMap r = null;
		ResultCursor rs = null;
		
		try {
			String query =
			"select D.*, (select KontrId from DokKontr DK where Dk.DokId = D.DokId) as KontrId, " +
			" (select PoprzedniDokId from Zaleznosc Z where Z.DokId = D.DokId) as PoprzedniDokId " +
			" from Dok D where DokId = :dDokId";
			
			String query2 = "select * from RozbicieDok where DokId = :dDokId order by DokId, Stawka";
			
			String query2dod = "select * from RozbicieDodDok where DokId = :dDokId order by DokId, Znaczenie, Stawka";
			
			String query3 = "select * from TekstDok where DokId = :dDokId order by DokId, Znaczenie";
			
			String query4 = "select * from DokDodKth where DokId = :dDokId and Znaczenie>=:dZnaczenie1 and Znaczenie<=:dZnaczenie2 order by DokId, Znaczenie";
			
			ArrayList params = DbUtil.newParams();
			
			params.add(DbUtil.param("dDokId", id));
			params.add(DbUtil.param("dZnaczenie1", 10000));
			params.add(DbUtil.param("dZnaczenie2", 11999));
			
			DetailSet l = new DetailSet();
			l.setKeyColumns(new String[]{"DokId"});
			
			ResultCursor cur2 = DbUtil.query(connectionFactory.getConnection(), query2, params, (QueryOptions) null, true);
			l.addDetail("RozbicieDok", cur2);
			
			if (AdditionalDocSplit.isEnabled()) {
				ResultCursor cur2dod = DbUtil.query(connectionFactory.getConnection(), query2dod, params, (QueryOptions) null, true);
				l.addDetail("RozbicieDodDok", cur2dod);
			}
			
			ResultCursor cur3 = DbUtil.query(connectionFactory.getConnection(), query3, params, (QueryOptions) null, true);
			l.addDetail("TekstDok", cur3);
			
			ResultCursor cur4 = DbUtil.query(connectionFactory.getConnection(), query4, params, (QueryOptions) null, true);
			l.addDetail("DokDodKth", cur4);
			
			rs = DbUtil.query(connectionFactory.getConnection(), query, params, l, true);
			
			DataRecord r1 = null;
			
			if (rs.next()) {
				r = new ResultMap();
				r1 = rs.current();
				r.put("Dok", r1);
			}
			
			if (withContractor && settings.getKthReplicationBlock() != ReplicationBlock.BezBlokady) {
				if (r1 != null) {
					int kId = -1;
					
					if (r1.hasField("KontrId") && r1.getField("KontrId") != null) {
						DataRecord k = exportNoLock(DbValues.toInt(r1.getField("KontrId")), 0, true, true);
						if (k.hasField("Kontrahenci")) {
							DataRecordList k1 = k.getRecordList("Kontrahenci");
							if (k1.size() > 0) {
								r.put("Kontrahent", (DataRecord)k1.get(0));
							}
						}
					}
				}
			}
			
		} catch(Throwable e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (rs != null) rs.close();
		}
		
		return r;
	}

	public ResultCursor loadDocumentLines(int id) throws DbException {
		try {
			String query = "select * from PozDok where DokId = :dDokId order by Kolejnosc";
			String query2 = "select * from TekstPoz where DokId = :dDokId order by Kolejnosc, Znaczenie";
			
			ArrayList params = DbUtil.newParams();
			
			params.add(DbUtil.param("dDokId", id));
			
			DetailSet l = new DetailSet();
			l.setKeyColumns(new String[]{"Kolejnosc"});
			
			if (ItemAttribute.isAvailable()) {
				ResultCursor cur2 = DbUtil.query(connectionFactory.getConnection(), query2, params, (QueryOptions) null, true);
				l.addDetail("TekstPoz", cur2);
			}
			
			ResultCursor cur = DbUtil.query(connectionFactory.getConnection(), query, params, l, true);
			
			return cur;
		} catch(DbException e) {
			throw new DbException(e.getMessage(), e);
		} catch(DataAccessException e) {
			throw new DbException(e.getMessage(), e);
		}
	}

	// Lista kontrhętów z dokumentu do listy identyfikatorów
	
	private String buildContractorIdList(DataRecordList kList) throws Exception {
		
		// lista numerów kontrahenta
		
		String list1 = "";
		
		for (int i = 0; i < kList.size(); i++) {
			String kth = (String) kList.get(i);
			
			Integer kId = (Integer) idByNameCache.get(kth);
			
			if (kId == null) {
				Shop shop = Shop.findByName(connectionFactory.getConnection(), kth, true);
				
				if (shop != null) {
					kId = shop.getId();
					
					idByNameCache.put(kth, kId);
				}
			}
			
			if (kId != null) {
				if (list1.length() > 0) list1 += ",";
				
				list1 += Integer.toString(kId);
			}
		}
		
		return list1;
	}

	// Lista kontrhętów z dokumentu do tablicy identyfikatorów
	
	private int[] buildContractorIdArray(DataRecordList kList) throws Exception {
		
		ArrayList list1 = new ArrayList();
		
		for (int i = 0; i < kList.size(); i++) {
			String kth = (String) kList.get(i);
			
			Integer kId = (Integer) idByNameCache.get(kth);
			
			if (kId == null) {
				Shop shop = Shop.findByName(connectionFactory.getConnection(), kth, true);
				
				if (shop != null) {
					kId = shop.getId();
					
					idByNameCache.put(kth, kId);
				}
			}
			
			if (kId != null) {
				list1.add(kId);
			}
		}
		
		int[] kId1 = new int[list1.size()];
		
		for (int i = 0; i < list1.size(); i++) {
			kId1[i] = (Integer)list1.get(i);
		}
		
		return kId1;
	}

	// Cenniki od daty dla lisy sklepów
	
	public ResultCursor findChangedDocumentsForContractors(DateTimeValue now, DataRecordList kontrList) throws DbException {
		
		try {
			
			String list1 = buildContractorIdList(kontrList);
			
			if (list1.length() == 0) {
				return null;
			}
			
			list1 = "(" + list1 + ")";
			
			String docTypes = "( "
			+ "TypDok=" + Integer.toString(86)
			+ " or TypDok=" + Integer.toString(128)
			+ " or ("
			+ " TypDok = " + Integer.toString(116)
			+ " and Opcja1<>" + Integer.toString(0)
			+ ")"
			+ " )";
			
			String query =
			"select DokId, TypDok, NrDok, (select count(*) from PozDok PD where PD.DokId = D.DokId) as IloscPoz" +
			" from Dok D";
			
			String where = " where " + docTypes +
			" and DokId in (select DokId from DokDodKth where KontrId in " + list1 + " and Znaczenie>=1000 and Znaczenie<=9999) and Zmiana > :dZmiana order by D.DokId";
			
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("dZmiana", now.toTimestamp()));
			
			query += where;
			
			DbConnection con = connectionFactory.getConnection();
			ResultCursor list = DbUtil.query(con, query, params, (QueryOptions) null, true);
			
			return list;
		} catch(Throwable e) {
			throw new DbException(e.getMessage(), e);
		}
	}

	// Czyta dokument o podanym id zgodny z filtrem kontrahentów
	
	public DataRecord loadDocumentWithContractors(int id, DataRecordList kontrList) throws DbException {
		
		ResultMap r = null;
		ResultCursor rs = null;
		
		try {
			String list1 = buildContractorIdList(kontrList);
			
			String query =
			"select D.*, (select KontrId from DokKontr DK where Dk.DokId = D.DokId) as KontrId, " +
			" (select PoprzedniDokId from Zaleznosc Z where Z.DokId = D.DokId) as PoprzedniDokId " +
			" from Dok D where DokId = :dDokId";
			
			String query2 = "select * from RozbicieDok where DokId = :dDokId order by DokId, Stawka";
			
			String query3 = "select * from TekstDok where DokId = :dDokId order by DokId, Znaczenie";
			
			ArrayList params = DbUtil.newParams();
			
			params.add(DbUtil.param("dDokId", id));
			
			DetailSet l = new DetailSet();
			l.setKeyColumns(new String[]{"DokId"});
			
			ResultCursor cur2 = DbUtil.query(connectionFactory.getConnection(), query2, params, (QueryOptions) null, true);
			l.addDetail("RozbicieDok", cur2);
			
			ResultCursor cur3 = DbUtil.query(connectionFactory.getConnection(), query3, params, (QueryOptions) null, true);
			l.addDetail("TekstDok", cur3);
			
			rs = DbUtil.query(connectionFactory.getConnection(), query, params, l, true);
			
			if (rs.next()) {
				r = DbValues.toResultMap(rs.current());
				
				String query4 = "select "
				+ "ddk.*, (select s.NrSeryjny from Sklep s where s.SklepId = ddk.KontrId) as NrSeryjny"
				+ " from DokDodKth ddk where ddk.DokId=:dDokId and ddk.KontrId in (" + list1 + ")";
				
				ArrayList params2 = DbUtil.newParams();
				
				params2.add(DbUtil.param("dDokId", id));
				
				JsonArray sklepy = new JsonArray(JsonType.STRING);
				
				ResultCursor cur4 = DbUtil.query(connectionFactory.getConnection(), query4, params2, (QueryOptions) null, true);
				while (cur4.next()) {
					DataRecord dd = cur4.current();
					sklepy.add(dd.getString("NrSeryjny"));
				}
				cur4.close();
				
				r.put("DokDodKth", sklepy);
				
				if (r.hasField("KontrId") && r.getField("KontrId") != null) {
					
					String query5 = "select "
					+ "SklepKontrId, (select NrSeryjny from Sklep s where s.SklepId=sk.SklepId) as NrSeryjny "
					+ " from SklepKontr sk where sk.SklepId in (" + list1 + " ) and sk.KontrId = :dKontrId order by SklepId";
					
					Integer kontrId = r.getInteger("KontrId");
					
					ArrayList params3 = DbUtil.newParams();
					
					params3.add(DbUtil.param("dKontrId", kontrId));
					
					JsonArray sklepyKontrahenta = new JsonArray(JsonType.STRUCT);
					
					ResultCursor cur5 = DbUtil.query(connectionFactory.getConnection(), query5, params3, (QueryOptions) null, true);
					while (cur5.next()) {
						sklepyKontrahenta.add(cur5.current());
					}
					cur5.close();
					
					r.put("Sklepy", sklepyKontrahenta);
				}
				
			}
		} catch(Throwable e) {
			throw new DbException(e.getMessage(), e);
		} finally {
			if (rs != null) rs.close();
		}
		
		return r;
	}

	// Czyta pozycje dokumentu o podanym id zgodne z filtrem kontrahentów
	
	public ResultCursor loadDocumentLinesWithShops(int id, DataRecordList shopList) throws DbException {
		try {
			
			String list1 = buildContractorIdList(shopList);
			
			String query = "select * from PozDok where DokId = :dDokId order by Kolejnosc";
			String query2 = "select * from TekstPoz where DokId = :dDokId order by Kolejnosc, Znaczenie";
			
			String query3 = "select st.SklepTowId, pd.Kolejnosc, pd.TowId, (select NrSeryjny from Sklep s where s.SklepId = st.SklepId) as NrSeryjny from SklepTowar st join PozDok pd on (pd.TowId = st.TowId) where st.SklepId in (" + list1 + ") and pd.DokId = :dDokId order by pd.Kolejnosc, pd.TowId";
			
			ArrayList params = DbUtil.newParams();
			
			params.add(DbUtil.param("dDokId", id));
			
			DetailSet l = new DetailSet();
			l.setKeyColumns(new String[]{"Kolejnosc"});
			
			if (ItemAttribute.isAvailable()) {
				ResultCursor cur2 = DbUtil.query(connectionFactory.getConnection(), query2, params, (QueryOptions) null, true);
				l.addDetail("TekstPoz", cur2);
			}
			
			if (list1.length() > 0) {
				ResultCursor cur3 = DbUtil.query(connectionFactory.getConnection(), query3, params, (QueryOptions) null, true);
				l.addDetail("Sklepy", cur3);
			}
			
			ResultCursor cur = DbUtil.query(connectionFactory.getConnection(), query, params, l, true);
			
			return cur;
		} catch(Throwable e) {
			throw new DbException(e.getMessage(), e);
		}
	}

	private boolean isShopActive() {
		return (DocumentVerification.isShopActive(connectionFactory, currentShop.getId()));
	}

	private int getLastDocId() {
		return DocumentVerification.getLastDocId(connectionFactory, currentShop.getId());
	}

	public void setShopVersion(int buildNo) {
		DocumentVerification.setLastDocId(connectionFactory, currentShop.getId(), buildNo);
	}

  // Interrupted session state is kept in Konfig under the group "JPcmRepl_PrzerwanaSesja", one entry per shop
  private DateTimeValue readSessionStart() {
    DateTimeValue dTime = null;
    try {
      DbConnection conn = connectionFactory.openConnection();
      ConfigReader cfgItem = ConfigReader.readConfig(conn, "JPcmRepl_PrzerwanaSesja", "Sklep_" + Integer.toString(currentShop.getId()), true);
      if (cfgItem.getValue().length() > 0) {
        dTime = DateUtils.parseDateTime("dd.MM.yyyy HH:mm:ss:SSS", cfgItem.getValue());
      }
    } catch (Throwable e) {
    }
    return dTime;
  }

  private DateTimeValue readSessionDocTime() {
    DateTimeValue dTime = null;
    try {
      DbConnection conn = connectionFactory.openConnection();
      ConfigReader cfgItem = ConfigReader.readConfig(conn, "JPcmRepl_PrzerwanaSesja", "Sklep_" + Integer.toString(currentShop.getId()) + "_CzasDok", true);
      if (cfgItem.getValue().length() > 0) {
        dTime = DateUtils.parseDateTime("dd.MM.yyyy HH:mm:ss:SSS", cfgItem.getValue());
      }
    } catch (Throwable e) {
    }
    return dTime;
  }

  private void saveSessionDocTime(DateTimeValue dt) {
    try {
      ConfigReader cfgItem = new ConfigReader();
      cfgItem.setGroup("JPcmRepl_PrzerwanaSesja");
      cfgItem.setName("Sklep_" + Integer.toString(currentShop.getId()) + "_CzasDok");
      cfgItem.setValue(dt.format("dd.MM.yyyy HH:mm:ss:SSS"));
      cfgItem.save(true, connectionFactory.openConnection(), true);
    } catch (Throwable e) {
    }
  }

  private void saveSessionStart(DateTimeValue start) {
    try {
      ConfigReader cfgItem = new ConfigReader();
      cfgItem.setGroup("JPcmRepl_PrzerwanaSesja");
      cfgItem.setName("Sklep_" + Integer.toString(currentShop.getId()));
      cfgItem.setValue(start.format("dd.MM.yyyy HH:mm:ss:SSS"));
      cfgItem.save(true, connectionFactory.openConnection(), true);
    } catch (Throwable e) {
    }
  }

  private void saveLastDocId(int shopId, int id) {
    try {
      ConfigReader cfgItem = new ConfigReader();
      cfgItem.setGroup("JPcmRepl_PrzerwanaSesja");
      cfgItem.setName("Sklep_" + Integer.toString(currentShop.getId()) + "_SklepDokId_" + Integer.toString(shopId));
      cfgItem.setValue(Integer.toString(id));
      cfgItem.save(true, connectionFactory.openConnection(), true);
    } catch (Throwable e) {
    }
  }

  private Integer readLastDocId(int shopId) {
    Integer Id = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(currentShop.getId()) + "_SklepDokId_" + Integer.toString(shopId);

      ConfigReader cfgItem = ConfigReader.readConfig(connectionFactory.openConnection(), grupa, nazwa, true);
      if (cfgItem.getValue().isEmpty() == false) {
        Id = Integer.parseInt(cfgItem.getValue());
      }
    } catch (Throwable e) {
    }
    return Id;
  }

  private void saveDzienRozl(int shopId, DateTimeValue dTime) {
    try {
      ConfigReader cfgItem = new ConfigReader();
      cfgItem.setGroup("JPcmRepl_PrzerwanaSesja");
      cfgItem.setName("Sklep_" + Integer.toString(currentShop.getId()) + "_SklepDzienRozl_" + Integer.toString(shopId));
      cfgItem.setValue(dTime.toIsoString());
      cfgItem.save(true, connectionFactory.openConnection(), true);
    } catch (Throwable e) {
    }
  }

  public DataRecord getLastDzienRozl(String shopCode) throws DbException {
    DbConnection conn = null;
    Integer sklepId = null;

    ResultMap res = new ResultMap();
    DateTimeValue dtm = null;
    try {
      sklepId = 0;
      conn = connectionFactory.openConnection();
      if (currentShop.getCode().equalsIgnoreCase(shopCode)) {
        sklepId = currentShop.getId();
      } else {
        Shop sklep = Shop.findByCode(conn, shopCode, false);
        if (sklep != null) {
          sklepId = sklep.getId();
        }
      }
      dtm = readDzienRozl(sklepId);

      if (dtm == null) {
        res.put("LastDzienRozl", (Date) null);
      } else {
        res.put("LastDzienRozl", dtm.toJavaDate());
      }

      return res;
    } catch (Exception e) {
      throw new DbException(e.getMessage(), e);
    } finally {
      if (conn != null) {
        conn.close();
      }
    }
  }

  private DateTimeValue readDzienRozl(int shopId) {
    DateTimeValue dtm = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(currentShop.getId()) + "_SklepDzienRozl_" + Integer.toString(shopId);

      ConfigReader cfgItem = ConfigReader.readConfig(connectionFactory.openConnection(), grupa, nazwa, true);
      if (cfgItem.getValue().isEmpty() == false) {
        dtm = DateUtils.parseDate(cfgItem.getValue());
      }
    } catch (Throwable e) {
    }
    return dtm;
  }

  private void saveParId(int shopId, int id) {
    try {
      ConfigReader cfgItem = new ConfigReader();
      cfgItem.setGroup("JPcmRepl_PrzerwanaSesja");
      cfgItem.setName("Sklep_" + Integer.toString(currentShop.getId()) + "_SklepParId_" + Integer.toString(shopId));
      cfgItem.setValue(Integer.toString(id));
      cfgItem.save(true, connectionFactory.openConnection(), true);
    } catch (Throwable e) {
    }
  }

  private Integer readParId(int shopId) {
    Integer Id = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(currentShop.getId()) + "_SklepParId_" + Integer.toString(shopId);

      ConfigReader cfgItem = ConfigReader.readConfig(connectionFactory.openConnection(), grupa, nazwa, true);
      if (cfgItem.getValue().isEmpty() == false) {
        Id = Integer.parseInt(cfgItem.getValue());
      }
    } catch (Throwable e) {
    }
    return Id;
  }

  private void saveTowId(int shopId, int id) {
    try {
      ConfigReader cfgItem = new ConfigReader();
      cfgItem.setGroup("JPcmRepl_PrzerwanaSesja");
      cfgItem.setName("Sklep_" + Integer.toString(currentShop.getId()) + "_SklepTowId_" + Integer.toString(shopId));
      cfgItem.setValue(Integer.toString(id));
      cfgItem.save(true, connectionFactory.openConnection(), true);
    } catch (Throwable e) {
    }
  }

  private Integer readTowId(int shopId) {
    Integer Id = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(currentShop.getId()) + "_SklepTowId_" + Integer.toString(shopId);

      ConfigReader cfgItem = ConfigReader.readConfig(connectionFactory.openConnection(), grupa, nazwa, true);
      if (cfgItem.getValue().isEmpty() == false) {
        Id = Integer.parseInt(cfgItem.getValue());
      }
    } catch (Throwable e) {
    }
    return Id;
  }

  private void saveKontrId(int shopId, int id) {
    try {
      ConfigReader cfgItem = new ConfigReader();
      cfgItem.setGroup("JPcmRepl_PrzerwanaSesja");
      cfgItem.setName("Sklep_" + Integer.toString(currentShop.getId()) + "_SklepKontrId_" + Integer.toString(shopId));
      cfgItem.setValue(Integer.toString(id));
      cfgItem.save(true, connectionFactory.openConnection(), true);
    } catch (Throwable e) {
    }
  }

  private void saveKontoId(int shopId, int id) {
    try {
      ConfigReader cfgItem = new ConfigReader();
      cfgItem.setGroup("JPcmRepl_PrzerwanaSesja");
      cfgItem.setName("Sklep_" + Integer.toString(currentShop.getId()) + "_SklepKontoId_" + Integer.toString(shopId));
      cfgItem.setValue(Integer.toString(id));
      cfgItem.save(true, connectionFactory.openConnection(), true);
    } catch (Throwable e) {
    }
  }

  private Integer readKontrId(int shopId) {
    Integer Id = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(currentShop.getId()) + "_SklepKontrId_" + Integer.toString(shopId);
      ConfigReader cfgItem = ConfigReader.readConfig(connectionFactory.openConnection(), grupa, nazwa, true);
      if (cfgItem.getValue().isEmpty() == false) {
        Id = Integer.parseInt(cfgItem.getValue());
      }
    } catch (Throwable e) {
    }
    return Id;
  }

  private Integer readKontoId(int shopId) {
    Integer Id = null;
    try {
      String grupa = "JPcmRepl_PrzerwanaSesja";
      String nazwa = "Sklep_" + Integer.toString(currentShop.getId()) + "_SklepKontoId_" + Integer.toString(shopId);
      ConfigReader cfgItem = ConfigReader.readConfig(connectionFactory.openConnection(), grupa, nazwa, true);
      if (cfgItem.getValue().isEmpty() == false) {
        Id = Integer.parseInt(cfgItem.getValue());
      }
    } catch (Throwable e) {
    }
    return Id;
  }

  // Removes every interrupted-session entry stored for the current shop
  private void deleteSessionConfig() {
    try {
      String query = "delete from Konfig where ParGrupa=:dParGrupa and ParNazwa like :dParNazwa";
      ArrayList params = DbUtil.newParams();
      params.add(DbUtil.param("dParGrupa", "JPcmRepl_PrzerwanaSesja"));
      params.add(DbUtil.param("dParNazwa",  "Sklep_"+Integer.toString(currentShop.getId())+"%"));
      DbUtil.executeUpdate(connectionFactory.openConnection(), query, params, "", true);
    } catch (Throwable t) {
    }
  }

  public void setTempExportTime(DataRecord data) throws Exception {
    DbConnection conn = connectionFactory.openConnection();
    try {
      DateTimeValue dTime = DateUtils.parseDateTime(data.getString("TymczasowyCzasEksportu"));
      if (readSessionStart() == null) {
        conn.beginTransaction();
        saveSessionStart(dTime);
        conn.commit();
      }
    } catch (Throwable e) {
      if (conn.isTransactionActive()) {
        conn.rollback();
      }
      throw new Exception(e.getMessage(), e);
    } finally {
      conn.close();
    }
  }

  public DataRecord checkShopEmpty(int shopId) throws DbException {
    DbConnection conn = null;
    boolean empty1 = false;
    boolean empty2 = false;
    try {
      conn = connectionFactory.openConnection();
      empty1 = false;
      empty2 = false;
      conn = connectionFactory.openConnection();
      String query1 = DbUtil.prepareQuery(conn, 1, "select * from SklepTowar where SklepId = :dSklepId order by SklepTowId");
      String query2 = DbUtil.prepareQuery(conn, 1, "select * from SklepKontr where SklepId = :dSklepId order by SklepKontrId");
      ArrayList params = DbUtil.newParams();
      params.add(DbUtil.param("dSklepId", shopId));
      DataRecord r2 = DbUtil.queryRecord(conn, query1, params, null, false);
      DataRecord r3 = DbUtil.queryRecord(conn, query2, params, null, false);
      if (r2 == null) {
        empty1 = true;
      }
      if (r3 == null) {
        empty2 = true;
      }
      ResultMap res = new ResultMap();
      res.put("SklepTowarKontrPuste", empty1 || empty2);
      return res;
    } catch (Throwable e) {
      throw new DbException(e.getMessage(), e);
    } finally {
      if (conn != null) {
        conn.close();
      }
    }
  }

  public DataRecord getReplConfig() throws DbException {

    try {
      ImportOptions opts = new ImportOptions();
      opts.load(ConfigReader.readRows(connectionFactory.openConnection(), "ReplKth", true));
      contractFields = opts;

      profileSettings = new ProfileSettings();
      profileSettings.load(connectionFactory.openConnection(), true);

      Boolean edi1 = null;
      Boolean edi2 = null;
      String opis = null;

      try {
        KontrOpis opis1 = KontrOpis.findOpis(connectionFactory.openConnection(), currentShop.getId(), AttributeKind.znkoEksportEdi.getKey(), true);
        if (opis1 != null) {
          edi1 = opis1.getValue().equalsIgnoreCase("1") ? true : false;
        }

        opis1 = KontrOpis.findOpis(connectionFactory.openConnection(), currentShop.getId(), AttributeKind.znkoImportEdi.getKey(), true);
        if (opis1 != null) {
          edi2 = opis1.getValue().equalsIgnoreCase("1") ? true : false;
        }

        opis1 = KontrOpis.findOpis(connectionFactory.openConnection(), currentShop.getId(), AttributeKind.znkoSpecjalneBlokadyWSklepie.getKey(), true);
        if (opis1 != null) {
          opis = opis1.getValue();
        }
      } catch (Throwable e) {
        logger.log(Level.WARNING, this.errorPrefix()+e.getMessage(), e);
      }

      JsonArray polaKheader = new JsonArray(JsonType.STRUCT);

      ResultCursor recs = ConfigReader.readRows(connectionFactory.openConnection(), "MakroSrvKK", true);

      while (recs.hasNext()) {
        polaKheader.add(recs.getRecord());
      }
      recs.close();

      ConfigReader cfgItem = ConfigReader.readEntry(connectionFactory.openConnection(), "Pcb", "ResourcesUrl", true);
      if (cfgItem != null) {
        polaKheader.add(cfgItem.getRecord());
      }

      cfgItem = ConfigReader.readEntry(connectionFactory.openConnection(), "Pcb", "PCLOnline", true);
      if (cfgItem != null) {
        polaKheader.add(cfgItem.getRecord());
      }

      cfgItem = ConfigReader.readEntry(connectionFactory.openConnection(), "Pcb", "ParametryCykl", true);
      if (cfgItem != null) {
        polaKheader.add(cfgItem.getRecord());
      }

      JsonArray dodatkiDoWyn = new JsonArray(JsonType.STRUCT);
      if (settings.imposesSalaryAdditions()) {
        ResultCursor recs2 = ConfigReader.readRows(connectionFactory.openConnection(), "DodatkiDoWynagrodzenia", true);
        while (recs2.hasNext()) {
          dodatkiDoWyn.add(recs2.getRecord());
        }
        recs2.close();
      }

      JsonArray powodyKoreky = new JsonArray(JsonType.STRUCT);
      ResultCursor recs3 = ConfigReader.readRows(connectionFactory.openConnection(), "Dane_PowodyKorekty", true);
      while (recs3.hasNext()) {
        powodyKoreky.add(recs3.getRecord());
      }
      recs3.close();

      String kurierzy = ConfigReader.readText(connectionFactory.openConnection(), "Dane_logistyczne_kurierzy", "Kurierzy", 0, true);
      String wysylki = ConfigReader.readText(connectionFactory.openConnection(), "Dane_logistyczne_wysylki", "Rodzaje_wysylki", 0, true);
      String wojewodztwa = ConfigReader.readText(connectionFactory.openConnection(), "Dane_wojewodztwa", "Wojewodztwa", 0, true);

      ResultMap res = new ResultMap();
      res.put("KonfigWojewodztwa", wojewodztwa);
      res.put("PolaKonfig", polaKheader);
      res.put("DodatkiDoWynagrodzenia", dodatkiDoWyn);
      res.put("KonfigKurierzy", kurierzy);
      res.put("KonfigWysylki", wysylki);
      res.put("PolaKontr", opts.getContractorFields());
      res.put("Centrala", settings.getSettingsObject());
      res.put("PolaTow", profileSettings.getFieldList());

      ResultMap map1 = new ResultMap();
      map1.put("DanePodstawowe", currentShop.getBasicData());
      if (edi1 != null) {
        map1.put("PlikiEdiEksport", edi1);
      }
      if (edi2 != null) {
        map1.put("PlikiEdiImport", edi2);
      }
      if (opis != null) {
        map1.put("SpecjalneBlokadyWSklepie", opis);
      }

      DateTimeValue startSes = readSessionStart();
      if (startSes != null) {
        map1.put("CzasPrzerwanejSesji", startSes.toJavaDate());
      }
      DateTimeValue startSesDok = readSessionDocTime();
      if (startSesDok != null) {
        map1.put("CzasPrzerwanejSesjiDok", startSesDok.toJavaDate());
      }
      map1.put("WeryfikacjaDokAktywna", isShopActive());
      map1.put("WeryfikacjaDokOstDokId", getLastDocId());

      res.put("Sklep", map1);
      res.put("CzasCentrali", getServerDate().toJavaDate());
      res.put("IstniejeZmianaTylkoCen", StoreFlags.getPriceChangeFlag());
      res.put("OgraniczenieImportuDoTowCKU", getCurrentMode().getCode());
      res.put("IstniejeHurtowniaDanych", isStockUpdated());
      res.put("IstniejeObslugaPartii", hasBatchProfiles());
      res.put("IstniejeObslugaPaneli", isFeatureAvailable());
      res.put("IstniejeObslugaKontLoj", isForeignEnabled());
      res.put("IstniejeObslugaRODO", isForceFlag());
      res.put("IstniejeObslugaNarzucaniaUzytkownikow", hasRequiredModules());
      res.put("MaxSklepTowId", ShopItem.findMaxId(connectionFactory.openConnection(), currentShop.getId(), true));
      res.put("MaxSklepKontrId", StoreContractor.findMaxContractorId(connectionFactory.openConnection(), currentShop.getId(), true));
      res.put("MaxSklepDokId", ShopDocumentHeader.findMaxDocId(connectionFactory.openConnection(), currentShop.getId(), true));
      if (settings.imposesCorrectionReasons()) {
        res.put("PowodyKorektyDok", powodyKoreky);
      }
      if (isStopRequested()) {
        res.put("EksportNazwAsortBazowych", isStopRequested());
      }

      res.put("KasowacNrRej", verbose);
      res.put("WymusicReplikacjeRegulPCL", forceRegulSync);
      res.put("CzyCentralaMakro", hasCentralGoodsLink());

      return res;
    } catch (Throwable e) {
      throw new DbException(e.getMessage(), e);
    }
  }

  public DataRecord exportFrom(DateTimeValue fromDate, int startId, int count, boolean output, boolean replicate) throws DbException {
    return loadKontrahenci(fromDate, false, startId, count, output, replicate, this.settings.getKthReplicationBlock());
  }

  public DataRecord exportNoLock(int startId, int count, boolean output, boolean replicate) throws DbException {
    return loadKontrahenci(null, true, startId, count, output, replicate, ReplicationBlock.BezBlokady);
  }

  /**
   * Pobieranie listy kontrahentów
   *
   * @param aZmiana data ostatniej zmiany
   * @param aHybrydaWersjaNowa pobranie tylko kontrahenta o identyfikatorze aOstKontrId
   * @param aOstKontrId identyfikator ostatniego pobranego kontrahenta
   * @param aBlokada blokada danych
   * @throws DbException
   */
  private DataRecord loadKontrahenci(
    DateTimeValue aZmiana
    , boolean aHybrydaWersjaNowa
    , int aOstKontrId
    , int aSklepId
    , boolean aZmianaNrEd
    , boolean aUstawZmianaNrEd
    , ReplicationBlock aBlokada
  ) throws DbException {
    final int MAX_LIMIT = 500;
    ResultCursor vCur = null;
    DbConnection vConn = null;

    try {
      vConn = this.connectionFactory.getConnection();
      String vKodKraju = "";
      if (Kontrahent.hasCountryCode()){
        vKodKraju = " (select Kod from Kraj kr where K.KontrKrajId=kr.KrajId) as KodKraju, ";
      }
      // SklepKontrId z tabeli SklepKontr dla danego oddziału
      String vSelect = "select K.*, " + vKodKraju
        + "("+DbUtil.wrapSubquery(vConn,1,"select SklepKontrId from SklepKontr" 
        + " where SklepKontr.KontrId = K.KontrId and SklepKontr.SklepId = "+Integer.toString(aSklepId)+" order by SklepKontrId" 
        )
        + ") as SklepKontrId "
        + " from Kontrahent K ";
      String vOrderBy = " order by KontrId ";

      String vZmiana = " Zmiana > :dZmiana";
      String vKontrId = " and KontrId > :dOstKontrId ";
      String vParamKontrId = " KontrId = :dOstKontrId ";
      if (aHybrydaWersjaNowa) {
        // pobranie jednego kontrahenta o podanym identyfikatorze
        vZmiana = vParamKontrId;
        vKontrId = "";
      }
      String vSQL = "";
      String vSQLSklep = "";
      String vSQLKartyLoj = "select KR.*, KL.KontrId from KartaLoj KR join KontoLoj KL on (KR.KontoId=KL.KontoId)" +
          " where exists (";
      String vSQLKontoBankowe = "select * from KontoBankoweKontr KL where exists (";
      String vSQLKontrOpis = "select * from KontrOpis KL where exists (";
      String vSQLTypOs = "select * from KthTypOs KL where exists (";
      String vSQLPlatnik = "select Z.*, Z.Id as KontrId from Zasob Z where Tabela="+Integer.toString(1096)+" and exists (";
      String vSQLWartosc = "select * from KthWartosc KL where exists (";
      String vPodzap_Kontrahent = "select KontrId from Kontrahent where KL.KontrId=KontrId and ";
      String vPodzap_Kontrahent_Sklep = "select KontrId from Kontrahent where S.SklepId=KontrId and ";
      String vPodzap_Kontrahent_Zasob = "select KontrId from Kontrahent where Z.Id=KontrId and ";
      switch (aBlokada) {
        case BezBlokady:
          {
            vSQL = vSelect + " where " + vZmiana + vKontrId + vOrderBy;
          String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId + vOrderBy;
          vSQL_KontoLoj = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_KontoLoj);
          String vSQL_Sklep = vPodzap_Kontrahent_Sklep + vZmiana + vKontrId + vOrderBy;
          vSQL_Sklep = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Sklep);
          String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId + vOrderBy;
          vSQL_Zasob = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Zasob);
          vSQLSklep += "select S.SklepId as KontrId, S.* from Sklep S where exists (" + vSQL_Sklep + ") order by SklepId";
          vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
          vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
          vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
          vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
          vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
          vSQLPlatnik += vSQL_Zasob+ ") " + vOrderBy;
          }
          break;
        case TylkoNarzucaniDostawcy:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                  "KontrId in (select SklepId from Sklep)) " + vOrderBy;
            String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId +
                " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "KL.KontrId in (select SklepId from Sklep)) order by KL.KontrId";
            vSQL_KontoLoj = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_KontoLoj);
            String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId +
                " and (Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "Z.Id in (select SklepId from Sklep)) order by Z.Id";
            vSQL_Zasob = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Zasob);
            vSQLSklep = vPodzap_Kontrahent_Sklep + vZmiana + vKontrId;
            vSQLSklep = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQLSklep + vOrderBy);
            vSQLSklep = "select S.SklepId as KontrId, S.* from Sklep S where exists (" + vSQLSklep+ ") order by SklepId";
            vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLPlatnik += vSQL_Zasob+ ") " + vOrderBy;
            } else {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                  " and KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) " + vOrderBy;
            String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId +
                " and KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by KL.KontrId";
            vSQL_KontoLoj = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_KontoLoj);
            String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId +
                " and Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) order by Z.Id";
            vSQL_Zasob = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Zasob);
            vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLPlatnik += vSQL_Zasob+ ") " + vOrderBy;
            }
          }
          break;
        case NarzucaniDostawcyIStaliKlienci:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or " +
                "KontrId in (select SklepId from Sklep))" + vOrderBy;
              String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId + 
                " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>''" +
                " or KontrId in (select SklepId from Sklep)) order by KontrId";
              vSQL_KontoLoj = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_KontoLoj);
              String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId + 
                " and (Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>''" +
                " or Z.Id in (select SklepId from Sklep)) order by Z.Id";
              vSQL_Zasob = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Zasob);
              vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLSklep = "select S.SklepId as KontrId, S.* from Sklep S where exists (" + vPodzap_Kontrahent_Sklep + vZmiana + vKontrId + ") order by SklepId";
              vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLPlatnik += vSQL_Zasob+ ") " + vOrderBy;
            } else {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'')" + vOrderBy;
            String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId + 
            		" and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'')" +
                " order by KontrId";
            vSQL_KontoLoj = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_KontoLoj);
            String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId + 
                " and (Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'')" +
                " order by Z.Id";
            vSQL_Zasob = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Zasob);
            vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
            vSQLPlatnik += vSQL_Zasob+ ") " + vOrderBy;
            }
          }
          break;
        case WszyscyDostawcy:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "KontrId in (select SklepId from Sklep) or Dostawca<>0) " + vOrderBy;
              String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId + 
                " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "KL.KontrId in (select SklepId from Sklep) or Dostawca<>0)" + " order by KL.KontrId";
              vSQL_KontoLoj = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_KontoLoj);
              String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId + 
                " and (Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "Z.Id in (select SklepId from Sklep) or Dostawca<>0)" + " order by Z.Id";
              vSQL_Zasob = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Zasob);
              vSQLSklep = vPodzap_Kontrahent_Sklep + vZmiana + vKontrId + vOrderBy;
              vSQLSklep = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQLSklep);
              vSQLSklep = "select S.SklepId as KontrId, S.* from Sklep S where exists ("+vSQLSklep+") order by SklepId";
              vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLPlatnik += vSQL_Zasob+ ") " + vOrderBy;
            } else {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or Dostawca<>0) " + vOrderBy;
              String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId +
                  " and (KL.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or Dostawca<>0)"
                  + " order by KL.KontrId";
              vSQL_KontoLoj = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_KontoLoj);
              String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId +
                  " and (Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or Dostawca<>0)"
                  + " order by Z.Id";
              vSQL_Zasob = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Zasob);
              vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLPlatnik += vSQL_Zasob+ ") " + vOrderBy;
            }
          }
          break;
        case WszyscyDostawcyIStaliKlienci:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                      " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or " +
                      "KontrId in (select SklepId from Sklep) or Dostawca<>0)" + vOrderBy;
              String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId +
                      " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' " +
                      "or KontrId in (select SklepId from Sklep) or Dostawca<>0) order by KontrId";
              vSQL_KontoLoj = DbUtil.wrapSubquery(vConn, MAX_LIMIT, vSQL_KontoLoj);
              String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId +
                      " and (Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>''" +
                      " or Z.Id in (select SklepId from Sklep) or Dostawca<>0)" +
                      " order by Z.Id";
              vSQL_Zasob = DbUtil.wrapSubquery(vConn, MAX_LIMIT, vSQL_Zasob);
              vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLSklep = "select S.SklepId as KontrId, S.* from Sklep S where exists (" + vPodzap_Kontrahent_Sklep + vZmiana + vKontrId + ") order by SklepId";
              vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLPlatnik += vSQL_Zasob + ") " + vOrderBy;
            } else {
              vSQL = vSelect + " where " + vZmiana + vKontrId +
                      " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or Dostawca<>0)" + vOrderBy;
              String vSQL_KontoLoj = vPodzap_Kontrahent + vZmiana + vKontrId +
                      " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or Dostawca<>0) order by KontrId";
              vSQL_KontoLoj = DbUtil.wrapSubquery(vConn, MAX_LIMIT, vSQL_KontoLoj);
              String vSQL_Zasob = vPodzap_Kontrahent_Zasob + vZmiana + vKontrId +
                      " and (Z.Id in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or Dostawca<>0) order by Z.Id";
              vSQL_Zasob = DbUtil.wrapSubquery(vConn, MAX_LIMIT, vSQL_Zasob);
              vSQLKartyLoj += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontoBankowe += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLKontrOpis += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLTypOs += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLWartosc += vSQL_KontoLoj + ") " + vOrderBy;
              vSQLPlatnik += vSQL_Zasob + ") " + vOrderBy;
            }
          }
          break;
      }
      String[] vKey = {"KontrId"};
      DetailSet vDet = new DetailSet();
      vDet.setKeyColumns(vKey);
      ArrayList vParams = DbUtil.createParams(); 
      if (!aHybrydaWersjaNowa) {
        vParams.add(DbUtil.param("dZmiana", aZmiana.getTimestamp()));
      }
      vParams.add(DbUtil.param("dOstKontrId", aOstKontrId));
      vParams.add(DbUtil.param("dSklepId", aSklepId));

      ResultCursor vLookupData;
      if( vSQLSklep.length() > 0 ){
          vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection(), vSQLSklep ,
              vParams, (QueryOptions) null, true);
          vDet.put("Sklep", vLookupData);
      }
      if (this.isForeignEnabled()) {
        vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection(),
                vSQLKartyLoj,
            vParams, (QueryOptions) null, true);
        vDet.put("KartyLoj", vLookupData);
      }
      if (BankAccountRecord.hasAccounts()){
          vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection(),
                  vSQLKontoBankowe, vParams, (QueryOptions) null, true);
          vDet.put("KontoBankoweKontr", vLookupData);
      }

      vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection(), vSQLKontrOpis ,
          vParams, (QueryOptions) null, true);
      vDet.put("KontrOpis", vLookupData);

      // lista płatników
      if (this.contractFields.getLocation() == SyncLocation.wCentrali
        || this.contractFields.getSecondaryLocation() == SyncLocation.wCentrali) {
        vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection(),
            vSQLPlatnik, vParams, (QueryOptions) null, true);
        vDet.put("ListaPlatnikow", vLookupData);
      }
      // opcjonalne dodanie KthTypOs
      if (KthTypOs.hasTypOs()){
          vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection() , vSQLTypOs ,
          vParams, (QueryOptions) null, true);
          vDet.put("KthTypOs", vLookupData);
      }
      // opcjonalne dodanie KthWartosc
      if (this.settings.imposesCustomerParameters()
        && this.contractFields.getPrimaryLocation() == SyncLocation.wCentrali) {
        if (KthWartosc.hasWartosc() && ParameterDefinition.isEnabled()){
            vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection() , vSQLWartosc ,
            vParams, (QueryOptions) null, true);
            vDet.put("KthWartosc", vLookupData);
            }//if
      }//if
      
      vCur = DbUtil.openCursor(vConn, DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL), vParams, vDet, false);

      ResultMap vResult = new ResultMap();
      JsonArray vArray = new JsonArray(JsonType.STRUCT);
      while (vCur.hasNext()) {
        vArray.add(vCur.current());
        if (vArray.size() >= MAX_LIMIT) {
          break;
        }
      }
      vCur.close();
      vCur = null;
      // Ustawienie flagi czy pobrano ostatni rekord
      boolean vOstatni = false;
      if (vArray.size() < MAX_LIMIT) {
        vOstatni = true;
      }
      vResult.put("CzyOstatnia", vOstatni);
      vResult.put("Kontrahenci", vArray);
      return vResult;
    } catch(Throwable vT) {
      throw new DbException(vT.getMessage(), vT);
    } finally {
      if( vCur != null  )
          vCur.close();
      if( vConn != null )
          vConn.close();
    }
  }//loadKontrahenci

  /**
   * Pobranie numerów rejestracyjnych kontrahentów
   * @param aZmiana data ostatniej zmiany
   * @param aOstKontrId identyfikator ostatniego pobranego kontrahenta
   * @throws DbException
   */
  public DataRecord getKontrNrRej(DateTimeValue aZmiana, int aOstKontrId, int aSklepId
        ) throws DbException {

    // wczytywanie numerów rejestracyjnych wyłączone
    if (!CustomerContact.isContactEnabled()){
      ResultMap vResult = new ResultMap();
      JsonArray vArray = new JsonArray(JsonType.STRUCT);
      // Ustawienie flagi czy pobrano ostatni rekord
      boolean vOstatni = true;
      vResult.put("CzyOstatnia", vOstatni);
      vResult.put("KontrNrRej", vArray);
      return vResult;
    }//if

    final int MAX_LIMIT = 500;
    ResultCursor vCur = null;
    DbConnection vConn = null;

    try {
      vConn = this.connectionFactory.getConnection();
      String vSelect = "select K.KontrId from Kontrahent K ";
      String vOrderBy = " order by KontrId ";
      String vOrder = " order by KontrId, NrFormat ";
      String vSQL = "";
      String vZmiana = " Zmiana > :dZmiana";
      String vWhere = " and KontrId > :dOstKontrId ";
      String vSQLNrRej = "select * from NrRej N where exists (";
      String vSQLNrRejKarta = "select * from NrRejKarta N where exists (";
      String vPodzap_Kontrahent = "select KontrId from Kontrahent K where N.KontrId=K.KontrId and ";
      switch (this.settings.getKthReplicationBlock()) {
        case BezBlokady:
          {
            vSQL = vSelect + " where " + vZmiana + vWhere + vOrderBy;
            vSQLNrRej += DbUtil.wrapSubquery(vConn,MAX_LIMIT,vPodzap_Kontrahent + vZmiana + vWhere + vOrderBy) + ") " + vOrder;
            vSQLNrRejKarta += DbUtil.wrapSubquery(vConn,MAX_LIMIT,vPodzap_Kontrahent + vZmiana + vWhere + vOrderBy) + ") " + vOrder;
          }
          break;
        case TylkoNarzucaniDostawcy:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "KontrId in (select SklepId from Sklep)) " + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere + 
                " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "K.KontrId in (select SklepId from Sklep)) order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Kontrahent);            
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            } else {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) " + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere + 
                " and K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId)"
                + " order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Kontrahent);            
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            }
          }
          break;
        case NarzucaniDostawcyIStaliKlienci:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or " +
                  "KontrId in (select SklepId from Sklep))" + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere +
                " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.KodKarty<>'' or " +
                "K.KontrId in (select SklepId from Sklep)) order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Kontrahent);
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            } else {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'')" + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere +
                " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.KodKarty<>'')"
                + " order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Kontrahent);
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            }
          }
          break;
        case WszyscyDostawcy:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "KontrId in (select SklepId from Sklep) or Dostawca<>0) " + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere + 
                " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or " +
                "K.KontrId in (select SklepId from Sklep) or K.Dostawca<>0)" + " order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Kontrahent);            
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            } else {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or Dostawca<>0) " + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere +
                  " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.Dostawca<>0)"
                  + " order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Kontrahent);            
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            }
          }
          break;
        case WszyscyDostawcyIStaliKlienci:
          {
            if (this.contractFields.isMultiStore()) {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or " +
                  "KontrId in (select SklepId from Sklep) or Dostawca<>0)"
                  + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere +
                  " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.KodKarty<>'' "+
                  "or K.KontrId in (select SklepId from Sklep) or K.Dostawca<>0)"
                  + " order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL_Kontrahent);                  
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            } else {
              vSQL = vSelect + " where " + vZmiana + vWhere +
                  " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KodKarty<>'' or Dostawca<>0)"
                  + vOrderBy;
            String vSQL_Kontrahent = vPodzap_Kontrahent + vZmiana + vWhere +
                  " and (K.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or K.KodKarty<>'' or K.Dostawca<>0)"
                  + " order by K.KontrId";
            vSQL_Kontrahent = DbUtil.wrapSubquery(vConn,MAX_LIMIT, vSQL_Kontrahent);                  
            vSQLNrRej += vSQL_Kontrahent + ") " + vOrder;
            vSQLNrRejKarta += vSQL_Kontrahent + ") " + vOrder;
            }
          }
          break;
      }
      String[] vKey = {"KontrId"};
      DetailSet vDet = new DetailSet();
      vDet.setKeyColumns(vKey);
      String[] vKeyDet = {"KontrId", "NrFormat"};
      DetailSet vDetDet = new DetailSet();
      vDetDet.setKeyColumns(vKeyDet);
      ArrayList vParams = DbUtil.createParams();
      vParams.add(DbUtil.param("dZmiana", aZmiana.getTimestamp()));
      vParams.add(DbUtil.param("dOstKontrId", aOstKontrId));
      vParams.add(DbUtil.param("dSklepId", aSklepId));

      ResultCursor vLookupData;
      vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection(), vSQLNrRejKarta ,
          vParams, (QueryOptions) null, true);
      vDetDet.put("NrRejKarta", vLookupData);
      vLookupData = DbUtil.openCursor(this.connectionFactory.getConnection(), vSQLNrRej ,
          vParams, vDetDet, true);
      vDet.put("NrRej", vLookupData);

      vCur = DbUtil.openCursor(vConn, DbUtil.wrapSubquery(vConn,MAX_LIMIT,vSQL), vParams, vDet, false);

      // Wynik zwracamy jako gotową tablicę, a nie jako kursor
      ResultMap vResult = new ResultMap();
      JsonArray vArray = new JsonArray(JsonType.STRUCT);
      while (vCur.hasNext()) {
        vArray.add(vCur.current());
        if (vArray.size() >= MAX_LIMIT) {
          break;
        }
      }
      vCur.close();
      vCur = null;
      // Ustawienie flagi czy pobrano ostatni rekord
      boolean vOstatni = false;
      if (vArray.size() < MAX_LIMIT) {
        vOstatni = true;
      }
      vResult.put("CzyOstatnia", vOstatni);
      vResult.put("KontrNrRej", vArray);
      return vResult;
    } catch(Throwable vT) {
      throw new DbException(vT.getMessage(), vT);
    } finally {
      if( vCur != null  )
          vCur.close();
      if( vConn != null )
          vConn.close();
    }
  }//getKontrNrRej

    public ResultCursor findKontrahentyNiezgodneOsoba(int dSklepId) throws DbException {
        try {
            if (!Kontrahent.isOsobaAvailable() || !StoreContractor.isOsobaAvailable()) {
                return ColumnMapFactory.createCursor(new ArrayList<>());
            }
            final String sqlContractorNotEqual
                    = "select k.KontrId, SklepKontrId, k.Osoba from SklepKontr sk join Kontrahent k on (sk.KontrId=k.kontrId) "
                    + "where SklepId = :dSklepId ";
            String kontrS = sqlContractorNotEqual;
            kontrS += "and   ((sk.Osoba is null and k.Osoba is not null) or ";
            kontrS += "      (sk.Osoba is not null and k.Osoba is not null and sk.Osoba <> k.Osoba))";
            kontrS += "order by SklepId, SklepKontrId";
            ArrayList ztosida = DbUtil.newParams();
            ztosida.add(DbUtil.param("dSklepId", dSklepId));
            return DbUtil.openCursor(this.connectionFactory.getConnection(), kontrS, ztosida, (QueryOptions) null, true);
        } catch (DbException ex) {
            throw new DbException(ex.getMessage(), ex);
        } catch (DbConnectionException ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    public ResultCursor findKontrahentyNiezgodneCentr(int dSklepId) throws DbException {
        try {
            final String sqlContractorNotEqual
                    = "select KontrId, SklepKontrId from SklepKontr "
                    + "where SklepId = :dSklepId ";

            String kontrS = sqlContractorNotEqual;
            kontrS += "and   ((CentrKontrId is null and KontrId is not null) or ";
            kontrS += "       (CentrKontrId is not null and KontrId is null) or ";
            kontrS += "       (CentrKontrId is not null and KontrId is not null and KontrId <> CentrKontrId)) ";
            kontrS += "order by SklepId, SklepKontrId";
            ArrayList ztosida = DbUtil.newParams();
            ztosida.add(DbUtil.param("dSklepId", dSklepId));
            return DbUtil.openCursor(this.connectionFactory.getConnection(), kontrS, ztosida, (QueryOptions) null, true);
        } catch (DbException ex) {
            throw new DbException(ex.getMessage(), ex);
        } catch (DbConnectionException ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    public DataRecord loadKontaLoj(DateTimeValue dZmiana, int dOstKontoId, int dSklepId, boolean dZmianaStanu) throws DbException {
        int pageSize = 500;
        ResultCursor mainCursor = null;
        DbConnection dbConn = null;
        try {
            dbConn = this.connectionFactory.getConnection();
            ResultMap result = new ResultMap();
            JsonArray kontoArray = new JsonArray(JsonType.STRUCT);
            final String sqlKontoLoj = "select KT.*, (select Aktywny from Kontrahent KTR where KTR.KontrId = KT.KontrId) as KontrAktywny from KontoLoj KT ";
            final String sqlKontoLojStan = "select KT.*, (select sum(Stan) from KontoLoj where KontrId = KT.KontrId and KT.Aktywne=1) as StarePktLoj, (select Aktywny from Kontrahent KTR where KTR.KontrId = KT.KontrId) as KontrAktywny from KontoLoj KT ";
            final String sqlOrderBy = " order by KontoId ";
            String sqlBase = "";
            String sqlCard = "";
            String sqlKarta = "";
            String sqlPow = "";
            String sqlWhere = " (KT.Zmiana > :dZmiana or KT.ZmianaStanu > :dZmianaStanu) and KT.KontoId > :dOstKontoId ";
            switch (this.settings.getKthReplicationBlock()) {
                case BezBlokady:
                case NarzucaniDostawcyIStaliKlienci:
                case WszyscyDostawcy:
                case WszyscyDostawcyIStaliKlienci:
                    if (dZmianaStanu) {
                        sqlBase += sqlKontoLojStan;
                    } else {
                        sqlBase += sqlKontoLoj;
                    }
                    sqlCard = sqlBase;
                    sqlCard += " where " + sqlWhere + sqlOrderBy;
                    sqlKarta = "select * from KartaLoj KL where exists (" + DbUtil.limitRows(dbConn, pageSize, "select KontoId from KontoLoj KT where KL.KontoId=KT.KontoId and "
                            + sqlWhere + sqlOrderBy) + ") order by KontoId, KartaId";
                    sqlPow = "select pkl.NoweKontoId as KontoId, pkl.* from PowKontLoj pkl where exists (" + DbUtil.limitRows(dbConn, pageSize,
                            "select KontoId from KontoLoj KT where pkl.NoweKontoId=KT.KontoId and "
                            + sqlWhere + sqlOrderBy) + ") order by NoweKontoId, RodzajPow";
                    break;
                case TylkoNarzucaniDostawcy:
                    if (this.contractFields.includesShopContractors()) {
                        if (dZmianaStanu) {
                            sqlBase += sqlKontoLojStan;
                        } else {
                            sqlBase += sqlKontoLoj;
                        }
                        sqlCard = sqlBase;
                        // shops themselves are replicated as contractors too
                        sqlCard += " where " + sqlWhere + " and (KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KontrId in (select SklepId from Sklep)) " + sqlOrderBy;
                        String sqlKartaWhere = " select KT.KontoId from KontoLoj KT where " + sqlWhere
                                + " and KR.KontoId=KT.KontoId "
                                + "  and (KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KT.KontrId in (select SklepId from Sklep)) "
                                + sqlOrderBy;
                        String sqlPowWhere = " select KT.KontoId from KontoLoj KT where " + sqlWhere
                                + " and pkl.NoweKontoId=KT.KontoId "
                                + " and (KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) or KT.KontrId in (select SklepId from Sklep)) "
                                + sqlOrderBy;
                        sqlKartaWhere = DbUtil.limitRows(dbConn, pageSize, sqlKartaWhere);
                        sqlPowWhere = DbUtil.limitRows(dbConn, pageSize, sqlPowWhere);
                        sqlKarta = "select KR.* from KartaLoj KR "
                                + "where exists (" + sqlKartaWhere + ") "
                                + "order by KR.KontoId, KR.KartaId";
                        sqlPow = "select pkl.NoweKontoId as KontoId, pkl.* from PowKontLoj pkl where exists (" + sqlPowWhere + ") "
                                + "order by pkl.NoweKontoId, pkl.RodzajPow";
                        break;
                    } else {
                        if (dZmianaStanu) {
                            sqlBase += sqlKontoLojStan;
                        } else {
                            sqlBase += sqlKontoLoj;
                        }
                        sqlCard = sqlBase;
                        sqlCard += " where " + sqlWhere + " and KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) " + sqlOrderBy;
                        String sqlKartaWhere = "select KT.KontoId from KontoLoj KT where " + sqlWhere
                                + " and KR.KontoId=KT.KontoId"
                                + " and KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) "
                                + sqlOrderBy;
                        String sqlPowWhere = "select KT.KontoId from KontoLoj KT where " + sqlWhere
                                + " and pkl.NoweKontoId=KT.KontoId"
                                + " and KT.KontrId in (select KontrId from SklepNarzDost where SklepId = :dSklepId) "
                                + sqlOrderBy;
                        sqlKartaWhere = DbUtil.limitRows(dbConn, pageSize, sqlKartaWhere);
                        sqlPowWhere = DbUtil.limitRows(dbConn, pageSize, sqlPowWhere);
                        sqlKarta = "select KR.* from KartaLoj KR "
                                + "where exists (" + sqlKartaWhere + ") "
                                + "order by KR.KontoId, KR.KartaId";
                        sqlPow = "select pkl.NoweKontoId as KontoId, pkl.* from PowKontLoj pkl where exists (" + sqlPowWhere + ") "
                                + "order by pkl.NoweKontoId, pkl.RodzajPow";
                        break;
                    }
                default:
                    break;
            }
            final String detailIndexNames[] = new String[]{
                "KontoId"
            };
            DetailSet detailSet = new DetailSet();
            detailSet.setKeyFields(detailIndexNames);
            ArrayList dParams = DbUtil.newParams();
            dParams.add(DbUtil.param("dZmiana", dZmiana.toDbValue()));
            dParams.add(DbUtil.param("dZmianaStanu", dZmiana.toDbValue()));
            dParams.add(DbUtil.param("dOstKontoId", dOstKontoId));
            dParams.add(DbUtil.param("dSklepId", dSklepId));

            if (sqlKarta.length() > 0) {
                detailSet.addDetail("KartaLoj", DbUtil.openCursor(this.connectionFactory.getConnection(), sqlKarta, dParams, (QueryOptions) null, true));
            }
            if (sqlPow.length() > 0) {
                detailSet.addDetail("PowKontLoj", DbUtil.openCursor(this.connectionFactory.getConnection(), sqlPow, dParams, (QueryOptions) null, true));
            }
            mainCursor = DbUtil.openCursor(dbConn, DbUtil.limitRows(dbConn, pageSize, sqlCard), dParams, detailSet, false);
            boolean lastRow = false;
            while (mainCursor.next()) {
                DataRecord item = mainCursor.getRecord();
                kontoArray.add(item);
                if (kontoArray.size() >= pageSize) {
                    break;
                }
            }
            mainCursor.close();
            mainCursor = null;
            if (kontoArray.size() < pageSize) {
                lastRow = true;
            }
            result.put("CzyOstatnia", Boolean.valueOf(lastRow));
            result.put("KontoLoj", kontoArray);
            return result;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (mainCursor != null) {
                mainCursor.close();
            }
            if (dbConn != null) {
                dbConn.close();
            }
        }
    }

    public DataRecord loadKontrahenci(int dSklepId, int dOstKontrId) throws DbException {
        final int pageSize = 500;
        ResultCursor mainCursor = null;
        DbConnection dbConn = null;
        try {
            dbConn = this.connectionFactory.getConnection();
            ResultMap result = new ResultMap();
            JsonArray array = new JsonArray(JsonType.STRUCT);
            final String kontrS = DbUtil.limitRows(dbConn, pageSize,
                    "select K.* from SklepKontr K where SklepId = :dSklepId and SklepKontrId > :dOstKontrId order by SklepKontrId");
            final String kontrOpisS = "select SKO.* from SklepKontrOpis SKO "
                    + " join SklepKontr SK on (SK.SklepId=SKO.SklepId and SK.SklepKontrId=SKO.SklepKontrId) "
                    + " where SKO.SklepId = :dSklepId and exists ("
                    + DbUtil.limitRows(dbConn, pageSize, "select SklepKontrId from SklepKontr SK1 where SKO.SklepKontrId=SK1.SklepKontrId and SK1.SklepId = :dSklepId1"
                            + " and SK1.SklepKontrId>:dOstKontrId order by SK1.SklepKontrId") + ") "
                    + " order by SKO.SklepKontrId";

            final String kthTypOs = "select STO.* from SklepKthTypOs STO "
                    + " join SklepKontr SK on (SK.SklepId=STO.SklepId and SK.SklepKontrId=STO.SklepKontrId) "
                    + " where STO.SklepId = :dSklepId and exists ("
                    + DbUtil.limitRows(dbConn, pageSize, "select SklepKontrId from SklepKontr SK1 where STO.SklepKontrId=SK1.SklepKontrId and SK1.SklepId = :dSklepId1"
                            + " and SK1.SklepKontrId>:dOstKontrId order by SK1.SklepKontrId") + ") "
                    + " order by STO.SklepKontrId";

            final String detailIndexNames[] = new String[]{
                "SklepKontrId"
            };
            DetailSet detailSet = new DetailSet();
            detailSet.setKeyFields(detailIndexNames);
            ArrayList dParams = DbUtil.newParams();
            dParams.add(DbUtil.param("dOstKontrId", dOstKontrId));
            dParams.add(DbUtil.param("dSklepId", dSklepId));
            dParams.add(DbUtil.param("dSklepId1", dSklepId));
            detailSet.addDetail("KontrOpis", DbUtil.openCursor(this.connectionFactory.getConnection(), kontrOpisS, dParams, (QueryOptions) null, true));
            if (StoreContractorPersonType.isAvailable()) {
                detailSet.addDetail("KthTypOs", DbUtil.openCursor(this.connectionFactory.getConnection(), kthTypOs, dParams, (QueryOptions) null, true));
            }
            mainCursor = DbUtil.openCursor(dbConn, kontrS, dParams, detailSet, false);
            boolean lastRow = false;
            while (mainCursor.next()) {
                DataRecord item = mainCursor.getRecord();
                array.add(item);
                if (array.size() >= pageSize) {
                    break;
                }
            }
            mainCursor.close();
            mainCursor = null;
            if (array.size() < pageSize) {
                lastRow = true;
            }
            result.put("CzyOstatnia", Boolean.valueOf(lastRow));
            result.put("Kontrahenci", array);
            return result;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (mainCursor != null) {
                mainCursor.close();
            }
            if (dbConn != null) {
                dbConn.close();
            }
        }
    }

    public DataRecord loadSklepKontaLoj(int dSklepId, int dOstKontoId) throws DbException {
        final int pageSize = 500;
        ResultCursor mainCursor = null;
        DbConnection dbConn = null;
        try {
            dbConn = this.connectionFactory.getConnection();
            ResultMap result = new ResultMap();
            JsonArray kontoArray = new JsonArray(JsonType.STRUCT);
            final String lojS = DbUtil.limitRows(dbConn, pageSize,
                    "select K.* from SklepKontoLoj K where SklepId = :dSklepId and SklepKontoId > :dOstKontoId order by SklepKontoId");
            final String lojKartaS = "select SKL.* from SklepKartaLoj SKL "
                    + " join SklepKontoLoj SK on (SK.SklepId=SKL.SklepId and SK.SklepKontoId=SKL.SklepKontoId) "
                    + " where SKL.SklepId = :dSklepId and exists ("
                    + DbUtil.limitRows(dbConn, pageSize, "select SklepKontoId from SklepKontoLoj SK1 where SKL.SklepKontoId=SK1.SklepKontoId and SK1.SklepId = :dSklepId1 and SK1.SklepKontoId>:dOstKontoId order by SK1.SklepKontoId") + ") "
                    + " order by SKL.SklepKontoId";

            final String lojPowS = "select PKL.SklepNoweKontoId as SklepKontoId, PKL.* from SklepPowKontLoj PKL "
                    + " join SklepKontoLoj SK on (SK.SklepId=PKL.SklepId and SK.SklepKontoId=PKL.SklepNoweKontoId) "
                    + " where PKL.SklepId = :dSklepId and exists ("
                    + DbUtil.limitRows(dbConn, pageSize, "select SklepKontoId from SklepKontoLoj SK1 where PKL.SklepNoweKontoId=SK1.SklepKontoId and SK1.SklepId = :dSklepId1 and SK1.SklepKontoId>:dOstKontoId order by SK1.SklepKontoId") + ") "
                    + " order by PKL.SklepNoweKontoId, PKL.RodzajPow";

            final String detailIndexNames[] = new String[]{
                "SklepKontoId"
            };
            DetailSet detailSet = new DetailSet();
            detailSet.setKeyFields(detailIndexNames);
            ArrayList dParams = DbUtil.newParams();
            dParams.add(DbUtil.param("dOstKontoId", dOstKontoId));
            dParams.add(DbUtil.param("dSklepId", dSklepId));
            dParams.add(DbUtil.param("dSklepId1", dSklepId));
            detailSet.addDetail("KartaLoj", DbUtil.openCursor(this.connectionFactory.getConnection(), lojKartaS, dParams, (QueryOptions) null, true));
            detailSet.addDetail("PowKontLoj", DbUtil.openCursor(this.connectionFactory.getConnection(), lojPowS, dParams, (QueryOptions) null, true));
            mainCursor = DbUtil.openCursor(dbConn, lojS, dParams, detailSet, false);
            boolean lastRow = false;
            while (mainCursor.next()) {
                DataRecord item = mainCursor.getRecord();
                kontoArray.add(item);
                if (kontoArray.size() >= pageSize) {
                    break;
                }
            }
            mainCursor.close();
            mainCursor = null;
            if (kontoArray.size() < pageSize) {
                lastRow = true;
            }
            result.put("CzyOstatnia", Boolean.valueOf(lastRow));
            result.put("KontaLoj", kontoArray);
            return result;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (mainCursor != null) {
                mainCursor.close();
            }
            if (dbConn != null) {
                dbConn.close();
            }
        }
    }

    public DataRecord loadArtykuly(int dSklepId, int dOstArtId) throws DbException {
        final int pageSize = 500;
        ResultCursor mainCursor = null;
        try {
            ResultMap result = new ResultMap();
            JsonArray artykArray = new JsonArray(JsonType.STRUCT);
            final String sqlBase = "select SA.* from SklepArtykul SA "
                    + "where SA.SklepId = :dSklepId and SA.SklepArtId > :dOstArtId order by SA.SklepArtId";
            final String sql = DbUtil.limitRows(this.connectionFactory.getConnection(), pageSize, true, sqlBase);
            ArrayList dParams = DbUtil.newParams();
            dParams.add(DbUtil.param("dOstArtId", dOstArtId));
            dParams.add(DbUtil.param("dSklepId", dSklepId));
            mainCursor = DbUtil.openCursor(this.connectionFactory.getConnection(), sql, dParams, (QueryOptions) null, true);
            boolean lastRow = false;
            while (mainCursor.next()) {
                DataRecord item = mainCursor.getRecord();
                artykArray.add(item);
                if (artykArray.size() >= pageSize) {
                    break;
                }
            }
            mainCursor.close();
            mainCursor = null;
            if (artykArray.size() < pageSize) {
                lastRow = true;
            }
            result.put("CzyOstatnia", Boolean.valueOf(lastRow));
            result.put("Artykuly", artykArray);
            return result;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (mainCursor != null) {
                mainCursor.close();
            }
        }
    }

    public DataRecord loadWaluty(int dSklepId, int dOstSklepWalId) throws DbException {
        final int pageSize = 500;
        ResultCursor mainCursor = null;
        try {
            ResultMap result = new ResultMap();
            JsonArray walutaArray = new JsonArray(JsonType.STRUCT);
            final String sqlBase = "select SW.* from SklepWaluta SW "
                    + "where SW.SklepId = :dSklepId and SW.SklepWalId > :dOstWalId order by SW.SklepWalId";
            final String sql = DbUtil.limitRows(this.connectionFactory.getConnection(), pageSize, true, sqlBase);
            ArrayList dParams = DbUtil.newParams();
            dParams.add(DbUtil.param("dOstWalId", dOstSklepWalId));
            dParams.add(DbUtil.param("dSklepId", dSklepId));
            mainCursor = DbUtil.openCursor(this.connectionFactory.getConnection(), sql, dParams, (QueryOptions) null, true);
            boolean lastRow = false;
            while (mainCursor.next()) {
                DataRecord item = mainCursor.getRecord();
                walutaArray.add(item);
                if (walutaArray.size() >= pageSize) {
                    break;
                }
            }
            mainCursor.close();
            mainCursor = null;
            if (walutaArray.size() < pageSize) {
                lastRow = true;
            }
            result.put("CzyOstatnia", Boolean.valueOf(lastRow));
            result.put("Waluty", walutaArray);
            return result;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (mainCursor != null) {
                mainCursor.close();
            }
        }
    }

    public DataRecord loadZamienniki(int dSklepId, int dOstZmId) throws DbException {
        final int pageSize = 500;
        ResultCursor mainCursor = null;
        try {
            if (!ShopSubstitute.isAvailable()) {
                ResultMap result = new ResultMap();
                result.put("CzyOstatnia", Boolean.valueOf(true));
                result.put("Zamienniki", new JsonArray(JsonType.STRUCT));
                return result;
            }
            ResultMap result = new ResultMap();
            JsonArray zamArray = new JsonArray(JsonType.STRUCT);
            final String sqlBase = "select SZ.* from SklepZamiennik SZ "
                    + "where SZ.SklepId = :dSklepId and SZ.SklepZmId > :dOstZmId order by SZ.SklepZmId";
            final String sql = DbUtil.limitRows(this.connectionFactory.getConnection(), pageSize, true, sqlBase);
            final String sqlDetailBase = "select * from SklepTowZamiennik STZ "
                    + "where STZ.SklepId = :dSklepId and exists (" + DbUtil.limitRows(this.connectionFactory.getConnection(), pageSize, true,
                            "select SklepZmId from SklepZamiennik SZ "
                            + "where SZ.SklepId = :dSklepId1 and SZ.SklepZmId=STZ.SklepZmId and SZ.SklepZmId > :dOstZmId order by SZ.SklepZmId")
                    + ") order by SklepZmId, SklepTowId";
            ArrayList dParams = DbUtil.newParams();
            dParams.add(DbUtil.param("dOstZmId", dOstZmId));
            dParams.add(DbUtil.param("dSklepId", dSklepId));
            dParams.add(DbUtil.param("dSklepId1", dSklepId));
            final String detailIndexNames[] = new String[]{
                "SklepZmId"
            };
            DetailSet detailSet = new DetailSet();
            detailSet.setKeyFields(detailIndexNames);
            detailSet.addDetail("TowZamiennik", DbUtil.openCursor(this.connectionFactory.getConnection(), sqlDetailBase, dParams, (QueryOptions) null, true));
            mainCursor = DbUtil.openCursor(this.connectionFactory.getConnection(), sql, dParams, detailSet, true);
            boolean lastRow = false;
            while (mainCursor.next()) {
                DataRecord item = mainCursor.getRecord();
                zamArray.add(item);
                if (zamArray.size() >= pageSize) {
                    break;
                }
            }
            mainCursor.close();
            mainCursor = null;
            if (zamArray.size() < pageSize) {
                lastRow = true;
            }
            result.put("CzyOstatnia", Boolean.valueOf(lastRow));
            result.put("Zamienniki", zamArray);
            return result;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (mainCursor != null) {
                mainCursor.close();
            }
        }
    }

    public DataRecord loadReguly(int dSklepId, int dOstRegulaId) throws DbException {
        final int pageSize = 500;
        ResultCursor mainCursor = null;
        try {
            ResultMap result = new ResultMap();
            JsonArray regArray = new JsonArray(JsonType.STRUCT);
            if (ShopRule.isAvailable()) {
                final String regulaBase = "select SR.* from SklepRegula SR "
                        + "where SR.SklepId = :dSklepId and SR.SklepRegulaId > :dOstRegulaId order by SR.SklepRegulaId";
                final String sql = DbUtil.limitRows(this.connectionFactory.getConnection(), pageSize, true, regulaBase);

                final String paramBase = "select SRP.* from SklepRegulaParam SRP "
                        + " join SklepRegula SR on (SR.SklepId=SRP.SklepId and SR.SklepRegulaId=SRP.SklepRegulaId) "
                        + " where SRP.SklepId = :dSklepId and exists ("
                        + DbUtil.limitRows(this.connectionFactory.getConnection(), pageSize, true, "select SklepRegulaId from SklepRegula SR1 where SRP.SklepRegulaId=SR1.SklepRegulaId "
                                + "and SR1.SklepId = :dSklepId1 and SR1.SklepRegulaId>:dOstRegulaId order by SR1.SklepRegulaId")
                        + ") "
                        + " order by SRP.SklepRegulaId";

                final String towarBase = "select SRT.* from SklepRegulaTowar SRT "
                        + " join SklepRegula SR on (SR.SklepId=SRT.SklepId and SR.SklepRegulaId=SRT.SklepRegulaId) "
                        + " where SRT.SklepId = :dSklepId and exists ("
                        + DbUtil.limitRows(this.connectionFactory.getConnection(), pageSize, true, "select SklepRegulaId from SklepRegula SR1 where SRT.SklepRegulaId=SR1.SklepRegulaId "
                                + "and SR1.SklepId = :dSklepId1 and SR1.SklepRegulaId>:dOstRegulaId order by SR1.SklepRegulaId")
                        + ") "
                        + " order by SRT.SklepRegulaId";

                ArrayList dParams = DbUtil.newParams();
                dParams.add(DbUtil.param("dOstRegulaId", dOstRegulaId));
                dParams.add(DbUtil.param("dSklepId", dSklepId));
                dParams.add(DbUtil.param("dSklepId1", dSklepId));
                final String detailIndexNames[] = new String[]{
                    "SklepRegulaId"
                };
                DetailSet detailSet = new DetailSet();
                detailSet.setKeyFields(detailIndexNames);

                detailSet.addDetail("RegulaParam", DbUtil.openCursor(this.connectionFactory.getConnection(), paramBase, dParams, (QueryOptions) null, true));
                detailSet.addDetail("RegulaTowar", DbUtil.openCursor(this.connectionFactory.getConnection(), towarBase, dParams, (QueryOptions) null, true));
                mainCursor = DbUtil.openCursor(this.connectionFactory.getConnection(), sql, dParams, detailSet, true);
                while (mainCursor.next()) {
                    DataRecord item = mainCursor.getRecord();
                    regArray.add(item);
                    if (regArray.size() >= pageSize) {
                        break;
                    }
                }
                mainCursor.close();
                mainCursor = null;
            }
            boolean lastRow = false;
            if (regArray.size() < pageSize) {
                lastRow = true;
            }
            result.put("CzyOstatnia", Boolean.valueOf(lastRow));
            result.put("Reguly", regArray);
            return result;
        } catch (Throwable ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if (mainCursor != null) {
                mainCursor.close();
            }
        }
    }

	public DataRecord getRoles(int shopId, int lastRoleId) throws DbException {
		int pageLimit = 500;
        ResultCursor cursor = null;
        DbConnection conn = null;        
        try {
            conn = connectionFactory.getConnection();
            String sql1 = DbUtil.limitRows(conn, pageLimit, 
            		"select SR.* from SklepRola SR where SR.SklepId = :dSklepId and SR.SklepRolaId > :dOstRolaId order by SR.SklepRolaId");
            
            String sql2 = "select sru.* from SklepRolaUprawnienie sru join SklepRola on (sru.SklepId=SklepRola.SklepId and sru.SklepRolaId = SklepRola.SklepRolaId)  where SklepRola.SklepId=:dSklepId and SklepRola.SklepRolaId>:dOstRolaId order by sru.SklepRolaId";
            
            ArrayList params = DbUtil.newParamList();
            params.add(DbUtil.param("dOstRolaId", lastRoleId));
            params.add(DbUtil.param("dSklepId", shopId));

            String keyFields[] = { "SklepRolaId" };
            DetailSet detail = new DetailSet();
            detail.setKeyFields(keyFields);

            ColumnMapFactory.emptyCursor();
            if (ShopRolePermission.isTableExists()) {
                detail.addDetail("SklepRolaUprawnienie", DbUtil.openCursor(connectionFactory.getConnection(), sql2, 
                		params, (QueryOptions) null, false));                
            }

            cursor = DbUtil.openCursor(connectionFactory.getConnection(), sql1, 
            		params, detail, false);

            ResultMap result = new ResultMap();
            JsonArray rows = new JsonArray(JsonType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }

            cursor.close();
            cursor = null;

            // a page shorter than the limit is the last one
            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }
            result.put("CzyOstatnia", last);
            result.put("SklepRola", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (conn != null) conn.release();
            if (cursor != null) cursor.close();
        }
    }

	public DataRecord getUsers(int shopId, int lastUserId) throws DbException {
		int pageLimit = 500;
        ResultCursor cursor = null;
        DbConnection conn = null;
        
        try {
            conn = connectionFactory.getConnection();

            StringBuilder sb = new StringBuilder();
            String sql1 = DbUtil.limitRows(conn, pageLimit,
            	"select SU.* from SklepUzytkownik SU where SU.SklepId = :dSklepId and SU.SklepUzId > :dOstUzId order by SU.SklepUzId");

            sb.setLength(0);
            sb.append(DbUtil.limitRows(conn, pageLimit,
            	"select SklepUzId from SklepUzytkownik where SUU.SklepUzId=SklepUzId and SklepId = :dSklepId1 and SklepUzId > :dOstUzId order by SklepUzId"));
            
            String sql2 = "select *  from SklepUprawnienie SUU where SUU.SklepId = :dSklepId and exists (" 
            	+ sb.toString() + ") order by SklepUzId";

            sb.setLength(0);
            sb.append(DbUtil.limitRows(conn, pageLimit,
            		"select SklepUzId from SklepUzytkownik where SPU.SklepUzId=SklepUzId and SklepId = :dSklepId1 and SklepUzId > :dOstUzId order by SklepUzId"));
            
            String sql3 = "select *  from SklepPowiazanieUz SPU where  SPU.SklepId = :dSklepId and exists ("
            	+ sb.toString() + ") order by SklepUzId";
            
            sb.setLength(0);
            sb.append(DbUtil.limitRows(conn, pageLimit,
            		"select SklepUzId from SklepUzytkownik where SZ.Id=SklepUzId and SklepId = :dSklepId1 and SklepUzId > :dOstUzId order by SklepUzId"));
            String sql4 = "select Id as SklepUzId, SZ.*  from SklepZasob SZ where Tabela=1067 and  SklepId = :dSklepId and exists ("
            	+ sb.toString() + ") order by Id";
            
            ArrayList params = DbUtil.newParamList();
            params.add(DbUtil.param("dOstUzId", lastUserId));
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dSklepId1", shopId));
            
            String keyFields[] = { "SklepUzId" };
            DetailSet detail = new DetailSet();
            detail.setKeyFields(keyFields);            
            detail.addDetail("SklepUprawnienie", DbUtil.openCursor(conn, sql2, params, (QueryOptions) null, false));                
            detail.addDetail("SklepPowiazanieUz", DbUtil.openCursor(conn, sql3, params, (QueryOptions) null, false));                
            
            if (ShopResource.isInitialized()) {
                detail.addDetail("SklepZasob", DbUtil.openCursor(conn, sql4, params, (QueryOptions) null, false));
            }

            cursor = DbUtil.openCursor(connectionFactory.getConnection(), sql1, params, detail, false);

            ResultMap result = new ResultMap();
            JsonArray rows = new JsonArray(JsonType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }
            cursor.close();
            cursor = null;

            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }
            result.put("CzyOstatnia", last);
            result.put("SklepUzytkownicy", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (conn != null) conn.release();
            if (cursor != null) cursor.close();
        }
    }

	public DataRecord getGoods(int shopId, int lastGoodId) throws DbException {
		int pageLimit = 500;
        ResultCursor cursor = null;

		try {
            String sql1 = DbUtil.limitRowsAutoClose(connectionFactory.getConnection(), pageLimit, true,
            	"select ST.* from SklepTowar ST where ST.SklepId = :dSklepId and ST.SklepTowId > :dOstTowId order by ST.SklepTowId");

            StringBuilder sb = new StringBuilder();
            sb.append(DbUtil.limitRowsAutoClose(connectionFactory.getConnection(), pageLimit, true,
            	"select SklepTowId from SklepTowar ST1 where STK.SklepTowId=ST1.SklepTowId and ST1.SklepId = :dSklepId1 and ST1.SklepTowId>:dOstTowId order by ST1.SklepTowId"));

            String sql2 = "select STK.* from SklepTowKod STK  join SklepTowar ST on (ST.SklepId=STK.SklepId and ST.SklepTowId=STK.SklepTowId)  where STK.SklepId = :dSklepId and exists ("
              + sb.toString() + ")  order by STK.SklepTowId";
            
            String sql3 = "select STK.* from SklepNotatki STK  join SklepTowar ST on (ST.SklepId=STK.SklepId and ST.SklepTowId=STK.SklepTowId)  where STK.SklepId = :dSklepId and exists ("
                + sb.toString() + ")  order by STK.SklepTowId";

            String sql4 = "select STK.* from SklepIstw STK  join SklepTowar ST on (ST.SklepId=STK.SklepId and ST.SklepTowId=STK.SklepTowId)  where STK.SklepId = :dSklepId and exists ("
            	    + sb.toString() + ")  order by STK.SklepTowId";
            
            String sql5 = "select STK.* from SklepTowOpak STK  join SklepTowar ST on (ST.SklepId=STK.SklepId and ST.SklepTowId=STK.SklepTowId)  where STK.SklepId = :dSklepId and exists ("
                + sb.toString() + ")  order by STK.SklepTowId";

            String keyFields[] = { "SklepTowId" };
            DetailSet detail = new DetailSet();
            detail.setKeyFields(keyFields);

            ArrayList params = DbUtil.newParamList();            
            params.add(DbUtil.param("dOstTowId", lastGoodId));
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dSklepId1", shopId));
            detail.addDetail("TowKod", DbUtil.openCursor(connectionFactory.getConnection(), sql2, params, (QueryOptions) null, true));
            detail.addDetail("Notatki", DbUtil.openCursor(connectionFactory.getConnection(), sql3, params, (QueryOptions) null, true));
            detail.addDetail("Istw", DbUtil.openCursor(connectionFactory.getConnection(), sql4, params, (QueryOptions) null, true));
            if (StoreItemPackaging.isTableExists()) {
            	detail.addDetail("SklepTowOpak", DbUtil.openCursor(connectionFactory.getConnection(), sql5, params, (QueryOptions) null, true));
            }	

            cursor = DbUtil.openCursor(connectionFactory.getConnection(), sql1, params, detail, true);

            JsonArray rows = new JsonArray(JsonType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }
            cursor.close();
            cursor = null;

            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }

            ResultMap result = new ResultMap();
            result.put("CzyOstatnia", last);
            result.put("Towary", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

	public DataRecord getWarehouses(int shopId, int lastId) throws DbException {
		int pageLimit = 500;
        ResultCursor cursor = null;

		try {
            String sql1 = DbUtil.limitRowsAutoClose(connectionFactory.getConnection(), pageLimit, true,
            	"select * from SklepMagazyn where SklepId = :dSklepId and SklepMagId > :dOstMagId order by SklepMagId");

            ArrayList params = DbUtil.newParamList();
            params.add(DbUtil.param("dOstMagId", lastId));
            params.add(DbUtil.param("dSklepId", shopId));

            cursor = DbUtil.openCursor(connectionFactory.getConnection(), sql1, params, (QueryOptions) null, true);

            ResultMap result = new ResultMap();
            JsonArray rows = new JsonArray(JsonType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }
            cursor.close();
            cursor = null;

            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }
            result.put("CzyOstatnia", last);
            result.put("Magazyny", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

	public DataRecord getCashRegisters(int shopId, int lastId) throws DbException {
		int pageLimit = 500;
        ResultCursor cursor = null;

		try {
            String sql1 = DbUtil.limitRowsAutoClose(connectionFactory.getConnection(), pageLimit, true,
            	"select * from SklepKasa where SklepId = :dSklepId and SklepKasaId > :dOstKasaId order by SklepKasaId");

            ArrayList params = DbUtil.newParamList();
            params.add(DbUtil.param("dOstKasaId", lastId));
            params.add(DbUtil.param("dSklepId", shopId));

            cursor = DbUtil.openCursor(connectionFactory.getConnection(), sql1, params, (QueryOptions) null, true);

            ResultMap result = new ResultMap();
            JsonArray rows = new JsonArray(JsonType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }
            cursor.close();
            cursor = null;

            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }
            result.put("CzyOstatnia", last);
            result.put("Kasy", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

	public DataRecord getPanelRoles(DateTimeValue date, int lastId, boolean typeZero, boolean typeOne) throws DbException {
		int pageLimit = 500;
        DbConnection conn = null;

		try {
            conn = connectionFactory.getConnection();

            StringBuilder sb = new StringBuilder();            
            String sql1, sql2;
            
            String typeClause = "";
            if(typeZero && typeOne){
            	// nic nie wpisuj
            } else {
            	if(typeZero) {
            		typeClause = " and Typ = 0";
            	} 

            	if(typeOne) {
            		typeClause = " and Typ = 1";
            	} 
            }
            sb.append(DbUtil.limitRows(conn, pageLimit, 
	            "select *  from Rola where Zmiana > :dZmiana and RolaId > :dOstId " + typeClause + " order by RolaId"));
	        sql2 = "select * from RolaUprawnienie where RolaId in " +
	        	"(select RolaId from Rola where Zmiana>:dZmiana and RolaId > :dOstId " + typeClause + ") order by RolaId";
            sql1 = sb.toString();

            ArrayList params = DbUtil.newParamList();
            params.add(DbUtil.param("dZmiana", date.getValue()));
            params.add(DbUtil.param("dOstId", lastId));

            String keyFields[] = { "RolaId" };
            DetailSet detail = new DetailSet();
            detail.setKeyFields(keyFields);

            ResultCursor cursor = ColumnMapFactory.emptyCursor();
            if (StoreAccess.isTableAvailable()) {
                cursor = DbUtil.openCursor(conn, sql2, params, (QueryOptions) null, false);
            }
            detail.addDetail("RolaUprawnienie", cursor);

            cursor = DbUtil.openCursor(conn, sql1, params, detail, false);

            ResultMap result = new ResultMap();
            JsonArray rows = new JsonArray(JsonType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }
            cursor.close();
            cursor = null;

            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }
            result.put("CzyOstatnia", last);
            result.put("Role", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (conn != null) conn.release();
        }
    }

	public DataRecord getUzNaSklepUsers(DateTimeValue date, int lastId, int shopId, boolean withIcons) throws DbException {
		int pageLimit = 500;
        DbConnection conn = null;
		
		try {
            conn = connectionFactory.getConnection();

            StringBuilder sb1 = new StringBuilder();
            String sql1, sql2, sql3;

    		sb1.append(DbUtil.limitRows(conn, pageLimit, 
                "select *  from UzNaSklep where SklepId = :dSklepId and Zmiana > :dZmiana and UzNSId> :dOstId order by UzNSId"));
    		sql1 = sb1.toString();        

    		sb1.setLength(0);
	        sb1.append(DbUtil.limitRows(conn, pageLimit,
	            "select UzNSId from UzNaSklep where U.UzNSId=UzNSId and SklepId = :dSklepId and Zmiana > :dZmiana and UzNSId> :dOstId order by UzNSId"));

            StringBuilder sb = new StringBuilder();
            sb.append("select *  from UprawnienieNaSklep U where exists (");
            sb.append(sb1.toString());
            sb.append(") order by UzNSId");
            sql2 = sb.toString();

	        sb.setLength(0);
	        sb.append("select *  from PowiazanieUzNaSklep U where exists (");
            sb.append(sb1.toString());
            sb.append(") order by UzNSId");
            sql3 = sb.toString();
            
            sb1.setLength(0);
	        sb1.append(DbUtil.limitRows(conn, pageLimit, 
                "select UzNSId from UzNaSklep where U.Id=UzNSId and SklepId = :dSklepId and Zmiana > :dZmiana and UzNSId> :dOstId order by UzNSId"));
            
            String sql4 = "select Id as UzNSId, U.*  from Zasob U where Tabela=1069 and exists (" + sb1.toString() + ") order by Id";
            String sql5 = "select Id as UzNSId, U.*  from Zasob U where Tabela=2007 and exists (" + sb1.toString() + ") order by Id";
            

            ArrayList params = DbUtil.newParamList();
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dZmiana", date.getValue()));
            params.add(DbUtil.param("dOstId", lastId));

            String keyFields[] = { "UzNSId" };
            DetailSet detail = new DetailSet();
            detail.setKeyFields(keyFields);

            detail.addDetail("UprawnienieNaSklep", DbUtil.openCursor(conn, sql2, params, (QueryOptions) null, false));
            detail.addDetail("PowiazanieUzNaSklep", DbUtil.openCursor(conn, sql3, params, (QueryOptions) null, false));            
            detail.addDetail("Zasob", DbUtil.openCursor(conn, sql4, params, (QueryOptions) null, false));
            
            if(withIcons) {
            	detail.addDetail("IkonyPaskaNarz", DbUtil.openCursor(conn, sql5, params, (QueryOptions) null, false));
            }
            ResultCursor cursor = DbUtil.openCursor(conn, sql1, params, detail, false);

            ResultMap result = new ResultMap();
            JsonArray rows = new JsonArray(JsonType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }
            cursor.close();
            cursor = null;

            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }
            result.put("CzyOstatnia", last);
            result.put("Uzytkownicy", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (conn != null) conn.release();
        }
    }

	public DataRecord getPanels(DateTimeValue date, int lastId, int shopId) throws DbException {
		int pageLimit = 500;
        DbConnection conn = null;

		try {
            conn = connectionFactory.getConnection();

            StringBuilder sb1 = new StringBuilder();
            String sql1, sql2;

            sb1.append(DbUtil.limitRows(conn, pageLimit, 
            	"select p.*  from Panel p join UzNaSklep u on (p.UzNSId is not null and u.UzNSId=p.UzNSId) where u.SklepId = :dSklepId and p.Zmiana > :dZmiana and PanelId> :dOstId order by PanelId"));
            sql1 = sb1.toString();        

	        sb1.setLength(0);
            sb1.append(DbUtil.limitRows(conn, pageLimit,
            	"select PanelId  from Panel p join UzNaSklep u on (p.UzNSId is not null and u.UzNSId=p.UzNSId) where pp.PanelId=p.PanelId and u.SklepId = :dSklepId and p.Zmiana > :dZmiana and PanelId> :dOstId order by PanelId"));

            StringBuilder sb = new StringBuilder();
            sb.append("select * from PanelParam pp where exists (");
            sb.append(sb1.toString());
            sb.append(") order by PanelId");
            sql2 = sb.toString();	        

            ArrayList params = DbUtil.newParamList();
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dZmiana", date.getValue()));
            params.add(DbUtil.param("dOstId", lastId));

            String keyFields[] = { "PanelId" };
            DetailSet detail = new DetailSet();
            detail.setKeyFields(keyFields);
            detail.addDetail("PanelParam", DbUtil.openCursor(conn, sql2, params, (QueryOptions) null, false));
            
            ResultCursor cursor = DbUtil.openCursor(conn, sql1, params, detail, false);

            ResultMap result = new ResultMap();
            JsonArray rows = new JsonArray(JsonType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }
            cursor.close();
            cursor = null;

            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }
            result.put("CzyOstatnia", last);
            result.put("Panel", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (conn != null) conn.release();
        }
    }

	public DataRecord getProfileParts() throws DbException {
        try {
            ResultMap result = new ResultMap();

            JsonArray rows = new JsonArray(JsonType.STRUCT);
            for (int i = 0; i < ediFiles.size(); i++) {
                rows.add(((ConfigReader) ediFiles.get(i)).toDataMap());
            }

            result.put("ProfilePartii", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        }
    }

	public ResultCursor getHarmonogramEntries(DateTimeValue dt, int harmId, int shopId) throws DbException {
        try {
            DateTimeValue maxWaznaDo = DateUtils.now();
            maxWaznaDo.shift(7);
                       
            String sql1 = "select HarmWpis.*  from HarmWpis where WaznyDo>:dWaznyDo and (Zmiana > :dZmiana or HarmId > :dHarmId) order by HarmId";
            if (ScheduleCycleFeature.isEnabled()) {
                sql1 = "select HarmWpis.*, (select Znaczenie from HarmHarm where HarmHarm.HarmId = HarmWpis.HarmId and HarmHarm.Znaczenie = :dZnaczenie) as ZnaczenieHarm  from HarmWpis where WaznyDo>:dWaznyDo and (Zmiana > :dZmiana or HarmId > :dHarmId) order by HarmId";
            }

            String sql2 = "select Id as HarmId, Sciezka from Zasob where Tabela = " + Integer.toString(1021)
            	+ " and Typ like 'Sklepy%' order by Id";

            ArrayList params = DbUtil.newParamList();
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dZmiana", dt.getValue()));
            params.add(DbUtil.param("dHarmId", harmId));
            params.add(DbUtil.param("dWaznyDo", maxWaznaDo.getValue()));
            params.add(DbUtil.param("dZnaczenie", ScheduleLinkType.hhpPowiazanieHarmCykl.getCode()));

            String keyFields[] = {"HarmId"};
            DbConnection conn = connectionFactory.getConnection();

            ScheduleEntryHandler detail = new ScheduleEntryHandler(this, shopId, conn);
            detail.setKeyFields(keyFields);
            detail.addDetail("Sklepy", DbUtil.openCursor(connectionFactory.getConnection(), sql2, params, (QueryOptions) null, true));

            ResultCursor cursor1 = DbUtil.openCursor(conn, sql1, params, detail, true);
            return cursor1;
        } catch (DbException dbEx) {
            throw new DbException(dbEx.getMessage(), dbEx);
        } catch (DbConnectionException commitEx) {
            throw new DbException(commitEx.getMessage(), commitEx);
        }
    }

	public DataRecord getHarmPrices(int harmId, int i, int lastTowId) throws DbException {
        ResultCursor cursor = null;
        int pageLimit = 500;
        
	  try {
            try {
                String sql1 = DbUtil.limitRowsAutoClose(connectionFactory.getConnection(), pageLimit, true, 
                	"select *  from HarmCeny where HarmId = :dHarmId and TowId > :dTowId order by TowId");

                ArrayList params = DbUtil.newParamList();
                params.add(DbUtil.param("dHarmId", harmId));
                params.add(DbUtil.param("dTowId", lastTowId));

                cursor = DbUtil.openCursor(connectionFactory.getConnection(), sql1, params, (QueryOptions) null, true);

                ResultMap result = new ResultMap();
                JsonArray rows = new JsonArray(JsonType.STRUCT);
                while (cursor.next()) {
                    rows.add(cursor.current());
                    if (rows.size() >= pageLimit) break;
                }
                cursor.close();
                cursor = null;

                boolean last = false;
                if (rows.size() < pageLimit) {
                    last = true;
                }
                result.put("CzyOstatnia", last);
                result.put("HarmCeny", rows);

                return result;
            } catch (DbException dbEx) {
                throw new DbException(dbEx.getMessage(), dbEx);
            } catch (DbConnectionException commitEx) {
                throw new DbException(commitEx.getMessage(), commitEx);
            } catch (JsonException dataEx) {
                throw new DbException(dataEx.getMessage(), dataEx);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

	public ResultCursor loadValidHarmonograms(DateTimeValue zmiana, int harmId, DataRecordList contractors) 
		throws DbException{
		
		String sqlQuery  = "select * "
		+ " from HarmWpis"
		+ " where WaznyDo>:dWaznyDo"
		+ " and (Zmiana > :dZmiana or HarmId > :dHarmId)"
		+ " order by HarmId";
		
		String sqlQuery2 = "select Id as HarmId, Sciezka"
		+ " from Zasob"
		+ " where Tabela = " + Integer.toString(1021)
		+ " and Typ like 'Sklepy%'"
		+ " order by Id";
		
		String[] keyColumns = {"HarmId"};
		
		ArrayList params = null;
		
		DateTimeValue today = null;
		
		DbConnection c = null;
		
		HarmonogramRowHandler rowHandler = null;
		
		int[] customers = null;
		
		try{
			
			customers = buildContractorIdArray(contractors);
			
			
			today = DateUtils.now();

			today.truncate(7); // przekształcenie do postaci umożliwia-
					// jącej porównywanie dat bez czasu
	
			params = DbUtil.newParams();

			params.add(DbUtil.param("dZmiana", zmiana.toTimestamp()));
		
			params.add(DbUtil.param("dHarmId", harmId));
			
			params.add(DbUtil.param("dWaznyDo", today.toTimestamp()));		
			
			c = connectionFactory.getConnection();
			
			rowHandler = new HarmonogramRowHandler(this, 
				customers, c); 
				
			rowHandler.setKeyColumns(keyColumns);
			
			rowHandler.addDetail("Sklepy", DbUtil.executeQuery(connectionFactory.getConnection(),
				sqlQuery2, params, (QueryOptions) null, true));
			
			return DbUtil.executeQuery(c, sqlQuery, 
				params, rowHandler, true);	
			
		}catch(Throwable e){
			
			throw new DbException(e.getMessage(), e);
				
		}
		
	}

	public DataRecord loadHarmCenyPage(int harmId, 
		int towarId, DataRecordList contractors) throws DbException{
			
		
		String sqlPrices = null;
				
		String sqlPrices2 = null;
		
		String contractorIdList = null;
		
		String[] keyColumns = {"TowId"};
				
		ResultCursor rsPrices = null;
		
		ArrayList parameters = null;
		
		ResultMap resultMap = null;
		
		JsonArray results = null;
		
		int pageSize = 500;
		
		boolean isLast = false;
		
		try{
			
			contractorIdList = buildContractorIdList(contractors);
			
			// pobranie listy towarów dla których obliczono ceny dla sklepów
			// (dodatkowo należy sprawdzić, czy dane towary są przypisane
			// do tych sklepów)
			
			sqlPrices = DbUtil.limitRows(connectionFactory.getConnection(), 
				pageSize, true, "select * "
				+ " from HarmCeny"
				+ " where HarmId = :dHarmId"
				+ " and TowId > :dTowId"
				+ " order by TowId");			
		
			// dołączenie do zestawu cen tylko
			// tych towarów, które przypadają
			// na dane sklepy
			sqlPrices2 = "select st.SklepTowId, st.TowId,"
				+ " (select NrSeryjny from Sklep s where s.SklepId = st.SklepId) as NrSeryjny"						
				+ " from SklepTowar st"
				+ " where st.SklepId in (" + contractorIdList + ")"
				+ " and exists (" + DbUtil.limitRows(connectionFactory.getConnection(), pageSize, true, 
					"select TowId"
					+ " from HarmCeny HC"
					+ " where HC.TowId=st.TowId" 
					+ " and HarmId = :dHarmId"
					+ " and HC.TowId > :dTowId"
					+ " order by HC.TowId") + ")"
				+ " order by st.TowId, st.SklepId";
			
			parameters = DbUtil.newParams();

			parameters.add(DbUtil.param("dHarmId", harmId));
			
			parameters.add(DbUtil.param("dTowId", towarId));		

			DetailSet detailSet = new DetailSet();

			detailSet.setKeyColumns(keyColumns);
						
			detailSet.addDetail("Sklepy", DbUtil.executeQuery(connectionFactory.getConnection(), 
					sqlPrices2, parameters, (QueryOptions) null, true));

			rsPrices = DbUtil.executeQuery(connectionFactory.getConnection(), sqlPrices,
			parameters, detailSet, true); 
			
			
			// generowanie wyniku
			
			resultMap = new ResultMap();
		
			results = new JsonArray(JsonType.STRUCT);

			while(rsPrices.next()){
	
				results.add(rsPrices.current());
				
				if(results.size() >= pageSize) break;
				
			}
			
			rsPrices.close();
			rsPrices = null;
		
			if(results.size() < pageSize) isLast = true; 
			
			resultMap.put("CzyOstatnia", isLast);					
			
			resultMap.put("HarmCeny", results);
			
			return resultMap;
			
		}catch(Throwable e){
			
			throw new DbException(e.getMessage(), e);
				
		}finally{
			
			if(rsPrices != null) rsPrices.close();
						
		}
	
	}

	/**
	* Pobiera wzorce powiązane z danym sklepem 
	* wg zadanych typów wzorca.
	* 
	* @param shopId identyfikator sklepu
	* @param select0 wzorce typu 0
	* @param select1 wzorce typu 1
	* @param select3 wzorce typu 3
	*/
	public ResultCursor loadPatternsByType(int shopId,  
		boolean select0, boolean select1, 
		boolean select3) throws DbException{
	
		ArrayList args = null;
		
		ArrayList typWzorca = null;
		
		String sqlPattern = "";
		
		String sqlPosition = "";
		
		try{	

			typWzorca = new ArrayList();
			
			String tw = null;
			
			if(select0)
				typWzorca.add(Integer.valueOf(0));
		
			if(select1)
				typWzorca.add(Integer.valueOf(1));
		
			if(select3)
				typWzorca.add(Integer.valueOf(3));

			if(typWzorca.size() > 0){

				tw = " TypWzorca in (";

				for(int t=0; t<typWzorca.size(); t++){

					if(t > 0) tw = tw + ",";

					tw = tw + Integer.toString(((Integer) typWzorca.get(t)).intValue());

				}

				tw = tw + ") ";
				
				// wyszukanie ogólnej listy wzorców

				sqlPattern = "select *"
				+ " from Wzorzec"
				+ " where " + tw
				+ " and WzId in (select WzId from PozWz"
				+ " where TowId in (select TowId from SklepFlagi"
				+ " where SklepId = :dSklepId))"
				+ " order by WzId";
				
				// analogicznie dla pozycji

				sqlPosition = "select PozWz.*,"
				+ " (select TowId"
				+ " from SklepFlagi sf"
				+ " where sf.TowId=PozWz.TowId"
				+ " and sf.SklepId = :dSklepId1) as IsSklepFlagi"					
				+ " from PozWz"
				+ " where WzId in "
				+ " (select WzId from Wzorzec where " + tw
				+ " and WzId in "
				+ " (select WzId from PozWz"
				+ " where TowId in (select TowId from SklepFlagi"
				+ " where SklepId = :dSklepId))) "
				+ " order by WzId";
				
			}
				
			if(sqlPosition.length() == 0)  

				return DbValues.fromRecords(new DataRecord[0]);

			// pobranie wzorców z bazy
			
			String[] keys = {"WzId"};
			
			args = DbUtil.newParams();
			
			args.add(DbUtil.param("dSklepId", shopId));
			
			args.add(DbUtil.param("dSklepId1", shopId));
			
			DetailSet patterns = new DetailSet();
			
			patterns.setKeyColumns(keys);
			
			patterns.addDetail("PozWz", DbUtil.executeQuery(connectionFactory.getConnection(), sqlPosition, args, (QueryOptions) null, true));
			
			return DbUtil.executeQuery(connectionFactory.getConnection(),
				sqlPattern, args, patterns, true);	
			
		}catch(DbException e){
			
			throw new DbException(e.getMessage(), e);
				
		}catch(DataAccessException e){
			
			throw new DbException(e.getMessage(), e);
				
		}
		
	}

	public ResultCursor loadLoyaltyDiscountConfig()
		throws DbException{
		
		String sql = null;
		
		ArrayList args = null;
		
		try{
			
			sql = "select *"
			+ " from Konfig"
			+ " where ParGrupa = :dParGrupa"
			+ " order by ParGrupa, ParNazwa";
			
			args = DbUtil.newParams();
			
			args.add(DbUtil.param("dParGrupa", "RabatyLojalnosciowe"));
			
			return DbUtil.executeQuery(connectionFactory.getConnection(), sql, args, (QueryOptions) null, true);	
			
		}catch(DataAccessException e){
			
			throw new DbException(e.getMessage(), e);
			
		}
		
	}

	public ResultCursor loadLoyaltyPoints() throws DbException {
		
		DataRecord[] pointsCodeSklep = null;
		
		DataRecord[] pointsCodeCentrala = null;
		
		DataRecord[] loyaltyData = null;
		
		try{
					
			// odczytanie kodu z danych punktów
			pointsCodeSklep = LoyaltyPointsCodec.loadPoints(connectionFactory.getConnection(),
				 AppContext.current(), true);
				
			pointsCodeCentrala = LoyaltyPointsCodec.loadPoints(connectionFactory.getConnection(),
				AppContext.current(), false);
				
			// odpowiedź
				
			loyaltyData = new DataRecord[pointsCodeSklep.length + pointsCodeCentrala.length];
				
			for(int t=0; t<pointsCodeSklep.length; t++)
				loyaltyData[t] = pointsCodeSklep[t];
				
			for(int t=0; t<pointsCodeCentrala.length; t++)
				loyaltyData[t+pointsCodeSklep.length] = pointsCodeCentrala[t];
				
			return DbValues.fromRecords(loyaltyData);
			
		}catch(Throwable e){
			
			throw new DbException(e.getMessage(), e);
				
		}
		
	}

	public ResultCursor loadAdvertisementTexts() throws Exception{
		
		try{
			
			// odczytanie tekstów reklamy

			return ConfigReader.loadGroup(connectionFactory.getConnection(), 
				"TekstyRekl_%", true);		
			
		}catch(Throwable e){
			
			throw new Exception(e.getMessage(), e);
				
		}
		
	}

	/**
	* Pobiera teksty dokumentów (grupa TekstyDok%), jeśli znacznik
	* zmiany nie jest ustawiony lub jest późniejszy niż podana data;
	* w przeciwnym razie zwraca pojedynczy rekord z wartością "Brak".
	*/
	public ResultCursor loadDocumentTexts(DateTimeValue predecessorDate) throws Exception{
		
		ResultCursor rs = null;
		
		DbConnection c = null;
		
		ConfigReader config = null;
		
		DateTimeValue zmiana = null;
		
		try{
			
			
			c = connectionFactory.getConnection();
			
			// odczytanie znacznika zmiany wysyłki
			
			config = ConfigReader.load(c, 
				"TekstyD", "Zmiana", false);
				
			if(config.getValue().length() > 0){
				
				try{
					
					zmiana = DateUtils.parse("yyyyMMddHHmmssSSS", 
						config.getValue());
					 
				}catch(Throwable e){
					
					// nieprawidłowy znacznik zmiany jest pomijany
					
				}
				
			}
			
			rs = DbValues.fromRecords(new DataRecord[0]);
				
			if (zmiana == null || zmiana.compareTo(predecessorDate) > 0){
							
				rs = ConfigReader.loadGroup(c,
					"TekstyDok%", true);
			
			}else if (zmiana.compareTo(predecessorDate) <= 0){
				
				ResultMap record = new ResultMap();
				
				record.put("ParGrupa", "TekstyD");
				
				record.put("ParNazwa", "Zmiana");
				
				record.put("ParWartosc", "Brak");

				rs = DbValues.fromRecords(record);
				
			}
			
			return rs;
			
		}catch(Throwable e){
			
			throw new Exception(e.getMessage(), e);
				
		}
		
	}

	/**
	* Odczytuje z bazy danych sklepu wartości opcji
	* grupy menu o typie określonym przez parametr kod
	*
	* @param kod typ/rodzaj przesyłanej konfiguracji menu
	* 0-menu własne, 1-menu franczyzy
	*/
	public ResultCursor loadMenuTemplates(int kod) throws DbException{
		
		String sqlQuery = "";
		
		String sqlSettings = "";
		
		ArrayList args = null;
		
		boolean returnEmpty = true;
		
		try{
			
			/**
			* Budowa nazwy grupy opcji
			*/
						
			sqlSettings = "SzabMen";
			
			if (kod == 0){
				
				sqlSettings += "SklWlasne";
				
				if(settings.replicatesOwnMenuTemplates()) 
					
					returnEmpty = false;
				
			}else if (kod == 1){
				
				sqlSettings += "Franszyza";
				
				if(settings.replicatesFranchiseMenuTemplates())
					
					returnEmpty = false;
				
			}
			
			sqlSettings += "PCMarket";
			
			if (returnEmpty){
				
				return DbValues.fromRecords(
					new DataRecord[0]);
					
			}else{
			
				/**
				* Jeśli wszystkie warunki zostaną spełnione,
				* to należy zwrócić zawartość wybranej grupy konfiguracyjnej
				*/
				
				sqlQuery = "select * from Konfig"
					+ " where ParGrupa like :dParGrupa"
					+ " order by ParGrupa, ParNazwa";
					
				args = DbUtil.newParams();
				
				args.add(DbUtil.param("dParGrupa", sqlSettings + "%"));
					
				
				return DbUtil.executeQuery(connectionFactory.getConnection(),
					 sqlQuery, args, (QueryOptions) null, true);	
				
			}
				
			
		}catch(DataAccessException e){
			
			throw new DbException(e.getMessage(), e);
				
		}
		
	}

	/**
	 * Pobiera dokumenty sklepu typu 65, dla których kwoty zapłat
	 * różnią się od rozliczeń zapisanych w centrali.
	 */
	public ResultCursor loadPaymentSettlementDiffs(DateTimeValue zmiana) throws DbException {
		
		String advancedQuery = null;
		String vatCondition = null;
		
		ArrayList args = null;
		
		try{
			
			vatCondition = " and ( (coalesce(SD.Kwota12, 0.0)<> ( D.Zaplacono - SD.Zaplacono))"
				+ " or  ( coalesce ((select sum(D1.Kwota1) as ZaplaconoVat "
				+ " from Dok D1, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId "
				+ " and D1.DokId = R.DokId"
				+ " and ( D1.TypDok = " + Integer.toString(51)
				+ " or D1.TypDok = " + Integer.toString(121)
				+ " )"
				+ " and D1.Aktywny <> 0"
				+ " and D1.Opcja3 = 1), 0.0 )  <> SD.Kwota11) "
				+ " or  ( coalesce ((select sum(D1.Zaplacono - D1.Kwota1) as ZaplaconoNet "
				+ " from Dok D1, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId "
				+ " and D1.DokId = R.DokId"
				+ " and ( D1.TypDok = " + Integer.toString(51)
				+ " or D1.TypDok = " + Integer.toString(121)
				+ " ) "
				+ " and D1.Aktywny <> 0"
				+ " and D1.Opcja3 = 1), 0.0 ) <> SD.Kwota10)"
				+ ") ";
				
			String zaplaconoVatWCentralii =  
				"( coalesce ((select sum(D1.Kwota1) as ZaplaconoVat "
				+ " from Dok D1, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId "
				+ " and D1.DokId = R.DokId"
				+ " and ( D1.TypDok = " + Integer.toString(51)
				+ " or D1.TypDok = " + Integer.toString(121)
				+ " ) "
				+ " and D1.Aktywny <> 0"
				+ " and D1.Opcja3 = 1), 0.0 ) ) as ZaplaconoVatWCentrali, "
				+ "( coalesce ((select sum(D1.Zaplacono - D1.Kwota1) as ZaplaconoNet "
				+ " from Dok D1, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId "
				+ " and D1.DokId = R.DokId"
				+ " and ( D1.TypDok = " + Integer.toString(51)
				+ " or D1.TypDok = " + Integer.toString(121)
				+ " ) "
				+ " and D1.Aktywny <> 0"
				+ " and D1.Opcja3 = 1), 0.0 ) ) as ZaplaconoNetWCentrali, ";
				
			if (isEdiEnabled()){
				
				zaplaconoVatWCentralii =  
					" coalesce(D.ZaplaconoPodatek, 0.0) - coalesce(SD.ZaplaconoPodatek, 0.0) as ZaplaconoVatWCentrali, "
					+ " ((D.Zaplacono - SD.Zaplacono) - (coalesce(D.ZaplaconoPodatek, 0.0) - coalesce(SD.ZaplaconoPodatek, 0.0)))"
					+ " as ZaplaconoNetWCentrali, ";

			}
				
								
			advancedQuery = "select D.DokId, SD.TypDok, SD.SklepId, SD.SklepDokId, D.Zaplacono - SD.Zaplacono as ZaplaconoWCentrali,"
				+ " coalesce(SD.Kwota12, 0.0) as Kwota12, coalesce(SD.Kwota10, 0.0) as Kwota10,"
				+ " coalesce(SD.Kwota11, 0.0) as Kwota11, coalesce(SD.Kwota8, 0.0) as Kwota8, " 
				+ zaplaconoVatWCentralii
				+ " (select min(Data) from Dok F, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId"
				+ " and R.DokId = F.DokId"
				+ " and F.TypDok in (" + Integer.toString(5)  
				+ ", " + Integer.toString(80)  
				+ ", " + Integer.toString(49)  
				+ ", " + Integer.toString(7)  
				+ ", " + Integer.toString(15)  
				+ ", " + Integer.toString(1)  
				+ ", " + Integer.toString(31)  
				+ ", " + Integer.toString(32)  
				+ ", " + Integer.toString(33)  
				+ ", " + Integer.toString(34)  
				+ ", " + Integer.toString(8)  
				+ ", " + Integer.toString(43)  
				+ ", " + Integer.toString(40)  
				+ ", " + Integer.toString(36)  
				+ ", " + Integer.toString(37) + ")) as DataFaktury"
				+ ", (select min(NrDok) from Dok F, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId"
				+ " and R.DokId = F.DokId" 
				+ " and F.TypDok in (" + Integer.toString(5) 
				+ ", " + Integer.toString(80) 
				+ ", " + Integer.toString(49) 
				+ ", " + Integer.toString(7) 
				+ ", " + Integer.toString(15) 
				+ ", " + Integer.toString(1)
				+ ", " + Integer.toString(31) 
				+ ", " + Integer.toString(32) 
				+ ", " + Integer.toString(33) 
				+ ", " + Integer.toString(34) 
				+ ", " + Integer.toString(8) 
				+ ", " + Integer.toString(43) 
				+ ", " + Integer.toString(40) 
				+ ", " + Integer.toString(36) 
				+ ", " + Integer.toString(37) + ")) as NrFaktury"
				+ ", (select Tekst from SklepTekstDok"
				+ " where SklepId = SD.SklepId"
				+ " and SklepDokId = SD.SklepDokId"
				+ " and Znaczenie = " + Integer.toString(20) + ") as FakturaWCentrali"
				+ " from Dok D, SklepDok SD"
				+ " where D.DokId = SD.DokId"
				+ " and   SD.SklepId = "+ Integer.toString(getShopId()) 
				+ " and   D.TypDok = " + Integer.toString(65)
				+ vatCondition
				+ " order by D.DokId";
			
			
			args = DbUtil.newParams();
			
			args.add(DbUtil.param("dZmiana", zmiana));
			
			return DbUtil.executeQuery(connectionFactory.getConnection(),
				advancedQuery, args, (QueryOptions) null, true);	
				
		}catch(Throwable e){
			
			throw new DbException(e.getMessage(), e);
				
		}
		
	}

	public ResultCursor loadChangedSettlementDocuments(DateTimeValue zmiana) throws DbException{
		
		String advancedQuery = null;
		
		ArrayList args = null;
		
		try{
				
			advancedQuery = "select D.DokId, SD.TypDok, SD.SklepId, SD.SklepDokId, "
				+ " (select min(Data) from Dok F, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId"
				+ " and R.DokId = F.DokId"
				+ " and F.TypDok in (" + Integer.toString(5)  
				+ ", " + Integer.toString(80)  
				+ ", " + Integer.toString(49)  
				+ ", " + Integer.toString(7)  
				+ ", " + Integer.toString(15)  
				+ ", " + Integer.toString(1)  
				+ ", " + Integer.toString(31)  
				+ ", " + Integer.toString(32)  
				+ ", " + Integer.toString(33)  
				+ ", " + Integer.toString(34)  
				+ ", " + Integer.toString(8)  
				+ ", " + Integer.toString(43)  
				+ ", " + Integer.toString(40)  
				+ ", " + Integer.toString(36)  
				+ ", " + Integer.toString(37) + ")) as DataFaktury"
				+ ", (select min(NrDok) from Dok F, Rozlicza R"
				+ " where R.RozliczanyDokId = D.DokId"
				+ " and R.DokId = F.DokId" 
				+ " and F.TypDok in (" + Integer.toString(5) 
				+ ", " + Integer.toString(80) 
				+ ", " + Integer.toString(49) 
				+ ", " + Integer.toString(7) 
				+ ", " + Integer.toString(15) 
				+ ", " + Integer.toString(1)
				+ ", " + Integer.toString(31) 
				+ ", " + Integer.toString(32) 
				+ ", " + Integer.toString(33) 
				+ ", " + Integer.toString(34) 
				+ ", " + Integer.toString(8) 
				+ ", " + Integer.toString(43) 
				+ ", " + Integer.toString(40) 
				+ ", " + Integer.toString(36) 
				+ ", " + Integer.toString(37) + ")) as NrFaktury"
				+ ", (select Tekst from SklepTekstDok"
				+ " where SklepId = SD.SklepId"
				+ " and SklepDokId = SD.SklepDokId"
				+ " and Znaczenie = " + Integer.toString(20) + ") as FakturaWCentrali"
				+ " from Dok D, SklepDok SD"
				+ " where D.DokId = SD.DokId"
				+ " and   SD.SklepId = " + Integer.toString(getShopId())
				+ " and   D.TypDok = " + Integer.toString(65)
				+ " and   D.Zmiana> :dZmiana "
				+ " order by D.DokId";
			
			
			args = DbUtil.newParams();
			
			args.add(DbUtil.param("dZmiana", zmiana));
			
			return DbUtil.executeQuery(connectionFactory.getConnection(),
				 advancedQuery, args, (QueryOptions) null, true);	
				
		}catch(Throwable e){
			
			throw new DbException(e.getMessage(), e);
				
		}
		
	}

	/**
	* Pobiera dokumenty sklepu, których powiązanie z wyciągiem
	* bankowym lub data księgowania różni się od centrali.
	*/
	public DataRecordList loadBankStatementLinks()
		throws DbException{
		
		String sqlZmiana = "";
		
		JsonArray outList = new JsonArray(JsonType.STRUCT);

		
		DbConnection conn = null;
		
		ArrayList params = null;
		
		ResultCursor cursor = null;
		
		String sqlZmiana1 = "select top 1 RD.DokId from Dok RD, Rozlicza R" 
			+ " where R.RozliczanyDokId = D.DokId"
			+ " and R.DokId = RD.DokId"
			+ " and RD.TypDok = " + Integer.toString(123) + " and RD.Aktywny <> 0";
			
		try{
			
			conn = connectionFactory.getConnection();
				
			if(conn.getDbType() == DbType.POSTGRESQL
				|| conn.getDbType() == DbType.MYSQL)

					sqlZmiana1 = "select RD.DokId from Dok RD, Rozlicza R" 
					+ " where R.RozliczanyDokId = D.DokId"
					+ " and R.DokId = RD.DokId"
					+ " and RD.TypDok = " + Integer.toString(123) + " and RD.Aktywny <> 0"
					+ " limit 1";
			
			
			
			sqlZmiana = "select SD.SklepDokId,"
				+ " D.DataDod as DataKsiegowania, "
				+ " (coalesce((" + sqlZmiana1 + "), 0)) as DokIdWyciaguBank " 
				+ " from Dok D, SklepDok SD "
				+ " where D.DokId = SD.DokId "
				+ " and SD.SklepId = :dSklepId "
				+ " and SD.TypDok = :dTypDok2 "
				+ " and D.TypDok = :dTypDok3 "
				+ " and ( (SD.Param1 <> coalesce((" + sqlZmiana1 + "), 0)  ) or (  SD.DataDod <> D.DataDod  )  ) ";
				
			// pobranie dokumentów z centrali
						
			params = DbUtil.newParams();
			
			params.add(DbUtil.param("dTypDok2", 121));
				
			params.add(DbUtil.param("dTypDok3", 65));
					
			params.add(DbUtil.param("dSklepId", getShopId()));	
			
			cursor = DbUtil.executeQuery(conn, sqlZmiana, params, 
				(QueryOptions) null, false);
			
			while(cursor.next()){
				
				outList.add(cursor.current());
			
			}
			
			cursor.close();
				
			return outList;
			
		}catch(Throwable e){
			
			throw new DbException(e.getMessage(), e);
				
		}finally{
			
			
			if (conn != null) conn.close();
			
		}
		
	}

	/**
	 * Pobiera aktywne dokumenty sklepu typu 24 zmienione po podanej dacie
	 * wraz z tekstami realizacji, decyzji i historii.
	 */
	public ResultCursor loadDecisionDocuments( DateTimeValue zmiana)  throws DbException {
		
		String advancedQuery = null;
		
		ArrayList args = null;		
		
		try{
			
			advancedQuery = "select D.DokId, SD.SklepId, SD.SklepDokId, D.Opcja1," 
				+ " D.DataPom, "
				+ "(select TD.Tekst"
				+ " from TekstDok TD"
				+ " where D.DokId = TD.DokId"
				+ " and TD.Znaczenie = :dRealizacja) as Realizacja, "
				+ "(select TD.Tekst"
				+ " from TekstDok TD"
				+ " where D.DokId = TD.DokId"
				+ " and TD.Znaczenie = :dDecyzja) as Decyzja, "
				+ "(select TD.Tekst"
				+ " from TekstDok TD"
				+ " where D.DokId = TD.DokId"
				+ " and TD.Znaczenie = :dHistoria1) as Historia1, "
				+ "(select TD.Tekst"
				+ " from TekstDok TD"
				+ " where D.DokId = TD.DokId"
				+ " and TD.Znaczenie = :dHistoria2) as Historia2 " 
				+ " from Dok D, SklepDok SD"
				+ " where D.DokId = SD.DokId" 
				+ " and   SD.SklepId = "+ Integer.toString(getShopId())
				+ " and   D.TypDok = " + Integer.toString(24) 
				+ " and   D.Aktywny = 1"
				+ " and   D.Zmiana > :dZmiana"
				+ " order by D.DokId";
			
			
			
			args = DbUtil.newParams();
			
			args.add(DbUtil.param("dZmiana", zmiana));
			
			args.add(DbUtil.param("dRealizacja", 18));
			
			args.add(DbUtil.param("dDecyzja", 32));
				
			args.add(DbUtil.param("dHistoria1", 11));
				
			args.add(DbUtil.param("dHistoria2", 12));
				
			
			return DbUtil.executeQuery(connectionFactory.getConnection(),
				advancedQuery, args, (QueryOptions) null, true);	
			
		}catch(Throwable e){
			
			throw new DbException(e.getMessage(), e);
				
		}
		
	}

	public ResultCursor listEdiFiles(){
				
		ResultCursor edi = null;

		File  ediDir = new File(ediExportDir);
		
		if(!ediDir.exists()){
			
			logger.log(Level.SEVERE, errorPrefix() + 
				"Katalog eksportu EDI jest nieprawidłowy: " + ediExportDir);
			
			edi = DbValues.fromList(new ArrayList());
			
			return edi;
			
		}

		File[] files = null;
		
		ArrayList listEdi = null;
		
		DateTimeValue fileDate = null;
		
		String statusMessage = null;
		
		files = ediDir.listFiles(new EdiFileFilter(this));
		
		listEdi = new ArrayList();
		
		if (files != null){
				
			for (int t=0; t<files.length; t++){
				
				fileDate = DateUtils.fromMillis(files[t].lastModified());
				
				statusMessage = "Odczyt pliku EDI: " 
					+ files[t].getName() + ", czas pliku: " + fileDate.toDisplayString(); 
				
				try{
					
					int numer = ReplCommandCodes.readIntFromFile(
						ediExportDir + files[t].getName());

					statusMessage += ", nrOdbiorcy: " + Integer.toString(numer);
					
					if (numer == currentShop.getNumber().intValue()){
							
						ResultMap mail = new ResultMap();
						
						String typPolskichLiter = null;
						
						typPolskichLiter = ReplCommandCodes.readStringFromFile(
						ediExportDir + files[t].getName());	
						
						mail.put("NazwaPliku", files[t].getName());
							
						mail.put("TypPolskichLiter", typPolskichLiter);
							
						listEdi.add(mail);
						
						statusMessage += ", do wyslania"; 
							
							
					}else statusMessage += ", nie do wyslania"; 
				
					logger.log(Level.INFO, errorPrefix() + statusMessage);
					
				}catch(FileNotFoundException e){
					
					logger.log(Level.SEVERE, errorPrefix() + e.getMessage(), e);
					
				}
				 
			}
			
		}

		return DbValues.fromNamedList(ediExportDir, listEdi);
			
	}

	public void deleteEdiFiles(DataRecord edi) throws JsonException {
		
		DataRecordList fileNames = null;
		
		String fName = null;
				
		String mailName = null;
		
		if(!new File(ediExportDir).exists()){
			
			logger.log(Level.SEVERE, errorPrefix() + 
				"Katalog eksportu EDI jest nieprawidłowy: " + ediExportDir);
			
			return;
		}
		
		fileNames = edi.getList("FileNames");
		
		for (int t=0; t<fileNames.size(); t++){
			
			mailName = (String) fileNames.get(t);
			
			// usuwane są tylko pliki leżące bezpośrednio w katalogu eksportu
			if(mailName != null && (!new File(mailName).getName().equals(mailName)
				|| mailName.equals("..")))
				continue;
					
			fName = ediExportDir + mailName;
					
			new File(fName).delete();
				 
		}
		
	}

    public DataRecord moveEdiFile(DataRecord parameters) throws Exception {
        File exportDir = new File(ediExportDir);
        if (!exportDir.exists()) {
            throw new Exception("Katalog eksportu EDI jest nieprawidłowy: " + ediExportDir);
        }
        File importDir = new File(ediImportDir);
        if (!importDir.exists()) {
            throw new Exception("Katalog importu EDI jest nieprawidłowy: " + ediImportDir);
        }

        DataRecord result = DbValues.receiveFile(ediImportDir, parameters);
        if (result.has("Finished") && result.getBoolean("Finished")) {
            try {
                String srcPath = result.getString("DestFileName");
                int ediId = ReplCommandCodes.readIntFromFile(srcPath);
                if (ediId > 0) {
                    String name;
                    File srcFile = new File(srcPath);
                    name = srcFile.getName();

                    int attempt = 0;
                    boolean renamed = srcFile.renameTo(new File(ediExportDir + name));
                    while (!renamed) {

                        String newName = DbValues.uniqueFileName(ediExportDir, name);
                        renamed = srcFile.renameTo(new File(ediExportDir + newName));

                        if (!renamed && attempt > 1000) {
                            logger.log(Level.SEVERE, "Blad przeniesienia pliku EDI: " + name);
                            return result;
                        }
                        attempt++;
                    }
                }
            } catch (FileNotFoundException ex) {
            }
        }
        return result;
    }

    public ResultCursor listForeignFiles(String wildcard) {
        File foreignDir = new File(dateFormat);
        if (!foreignDir.exists()) {
            logger.log(Level.SEVERE, errorPrefix() + "Katalog eksportu plikow obcych jest nieprawidlowy: " + dateFormat);
            return DbValues.cursorOf(new ArrayList());
        }
        File[] files = foreignDir.listFiles(new ForeignFileFilter(this, wildcard));
        ArrayList fileNames = new ArrayList();
        if (files != null) {
            String name;
            for (int i = 0; i < files.length; i++) {
                DateTimeValue fileDate = DateUtils.fromMillis(files[i].lastModified());
                name = "Odczyt pliku obcego: " + files[i].getName() + ", czas pliku: " + fileDate.toText();
                fileNames.add(files[i].getName());
                name += ", do wyslania";
                logger.log(Level.INFO, errorPrefix() + name);
            }
        }
        return DbValues.fileCursor(dateFormat, fileNames);
    }

    public void deleteForeignFiles(DataRecord parameters) throws JsonException {
        if (!new File(dateFormat).exists()) {
            logger.log(Level.SEVERE, errorPrefix() + "Katalog eksportu plikow obcych jest nieprawidlowy: " + dateFormat);
            return;
        }
        File baseDir = new File(dateFormat);
        DataRecordList fileNames = parameters.getList("FileNames");
        for (int i = 0; i < fileNames.size(); i++) {
            String name = (String) fileNames.get(i);
            name = dateFormat + name;
            File file = new File(name);
            if (!isInsideDir(baseDir, file)) {
                logger.log(Level.SEVERE, errorPrefix() + "Nieprawidlowa nazwa pliku obcego: " + fileNames.get(i));
                continue;
            }
            file.delete();
        }
    }

    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException ex) {
            return false;
        }
    }

    public DataRecord moveForeignFile(DataRecord parameters) throws Exception {
        if (!new File(comment).exists()) {
            throw new Exception("Katalog eksportu plikow obcych jest nieprawidlowy: " + dateFormat);
        }
        DataRecord result = DbValues.receiveFile(comment, parameters);
        if (result.has("Finished") && result.getBoolean("Finished")) {
            String name;
            String srcPath = result.getString("DestFileName");
            File srcFile = new File(srcPath);
            name = srcFile.getName();
            int attempt = 0;
            boolean renamed = srcFile.renameTo(new File(comment + name));
            while (!renamed) {
                String newName = DbValues.uniqueFileName(comment, name);
                renamed = srcFile.renameTo(new File(comment + newName));
                if (!renamed && attempt > 1000) {
                    logger.log(Level.SEVERE, "Blad przeniesienia pliku obcego: " + name);
                    return result;
                }
                attempt++;
            }
            return result;
        }
        return result;
    }

    private String getDatabaseKey() {
        return "KK1Db";
    }

    public void releaseResources() {
        if (connectionFactory != null) {
            connectionFactory.shutdown();
            connectionFactory = null;
        }
        documentsByKey = null;
        pendingItems2 = null;
    }

    public String getCodePrefix() {
        if (currentShop == null) {
            return "";
        }
        return context2.getCode();
    }

    public int getShopNumber() {
        if (currentShop == null) {
            return -1;
        }
        return currentShop.getNumber();
    }

    public int getShopId() {
        if (currentShop == null) {
            return -1;
        }
        return currentShop.getId();
    }

    public int getShopParentId() {
        if (currentShop == null) {
            return -1;
        }
        if (currentShop.getParentId() == null) {
            return 0;
        }
        return currentShop.getParentId();
    }

    private void writeSessionInfo(int shopNumber, ExchangeNotice versionInfo, String version) {
        DbConnection connection = null;
        try {
            String s = DateUtils.now().toText();
            connection = connectionFactory.getConnection();
            ConfigReader config = new ConfigReader();
            config.setSection("Sesja");
            config.setKey("ScserverDate");
            config.setValue(s);
            config.save(true, connection, false);
            config.setSection("Sesja");
            config.setKey("JPcmRepl_" + Integer.toString(shopNumber) + "_Date");
            config.setValue(s);
            config.save(true, connection, false);

            config.setSection("Sesja");
            config.setKey("ScserverVersion");
            config.setValue(version);
            config.save(true, connection, false);

            if (versionInfo != null) {
                config.setSection("Sesja");
                config.setKey("JPcmRepl_" + Integer.toString(shopNumber) + "_Version");
                config.setValue(versionInfo.getVersion());
                config.save(true, connection, false);
            }
        } catch (Throwable th) {
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    public void openShop(int storeCode, String storeId, ExchangeNotice versionInfo, String version, ServerFeatureFlags serverInfo) throws Exception {
        try {
            Shop shop = Shop.findBySerial(connectionFactory.getConnection(), storeId, true);

            if (shop == null) {
                shop = openContext(storeCode);
                if (shop == null) {
                    throw new Exception("Brak sklepu o podanym numerze: " + storeCode);
                }

                if (!shop.getSerialNumber().equalsIgnoreCase(storeId)) {
                    throw new Exception("Nieprawid\u0142owy numer seryjny sklepu, szukany numer: " + storeId);
                }
            }

            currentShop = shop;
            context2 = Kontrahent.loadByShopId(connectionFactory.getConnection(), currentShop.getId(), true);

            settings = new ReplicationSettings();
            settings.loadSettings(connectionFactory.getConnection(), logger, true, errorPrefix());
            loadEdiParams();
            loadForeignParams();

            if (settings.hasPcPriceListModule() || settings.assignsGoodsToStores()) {
                StoreFlags.insertFlags(connectionFactory.getConnection(), getShopId(), true, true);
            } else {
                StoreFlags.insertFlags(connectionFactory.getConnection(), getShopId(), false, true);
            }

            shopMap = new HashMap();
            assortmentLinks = null;
            buffer = serverInfo;
            writeSessionInfo(currentShop.getNumber().intValue(), versionInfo, version);
        } catch (Exception e) {
            throw e;
        } catch (Throwable th) {
            throw new Exception("B\u0142\u0105d podczas odczytu sklepu o numerze: " + storeCode, th);
        }
    }

    private void ensureStockHelper() {
        try {
            if (codeGenerator == null) {
                codeGenerator = new CodeGenerator();
                codeGenerator.init(connectionFactory.getConnection());
            }
        } catch (Throwable e) {
            logger.logThrowable(Level.SEVERE, e.getMessage(), e);
        }
    }

    public void updateStockLevels(int shopId) throws Exception {
        DbConnection connection = null;
        try {
            connection = connectionFactory.getConnection();
            if (connection.getType() == DbType.MYSQL) {
                updateStockLevelsMySql(connection, shopId);
            } else {
                updateStockLevelsGeneric(connection, shopId);
            }
        } catch (Throwable e) {
            throw new Exception("B\u0142\u0105d podczas aktualizacji stanow dla SklepId=" + shopId, e);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    private void updateStockLevelsMySql(DbConnection connection, int shopId) throws Exception {
        try {
            DataRecord rec = DbUtil.selectOne(connection, "select MagId from Sklep where SklepId=" + Integer.toString(shopId), DbUtil.newParams(), null, false);
            if (rec == null) {
                return;
            }
            if (rec.getValue("MagId") == null) {
                return;
            }

            int magId = rec.getInt("MagId");
            String s1 = "update Towar"
                    + " set Zmiana = getdate() "
                    + " where TowId in"
                    + " (select TowId from SklepTowar T "
                    + " where T.TowId is not null and T.SklepId = " + Integer.toString(shopId) + " and (select sum(StanMag) from SklepIstw where SklepId=T.SklepId and SklepTowId = T.SklepTowId) "
                    + " <> (select StanMag from Istw where TowId = T.TowId and MagId = " + Integer.toString(magId) + "))";
            String s2 = "update Istw "
                    + " set    StanMag = coalesce((select sum(StanMag) from SklepIstw where SklepId=SklepTowar.SklepId and SklepTowId = SklepTowar.SklepTowId), 0) "
                    + " from SklepTowar "
                    + " where    Istw.MagId = " + Integer.toString(magId) + " "
                    + "  and  SklepTowar.SklepId = " + Integer.toString(shopId) + " "
                    + "  and SklepTowar.TowId is not null "
                    + "   and Istw.TowId = SklepTowar.TowId "
                    + "   and StanMag <> coalesce((select sum(StanMag) from SklepIstw where SklepId=SklepTowar.SklepId and SklepTowId = SklepTowar.SklepTowId), 0)";

            if (connection.getType() == DbType.MYSQL) {
                s2 = "update Istw, SklepTowar "
                        + " set    StanMag = coalesce((select sum(StanMag) from SklepIstw where SklepId=SklepTowar.SklepId and SklepTowId = SklepTowar.SklepTowId), 0) "
                        + " where    Istw.MagId = " + Integer.toString(magId)
                        + " and    SklepTowar.SklepId = " + Integer.toString(shopId)
                        + " and    SklepTowar.TowId is not null"
                        + " and    Istw.TowId = SklepTowar.TowId"
                        + " and    StanMag <> coalesce((select sum(StanMag) from SklepIstw where SklepId=SklepTowar.SklepId and SklepTowId = SklepTowar.SklepTowId), 0)";
            }

            DbUtil.execute(connection, s1, DbUtil.newParams(), "", false);
            DbUtil.execute(connection, s2, DbUtil.newParams(), "", false);
        } catch (Throwable th) {
            throw new Exception("B\u0142\u0105d podczas aktualizacji stanow dla SklepId=" + shopId, th);
        }
    }

    private void updateStockLevelsGeneric(DbConnection connection, int shopId) throws Exception {
        try {
            String s1 = "update Towar "
                    + " set Zmiana=Getdate() "
                    + " from  Towar, Istw, SklepTowar T, Sklep S "
                    + " where  Towar.TowId=T.TowId and Istw.MagId=S.MagId and T.SklepId=S.SklepId"
                    + " and Istw.TowId=T.TowId and Istw.StanMag<>"
                    + "(select sum(StanMag) from SklepIstw where SklepId=T.SklepId and SklepId = :dSklepId and exists(select towid from SklepTowar where T.TowId=TowId and SklepTowId=SklepIstw.SklepTowId and SklepId=SklepIstw.SklepId))"
                    + " and S.SklepId = :dSklepId1";
            if (connection.getType() == DbType.POSTGRESQL) {
                s1 = "update Towar "
                        + " set Zmiana=Getdate() "
                        + " from  Istw, SklepTowar T, Sklep S "
                        + " where  Towar.TowId=T.TowId and Istw.MagId=S.MagId and T.SklepId=S.SklepId"
                        + " and Istw.TowId=T.TowId and Istw.StanMag<>"
                        + "(select sum(StanMag) from SklepIstw where SklepId=T.SklepId and SklepId = :dSklepId and exists(select towid from SklepTowar where T.TowId=TowId and SklepTowId=SklepIstw.SklepTowId and SklepId=SklepIstw.SklepId))"
                        + " and S.SklepId = :dSklepId1";
            }
            ArrayList params1 = DbUtil.newParams();
            params1.add(DbUtil.param("dSklepId", shopId));
            params1.add(DbUtil.param("dSklepId1", shopId));
            DbUtil.execute(connection, s1, params1, "", false);

            String s2 = "update Istw set StanMag=(select sum(StanMag) from SklepIstw where SklepId=T.SklepId"
                    + " and SklepId=:dSklepId and exists(select towid from SklepTowar where T.TowId=TowId and SklepTowId=SklepIstw.SklepTowId and SklepId=SklepIstw.SklepId))"
                    + " from Istw, SklepTowar T, Sklep S where Istw.MagId=S.MagId and T.SklepId=S.SklepId"
                    + " and Istw.TowId=T.TowId and S.SklepId=:dSklepId1 and Istw.StanMag<>"
                    + "(SELECT SUM(StanMag)"
                    + " FROM SklepIstw WHERE SklepId=T.SklepId and SklepId=:dSklepId2 and exists(select towid from SklepTowar where T.TowId=TowId and SklepTowId=SklepIstw.SklepTowId and SklepId=SklepIstw.SklepId))";
            if (connection.getType() == DbType.POSTGRESQL) {
                s2 = "update Istw set StanMag=(select sum(StanMag) from SklepIstw where SklepId=T.SklepId"
                        + " and SklepId=:dSklepId and exists(select towid from SklepTowar where T.TowId=TowId and SklepTowId=SklepIstw.SklepTowId and SklepId=SklepIstw.SklepId))"
                        + " from SklepTowar T, Sklep S where Istw.MagId=S.MagId and T.SklepId=S.SklepId"
                        + " and Istw.TowId=T.TowId and S.SklepId=:dSklepId1 and Istw.StanMag<>"
                        + "(SELECT SUM(StanMag)"
                        + " FROM SklepIstw WHERE SklepId=T.SklepId and SklepId=:dSklepId2 and exists(select towid from SklepTowar where T.TowId=TowId and SklepTowId=SklepIstw.SklepTowId and SklepId=SklepIstw.SklepId))";
            }
            ArrayList params2 = DbUtil.newParams();
            params2.add(DbUtil.param("dSklepId", shopId));
            params2.add(DbUtil.param("dSklepId1", shopId));
            params2.add(DbUtil.param("dSklepId2", shopId));
            DbUtil.execute(connection, s2, params2, "", false);
        } catch (Throwable th) {
            throw new Exception("B\u0142\u0105d podczas aktualizacji stanow dla SklepId=" + shopId, th);
        }
    }

    public void updateAllShopStockLevels() throws Exception {
        if (shopMap == null) {
            logger.log(Level.INFO, "Mapa sklepow jest pusta");
            return;
        }

        Collection values = shopMap.values(); // Collection<ShopEntry>
        Iterator iter = values.iterator();

        while (iter.hasNext()) {
            ShopEntry shopEntry = (ShopEntry) iter.next();
            int shopId = shopEntry.shop.getId();
            updateStockLevels(shopId);
        }
    }

    public void setPointsAccrualParam(int shopId, int value) throws Exception {
        DbConnection connection = null;
        try {
            connection = connectionFactory.getConnection();

            boolean changed = false;
            ConfigReader cfg = ConfigReader.read(connection, "LPS_Param_Naliczanie", "SklepId_" + Integer.toString(shopId), false);
            if (!cfg.getValue().equalsIgnoreCase(Integer.toString(value))) {
                cfg.setSection("LPS_Param_Naliczanie");
                cfg.setKey("SklepId_" + Integer.toString(shopId));
                cfg.setValue(Integer.toString(value));
                cfg.save(true, connection, false);
                changed = true;
            }
            boolean needsCleanup = false;
            ArrayList shops = Shop.listByGroup(connection, currentShop.getGroupId(), false);
            for (int i = 0; i < shops.size(); i++) {
                Shop shopRow = (Shop) shops.get(i);
                ConfigReader cfg2 = ConfigReader.read(connection, "LPS_Param_Naliczanie", "SklepId_" + Integer.toString(shopRow.getId()), false);
                if (cfg2.getValue().length() > 0) {
                    ConfigReader.delete(connection, "LPS_Param_Naliczanie", "SklepId_" + Integer.toString(shopRow.getId()), false);
                    needsCleanup = true;
                }
            }
            if (changed || needsCleanup) {
                boolean allEnabled = true;
                ResultCursor rs = ConfigReader.listSection(connection, "LPS_Param_Naliczanie", false);
                while (rs.next()) {
                    ConfigReader cfg3 = new ConfigReader(rs.getRecord());
                    if (cfg3.getValue().equalsIgnoreCase("0")) {
                        allEnabled = false;
                        break;
                    }
                }
                rs.close();

                String s = ConfigReader.getParam(connection, ConfigKeys.pcmparNaliczaniePktLojWCentrali);
                if (s.length() == 0) {
                    s = "0";
                }
                if (s.equalsIgnoreCase("0") && allEnabled) {
                    ConfigReader fixCfg = new ConfigReader();
                    fixCfg.setSection("Firma");
                    fixCfg.setKey("NaliczaniePktLojWCentrali");
                    fixCfg.setValue("1");
                    fixCfg.save(true, connection, false);
                }
                if (s.equalsIgnoreCase("1") && (!allEnabled)) {
                    ConfigReader fixCfg = new ConfigReader();
                    fixCfg.setSection("Firma");
                    fixCfg.setKey("NaliczaniePktLojWCentrali");
                    fixCfg.setValue("0");
                    fixCfg.save(true, connection, false);
                }
            }
        } catch (Throwable th) {
            throw new Exception("Blad podczas aktualizacji stanow parametrow NaliczaniePktLojWCentrali dla SklepId=" + shopId, th);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    public void setShopDate(int shopId, DateTimeValue date) throws Exception {
        DbConnection connection = null;
        try {
            connection = connectionFactory.getConnection();

            Shop shopRow = Shop.loadById(connection, shopId, false);
            shopRow.setDate(date);
            shopRow.save(true, connection, false);
        } catch (Throwable th) {
            throw new Exception("Blad podczas aktualizacji stanow parametrow NaliczaniePktLojWCentrali dla SklepId=" + shopId, th);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    @SneakyThrows
    public int getDisconnectDelay() {
        try {
            ReplicationSettings settings2 = new ReplicationSettings();
            settings2.loadSettings(connectionFactory.getConnection(), logger, true, errorPrefix());
            return settings2.getClientConnectionTimeout() / 60;
        } catch (Throwable th) {
            throw new Exception("B\u0142\u0105d podczas odczytu czasu odst\u0119pu po\u0142\u0105cze\u0144", th);
        }
    }

    private void loadEdiParams() {
        String section = "PcmReplFTPParamSklepEx";
        ConfigReader cfgEDI = ConfigReader.read(connectionFactory.getConnection(), section, "DirInEDI", true);
        ediExportDir = ConfigReader.read(connectionFactory.getConnection(), section, "DirOutEDI", true).getValue();
        if (!ediExportDir.endsWith(System.getProperty("file.separator"))) {
            ediExportDir += System.getProperty("file.separator");
        }
        ediImportDir = cfgEDI.getValue();
        if (!ediImportDir.endsWith(System.getProperty("file.separator"))) {
            ediImportDir += System.getProperty("file.separator");
        }
    }

    private void loadForeignParams() {
        String section = "PcmReplFTPParamSklepEx";
        ConfigReader cfgIn = ConfigReader.read(connectionFactory.getConnection(), section, "DirInPliki", true);
        dateFormat = ConfigReader.read(connectionFactory.getConnection(), section, "DirOutPliki", true).getValue();
        if (!dateFormat.endsWith(System.getProperty("file.separator"))) {
            dateFormat += System.getProperty("file.separator");
        }
        comment = cfgIn.getValue();
        if (!comment.endsWith(System.getProperty("file.separator"))) {
            comment += System.getProperty("file.separator");
        }
    }

    public boolean isStockUpdated() {
        return fullSyncMode;
    }

    public boolean hasBatchProfiles() {
        return busy;
    }

    public boolean isEdiEnabled() {
        return allowCreate;
    }

    public boolean isFeatureAvailable() {
        return ShopPanel.isTableExists() && ShopPanelParam.isTableExists();
    }

    public boolean isForeignEnabled() {
        return allowUpdate;
    }

    public boolean isForceFlag() {
        return forceFlag;
    }

    public boolean isSyncStock() {
        return buffer.kontoLojSupported;
    }

    public boolean isSyncPoints() {
        return buffer.formPlatnPos7Supported;
    }

    public boolean hasRequiredModules() {
        return StoreUser.isTableExists() && StoreRole.isTableExists() && StorePermission.isTableExists();
    }

    private boolean isBusy() {
        return busy2;
    }

    public void setBusy(boolean b) {
        busy2 = b;
    }

    private boolean isStopRequested() {
        return autoClose;
    }

    public void setStopRequested(boolean b) {
        autoClose = b;
    }

    /**
     * Otwiera bazę danych.
     */
    public void connect() throws SQLException, DbConnectionException {
        if (connectionFactory != null) {
            return;
        }

        try {
            ConnectionParams dbParams = null;
            if (cancelToken != null) {
                dbParams = cancelToken;
            } else {
                dbParams = ConnectionParamsLoader.load(context);
            }
            if (dbParams.isEmpty()) {
                throw new Exception("Brak parametrów połączenia");
            }

            try {
                logger.log(Level.INFO, this.errorPrefix() + "Próba połączenia z bazą danych: " + dbParams.server + ", " + dbParams.database + ", " + dbParams.port);
                Class.forName(dbParams.driverClass);
                connectionFactory = DataSourceFactory.create(JdbcUrlBuilder.build(dbParams.server, dbParams.database, dbParams.port, "JPcmRepl serwer"), dbParams.user, getDatabaseKey(), 2, logger);
                connectionFactory.setPassword(dbParams.password);
                logger.log(Level.INFO, this.errorPrefix() + "Połączenie z bazą OK");
                connectionFactory.setLogPrefix(this.errorPrefix());
                checkDbVersion();

                documentsByKey = new HashMap<>();
                pendingItems2 = new ArrayList<>();

            } catch (ClassNotFoundException ex) {
                throw new Exception("[TKK1Db:<connect>]" + getDatabaseKey() + " Błąd podczas łączenia z bazą KK1: " + ex.getMessage(), ex);
            } catch (java.lang.UnsatisfiedLinkError ex) {
                throw new Exception("[TKK1Db:<connect>]" + getDatabaseKey() + " Błąd podczas łączenia z bazą KK1: " + ex.getMessage(), ex);
            }

            initSerialData();
            if (busy) {
                flushPendingRows();
            }
            loadMinUserId();
            loadAccount();

            if (allowUpdate) {
                loadCreationDate();
            } else {
                loadInitDate();
            }

            DbConnection sc = connectionFactory.getConnection();
            try {
                changed = ConfigReader.isFlagSet(sc, "FK", DateUtils.now().toDateValue());
            } finally {
                sc.close();
            }
            try {
                sc = connectionFactory.getConnection();
                connectionTag = ConfigReader.getSetting(sc, ConfigKeys.pcmparSerial);
            } finally {
                sc.close();
            }
        } catch (Throwable ex) {
            throw rethrow(ex);
        }
    }

    /**
     * Wczytuje dane potrzebne do replikacji.
     */
    private void initSerialData() {

        DbConnection sc = null;
        try {
            sc = this.connectionFactory.getConnection();

            this.initAudit();

            this.profileSettings = new ProfileSettings();
            profileSettings.load(sc, false);

        } catch (Exception ex) {
            this.logger.log(Level.SEVERE, ex.getMessage(), ex);
            ex.printStackTrace();
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    /**
     * Wczytuje datę inicjalizacji bazy Lps.
     */
    private void loadInitDate() {

        DbConnection sc = null;

        try {
            sc = connectionFactory.getConnection();
            ConfigReader config = ConfigReader.find(sc, "LPS_Config", "InitDate", false);
            if (config.getText().length() > 0) {
                String dateValue = config.getText();
                closingDate = DateUtils.parse("yyyyMMddHHmmssSSS", dateValue).toDateValue();
            }
        } catch (Throwable ex) {
            this.logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    private void loadCreationDate() {

        DbConnection sc = null;

        try {
            sc = connectionFactory.getConnection();
            ReceiptHeader r = ReceiptHeader.findFirst(sc, false);
            if (r != null) {
                closingDate = r.getCreationDate();
            }
        } catch (Throwable ex) {
            this.logger.log(Level.SEVERE, ex.getMessage(), ex);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    private boolean isBeforeInit(DateTimeValue date) {
        boolean result = false;
        if (closingDate != null) {
            result = date.compareTo(closingDate) <= 0;
        }
        return result;
    }

    private void initAudit() {
        try {
            defaultGroup = new ProductGroup();
            this.defaultGroup.load(this.connectionFactory.getConnection());
        } catch (Throwable ex) {
            this.logger.log(Level.SEVERE, ex.getMessage(), ex);
        }
    }

    private void flushPendingRows() throws Exception {

        DbConnection sc = connectionFactory.getConnection();
        try {
            ediFiles = ConfigReader.loadList(sc, false);
        } finally {
            sc.close();
        }
    }

    /**
     * Rejestruje tę instancję serwera, jeśli nie jest jeszcze zarejestrowana.
     */
    private void loadAccount() throws Exception {

        DbConnection sc = connectionFactory.getConnection();
        try {
            if (schema.length() == 0) {
                return;
            }
            AppRegistration registration = AppRegistration.find(sc, AppKind.JPcmRepl.getCode(), schema, false);
            if (registration == null && currentDay > 0) {
                AppRegistration newRegistration = new AppRegistration();
                newRegistration.setStatus("0");
                newRegistration.setAppKind(AppKind.JPcmRepl.getCode());
                newRegistration.setName(schema);
                newRegistration.setUserId(Integer.valueOf(currentDay));
                newRegistration.save(true, sc, false);
                instanceId = newRegistration.getId();
            } else {
                instanceId = registration.getId();
            }
        } finally {
            sc.close();
        }
    }

    /**
     * Pobiera najmniejszy identyfikator użytkownika z Pcm.
     */
    private void loadMinUserId() {

        DbConnection sc = connectionFactory.getConnection();
        try {
            DataRecord ds = DbUtil.selectOne(sc, "select min(UzId) as minid from Uzytkownik", DbUtil.noParams(), null, false);
            if (ds != null) {
                currentDay = DbValues.toInt(ds.get("minid"));
            }
        } finally {
            sc.close();
        }
    }

    private void loadRecords() throws DataAccessException {

        if (attributeList == null) {
            attributeList = new ArrayList<>();
        }
        attributeList.clear();

        DbConnection sc = connectionFactory.getConnection();
        try {
            ResultCursor rs = AttributeRecord.open(sc, true);
            while (rs.next()) {
                AttributeRecord attribute = new AttributeRecord(rs.current());
                attributeList.add(attribute);
            }
            rs.close();
        } finally {
            sc.close();
        }
    }

    public DataRecord getLastKontrId(Integer shopId) throws DataAccessException {
        ResultMap result = new ResultMap();
        Integer id = 0;
        try {
            if (this.shopMap.containsKey(shopId)) {
                id = this.readKontrId(((ShopEntry) this.shopMap.get(shopId)).shop.getId().intValue());
                if (id == null) {
                    id = 0;
                }
            }
            result.put("LastKontrId", id);
        } catch (Throwable ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        }
        return result;
    }

    public DataRecord getLastKontoId(Integer shopId) throws DataAccessException {
        ResultMap result = new ResultMap();
        Integer id = 0;
        try {
            if (this.shopMap.containsKey(shopId)) {
                id = this.readKontoId(((ShopEntry) this.shopMap.get(shopId)).shop.getId().intValue());
                if (id == null) {
                    id = 0;
                }
            }
            result.put("LastKontoId", id);
        } catch (Throwable ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        }
        return result;
    }

    public DataRecord getLastParId(String code) throws DataAccessException {
        DbConnection sc = null;

        ResultMap result = new ResultMap();

        Integer id = 0;

        try {
            sc = connectionFactory.getConnection();

            int shopId = 0;
            if (currentShop.getCode().equalsIgnoreCase(code)) {
                shopId = currentShop.getId();
            } else {
                Shop shop = Shop.findByCode(sc, code, false);
                if (shop != null) {
                    shopId = shop.getId();
                }
            }

            id = readParId(shopId);
            if (id == null) {
                id = 0;
            }

            result.put("LastParId", id);
            return result;

        } catch (Exception ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    /**
     * Zwraca ID ostatniego wysłanego do Pcm towaru.
     *
     * @param shopId
     * @return {@link DataRecord}
     * @throws DataAccessException
     */
    public DataRecord getLastTowId(Integer shopId) throws DataAccessException {
        ResultMap result = new ResultMap();
        Integer id = 0;
        try {
            if (this.shopMap.containsKey(shopId)) {
                id = this.readTowId(((ShopEntry) this.shopMap.get(shopId)).shop.getId().intValue());
                if (id == null) {

                    id = 0;
                }
            }
            result.put("LastTowId", id);
        } catch (Throwable ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        }
        return result;
    }

    public DataRecord getLastDokId(String code) throws DataAccessException {

        DbConnection sc = null;

        ResultMap result = new ResultMap();

        Integer id = 0;

        try {
            int shopId = 0;

            sc = connectionFactory.getConnection();

            if (currentShop.getCode().equalsIgnoreCase(code)) {
                shopId = currentShop.getId();
            } else {
                Shop shop = Shop.findByCode(sc, code, false);
                if (shop != null) {
                    shopId = shop.getId();
                }
            }

            id = readLastDocId(shopId);
            if (id == null) {
                id = 0;
            }

            result.put("LastDokId", id);
            return result;

        } catch (Exception ex) {
            throw new DataAccessException(ex.getMessage(), ex);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    private FranchiseDataMode getCurrentMode() {
        if (currentShop.getFranchiseType() != null && currentShop.getFranchiseType() == 1 && settings.getFranchiseDataMode() != FranchiseDataMode.Nie) {
            return this.settings.getFranchiseDataMode();
        }
        return FranchiseDataMode.Nie;
    }

    /**
     * Ustawia prefiks komunikatów zapisywanych w dzienniku.
     *
     * @param errorPrefix
     */
    public void setErrorPrefix(String errorPrefix) {
        this.lastError = errorPrefix;
    }

    private String errorPrefix() {
        return this.lastError;
    }

    public void setCentralCodesDisabled(boolean centralCodesDisabled) {
        this.centralCodesDisabled = centralCodesDisabled;
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void setForceRegulSync(boolean forceRegulSync) {
        this.forceRegulSync = forceRegulSync;
    }

    /**
     * Ustawia parametry połączenia z bazą danych.
     *
     * @param connectionInfo parametry połączenia z bazą danych
     */
    public void setConnectionParams(ConnectionParams connectionInfo) {
        this.cancelToken = connectionInfo;
    }

    public ReplicationService(DbConfig config, AppLogger logger, String schema) {
        this.logger = logger;
        this.context = config;
        this.schema = schema;
    }

    /**
     * Sprawdza wersje wykazów w bazie Pcm.
     */
    private void checkDbVersion() {

        DbConnection sc = null;
        try {

            sc = connectionFactory.getConnection();

            Product.checkVersion(sc, false);
            ShopItem.loadFlags(sc, false);
            StoreFlags.loadFlags(sc, false);
            ProductGroup.checkVersion(sc, false);
            StoreProductGroup.checkVersion(sc, false);
            ShopProductGroup.checkVersion(sc, false);
            ShopVatRate.checkVersion(sc, false);
            VatRate.checkVersion(sc, false);
            UnitOfMeasure.checkVersion(sc, false);
            Manufacturer.checkVersion(sc, false);
            ShopArticle.checkVersion(sc, false);
            GastroSetSkladnikSaver.checkVersion(sc, false);
            GastroSetProduktSaver.checkVersion(sc, false);
            ShopComponentTemplate.checkSchema(sc, false);
            ShopItemComponent.checkTable(sc, false);
            ShopPrintMagSplit.loadTableInfo(sc, false);
            ReceiptHeader.checkVersion(sc, false);
            DocumentItem.checkVersion(sc, false);
            ShopDocumentHeader.checkVersion(sc, false);
            ShopDocument.checkVersion(sc, false);
            StoreDocumentItem.checkVersion(sc, false);
            DocumentAttribute.checkVersion(sc, false);
            ItemAttribute.checkVersion(sc, false);
            ShopTextPosition.checkTable(sc, false);
            ShopDocumentNumbering.checkVersion(sc, false);
            SyncObjectType.checkVersion(sc, false);
            SyncObjectLink.checkVersion(sc, false);
            SyncObject.checkVersion(sc, false);
            Kontrahent.checkExtendedVersion(sc, false);
            Kontrahent.checkVersion(sc, false);
            StoreContractor.loadColumnFlags(sc, false);

            if (SyncObject.isPresent() && SyncObjectType.isPresent() && SyncObjectLink.isPresent()) {
                fullSyncMode = true;
            }

            busy = ShopStockBatch.isEnabled(sc, false);

            if (busy) {
                ShopStockBatch.loadColumnFlags(sc, false);
            }
            SklepDzienRozl.loadDayClosedFlag(sc, false);

            allowUpdate = Account.isEnabled(sc, false);

            allowCreate = EdiFile.isEnabled(sc, false);

            Account.checkVersion(sc, false);
            StoreAccount.checkExists(sc, false);
            Card.checkVersion(sc, false);
            ShopLoyaltyCard.loadMetadata(sc, false);

            ReceiptPayment.checkVersion(sc, false);
            ShopRuleAssort.loadMetadata(sc, false);
            Paragon.loadOptionalColumns(sc, false);
            ShopReceipt.loadFlags(sc, false);
            CustomerContact.checkVersion(sc, false);
            BaseCallback.checkVersion(sc, false);
            ShopRegisterNumber.checkTableExists(sc, false);
            ShopRegisterCardNumber.checkTableExists(sc, false);
            ShopCurrency.checkColumns(sc, false);
            ShopLoyaltyCard.loadMetadata(sc, false);
            ReceiptHeader.checkVersion(sc, false);
            ReceiptItem.checkVersion(sc, false);
            ReceiptItemDiscount.checkVersion(sc, false);
            ShopWarehouseOpeningValue.checkTable(sc, false);
            ShopWarehouseOpeningValueDetail.checkTable(sc, false);
            Subsystem.initialize(sc, false);
            WarehouseOpening.checkVersion(sc, false);
            StoreExciseGroup.checkTable(sc, false);
            ExciseGroup.checkVersion(sc, false);
            ShopProductPromotion.checkTable(sc, false);
            ProductExcise.checkVersion(sc, false);
            ShopExciseItem.loadFlag(sc, false);
            ShopUser.checkColumns(sc, false);
            ShopUserLink.loadFlag(sc, false);
            ShopPermission.checkTable(sc, false);
            ShopResource.initialize(sc, false);
            StoreUser.checkTable(sc, false);
            StoreRole.checkVersion(sc, false);
            StorePermission.checkTable(sc, false);
            UserConfig.checkVersion(sc, false);
            ShopRole.loadTableInfo(sc, false);
            StoreAccess.checkVersion(sc, false);
            ShopRolePermission.loadTableInfo(sc, false);
            Shop.checkVersion(sc, false);
            Assortment.checkVersion(sc, false);
            ShopProductCode.loadCentralFlag(sc, false);
            ProductCode.checkVersion(sc, false);
            ShopPanelDefinition.checkVersion(sc, false);
            PanelButton.checkVersion(sc, false);
            PanelButton.checkVersion(sc, false);
            ShopPanel.checkTableExists(sc, false);
            ShopPanelParam.checkTableExists(sc, false);
            BankFeature.checkExtendedVersion(sc, false);
            BankAccountFeature.checkAuxVersion(sc, false);
            ShopBank.checkVersion(sc, false);
            ShopBankAccount.loadMetadata(sc, false);
            PaymentFormPos.initTable(sc, false);
            StorePaymentForm.detectColumns(sc, false);
            ShopRegisterPaymentForm.loadMetadata(sc, false);
            RegisterPaymentForm.checkVersion(sc, false);
            ExciseTable.initialize(sc, false);
            BankAccountRecord.checkVersion(sc, false);
            ShopBankAccountContractor.loadMetadata(sc, false);
            DocumentLink.checkVersion(sc, false);
            ShopSettlement.loadTableInfo(sc, false);
            StoreContractorStore.checkExists(sc, false);
            ConsentDefinition.checkVersion(sc, false);
            ShopConsent.initialize(sc, false);
            OperatorType.checkTable(sc, false);
            FormConsent.initTable(sc, false);
            KthTypOs.checkVersion(sc, false);
            ShopConsent.initialize(sc, false);
            ShopTextAgreement.checkTable(sc, false);
            ShopOsType.checkTable(sc, false);
            StoreFormConsent.checkTable(sc, false);
            StoreContractorPersonType.checkExists(sc, false);
            ConsentTextVersion.checkVersion(sc, false);
            ShopEvent.initialize(sc, false);
            ConsentState.initialize(sc, false);
            ConsentSource.checkVersion(sc, false);

            if (ConsentDefinition.isPresent() && OperatorType.isPresent() && ConsentTextVersion.isPresent()) {
                forceFlag = true;
            }

            PaymentDefinition.checkVersion(sc, false);
            ShopPayment.checkTableExists(sc, false);
            ComponentCode.checkVersion(sc, false);
            ComponentCodeDefinition.checkVersion(sc, false);
            RegulaParamRecord.checkVersion(sc, false);
            Regula.initSchema(sc, false);
            RegulaTowarRecord.checkTable(sc, false);
            RegulaSklepRecord.checkTable(sc, false);
            RegulaSklepAuthRecord.checkTable(sc, false);
            RegulaAsortRecord.checkVersion(sc, false);
            ShopRuleParam.loadMetadata(sc, false);

            ShopComponentCodeDefinition.checkTableExists(sc, false);
            ShopCodeDefinition.checkVersion(sc, false);
            ShopProductAddon.checkTable(sc, false);
            StoreItemLoss.checkTableExists(sc, false);
            StoreRuleItemDoc.checkTable(sc, false);
            StoreRuleItemDocDetail.checkTable(sc, false);
            StoreRuleItemParamDetail.checkTable(sc, false);
            StoreRuleParamDetail.checkTable(sc, false);
            PromotionRecord.loadOptionalColumns(sc, false);
            ScheduleCycleFeature.checkVersion(sc, false);
            CountryInfo.checkVersion(sc, false);
            Phrase.checkVersion(sc, false);
            StorePhrase.checkTable(sc, false);
            ItemParam.checkVersion(sc, false);
            ShopItemParam.detectGtuGroupColumn(sc, false);
            CashRegister.detectFeatures(sc, false);
            ShopRegister.loadMetadata(sc, false);
            ProductIntParam.checkTableExists(sc, false);
            ShopProductIntParam.checkTable(sc, false);
            CustomerParamTables.checkVersion(sc, false);
            ParameterDefinition.checkVersion(sc, false);
            KthWartosc.checkVersion(sc, false);
            Supplier.checkVersion(sc, false);
            SklepDost.loadOptionalFlags(sc, false);
            DocSplit.checkVersion(sc, false);
            ShopDocSplit.loadTableInfo(sc, false);
            AdditionalDocSplit.checkVersion(sc, false);
            ShopAdditionalDocSplit.loadTableInfo(sc, false);
            TaxpayerRecord.checkVersion(sc, false);
            DocumentContractorLink.checkVersion(sc, false);
            CurrencyRate.checkVersion(sc, false);
            SklepDokWaluta.loadCurrencyFlags(sc, false);
            WalutaLookup.checkVersion(sc, false);
            CurrencyDefinition.checkVersion(sc, false);
            DocumentCurrencyRate.checkVersion(sc, false);
            EmailSettings.initTable(sc, false);
            ShopEmailContent.checkTable(sc, false);
            ShopEmailText.checkTable(sc, false);
            SklepEmail.loadEmailEnabled(sc, false);
            Substitute.checkVersion(sc, false);
            ShopSubstitute.checkTable(sc, false);
            SubstituteItem.checkVersion(sc, false);
            StoreItemSubstitute.checkTableExists(sc, false);
            EdiFile.initTable(sc, false);
            RegulaKodRecord.checkVersion(sc, false);
            ShopRuleCode.loadMetadata(sc, false);
            RegulaTekstRecord.checkTable(sc, false);
            StoreRuleText.checkTable(sc, false);
            PromotionGroup.checkVersion(sc, false);
            StorePromotionGroup.checkTable(sc, false);
            PromoLink.checkVersion(sc, false);
            ShopPromLink.loadFlag(sc, false);
            LongResource.checkTable(sc, false);
            LongResourceChunk.checkTable(sc, false);
            LongResourceText.checkTable(sc, false);
            PlatnikEntry.checkVersion(sc, false);
            ProductPhoto.checkVersion(sc, false);
            StoreItemPhoto.checkTableExists(sc, false);
            ParamGroup.checkVersion(sc, false);
            ProductParamText.checkTableExists(sc, false);
            StoreItemParameter.checkTableExists(sc, false);
            CustomerHistory.checkTableExists(sc, false);
            ShopContractorHistory.loadMetadata(sc, false);
            ProductPackaging.checkTableExists(sc, false);
            StoreItemPackaging.checkTableExists(sc, false);
            CityRecord.checkTableExists(sc, false);
            Street.checkTable(sc, false);

        } catch (Throwable ex) {
            logger.log(Level.SEVERE, errorPrefix() + "Błąd podczas ustalania wersji bazy Pcm", ex);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    public void importSyncObjects(DataRecordList pars) throws Exception {
        DbConnection sc = null;
        try {
            sc = connectionFactory.getConnection();
            sc.beginTransaction();
            SyncObject d;

            for (int i = 0; i < pars.size(); i++) {
                DataRecord r = (DataRecord) pars.get(i);
                d = new SyncObject(r);

                if (SyncObject.findByCode(sc, d.getCode(), false) == null) {
                    d.setId(null);
                    d.save(true, sc, false);
                }
                dwDataIds.put(r.getInt("Id"), SyncObject.findByCode(sc, d.getCode(), false));
            }

            sc.commit();
        } catch (Throwable ex) {
            sc.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    public void importSyncObjectTypes(DataRecordList pars) throws Exception {
        DbConnection sc = null;
        try {
            sc = connectionFactory.getConnection();
            sc.beginTransaction();
            SyncObjectType d;

            for (int i = 0; i < pars.size(); i++) {
                DataRecord r = (DataRecord) pars.get(i);
                d = new SyncObjectType(r);

                // Czy już istnieje
                if (SyncObjectType.findByCode(sc, d.getCode(), false) == null) {
                    d.save(true, sc, false);
                }
            }

            sc.commit();
        } catch (Throwable ex) {
            sc.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    public void assignSklepTowarIds(DataRecordList dataToSave) throws Exception {
        DbConnection conn = null;
        try {
            conn = connectionFactory.connect();
            conn.begin();
            for (int i = 0; i < dataToSave.size(); i++) {
                DataRecord row = (DataRecord) dataToSave.get(i);
                ShopItem sklepTowar = new ShopItem(row);

                int towId = DbValues.toInt(row.getValue("SklepTowId"));
                Shop sklep = getStore(DbValues.toInt(row.getValue("SklepId")));
                sklepTowar.setShopId(sklep.getId());
                Integer sklepTowId = ShopItem.findTowId(conn, sklep.getId(), towId, false);
                if (sklepTowId != null) {
                    sklepTowar.setShopItemId(sklepTowId);
                    sklepTowar.save(true, conn, false);
                }
            }
            conn.commit();
        } catch (Throwable e) {
            if (conn != null && conn.isInTransaction()) {
                conn.rollback();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    public void saveRapWartosci(int sklepId, DataRecordList dataToSave) throws Exception {
        if (!ShopWarehouseOpeningValue.isTableAvailable()) {
            return;
        }
        DbConnection conn = connectionFactory.connect();
        try {
            conn.begin();

            for (int i = 0; i < dataToSave.size(); i++) {
                DataRecord row = (DataRecord) dataToSave.get(i);
                Integer sklepCentralnyId = getOptionalId(row, "SklepId");
                if (sklepCentralnyId != null && shopMap != null) {
                    sklepId = getStore(sklepCentralnyId).getId();
                }
                ShopWarehouseOpeningValue rapWartosci = new ShopWarehouseOpeningValue(row);
                rapWartosci.setShopId(sklepId);
                rapWartosci.setRwpId(DbValues.toInt(row.getValue("RWPId")));
                rapWartosci.save(true, conn, false);
                if (row.hasField("RapWartPoczDane")) {
                    DataRecordList details = row.getList("RapWartPoczDane");
                    for (int p = 0; p < details.size(); p++) {
                        DataRecord rozbicie = (DataRecord) details.get(p);
                        ShopWarehouseOpeningValueDetail rapWartosciRozbicie = new ShopWarehouseOpeningValueDetail(rozbicie);
                        rapWartosciRozbicie.setShopId(rapWartosci.getShopId());
                        rapWartosciRozbicie.setRwpId(rapWartosci.getRwpId());
                        rapWartosciRozbicie.setShopMagId(DbValues.toInt(rozbicie.getValue("MagId")));
                        rapWartosciRozbicie.save(true, conn, false);
                    }
                }
            }
            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            throw new Exception(e.getMessage(), e);
        } finally {
            conn.close();
        }
    }

    public DataRecord fetchGrupyAkcyzowe(DateTimeValue zmiana, int ostGrAkcId) throws DbException {
        int maxRecordCount = 500;
        ResultCursor rs = null;
        try {
            ResultMap arg = new ResultMap();
            JsonArray grupyAkcyzowe = new JsonArray(JsonType.STRUCT);
            if (ExciseGroup.isSupported()) {
                String wherePart = " ((Zmiana > :dZmiana) and GrAkcId > :dOstGrAkcId) ";
                String selectString = "select * from GrupaAkcyzowa where " + wherePart + " order by GrAkcId ";
                String selectTyp = "select GrAkcId from GrupaAkcyzowa where TA.GrAkcId=GrAkcId and (" + wherePart + ")";
                selectTyp = "select * from " + "TabelaAkcyzowa" + " TA where exists (" + selectTyp + ") order by " + "GrAkcId, OdDaty";
                ArrayList params = DbUtil.newParams();
                params.add(DbUtil.param("dZmiana", zmiana.getDateTime()));
                params.add(DbUtil.param("dOstGrAkcId", ostGrAkcId));
                DetailSet dQueries = new DetailSet();
                dQueries.setKeyColumns(new String[]{"GrAkcId"});
                if (ExciseTable.isInitialized()) {
                    dQueries.put("TabelaAkcyzowa", DbUtil.openQuery(connectionFactory.connect(), selectTyp, params, (QueryOptions) null, true));
                }
                rs = DbUtil.openQuery(connectionFactory.connect(), selectString, params, dQueries, true);

                while (rs.next()) {
                    grupyAkcyzowe.add(rs.current());
                    if (grupyAkcyzowe.size() >= maxRecordCount) {
                        break;
                    }
                }
                rs.close();
                rs = null;

            }
            // a page shorter than maxRecordCount is the last one
            boolean czyOstatnia = false;
            if (grupyAkcyzowe.size() < maxRecordCount) {
                czyOstatnia = true;
            }
            arg.put("CzyOstatnia", czyOstatnia);
            arg.put("Grupy", grupyAkcyzowe);
            return arg;
        } catch (DbException e) {
            throw new DbException(e.getMessage(), e);
        } catch (DataAccessException e) {
            throw new DbException(e.getMessage(), e);
        } catch (JsonException e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    public DataRecord fetchTowary(DateTimeValue zmiana, int ostTowId, DataRecordList kodySklepow) throws DbException {
        int maxRecordCount = 500;
        ResultCursor rs = null;
        try {
            if (kodySklepow.size() == 0) {
                return null;
            }
            String shopIds = "";
            for (int index = 0; index < kodySklepow.size(); index++) {
                String kodsklepu = (String) kodySklepow.get(index);
                Integer sklepId = (Integer) idByNameCache.get(kodsklepu);
                if (sklepId == null) {
                    Shop sklep = Shop.findByName(connectionFactory.connect(), kodsklepu, true);
                    if (sklep != null) {
                        sklepId = sklep.getId();
                        idByNameCache.put(kodsklepu, sklepId);
                    }
                }

                if (sklepId != null) {
                    if (shopIds.length() > 0) {
                        shopIds = shopIds + ",";
                    }
                    shopIds = shopIds + Integer.toString(sklepId);
                }
            }
            String kodySklepowory = "(" + shopIds + ")";
            String wherePart = " Zmiana > :dZmiana and TowId > :dOstTowId ";
            if (StoreFlags.getPriceChangeFlag()) {
                wherePart = " ZmianaIstotna > :dZmiana and TowId > :dOstTowId ";
            }
            String selectTyp = "select t.*, (select Nazwa from JM where JM.JMId = t.JMId) as JmNazwa from Towar t where";
            String whereTyp = " and t.CKU<>'' and " + "t" + ".TowId in (select TowId from " + "SklepTowar" + " st where " + "st" + ".SklepId in " + kodySklepowory + " and " + "st" + ".TowId is not null) ";
            String selectString = selectTyp + wherePart + whereTyp + " order by " + "TowId";
            String whereDetails = "select TowId, SklepTowId, (select NrSeryjny from Sklep s where s.SklepId=st.SklepId) as NrSeryjny  from SklepTowar st where st.SklepId in " + kodySklepowory + " and st.TowId in (select t.TowId from Towar t where t.Zmiana > :dZmiana and t.TowId > :dOstTowId and t.CKU<>'') order by " + "TowId, SklepId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dZmiana", zmiana.getDateTime()));
            params.add(DbUtil.param("dOstTowId", ostTowId));
            DetailSet dQueries = new DetailSet();
            dQueries.setKeyColumns(new String[]{"TowId"});
            dQueries.put("Sklepy", DbUtil.openQuery(connectionFactory.connect(), whereDetails, params, (QueryOptions) null, true));
            rs = DbUtil.openQuery(connectionFactory.connect(), selectString, params, dQueries, true);
            ResultMap arg = new ResultMap();
            JsonArray towary = new JsonArray(JsonType.STRUCT);
            while (rs.next()) {
                ResultMap towar = DbValues.toResultMap(rs.current());
                if (towar.hasField("Producent")) {
                    if (towar.getValue("Producent") != null) {
                        JsonArray producenci = new JsonArray(JsonType.STRUCT);
                        Integer producentId = DbValues.toInt(towar.getValue("Producent"));
                        String selectProds = "select SklepKontrId, (select NrSeryjny from Sklep s where s.SklepId=sk.SklepId) as NrSeryjny  from SklepKontr sk where " + "sk" + ".SklepId in " + kodySklepowory + " and " + "sk" + ".KontrId=:dKontrId" + " order by " + "SklepId";
                        ArrayList paramsa = DbUtil.newParams();
                        paramsa.add(DbUtil.param("dKontrId", producentId));
                        ResultCursor rsProds = DbUtil.openQuery(connectionFactory.connect(), selectProds, paramsa, (QueryOptions) null, true);
                        while (rsProds.next()) {
                            producenci.add(rsProds.current());
                        }
                        rsProds.close();
                        towar.put("ProducentTab", producenci);
                    }
                }
                towary.add(towar);
                if (towary.size() >= maxRecordCount) {
                    break;
                }
            }
            rs.close();
            rs = null;
            boolean czyOstatnia = false;
            if (towary.size() < maxRecordCount) {
                czyOstatnia = true;
                idByNameCache.clear();
            }
            arg.put("CzyOstatnia", czyOstatnia);
            arg.put("Towary", towary);
            return arg;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (rs != null) {
                rs.close();
            }

        }
    }

    public DataRecord fetchKontrahenci(DateTimeValue zmiana, int ostKontrId, DataRecordList kodySklepow) throws DbException {
        int maxRecordCount = 500;
        ResultCursor rs = null;
        try {
            if (kodySklepow.size() == 0) {
                return null;
            }
            String shopIds = "";
            for (int index = 0; index < kodySklepow.size(); index++) {
                String kodsklepu = (String) kodySklepow.get(index);
                Integer sklepId = (Integer) idByNameCache.get(kodsklepu);
                if (sklepId == null) {
                    Shop sklep = Shop.findByName(connectionFactory.connect(), kodsklepu, true);

                    if (sklep != null) {
                        sklepId = sklep.getId();
                        idByNameCache.put(kodsklepu, sklepId);
                    }
                }

                if (sklepId != null) {
                    if (shopIds.length() > 0) {
                        shopIds = shopIds + ",";
                    }
                    shopIds = shopIds + Integer.toString(sklepId);
                }
            }
            String kodySklepowory = "(" + shopIds + ")";
            String wherePart = " Staly=3 and Zmiana > :dZmiana and KontrId > :dOstKontrId ";
            String selectTyp = "select k.* from Kontrahent k where";
            String whereTyp = " and k.KontrId in (select KontrId from " + "SklepKontr" + " sk where " + "sk" + ".SklepId in " + kodySklepowory + " and " + "sk" + ".KontrId is not null) ";
            String selectString = selectTyp + wherePart + whereTyp + " order by " + "KontrId";
            String whereDetails = "select KontrId, SklepKontrId, (select NrSeryjny from Sklep s where s.SklepId=sk.SklepId) as NrSeryjny  from SklepKontr sk where sk.SklepId in " + kodySklepowory + " and sk.KontrId in (select k.KontrId from Kontrahent k where k.Zmiana > :dZmiana and k.KontrId > :dOstKontrId and k.Staly=3) order by " + "KontrId, SklepId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dZmiana", zmiana.getDateTime()));
            params.add(DbUtil.param("dOstKontrId", ostKontrId));
            DetailSet dQueries = new DetailSet();
            dQueries.setKeyColumns(new String[]{"KontrId"});
            dQueries.put("Sklepy", DbUtil.openQuery(connectionFactory.connect(), whereDetails, params, (QueryOptions) null, true));
            rs = DbUtil.openQuery(connectionFactory.connect(), selectString, params, dQueries, true);
            ResultMap arg = new ResultMap();
            JsonArray kontrahenci = new JsonArray(JsonType.STRUCT);
            while (rs.next()) {
                kontrahenci.add(DbValues.toResultMap(rs.current()));
                if (kontrahenci.size() >= maxRecordCount) {
                    break;

                }
            }
            rs.close();
            rs = null;
            boolean czyOstatnia = false;
            if (kontrahenci.size() < maxRecordCount) {
                czyOstatnia = true;
                idByNameCache.clear();
            }
            arg.put("CzyOstatnia", czyOstatnia);
            arg.put("Kontrahenci", kontrahenci);
            return arg;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (rs != null) {
                rs.close();
            }
        }
    }

    public DataRecord fetchTypOs(DateTimeValue zmiana, int ostTypOsId) throws DbException {
        int maxRecordCount = 500;
        DbConnection conn = null;
        try {
            conn = connectionFactory.connect();
            String selectString = "select *  from " + "TypOs" + " where Zmiana > :dZmiana and TypOsId > :dOstId order by TypOsId";
            selectString = DbUtil.limit(conn, maxRecordCount, selectString);
            String selectTyp = "select *  from " + "FormZgod" + " FZ where exists (" + DbUtil.limit(conn, maxRecordCount, "select TypOsId from TypOs where TypOsId=FZ.TypOsId and Zmiana > :dZmiana and FZ.TypOsId > :dOstId order by FZ.TypOsId") + ") order by TypOsId, ZgId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dZmiana", zmiana.getDateTime()));
            params.add(DbUtil.param("dOstId", ostTypOsId));
            DetailSet dQueries = new DetailSet();
            dQueries.setKeyColumns(new String[]{"TypOsId"});
            dQueries.put("FormZgod", DbUtil.openQuery(connectionFactory.connect(), selectTyp, params, (QueryOptions) null, true));
            ResultCursor rs = DbUtil.openQuery(conn, selectString, params, dQueries, false);
            ResultMap arg = new ResultMap();
            JsonArray typosy = new JsonArray(JsonType.STRUCT);
            while (rs.next()) {
                typosy.add(rs.current());
                if (typosy.size() >= maxRecordCount) {
                    break;
                }

            }
            rs.close();
            rs = null;
            boolean czyOstatnia = false;
            if (typosy.size() < maxRecordCount) {
                czyOstatnia = true;
            }
            arg.put("CzyOstatnia", czyOstatnia);
            arg.put("TypOs", typosy);
            return arg;
        } catch (Throwable go) {
            throw new DbException(go.getMessage(), go);
        } finally {
            if (conn != null) {
                conn.close();
            }

        }
    }

    public DataRecord fetchSklepTypOs(int sklepId, int ostId) throws DbException {
        int maxRecordCount = 500;
        ResultCursor rs = null;
        DbConnection conn = null;
        try {
            conn = connectionFactory.connect();
            String selectString = "select *  from " + "SklepTypOs" + " where SklepId = :dSklepId and SklepTypOsId > :dOstId order by SklepTypOsId";
            selectString = DbUtil.limit(conn, maxRecordCount, selectString);
            String selectTyp = "select *  from " + "SklepFormZgod" + " SFZ where SFZ.SklepId=:dSklepId1 and exists (" + DbUtil.limit(conn, maxRecordCount, "select SklepTypOsId from SklepTypOs where SFZ.SklepTypOsId=SklepTypOsId and SklepId = :dSklepId and SklepTypOsId > :dOstId order by SklepTypOsId") + ") order by SklepTypOsId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dOstId", ostId));
            params.add(DbUtil.param("dSklepId", sklepId));
            params.add(DbUtil.param("dSklepId1", sklepId));
            DetailSet dQueries = new DetailSet();
            dQueries.setKeyColumns(new String[]{"SklepTypOsId"});
            dQueries.put("SklepFormZgod", DbUtil.openQuery(connectionFactory.connect(), selectTyp, params, (QueryOptions) null, true));
            rs = DbUtil.openQuery(connectionFactory.connect(), selectString, params, dQueries, false);
            ResultMap arg = new ResultMap();
            JsonArray typosy = new JsonArray(JsonType.STRUCT);
            while (rs.next()) {
                typosy.add(rs.current());
                if (typosy.size() >= maxRecordCount) {
                    break;
                }

            }
            rs.close();
            rs = null;
            boolean czyOstatnia = false;
            if (typosy.size() < maxRecordCount) {
                czyOstatnia = true;
            }
            arg.put("CzyOstatnia", czyOstatnia);
            arg.put("SklepTypOs", typosy);
            return arg;
        } catch (Throwable go) {
            throw new DbException(go.getMessage(), go);
        } finally {
            if (conn != null) {
                conn.close();
            }
            if (rs != null) {
                rs.close();
            }

        }
    }

    public void saveSklepTypOs(int sklepId, DataRecord dataToSave) throws Exception {
        if (!ShopOsType.getTableExists()) {
            return;
        }
        DbConnection conn = connectionFactory.connect();
        try {
            Integer sklepCentralnyId = getOptionalId(dataToSave, "SklepId");
            if (sklepCentralnyId != null && shopMap != null) {
                sklepId = getStore(sklepCentralnyId).getId();
            }
            DataRecordList listFormZgod = dataToSave.getList("FormZgod");
            ShopOsType sklepTypOs = new ShopOsType(dataToSave);
            sklepTypOs.setShopId(sklepId);
            sklepTypOs.setShopTypeOsId(DbValues.toInt(dataToSave.getValue("TypOsId")));
            if (dataToSave.hasField("CentrTypOsId") && dataToSave.getValue("CentrTypOsId") != null) {
                sklepTypOs.setOsId(DbValues.toInt(dataToSave.getValue("CentrTypOsId")));
            } else {
                sklepTypOs.setOsId(null);
            }
            ShopOsType sklepTypOsSql = ShopOsType.loadByKey(conn, sklepTypOs.getShopId().intValue(), sklepTypOs.getShopTypeOsId().intValue(), false);
            if (sklepTypOsSql != null) {
                sklepTypOs.setOsId(sklepTypOsSql.getOsId());
            }

            conn.begin();
            sklepTypOs.save(true, conn, false);

            for (int i = 0; i < listFormZgod.size(); i++) {
                DataRecord row = (DataRecord) listFormZgod.get(i);
                StoreFormConsent sklepFormZgod = new StoreFormConsent(row);
                sklepFormZgod.setSklepId(sklepId);
                sklepFormZgod.setSklepTypOsId(DbValues.toInt(row.getValue("TypOsId")));
                sklepFormZgod.setSklepZgId(DbValues.toInt(row.getValue("ZgId")));
                sklepFormZgod.save(true, conn, false);
            }
            conn.commit();
        } catch (Throwable go) {
            if (conn.isInTransaction()) {
                conn.rollback();
            }
            throw new Exception(go.getMessage(), go);
        } finally {
            conn.close();
        }
    }

    public DataRecord fetchZgody(DateTimeValue zmiana, int ostZgId) throws DbException {
        int maxRecordCount = 500;
        DbConnection conn = null;
        try {
            conn = connectionFactory.connect();
            String inSelectString = "select tos.Narzucac from FormZgod fz join TypOs tos on (fz.TypOsId=tos.TypOsId) where (tos.Narzucac<>0 and tos.Narzucac is not null) and fz.ZgId = zg.ZgId";
            inSelectString = DbUtil.limit(conn, 1, inSelectString) + ") as Narzucac";
            String selectString = "select zg.*, (" + inSelectString + " from " + "Zgoda" + " zg where Zmiana > :dZmiana and ZgId > :dOstId order by ZgId";
            selectString = DbUtil.limit(conn, maxRecordCount, selectString);
            String selectTyp = "select *  from " + "TekstZgody" + " TZ where exists (" + DbUtil.limit(conn, maxRecordCount, "select ZgId from Zgoda Z where TZ.ZgId=Z.ZgId and Zmiana > :dZmiana and ZgId > :dOstId order by Z.ZgId") + ") order by ZgId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dZmiana", zmiana.getDateTime()));
            params.add(DbUtil.param("dOstId", ostZgId));
            DetailSet dQueries = new DetailSet();
            dQueries.setKeyColumns(new String[]{"ZgId"});
            dQueries.put("TekstZgody", DbUtil.openQuery(connectionFactory.connect(), selectTyp, params, (QueryOptions) null, true));
            ResultCursor rs = DbUtil.openQuery(conn, selectString, params, dQueries, false);
            ResultMap arg = new ResultMap();
            JsonArray zgody = new JsonArray(JsonType.STRUCT);
            while (rs.next()) {
                zgody.add(rs.current());
                if (zgody.size() >= maxRecordCount) {
                    break;
                }

            }
            rs.close();
            rs = null;
            boolean czyOstatnia = false;
            if (zgody.size() < maxRecordCount) {
                czyOstatnia = true;
            }
            arg.put("CzyOstatnia", czyOstatnia);
            arg.put("Zgoda", zgody);
            return arg;
        } catch (Throwable go) {
            throw new DbException(go.getMessage(), go);
        } finally {
            if (conn != null) {
                conn.close();
            }

        }
    }

    public DataRecord fetchSklepZgody(int sklepId, int zgId) throws DbException {
        int maxRecordCount = 500;
        ResultCursor rs = null;
        DbConnection conn = null;
        try {
            conn = connectionFactory.connect();
            String selectString = "select *  from " + "SklepZgoda" + " where SklepId = :dSklepId and SklepZgId > :dOstId order by SklepZgId";
            selectString = DbUtil.limit(conn, maxRecordCount, selectString);
            String selectTyp = "select *  from " + "SklepTekstZgody" + " STZ where SklepId=:dSklepId1 and exists (" + DbUtil.limit(conn, maxRecordCount, "select SklepZgId from SklepZgoda where STZ.SklepZgId=SklepZgId and SklepId = :dSklepId and SklepZgId > :dOstId order by SklepZgId") + ") order by SklepZgId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dOstId", zgId));
            params.add(DbUtil.param("dSklepId", sklepId));
            params.add(DbUtil.param("dSklepId1", sklepId));
            DetailSet dQueries = new DetailSet();
            dQueries.setKeyColumns(new String[]{"SklepZgId"});
            dQueries.put("SklepTekstZgody", DbUtil.openQuery(connectionFactory.connect(), selectTyp, params, (QueryOptions) null, true));
            rs = DbUtil.openQuery(connectionFactory.connect(), selectString, params, dQueries, false);
            ResultMap arg = new ResultMap();
            JsonArray zgody = new JsonArray(JsonType.STRUCT);
            while (rs.next()) {
                zgody.add(rs.current());
                if (zgody.size() >= maxRecordCount) {
                    break;
                }

            }
            rs.close();
            rs = null;
            boolean czyOstatnia = false;
            if (zgody.size() < maxRecordCount) {
                czyOstatnia = true;
            }
            arg.put("CzyOstatnia", czyOstatnia);
            arg.put("SklepZgoda", zgody);
            return arg;
        } catch (Throwable go) {
            throw new DbException(go.getMessage(), go);
        } finally {
            if (conn != null) {
                conn.close();
            }
            if (rs != null) {
                rs.close();
            }

        }
    }

    public void saveSklepZgoda(int sklepId, DataRecord dataToSave) throws Exception {
        if (!ShopConsent.isInitialized()) {
            return;
        }
        DbConnection conn = connectionFactory.connect();
        try {
            Integer sklepCentralnyId = getOptionalId(dataToSave, "SklepId");
            if (sklepCentralnyId != null && shopMap != null) {
                sklepId = getStore(sklepCentralnyId).getId();
            }
            DataRecordList listTekstZgody = dataToSave.getList("TekstZgody");
            ShopConsent sklepZgoda = new ShopConsent(dataToSave);
            sklepZgoda.setShopId(sklepId);
            sklepZgoda.setShopAgreementId(DbValues.toInt(dataToSave.getValue("ZgId")));
            if (dataToSave.hasField("CentrZgId") && dataToSave.getValue("CentrZgId") != null) {
                sklepZgoda.setAgreementId(DbValues.toInt(dataToSave.getValue("CentrZgId")));
            } else {
                sklepZgoda.setAgreementId(null);
            }

            ShopConsent sklepZgodaSql = ShopConsent.findByShopAndAgreement(conn, sklepZgoda.getShopId().intValue(), sklepZgoda.getShopAgreementId().intValue(), false);
            if (sklepZgodaSql != null) {
                sklepZgoda.setAgreementId(sklepZgodaSql.getAgreementId());
            }
            conn.begin();
            sklepZgoda.save(true, conn, false);

            for (int i = 0; i < listTekstZgody.size(); i++) {
                DataRecord row = (DataRecord) listTekstZgody.get(i);
                ShopTextAgreement sklepTekstZgody = new ShopTextAgreement(row);
                sklepTekstZgody.setShopId(sklepId);
                sklepTekstZgody.setAgreementId(DbValues.toInt(row.getValue("ZgId")));
                sklepTekstZgody.save(true, conn, false);
            }
            conn.commit();
        } catch (Throwable go) {
            if (conn.isInTransaction()) {
                conn.rollback();
            }
            throw new Exception(go.getMessage(), go);
        } finally {
            conn.close();
        }
    }

    public DataRecord loadStanZgody(DateTimeValue timestamp, int ostKontrId, int ostZgId) throws DbException {
        int batchSize = 500;

        DbConnection con = null;
        try
        {
            con = connectionFactory.getConnection();

            String query = "select * " +
                    " from StanZgody" +
                    " where Zmiana > :dZmiana and " +
                    "(KontrId > :dOstKontrId or (KontrId=:dOstKontrId1 and ZgId>:dOstZgId)) order by KontrId, ZgId";

            query = DbUtil.limitRows(con, batchSize, query);
            Object params = DbUtil.newParams();
            ((ArrayList)params).add(DbUtil.param("dZmiana", timestamp.toTimestamp()));
            ((ArrayList)params).add(DbUtil.param("dOstKontrId", ostKontrId));
            ((ArrayList)params).add(DbUtil.param("dOstKontrId1", ostKontrId));
            ((ArrayList)params).add(DbUtil.param("dOstZgId", ostZgId));

            ResultCursor resultCursor = DbUtil.query(con, query, (ArrayList)params, (QueryOptions)null, false);
            ResultMap resultRecord = new ResultMap();
            JsonArray stanyZgodItems = new JsonArray(JsonType.STRUCT);
            while (resultCursor.next()){
                DataRecord zgoda = resultCursor.getRecord();
                stanyZgodItems.add(zgoda);
                if (stanyZgodItems.size() >= batchSize)
                {
                    break;
                }
            }
            resultCursor.close();
            boolean czyOstatnia = stanyZgodItems.size() < batchSize;
            resultRecord.put("CzyOstatnia", Boolean.valueOf(czyOstatnia));
            resultRecord.put("StanZgody", stanyZgodItems);
            return resultRecord;
        }
        catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        }
        finally {
            if (con != null)
                con.close();
        }
    }

    public DataRecord loadDefinicjaKodu(DateTimeValue timestamp) throws DbException {
        DbConnection con = null;
        ResultMap resultRecord = new ResultMap();
        JsonArray defKoduItems = new JsonArray(JsonType.STRUCT);
        
        if (!ComponentCode.isEnabled())
        {
            resultRecord.put("DefinicjaKodu", defKoduItems);
            return resultRecord;
        }

        try
        {
            con = connectionFactory.getConnection();

            String query = "select * from DefinicjaKodu where Zmiana > :dZmiana order by DKId";
            String query2 = "select *  from SkladnikDefinicjiKodu where DKId in (select DKId from DefinicjaKodu where Zmiana > :dZmiana) order by DKId";
            Object params = DbUtil.newParams();
            ((ArrayList)params).add(DbUtil.param("dZmiana", timestamp.toTimestamp()));

            String[] array = new String[] { "DKId" };
            DetailSet details = new DetailSet();
            details.setKeyColumns(array);
            DbConnection con2 = connectionFactory.getConnection();
            details.addDetail("SkladnikDefinicjiKodu", DbUtil.query(con2, query2, (ArrayList)params, (QueryOptions)null, true));

            ResultCursor resultCursor = DbUtil.query(con, query, (ArrayList)params, details, false);
            while (resultCursor.next()){
                DataRecord defKodu = resultCursor.getRecord();
                defKoduItems.add(defKodu);
            }
            resultCursor.close();
            resultRecord.put("DefinicjaKodu", defKoduItems);
            return resultRecord;
        }
        catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        }
        finally {
            if (con != null)
                con.close();
        }
    }

    public void saveDefinicjaKodu(int shopId, DataRecord defKodu) throws Exception {
        if (!ShopCodeDefinition.isTableExists())
            return;
        DbConnection dbCon = this.connectionFactory.getConnection();
        try
        {
            Integer sklepIdInt = getOptionalId(defKodu, "SklepId");
            int sklepId = shopId;
            if ((sklepIdInt != null) && (this.shopMap != null)) {
                Shop sklep = getStore(sklepIdInt.intValue());
                sklepId = sklep.getId().intValue();
            }

            DataRecordList skladniki = defKodu.getList("SkladnikDefinicjiKodu");
            ShopCodeDefinition definicjaKodu = new ShopCodeDefinition(defKodu);
            definicjaKodu.setShopId(Integer.valueOf(sklepId));
            definicjaKodu.setCodeDefId(Integer.valueOf(DbValues.toInt(defKodu.getValue("DKId"))));
            if ((defKodu.has("CentrDKId")) && (defKodu.getValue("CentrDKId") != null))
                definicjaKodu.setCentralCodeDefId(Integer.valueOf(DbValues.toInt(defKodu.getValue("CentrDKId"))));
            else {
                definicjaKodu.setCentralCodeDefId(null);
            }
            HashMap skladnikMapa = new HashMap();
            if (definicjaKodu.getCentralCodeDefId() != null) {
                ShopCodeDefinition bDefKodu = ShopCodeDefinition.findByCentralId(dbCon, definicjaKodu.getShopId().intValue(), definicjaKodu.getCentralCodeDefId().intValue(), false);
                if (bDefKodu != null) {
                    definicjaKodu.setCentralCodeDefId(bDefKodu.getCodeDefId());
                    skladnikMapa = ShopComponentCodeDefinition.loadCodeDefinitions(dbCon, bDefKodu.getShopId().intValue(), bDefKodu.getCentralCodeDefId().intValue(), false);
                }
            }

            dbCon.beginTransaction();

            definicjaKodu.save(true, dbCon, false);

            for (int ii = 0; ii < skladniki.size(); ii++) {
                DataRecord skladnikDoKodu = (DataRecord)skladniki.get(ii);
                ShopComponentCodeDefinition skladnik = new ShopComponentCodeDefinition(skladnikDoKodu);
                skladnik.setShopId(Integer.valueOf(sklepId));
                skladnik.setDefinitionId(definicjaKodu.getCentralCodeDefId());
                skladnik.persist(true, dbCon, false);
                skladnikMapa.remove(Integer.toString(skladnik.getOrder()));
            }

            // Składniki, których nie ma już w przesłanej definicji
            Iterator idsIt = skladnikMapa.keySet().iterator();
            while (idsIt.hasNext()) {
                String skId = (String)idsIt.next();
                ShopComponentCodeDefinition skladnik = (ShopComponentCodeDefinition)skladnikMapa.get(skId);
                ShopComponentCodeDefinition.deleteCodeDefinition(dbCon, skladnik.getShopId().intValue(), skladnik.getDefinitionId().intValue(), skladnik.getOrder(), false);
            }

            dbCon.commit();
        }
        catch (Throwable e) {
            if (dbCon.isInTransaction()) {
                dbCon.rollback();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbCon.close();
        }
    }

    public void saveShopEvents(int sklepId, DataRecordList zdarzenia) throws Exception {
        if (!ShopEvent.isInitialized())
            return;

        DbConnection dbCon = this.connectionFactory.getConnection();
        try
        {
            dbCon.beginTransaction();

            for (int ii = 0; ii < zdarzenia.size(); ii++) {
                DataRecord zdarzenieRekord = (DataRecord)zdarzenia.get(ii);
                ShopEvent zdarzenie = new ShopEvent(zdarzenieRekord);
                zdarzenie.setShopId(Integer.valueOf(sklepId));
                zdarzenie.setShopControlId(Integer.valueOf(DbValues.toInt(zdarzenieRekord.getValue("KontrId"))));
                if (zdarzenieRekord.getValue("TypOsId") == null)
                    zdarzenie.setShopActionTypeId(null);
                else
                    zdarzenie.setShopActionTypeId(Integer.valueOf(DbValues.toInt(zdarzenieRekord.getValue("TypOsId"))));
                if (zdarzenieRekord.getValue("ZgId") == null)
                    zdarzenie.setShopAgreementId(null);
                else {
                    zdarzenie.setShopAgreementId(Integer.valueOf(DbValues.toInt(zdarzenieRekord.getValue("ZgId"))));
                }
                zdarzenie.save(true, dbCon, false);

                if (zdarzenie.getShopAgreementId() == null)
                    continue;
                ShopConsent zgoda = ShopConsent.findByShopAndAgreement(dbCon, zdarzenie.getShopId().intValue(), zdarzenie.getShopAgreementId().intValue(), false);
                StoreContractor sklepKontr = StoreContractor.findByStoreAndContractor(dbCon, zdarzenie.getShopId(), zdarzenie.getShopControlId(), false);
                if ((zgoda.getAgreementId() == null) || (sklepKontr.getKontrId() == null) || (!ConsentState.isDateAvailable(dbCon, sklepKontr.getKontrId().intValue(), zgoda.getAgreementId().intValue(), zdarzenie.getWhen(), false)))
                    continue;
                ConsentState stanZgody = new ConsentState();
                stanZgody.setKontrId(sklepKontr.getKontrId());
                stanZgody.setZgId(zgoda.getAgreementId());
                stanZgody.setStatus(zdarzenie.getNewStatus());
                stanZgody.setDate(zdarzenie.getWhen());
                stanZgody.setVersion(zdarzenie.getVersion());
                stanZgody.save(true, dbCon, false);
            }

            dbCon.commit();
        }
        catch (Throwable e) {
            if (dbCon.isInTransaction()) {
                dbCon.rollback();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbCon.close();
        }
    }

    public void saveBanks(int sklepId, DataRecordList banki) throws Exception {
        if (!ShopBank.isTableExists())
            return;
        DbConnection dbCon = this.connectionFactory.getConnection();
        try
        {
            dbCon.beginTransaction();

            for (int ii = 0; ii < banki.size(); ii++) {
                DataRecord bankRekord = (DataRecord)banki.get(ii);
                ShopBank bank = new ShopBank(bankRekord);
                int bankSklepId = sklepId;
                Integer sklepIdInt = getOptionalId(bankRekord, "SklepId");
                if ((sklepIdInt != null) && (this.shopMap != null)) {
                    Shop sklep = getStore(sklepIdInt.intValue());
                    bankSklepId = sklep.getId().intValue();
                }

                bank.setShopId(Integer.valueOf(bankSklepId));
                bank.setBankId(Integer.valueOf(DbValues.toInt(bankRekord.getValue("BankId"))));
                if ((bankRekord.has("CentrBankId")) && (bankRekord.getValue("CentrBankId") != null))
                    bank.setCentralBankId(DbValues.toInt(bankRekord.getValue("CentrBankId")));
                else {
                    bank.setCentralBankId(null);
                }
                bank.save(true, dbCon, false);
            }
            dbCon.commit();
        }
        catch (Throwable e) {
            if (dbCon.isInTransaction()) {
                dbCon.rollback();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbCon.close();
        }
    }

    public void saveKontaBankowe(int sklepId, DataRecordList kontaBankowe) throws Exception {
        if (!ShopBankAccount.isTableExists())
            return;
        DbConnection dbCon = this.connectionFactory.getConnection();
        try
        {
            dbCon.beginTransaction();

            for (int ii = 0; ii < kontaBankowe.size(); ii++) {
                DataRecord sklKBRekord = (DataRecord)kontaBankowe.get(ii);
                ShopBankAccount sklKB= new ShopBankAccount(sklKBRekord);
                Integer sklepIdInt = getOptionalId(sklKBRekord, "SklepId");
                if ((sklepIdInt != null) && (this.shopMap != null)){
                    Shop sklep = getStore(sklepIdInt.intValue());
                    sklepId = sklep.getId().intValue();
                }

                sklKB.setShopId(Integer.valueOf(sklepId));
                sklKB.setAccountId(Integer.valueOf(DbValues.toInt(sklKBRekord.getValue("KBId"))));
                sklKB.setBankId(DbValues.toInt(sklKBRekord.getValue("BankId")));
                sklKB.setCurrencyId(DbValues.toInt(sklKBRekord.getValue("WalId")));
                sklKB.setLinkedAccountId(null);
                if (sklKBRekord.getValue("PowKBId") != null)
                    sklKB.setLinkedAccountId(DbValues.toInt(sklKBRekord.getValue("PowKBId")));
                sklKB.setFeeAccountId(null);
                if (sklKBRekord.hasValue("KBIdOplat"))
                    sklKB.setFeeAccountId(DbValues.toInt(sklKBRekord.getValue("KBIdOplat")));
                sklKB.setWarehouseId(null);
                if (sklKBRekord.getValue("MagId") != null)
                    sklKB.setWarehouseId(DbValues.toInt(sklKBRekord.getValue("MagId")));
                if ((sklKBRekord.has("CentrKBId")) && (sklKBRekord.getValue("CentrKBId") != null))
                    sklKB.setCentralAccountId(DbValues.toInt(sklKBRekord.getValue("CentrKBId")));
                else {
                    sklKB.setCentralAccountId(null);
                }
                sklKB.save(true, dbCon, false);
            }
            dbCon.commit();
        }
        catch (Throwable e)
        {
            if (dbCon.isInTransaction()) {
                dbCon.rollback();
            }
            throw new Exception(e.getMessage(), e);
        } finally {
            dbCon.close();
        }
    }

    public DataRecord loadBanks(DateTimeValue timestamp, int ostBankId) throws DbException {
        DbConnection con = null;
        ResultMap resultRecord = new ResultMap();
        JsonArray bankItems = new JsonArray(JsonType.STRUCT);
        int batchSize = 100;

        if (!BankFeature.isEnabled())
        {
            resultRecord.put("CzyOstatnia", Boolean.valueOf(true));
            resultRecord.put("Bank", bankItems);
            resultRecord.put("OstBankId", Integer.valueOf(-1));
            return resultRecord;
        }

        try
        {
            con = connectionFactory.getConnection();

            String query = "select * from Bank where Zmiana > :dZmiana and BankId > :dBankId order by BankId";
            Object params = DbUtil.newParams();
            ((ArrayList)params).add(DbUtil.param("dZmiana", timestamp.toTimestamp()));
            ((ArrayList)params).add(DbUtil.param("dBankId", ostBankId));

            int top1BankId = ostBankId;
            ResultCursor resultCursor = DbUtil.query(con, query, (ArrayList)params, (QueryOptions)null, false);
            while (resultCursor.next()) {
                DataRecord bankItem = resultCursor.getRecord();
                bankItems.add(bankItem);
                top1BankId = DbValues.toInt(bankItem.getValue("BankId"));
                if (bankItems.size() >= batchSize) {
                    break;
                }
            }
            resultCursor.close();
            boolean czyOstatnia = bankItems.size() < batchSize;
            resultRecord.put("CzyOstatnia", Boolean.valueOf(czyOstatnia));
            resultRecord.put("Bank", bankItems);
            resultRecord.put("OstBankId", Integer.valueOf(top1BankId));
            return resultRecord;
        }
        catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        }
        finally {
            if (con != null)
                con.close();
        }
    }

    public DataRecord loadKontaBankowe(DateTimeValue timestamp, int ostKBId) throws DbException {
        DbConnection con = null;
        ResultMap resultRecord = new ResultMap();
        JsonArray kontoBankowaItems = new JsonArray(JsonType.STRUCT);
        int batchSize = 100;

        if (!BankAccountFeature.isEnabled()){
            resultRecord.put("CzyOstatnia", Boolean.valueOf(true));
            resultRecord.put("KontoBankowe", kontoBankowaItems);
            resultRecord.put("OstKBId", Integer.valueOf(-1));
            return resultRecord;
        }

        try
        {
            con = connectionFactory.getConnection();

            String query = "select KontoBankowe.*, Waluta.Kod as KbKodWaluty from KontoBankowe join Waluta on (Waluta.WalId=KontoBankowe.WalId) where KontoBankowe.Zmiana > :dZmiana and KBId > :dKBId ";
            if (settings.getCurrencyRateReplication() == CurrencyRateMode.Nie)
                query = query + " and Waluta.znaczenie%2=1 ";
            query = query + " order by KBId";

            Object params = DbUtil.newParams();
            ((ArrayList)params).add(DbUtil.param("dZmiana", timestamp.toTimestamp()));
            ((ArrayList)params).add(DbUtil.param("dKBId", ostKBId));

            int top1KBId = ostKBId;
            ResultCursor resultCursor = DbUtil.query(con, query, (ArrayList)params, (QueryOptions)null, false);
            while (resultCursor.next()) {
                DataRecord kontoBankowaItem = resultCursor.getRecord();
                kontoBankowaItems.add(kontoBankowaItem);
                top1KBId = DbValues.toInt(kontoBankowaItem.getValue("KBId"));
                if (kontoBankowaItems.size() >= batchSize) {
                    break;
                }
            }
            resultCursor.close();
            boolean czyOstatnia = kontoBankowaItems.size() < batchSize;
            resultRecord.put("CzyOstatnia", Boolean.valueOf(czyOstatnia));
            resultRecord.put("KontoBankowe", kontoBankowaItems);
            resultRecord.put("OstKBId", Integer.valueOf(top1KBId));
            return resultRecord;
        }
        catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        }
        finally {
            if (con != null)
                con.close();
        }
    }

    public DataRecord loadOplaty(DateTimeValue timestamp, int ostOplataId) throws DbException {
        DbConnection con = null;
        ResultMap resultRecord = new ResultMap();
        JsonArray oplataItems = new JsonArray(JsonType.STRUCT);
        int batchSize = 100;

        if (!PaymentDefinition.isEnabled())
        {
            resultRecord.put("CzyOstatnia", Boolean.valueOf(true));
            resultRecord.put("Oplata", oplataItems);
            resultRecord.put("OstOplataId", Integer.valueOf(-1));
            return resultRecord;
        }

        try
        {
            con = connectionFactory.getConnection();

            String query = "select * from Oplata where Zmiana > :dZmiana and OplataId > :dOplataId order by OplataId";
            Object params = DbUtil.newParams();
            ((ArrayList)params).add(DbUtil.param("dZmiana", timestamp));
            ((ArrayList)params).add(DbUtil.param("dOplataId", ostOplataId));

            int top1OplataId = ostOplataId;
            ResultCursor resultCursor = DbUtil.query(con, query, (ArrayList)params, (QueryOptions)null, false);
            while (resultCursor.next()) {
                DataRecord oplataItem = resultCursor.getRecord();
                oplataItems.add(oplataItem);
                top1OplataId = DbValues.toInt(oplataItem.getValue("OplataId"));
                if (oplataItems.size() >= batchSize) {
                    break;
                }
            }
            resultCursor.close();
            boolean czyOstatnia = oplataItems.size() < batchSize;
            resultRecord.put("CzyOstatnia", Boolean.valueOf(czyOstatnia));
            resultRecord.put("Oplata", oplataItems);
            resultRecord.put("OstOplataId", Integer.valueOf(top1OplataId));
            return resultRecord;
        }
        catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        }
        finally {
            if (con != null)
                con.close();
        }
    }

    public DataRecord loadKodyPKD(DateTimeValue timestamp, String bookmark) throws DbException {
        DbConnection con = null;
        ResultMap resultRecord = new ResultMap();
        JsonArray kodPKDItems = new JsonArray(JsonType.STRUCT);
        int batchSize = 500;
        try
        {
            con = connectionFactory.getConnection();

            String stampKeyPrefix = "Dane";
            String stampKey = stampKeyPrefix + "_KodyPKD";
            String stampValue = KonfigDao.getParamValue(stampKey, "Zmiana", con, false);
            if (stampValue != null){
                try{
                    DateTimeValue savedStamp = DateUtils.parse("yyyyMMddHHmmssSSS", stampValue);
                    // Kody PKD nie zmieniły się od podanego znacznika czasu
                    if (savedStamp.compareTo(timestamp) <= 0)
                    {
                        resultRecord.put("CzyOstatnia", Boolean.valueOf(true));
                        resultRecord.put("KodyPKD", kodPKDItems);
                        resultRecord.put("OstKod", "");
                        return resultRecord;
                    }
                }catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }

            String query = "select * from Konfig where ParGrupa = :dParGrupa";
            if (!bookmark.isEmpty()){
                query = query + " and ParNazwa > :dParNazwa";
            }
            query = query + " order by ParNazwa";

            Object params = DbUtil.newParams();
            ((ArrayList)params).add(DbUtil.param("dParGrupa", stampKey));
            ((ArrayList)params).add(DbUtil.param("dParNazwa", bookmark));

            String top1Bookmark = bookmark;
            ResultCursor resultCursor = DbUtil.query(con, query, (ArrayList)params, (QueryOptions)null, false);
            while (resultCursor.next()) {
                DataRecord kodPKDItem = resultCursor.getRecord();
                kodPKDItems.add(kodPKDItem);
                top1Bookmark = kodPKDItem.getString("ParNazwa");
                if (kodPKDItems.size() >=  batchSize){
                    break;
                }
            }
            resultCursor.close();

            boolean czyOstatnia = kodPKDItems.size() < batchSize;
            resultRecord.put("CzyOstatnia", Boolean.valueOf(czyOstatnia));
            resultRecord.put("KodyPKD", kodPKDItems);
            resultRecord.put("OstKod", top1Bookmark);
            return resultRecord;
        }
        catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        }
        finally {
            if (con != null)
                con.close();
        }
    }

    public void saveKodyPKD(int sklepId, DataRecord defKodDataRecord) throws DbException {
        DbConnection con = null;
        try
        {
            Integer sklepIdInt = getOptionalId(defKodDataRecord, "SklepId");
            if ((sklepIdInt != null) && (this.shopMap != null)) {
                getStore(sklepIdInt.intValue()).getId().intValue();
            }

            boolean doUpdateStamp = false;
            DataRecordList kodyPKD = defKodDataRecord.getList("KodyPKD");
            con = connectionFactory.getConnection();
            con.beginTransaction();

            for (int i = 0; i < kodyPKD.size(); i++) {
                DataRecord currentElm = (DataRecord)kodyPKD.get(i);
                String nazwa = currentElm.getString("ParNazwa");
                String wartosc = currentElm.getString("ParWartosc");
                String currentWartosc = KonfigDao.getParamValue("Dane_KodyPKD", nazwa, con, false);
                if (currentWartosc == null){
                    KonfigDao.upsertParam(con, "Dane_KodyPKD", nazwa, wartosc);
                    doUpdateStamp = true;
                }
            }

            if (doUpdateStamp)
            {
                DateTimeValue stamp = DateUtils.now();
                String query = "select getdate() as teraz";
                DataRecord result = DbUtil.selectOne(con, query, DbUtil.newParams(), null, false);
                if (result.hasValue("teraz")) {
                    stamp = DateUtils.toDateTime(result.getDate("teraz"));
                }
                KonfigDao.upsertParam(con, "Dane_KodyPKD", "Zmiana", stamp.format("yyyyMMddHHmmssSSS"));
            }

            con.commit();
        }
        catch (Throwable e){
            if (con != null && con.isInTransaction())
                con.rollback();
            throw new DbException(e.getMessage(), e);
        }
        finally {
            if (con != null)
                con.close();
        }
    }

    // zapis powiązania towaru sklepowego, tylko gdy ustawiono typ powiązania
    private void saveLinkStatus(DbConnection dbCon, ShopLink link, Integer shopItemId, Integer shopId) throws DbException {
        if(defaultTypeId != null){
            link.setKind(LinkType.SklepTowarZalPowiazania.getCode());
            link.setObjectType(LinkObject.SklepTowar.getCode());
            link.setObjectId(shopItemId);
            link.setShopId(shopId);
            link.setTimestamp(DateUtils.now());
            link.setTypeId(defaultTypeId);
            link.save(true, dbCon, false);
        }
    }

    private ResolveResult resolveStoreItem(DbConnection dbCon, int shopId, DataRecord shopItem, ImportContext ctx) throws Exception {
        boolean isFromCentral = false;
        ResolveResult result = new ResolveResult();
        
        Integer productId = null;

        ShopLink link = null;

        String productIndeks = "";
        String productName = "";

        int centralProductId = -1;

        ArrayList newPendingCodes = new ArrayList();
        ArrayList oldPendingCodes = new ArrayList();

        boolean positionSynchronized = false;

        if(shopItem.hasField("CentrTowId")){
            if(shopItem.getValue("CentrTowId") != null){
                centralProductId = DbValues.toInt(shopItem.getValue("CentrTowId"));
            }
        }

        Integer shopItemId = DbValues.toInt(shopItem.getValue("TowId"));

        if(centralProductId != -1){
            productId = Product.findIdByCentralId(dbCon, centralProductId, false);
            if(productId == null){
                isFromCentral = true;
                productId = Integer.valueOf(centralProductId);
                link = new ShopLink();
                link.setDescription(Integer.toString(productId) + ";O" + Integer.toString(centralProductId));
            }
        }

        if(settings.getGoodsLinkMode() == LinkMode.NieTworzyc){
            result.productId = productId;
            return result;
        }

        if(productId == null){
            result.created = true;

            if(shopItem.hasField("CKU")){
                if(shopItem.getValue("CKU") != null){
                    if(shopItem.getString("CKU").length() > 0){
                        productId = Product.findIdByCku(dbCon, shopItem.getString("CKU"), false, false);
                        if(productId != null){
                            link = new ShopLink();
                            link.setDescription(Integer.toString(productId) + ";U" + shopItem.getString("CKU"));
                        }
                    }
                }
            }
        }

        if(productId == null){
            ShopItem item = ShopItem.findByShopItem(dbCon, Integer.valueOf(shopId), shopItemId, false);
            if(item != null){
                if(item.getProductId() != null){
                    productId = item.getProductId();
                }
            }
        }

        // łączenie towaru ze sklepu na podstawie zdefiniowanych ustawień 
        Integer g = null;
        if(!settings.linksGoodsToOne()){
            g = currentShop.getId();
        }

        if(productId == null){
            if(settings.linksGoodsByIndex1()){
                if(shopItem.hasField("Indeks1")){
                    if(shopItem.getValue("Indeks1") != null){
                        if(shopItem.getString("Indeks1").length() > 0){
                            productId = Product.findIdByIndex(dbCon, shopItem.getString("Indeks1"), false, false, g);
                            if(productId != null){
                                link = new ShopLink();
                                link.setDescription(Integer.toString(productId) + ";I" + shopItem.getString("Indeks1"));
                            }
                        }
                    }
                }
            }
        }

        if(productId == null){
            ArrayList kody = new ArrayList();
            String code = shopItem.getString("Kod");

            Integer kodGlownyCentralny = null;

            if(shopItem.hasField("KodGlownyCentralny")){
                if(shopItem.getValue("KodGlownyCentralny") != null){

                    kodGlownyCentralny = shopItem.getInteger("KodGlownyCentralny");
                }
            }

            if(settings.isCodeValidForReplication(code, kodGlownyCentralny)){
                kody.add(code);
            }

            DataRecordList lista = shopItem.getList("KodDod");
            for(int i = 0; i < lista.size(); i++){
                DataRecord record = (DataRecord)lista.get(i);

                code = record.getString("Kod");

                kodGlownyCentralny = null;
                if(record.hasField("KodCentralny")){
                    if(record.getValue("KodCentralny") != null){
                        kodGlownyCentralny = record.getInteger("KodCentralny");
                    }
                }

                if(settings.isCodeValidForReplication(code, kodGlownyCentralny)){
                    kody.add(code);
                }
            }

            if(kody.size() > 0){
                String[] tablicaKodow = new String[kody.size()];
                for(int i = 0; i < kody.size(); i++){
                    tablicaKodow[i] = (String)kody.get(i);
                }
                
                ProductMatch pm = Product.findByCodes(dbCon, tablicaKodow, false, false, g);
                if(pm != null){
                    productId = pm.getProductId();
                    link = new ShopLink();
                    link.setDescription(Integer.toString(productId) + ";K" + pm.getCode());
                }
            }
        }
        
        if(productId == null){
            if(settings.linksGoodsByName()){
                if(shopItem.hasField("Nazwa")){
                    if(shopItem.getValue("Nazwa") != null){
                        if(shopItem.getString("Nazwa").length() > 0){
                            productId = Product.findIdByName(dbCon, shopItem.getString("Nazwa"), false, false, g);
                            if(productId != null){
                                link = new ShopLink();
                                link.setDescription(Integer.toString(productId) + ";Z" + shopItem.getString("Nazwa"));
                            }
                        }
                    }
                }
            }
        }

        if(productId != null && !isFromCentral){
            boolean updatePosition = false;

            switch(settings.getGoodsLinkCodeCompletion()){
                case TylkoPrzyTworzeniuNowegoPowiazania:
                    if(centralProductId == -1){
                        updatePosition = true;
                    }
                    break;

                case PrzyKazdejAktualizacjiDanychTowaruZeSklepu:
                    updatePosition = true;
                    break;
            }

            if(updatePosition){
                // pobranie istniejących kodów dodatkowych towaru
                
                ResultCursor cursor = ProductCode.listForProduct(dbCon, productId, false);
                while(cursor.next()){
                    ProductCode productCode = new ProductCode(cursor.current());
                    PendingProductCode pendingProductCode = new PendingProductCode(this);
                    pendingProductCode.code = productCode;
                    pendingProductCode.processed = false;
                    pendingProductCode.productId = productId;
                    oldPendingCodes.add(pendingProductCode);
                }
                cursor.close();

                Product product = Product.load(dbCon, productId, StoreFlags.getDefault(), false);
                productIndeks = product.getIndex();
                productName = product.getCode();

                positionSynchronized = true;
            }
        }

        if(productId == null || isFromCentral){
            Product product = new Product(shopItem, StoreFlags.getDefault());

            if((settings.getGoodsLinkMode() == LinkMode.ZIstniejacymiLubZakladacNowe) || (isFromCentral) || ((settings.getGoodsLinkMode() == LinkMode.ZIstniejacymiLubZakladacNoweTylkoDlaKodowDozwolonych) && (settings.isCodeValidForReplication(product.getCode(), product.getCentralCodeFlag())))){
                product.setCku("");
                product.setIndex("");
                product.setCentralId((Integer) null);

                Integer jmId = UnitOfMeasure.findIdByName(dbCon, shopItem.getString("JMNazwa"), false);
                if(jmId == null){
                    jmId = UnitOfMeasure.findDefaultId(dbCon, false);
                }
                product.setUnitId(jmId);

                Integer kraj = null;

                if(shopItem.isSet("KodKrajuPochodzenia")){
                    CountryInfo ci = CountryInfo.findByCode(dbCon, shopItem.getString("KodKrajuPochodzenia"), false);
                    if(ci != null){
                        kraj = ci.getId();
                        product.setCountryId(kraj);
                    }
                    else{
                        product.setCountryId((Integer)null);
                    }
                }
                else{
                    product.setCountryId((Integer)null);
                }

                boolean generateNewCode = false;

                if(!settings.isCodeValidForReplication(product.getCode(), product.getCentralCodeFlag())){
                    generateNewCode = true;
                }
                else if(StringUtils.isPrefixedCode(product.getCode()) && StringUtils.findPrefix(dbCon, product.getCode(), false) == null){
                    generateNewCode = true;
                }
                else if(Product.findIdByCode(dbCon, product.getCode(), false) != null){
                    generateNewCode = true;
                }

                if(generateNewCode){
                    product.setCode(Product.generateCode(dbCon, defaultGroup));
                }

                if(settings.getCentralCodeMarking() == 1){
                    product.setMark(Integer.valueOf(1));
                }

                String asortNazwa = shopItem.getString("AsortNazwa");

                Integer ai = null;
                try{
                    ai = resolveAssortment(dbCon, settings, asortNazwa, ctx);
                } 
                catch(DbException ex){
                    logger.logException(Level.SEVERE, "Blad uzgodnienia asortymentu dla towaru o SklepId=" + currentShop.getId() + ", SklepTowId=" + DbValues.toInt(shopItem.getValue("TowId")), ex);
                }
                
                if(ai == null){
                    logger.log(Level.SEVERE, "Brak asortymentu dla towaru o SklepId=" + currentShop.getId() + ", SklepTowId=" + DbValues.toInt(shopItem.getValue("TowId")) + ", wczytuje asortyment o najnizszym id");
                    
                    ai = Assortment.findLowestId(dbCon, false);
                    if(ai == null){
                        logger.log(Level.SEVERE, "Brak asortyment\u00f3w w bazie, zak\u0142adam domy\u015blny");
                        ai = Assortment.createDefault(dbCon, false);
                    }
                    
                    if(ai == null){
                        logger.log(Level.SEVERE, "Nieudana pr\u00f3ba za\u0142o\u017cenia asortymentu domy\u015blnego");
                    }
                    
                }
               
                product.setAssortmentId(ai);
                product.setCategoryId((Integer) null);
                product.setSubcategoryId((Integer) null);

                DataRecordList powiazaniaAtrybutow = shopItem.getList("Powiazanie");
                DataRecord powiazanieAtrybutu = null;
                if(powiazaniaAtrybutow.size() > 0){
                    powiazanieAtrybutu = (DataRecord)powiazaniaAtrybutow.get(0);
                }

                DataRecordList opakowaniaTowaru = null;
                if(profileSettings.getMode() == ProfileSettings.MODE_FULL){
                    if(shopItem.isSet("TowOpak")){
                        opakowaniaTowaru = shopItem.getList("TowOpak");
                    }
                }

                if(shopItem.getValue("Producent") != null){
                    Integer ss = DbValues.toInteger(shopItem.getValue("Producent"));
                    product.setProducerId(Kontrahent.findCentralId(dbCon, currentShop.getId(), ss, false));
                }
                
                try{
                    product.setId((Integer)null);

                    ensureStockHelper();
                    String indeks1 = codeGenerator.generateIndex(dbCon, product.getName(), product.getIndex(), new String[]{}, 0, true, 0, false);
                    product.setIndex(indeks1);

                    if(isFromCentral){
                        product.setId(productId);

                        if(shopItem.hasField("CKU")){
                            if(shopItem.getValue("CKU") != null){
                                product.setCku(shopItem.getString("CKU"));
                            }
                        }
                    }

                    product.save(true, dbCon, false);
                    productIndeks = product.getIndex();
                    productId = product.getId();

                    link = new ShopLink();
                    link.setDescription(Integer.toString(productId) + ";N");

                    if(powiazanieAtrybutu != null){
                        PackagingLink sil = new PackagingLink(powiazanieAtrybutu);
                        sil.setProductId(productId);

                        Integer niekoniecznieTowarId = ShopItem.findProductId(dbCon, currentShop.getId(), sil.getLinkedShopItemId(), false);

                        if(niekoniecznieTowarId != null){
                            sil.setLinkedProductId(niekoniecznieTowarId);
                            sil.save(true, dbCon, false);
                        }
                        else{                               
                            pendingPackLinks.add(new AttributeTask(this, sil, currentShop.getId()));
                        }
                    }

                    if(opakowaniaTowaru != null){
                        for(int i = 0; i < opakowaniaTowaru.size(); i++){
                            DataRecord r = (DataRecord)opakowaniaTowaru.get(i);
                            ProductPackaging pp = new ProductPackaging(r);
                            pp.setProductId(productId);
                            Integer packagingProductId = ShopItem.findProductId(dbCon, currentShop.getId(), pp.getPackagingShopItemId(), false);
                            if(packagingProductId != null){
                                pp.setPackagingProductId(packagingProductId);
                                pp.save(true, dbCon, false);
                            }
                            else{
                                pendingUnitPackLinks.add(new PendingUnitRelation(this, pp, currentShop.getId()));
                            }
                        }
                    }

                    // wyzerowanie cen dla sklepów
                    if(attributeList == null){
                        loadRecords();
                    }

                    for(int i = 0; i < attributeList.size(); i++){                        
                        PeriodCheck cp = new PeriodCheck();
                        cp.setProductId(product.getId());
                        cp.setShopId(((AttributeRecord)attributeList.get(i)).getId());
                        cp.setPurchasePrice(Money.ZERO);
                        cp.setNetPrice(Money.ZERO);
                        cp.setGrossPrice(Money.ZERO);
                        cp.setWholesalePrice(Money.ZERO);
                        cp.setMinPrice(Money.ZERO);
                        cp.setMaxPrice(Money.ZERO);
                        cp.save(false, dbCon, false);
                    }

                    if(shopItem.isSet("CentrJMIdCenyJednostkowej") || shopItem.isSet("CentrJMNazwaCenyJednostkowej")){
                        try{
                            Integer jmcjId = null;

                            if(shopItem.isSet("CentrJMIdCenyJednostkowej")){
                                UnitOfMeasure jmcr = UnitOfMeasure.load(dbCon, DbValues.toInteger(shopItem.getValue("CentrJMIdCenyJednostkowej")).intValue(), false);
                                if(jmcr != null){
                                    jmcjId = jmcr.getId();
                                }
                            }

                            if((jmcjId == null) && (shopItem.isSet("CentrJMNazwaCenyJednostkowej"))){
                                jmcjId = UnitOfMeasure.findIdByName(dbCon, shopItem.getString("CentrJMNazwaCenyJednostkowej"), false);
                            }

                            if(jmcjId != null){
                                OldPriceDao n = new OldPriceDao();
                                n.setProductId(product.getId().intValue());
                                n.setKind(NoteKind.kolnotJMIdCenyJednostkowej.getCode());
                                n.setText(jmcjId.toString());
                                n.setStatus(0);
                                n.save(true, dbCon, false);
                            }
                        } 
                        catch(Throwable ex){
                            logger.logException(Level.SEVERE, errorPrefix() + "Blad zapisu Notatki dla JMIdCenyJednostkowej " + ex.getMessage(), ex);
                        }
                    }

                    positionSynchronized = true;
                } 
                catch(DbException ex){
                    logger.logException(Level.SEVERE, errorPrefix() + ex.getMessage(), ex);
                } 
                catch(Exception ex){
                    logger.logException(Level.SEVERE, errorPrefix() + ex.getMessage(), ex);
                }
            }
        }

        if(positionSynchronized){
            // zajęte pozycje kodów dodatkowych
            HashMap tabMap = new HashMap();

            for(int i = 0; i < oldPendingCodes.size(); i++){
                tabMap.put(((PendingProductCode) oldPendingCodes.get(i)).code.getPosition(), "");
            }

            DataRecordList lista = shopItem.getList("KodDod");
            for(int i = 0; i < lista.size(); i++){
                DataRecord r = (DataRecord)lista.get(i);
                ProductCode pc = new ProductCode(r);
                pc.setIndex("");
                pc.setPosition(Integer.valueOf(-1));

                if(settings.getCentralCodeMarking() == 1){
                    pc.setMark(Integer.valueOf(1));
                }

                if(settings.isCodeValidForReplication(pc.getCode(), pc.getCentralCodeFlag()))
                {
                    // czy kod nie powtórzył się z kodem podstawowym?
                    if(!pc.getCode().equalsIgnoreCase(productName)){
                        PendingProductCode ppc = new PendingProductCode(this);
                        ppc.code = pc;
                        ppc.processed = false;
                        newPendingCodes.add(ppc);
                    }
                }
            }

            for(int i = 0; i < newPendingCodes.size(); i++){
                Integer baza = Product.findIdByCode(dbCon, ((PendingProductCode)newPendingCodes.get(i)).code.getCode(), false);
                if((baza != null) && (!baza.equals(productId))){
                    newPendingCodes.remove(i);
                    i--;
                }
            }

            // pomijam kody zgodne z już istniejącymi kodami dodatkowymi towaru

            for(int i = 0; i < newPendingCodes.size(); i++){
                PendingProductCode ppc1 = (PendingProductCode)newPendingCodes.get(i);
                ProductCode pc1 = ppc1.code;

                for(int j = 0; j < oldPendingCodes.size(); j++){
                    PendingProductCode oldPendingProductCode = (PendingProductCode)oldPendingCodes.get(j);
                    boolean congruent = ProductCode.isSame(pc1, oldPendingProductCode.code);
                    if(congruent){
                        newPendingCodes.remove(i);
                        i--;
                        break;
                    }
                }
            }

            for(int i = 0; i < newPendingCodes.size(); i++){
                PendingProductCode d1 = (PendingProductCode)newPendingCodes.get(i);
                ProductCode pc1 = d1.code;

                for(int j = 0; j < oldPendingCodes.size(); j++){
                    PendingProductCode d2 = (PendingProductCode)oldPendingCodes.get(j);
                    ProductCode pc2 = d2.code;

                    if(pc1.getCode().equalsIgnoreCase(pc2.getCode())){
                        pc1.setIndex(pc2.getIndex());
                        pc1.setPosition(pc2.getPosition());
                        break;
                    }
                }
            }

            for(int i = 0; i < newPendingCodes.size(); i++){
                ProductCode adc = ((PendingProductCode)newPendingCodes.get(i)).code;
                if(adc.getIndex().length() == 0){
                    String[] existingIndeksTab = new String[oldPendingCodes.size() + newPendingCodes.size()];
                    
                    for(int j = 0; j < oldPendingCodes.size(); j++){
                        existingIndeksTab[j] = ((PendingProductCode)oldPendingCodes.get(j)).code.getIndex();
                    }
                    
                    for(int j = 0; j < newPendingCodes.size(); j++){
                        existingIndeksTab[j + oldPendingCodes.size()] = ((PendingProductCode)newPendingCodes.get(j)).code.getIndex();
                    }
                    
                    ensureStockHelper();
                    String indeks = codeGenerator.generateIndex(dbCon, productIndeks, adc.getIndex(), existingIndeksTab, 1, true, productId.intValue(), false);
                    adc.setIndex(indeks);
                }
            }

            boolean addedAdditionalCodes = false;

            for(int i = 0; i < newPendingCodes.size(); i++){
                PendingProductCode apc = (PendingProductCode)newPendingCodes.get(i);
                ProductCode ac = apc.code;

                ac.setProductId(productId);
                int r = ac.getPosition();
                if(r == -1){
                    for(int j = 1; j < 1000; j++){
                        if(!tabMap.containsKey(j)){
                            r = j;
                            tabMap.put(r, "");
                            break;
                        }
                    }
                }

                if(r > -1){
                    ac.setPosition(Integer.valueOf(r));
                    ac.save(true, dbCon, false);

                    addedAdditionalCodes = true;
                }
            }

            if(addedAdditionalCodes){
                Product.markChanged(dbCon, productId.intValue(), false);
                StoreFlags.updateForProduct(dbCon, productId.intValue(), false);
            }
        }

        if(link != null){
            if(shopItemId != null){
                saveLinkStatus(dbCon, link, shopItemId, currentShop.getId());
            }
        }

        result.productId = productId;

        return result;
    }

    /** Identyfikatory DwDane: wysłany w sesji (sendDwDataZKonsoli) -> wiersz centrali. */
    private final HashMap dwDataIds = new HashMap();

    public void saveDwSales(DataRecordList pars) throws Exception {
        DbConnection sc = null;
        try {
            sc = connectionFactory.getConnection();
            sc.beginTransaction();

            for (int i = 0; i < pars.size(); i++) {
                DataRecord r = (DataRecord) pars.get(i);
                SyncObjectLink link = new SyncObjectLink(r);
                // dane sprzedaży wskazują wiersz DwDane centrali dla danych wysłanych w tej sesji
                Integer dataId = (Integer) dwDataIds.get(r.getInt("DaneId"));
                if (dataId != null) {
                    link.setDataId(dataId);
                }
                link.save(true, sc, false);
            }

            sc.commit();
        } catch (Throwable ex) {
            sc.rollback();
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (sc != null) {
                sc.close();
            }
        }
    }

    // Teksty dotyczące kontrahentów pomijane, gdy centrala prowadzi klientów bez danych osobowych
    private boolean isContractorTextFilterEnabled() {
        return settings.hasCustomersWithoutPersonalData();
    }

    @SneakyThrows
    private RuntimeException rethrow(Throwable ex) {
        throw ex;
    }

    // Kod towaru czekający na nadanie skrótu
    static class PendingProductCode {
        ProductCode productCode = null;
        ProductCode code = null;
        Integer productId = null;
        boolean processed = false;
        boolean fromDb = false;
        boolean deleteFirst = false;

        PendingProductCode(ReplicationService outer) {
        }
    }

    // Sklep obsługiwany przez centralę wraz z jego kontrahentem
    static class ShopEntry {
        Shop shop = null;
        Kontrahent contractor = null;

        ShopEntry(ReplicationService outer) {
        }
    }

    // Dane kontrahenta centralnego przesłane ze sklepu
    static class PartnerSpec {
        String cardCode = "";
        ArrayList cardCodes = new ArrayList();
        int centralId = -1;
        String city = "";
        String name = "";
        String nip = "";
        String postalCode = "";
        String street = "";

        PartnerSpec(ReplicationService outer) {
        }
    }

    // Powiązanie opakowania czekające na towar sklepowy
    static class AttributeTask {
        PackagingLink link;
        Integer shopId;

        AttributeTask(ReplicationService outer, PackagingLink link, Integer shopId) {
            this.link = link;
            this.shopId = shopId;
        }
    }

    // Opakowanie jednostkowe czekające na towar sklepowy
    static class PendingUnitRelation {
        ProductPackaging packaging;
        Integer shopId;

        PendingUnitRelation(ReplicationService outer, ProductPackaging packaging, Integer shopId) {
            this.packaging = packaging;
            this.shopId = shopId;
        }
    }

    // Wynik powiązania towaru sklepowego z towarem centrali
    static class ResolveResult {
        Integer productId = null;
        boolean created = false;
    }

    // Reguły z ich szczegółami (parametry, towary, asortymenty, kody, teksty)
    static class RegulaDetailLoader extends DetailSet {
        RegulaDetailLoader(ReplicationService outer, DbConnection conn, boolean singleRule) {
        }
    }

    // Wpisy harmonogramu z listą sklepów
    static class ScheduleEntryHandler extends DetailSet {
        ScheduleEntryHandler(ReplicationService outer, int shopId, DbConnection conn) {
        }
    }

    // Harmonogramy z listą sklepów (centrala-centrala)
    static class HarmonogramRowHandler extends DetailSet {
        HarmonogramRowHandler(ReplicationService outer, int[] customers, DbConnection conn) {
        }
    }

    // Pliki EDI do wysłania
    static class EdiFileFilter implements FileFilter {
        EdiFileFilter(ReplicationService outer) {
        }

        public boolean accept(File file) {
            return file.isFile();
        }
    }

    // Pliki obce pasujące do maski (* i ?)
    static class ForeignFileFilter implements FileFilter {
        private final String pattern;

        ForeignFileFilter(ReplicationService outer, String wildcard) {
            String mask = (wildcard == null || wildcard.length() == 0) ? "*" : wildcard;
            this.pattern = "(?i)" + Pattern.quote(mask).replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
        }

        public boolean accept(File file) {
            return file.isFile() && file.getName().matches(pattern);
        }
    }
}

