/*
 * Maps rows of SklepRegulaDok, whose layout can vary. loadMetadata inspects the table's column
 * names and sets class-wide flags for Kolejnosc, TypReguly, Opcja, KontoId, SklepKontoId, Opcja2,
 * Wartosc2 and Wartosc3. These flags decide which columns fillFromRecord loads, whether the
 * optional setters store anything and what the optional getters return. They also decide whether
 * Kolejnosc joins the key used by deleteByKey and save. loadMetadata therefore has to run before
 * any instance is built or any row is saved or deleted, and objects built earlier keep the fields
 * they loaded then.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShopRuleDocument extends BaseEntity implements java.lang.Cloneable
{
	private static boolean exists = false;
	/**
	 * Set by loadMetadata when a kolejnosc column is present; that same step widens keyNames to
	 * four columns.
	 */
	private static boolean hasOrder = false;
	private static boolean hasType = false;
	private static boolean hasOption = false;
	private static boolean hasAccount = false;
	private static boolean hasShopAccount = false;
	private static boolean hasOption2 = false;
	private static boolean hasValue2 = false;
	private static boolean hasValue3 = false;
	/**
	 * Static, and replaced in loadMetadata when the order column exists, so every instance and the
	 * SQL builders see the change at once.
	 */
	private static String[] keyNames = {"SklepId","SklepDokId","SklepRegulaId"};
	private String[] keyValues = new String[0];
	private String tableName = "SklepRegulaDok";

	public static boolean isTablePresent() {
		return exists;
	}

	public static boolean isOrderEnabled() {
		return hasOrder;
	}

	/**
	 * Flags are only ever set to true, so a later call cannot clear one. Column names are compared
	 * in lower case, so the set from getColumnNames must use that form for a flag to be set. A
	 * DbException is printed and swallowed, leaving the flags as they were, and c is released in
	 * finally when useExternalConnection is true.
	 */
	public static void loadMetadata(DbConnection c, boolean useExternalConnection) {
		try {
			exists = DbUtil.tableExists("SklepRegulaDok",c,false);
			HashSet flds = DbUtil.getColumnNames(c, "SklepRegulaDok", false);
			if (flds.contains("kolejnosc")) {
				hasOrder = true;
				keyNames = new String[] {"SklepId","SklepDokId","SklepRegulaId","Kolejnosc"};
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
		catch (DbException ex) {
			ex.printStackTrace();
		}
		finally {
			if (useExternalConnection) {
				c.release();
			}
		}
	}

	/**
	 * The kolejnosc argument is always added as dKolejnosc, but the SQL names it only when
	 * hasOrder is true; without the column, every row for that shop, document and rule matches.
	 */
	public static void deleteByKey(DbConnection c, int sklepId, int sklepDokId, int sklepRegulaId, int kolejnosc, boolean useExternalConnection) throws DbException {
		String sql = "delete from SklepRegulaDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId and SklepRegulaId = :dSklepRegulaId";
		if (hasOrder) {
			sql += " and Kolejnosc = :dKolejnosc";
		}
		ArrayList queryParams = DbUtil.newParamList();
		queryParams.add(DbUtil.param("dSklepId",sklepId));
		queryParams.add(DbUtil.param("dSklepDokId",sklepDokId));
		queryParams.add(DbUtil.param("dSklepRegulaId",sklepRegulaId));
		queryParams.add(DbUtil.param("dKolejnosc",kolejnosc));
		DbUtil.execute(c, sql, queryParams, "", useExternalConnection);
	}

	/**
	 * Failures are rethrown as a plain Exception whose message has a fixed tag in front. The query
	 * has no ORDER BY, so the list follows whatever order the database returns.
	 */
	public static ArrayList loadForDocument(DbConnection c, int sklepId, int sklepDokId, boolean useExternalConnection) throws Exception {
		ResultCursor rc;
		DataRecord dr;
		ArrayList retObj = new ArrayList();
		try {
			String sql = "select * from SklepRegulaDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
			ArrayList queryParams = DbUtil.newParamList();
			queryParams.add(DbUtil.param("dSklepId",sklepId));
			queryParams.add(DbUtil.param("dSklepDokId",sklepDokId));
			rc = DbUtil.select(c, sql, queryParams, null, false);
			while (rc.next()) {
				dr = rc.getRecord();
				retObj.add(new ShopRuleDocument(dr));
			}
			rc.close();
		}
		catch (Throwable ex) {
			throw new Exception("[Pcm72SklepRegulaDok.wczytajDlaDok] "+ex.getMessage(),ex);
		}
		finally {
			if (useExternalConnection) {
				c.release();
			}
		}
		return retObj;
	}

	public ShopRuleDocument() {
		fillFromRecord(new ResultMap());
	}

	public ShopRuleDocument(DataRecord input) {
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

	/**
	 * Does nothing when the table lacks the column, so a value set here is dropped.
	 */
	public void setKolejnosc(Integer kolejnosc) {
		if (hasOrder) {
			setField("Kolejnosc",kolejnosc);
		}
	}

	/**
	 * Returns 0 rather than null when the column is absent, so a missing column and a stored zero
	 * look alike; ShopRuleParam returns null in the same case.
	 */
	public Integer getKolejnosc() {
		if (!hasOrder) {
			return 0;
		}
		return getIntField("Kolejnosc");
	}

	public void setCentrRegulaId(Integer centrRegulaId) {
		setField("CentrRegulaId",centrRegulaId);
	}

	public Integer getCentrRegulaId() {
		return getIntField("CentrRegulaId");
	}

	// te same pola pod nazwami z ReplicationService
	public static boolean isSupported() { return isTablePresent(); }
	public Integer getStoreId() { return getSklepId(); }
	public void setStoreId(Integer v) { setSklepId(v); }
	public Integer getDocId() { return getSklepDokId(); }
	public void setDocId(Integer v) { setSklepDokId(v); }
	public Integer getRuleNo() { return getSklepRegulaId(); }
	public void setRuleId(Integer v) { setSklepRegulaId(v); }
	public Integer getLineNo() { return getKolejnosc(); }
	public Integer getRuleDefinitionId() { return getCentrRegulaId(); }
	public void setCentralRuleId(Integer v) { setCentrRegulaId(v); }
	public void setAccountId(Integer v) { setKontoId(v); }
	public Money getAmount() { return getWartosc(); }
	/**
	 * Goes through setValue instead of setField, unlike the other setters here.
	 */
	public void setAmount(Money v) { setValue("Wartosc", v); }
	public static void delete(DbConnection c, int sklepId, int sklepDokId, int sklepRegulaId, int kolejnosc, boolean close) throws DbException { deleteByKey(c, sklepId, sklepDokId, sklepRegulaId, kolejnosc, close); }

	public Money getWartosc() {
		return getMoneyField("Wartosc");
	}

	/**
	 * Like the other optional setters, this stores nothing unless loadMetadata found the column.
	 */
	public void setTypReguly(Integer typReguly) {
		if (hasType) {
			setField("TypReguly",typReguly);
		}
	}

	/**
	 * Null when the column is absent.
	 */
	public Integer getTypReguly() {
		if (!hasType) {
			return null;
		}
		return getIntField("TypReguly");
	}

	public void setOpcja(Integer opcja) {
		if (hasOption) {
			setField("Opcja",opcja);
		}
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
	 * Columns guarded by a flag are loaded only when loadMetadata found them. The optional ones
	 * use the three-argument load overload, while Kolejnosc uses the two-argument one. Example:
	 * with only kolejnosc and opcja present, the map holds the six base fields plus Kolejnosc and
	 * Opcja.
	 */
	private void fillFromRecord(DataRecord rec) {
		fields = new HashMap();
		loadIntField("SklepId",rec);
		loadIntField("SklepDokId",rec);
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
		if (hasOption2) {
			loadIntField("Opcja2",rec,true);
		}
		if (hasAccount) {
			loadIntField("KontoId",rec,true);
		}
		if (hasShopAccount) {
			loadIntField("SklepKontoId",rec,true);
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
	 * The lookup matches SklepId, SklepDokId and SklepRegulaId, plus Kolejnosc when hasOrder is
	 * true. A non-null result routes to the update, otherwise an insert runs, and with allowUpdate
	 * false only the insert runs. markSaved follows a completed statement, and c is released in
	 * finally when useExternalConnection is true.
	 */
	public void save(boolean allowUpdate, DbConnection c, boolean useExternalConnection) throws DbException {
		try {
			if (allowUpdate) {
				String checkSql;
				boolean recordPresent;
				ArrayList queryParams = buildParamList(false);
				checkSql = "select SklepDokId from "+tableName+" where SklepId = :dSklepId and SklepDokId = :dSklepDokId and SklepRegulaId = :dSklepRegulaId";
				if (hasOrder) {
					checkSql += " and Kolejnosc = :dKolejnosc";
				}
				recordPresent = (DbUtil.selectValue(c, checkSql, queryParams, null, false) != null);
				if (recordPresent) {
					// keyNames here is the array loadMetadata may have widened, so the update's
					// key columns match the lookup above.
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
	 * The copy is built under the current flags and then receives this object's fields.
	 */
	@Override
	public Object clone() {
		ShopRuleDocument retObj = new ShopRuleDocument();
		super.copyFieldsTo(retObj.fields);
		return retObj;
	}
}
