package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import unnamed.AppLogger;
import unnamed.AttributeKind;
import unnamed.ConnectionFactory;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.DbConnection;
import unnamed.DbValues;
import unnamed.KontrOpis;
import unnamed.Kontrahent;
import unnamed.ResultCursor;
import unnamed.ResultMap;
import unnamed.Shop;
import unnamed.ShopCurrency;
import unnamed.ShopDocumentItem;
import unnamed.ShopItem;
import unnamed.ShopPartStockDetail;
import unnamed.ShopPayment;
import unnamed.ShopPrintMagSplit;
import unnamed.ShopRegister;
import unnamed.ShopRole;
import unnamed.ShopRolePermission;
import unnamed.ShopStockBatch;
import unnamed.StockPairMap;
import unnamed.StoreWarehouse;
import unnamed.WalutaLookup;

public class ReplicationService {

    private StockPairMap session = null;
    private Integer currentShopId = null;
    private HashMap recordCache = new HashMap();
    private HashMap accountsByKey = new HashMap();
    private boolean initialized = false;
    HashMap cache = null;
    HashMap lookupMap = null;
    private ShopPrintMagSplit assortmentLinks = null;
    private ArrayList recordList = new ArrayList();
    private ArrayList storeList = null;
    private Shop currentShop = null;
    private boolean busy = false;
    private AppLogger transLog = null;
    private ConnectionFactory connectionFactory = null;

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
                    transLog.log(Level.INFO, "[zapiszPrtMagDuzaZeSklepuRozliczenia] BrakSklepId=" + assortmentLinks.getShopId() + ", " + "BrakDokId=" + assortmentLinks.getShopDocId() + ", " + "BrakKolejnosc=" + assortmentLinks.getOrder());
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
                    transLog.log(Level.INFO, "[zapiszPrtMagDuzaZeSklepuRozliczenia] BrakSklepId=" + assortmentLinks.getShopId() + ", " + "BrakDokId=" + assortmentLinks.getShopDocId() + ", " + "BrakKolejnosc=" + assortmentLinks.getOrder());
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

    private int currentId = -1;
    private int currentStoreId = -1;
    private HashMap shopMap = null;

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
                    transLog.log(Level.INFO, "Numer seryjny sklepu w bazie podcentrali: " + serialNumber + " nie jest unikalny");
                    throw new Exception("Numer seryjny sklepu w bazie podcentrali: " + serialNumber + " nie jest unikalny");
                }

                DbConnection con = connectionFactory.getConnection();
                try {
                    Shop shop = Shop.findActiveBySerial(con, serialNumber, mmSerialNumber, false);
                    if (shop == null) {
                        if (mmSerialNumber.length() > 0) {
                            transLog.log(Level.INFO, "Brak aktywnego sklepu dla numeru seryjnego " + serialNumber + " i numeru seryjnego centrali MM " + mmSerialNumber);
                        } else {
                            transLog.log(Level.INFO, "Brak aktywnego sklepu dla numeru seryjnego " + serialNumber);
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
                                transLog.log(Level.INFO, "Blad odczytu SklepId KontrId: " + shop.getId());
                                throw new Exception("Blad odczytu SklepId KontrId: " + shop.getId());
                            }
                            if (ShopId.compareTo(shopId) != 0) {
                                transLog.log(Level.INFO, "Wykryto zmiane SklepId sklepu w podcentrali dla numeru seryjnego: " + serialNumber + ", bylo: " + shopId + ", jest: " + ShopId);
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
                    WalutaLookup rec2 = new WalutaLookup(rec.getCode(false));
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
}
