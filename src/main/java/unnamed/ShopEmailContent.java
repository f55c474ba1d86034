/*
 * Maps one row of the SklepTrescEmail table, keyed by shop id and SklepTEId, onto the name/value
 * map inherited from BaseEntity. checkTable must run first, or isTableExists and isAvailable
 * report false. Constructors fill the map through populate and accessors read or write it by
 * column name. save writes the map back either as an insert or, with forceInsert, as an
 * update-or-insert.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopEmailContent extends BaseEntity implements Cloneable {
	private static boolean tableExists = false;
	private static String[] keyColumns = new String[] {"SklepId", "SklepTEId"};
	private static String tableName = "SklepTrescEmail";

	public static boolean isTableExists() {
		return tableExists;
	}

	/**
	 * Any failure swallowed here leaves the flag at its previous value. The connection is closed
	 * whenever closeConn is set, even after an error.
	 */
	public static void checkTable(DbConnection conn, boolean closeConn) {
		try {
			tableExists = DbUtil.tableExists(tableName, conn, false);
		}
		catch (Throwable ex) { // errors are ignored
		}
		finally {
			if (closeConn)
				conn.close();
		}
	}

	public ShopEmailContent() {
		populate(new ResultMap());
	}

	public ShopEmailContent(DataRecord dr) {
		populate(dr);
	}

	public void setShopId(Integer p) {
		this.setInteger("SklepId", p);
	}

	public Integer getShopId() {
		return this.getInteger("SklepId");
	}

	public void setEmailId(Integer p) {
		this.setInteger("SklepTEId", p);
	}

	public Integer getEmailId() {
		return this.getInteger("SklepTEId");
	}

	public void setUserId(Integer p) {
		this.setInteger("SklepUzId", p);
	}

	// te same pola pod nazwami z ReplicationService (SklepTEId - treść e-maila)
	public static boolean isAvailable() { return isTableExists(); }
	public void setTemplateId(Integer p) { setEmailId(p); }
	public Integer getTemplateId() { return getEmailId(); }

	/**
	 * Replaces the whole value map, so fields set before this call are lost; afterLoad runs only
	 * once every column is loaded.
	 */
	private void populate(DataRecord dr) {
		values = new HashMap<>();
		loadInteger("SklepId", dr);
		loadInteger("SklepTEId", dr);
		loadInteger("SklepUzId", dr);
		loadString("Nazwa", dr);
		loadInteger("Aktywny", dr);
		loadDate("Zmiana", dr);
		super.afterLoad();
	}

	/**
	 * With forceInsert false this always inserts. With forceInsert true it probes for the key
	 * pair: a hit becomes an update keyed on both columns and a miss becomes an insert. A null
	 * SklepTEId skips the probe, so the row is inserted.
	 */
	public void save(boolean forceInsert, DbConnection conn, boolean closeConn) throws DbException {
		boolean doUpdate = forceInsert;
		try {
			if (forceInsert) {
				ArrayList prms = buildParams(true);
				String sql = "select SklepTEId from " + tableName + " where SklepId = :dSklepId and SklepTEId = :dSklepTEId";
				DataRecord existing = null;
				if (this.getEmailId() != null)
					existing = DbUtil.selectOne(conn, sql, prms, null, false);
				doUpdate = existing != null;
				if (doUpdate) {
					sql = buildUpdateSql(true, tableName, keyColumns, new String[] {});
					DbUtil.execute(conn, sql, prms, "", false);
				}
				else {
					sql = buildKeyedInsertSql(tableName, new String[] {}, keyColumns);
					prms = buildParams(false);
					DbUtil.execute(conn, sql, prms, "", false);
				}
			}
			else {
				String sql = buildKeyedInsertSql(tableName, new String[] {}, keyColumns);
				ArrayList prms = buildParams(false);
				DbUtil.execute(conn, sql, prms, "", false);
			}
			markSaved();
		}
		finally {
			if (closeConn)
				conn.close();
		}
	}

	/**
	 * Copies the value map into a freshly built empty instance.
	 */
	@Override
	public Object clone() {
		ShopEmailContent clone = new ShopEmailContent();
		super.copyValuesTo(clone.values);
		return clone;
	}

}
