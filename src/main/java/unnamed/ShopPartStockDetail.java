package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One detail row of SklepSzczegPrtMag, keyed by shop, product (SklepTowId), PMId and data type.
 */
public class ShopPartStockDetail extends BaseEntity implements Cloneable {
	
	private static boolean tableExists = false;
	
	/**
	 * Select shop part stock detail for specified shop part.
	 * 
	 * @param dbconn       Database connection
	 * @param shopId       Shop Id
	 * @param sklepTowId   Product Id (SklepSzczegPrtMag.SklepTowId)
	 * @param pmId         Part PMId (SklepSzczegPrtMag.PMId)
	 * @param close        Auto close
	 * 
	 * @return Stock detail rows
	 */
	public static ResultCursor selectDetailTypes(
			DbConnection dbconn, 
			int shopId, 
			int sklepTowId,
			int pmId, 
			boolean close)
	{
		// Only TypDanych is returned: one value for each detail type stored for this shop, product
		// and PMId.
		String sql = "select TypDanych from SklepSzczegPrtMag where SklepId = :dSklepId and SklepTowId = :dSklepTowId and PMId = :dPMId";
		
		ArrayList params = DbUtil.newParams();
		params.add(DbUtil.intParam("dSklepId", shopId));
		params.add(DbUtil.intParam("dSklepTowId", sklepTowId));
		params.add(DbUtil.intParam("dPMId", pmId));
		
		return DbUtil.openCursor(dbconn, sql, params, null, close);
	}
	/**
	 * Delete detail from shop part stock.
	 * 
	 * @param dBconn 		Database connection
	 * @param shopId        Shop Id (SklepSzczegPrtMag.SklepId)
	 * @param sklepTowId    Product Id within shop (SklepSzczegPrtMag.SklepTowId)
	 * @param pmId          Part Id within shop and product (SklepSzczegPrtMag.PMId)
	 * @param dataType      Data type (SklepSzczegPrtMag.TypDanych)
	 * @param close         Auto close
	 * 
	 * @throws DbException
	 */
	public static void deleteDetail(
		DbConnection dBconn, 
		int shopId,
		int sklepTowId,
		int pmId,
		int dataType,
		boolean close) 
		throws DbException 
	{
		// All four key columns are matched, so at most one detail row is removed.
		String sql = "delete from SklepSzczegPrtMag where SklepId = :dSklepId and SklepTowId = :dSklepTowId and PMId = :dPMId and TypDanych = :dTypDanych";
		
		ArrayList params = DbUtil.newParams();
		params.add(DbUtil.intParam("dSklepId", shopId));
		params.add(DbUtil.intParam("dSklepTowId", sklepTowId));
		params.add(DbUtil.intParam("dPMId", pmId));
		params.add(DbUtil.intParam("dTypDanych", dataType));
		
		DbUtil.execute(dBconn, sql, params, "", close);
	}
	

	/**
	 * The where clause of the persist check uses the same four columns, in a different order.
	 */
	private String[] keyColumns = new String[] { "SklepId", "SklepTowId", "PMId", "TypDanych" };
	private String[] extraColumns = new String[0];
	private String tableName = "SklepSzczegPrtMag";
	/**
	 * Default constructor
	 */
	public ShopPartStockDetail()
	{
		fillFromRow(new ResultMap());
	}
	/**
	 * Constructor for database access
	 * 
	 * @param row database row <table>SklepSzczegPrtMag</table>
	 */
	public ShopPartStockDetail(DataRecord row) 
	{
		fillFromRow(row);
	}
	/**
	 * Sets entity shopId property
	 * <pre>
	 * 0 : SklepId : Id sklepu
	 * </pre>
	 */
	public void setShopId(Integer shopId)
	{
		setIntegerValue("SklepId", shopId);
	}
	/**
	 * Sets productId entity property
	 * <pre>
	 * 1 : SklepTowId : Towar ze sklepu
	 * </pre>
	 */
	public void setProductId(Integer productId)
	{
		setIntegerValue("SklepTowId", productId);
	}
	/**
	 * Gets pmId entity property.
	 * 
	 * <pre>
	 * 2 : PMId : Potwierdzenie przyjecia towarow (PrzyjeciaMag)
	 * </pre>
	 */
	public Integer getPmId() 
	{
		return getIntegerValue("PMId");
	}
	/**
	 * Gets DataType entity property
	 * <pre>
	 * 3 : DataType : Integer : TypDanych : Typ szczegolnych danych
	 * </pre>
	 */
	public Integer getDataType() 
	{
		return getIntegerValue("TypDanych");
	}
	// te same pola pod nazwami z ReplicationService
	public void setTowId(Integer v) { setProductId(v); }
	public void save(boolean update, DbConnection c, boolean close) throws DbException { persist(update, c, close); }

	/**
	 * Fill entity from relation row. 
	 * 
	 * @param row Database row
	 */
	private void fillFromRow(DataRecord row) 
	{
		values = new HashMap();
		loadInteger("SklepId", row);
		loadInteger("SklepTowId", row);
		loadInteger("PMId", row);
		loadInteger("TypDanych", row);
		loadString("Tekst", row);
		super.markLoaded();
	}
	/**
	 * Update database data from entity
	 * 
	 * @param update         Is update
	 * @param dbconn         Database connection
	 * @param close          Auto close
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
				String sql = "select PMId from " + tableName +
					" where PMId = :dPMId and SklepId = :dSklepId and SklepTowId = :dSklepTowId and TypDanych = :dTypDanych";
				// A null PMId skips the select entirely because of the short-circuit, so the
				// entity always goes to the insert path.
				boolean found = getPmId() != null && DbUtil.selectRow(dbconn, sql, params, null, false) != null;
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
		ShopPartStockDetail entity = new ShopPartStockDetail();
		super.copyValuesTo(entity.values);
		return entity;
	}
}
