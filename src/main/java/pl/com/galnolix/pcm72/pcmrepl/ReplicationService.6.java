package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;
import unnamed.DocumentItem;
import unnamed.ShopDocumentExtraCopy;
import unnamed.ShopDocumentLineCopy;
import unnamed.Shop;
import unnamed.ShopDocument;
import unnamed.ShopLoyaltyCard;
import unnamed.ShopBankAccount;
import unnamed.StoreAccount;
import unnamed.StoreContractor;
import unnamed.ShopBatch;
import unnamed.ShopDocumentItem;
import unnamed.ShopStockBatch;
import unnamed.ShopPrintMagSplit;
import unnamed.ShopBatchSettlement;
import unnamed.StockPairMap;
import unnamed.ShopPartStockDetail;
import unnamed.ShopTextPosition;
import unnamed.ShopProductCode;
import unnamed.ShopItem;
import unnamed.DocumentAttribute;
import unnamed.CodeGenerator;
import unnamed.DbException;
import unnamed.ConnectionFactory;
import unnamed.DbConnection;
import unnamed.DbUtil;
import unnamed.JsonArray;
import unnamed.ResultMap;
import unnamed.ResultCursor;
import unnamed.DbValues;
import unnamed.QueryOptions;
import unnamed.DataRecord;
import unnamed.JsonType;
import unnamed.DataRecordList;
import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.AppLogger;
import unnamed.ReceiptHeader;
import unnamed.ShopDocumentAccountCopy;
import unnamed.Company;
import unnamed.ConfigReader;
import unnamed.ReplicationSettings;
import unnamed.Kontrahent;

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
  private ShopPrintMagSplit assortmentLinks = null;
  private HashMap shopMap = null;
  private ArrayList pendingItems = new ArrayList();
  private ArrayList pendingItems2 = null;
  private int currentDay = -1;
  private Shop currentShop = null;
  private ReplicationSettings settings = null;
  private CodeGenerator codeGenerator = null;
  private boolean busy = false;
  private boolean allowUpdate = false;
  private ServerFeatureFlags buffer = new ServerFeatureFlags();
  private AppLogger logger = null;
  private ConnectionFactory connectionFactory = null;
  private ArrayList closedDays = new ArrayList();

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

          if (storeContractor.getContractorId() == null) {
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
            storeContractor.setContractorId(linkStoreContractor(conn, storeContractor, new PartnerSpec(this), loyaltyCard, shop, false));
            storeContractor.save(true, conn, false);
          }

          ArrayList storeAccounts = StoreAccount.listForContractor(conn, docKey.getShopId(), docKey.getContractorId().intValue(), false);
          for (int idx = 0; idx < storeAccounts.size(); idx++) {
            StoreAccount storeAccount = (StoreAccount)storeAccounts.get(idx);
            if ((storeAccount.getKind() == 1) && (storeAccount.getAccountId() == null)) {
              Integer accountId = linkStoreAccount(conn, storeAccount, -1, 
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

          if (storeContractor.getContractorId() == null) {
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
            storeContractor.setContractorId(linkStoreContractor(conn, storeContractor, new PartnerSpec(this), loyaltyCard, shop, false));
            storeContractor.save(true, conn, false);
          }

          ArrayList storeAccounts = StoreAccount.listForContractor(conn, docKey.getShopId(), docKey.getContractorId().intValue(), false);
          for (int idx = 0; idx < storeAccounts.size(); idx++) {
            StoreAccount storeAccount = (StoreAccount)storeAccounts.get(idx);
            if ((storeAccount.getKind() == 1) && (storeAccount.getAccountId() == null)) {
              Integer accountId = linkStoreAccount(conn, storeAccount, -1, 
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
      if (StoreContractor.load(conn, Integer.valueOf(shopId), docKey.getContractorId(), false).getContractorId() == null) {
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
        Company.copyToWarehouseDocument(conn, shopId, docId.intValue(), newDocId.intValue(), false);
        ShopDocumentLineCopy.copyToWarehouseDocument(conn, shopId, docId.intValue(), 
          newDocId.intValue(), false);
        if (ShopDocumentExtraCopy.isAvailable()) {
          ShopDocumentExtraCopy.copyToWarehouseDocument(conn, shopId, docId.intValue(), 
            newDocId.intValue(), false);
        }
        DocumentAttribute.copyToWarehouseDocument(conn, shopId, docId.intValue(), 
          newDocId.intValue(), false);
        if ((ShopBankAccount.isLoaded()) && (ShopDocumentAccountCopy.isAvailable())) {
          ShopDocumentAccountCopy.copyToWarehouseDocument(conn, shopId, docId.intValue(), newDocId.intValue(), false);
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
}
