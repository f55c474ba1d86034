package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import unnamed.KontoPowiazanie;
import unnamed.ShopPackLink;
import unnamed.Shop;
import unnamed.ShopArticleLink;
import unnamed.StoreFlags;
import unnamed.StoreAccount;
import unnamed.ShopAccountLink;
import unnamed.ShopPrintMagSplit;
import unnamed.ShopProductAddon;
import unnamed.StoreItemPackaging;
import unnamed.ShopItem;
import unnamed.ProductPackaging;
import unnamed.Product;
import unnamed.ProductMatch;
import unnamed.DefaultGroup;
import unnamed.CodeGenerator;
import unnamed.ProfileType;
import unnamed.LinkStatus;
import unnamed.DbException;
import unnamed.ConnectionFactory;
import unnamed.DbConnection;
import unnamed.ResultCursor;
import unnamed.DbValues;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.Money2;
import unnamed.DbConfig;
import unnamed.AppLogger;
import unnamed.Assortment;
import unnamed.PeriodCheck;
import unnamed.UnitOfMeasure;
import unnamed.ProductCode;
import unnamed.ConfigReader;
import unnamed.ConfigKeys;
import unnamed.ReplicationSettings;
import unnamed.ImportContext;
import unnamed.ConfigMode;
import unnamed.AssortmentReplication;
import unnamed.Kontrahent;
import unnamed.AttributeItem;

public class ReplicationService {

    private HashMap cache2 = new HashMap();

    private HashMap accountsByKey = new HashMap();

    private boolean initialized = false;

    private int currentIndex = -1;

    private int currentStoreId = -1;

    HashMap cache = null;

    HashMap lookupMap = null;

    private ShopPrintMagSplit printMagSplit = null;

    private ArrayList pendingItems = new ArrayList();

    private ProfileType profileSettings = null;

    private Shop currentShop = null;

    private ReplicationSettings settings = null;

    private CodeGenerator codeGenerator = null;

    private DefaultGroup defaultGroup = null;

    private DbConfig context = null;

    private AppLogger logger = null;

    private ConnectionFactory connectionFactory = null;

    private ArrayList attributeList = null;

    private ArrayList pendingUnitPackLinks = new ArrayList();

    private ArrayList pendingPackLinks = new ArrayList();

    private ArrayList firstList = new ArrayList();

    private ArrayList deferredLinks = new ArrayList();

    private ArrayList pendingKontoLojLinks = new ArrayList();

    private ArrayList fourthList = new ArrayList();

    // Finds the central product for a shop product (by existing link, central id or code)
    // and, when the settings allow it, creates a new one; also synchronizes additional codes.
    private Integer findOrCreateProduct(DbConnection connection, DataRecord record, String prefix, Shop shop)
            throws Exception {
        Integer productId = null;
        LinkStatus linkStatus = null;
        String code = "";
        String mainCode = "";
        int centralId = -1;
        boolean shouldSync = false;
        Integer searchShopId = null;
        Integer shopTowId = null;
        ArrayList extraCodes = new ArrayList();
        ArrayList existingCodes = new ArrayList();

        if (this.settings.getGoodsLinkMode() == ConfigMode.NieTworzyc) {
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
                linkStatus = new LinkStatus();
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
                    linkStatus = new LinkStatus();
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

        if (productId == null && this.settings.getGoodsLinkMode() == ConfigMode.ZIstniejacymiLubZakladacNowe) {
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
            if (this.profileSettings.getMode() == ProfileType.PACKAGING_MODE && record.hasList("TowOpak")) {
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
                linkStatus = new LinkStatus();
                linkStatus.setValue(Integer.toString(productId.intValue()) + ";N");

                if (linkRecord != null) {
                    ShopPackLink packLink = new ShopPackLink(linkRecord);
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
                    AttributeItem attributeItem = (AttributeItem) this.attributeList.get(i4);
                    periodCheck.setAttributeId(attributeItem.getId());
                    periodCheck.setOpeningValue(Money2.ZERO);
                    periodCheck.setMinValue(Money2.ZERO);
                    periodCheck.setMaxValue(Money2.ZERO);
                    periodCheck.setCurrentValue(Money2.ZERO);
                    periodCheck.setReservedValue(Money2.ZERO);
                    periodCheck.setOrderedValue(Money2.ZERO);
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
                ShopArticleLink shopArticleLink = (ShopArticleLink) this.pendingItems.get(i1);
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

        AssortmentReplication assortmentReplication = settingsArg.getAssortmentReplication();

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
                newAssortment.setDefaultMarkup(Money2.ZERO);
                newAssortment.setMinMarkup(Money2.ZERO);
                newAssortment.setMaxMarkup(Money2.ZERO);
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
                newAssortment.setDefaultMarkup(Money2.ZERO);
                newAssortment.setMinMarkup(Money2.ZERO);
                newAssortment.setMaxMarkup(Money2.ZERO);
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

}
