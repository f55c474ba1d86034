package pl.com.galnolix.pcm72.pcmrepl;
import java.util.ArrayList;
import java.util.HashMap;
import unnamed.BatchProfile;
import unnamed.CodeGenerator;
import unnamed.ColumnMapFactory;
import unnamed.ConnectionFactory;
import unnamed.DataException;
import unnamed.DataList;
import unnamed.DataMap;
import unnamed.DataType;
import unnamed.DateTimeValue;
import unnamed.DateUtils;
import unnamed.DbCommitFailure;
import unnamed.DbConnection2;
import unnamed.DbException;
import unnamed.DbHelper;
import unnamed.DetailSet;
import unnamed.ProfileSettings;
import unnamed.Record;
import unnamed.ReplicationContext;
import unnamed.ResultCursor;
import unnamed.ScheduleCycleFeature;
import unnamed.ScheduleLinkType;
import unnamed.Shop;
import unnamed.ShopResource;
import unnamed.ShopRolePermission;
import unnamed.StoreAccess;
import unnamed.StoreItemPackaging;
import unnamed.UpdateHandler;

public class ReplicationService {

    private ReplicationContext context = null;
    private HashMap entryMap = new HashMap<>();
    private HashMap indexMap = new HashMap<>();
    private boolean initialized = false;
    HashMap cache = null;
    HashMap lookupMap = null;
    private HashMap shopMap = null;
    private ProfileSettings profileSettings = null;
    private int currentDay = -1;
    private Shop currentShop = null;
    private CodeGenerator codeGenerator = null;
    private ArrayList ediFiles = null;
    private ConnectionFactory connectionFactory = null;

	public Record getRoles(int shopId, int lastRoleId) throws DbException {
		int pageLimit = 500;
        ResultCursor cursor = null;
        DbConnection2 conn = null;        
        try {
            conn = connectionFactory.getConnection();
            String sql1 = DbHelper.limitRows(conn, pageLimit, 
            		"select SR.* from SklepRola SR where SR.SklepId = :dSklepId and SR.SklepRolaId > :dOstRolaId order by SR.SklepRolaId");
            
            String sql2 = "select sru.* from SklepRolaUprawnienie sru join SklepRola on (sru.SklepId=SklepRola.SklepId and sru.SklepRolaId = SklepRola.SklepRolaId)  where SklepRola.SklepId=:dSklepId and SklepRola.SklepRolaId>:dOstRolaId order by sru.SklepRolaId";
            
            ArrayList params = DbHelper.newParamList();
            params.add(DbHelper.param("dOstRolaId", lastRoleId));
            params.add(DbHelper.param("dSklepId", shopId));

            String keyFields[] = { "SklepRolaId" };
            DetailSet detail = new DetailSet();
            detail.setKeyFields(keyFields);

            ColumnMapFactory.emptyCursor();
            if (ShopRolePermission.isTableExists()) {
                detail.addDetail("SklepRolaUprawnienie", DbHelper.openCursor(connectionFactory.getConnection(), sql2, 
                		params, (UpdateHandler) null, false));                
            }

            cursor = DbHelper.openCursor(connectionFactory.getConnection(), sql1, 
            		params, detail, false);

            DataMap result = new DataMap();
            DataList rows = new DataList(DataType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }

            cursor.close();
            cursor = null;

            // a page shorter than the limit is the last one
            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }
            result.put("CzyOstatnia", last);
            result.put("SklepRola", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (conn != null) conn.release();
            if (cursor != null) cursor.close();
        }
    }

	public Record getUsers(int shopId, int lastUserId) throws DbException {
		int pageLimit = 500;
        ResultCursor cursor = null;
        DbConnection2 conn = null;
        
        try {
            conn = connectionFactory.getConnection();

            StringBuilder sb = new StringBuilder();
            String sql1 = DbHelper.limitRows(conn, pageLimit,
            	"select SU.* from SklepUzytkownik SU where SU.SklepId = :dSklepId and SU.SklepUzId > :dOstUzId order by SU.SklepUzId");

            sb.setLength(0);
            sb.append(DbHelper.limitRows(conn, pageLimit,
            	"select SklepUzId from SklepUzytkownik where SUU.SklepUzId=SklepUzId and SklepId = :dSklepId1 and SklepUzId > :dOstUzId order by SklepUzId"));
            
            String sql2 = "select *  from SklepUprawnienie SUU where SUU.SklepId = :dSklepId and exists (" 
            	+ sb.toString() + ") order by SklepUzId";

            sb.setLength(0);
            sb.append(DbHelper.limitRows(conn, pageLimit,
            		"select SklepUzId from SklepUzytkownik where SPU.SklepUzId=SklepUzId and SklepId = :dSklepId1 and SklepUzId > :dOstUzId order by SklepUzId"));
            
            String sql3 = "select *  from SklepPowiazanieUz SPU where  SPU.SklepId = :dSklepId and exists ("
            	+ sb.toString() + ") order by SklepUzId";
            
            sb.setLength(0);
            sb.append(DbHelper.limitRows(conn, pageLimit,
            		"select SklepUzId from SklepUzytkownik where SZ.Id=SklepUzId and SklepId = :dSklepId1 and SklepUzId > :dOstUzId order by SklepUzId"));
            String sql4 = "select Id as SklepUzId, SZ.*  from SklepZasob SZ where Tabela=1067 and  SklepId = :dSklepId and exists ("
            	+ sb.toString() + ") order by Id";
            
            ArrayList params = DbHelper.newParamList();
            params.add(DbHelper.param("dOstUzId", lastUserId));
            params.add(DbHelper.param("dSklepId", shopId));
            params.add(DbHelper.param("dSklepId1", shopId));
            
            String keyFields[] = { "SklepUzId" };
            DetailSet detail = new DetailSet();
            detail.setKeyFields(keyFields);            
            detail.addDetail("SklepUprawnienie", DbHelper.openCursor(conn, sql2, params, (UpdateHandler) null, false));                
            detail.addDetail("SklepPowiazanieUz", DbHelper.openCursor(conn, sql3, params, (UpdateHandler) null, false));                
            
            if (ShopResource.isInitialized()) {
                detail.addDetail("SklepZasob", DbHelper.openCursor(conn, sql4, params, (UpdateHandler) null, false));
            }

            cursor = DbHelper.openCursor(connectionFactory.getConnection(), sql1, params, detail, false);

            DataMap result = new DataMap();
            DataList rows = new DataList(DataType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }
            cursor.close();
            cursor = null;

            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }
            result.put("CzyOstatnia", last);
            result.put("SklepUzytkownicy", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (conn != null) conn.release();
            if (cursor != null) cursor.close();
        }
    }

	public Record getGoods(int shopId, int lastGoodId) throws DbException {
		int pageLimit = 500;
        ResultCursor cursor = null;

		try {
            String sql1 = DbHelper.limitRowsAutoClose(connectionFactory.getConnection(), pageLimit, true,
            	"select ST.* from SklepTowar ST where ST.SklepId = :dSklepId and ST.SklepTowId > :dOstTowId order by ST.SklepTowId");

            StringBuilder sb = new StringBuilder();
            sb.append(DbHelper.limitRowsAutoClose(connectionFactory.getConnection(), pageLimit, true,
            	"select SklepTowId from SklepTowar ST1 where STK.SklepTowId=ST1.SklepTowId and ST1.SklepId = :dSklepId1 and ST1.SklepTowId>:dOstTowId order by ST1.SklepTowId"));

            String sql2 = "select STK.* from SklepTowKod STK  join SklepTowar ST on (ST.SklepId=STK.SklepId and ST.SklepTowId=STK.SklepTowId)  where STK.SklepId = :dSklepId and exists ("
              + sb.toString() + ")  order by STK.SklepTowId";
            
            String sql3 = "select STK.* from SklepNotatki STK  join SklepTowar ST on (ST.SklepId=STK.SklepId and ST.SklepTowId=STK.SklepTowId)  where STK.SklepId = :dSklepId and exists ("
                + sb.toString() + ")  order by STK.SklepTowId";

            String sql4 = "select STK.* from SklepIstw STK  join SklepTowar ST on (ST.SklepId=STK.SklepId and ST.SklepTowId=STK.SklepTowId)  where STK.SklepId = :dSklepId and exists ("
            	    + sb.toString() + ")  order by STK.SklepTowId";
            
            String sql5 = "select STK.* from SklepTowOpak STK  join SklepTowar ST on (ST.SklepId=STK.SklepId and ST.SklepTowId=STK.SklepTowId)  where STK.SklepId = :dSklepId and exists ("
                + sb.toString() + ")  order by STK.SklepTowId";

            String keyFields[] = { "SklepTowId" };
            DetailSet detail = new DetailSet();
            detail.setKeyFields(keyFields);

            ArrayList params = DbHelper.newParamList();            
            params.add(DbHelper.param("dOstTowId", lastGoodId));
            params.add(DbHelper.param("dSklepId", shopId));
            params.add(DbHelper.param("dSklepId1", shopId));
            detail.addDetail("TowKod", DbHelper.openCursor(connectionFactory.getConnection(), sql2, params, (UpdateHandler) null, true));
            detail.addDetail("Notatki", DbHelper.openCursor(connectionFactory.getConnection(), sql3, params, (UpdateHandler) null, true));
            detail.addDetail("Istw", DbHelper.openCursor(connectionFactory.getConnection(), sql4, params, (UpdateHandler) null, true));
            if (StoreItemPackaging.isTableExists()) {
            	detail.addDetail("SklepTowOpak", DbHelper.openCursor(connectionFactory.getConnection(), sql5, params, (UpdateHandler) null, true));
            }	

            cursor = DbHelper.openCursor(connectionFactory.getConnection(), sql1, params, detail, true);

            DataList rows = new DataList(DataType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }
            cursor.close();
            cursor = null;

            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }

            DataMap result = new DataMap();
            result.put("CzyOstatnia", last);
            result.put("Towary", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

	public Record getWarehouses(int shopId, int lastId) throws DbException {
		int pageLimit = 500;
        ResultCursor cursor = null;

		try {
            String sql1 = DbHelper.limitRowsAutoClose(connectionFactory.getConnection(), pageLimit, true,
            	"select * from SklepMagazyn where SklepId = :dSklepId and SklepMagId > :dOstMagId order by SklepMagId");

            ArrayList params = DbHelper.newParamList();
            params.add(DbHelper.param("dOstMagId", lastId));
            params.add(DbHelper.param("dSklepId", shopId));

            cursor = DbHelper.openCursor(connectionFactory.getConnection(), sql1, params, (UpdateHandler) null, true);

            DataMap result = new DataMap();
            DataList rows = new DataList(DataType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }
            cursor.close();
            cursor = null;

            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }
            result.put("CzyOstatnia", last);
            result.put("Magazyny", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

	public Record getCashRegisters(int shopId, int lastId) throws DbException {
		int pageLimit = 500;
        ResultCursor cursor = null;

		try {
            String sql1 = DbHelper.limitRowsAutoClose(connectionFactory.getConnection(), pageLimit, true,
            	"select * from SklepKasa where SklepId = :dSklepId and SklepKasaId > :dOstKasaId order by SklepKasaId");

            ArrayList params = DbHelper.newParamList();
            params.add(DbHelper.param("dOstKasaId", lastId));
            params.add(DbHelper.param("dSklepId", shopId));

            cursor = DbHelper.openCursor(connectionFactory.getConnection(), sql1, params, (UpdateHandler) null, true);

            DataMap result = new DataMap();
            DataList rows = new DataList(DataType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }
            cursor.close();
            cursor = null;

            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }
            result.put("CzyOstatnia", last);
            result.put("Kasy", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

	public Record getPanelRoles(DateTimeValue date, int lastId, boolean typeZero, boolean typeOne) throws DbException {
		int pageLimit = 500;
        DbConnection2 conn = null;

		try {
            conn = connectionFactory.getConnection();

            StringBuilder sb = new StringBuilder();            
            String sql1, sql2;
            
            String typeClause = "";
            if(typeZero && typeOne){
            	// nic nie wpisuj
            } else {
            	if(typeZero) {
            		typeClause = " and Typ = 0";
            	} 

            	if(typeOne) {
            		typeClause = " and Typ = 1";
            	} 
            }
            sb.append(DbHelper.limitRows(conn, pageLimit, 
	            "select *  from Rola where Zmiana > :dZmiana and RolaId > :dOstId " + typeClause + " order by RolaId"));
	        sql2 = "select * from RolaUprawnienie where RolaId in " +
	        	"(select RolaId from Rola where Zmiana>:dZmiana and RolaId > :dOstId " + typeClause + ") order by RolaId";
            sql1 = sb.toString();

            ArrayList params = DbHelper.newParamList();
            params.add(DbHelper.param("dZmiana", date.getValue()));
            params.add(DbHelper.param("dOstId", lastId));

            String keyFields[] = { "RolaId" };
            DetailSet detail = new DetailSet();
            detail.setKeyFields(keyFields);

            ResultCursor cursor = ColumnMapFactory.emptyCursor();
            if (StoreAccess.isTableAvailable()) {
                cursor = DbHelper.openCursor(conn, sql2, params, (UpdateHandler) null, false);
            }
            detail.addDetail("RolaUprawnienie", cursor);

            cursor = DbHelper.openCursor(conn, sql1, params, detail, false);

            DataMap result = new DataMap();
            DataList rows = new DataList(DataType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }
            cursor.close();
            cursor = null;

            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }
            result.put("CzyOstatnia", last);
            result.put("Role", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (conn != null) conn.release();
        }
    }

	public Record getUzNaSklepUsers(DateTimeValue date, int lastId, int shopId, boolean withIcons) throws DbException {
		int pageLimit = 500;
        DbConnection2 conn = null;
		
		try {
            conn = connectionFactory.getConnection();

            StringBuilder sb1 = new StringBuilder();
            String sql1, sql2, sql3;

    		sb1.append(DbHelper.limitRows(conn, pageLimit, 
                "select *  from UzNaSklep where SklepId = :dSklepId and Zmiana > :dZmiana and UzNSId> :dOstId order by UzNSId"));
    		sql1 = sb1.toString();        

    		sb1.setLength(0);
	        sb1.append(DbHelper.limitRows(conn, pageLimit,
	            "select UzNSId from UzNaSklep where U.UzNSId=UzNSId and SklepId = :dSklepId and Zmiana > :dZmiana and UzNSId> :dOstId order by UzNSId"));

            StringBuilder sb = new StringBuilder();
            sb.append("select *  from UprawnienieNaSklep U where exists (");
            sb.append(sb1.toString());
            sb.append(") order by UzNSId");
            sql2 = sb.toString();

	        sb.setLength(0);
	        sb.append("select *  from PowiazanieUzNaSklep U where exists (");
            sb.append(sb1.toString());
            sb.append(") order by UzNSId");
            sql3 = sb.toString();
            
            sb1.setLength(0);
	        sb1.append(DbHelper.limitRows(conn, pageLimit, 
                "select UzNSId from UzNaSklep where U.Id=UzNSId and SklepId = :dSklepId and Zmiana > :dZmiana and UzNSId> :dOstId order by UzNSId"));
            
            String sql4 = "select Id as UzNSId, U.*  from Zasob U where Tabela=1069 and exists (" + sb1.toString() + ") order by Id";
            String sql5 = "select Id as UzNSId, U.*  from Zasob U where Tabela=2007 and exists (" + sb1.toString() + ") order by Id";
            

            ArrayList params = DbHelper.newParamList();
            params.add(DbHelper.param("dSklepId", shopId));
            params.add(DbHelper.param("dZmiana", date.getValue()));
            params.add(DbHelper.param("dOstId", lastId));

            String keyFields[] = { "UzNSId" };
            DetailSet detail = new DetailSet();
            detail.setKeyFields(keyFields);

            detail.addDetail("UprawnienieNaSklep", DbHelper.openCursor(conn, sql2, params, (UpdateHandler) null, false));
            detail.addDetail("PowiazanieUzNaSklep", DbHelper.openCursor(conn, sql3, params, (UpdateHandler) null, false));            
            detail.addDetail("Zasob", DbHelper.openCursor(conn, sql4, params, (UpdateHandler) null, false));
            
            if(withIcons) {
            	detail.addDetail("IkonyPaskaNarz", DbHelper.openCursor(conn, sql5, params, (UpdateHandler) null, false));
            }
            ResultCursor cursor = DbHelper.openCursor(conn, sql1, params, detail, false);

            DataMap result = new DataMap();
            DataList rows = new DataList(DataType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }
            cursor.close();
            cursor = null;

            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }
            result.put("CzyOstatnia", last);
            result.put("Uzytkownicy", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (conn != null) conn.release();
        }
    }

	public Record getPanels(DateTimeValue date, int lastId, int shopId) throws DbException {
		int pageLimit = 500;
        DbConnection2 conn = null;

		try {
            conn = connectionFactory.getConnection();

            StringBuilder sb1 = new StringBuilder();
            String sql1, sql2;

            sb1.append(DbHelper.limitRows(conn, pageLimit, 
            	"select p.*  from Panel p join UzNaSklep u on (p.UzNSId is not null and u.UzNSId=p.UzNSId) where u.SklepId = :dSklepId and p.Zmiana > :dZmiana and PanelId> :dOstId order by PanelId"));
            sql1 = sb1.toString();        

	        sb1.setLength(0);
            sb1.append(DbHelper.limitRows(conn, pageLimit,
            	"select PanelId  from Panel p join UzNaSklep u on (p.UzNSId is not null and u.UzNSId=p.UzNSId) where pp.PanelId=p.PanelId and u.SklepId = :dSklepId and p.Zmiana > :dZmiana and PanelId> :dOstId order by PanelId"));

            StringBuilder sb = new StringBuilder();
            sb.append("select * from PanelParam pp where exists (");
            sb.append(sb1.toString());
            sb.append(") order by PanelId");
            sql2 = sb.toString();	        

            ArrayList params = DbHelper.newParamList();
            params.add(DbHelper.param("dSklepId", shopId));
            params.add(DbHelper.param("dZmiana", date.getValue()));
            params.add(DbHelper.param("dOstId", lastId));

            String keyFields[] = { "PanelId" };
            DetailSet detail = new DetailSet();
            detail.setKeyFields(keyFields);
            detail.addDetail("PanelParam", DbHelper.openCursor(conn, sql2, params, (UpdateHandler) null, false));
            
            ResultCursor cursor = DbHelper.openCursor(conn, sql1, params, detail, false);

            DataMap result = new DataMap();
            DataList rows = new DataList(DataType.STRUCT);
            while (cursor.next()) {
                rows.add(cursor.current());
                if (rows.size() >= pageLimit) break;
            }
            cursor.close();
            cursor = null;

            boolean last = false;
            if (rows.size() < pageLimit) {
                last = true;
            }
            result.put("CzyOstatnia", last);
            result.put("Panel", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (conn != null) conn.release();
        }
    }

	public Record getProfileParts() throws DbException {
        try {
            DataMap result = new DataMap();

            DataList rows = new DataList(DataType.STRUCT);
            for (int i = 0; i < ediFiles.size(); i++) {
                rows.add(((BatchProfile) ediFiles.get(i)).toDataMap());
            }

            result.put("ProfilePartii", rows);

            return result;
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        }
    }

	public ResultCursor getHarmonogramEntries(DateTimeValue dt, int harmId, int shopId) throws DbException {
        try {
            DateTimeValue maxWaznaDo = DateUtils.now();
            maxWaznaDo.shift(7);
                       
            String sql1 = "select HarmWpis.*  from HarmWpis where WaznyDo>:dWaznyDo and (Zmiana > :dZmiana or HarmId > :dHarmId) order by HarmId";
            if (ScheduleCycleFeature.isEnabled()) {
                sql1 = "select HarmWpis.*, (select Znaczenie from HarmHarm where HarmHarm.HarmId = HarmWpis.HarmId and HarmHarm.Znaczenie = :dZnaczenie) as ZnaczenieHarm  from HarmWpis where WaznyDo>:dWaznyDo and (Zmiana > :dZmiana or HarmId > :dHarmId) order by HarmId";
            }

            String sql2 = "select Id as HarmId, Sciezka from Zasob where Tabela = " + Integer.toString(1021)
            	+ " and Typ like 'Sklepy%' order by Id";

            ArrayList params = DbHelper.newParamList();
            params.add(DbHelper.param("dSklepId", shopId));
            params.add(DbHelper.param("dZmiana", dt.getValue()));
            params.add(DbHelper.param("dHarmId", harmId));
            params.add(DbHelper.param("dWaznyDo", maxWaznaDo.getValue()));
            params.add(DbHelper.param("dZnaczenie", ScheduleLinkType.hhpPowiazanieHarmCykl.getCode()));

            String keyFields[] = {"HarmId"};
            DbConnection2 conn = connectionFactory.getConnection();

            ScheduleEntryHandler detail = new ScheduleEntryHandler(this, shopId, conn);
            detail.setKeyFields(keyFields);
            detail.addDetail("Sklepy", DbHelper.openCursor(connectionFactory.getConnection(), sql2, params, (UpdateHandler) null, true));

            ResultCursor cursor1 = DbHelper.openCursor(conn, sql1, params, detail, true);
            return cursor1;
        } catch (DbException dbEx) {
            throw new DbException(dbEx.getMessage(), dbEx);
        } catch (DbCommitFailure commitEx) {
            throw new DbException(commitEx.getMessage(), commitEx);
        }
    }

	public Record getHarmPrices(int harmId, int i, int lastTowId) throws DbException {
        ResultCursor cursor = null;
        int pageLimit = 500;
        
	  try {
            try {
                String sql1 = DbHelper.limitRowsAutoClose(connectionFactory.getConnection(), pageLimit, true, 
                	"select *  from HarmCeny where HarmId = :dHarmId and TowId > :dTowId order by TowId");

                ArrayList params = DbHelper.newParamList();
                params.add(DbHelper.param("dHarmId", harmId));
                params.add(DbHelper.param("dTowId", lastTowId));

                cursor = DbHelper.openCursor(connectionFactory.getConnection(), sql1, params, (UpdateHandler) null, true);

                DataMap result = new DataMap();
                DataList rows = new DataList(DataType.STRUCT);
                while (cursor.next()) {
                    rows.add(cursor.current());
                    if (rows.size() >= pageLimit) break;
                }
                cursor.close();
                cursor = null;

                boolean last = false;
                if (rows.size() < pageLimit) {
                    last = true;
                }
                result.put("CzyOstatnia", last);
                result.put("HarmCeny", rows);

                return result;
            } catch (DbException dbEx) {
                throw new DbException(dbEx.getMessage(), dbEx);
            } catch (DbCommitFailure commitEx) {
                throw new DbException(commitEx.getMessage(), commitEx);
            } catch (DataException dataEx) {
                throw new DbException(dataEx.getMessage(), dataEx);
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }
	
}
