/*
 * Maps rows of SklepRegulaDokSzczeg, keyed by SklepId, SklepDokId, SklepRegulaId, Kolejnosc and
 * Znaczenie, with extra columns Param1 (int), Param2 (money) and Param3 (string). loadForDocument
 * reads every row for one shop and document. It returns them in a HashMap keyed by the string
 * buildKey produces, so callers look entries up by key rather than by position. deleteByKey
 * removes one row, and save updates or inserts one row after a lookup on all five key columns.
 * isTablePresent reports false until loadMetadata has run.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopRuleDocDetail extends BaseEntity implements java.lang.Cloneable
{
	private static boolean exists = false;
	/**
	 * Static and shared by all instances; buildKey passes it to buildKeyString, so the map keys in
	 * loadForDocument follow this column order.
	 */
	private static String[] keyNames = {"SklepId","SklepDokId","SklepRegulaId","Kolejnosc","Znaczenie"};
	private String[] keyValues = new String[0];
	private static String tableName = "SklepRegulaDokSzczeg";

	public static boolean isTablePresent() {
		return exists;
	}

	/**
	 * Checks the table named by the static tableName field.
	 */
	public static void loadMetadata(DbConnection c, boolean useExternalConnection) {
		exists = DbUtil.tableExists(tableName,c,false);
	}

	public String buildKey() {
		return buildKeyString(keyNames);
	}

	/**
	 * Unlike the other methods here it wraps failures in a plain Exception, so callers must catch
	 * Exception; the sklepDokRegId argument fills the SklepRegulaId condition.
	 */
	public static void deleteByKey(DbConnection dc, int sklepId, int sklepDokId, int sklepDokRegId, int kolejnosc, int znaczenie, boolean useExternalConnection) throws Exception{
		try {
			String sql = "DELETE FROM SklepRegulaDokSzczeg WHERE SklepId = :dSklepId and SklepDokId = :dSklepDokId AND Kolejnosc = :dKolejnosc AND SklepRegulaId = :dSklepRegulaId AND Znaczenie = :dZnaczenie";
			ArrayList queryParams = DbUtil.newParamList();
			queryParams.add(DbUtil.param("dSklepId",sklepId));
			queryParams.add(DbUtil.param("dSklepDokId",sklepDokId));
			queryParams.add(DbUtil.param("dKolejnosc",kolejnosc));
			queryParams.add(DbUtil.param("dSklepRegulaId",sklepDokRegId));
			queryParams.add(DbUtil.param("dZnaczenie",znaczenie));
			DbUtil.execute(dc,sql,queryParams,"",false);
		}
		catch (Throwable ex) {
			throw new Exception(ex.getMessage(),ex);
		}
		finally {
			if (useExternalConnection) {
				dc.release();
			}
		}
	}

	/**
	 * Rows come back ordered by SklepRegulaId, and a row whose key string equals one already
	 * stored replaces it in the map. An empty result returns an empty map. Any failure becomes a
	 * DbException with the original cause, and the connection is released when
	 * useExternalConnection is true.
	 */
	public static HashMap loadForDocument(int sklepId, int sklepDokId, DbConnection c, boolean useExternalConnection) throws DbException {
		String key;
		HashMap retObj = new HashMap();
		try {
			String sql = "SELECT * FROM SklepRegulaDokSzczeg WHERE SklepId = :dSklepId and SklepDokId = :dSklepDokId ORDER BY SklepRegulaId";
			// Two named parameters, matching the two placeholders in the query above.
			ArrayList queryParams = new ArrayList();
			queryParams.add(DbUtil.param("dSklepId",sklepId));
			queryParams.add(DbUtil.param("dSklepDokId",sklepDokId));
			ResultCursor rc = DbUtil.select(c, sql, queryParams, null, false);
			while (rc.next()) {
				DataRecord rec = rc.getRecord();
				ShopRuleDocDetail pcm = new ShopRuleDocDetail(rec);
				key = pcm.buildKey();
				retObj.put(key,pcm);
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

	// te same pola i zapytania pod nazwami z ReplicationService
	public static boolean isSupported() { return isTablePresent(); }
	/**
	 * The close flag becomes useExternalConnection; the argument order matches loadForDocument,
	 * with the connection third.
	 */
	public static HashMap loadMap(int sklepId, int sklepDokId, DbConnection c, boolean close) throws DbException { return loadForDocument(sklepId, sklepDokId, c, close); }
	public String getKey() { return buildKey(); }
	/**
	 * Getters here return Integer, and Kolejnosc and Znaczenie have getters but no setters in this
	 * class.
	 */
	public Integer getStoreId() { return getSklepId(); }
	public void setStoreId(Integer v) { setSklepId(v); }
	public Integer getDocId() { return getSklepDokId(); }
	public void setDocId(Integer v) { setSklepDokId(v); }
	public Integer getRuleNo() { return getSklepRegulaId(); }
	public void setRuleId(Integer v) { setSklepRegulaId(v); }
	public Integer getLineNo() { return getKolejnosc(); }
	public Integer getDetailNo() { return getZnaczenie(); }
	public static void delete(DbConnection c, int sklepId, int sklepDokId, int sklepRegulaId, int kolejnosc, int znaczenie, boolean close) throws Exception { deleteByKey(c, sklepId, sklepDokId, sklepRegulaId, kolejnosc, znaczenie, close); }

	public ShopRuleDocDetail() {
		fillFromRecord(new ResultMap());
	}

	public ShopRuleDocDetail(DataRecord input) {
		fillFromRecord(input);
	}

	public void setSklepId(Integer sklepId) {
		setField("SklepId",sklepId);
	}

	public Integer getSklepId() {
		return getIntField("SklepId");
	}

	public void setSklepDokId(Integer sklepDokId) {
		setField("SklepDokId",sklepDokId);
	}

	public Integer getSklepDokId() {
		return getIntField("SklepDokId");
	}

	public void setSklepRegulaId(Integer sklepRegulaId) {
		setField("SklepRegulaId",sklepRegulaId);
	}

	public Integer getSklepRegulaId() {
		return getIntField("SklepRegulaId");
	}	

	public Integer getKolejnosc() {
		return getIntField("Kolejnosc");
	}

	public Integer getZnaczenie() {
		return getIntField("Znaczenie");
	}

	/**
	 * Starts from a new map, so a default-constructed object holds only what an empty ResultMap
	 * yields for each of the eight columns.
	 */
	private void fillFromRecord(DataRecord rec) {
		fields = new HashMap();
		loadIntField("SklepId",rec);
		loadIntField("SklepDokId",rec);
		loadIntField("SklepRegulaId",rec);
		loadIntField("Kolejnosc",rec);
		loadIntField("Znaczenie",rec);
		loadIntField("Param1",rec);
		loadMoneyField("Param2",rec);
		loadStringField("Param3",rec);
		super.markLoaded();
	}

	/**
	 * When allowUpdate is true, the five-column lookup decides whether an existing row is updated
	 * or a new one inserted; when false, the insert runs with no lookup. markSaved follows only a
	 * statement that completed, and dc is released in finally when useExternalConnection is true.
	 */
	public void save(boolean allowUpdate, DbConnection dc, boolean useExternalConnection) throws DbException {
		try {
			if (allowUpdate) {
				String checkSql;
				boolean recordPresent;
				ArrayList queryParams = buildParamList(false);
				checkSql = "SELECT SklepDokId FROM "+tableName+" WHERE SklepId = :dSklepId and SklepDokId = :dSklepDokId AND SklepRegulaId = :dSklepRegulaId AND Kolejnosc = :dKolejnosc AND Znaczenie = :dZnaczenie";
				// A non-null result means some row matches all five key values.
				recordPresent = (DbUtil.selectValue(dc, checkSql, queryParams, null, false) != null);
				if (recordPresent) {
					// The update reuses the lookup's parameter list, while the insert branch
					// builds a fresh one.
					DbUtil.execute(dc, buildUpdateSql(true, tableName, keyNames, keyValues), queryParams, "", false);
				} else {
					DbUtil.execute(dc, buildInsertSql(tableName, keyValues, keyNames), buildParamList(false), "", false);
				}
			} else {
				DbUtil.execute(dc, buildInsertSql(tableName, keyValues, keyNames), buildParamList(false), "", false);
			}
			markSaved();
		} finally {
			if (useExternalConnection) {
				dc.release();
			}
		}
	}

	/**
	 * The copy gets its own field map filled from this object; the static key names stay shared
	 * between both.
	 */
	@Override
	public Object clone() {
		ShopRuleDocDetail retObj = new ShopRuleDocDetail();
		super.copyFieldsTo(retObj.fields);
		return retObj;
	}
}
