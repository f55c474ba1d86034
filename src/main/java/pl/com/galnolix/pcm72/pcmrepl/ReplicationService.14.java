package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import unnamed.ColumnMapFactory;
import unnamed.DateTimeValue;
import unnamed.DbConnection;
import unnamed.DbConnection2;
import unnamed.Decimals;
import unnamed.ImportContext;
import unnamed.OperatorInfo;
import unnamed.ParWiseGroup;
import unnamed.Record;
import unnamed.RecordList;
import unnamed.ResultCursor;
import unnamed.ShopExciseGroup;
import unnamed.ShopInfo;
import unnamed.StoreItem;
import unnamed.StoreItemAddition;
import unnamed.StoreItemCode;
import unnamed.StoreItemExcise;
import unnamed.StoreItemImage;
import unnamed.StoreItemIntParam;
import unnamed.StoreItemLoss;
import unnamed.StoreItemNote;
import unnamed.StoreItemPackaging;
import unnamed.StoreItemParWise;
import unnamed.StoreItemStock;

public class ReplicationService {

    HashMap cache = null;
    HashMap lookupMap = null;
    private HashMap shopMap = null;
    private ArrayList pendingItems = new ArrayList<>();
    private ArrayList pendingItems2 = null;
    private String comment = "";
    private boolean centralCodesDisabled = false;
    private DbConnection connectionFactory = null;
    private ArrayList closedDays = new ArrayList<>();
    private ArrayList firstList = new ArrayList<>();
    private ArrayList fourthList = new ArrayList<>();

    public void saveStoreItemsFullData(RecordList items) throws Exception {
        StoreItem currentItem = null;
        ShopInfo currentShop = null;
        DbConnection2 conn = connectionFactory.getConnection();
        try {
            conn.beginTransaction();
            for (int i = 0; i < items.size(); i++) {
                currentItem = null;
                currentShop = null;
                Record itemRecord = (Record) items.get(i);
                StoreItem storeItem = new StoreItem(itemRecord);
                currentItem = storeItem;
                ShopInfo shop = getShopInfo(ColumnMapFactory.toInt(itemRecord.getValue("SklepId")));
                currentShop = shop;
                OperatorInfo operator = getStore(ColumnMapFactory.toInt(itemRecord.getValue("SklepId")));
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
                StoreItem lookupItem = new StoreItem(itemRecord);
                ArrayList codes = new ArrayList<>();
                RecordList codeRecords = itemRecord.getList("SklepTowKod");
                for (int j = 0; j < codeRecords.size(); j++) {
                    codes.add(new StoreItemCode((Record) codeRecords.get(j)));
                }
                storeItem.setStoreItemId(resolveStoreItemId(conn, lookupItem, codes, centralItemId, centralCode,
                        operator.getContractor(), shop, isBusy()));
                storeItem.setShopId(shop.getId().intValue());
                // sequences already stored, so that the ones missing from the input can be deleted
                HashMap sequences = new HashMap<>();
                ResultCursor codeCursor = StoreItemCode.findAll(conn, shop.getId().intValue(),
                        storeItem.getStoreItemId().intValue(), false);
                while (codeCursor.next()) {
                    sequences.put(codeCursor.getRecord().getInteger("Kolejnosc"), "1");
                }
                codeCursor.close();
                HashMap noteSequences = new HashMap<>();
                ResultCursor noteCursor = StoreItemNote.findAll(conn, shop.getId().intValue(),
                        storeItem.getStoreItemId().intValue(), false);
                while (noteCursor.next()) {
                    noteSequences.put(noteCursor.getRecord().getInteger("Kolejnosc"), "1");
                }
                noteCursor.close();
                boolean inserted = storeItem.save(true, conn, false);
                int maxSequence = -1;
                for (int j = 0; j < codes.size(); j++) {
                    StoreItemCode code = (StoreItemCode) codes.get(j);
                    code.setShopId(shop.getId().intValue());
                    code.save(inserted, conn, false);
                    sequences.remove(Integer.valueOf(code.getSequence()));
                    if (code.getSequence() > maxSequence) {
                        maxSequence = code.getSequence();
                    }
                }
                Iterator codeIterator = sequences.keySet().iterator();
                while (codeIterator.hasNext()) {
                    StoreItemCode.delete(conn, shop.getId().intValue(), storeItem.getStoreItemId().intValue(),
                            ((Integer) codeIterator.next()).intValue(), false);
                }
                RecordList noteRecords = itemRecord.getList("SklepNotatki");
                for (int j = 0; j < noteRecords.size(); j++) {
                    Record row = (Record) noteRecords.get(j);
                    StoreItemNote note = new StoreItemNote(row);
                    note.setShopId(shop.getId().intValue());
                    note.save(inserted, conn, false);
                    noteSequences.remove(Integer.valueOf(note.getSequence()));
                }
                Iterator noteIterator = noteSequences.keySet().iterator();
                while (noteIterator.hasNext()) {
                    StoreItemNote.delete(conn, shop.getId().intValue(), storeItem.getStoreItemId().intValue(),
                            ((Integer) noteIterator.next()).intValue(), false);
                }
                RecordList stockRecords = itemRecord.getList("SklepIstw");
                for (int j = 0; j < stockRecords.size(); j++) {
                    Record row = (Record) stockRecords.get(j);
                    StoreItemStock stock = new StoreItemStock(row);
                    stock.setShopId(shop.getId().intValue());
                    stock.save(inserted, conn, false);
                }
                if (StoreItemAddition.isSupported() && itemRecord.hasField("SklepTowDodatek")) {
                    HashMap additions = new HashMap<>();
                    ResultCursor additionCursor = StoreItemAddition.findAll(conn, shop.getId().intValue(),
                            storeItem.getStoreItemId().intValue(), false);
                    while (additionCursor.next()) {
                        Record row = additionCursor.getRecord();
                        StoreItemAddition addition = new StoreItemAddition(row);
                        additions.put(addition.getKey(), addition);
                    }
                    additionCursor.close();
                    RecordList additionRecords = itemRecord.getList("SklepTowDodatek");
                    for (int j = 0; j < additionRecords.size(); j++) {
                        Record row = (Record) additionRecords.get(j);
                        StoreItemAddition addition = new StoreItemAddition(row);
                        addition.setShopId(shop.getId());
                        // additions whose item is not in the shop yet are kept for later
                        if (StoreItem.exists(conn, shop.getId(), addition.getAddedItemId(), false)) {
                            addition.save(true, conn, false);
                        } else {
                            firstList.add(addition);
                        }
                        additions.remove(addition.getKey());
                    }
                    Iterator additionIterator = additions.keySet().iterator();
                    while (additionIterator.hasNext()) {
                        StoreItemAddition.delete(conn, shop.getId().intValue(), storeItem.getStoreItemId().intValue(),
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

    public void saveItemsFullData(int shopId, RecordList items, ImportContext context) throws Exception {
        DbConnection2 conn = connectionFactory.getConnection();
        StoreItem currentItem = null;
        try {
            conn.beginTransaction();
            for (int i = 0; i < items.size(); i++) {
                currentItem = null;
                Record itemRecord = (Record) items.get(i);
                StoreItem storeItem = new StoreItem(itemRecord);
                currentItem = storeItem;
                Integer storeItemId = null;
                Object previous = null;
                Integer sourceShopId = getIntegerOrNull(itemRecord, "SklepId");
                if (sourceShopId != null && shopMap != null) {
                    ShopInfo shop = getShopInfo(sourceShopId.intValue());
                    OperatorInfo operator = getStore(sourceShopId.intValue());
                    shopId = shop.getId();
                    if (!isBusy()) {
                        storeItemId = findOrCreateProduct(conn, itemRecord, operator.getContractor(), shop);
                    }
                } else {
                    storeItemId = resolveStoreItem(conn, shopId, itemRecord, context).storeItemId;
                }
                storeItem.setStoreItemId(storeItemId);
                storeItem.setShopId(shopId);
                storeItem.setProductId(ColumnMapFactory.toInt(itemRecord.getValue("TowId")));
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
                storeItem.setQuantityInPackage(Decimals.DEFAULT);
                storeItem.setTandem(0);
                RecordList links = itemRecord.getList("Powiazanie");
                if (links.size() > 0) {
                    Record link = (Record) links.get(0);
                    storeItem.setPackagingId(Integer.valueOf(ColumnMapFactory.toInt(link.getValue("OpakId"))));
                    storeItem.setQuantityInPackage(Decimals.valueOf(link.getNumber("IleWOpak")));
                    storeItem.setTandem(link.getInteger("Tandem").intValue());
                }
                // sequences already stored, so that the ones missing from the input can be deleted
                HashMap sequences = new HashMap<>();
                ResultCursor codeCursor = StoreItemCode.findAll(conn, shopId, storeItem.getStoreItemId().intValue(), false);
                while (codeCursor.next()) {
                    sequences.put(codeCursor.getRecord().getInteger("Kolejnosc"), "1");
                }
                codeCursor.close();
                HashMap noteSequences = new HashMap<>();
                ResultCursor noteCursor = StoreItemNote.findAll(conn, shopId, storeItem.getStoreItemId().intValue(), false);
                while (noteCursor.next()) {
                    noteSequences.put(noteCursor.getRecord().getInteger("Kolejnosc"), "1");
                }
                noteCursor.close();
                boolean inserted = storeItem.save(true, conn, false);
                RecordList extraCodes = itemRecord.getList("KodDod");
                int maxSequence = -1;
                for (int j = 0; j < extraCodes.size(); j++) {
                    Record row = (Record) extraCodes.get(j);
                    StoreItemCode code = new StoreItemCode(row);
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
                StoreItemCode mainCode = new StoreItemCode();
                mainCode.setShopId(shopId);
                mainCode.setStoreItemId(storeItem.getStoreItemId().intValue());
                mainCode.setSequence(maxSequence);
                mainCode.setCode(itemRecord.getString("Kod"));
                mainCode.setCodeKind(0);
                mainCode.setShortName(itemRecord.getString("Skrot"));
                mainCode.setPriceLevel(itemRecord.getInteger("PoziomCen").intValue());
                mainCode.setPluPrefix(itemRecord.getInteger("PrefPLU").intValue());
                mainCode.setQuantity(Decimals.DEFAULT);
                if (itemRecord.hasField("KodGlownyCentralny")) {
                    mainCode.setCentralMainCode(itemRecord.getInteger("KodGlownyCentralny"));
                }
                mainCode.save(inserted, conn, false);
                sequences.remove(Integer.valueOf(mainCode.getSequence()));
                Iterator codeIterator = sequences.keySet().iterator();
                while (codeIterator.hasNext()) {
                    StoreItemCode.delete(conn, shopId, storeItem.getStoreItemId().intValue(),
                            ((Integer) codeIterator.next()).intValue(), false);
                }
                RecordList noteRecords = itemRecord.getList("Notatki");
                for (int j = 0; j < noteRecords.size(); j++) {
                    Record row = (Record) noteRecords.get(j);
                    StoreItemNote note = new StoreItemNote(row);
                    note.setShopId(shopId);
                    note.setProductId(ColumnMapFactory.toInt(row.getValue("TowId")));
                    note.save(inserted, conn, false);
                    noteSequences.remove(Integer.valueOf(note.getSequence()));
                }
                Iterator noteIterator = noteSequences.keySet().iterator();
                while (noteIterator.hasNext()) {
                    StoreItemNote.delete(conn, shopId, storeItem.getStoreItemId().intValue(),
                            ((Integer) noteIterator.next()).intValue(), false);
                }
                RecordList stockRecords = itemRecord.getList("Istw");
                for (int j = 0; j < stockRecords.size(); j++) {
                    Record row = (Record) stockRecords.get(j);
                    StoreItemStock stock = new StoreItemStock(row);
                    stock.setShopId(shopId);
                    stock.setProductId(ColumnMapFactory.toInt(row.getValue("TowId")));
                    stock.setWarehouseId(ColumnMapFactory.toInt(row.getValue("MagId")));
                    stock.save(inserted, conn, false);
                }
                if (StoreItemPackaging.isSupported() && itemRecord.hasField("TowOpak")) {
                    HashMap packagings = StoreItemPackaging.loadMap(conn, shopId, storeItem.getStoreItemId().intValue(), false);
                    RecordList packagingRecords = itemRecord.getList("TowOpak");
                    for (int j = 0; j < packagingRecords.size(); j++) {
                        Record row = (Record) packagingRecords.get(j);
                        StoreItemPackaging packaging = new StoreItemPackaging(row);
                        packaging.setShopId(Integer.valueOf(shopId));
                        packaging.setProductId(Integer.valueOf(ColumnMapFactory.toInt(row.getValue("TowId"))));
                        packaging.setPackagingId(Integer.valueOf(ColumnMapFactory.toInt(row.getValue("OpakId"))));
                        // packagings whose item is not in the shop yet are kept for later
                        if (StoreItem.exists(conn, Integer.valueOf(shopId), packaging.getPackagingItemId(), false)) {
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
                if (StoreItemAddition.isSupported() && itemRecord.hasField("TowDodatek")) {
                    HashMap additions = new HashMap<>();
                    ResultCursor additionCursor = StoreItemAddition.findAll(conn, shopId,
                            storeItem.getStoreItemId().intValue(), false);
                    while (additionCursor.next()) {
                        Record row = additionCursor.getRecord();
                        StoreItemAddition addition = new StoreItemAddition(row);
                        additions.put(addition.getKey(), addition);
                    }
                    additionCursor.close();
                    RecordList additionRecords = itemRecord.getList("TowDodatek");
                    for (int j = 0; j < additionRecords.size(); j++) {
                        Record row = (Record) additionRecords.get(j);
                        StoreItemAddition addition = new StoreItemAddition(row);
                        addition.setShopId(Integer.valueOf(shopId));
                        addition.setProductId(Integer.valueOf(ColumnMapFactory.toInt(row.getValue("TowId"))));
                        addition.setAddedItemId(Integer.valueOf(ColumnMapFactory.toInt(row.getValue("DodTowId"))));
                        if (StoreItem.exists(conn, Integer.valueOf(shopId), addition.getAddedItemId(), false)) {
                            addition.save(true, conn, false);
                        } else {
                            firstList.add(addition);
                        }
                        additions.remove(addition.getKey());
                    }
                    Iterator additionIterator = additions.keySet().iterator();
                    while (additionIterator.hasNext()) {
                        StoreItemAddition.delete(conn, shopId, storeItem.getStoreItemId().intValue(),
                                ((Integer) additionIterator.next()).intValue(), false);
                    }
                }
                if (StoreItemLoss.isSupported() && itemRecord.hasField("TowStraty")) {
                    HashMap losses = new HashMap<>();
                    ResultCursor lossCursor = StoreItemLoss.findAll(conn, shopId, storeItem.getStoreItemId().intValue(), false);
                    while (lossCursor.next()) {
                        Record row = lossCursor.getRecord();
                        StoreItemLoss loss = new StoreItemLoss(row);
                        losses.put(loss.getSequence(), loss);
                    }
                    lossCursor.close();
                    RecordList lossRecords = itemRecord.getList("TowStraty");
                    for (int j = 0; j < lossRecords.size(); j++) {
                        Record row = (Record) lossRecords.get(j);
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
                if (StoreItemExcise.isSupported() && itemRecord.hasField("TowAkcyza")) {
                    HashMap excises = new HashMap<>();
                    ResultCursor exciseCursor = StoreItemExcise.findAll(conn, shopId,
                            storeItem.getStoreItemId().intValue(), false);
                    while (exciseCursor.next()) {
                        Record row = exciseCursor.getRecord();
                        StoreItemExcise excise = new StoreItemExcise(row);
                        excises.put(excise.getExciseGroupId(), excise);
                    }
                    exciseCursor.close();
                    RecordList exciseRecords = itemRecord.getList("TowAkcyza");
                    for (int j = 0; j < exciseRecords.size(); j++) {
                        Record row = (Record) exciseRecords.get(j);
                        StoreItemExcise excise = new StoreItemExcise(row);
                        excise.setShopId(Integer.valueOf(shopId));
                        excise.setProductId(Integer.valueOf(ColumnMapFactory.toInt(row.getValue("TowId"))));
                        excise.setExciseGroupId(Integer.valueOf(ColumnMapFactory.toInt(row.getValue("GrAkcId"))));
                        excise.save(true, conn, false);
                        excises.remove(excise.getExciseGroupId());
                    }
                    Iterator exciseIterator = excises.keySet().iterator();
                    while (exciseIterator.hasNext()) {
                        StoreItemExcise.delete(conn, shopId, storeItem.getStoreItemId().intValue(),
                                ((Integer) exciseIterator.next()).intValue(), false);
                    }
                }
                if (StoreItemIntParam.isSupported() && itemRecord.hasField("TowIntParam")) {
                    HashMap params = new HashMap<>();
                    ResultCursor paramCursor = StoreItemIntParam.findAll(conn, shopId,
                            storeItem.getStoreItemId().intValue(), false);
                    while (paramCursor.next()) {
                        Record row = paramCursor.getRecord();
                        StoreItemIntParam param = new StoreItemIntParam(row);
                        params.put(param.getSequence(), param);
                    }
                    paramCursor.close();
                    RecordList paramRecords = itemRecord.getList("TowIntParam");
                    for (int j = 0; j < paramRecords.size(); j++) {
                        Record row = (Record) paramRecords.get(j);
                        StoreItemIntParam param = new StoreItemIntParam(row);
                        param.setShopId(shopId);
                        param.setProductId(ColumnMapFactory.toInt(row.getValue("TowId")));
                        param.save(true, conn, false);
                        params.remove(param.getSequence());
                    }
                    Iterator paramIterator = params.keySet().iterator();
                    while (paramIterator.hasNext()) {
                        StoreItemIntParam.delete(conn, shopId, storeItem.getStoreItemId().intValue(),
                                ((Integer) paramIterator.next()).intValue(), false);
                    }
                }
                if (StoreItemImage.isSupported() && itemRecord.hasField("TowZdjecia")) {
                    HashMap images = StoreItemImage.loadMap(conn, shopId, storeItem.getStoreItemId().intValue(), false);
                    RecordList imageRecords = itemRecord.getList("TowZdjecia");
                    for (int j = 0; j < imageRecords.size(); j++) {
                        Record row = (Record) imageRecords.get(j);
                        StoreItemImage image = new StoreItemImage(row);
                        image.setShopId(shopId);
                        image.setResourceId(ColumnMapFactory.toId(row.getValue("ZasobId")));
                        image.setStoreItemId(storeItem.getStoreItemId().intValue());
                        image.save(true, conn, false);
                        images.remove(image.getSequence());
                    }
                    Iterator imageIterator = images.keySet().iterator();
                    while (imageIterator.hasNext()) {
                        StoreItemImage.delete(conn, shopId, storeItem.getStoreItemId().intValue(),
                                ((Integer) imageIterator.next()).intValue(), false);
                    }
                }
                if (StoreItemParWise.isSupported() && itemRecord.hasField("TowParWiseBase")) {
                    HashMap parWiseItems = StoreItemParWise.loadMap(conn, shopId, storeItem.getStoreItemId().intValue(), false);
                    RecordList parWiseRecords = itemRecord.getList("TowParWiseBase");
                    for (int j = 0; j < parWiseRecords.size(); j++) {
                        Record row = (Record) parWiseRecords.get(j);
                        StoreItemParWise parWise = new StoreItemParWise(row);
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
                        StoreItemParWise.delete(conn, shopId, storeItem.getStoreItemId().intValue(),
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

    public void saveStocks(int shopId, RecordList stocks) throws Exception {
        DbConnection2 conn = connectionFactory.getConnection();
        try {
            conn.beginTransaction();
            int productId = -1;
            for (int i = 0; i < stocks.size(); i++) {
                Record row = (Record) stocks.get(i);
                StoreItemStock stock = new StoreItemStock(row);
                stock.setShopId(shopId);
                productId = ColumnMapFactory.toInt(row.getValue("TowId"));
                stock.setProductId(ColumnMapFactory.toInt(row.getValue("TowId")));
                stock.setWarehouseId(ColumnMapFactory.toInt(row.getValue("MagId")));
                stock.save(true, conn, false);
            }
            if (productId != -1) {
                StoreItem.refresh(conn, shopId, productId, false);
            }
            conn.commit();
        } catch (Throwable e) {
            conn.rollback();
            throw new Exception(e.getMessage(), e);
        } finally {
            conn.close();
        }
    }

    public void savePrices(int shopId, RecordList prices) throws Exception {
        DbConnection2 conn = connectionFactory.getConnection();
        try {
            conn.beginTransaction();
            for (int i = 0; i < prices.size(); i++) {
                Record row = (Record) prices.get(i);
                StoreItem item = new StoreItem();
                item.initialize();
                item.setShopId(shopId);
                item.setProductId(ColumnMapFactory.toInt(row.getValue("TowId")));
                item.setBookPrice(Decimals.valueOf(row.getNumber("CenaEw")));
                item.setRetailPrice(Decimals.valueOf(row.getNumber("CenaDet")));
                item.setWholesalePrice(Decimals.valueOf(row.getNumber("CenaHurt")));
                item.setNightPrice(Decimals.valueOf(row.getNumber("CenaNoc")));
                item.setExtraPrice(Decimals.valueOf(row.getNumber("CenaDod")));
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

    public void saveExciseGroups(int shopId, RecordList groups) throws Exception {
        if (!ShopExciseGroup.isSupported()) {
            return;
        }
        DbConnection2 conn = connectionFactory.getConnection();
        try {
            conn.beginTransaction();
            for (int i = 0; i < groups.size(); i++) {
                Record row = (Record) groups.get(i);
                ShopExciseGroup group = new ShopExciseGroup(row);
                Integer sourceShopId = getIntegerOrNull(row, "SklepId");
                if (sourceShopId != null && shopMap != null) {
                    shopId = getShopInfo(sourceShopId.intValue()).getId();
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
}
