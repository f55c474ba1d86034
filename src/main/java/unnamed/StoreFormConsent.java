/*
 * Maps one SklepFormZgod row, keyed by three columns, onto BaseEntity's field map and stores it.
 * checkTable records in a static field whether the table exists. save inserts directly when
 * isExternal is false. When isExternal is true, it looks the row up by SklepId, SklepTypOsId and
 * SklepZgId, then updates it if found and inserts it otherwise.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreFormConsent extends  BaseEntity implements Cloneable
{
	private static boolean tableExists = false;
	/**
	 * Static here, unlike the per-instance key arrays of the sibling classes, so all instances
	 * share one array.
	 */
	private static String [] keyColumns = {"SklepId", "SklepTypOsId", "SklepZgId"};
	private static String [] noColumns = {};
	private static String tableName = "SklepFormZgod";

	public static void checkTable(DbConnection dbConnection, boolean closeConnection)
	{
		tableExists = DbUtil.tableExists(tableName, dbConnection, closeConnection);
	}

	public StoreFormConsent()
	{
		super();
		loadFromResult(new ResultMap());
	}

	public StoreFormConsent(DataRecord dbRecord)
	{
		super();
		loadFromResult(dbRecord);
	}

	public void setSklepId(Integer val)
	{
		setInteger("SklepId", val);
	}

	public void setSklepTypOsId(Integer val)
	{
		setInteger("SklepTypOsId", val);
	}

	public void setSklepZgId(Integer val)
	{
		setInteger("SklepZgId", val);
	}

	private void loadFromResult(DataRecord result)
	{
		// A fresh map on each load means no earlier values survive.
		this.fields = new HashMap<>();

		readInt("SklepId", result);
		readInt("SklepTypOsId", result);
		readInt("SklepZgId", result);
		readInt("Kolejnosc", result);
		readInt("Wymagana", result);

		super.afterLoad();
	}

	public void save(boolean isExternal, DbConnection dbCon, boolean closeCon) throws DbException
	{
		try
		{
			if ( isExternal )
			{
				ArrayList params = buildParams(true);

				String sqlS = "select SklepId from "+tableName+" where SklepId=:dSklepId and SklepTypOsId=:dSklepTypOsId and SklepZgId = :dSklepZgId";
				// All three key columns must match for the row to count as existing.
				DataRecord tmpRecord = DbUtil.queryRow(dbCon, sqlS, params, null, false);
				boolean exists = (tmpRecord != null);
				if (exists)
				{
					String sqlC = buildUpdateSql(true, tableName, keyColumns, noColumns);
					DbUtil.execute(dbCon, sqlC, params, "", false);
				}
				else
				{
					// The insert lists the key columns explicitly, so the object's key values are
					// written as given.
					String sqlC = buildInsertSqlWithKeys(tableName, noColumns, keyColumns);
					DbUtil.execute(dbCon, sqlC, buildParams(false), "", false);
				}
			}
			else
			{
				String sqlC = buildInsertSqlWithKeys(tableName, noColumns, keyColumns);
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
		StoreFormConsent ret = new StoreFormConsent();
		super.copyFieldsTo(ret.fields);
		return ret;
	}
}
