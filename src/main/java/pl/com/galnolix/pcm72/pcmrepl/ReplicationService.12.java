package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import unnamed.AppLogger;
import unnamed.Assortment;
import unnamed.AttributeDefinition;
import unnamed.CodeGenerator;
import unnamed.ConfigMode;
import unnamed.DbConnection;
import unnamed.DbException;
import unnamed.DbValues;
import unnamed.ImportContext;
import unnamed.Kontrahent;
import unnamed.LinkStatus;
import unnamed.Money2;
import unnamed.PackagingLink;
import unnamed.Product;
import unnamed.ProductAttributeValues;
import unnamed.ProductCode;
import unnamed.ProductCodeMatch;
import unnamed.ProductGroup;
import unnamed.ProductPackaging;
import unnamed.ProfileSettings;
import unnamed.ReplicationSettings;
import unnamed.ResultCursor;
import unnamed.ShopItem;
import unnamed.ShopPrintMagSplit;
import unnamed.ShopProductCode;
import unnamed.Shop;
import unnamed.StoreFlags;
import unnamed.StoreItemPackaging;
import unnamed.UnitOfMeasure;

// Replication of shop data: links shop items to central products and the records that go with them.
public class ReplicationService {
    private int currentIndex = -1;
    private int currentStoreId = -1;
    HashMap cache = null;
    HashMap lookupMap = null;
    private ShopPrintMagSplit assortmentLinks = null;
    private ProfileSettings profileSettings = null;
    private ReplicationSettings settings = null;
    private CodeGenerator codeGenerator = null;
    private ProductGroup defaultGroup = null;
    private AppLogger logger = null;
    private ArrayList attributeList = null;
    private ArrayList closedDays = new ArrayList();
    private ArrayList pendingPackLinks = new ArrayList();

    private Integer linkShopProduct(DbConnection connection, ShopItem shopItem, ArrayList shopCodes, int centralId, String explicitCode, String prefix,
            Shop shop, boolean lookupOnly) throws Exception {
        Integer shopTowId = null;

        if (this.settings.getCreateMode() == ConfigMode.NieTworzyc) {
            return null;
        }
        try {
            Object obj = null;
            LinkStatus acode = null;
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
                    acode = new LinkStatus();
                    acode.setValue(Integer.toString(productId.intValue()) + ";C" + Integer.toString(centralId));
                }
            }
            String st = "";
            String otherst = "";
            Integer lookupOnly1 = null;

            if (!this.settings.isCodeSearchGlobal()) {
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
                    ProductCodeMatch result = Product.findByCodes(connection, codes, false, false, lookupOnly1);
                    if (result != null) {
                        productId = result.getProductId();
                        acode = new LinkStatus();
                        acode.setValue(Integer.toString(productId.intValue()) + ";K" + result.getCode());
                    }
                }
            }
            boolean found = false;
            if (productId != null) {
                switch (this.settings.getCodeUpdateMode()) {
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
            if (productId == null && (this.settings.getCreateMode() == ConfigMode.ZIstniejacymiLubZakladacNowe || this.settings.getCreateMode() == ConfigMode.ZIstniejacymiLubZakladacNoweTylkoDlaKodowDozwolonych && this.settings.isCodeAllowed(otherst, null))) {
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
                    acode = new LinkStatus();
                    acode.setValue(Integer.toString(productId) + ";N");
                    if (shopItem.getPackagingTowId() != null) {
                        Integer packaging = ShopItem.findTowId(connection, shop.getId(), DbValues.toInt(shopItem.getPackagingTowId()), false);
                        PackagingLink newLink = new PackagingLink();
                        newLink.setProductId(productId);
                        newLink.setQuantity(Money2.of(shopItem.getPackagingQuantity()));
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
                            this.closedDays.add(new PendingUnitRelation(this, pckShop, shop.getId()));
                        }
                    }
                    if (this.attributeList == null) {
                        this.loadRecords();
                    }
                    for (int i = 0; i < this.attributeList.size(); ++i) {
                        ProductAttributeValues wsac = new ProductAttributeValues();
                        wsac.setProductId(newProduct.getId());
                        wsac.setAttributeId(((AttributeDefinition) this.attributeList.get(i)).getId());
                        wsac.setDefaultValue(Money2.ZERO);
                        wsac.setMinValue(Money2.ZERO);
                        wsac.setMaxValue(Money2.ZERO);
                        wsac.setValue(Money2.ZERO);
                        wsac.setLowerLimit(Money2.ZERO);
                        wsac.setUpperLimit(Money2.ZERO);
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
}
