/*
 * Maps one row of the SklepRegulaAsort table onto the field map inherited from BaseEntity, and
 * reads, deletes and writes such rows with named-parameter SQL through DbUtil. The row is keyed by
 * SklepId, SklepRegulaId, SklepAsId and Znaczenie. loadMetadata sets a class-wide flag recording
 * whether the table exists, which isTablePresent and its alias report. Constructors fill the map
 * from a DataRecord or, with no input, from an empty ResultMap. save looks for a row with the same
 * four key values and then runs an update or an insert built from keyNames.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopRuleAssort extends BaseEntity implements java.lang.Cloneable
{
	/**
	 * Starts false and changes only when loadMetadata runs, so isTablePresent reports false until
	 * then.
	 */
	private static boolean exists = false;
	/**
	 * Key columns handed to buildUpdateSql and buildInsertSql; the lookup query in save filters on
	 * these same four columns.
	 */
	private String[] keyNames = {"SklepId","SklepRegulaId","SklepAsId","Znaczenie"};
	private String[] keyValues = new String[0];
	private String tableName = "SklepRegulaAsort";

	public static boolean isTablePresent() {
		return exists;
	}

	public static void loadMetadata(DbConnection c, boolean useExternalConnection) {
		exists = DbUtil.tableExists("SklepRegulaAsort",c,useExternalConnection);
	}

	public ShopRuleAssort() {
		fillFromRecord(new ResultMap());
	}

	public ShopRuleAssort(DataRecord input) {
		fillFromRecord(input);
	}

	public void setSklepId(int sklepId) {
		setField("SklepId",Integer.valueOf(sklepId));
	}

	public int getSklepId() {
		return getIntField("SklepId");
	}

	public void setSklepRegulaId(int sklepRegulaId) {
		setField("SklepRegulaId",Integer.valueOf(sklepRegulaId));
	}

	public int getSklepRegulaId() {
		return getIntField("SklepRegulaId");
	}

	public void setSklepAsId(int sklepAsId) {
		setField("SklepAsId",Integer.valueOf(sklepAsId));
	}

	public int getSklepAsId() {
		return getIntField("SklepAsId");
	}

	/**
	 * This class has no setter for Znaczenie, so its value comes from the record given to the
	 * constructor or from a clone.
	 */
	public int getZnaczenie() {
		return getIntField("Znaczenie");
	}

	public void setSklepAsNazwa(String sklepAsNazwa) {
		setField("SklepAsNazwa",sklepAsNazwa);
	}

	/**
	 * Builds a fresh field map, then loads the four key columns as ints and SklepAsNazwa as a
	 * string; markLoaded runs only after every field is in place.
	 */
	private void fillFromRecord(DataRecord rec) {
		fields = new HashMap();
		loadIntField("SklepId",rec);
		loadIntField("SklepRegulaId",rec);
		loadIntField("SklepAsId",rec);
		loadIntField("Znaczenie",rec);
		loadStringField("SklepAsNazwa",rec);
		super.markLoaded();
	}

	// te same pola i zapytania pod nazwami z ReplicationService
	public static boolean isAvailable() { return isTablePresent(); }
	public int getShopId() { return getSklepId(); }
	public void setShopId(int v) { setSklepId(v); }
	public int getRuleId() { return getSklepRegulaId(); }
	public void setRuleId(int v) { setSklepRegulaId(v); }
	public int getAssortId() { return getSklepAsId(); }
	public void setAssortId(int v) { setSklepAsId(v); }
	public int getMeaning() { return getZnaczenie(); }
	public void setAssortName(String v) { setSklepAsNazwa(v); }
	public static ResultCursor selectForRule(DbConnection c, int sklepId, int sklepRegulaId, boolean close) { return selectByKey(c, sklepId, sklepRegulaId, close); }
	public static void delete(DbConnection c, int sklepId, int sklepRegulaId, int sklepAsId, int znaczenie, boolean close) throws DbException { deleteByKey(c, sklepId, sklepRegulaId, sklepAsId, znaczenie, close); }

	/**
	 * Returns the cursor itself, so reading and closing it are left to the caller; the flag is
	 * forwarded to DbUtil.select rather than handled here.
	 */
	public static ResultCursor selectByKey(DbConnection c, int sklepId, int sklepRegulaId, boolean useExternalConnection) {
		String sql = "select * from SklepRegulaAsort where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId";
		ArrayList queryParams = DbUtil.newParamList();
		queryParams.add(DbUtil.param("dSklepId",sklepId));
		queryParams.add(DbUtil.param("dSklepRegulaId",sklepRegulaId));
		return DbUtil.select(c, sql, queryParams, null, useExternalConnection);
	}

	/**
	 * Only rows matching all four key values are deleted.
	 */
	public static void deleteByKey(DbConnection c, int sklepId, int sklepRegulaId, int sklepAsId, int znaczenie, boolean useExternalConnection) throws DbException {
		String sql = "delete from SklepRegulaAsort where SklepId = :dSklepId and SklepRegulaId= :dSklepRegulaId and SklepAsId = :dSklepAsId and Znaczenie = :dZnaczenie";
		ArrayList queryParams = DbUtil.newParamList();
		queryParams.add(DbUtil.param("dSklepId",sklepId));
		queryParams.add(DbUtil.param("dSklepRegulaId",sklepRegulaId));
		queryParams.add(DbUtil.param("dSklepAsId",sklepAsId));
		queryParams.add(DbUtil.param("dZnaczenie",znaczenie));
		DbUtil.execute(c, sql, queryParams, "", useExternalConnection);
	}

	/**
	 * With allowUpdate false it always inserts. With true it first runs the lookup, then updates
	 * when a row with the same key exists and inserts otherwise. markSaved is reached only when
	 * the chosen statement returns without throwing, and the finally block releases c when
	 * useExternalConnection is true, even on failure.
	 */
	public void save(boolean allowUpdate, DbConnection c, boolean useExternalConnection) throws DbException {
		try {
			if (allowUpdate) {
				String checkSql;
				ArrayList queryParams = buildParamList(false);
				checkSql = "select SklepRegulaId from "+tableName+" where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId and SklepAsId = :dSklepAsId and Znaczenie = :dZnaczenie";
				boolean recordPresent = (DbUtil.selectValue(c, checkSql, queryParams, null, false) != null);
				if (recordPresent) {
					// Reuses the parameter list built for the lookup, while the insert branch
					// builds a new one.
					DbUtil.execute(c, buildUpdateSql(true,tableName,keyNames,keyValues), queryParams, "", false);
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
	 * Builds a default instance and copies this object's fields into its own map, so the two
	 * objects hold separate maps.
	 */
	@Override
	public Object clone() {
		ShopRuleAssort retObj = new ShopRuleAssort();
		super.copyFieldsTo(retObj.fields);
		return retObj;
	}
}
