package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import unnamed.ShopItemLink;
import unnamed.Shop;
import unnamed.StoreFlags;
import unnamed.TransferState;
import unnamed.ShopItem;
import unnamed.ProductPackaging;
import unnamed.Product;
import unnamed.ProductMatch;
import unnamed.CodePool;
import unnamed.CodeGenerator;
import unnamed.ShopProfile;
import unnamed.ShopLink;
import unnamed.LinkType;
import unnamed.LinkObject;
import unnamed.DbException;
import unnamed.DbConnection;
import unnamed.ResultCursor;
import unnamed.DbValues;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.DateUtils;
import unnamed.Money2;
import unnamed.AppLogger;
import unnamed.AssortmentDao;
import unnamed.PeriodCheck;
import unnamed.UnitDao;
import unnamed.ProductCode;
import unnamed.ReplicationSettings;
import unnamed.ImportContext;
import unnamed.StringUtils;
import unnamed.LinkMode;
import unnamed.Contractor;
import unnamed.CountryInfo;
import unnamed.AttributeRecord;
import unnamed.OldPriceDao;
import unnamed.NoteKind;

public class ShopReplicator {

    private int selectedIndex = -1;

    private int processedIndex = -1;

    HashMap primaryCache = null;

    HashMap secondaryCache = null;

    private TransferState transferState = null;

    private ArrayList itemList = null;

    private ShopProfile profileSettings = null;

    private Shop currentShop = null;

    private ReplicationSettings settings = null;

    private CodeGenerator codeGenerator = null;

    private CodePool codePool = null;

    private AppLogger logger = null;

    private ArrayList attributeList = null;

    private ArrayList closedDays = new ArrayList<>();

    private ArrayList pendingPackLinks = new ArrayList<>();

    private Integer defaultTypeId = null;

    // zapis powiązania towaru sklepowego, tylko gdy ustawiono typ powiązania
    private void registerLink(DbConnection dbCon, ShopLink link, Integer shopItemId, Integer shopId) throws DbException {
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

    private ResolveResult linkProduct(DbConnection dbCon, int shopId, DataRecord shopItem, ImportContext ctx) throws Exception {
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

        if(settings.getLinkMode() == LinkMode.NieTworzyc){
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
        if(!settings.isMatchAllShops()){
            g = currentShop.getId();
        }

        if(productId == null){
            if(settings.isMatchByIndex()){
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

            if(settings.isCodeAllowed(code, kodGlownyCentralny)){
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

                if(settings.isCodeAllowed(code, kodGlownyCentralny)){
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
            if(settings.isMatchByName()){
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

            switch(settings.getPositionUpdateMode()){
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

            if((settings.getLinkMode() == LinkMode.ZIstniejacymiLubZakladacNowe) || (isFromCentral) || ((settings.getLinkMode() == LinkMode.ZIstniejacymiLubZakladacNoweTylkoDlaKodowDozwolonych) && (settings.isCodeAllowed(product.getCode(), product.getCentralCodeFlag())))){
                product.setCku("");
                product.setIndex("");
                product.setCentralId((Integer) null);

                Integer jmId = UnitDao.findIdByName(dbCon, shopItem.getString("JMNazwa"), false);
                if(jmId == null){
                    jmId = UnitDao.findDefaultId(dbCon, false);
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

                if(!settings.isCodeAllowed(product.getCode(), product.getCentralCodeFlag())){
                    generateNewCode = true;
                }
                else if(StringUtils.isPrefixedCode(product.getCode()) && StringUtils.findPrefix(dbCon, product.getCode(), false) == null){
                    generateNewCode = true;
                }
                else if(Product.findIdByCode(dbCon, product.getCode(), false) != null){
                    generateNewCode = true;
                }

                if(generateNewCode){
                    product.setCode(Product.generateCode(dbCon, codePool));
                }

                if(settings.getNewRecordMark() == 1){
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
                    
                    ai = AssortmentDao.findLowestId(dbCon, false);
                    if(ai == null){
                        logger.log(Level.SEVERE, "Brak asortyment\u00f3w w bazie, zak\u0142adam domy\u015blny");
                        ai = AssortmentDao.createDefault(dbCon, false);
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
                if(profileSettings.getMode() == ShopProfile.MODE_FULL){
                    if(shopItem.isSet("TowOpak")){
                        opakowaniaTowaru = shopItem.getList("TowOpak");
                    }
                }

                if(shopItem.getValue("Producent") != null){
                    Integer ss = DbValues.toInteger(shopItem.getValue("Producent"));
                    product.setProducerId(Contractor.findCentralId(dbCon, currentShop.getId(), ss, false));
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
                        ShopItemLink sil = new ShopItemLink(powiazanieAtrybutu);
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
                                closedDays.add(new PendingUnitRelation(this, pp, currentShop.getId()));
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
                        cp.setPurchasePrice(Money2.ZERO);
                        cp.setNetPrice(Money2.ZERO);
                        cp.setGrossPrice(Money2.ZERO);
                        cp.setWholesalePrice(Money2.ZERO);
                        cp.setMinPrice(Money2.ZERO);
                        cp.setMaxPrice(Money2.ZERO);
                        cp.save(false, dbCon, false);
                    }

                    if(shopItem.isSet("CentrJMIdCenyJednostkowej") || shopItem.isSet("CentrJMNazwaCenyJednostkowej")){
                        try{
                            Integer jmcjId = null;

                            if(shopItem.isSet("CentrJMIdCenyJednostkowej")){
                                UnitDao jmcr = UnitDao.load(dbCon, DbValues.toInteger(shopItem.getValue("CentrJMIdCenyJednostkowej")).intValue(), false);
                                if(jmcr != null){
                                    jmcjId = jmcr.getId();
                                }
                            }

                            if((jmcjId == null) && (shopItem.isSet("CentrJMNazwaCenyJednostkowej"))){
                                jmcjId = UnitDao.findIdByName(dbCon, shopItem.getString("CentrJMNazwaCenyJednostkowej"), false);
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

                if(settings.getNewRecordMark() == 1){
                    pc.setMark(Integer.valueOf(1));
                }

                if(settings.isCodeAllowed(pc.getCode(), pc.getCentralCodeFlag()))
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
                registerLink(dbCon, link, shopItemId, currentShop.getId());
            }
        }

        result.productId = productId;

        return result;
    }

}
