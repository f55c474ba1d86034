/*
 * Maps rows of SklepRegulaKod, keyed by SklepId, SklepRegulaId, Kod and Znaczenie, onto the
 * inherited field map. Each row also carries Ilosc and Cena as money values, plus Parametr and
 * NazwaTowaru. loadForRegula runs one select for a shop and rule and turns every returned row into
 * a ShopRuleCode. deleteByKey removes one keyed row, and save chooses update or insert after a key
 * lookup. Each of these three releases the connection in a finally block when
 * useExternalConnection is true, and the table-exists flag is class-wide and set only by
 * loadMetadata.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopRuleCode extends BaseEntity implements java.lang.Cloneable
{
	private static boolean exists = false;
	private String[] keyNames = {"SklepId","SklepRegulaId","Kod","Znaczenie"};
	private String[] keyValues = new String[0];
	/**
	 * Static here, so the static loadMetadata can use it for the existence check.
	 */
	private static String tableName = "SklepRegulaKod";

	public static boolean isTablePresent() {
		return exists;
	}

	public static void loadMetadata(DbConnection c, boolean useExternalConnection) {
		exists = DbUtil.tableExists(tableName,c,useExternalConnection);
	}

	public ShopRuleCode() {
		fillFromRecord(new ResultMap());
	}

	public ShopRuleCode(DataRecord input) {
		fillFromRecord(input);
	}

	/**
	 * Setters take Integer while the getters return int; the English aliases below keep the same
	 * types.
	 */
	public void setSklepId(Integer sklepId) {
		setField("SklepId",sklepId);
	}

	public int getSklepId() {
		return getIntField("SklepId");
	}

	public void setSklepRegulaId(Integer sklepRegulaId) {
		setField("SklepRegulaId",sklepRegulaId);
	}

	public int getSklepRegulaId() {
		return getIntField("SklepRegulaId");
	}

	public String getKod() {
		return getStringField("Kod");
	}

	public int getZnaczenie() {
		return getIntField("Znaczenie");
	}

	// te same pola i zapytania pod nazwami z ReplicationService
	public static boolean isAvailable() { return isTablePresent(); }
	public int getShopId() { return getSklepId(); }
	public void setShopId(Integer v) { setSklepId(v); }
	public int getRuleId() { return getSklepRegulaId(); }
	public void setRuleId(Integer v) { setSklepRegulaId(v); }
	public String getCode() { return getKod(); }
	public int getMeaning() { return getZnaczenie(); }
	/**
	 * The close flag is passed on as useExternalConnection, so true releases the connection after
	 * loading.
	 */
	public static ArrayList selectForRule(DbConnection c, int sklepId, int sklepRegulaId, boolean close) throws DbException { return loadForRegula(c, sklepId, sklepRegulaId, close); }
	public static void delete(DbConnection c, int sklepId, int sklepRegulaId, String kod, int znaczenie, boolean close) throws DbException { deleteByKey(c, sklepId, sklepRegulaId, kod, znaczenie, close); }

	/**
	 * Only the four key columns have getters in this class; Ilosc, Cena, Parametr and NazwaTowaru
	 * are loaded into the map but have no accessors here.
	 */
	private void fillFromRecord(DataRecord rec) {
		fields = new HashMap();
		loadIntField("SklepId",rec);
		loadIntField("SklepRegulaId",rec);
		loadStringField("Kod",rec);
		loadIntField("Znaczenie",rec);
		loadMoneyField("Ilosc",rec);
		loadMoneyField("Cena",rec);
		loadIntField("Parametr",rec);
		loadStringField("NazwaTowaru",rec);
		super.markLoaded();
	}

	/**
	 * Builds the full list before returning, so the cursor is closed inside this method; an empty
	 * result gives an empty list, not null.
	 */
	public static ArrayList loadForRegula(DbConnection c, int sklepId, int sklepRegulaId, boolean useExternalConnection) throws DbException {
		DataRecord dr;
		ResultCursor rc;
		ArrayList retObj = new ArrayList();
		try {
			String sql = "select * from SklepRegulaKod where SklepId = :dSklepId and SklepRegulaId= :dSklepRegulaId";
			ArrayList queryParams = DbUtil.newParamList();
			queryParams.add(DbUtil.param("dSklepId",sklepId));
			queryParams.add(DbUtil.param("dSklepRegulaId",sklepRegulaId));
			// Release is decided only by the finally block below; DbUtil gets false here.
			rc = DbUtil.select(c, sql, queryParams, null, false);
			while (rc.next()) {
				dr = rc.getRecord();
				retObj.add(new ShopRuleCode(dr));
			}
			rc.close();
		}
		catch (Throwable ex) {
			throw new DbException(ex.getMessage(),ex);
		}
		finally {
			if (useExternalConnection) {
				c.release();
			}
		}
		return retObj;
	}

	/**
	 * Kod is matched as a string alongside the three int keys; a failing execute surfaces as
	 * DbException wrapping the cause.
	 */
	public static void deleteByKey(DbConnection c, int sklepId, int sklepRegulaId, String kod, int znaczenie, boolean useExternalConnection) throws DbException {
		try {
			String sql = "delete from SklepRegulaKod where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId and Kod = :dKod and Znaczenie = :dZnaczenie";
			ArrayList queryParams = DbUtil.newParamList();
			queryParams.add(DbUtil.param("dSklepId",sklepId));
			queryParams.add(DbUtil.param("dSklepRegulaId",sklepRegulaId));
			queryParams.add(DbUtil.param("dKod",kod));
			queryParams.add(DbUtil.param("dZnaczenie",znaczenie));
			DbUtil.execute(c, sql, queryParams, "", false);
		}
		catch (Throwable ex) {
			throw new DbException(ex.getMessage(),ex);
		}
		finally {
			if (useExternalConnection) {
				c.release();
			}
		}
	}

	/**
	 * With allowUpdate true, the lookup on all four key columns decides between update and insert;
	 * with false it inserts directly. The connection is released in finally when
	 * useExternalConnection is true.
	 */
	public void save(boolean allowUpdate, DbConnection c, boolean useExternalConnection) throws DbException {
		try {
			if (allowUpdate) {
				String checkSql;
				boolean recordPresent;
				ArrayList queryParams = buildParamList(false);
				checkSql = "select SklepRegulaId FROM "+tableName+" where Sklepid = :dSklepId and SklepRegulaId = :dSklepRegulaId and Kod = :dKod and Znaczenie = :dZnaczenie";
				// A non-null result means a row with all four key values exists.
				recordPresent = (DbUtil.selectValue(c, checkSql, queryParams, null, false) != null);
				if (recordPresent) {
					DbUtil.execute(c, buildUpdateSql(true, tableName, keyNames, keyValues), queryParams, "", false);
				} else {
					DbUtil.execute(c, buildInsertSql(tableName, keyValues, keyNames), buildParamList(false), "", false);
				}
			} else {
				DbUtil.execute(c, buildInsertSql(tableName, keyValues, keyNames), buildParamList(false), "", false);
			}
			markSaved();
		} finally {
			if (useExternalConnection) {
				c.release();
			}
		}
	}

	/**
	 * Copies fields into a fresh default instance, so changes to the clone's map leave this
	 * object's map untouched.
	 */
	@Override
	public Object clone() {
		ShopRuleCode retObj = new ShopRuleCode();
		super.copyFieldsTo(retObj.fields);
		return retObj;
	}
}
