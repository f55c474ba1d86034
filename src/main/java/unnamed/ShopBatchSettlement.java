package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row of SklepRozlPartii. A row is identified by five columns: the outgoing document with its
 * order (Roz*) together with the source document with its order (Prt*).
 */
public class ShopBatchSettlement extends BaseEntity implements Cloneable {

	/**
	 * The key column names are passed to buildUpdateSql and buildInsertSql in persist. They must
	 * name columns that fillFromRow loads.
	 */
	private String[] keyColumns = new String[] { "SklepId", "RozSklepDokId", "RozKolejnosc", "PrtSklepDokId", "PrtKolejnosc" };
	private String[] generatedColumns = new String[0];
	private String tableName = "SklepRozlPartii";

	/**
	 * Returns every settlement row of one outgoing document in one shop, sorted by RozKolejnosc.
	 * The close flag is passed on to openCursor unchanged.
	 */
	public static ResultCursor selectBatches(
			DbConnection dbconn, int shopId, int shopWzDocId, boolean close)
	{
		String sql = "" +
			"select * from SklepRozlPartii where SklepId = :dSklepId and RozSklepDokId = :dSklepDokId order by RozKolejnosc";

		ArrayList params = DbUtil.newParams();
		params.add(DbUtil.intParam("dSklepId", shopId));
		params.add(DbUtil.intParam("dSklepDokId", shopWzDocId));

		return DbUtil.openCursor(dbconn, sql, params, null, close);
	}
	/**
	 * Default constructor
	 */
	public ShopBatchSettlement()
	{
		// The entity is built from an empty row, so the values map is set up by the same loads as
		// for a row read from the database.
		fillFromRow(new ResultMap());
	}
	/**
	 * Constructor for database access
	 *
	 * @param row database row <table>SklepRozlPartii</table>
	 */
	public ShopBatchSettlement(DataRecord row)
	{
		fillFromRow(row);
	}
	/**
	 * Sets ShopId entity property
	 * <pre>
	 * 0 : ShopId : Integer : SklepId : Id sklepu
	 * </pre>
	 */
	public void setShopId(int shopId)
	{
		setIntegerValue("SklepId", Integer.valueOf(shopId));
	}
	/**
	 * Sets DocId entity property
	 * <pre>
	 * 1 : DocId : Integer : RozSklepDokId : Numer dokumentu rozchodu ze sklepu (SklepDokument)
	 * </pre>
	 */
	public void setDocId(int wzDocId)
	{
		setIntegerValue("RozSklepDokId", Integer.valueOf(wzDocId));
	}
	/**
	 * Gets Order entity property
	 * <pre>
	 * 2 : Order : Integer : RozKolejnosc : Kolejność dla jednego rozchodu
	 * </pre>
	 */
	public int getOrder()
	{
		return getIntegerValue("RozKolejnosc");
	}
	/**
	 * Sets PartDocId entity property
	 * <pre>
	 * 3 : PartDocId : Integer : PrtSklepDokId : Numer dokumentu z którego pochodzi
	 * </pre>
	 */
	public void setPartDocId(int partDocId)
	{
		setIntegerValue("PrtSklepDokId", Integer.valueOf(partDocId));
	}
	public static ResultCursor query(DbConnection c, int shopId, int shopWzDocId, boolean close) { return selectBatches(c, shopId, shopWzDocId, close); }

	/**
	 * Fill entity from relation row
	 *
	 * @param row Relation row
	 */
	private void fillFromRow(DataRecord row)
	{
		// Each call creates a new map. It is filled column by column, and only after that is the
		// entity marked as loaded.
		values = new HashMap();
		loadInteger("SklepId", row);
		loadInteger("RozSklepDokId", row);
		loadInteger("RozKolejnosc", row);
		loadInteger("PrtSklepDokId", row);
		loadInteger("PrtKolejnosc", row);
		loadDecimal("Rozliczenie", row)
			;
		super.markLoaded();
	}

	/**
	 * Delete batch settlement.
	 *
	 * @param dbconn     Database connection
	 * @param shopId     Shop id (SklepRozlPartii.SklepId)
	 * @param wzDocId    Document id (SklepRozlPartii.RozSklepDokId)
	 * @param order      Order (SklepRozlPartii.RozKolejnosc)
	 * @param close      Close connection
	 * @throws DbException
	 */
	public static void deleteBatch(
		DbConnection dbconn,
		int shopId,
		int wzDocId,
		int order,
		boolean close)
		throws DbException
	{
		// Only three of the five key columns are matched. One call can therefore remove several
		// rows: every source (PrtSklepDokId, PrtKolejnosc) settled under this outgoing order.
		String sql = "" +
			"delete from SklepRozlPartii where SklepId = :dSklepId and RozSklepDokId = :dSklepDokId and RozKolejnosc = :dKolejnosc";

		ArrayList params = DbUtil.newParams();
		params.add(DbUtil.intParam("dSklepId", shopId));
		params.add(DbUtil.intParam("dSklepDokId", wzDocId));
		params.add(DbUtil.intParam("dKolejnosc", order));
		DbUtil.execute(dbconn, sql, params, "", close);
	}
	/**
	 * Delete batch settlement.
	 *
	 * @param dbconn           Database connection
	 * @param shopId           Shop id (SklepRozlPartii.SklepId)
	 * @param supplyWzDocId    Document id (SklepRozlPartii.PrtSklepDokId)
	 * @param supplyOrder      Supply order (SklepRozlPartii.PrtKolejnosc)
	 * @param close            Close connection
	 * @throws DbException
	 */
	public static void deletePartBatch(
		DbConnection dbconn,
		int shopId,
		int supplyWzDocId,
		int supplyOrder,
		boolean close)
		throws DbException
	{
		// Matches on the source side of the key. It removes every row that settles this source
		// document and order, across all outgoing documents of the shop.
		String sql = "" +
			"delete from SklepRozlPartii where SklepId = :dSklepId and PrtSklepDokId = :dSklepDokId and PrtKolejnosc = :dKolejnosc";

		ArrayList params = DbUtil.newParams();
		params.add(DbUtil.intParam("dSklepId", shopId));
		params.add(DbUtil.intParam("dSklepDokId", supplyWzDocId));
		params.add(DbUtil.intParam("dKolejnosc", supplyOrder));
		DbUtil.execute(dbconn, sql, params, "", close);
	}
	/**
	 * Update database data from entity
	 *
	 * @param update         Is updating
	 * @param dbconn         Database connection
	 * @param close          Auto close database connection after method execution
	 *
	 * @throws DbException
	 */
	public void persist(
		boolean update,
		DbConnection dbconn,
		boolean close)
		throws DbException
	{
		try
		{
			// With update set, a select on the full five-column key chooses between update and
			// insert. Without it, the row is inserted directly, so an existing key reaches the
			// database as a second insert.
			if (update)
			{
				ArrayList params = buildParams(false);
				String sql = "" +
					"select RozSklepDokId from SklepRozlPartii where SklepId = :dSklepId and RozSklepDokId = :dRozSklepDokId and RozKolejnosc = :dRozKolejnosc " +
					"and PrtSklepDokId = :dPrtSklepDokId and PrtKolejnosc = :dPrtKolejnosc";

				// The select passes close as false, so the connection stays open for the write
				// that follows. Closing is left to the finally block.
				boolean found = DbUtil.selectRow(dbconn, sql, params, null, false) != null;
				if (found)
				{
					DbUtil.execute(dbconn, buildUpdateSql(true, tableName, keyColumns, generatedColumns), params, "", false);
				}
				else
				{
					DbUtil.execute(dbconn, buildInsertSql(tableName, generatedColumns, keyColumns), buildParams(false), "", false);
				}
			}
			else
			{
				DbUtil.execute(dbconn, buildInsertSql(tableName, generatedColumns, keyColumns), buildParams(false), "", false);
			}
			// Reached only if the write did not throw.
			markSaved();
		}
		finally
		{
			// Runs on both success and failure, so a caller that passes close as true never gets
			// the connection back open.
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
		// A new entity is created, and copyValuesTo fills its values map from this entity.
		ShopBatchSettlement entity = new ShopBatchSettlement();
		super.copyValuesTo(entity.values);
		return entity;
	}
}
