/*
 * Maps rows of SklepRegulaPar, keyed by SklepId, SklepParId, SklepRegulaId and, when the table has
 * it, Kolejnosc. As with SklepRegulaDok, loadMetadata reads the column names and sets class-wide
 * flags. Those flags decide which optional columns are loaded, which setters store values and
 * which getters return null. Here keyNames stays fixed, and activeKeyNames picks the three- or
 * four-column key at each save. loadForParam lists all rows for one shop and parameter, while
 * deleteByKey and save add the Kolejnosc condition only when hasOrder is true.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShopRuleParam extends BaseEntity implements java.lang.Cloneable
{
	private static boolean exists = false;
	private static boolean hasOrder = false;
	private static boolean hasType = false;
	private static boolean hasOption = false;
	private static boolean hasAccount = false;
	private static boolean hasShopAccount = false;
	private static boolean hasOption2 = false;
	private static boolean hasValue2 = false;
	private static boolean hasValue3 = false;
	/**
	 * Always the four-column form; activeKeyNames drops Kolejnosc when the table lacks it.
	 */
	private static String[] keyNames = {"SklepId","SklepParId","SklepRegulaId","Kolejnosc"};
	private String[] keyValues = new String[0];
	private String tableName = "SklepRegulaPar";

	public static boolean isTablePresent() {
		return exists;
	}

	/**
	 * Returns early when the table is missing, so every column flag stays false, and the finally
	 * block still releases c in that case when useExternalConnection is true. Any Throwable is
	 * printed and swallowed. Flags are only set to true, so a later call cannot clear one.
	 */
	public static void loadMetadata(DbConnection c, boolean useExternalConnection) {
		try {
			exists = DbUtil.tableExists("SklepRegulaPar",c,false);
			if (!exists) return;
			HashSet flds = DbUtil.getColumnNames(c, "SklepRegulaPar", false);
			if (flds.contains("kolejnosc")) {
				hasOrder = true;
			}
			if (flds.contains("typreguly")) {
				hasType = true;
			}
			if (flds.contains("opcja")) {
				hasOption = true;
			}
			if (flds.contains("kontoid")) {
				hasAccount = true;
			}
			if (flds.contains("sklepkontoid")) {
				hasShopAccount = true;
			}
			if (flds.contains("opcja2")) {
				hasOption2 = true;
			}
			if (flds.contains("wartosc2")) {
				hasValue2 = true;
			}
			if (flds.contains("wartosc3")) {
				hasValue3 = true;
			}			
		}
		catch (Throwable ex) {
			ex.printStackTrace();
		}
		finally {
			if (useExternalConnection) c.release();
		}
	}

	/**
	 * kolejnosc is an Integer and is always sent as dKolejnosc; the SQL uses it only when hasOrder
	 * is true.
	 */
	public static void deleteByKey(DbConnection c, int sklepId, int sklepParId, int sklepRegulaId, Integer kolejnosc, boolean useExternalConnection) throws DbException {
		String sql = "delete from SklepRegulaPar where SklepId = :dSklepId and SklepParId = :dSklepParId and SklepRegulaId = :dSklepRegulaId" + (hasOrder ? " and Kolejnosc = :dKolejnosc" : "");
		ArrayList queryParams = DbUtil.newParamList();
		queryParams.add(DbUtil.param("dSklepId",sklepId));
		queryParams.add(DbUtil.param("dSklepParId",sklepParId));
		queryParams.add(DbUtil.param("dSklepRegulaId",sklepRegulaId));
		queryParams.add(DbUtil.param("dKolejnosc",kolejnosc));
		DbUtil.execute(c, sql, queryParams, "", useExternalConnection);
	}

	/**
	 * An empty result gives an empty list; failures become a plain Exception with a fixed tag
	 * before the message.
	 */
	public static ArrayList loadForParam(DbConnection c, int sklepId, int sklepParId, boolean useExternalConnection) throws Exception {
		ResultCursor rc;
		DataRecord dr;
		ArrayList retObj = new ArrayList();
		try {
			String sql = "select * from SklepRegulaPar where SklepId = :dSklepId and SklepParId = :dSklepParId";
			ArrayList queryParams = DbUtil.newParamList();
			queryParams.add(DbUtil.param("dSklepId",sklepId));
			queryParams.add(DbUtil.param("dSklepParId",sklepParId));
			rc = DbUtil.select(c, sql, queryParams, null, false);
			while (rc.next()) {
				dr = rc.getRecord();
				retObj.add(new ShopRuleParam(dr));
			}
			rc.close();
		}
		catch (Throwable ex) {
			throw new Exception("[Pcm72SklepRegulaPar.wczytajDlaPar] "+ex.getMessage(),ex);
		}
		finally {
			if (useExternalConnection) c.release();
		}
		return retObj;
	}

	public ShopRuleParam() {
		fillFromRecord(new ResultMap());
	}

	public ShopRuleParam(DataRecord input) {
		fillFromRecord(input);
	}

	public void setSklepId(Integer sklepId) {
		setField("SklepId",sklepId);
	}

	public Integer getSklepId() {
		return getIntField("SklepId");
	}

	public void setSklepParId(Integer sklepParId) {
		setField("SklepParId",sklepParId);
	}

	public Integer getSklepParId() {
		return getIntField("SklepParId");
	}

	public void setSklepRegulaId(Integer sklepRegulaId) {
		setField("SklepRegulaId",sklepRegulaId);
	}

	public Integer getSklepRegulaId() {
		return getIntField("SklepRegulaId");
	}

	/**
	 * Stores nothing when the table lacks the column.
	 */
	public void setKolejnosc(Integer kolejnosc) {
		if (hasOrder) {
			setField("Kolejnosc",kolejnosc);
		}
	}

	/**
	 * Returns null when the column is absent, where ShopRuleDocument returns 0.
	 */
	public Integer getKolejnosc() {
		if (!hasOrder) {
			return null;
		}
		return getIntField("Kolejnosc");
	}

	public void setCentrRegulaId(Integer centrRegulaId) {
		setField("CentrRegulaId",centrRegulaId);
	}

	public Integer getCentrRegulaId() {
		return getIntField("CentrRegulaId");
	}

	public Money getWartosc() {
		return getMoneyField("Wartosc");
	}

	public Integer getTypReguly() {
		if (!hasType) {
			return null;
		}
		return getIntField("TypReguly");
	}

	public Integer getOpcja() {
		if (!hasOption) {
			return null;
		}
		return getIntField("Opcja");
	}

	public void setKontoId(Integer kontoId) {
		if (hasAccount) {
			setField("KontoId",kontoId);
		}
	}

	public Integer getKontoId() {
		if (!hasAccount) {
			return null;
		}
		return getIntField("KontoId");
	}

	public void setSklepKontoId(Integer sklepKontoId) {
		if (hasShopAccount) {
			setField("SklepKontoId",sklepKontoId);
		}
	}

	/**
	 * Base columns are always loaded; each guarded column is loaded only when its flag is true,
	 * using the three-argument overload except for Kolejnosc.
	 */
	private void fillFromRecord(DataRecord rec) {
		fields = new HashMap();
		loadIntField("SklepId",rec);
		loadIntField("SklepParId",rec);
		loadIntField("SklepRegulaId",rec);
		loadIntField("CentrRegulaId",rec);
		loadMoneyField("Wartosc",rec);
		loadStringField("Tekst",rec);
		if (hasOrder) {
			loadIntField("Kolejnosc",rec);
		}
		if (hasType) {
			loadIntField("TypReguly",rec,true);
		}
		if (hasOption) {
			loadIntField("Opcja",rec,true);
		}
		if (hasAccount) {
			loadIntField("KontoId",rec,true);
		}
		if (hasShopAccount) {
			loadIntField("SklepKontoId",rec,true);
		}
		if (hasOption2) {
			loadIntField("Opcja2",rec,true);
		}		
		if (hasValue2) {
			loadMoneyField("Wartosc2",rec,true);
		}
		if (hasValue3) {
			loadMoneyField("Wartosc3",rec,true);
		}		
		super.markLoaded();
	}

	/**
	 * allowUpdate true runs the lookup and then an update or insert; false inserts directly.
	 * markSaved follows a completed statement, and c is released in finally when
	 * useExternalConnection is true.
	 */
	public void save(boolean allowUpdate, DbConnection c, boolean useExternalConnection) throws DbException {
		try {
			if (allowUpdate) {
				String checkSql;
				boolean recordPresent;
				ArrayList queryParams = buildParamList(false);
				// Example: without the kolejnosc column the lookup filters on three columns, and
				// activeKeyNames supplies the matching three key names to the update and insert
				// builders below.
				checkSql = "select SklepParId from "+tableName+" where SklepId = :dSklepId and SklepParId = :dSklepParId and SklepRegulaId = :dSklepRegulaId" + (hasOrder ? " and Kolejnosc = :dKolejnosc" : "");
				recordPresent = (DbUtil.selectValue(c, checkSql, queryParams, null, false) != null);
				if (recordPresent) {
					DbUtil.execute(c, buildUpdateSql(true,tableName,activeKeyNames(),keyValues), queryParams, "", false);
				} else {
					DbUtil.execute(c, buildInsertSql(tableName, keyValues, activeKeyNames()), buildParamList(false), "", false);
				}
			} else {
				DbUtil.execute(c, buildInsertSql(tableName, keyValues, activeKeyNames()), buildParamList(false), "", false);
			}
			markSaved();
		} finally {
			if (useExternalConnection) c.release();
		}
	}

	/**
	 * Returns the shared static array when hasOrder is true and a new three-element array
	 * otherwise, so the key used in save follows the current flag.
	 */
	private static String[] activeKeyNames() {
		if (hasOrder) return keyNames;
		return new String[] {"SklepId","SklepParId","SklepRegulaId"};
	}

	/**
	 * The copy is built under the current flags and then receives this object's fields.
	 */
	@Override
	public Object clone() {
		ShopRuleParam retObj = new ShopRuleParam();
		super.copyFieldsTo(retObj.fields);
		return retObj;
	}
}
