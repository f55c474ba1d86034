package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row of SklepSkladnikDefinicjiKodu, keyed by shop, code definition (SklepDKId) and Kolejnosc.
 */
public class ShopComponentCodeDefinition extends BaseEntity implements Cloneable {

	/**
	 * This flag is static and shared by all instances. It stays false until checkTableExists has
	 * run.
	 */
	private static boolean tableExists = false;

	/**
	 * The close flag is passed through, so the connection may be closed when this returns.
	 */
	public static void checkTableExists(DbConnection dbconn, boolean close) {
		tableExists = DbUtil.tableExists("SklepSkladnikDefinicjiKodu", dbconn, close);
	}
	/**
	 * Load code definitions.
	 *
	 * @param dbconn          Database connection
	 * @param shopId          Shop Id
	 * @param codeDefId       Code definition Id
	 * @param close           Close connection
	 *
	 * @return Code definitions hash table. Keys are composed from order number. Values are ShopComponentCodeDefinition objects.
	 *
	 * @throws Exception
	 */
	public static HashMap loadCodeDefinitions(
			DbConnection dbconn,
			int shopId,
			int codeDefId,
			boolean close)
		throws Exception
	{
		// Keys are Kolejnosc rendered as decimal strings; order 3 is stored under "3". Because
		// this is a HashMap, iterating it does not follow the SQL "order by". Callers that need
		// the sequence should look up by key.
		final HashMap result = new HashMap();
		try
		{
			String sql = "" +
				"select * from SklepSkladnikDefinicjiKodu where SklepId = :dSklepId and SklepDKId = :dSklepDKId order by Kolejnosc";

			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.intParam("dSklepId", shopId));
			params.add(DbUtil.intParam("dSklepDKId", codeDefId));

			ResultCursor cursor = DbUtil.openCursor(dbconn, sql, params, null, false);
			while (cursor.next())
			{
				ShopComponentCodeDefinition codeDef = new ShopComponentCodeDefinition(cursor.getRow());
				// Within one shop and definition, Kolejnosc is part of the key, so each key string
				// appears once.
				result.put(Integer.toString(codeDef.getOrder()), codeDef);
			}
			cursor.close();
		}
		catch (Throwable ex)
		{
			// Any Throwable, including Errors, is rethrown as a checked Exception. The message is
			// kept and the original is attached as the cause.
			throw new Exception(ex.getMessage(), ex);
		}
		finally
		{
			// The connection is closed here only after the cursor work has finished or failed.
			if (close) dbconn.close();
		}

		return result;
	}
	/**
	 * Delete code definition for specified order.
	 *
	 * @param dbconn          Database connection
	 * @param shopId          Shop Id
	 * @param codeDefId       Code definition Id
	 * @param order           Order
	 * @param close           Close connection
	 * @throws DbException
	 */
	public static void deleteCodeDefinition(
			DbConnection dbconn,
			int shopId,
			int codeDefId,
			int order,
			boolean close)
		throws DbException
	{
		String sql = "" +
			"delete from SklepSkladnikDefinicjiKodu where SklepId = :dSklepId and SklepDKId = :dSklepDKId and Kolejnosc = :dKolejnosc";

		ArrayList params = DbUtil.newParams();
		params.add(DbUtil.intParam("dSklepId", shopId));
		params.add(DbUtil.intParam("dSklepDKId", codeDefId));
		params.add(DbUtil.intParam("dKolejnosc", order));
		DbUtil.execute(dbconn, sql, params, "", close);
	}

	/**
	 * These must stay in line with the where clause of the existence check in persist: shop,
	 * definition and order.
	 */
	private String[] keyColumns = new String[] { "SklepId", "SklepDKId", "Kolejnosc" };
	private String[] extraColumns = new String[0];
	private String tableName = "SklepSkladnikDefinicjiKodu";

	/**
	 * Default construtor
	 */
	public ShopComponentCodeDefinition()
	{
		fillFromRow(new ResultMap());
	}
	/**
	 * Constructor for database access
	 *
	 * @param row database row <table>SklepSkladnikDefinicjiKodu</table>
	 */
	public ShopComponentCodeDefinition(DataRecord row)
	{
		fillFromRow(row);
	}
	/**
	 * Sets entity shopId property.
	 * <pre>
	 * 0 : SklepId : Sklepu którego dotyczy
	 * </pre>
	 */
	public void setShopId(Integer shopId)
	{
		setIntegerValue("SklepId", shopId);
	}
	/**
	 * Gets entity shopId property.
	 * <pre>
	 * 0 : SklepId : Sklepu którego dotyczy
	 * </pre>
	 */
	public Integer getShopId()
	{
		return getIntegerValue("SklepId");
	}
	/**
	 * Sets entity definitionId property.
	 * <pre>
	 * 1 : SklepDKId : Definicji kodu do którego się odnosi (SklepDefinicjaKodu)
	 * </pre>
	 */
	public void setDefinitionId(Integer definitionId)
	{
		setIntegerValue("SklepDKId", definitionId);
	}
	/**
	 * Gets entity definitionId property.
	 * <pre>
	 * 1 : SklepDKId : Definicji kodu do którego się odnosi (SklepDefinicjaKodu)
	 * </pre>
	 */
	public Integer getDefinitionId()
	{
		return getIntegerValue("SklepDKId");
	}
	/**
	 * Gets Order entity property
	 * <pre>
	 * 2 : Order : Integer : Kolejnosc : Kolejność w determiniacji
	 * </pre>
	 */
	public int getOrder()
	{
		return getIntegerValue("Kolejnosc");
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
		loadInteger("SklepDKId", row);
		loadInteger("Kolejnosc", row);
		loadInteger("Rodzaj", row);
		loadInteger("Dlugosc", row);
		loadStringWithFlag("Tekst", row, true);
		super.markLoaded();
	}
	/**
	 * Update database data from entity
	 *
	 * @param update         Is update
	 * @param dbconn         Database connection
	 * @param close          Auto close database connection after executing method
	 *
	 * @throws DbException
	 */
	public void persist(
			boolean update,
			DbConnection dbconn,
			boolean close
		)
		throws DbException
	{
		try
		{
			// Upsert on the three-column key. The select result decides between update and insert,
			// and with update unset the row is always inserted.
			if (update)
			{
				ArrayList params = buildParams(false);
				String sql = "select SklepDKId from " + tableName +
					" where SklepId = :dSklepId and SklepDKId = :dSklepDKId and Kolejnosc = :dKolejnosc";
				// close is false so that the insert or update below runs on the same open
				// connection.
				boolean found = DbUtil.selectRow(dbconn, sql, params, null, false) != null;
				if (found)
				{
					DbUtil.execute(dbconn, buildUpdateSql(true, tableName, keyColumns, extraColumns), params, "", false);
				}
				else
				{
					DbUtil.execute(dbconn, buildInsertSql(tableName, extraColumns, keyColumns), buildParams(false), "", false);
				}
			}
			else
			{
				DbUtil.execute(dbconn, buildInsertSql(tableName, extraColumns, keyColumns), buildParams(false), "", false);
			}
			markSaved();
		}
		finally
		{
			if (close) dbconn.close();
		}
	}
	/**
	 * Create entity copy.
	 *
	 * @return Entity copy
	 */
	@Override
	public Object clone()
	{
		ShopComponentCodeDefinition entity = new ShopComponentCodeDefinition();
		super.copyValuesTo(entity.values);
		return entity;
	}
}
