package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * One row of SklepSkladnikWzorca. Some columns exist only in some databases; they are read and
 * written only when the static schema flags allow it.
 */
public class ShopComponentTemplate extends BaseEntity implements Cloneable {

	/**
	 * These flags describe the connected database and are shared by every instance. They must be
	 * set by checkSchema before entities are built, because fillFromRow reads them.
	 */
	private static boolean tableExists = false;
	private static boolean hasTemplateRef = false;
	private static boolean hasSelectionChoice = false;
	private static boolean hasAddonFlag = false;
	private static boolean hasVariablePrices = false;
	private static boolean hasPriceCalculation = false;

	public static boolean isTableExists() {
		return tableExists;
	}
	/**
	 * Check for required tables in database.
	 * 
	 * @param dbconn        Database connection
	 * @param close         Close connection after method execution
	 */
	public static void checkSchema(DbConnection dbconn, boolean close) {
		// tableExists is set first because loadFeatureFlags returns at once when it is false. Both
		// calls keep the connection open, and only the finally block closes it.
		try {
			tableExists = DbUtil.tableExists(tableName, dbconn, false);
			loadFeatureFlags(dbconn, false);
		}
		catch (Throwable ex) {
			// Ignore error
		}
		finally {
			if (close) {
				dbconn.close();
			}
		}
	}
	/**
	 * Scan the system table to obtain extensions of table.
	 * 
	 * @param dbconn     Database connection 
	 * @param close      Close connection after method execution
	 */
	public static void loadFeatureFlags(DbConnection dbconn, boolean close) {
		try {
			if (!tableExists) {
				return;
			}
			// The names below are matched in lower case. The set returned here must hold
			// lower-case names, or no optional column is detected.
			HashSet cols = DbUtil.getColumnNames(dbconn, tableName, false);
			// Flags are only ever switched on here, never reset. Running this again against a
			// database with fewer columns leaves the earlier true values in place.
			if (cols.contains("skwzid")) {
				hasTemplateRef = true;
			}
			if (cols.contains("wyborwielu")) {
				hasSelectionChoice = true;
			}
			if (cols.contains("czydodatek")) {
				hasAddonFlag = true;
			}
			if (cols.contains("rozneceny")) {
				hasVariablePrices = true;
			}
			if (cols.contains("wyliczenieceny")) {
				hasPriceCalculation = true;
			}
		}
		catch (DbException dbEx) {
			// A DbException is printed and swallowed. Flags detected before the failure stay set.
			dbEx.printStackTrace();
		}
		finally {
			if (close) {
				dbconn.close();
			}
		}
	}

	private String[] keyColumns = new String[] { "SklepId", "SklepSkWzId" };
	/**
	 * Zmiana is passed to buildUpdateSql and buildInsertSql where the sibling entities pass an
	 * empty array.
	 */
	private String[] changeColumns = new String[] { "Zmiana" };

	/**
	 * This field is static because the static checkSchema and loadFeatureFlags use it.
	 */
	private static String tableName = "SklepSkladnikWzorca";

	/**
	 * Default constructor
	 */
	public ShopComponentTemplate()
	{
		fillFromRow(new ResultMap());
	}
	/**
	 * Constructor for database access
	 *
	 * @param row database row <table>SklepSkladnikWzorca</table>
	 */
	public ShopComponentTemplate(DataRecord row)
	{
		fillFromRow(row);
	}
	/**
	 * Sets shopId entity property.
	 * <pre>
	 * 0 : SklepId : Id sklepu
	 * </pre>
	 *
	 */
	public void setShopId(Integer shopId)
	{
		setIntegerValue("SklepId", shopId);
	}
	/**
	 * Gets entity property shopId.
	 * <pre>
	 * 0 : SklepId : Id sklepu
	 * </pre>
	 *
	 */
	public Integer getShopId()
	{
		return getIntegerValue("SklepId");
	}
	/**
	 * Sets entity property templateId
	 * <pre>
	 * 1 : SklepSkWzId : Id skladnika
	 * </pre>
	 *
	 */
	public void setTemplateId(Integer templateId)
	{
		setIntegerValue("SklepSkWzId", templateId);
	}
	/**
	 * Gets entity property templateId
	 * <pre>
	 * 1 : SklepSkWzId : Id skladnika
	 * </pre>
	 *
	 */
	public Integer getTemplateId()
	{
		return getIntegerValue("SklepSkWzId");
	}
	/**
	 * Sets ProductTemplateId entity property
	 * <pre>
	 * 2 : ProductTemplateId : Integer : SklepTowIdWzorca : Towar wzorca/skladnikow do ktorego sie zalicza skladnik
	 * </pre>
	 */
	public void setProductTemplateId(Integer productTemplateId)
	{
		setIntegerValue("SklepTowIdWzorca", productTemplateId);
	}
	/**
	 * Sets SkWzId entity property, only when the table has that column.
	 *
	 * @param templateRef
	 */
	public void setTemplateRef(Integer templateRef)  {
		// Without the column, the value is dropped, so SkWzId never appears in values for a table
		// that lacks it.
		if (!hasTemplateRef) {
			return;
		}
		setIntegerValue("SkWzId", templateRef);
	}
	/**
	 * Fill entity from relation row
	 *
	 * @param row Relation row
	 */
	private void fillFromRow(DataRecord row) {
		values = new HashMap();
		loadInteger("SklepId", row);
		loadInteger("SklepSkWzId", row);
		loadInteger("SklepTowIdWzorca", row);
		loadString("Nazwa", row);
		loadInteger("Kolejnosc", row);
		loadDecimal("Ilosc", row);
		loadDecimal("Cena", row);
		loadInteger("Obowiazkowy", row);
		loadInteger("Aktywny", row);
		loadDate("Zmiana", row);
		// Optional columns are loaded only when their flag is set. An entity built before
		// checkSchema never carries them, even if the row has them.
		if (hasTemplateRef) {
			loadInteger("SkWzId", row);			
		}
		if (hasSelectionChoice) {
			loadInteger("WyborWielu", row);
		}
		if (hasAddonFlag) {
			loadInteger("CzyDodatek", row);
		}
		if (hasVariablePrices) {
			loadInteger("RozneCeny", row);
		}		
		if (hasPriceCalculation) {
			loadInteger("WyliczenieCeny", row);
		}		
		super.markLoaded();
	}
	/**
	 * Update database data from entity
	 *
	 * @param update         Is update
	 * @param dbconn         Database connection
	 * @param close          Auto close database connection
	 *
	 * @throws DbException
	 */
	public void persist(
		boolean update,
		DbConnection dbconn,
		boolean close
		) throws DbException
	{
		try {
			if (update) {
				ArrayList params = buildParams(false);
				// The existence check uses only the two key columns: shop and SklepSkWzId.
				String sql = "select SklepSkWzId from " + tableName + " where SklepId = :dSklepId and SklepSkWzId = :dSklepSkWzId";
				boolean found = DbUtil.selectRow(dbconn, sql, params, null, false) != null;
				if (found) {
					DbUtil.execute(dbconn, buildUpdateSql(true, tableName, keyColumns, changeColumns), params, "", false);
				}
				else {
					DbUtil.execute(dbconn, buildInsertSql(tableName, changeColumns, keyColumns), buildParams(false), "", false);
				}
			}
			else {
				DbUtil.execute(dbconn, buildInsertSql(tableName, changeColumns, keyColumns), buildParams(false), "", false);
			}
			markSaved();
		}
		finally {
			if (close) {
				dbconn.close();
			}
		}
	}
	/**
	 * Create entity copy.
	 * 
	 * @return Entity copy
	 */
	@Override
	public Object clone() {
		ShopComponentTemplate entity = new ShopComponentTemplate();
		super.copyValuesTo(entity.values);
		return entity;
	}
}
