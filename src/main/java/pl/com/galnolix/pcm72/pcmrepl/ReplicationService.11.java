package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import unnamed.DataAccessException;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.DbConnection;
import unnamed.DbException;
import unnamed.DbUtil;
import unnamed.DbValues;
import unnamed.ConnectionFactory;
import unnamed.JsonArray;
import unnamed.JsonException;
import unnamed.JsonType;
import unnamed.PlatnikEntry;
import unnamed.ResultCursor;
import unnamed.ResultMap;
import unnamed.Shop;
import unnamed.ShopAccountLink;
import unnamed.ShopArticle;
import unnamed.ShopGroup;
import unnamed.ShopItem;
import unnamed.ShopLoyaltyCard;
import unnamed.ShopPrintMagSplit;
import unnamed.ShopRegisterCardNumber;
import unnamed.ShopRegisterNumber;
import unnamed.ShopSubstitute;
import unnamed.SklepDost;
import unnamed.StockPairMap;
import unnamed.StoreAccount;
import unnamed.StoreContractor;
import unnamed.StoreContractorDescription;
import unnamed.StoreItemSubstitute;

public class ReplicationService {

    private String dateFormat = "";
    private ConnectionFactory connectionFactory = null;
    private int counter = 0;
    private int errorCount = 0;
    HashMap cache = null;
    HashMap lookupMap = null;
    private HashMap accountsByKey = new HashMap();
    private ArrayList pendingItems = new ArrayList();
    private ArrayList pendingItems2 = null;
    private ArrayList pendingEntries = new ArrayList();
    private ArrayList deferredLinks = new ArrayList();
    private StockPairMap session = null;
    private Integer currentId = null;
    private HashMap documentsByKey = null;
    private HashMap cache2 = new HashMap();
    private boolean fullSyncMode = false;
    private boolean initialized = false;
    private int currentStoreId = -1;
    private boolean centralCodesDisabled = false;
    private ShopPrintMagSplit assortmentLinks = null;
    private HashMap shopMap = null;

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
                        shopContractor2.contractorId = DbValues.asInteger(dr.getValue("SklepCentrKontrId"));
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
                shopContractor.setContractorId(centralContractorId);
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

                Integer shopAccountCentrKontoId = this.saveDocumentAccount(db, shopAccount, centralKontoId, shoppingCards, shop, this.isBusy());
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
                        shopAccountLojLojCard.setShopAccountId(shop.getId());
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
            Integer sklepTemp = this.getIntegerValue(shopArticleData, "SklepId");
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
            Integer sklepTemp = this.getIntegerValue(article, "SklepId");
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
            nodeId = ShopGroup.findIdByName(db, dr.getString("Nazwa"), false);
            ShopGroup shopGroup = new ShopGroup(dr);
            if (nodeId != null) {
                shopGroup.setId(nodeId);
            } else {
                shopGroup.setId((Integer) null);
            }

            shopGroup.save(true, db, false);
            String p = dr.getString("RodzicAsNazwa");
            if (p != null && p.length() > 0) {
                try {
                    Integer parent = ShopGroup.findIdByName(db, p, false);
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
                        Integer par = ShopGroup.findIdByName(db, parentName, false);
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
}
