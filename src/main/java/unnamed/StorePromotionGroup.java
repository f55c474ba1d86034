/*
 * Maps one SklepGrupaPromocji row onto BaseEntity's field map and saves it. checkTable records in
 * a static flag whether the table exists. Two ids are kept apart: the store's own group id,
 * SklepGrupaId, is a key, and the central GrupaId is a plain field. save inserts directly, or for
 * external data looks the row up by SklepId and SklepGrupaId and then updates or inserts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StorePromotionGroup extends  BaseEntity implements Cloneable
{
	private static boolean tableAvailable;
	private String [] keyColumns = {"SklepId", "SklepGrupaId"};
	private String [] changeColumns = {"Zmiana"};
	private static String tableName = "SklepGrupaPromocji";

	public static boolean isTableAvailable()
	{
		return tableAvailable;
	}

	public static void checkTable(DbConnection dbConnection, boolean closeConnection)
	{
		try
		{
			// false keeps the connection open during the check; finally closes it once if
			// closeConnection is set, and any runtime error still propagates.
			tableAvailable = DbUtil.tableExists(tableName, dbConnection, false);
		} finally
		{
			if (closeConnection)
				dbConnection.disconnect();
		}
	}

	public StorePromotionGroup()
	{
		super();
		loadFromResult(new ResultMap());
	}

	public StorePromotionGroup(DataRecord dbRecord)
	{
		super();
		loadFromResult(dbRecord);
	}

	public void setSklepId(Integer val)
	{
		setInteger("SklepId", val);
	}

	public void setSklepGrupaId(Integer val)
	{
		setInteger("SklepGrupaId", val);
	}

	public void setGrupaId(Integer val)
	{
		setInteger("GrupaId", val);
	}

	// te same pola pod nazwami z ReplicationService (GrupaId sklepu to SklepGrupaId, grupa centrali to GrupaId)
	public static boolean isAvailable() { return isTableAvailable(); }
	public void setShopId(Integer v) { setSklepId(v); }
	/**
	 * Because these aliases forward to the store-side setters, setGroupId writes the key
	 * SklepGrupaId, not GrupaId.
	 */
	public void setGroupId(Integer v) { setSklepGrupaId(v); }
	public void setCentralGroupId(Integer v) { setGrupaId(v); }

	private void loadFromResult(DataRecord result)
	{
		// A new map on each load, so no field survives from before.
		this.fields = new HashMap<>();

		readInt("SklepId", result);
		readInt("SklepGrupaId", result);
		readIntField("Typ", result, false);
		readString("Nazwa", result);
		readString("Opis", result);
		readIntField("Aktywna", result, false);
		readInt("GrupaId", result);
		readDate("Zmiana", result);

		super.afterLoad();
	}

	public void save(boolean isExternal, DbConnection dbCon, boolean closeCon) throws DbException
	{
		try
		{
			if ( isExternal )
			{
				// One parameter list, built with false, serves both the lookup and the update.
				ArrayList params = buildParams(false);

				String sqlS = "select SklepGrupaId from "+tableName+" where SklepId = :dSklepId and SklepGrupaId = :dSklepGrupaId";
				// The lookup runs even when the keys are null, and any matching row leads to an
				// update.
				DataRecord tmpRecord = DbUtil.queryRow(dbCon, sqlS, params, null, false);
				boolean exists = (tmpRecord != null);
				if (exists)
				{
					String sqlC = buildUpdateSql(true, tableName, keyColumns, changeColumns);
					DbUtil.execute(dbCon, sqlC, params, "", false);
				}
				else
				{
					// When no row matches, the object is inserted with its key columns listed
					// explicitly.
					String sqlC = buildInsertSqlWithKeys(tableName, changeColumns, keyColumns);
					DbUtil.execute(dbCon, sqlC, buildParams(false), "", false);
				}
			}
			else
			{
				String sqlC = buildInsertSqlWithKeys(tableName, changeColumns, keyColumns);
				DbUtil.execute(dbCon, sqlC, buildParams(false), "", false);
			}

			afterSave();
		} finally
		{
			// Closed in finally, so the connection is released even when the write fails.
			if (closeCon)
				dbCon.disconnect();
		}
	}

	@Override
	public Object clone()
	{
		StorePromotionGroup ret = new StorePromotionGroup();
		super.copyFieldsTo(ret.fields);
		return ret;
	}
}
