package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stock of one part on one day: one row per shop, day (Dzien), product and PMId, carrying StanPrt.
 */
public class ShopPartStockLevel extends BaseEntity implements Cloneable {

	/**
	 * Load shop part stock map.
	 * 
	 * @param dbconn   Database connection
	 * @param shopId   Shop Id
	 * @param stanDzien   Stan dzien (SklepStanPrtMag.Dzien)
	 * @param close    Auto close connection after method execution
	 * 
	 * @return Stock map
	 * @throws Exception
	 */
	public static StockPairMap loadStockMap(
			DbConnection dbconn,
			int shopId,
			DateTimeValue stanDzien,
			boolean close) 
		throws Exception 
	{
		// The result holds (SklepTowId, PMId) pairs for the day. A pair that occurs twice
		// collapses into one entry.
		StockPairMap result = new StockPairMap();
		try {
			String sql = "select SklepTowId, PMId from SklepStanPrtMag where SklepId = :dSklepId and Dzien = :dDzien";
			
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.intParam("dSklepId", shopId));
			// stanDzien must not be null. Because the call is inside the try, a null makes this
			// method throw a wrapping Exception.
			params.add(DbUtil.dateParam("dDzien", stanDzien.toSqlValue()));
			
			ResultCursor cursor = DbUtil.openCursor(dbconn, sql, params, null, false);
			while (cursor.next()) {
				DataRecord record = cursor.getRow();
				int productId = DbValues.toInt(record.getValue("SklepTowId"));
				int pmId = DbValues.toInt(record.getValue("PMId"));
				result.putPair(productId, pmId);
			}
			cursor.close();
		}
		catch (Throwable ex) {
			// Any Throwable is rethrown as an Exception, keeping the original message and cause.
			throw new Exception(ex.getMessage(), ex);
		}
		finally {
			if (close) {
				dbconn.close();
			}
		}
		return result;
	}
	/**
	 * Delete part stock from database.
	 * 
	 * @param dbconn   Database connection
	 * @param shopId   Shop Id
	 * @param stanDzien   Stan dzien (SklepStanPrtMag.Dzien)
	 * @param sklepTowId  Sklep towar id (SklepStanPrtMag.SklepTowId)
	 * @param pmId  Potwierdzenie przyjecia (SklepStanPrtMag.PMId)
	 * @param close     Auto close 
	 * @throws Exception 
	 */
	public static void deleteStock(
			DbConnection dbconn,
			int shopId,
			DateTimeValue stanDzien,
			int sklepTowId,
			int pmId,
			boolean close) 
		throws Exception 
	{
		try {
			// All four key columns are matched, so at most one stock row is removed.
			String sql = "delete from SklepStanPrtMag where SklepId = :dSklepId and Dzien = :dDzien and SklepTowId = :dSklepTowId and PMId = :dPMId";
			
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.intParam("dSklepId", shopId));
			params.add(DbUtil.dateParam("dDzien", stanDzien.toSqlValue()));
			params.add(DbUtil.intParam("dSklepTowId", sklepTowId));
			params.add(DbUtil.intParam("dPMId", pmId));
			
			// The statement runs with close set to false; the finally block alone decides whether
			// the connection is closed.
			DbUtil.execute(dbconn, sql, params, "", false);
		}
		catch (Throwable ex) {
			throw new Exception(ex.getMessage(), ex);
		}
		finally {
			if (close) {
				dbconn.close();
			}
		}
	}
	/**
	 * Delete part stock for specific date from database.
	 * 
	 * @param dbconn   Database connection
	 * @param shopId   Shop Id (SklepStanPrtMag.SklepId)
	 * @param stanDzien   Stan dzien (SklepStanPrtMag.Dzien)
	 * @param close    Auto close
	 * 
	 * @throws Exception
	 */
	public static void deleteStockByDay(
			DbConnection dbconn,
			int shopId,
			DateTimeValue stanDzien,
			boolean close) 
		throws Exception 
	{
		try {
			// Removes every product and PMId row of the shop for that day, not a single part.
			String sql = "delete from SklepStanPrtMag where SklepId = :dSklepId and Dzien = :dDzien";

			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.intParam("dSklepId", shopId));
			params.add(DbUtil.dateParam("dDzien", stanDzien.toSqlValue()));

			DbUtil.execute(dbconn, sql, params, "", false);
		}
		catch (Throwable ex) {
			throw new Exception(ex.getMessage(), ex);
		}
		finally {
			if (close) {
				dbconn.close();
			}
		}
	}
	
	/**
	 * Dzien is part of the key and is loaded as a date. Each day keeps its own row for the same
	 * product and PMId.
	 */
	private String[] keyColumns = new String[] { "SklepId", "Dzien", "SklepTowId", "PMId" };
	private String[] extraColumns = new String[0];
	private String tableName = "SklepStanPrtMag";

	/**
	 * Default constructor
	 */
	public ShopPartStockLevel()
	{
		fillFromRow(new ResultMap());
	}
	/**
	 * Constructor for database access
	 * 
	 * @param row database row <table>SklepStanPrtMag</table>
	 */
	public ShopPartStockLevel(DataRecord row) 
	{
		fillFromRow(row);
	}
	/**
	 * Sets ShopId entity property
	 * <pre>
	 * 0 : ShopId : Integer : SklepId : Id sklepu
	 * </pre>
	 */
	public void setShopId(Integer shopId)
	{
		setIntegerValue("SklepId", shopId);
	}
	/**
	 * Sets ProductId entity property
	 * <pre>
	 * 2 : ProductId : Integer : SklepTowId : Towar ze sklepu
	 * </pre>
	 */
	public void setProductId(Integer productId)
	{
		setIntegerValue("SklepTowId", productId);
	}
	/**
	 * Gets ProductId entity property
	 * <pre>
	 * 2 : ProductId : Integer : SklepTowId : Towar ze sklepu
	 * </pre>
	 */
	public Integer getProductId() {
		return getIntegerValue("SklepTowId");
	}
	/**
	 * Gets PmId entity property
	 * <pre>
	 * 3 : PmId : Integer : PMId : Potwierdzenie przyjecia
	 * </pre>
	 */
	public Integer getPmId() 
	{
		return getIntegerValue("PMId");
	}
	/**
	 * Fill entity from relation row
	 * 
	 * @param row Relation row
	 */
	private void fillFromRow(DataRecord row)
	{
		values = new HashMap();
		loadInteger("SklepId", row);
		loadDate("Dzien", row);
		loadInteger("SklepTowId", row);
		loadInteger("PMId", row);
		loadDecimal("StanPrt", row);
		super.markLoaded();
	}
	/**
	 * Update database data from entity
	 * 
	 * @param update         Is updating
	 * @param dbconn         Database connection
	 * @param close          Close connection after method execution
	 * 
	 * @throws DbException
	 */
	public void persist(
		boolean update, 
		DbConnection dbconn, 
		boolean close) 
		throws DbException
	{
		try {
			if (update) {
				// buildParams(true) is bound to both the existence check and the update statement.
				// The insert paths bind buildParams(false).
				ArrayList params = buildParams(true);
				String sql = "select Dzien from " + tableName +
					" where SklepId = :dSklepId and Dzien = :dDzien and SklepTowId = :dSklepTowId and PMId = :dPMId";
				boolean found = DbUtil.selectRow(dbconn, sql, params, null, false) != null;
				if (found) {
					DbUtil.execute(dbconn, buildUpdateSql(true, tableName, keyColumns, extraColumns), params, "", false);
				}
				else {
					DbUtil.execute(dbconn, buildInsertSql(tableName, extraColumns, keyColumns), buildParams(false), "", false);
				}
			}
			else {
				DbUtil.execute(dbconn, buildInsertSql(tableName, extraColumns, keyColumns), buildParams(false), "", false);
			}
			markSaved();
		}
		finally {
			// The connection is closed even when the write failed, as long as close is true.
			if (close) dbconn.close();
		}
	}
	/**
	 * Create entity copy.
	 * 
	 * @return Entity copy
	 */
	@Override
	public Object clone() {
		ShopPartStockLevel entity = new ShopPartStockLevel();
		super.copyValuesTo(entity.values);
		return entity;
	}
}
