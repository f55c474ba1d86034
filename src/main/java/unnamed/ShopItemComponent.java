/*
 * Maps rows of SklepTowarSkladnika, keyed by SklepId, SklepSkWzId and SklepTowId, onto the
 * BaseEntity value map. checkTable records whether the table exists and then calls loadFlags,
 * which returns at once when it does not. loadFlags sets the static flags that decide which
 * optional columns populate reads, so both must run before any rows are loaded. findByWz and
 * deleteItem work on rows directly, and save writes an instance back.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShopItemComponent extends BaseEntity implements Cloneable {
	private static boolean tableExists = false;
	private static boolean defaultFlag = false;
	private static boolean priceFlag = false;
	private static boolean quantityFlag = false;
	private static boolean priceFromCardFlag = false;
	/**
	 * These arrays are instance fields rather than static ones, so each object holds its own key
	 * list and empty ignore list.
	 */
	private String[] keyColumns = new String[] {"SklepId", "SklepSkWzId", "SklepTowId"};
	private String[] noColumns = new String[] {};
	private static String tableName = "SklepTowarSkladnika";

	public static boolean isTableExists() {
		return tableExists;
	}

	/**
	 * Every throwable is swallowed. If tableExists throws, loadFlags is never reached and the
	 * column flags stay false.
	 */
	public static void checkTable(DbConnection conn, boolean closeConn) {
		try {
			tableExists = DbUtil.tableExists(tableName, conn, false);
			loadFlags(conn, false);
		}
		catch (Throwable ex) { // errors are ignored
		}
		finally {
			if (closeConn)
				conn.close();
		}		
	}

	/**
	 * Called on its own, this does nothing until checkTable has set tableExists. Column names are
	 * matched in lower case.
	 */
	public static void loadFlags(DbConnection conn, boolean closeConn) {
		try {
			if (tableExists == false)
				return;
			HashSet types = DbUtil.getColumnNames(conn, tableName, false);
			if (types.contains("domyslny"))
				defaultFlag = true;
			if (types.contains("cena"))
				priceFlag = true;
			if (types.contains("ilosc"))
				quantityFlag = true;
			if (types.contains("cenazkartytow"))
				priceFromCardFlag = true;
		}
		catch (DbException ex) {
			ex.printStackTrace();
		}
		finally {
			if (closeConn)
				conn.close();
		}
	}

	public ShopItemComponent() {
		populate(new ResultMap());
	}

	public ShopItemComponent(DataRecord dr) {
		populate(dr);
	}

	public void setShopId(int p) {
		this.setInteger("SklepId", p);
	}

	public void setShopWzId(int p) {
		this.setInteger("SklepSkWzId", p);
	}

	public void setShopItemId(int p) {
		this.setInteger("SklepTowId", p);
	}

	/**
	 * Unboxes the stored value, so SklepTowId must be set, or a NullPointerException is thrown.
	 */
	public int getShopItemId() {
		return this.getInteger("SklepTowId");
	}

	private void populate(DataRecord dr) {
		values = new HashMap<>();
		loadInteger("SklepId", dr);
		loadInteger("SklepSkWzId", dr);
		loadInteger("SklepTowId", dr);
		loadInteger("Kolejnosc", dr);
		// optional columns, present only if the table has them
		if (defaultFlag)
			loadInteger("Domyslny", dr);
		if (priceFlag)
			loadMoney("Cena", dr);
		if (quantityFlag)
			loadMoney("Ilosc", dr);
		if (priceFromCardFlag)
			loadInteger("CenaZKartyTow", dr);
		super.afterLoad();		
	}

	/**
	 * Returns a cursor over one template's component rows, ordered by SklepTowId. closeConn is
	 * handed to DbUtil.select rather than handled here.
	 */
	public static ResultCursor findByWz(DbConnection conn, int wzId, int shopId, boolean closeConn) {
		String sql = "select * from " + tableName + " where SklepId = :dSklepId and SklepSkWzId= :dSklepSkWzId";
		ArrayList prms = DbUtil.newParams();
		prms.add(DbUtil.intParam("dSklepId", shopId));
		prms.add(DbUtil.intParam("dSklepSkWzId", wzId));
		sql += " order by SklepTowId";
		ResultCursor items = DbUtil.select(conn, sql, prms, (QueryOptions)null, closeConn);
		return items;
	}

	/**
	 * Targets only the row that matches all three key columns.
	 */
	public static void deleteItem(DbConnection conn, int shopId, int wzId, int itemId, boolean closeConn) throws DbException {
		String sql = "delete from " + tableName + " where SklepId = :dSklepId and SklepSkWzId = :dSklepSkWzId and SklepTowId = :dSklepTowId";
		ArrayList prms = DbUtil.newParams();
		prms.add(DbUtil.intParam("dSklepId", shopId));
		prms.add(DbUtil.intParam("dSklepSkWzId", wzId));
		prms.add(DbUtil.intParam("dSklepTowId", itemId));
		DbUtil.execute(conn, sql, prms, "", closeConn);
	}

	/**
	 * With forceInsert false this always inserts. With forceInsert true it probes on all three key
	 * columns, then updates on a hit or inserts on a miss.
	 */
	public void save(boolean forceInsert, DbConnection conn, boolean closeConn) throws DbException {
		boolean doUpdate = forceInsert;
		try {
			if (forceInsert) {
				ArrayList prms = buildParams(false);
				String sql = "select SklepSkwzId from " + tableName + " where SklepId = :dSklepId and SklepSkWzId = :dSklepSkwzId and SklepTowId = :dSklepTowId";
				DataRecord existing = DbUtil.selectOne(conn, sql, prms, null, false);
				doUpdate = existing != null;
				if (doUpdate) {
					sql = buildUpdateSql(true, tableName, keyColumns, noColumns);
					DbUtil.execute(conn, sql, prms, "", false);
				}
				else {
					sql = buildKeyedInsertSql(tableName, noColumns, keyColumns);
					prms = buildParams(false);
					DbUtil.execute(conn, sql, prms, "", false);
				}
			}
			else {
				String sql = buildKeyedInsertSql(tableName, noColumns, keyColumns);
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

	@Override
	public Object clone() {
		ShopItemComponent clone = new ShopItemComponent();
		super.copyValuesTo(clone.values);
		return clone;
	}

}
