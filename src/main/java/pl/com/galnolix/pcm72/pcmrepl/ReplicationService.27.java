package pl.com.galnolix.pcm72.pcmrepl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import lombok.SneakyThrows;
import unnamed.StoreRole;
import unnamed.Shop;
import unnamed.StoreFlags;
import unnamed.ShopPanel;
import unnamed.ShopPanelParam;
import unnamed.ShopPrintMagSplit;
import unnamed.StockPairMap;
import unnamed.StockHelper;
import unnamed.StorePermission;
import unnamed.StoreUser;
import unnamed.ConnectionFactory;
import unnamed.DbType;
import unnamed.DbConnection;
import unnamed.DbUtil;
import unnamed.ResultCursor;
import unnamed.JsonException;
import unnamed.DbValues;
import unnamed.DataRecord;
import unnamed.DataRecordList;
import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.DbConfig;
import unnamed.ExchangeNotice;
import unnamed.AppLogger;
import unnamed.ConfigReader;
import unnamed.ConfigKeys;
import unnamed.ReplicationSettings;
import unnamed.Kontrahent;
import unnamed.ImportOptions;

public class ReplicationService {

    private StockPairMap session = null;
    private Integer currentId = null;
    private int currentStoreId = -1;
    HashMap cache = null;
    HashMap lookupMap = null;
    private ShopPrintMagSplit assortmentLinks = null;
    private HashMap shopMap = null;
    private ArrayList pendingItems = new ArrayList();
    private ArrayList pendingItems2 = null;
    private HashMap documentsByKey = null;
    private int counter = 0;
    private int errorCount = 0;

    private Shop currentShop = null;
    private Kontrahent context2 = null;
    private ReplicationSettings settings = null;
    private ImportOptions contractFields = null;
    private StockHelper codeGenerator = null;

    private String ediImportDir = "";
    private String ediExportDir = "";
    private String comment = "";
    private String dateFormat = "";
    private boolean fullSyncMode = false;
    private boolean busy = false;
    private boolean allowCreate = false;
    private boolean allowUpdate = false;
    private boolean forceFlag = false;
    private ServerFeatureFlags buffer = new ServerFeatureFlags();
    private boolean busy2 = false;
    private boolean autoClose = false;
    private ArrayList ediFiles = null;
    private DateTimeValue closingDate = null;

    private DbConfig context = null;
    private AppLogger logger = null;
    private ConnectionFactory connectionFactory = null;
    private ArrayList attributeList = null;

    private ArrayList closedDays = new ArrayList();

    private ArrayList pendingPackLinks = new ArrayList();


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
                codeGenerator = new StockHelper();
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
}
