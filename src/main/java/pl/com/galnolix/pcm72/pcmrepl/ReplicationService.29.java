package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import unnamed.Shop;
import unnamed.StoreFlags;
import unnamed.StoreFormConsent;
import unnamed.ShopWarehouseOpeningValue;
import unnamed.ShopWarehouseOpeningValueDetail;
import unnamed.StockPairMap;
import unnamed.ShopTextAgreement;
import unnamed.ShopItem;
import unnamed.ShopOsType;
import unnamed.ShopConsent;
import unnamed.ExciseTable;
import unnamed.ShopProductLink;
import unnamed.FeatureFlags;
import unnamed.ProfileSettings;
import unnamed.CodeGenerator;
import unnamed.ReplicationSettings;
import unnamed.ImportOptions;
import unnamed.ConnectionFactory;
import unnamed.DbConnection;
import unnamed.DataAccessException;
import unnamed.DbUtil;
import unnamed.JsonArray;
import unnamed.ResultMap;
import unnamed.DetailSet;
import unnamed.ResultCursor;
import unnamed.JsonException;
import unnamed.DbValues;
import unnamed.QueryOptions;
import unnamed.DataRecord;
import unnamed.JsonType;
import unnamed.DataRecordList;
import unnamed.DateTimeValue;
import unnamed.DbException;

public class ReplicationService {

    private StockPairMap stockPairMap = null;
    private Integer cachedId = null;
    HashMap idMap = null;
    HashMap codeMap = null;
    private HashMap shopMap = null;
    private ArrayList shopList = null;
    private CodeGenerator codeGenerator = null;
    private ReplicationSettings replicationSettings = null;
    private ImportOptions importOptions = null;
    private ProfileSettings profileSettings = null;
    private ConnectionFactory connectionFactory = null;

    public void assignSklepTowarIds(DataRecordList dataToSave) throws Exception {
        DbConnection conn = null;
        try {
            conn = connectionFactory.connect();
            conn.begin();
            for (int i = 0; i < dataToSave.size(); i++) {
                DataRecord row = (DataRecord) dataToSave.get(i);
                ShopProductLink sklepTowar = new ShopProductLink(row);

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

    private HashMap cache = new HashMap();
    private int currentStoreId = -1;

    public DataRecord fetchGrupyAkcyzowe(DateTimeValue zmiana, int ostGrAkcId) throws DbException {
        int maxRecordCount = 500;
        ResultCursor rs = null;
        try {
            ResultMap arg = new ResultMap();
            JsonArray grupyAkcyzowe = new JsonArray(JsonType.STRUCT);
            if (FeatureFlags.isSupported()) {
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

    private HashMap idByNameCache = new HashMap();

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

}
