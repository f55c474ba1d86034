package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import unnamed.AppLogger;
import unnamed.AttributeKind;
import unnamed.ConfigReader;
import unnamed.ConnectionFactory;
import unnamed.DataRecord;
import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.DbConnection;
import unnamed.DbConnectionInfo;
import unnamed.DbException;
import unnamed.DbUtil;
import unnamed.ImportOptions;
import unnamed.JsonArray;
import unnamed.JsonType;
import unnamed.Kontrahent;
import unnamed.KontrOpis;
import unnamed.ProfileSettings;
import unnamed.ReplicationBlock;
import unnamed.ReplicationSettings;
import unnamed.ResultCursor;
import unnamed.ResultMap;
import unnamed.SalesDocument;
import unnamed.Shop;
import unnamed.ShopItem;
import unnamed.StoreContractor;
import unnamed.StoreFlags;

public class ReplicationService {

  private Integer currentId = null;
  private boolean initialized = false;
  HashMap cache = null;
  HashMap lookupMap = null;
  private HashMap shopMap = null;
  private ArrayList pendingItems2 = null;
  private int counter = 0;
  private ProfileSettings profileSettings = null;
  private int currentDay = -1;

  private Shop currentShop = null;
  private Kontrahent context2 = null;

  private ReplicationSettings settings = null;
  private ImportOptions contractFields = null;

  private String ediImportDir = "";
  private String ediExportDir = "";
  private String comment = "";
  private String dateFormat = "";

  private boolean fullSyncMode = false;
  private boolean busy = false;
  private boolean allowCreate = false;
  private boolean forceFlag = false;

  private ServerFeatureFlags buffer = new ServerFeatureFlags();

  private boolean busy2 = false;
  private DateTimeValue closingDate = null;

  private String lastError = "";

  private boolean centralCodesDisabled = false;
  private boolean clearRegisterNumber = false;
  private boolean forceRegulSync = false;

  private DbConnectionInfo cTok = null;
  private boolean changed = false;

  private AppLogger logger = null;

  private ConnectionFactory connectionFactory = null;
  private ArrayList pendingPackLinks = new ArrayList();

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
      map1.put("WeryfikacjaDokOstDokId", getVerifyDocLastId());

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
      res.put("MaxSklepDokId", SalesDocument.findMaxDocId(connectionFactory.openConnection(), currentShop.getId(), true));
      if (settings.imposesCorrectionReasons()) {
        res.put("PowodyKorektyDok", powodyKoreky);
      }
      if (hasLoyaltyPointsModuleFlag()) {
        res.put("EksportNazwAsortBazowych", hasLoyaltyPointsModuleFlag());
      }

      res.put("KasowacNrRej", clearRegisterNumber);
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
}
