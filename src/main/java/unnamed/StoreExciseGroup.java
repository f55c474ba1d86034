/*
 * Maps one row of the SklepGrupaAkcyzowa table onto the field map inherited from BaseEntity, and
 * writes it back. A static check records whether the table exists, so callers can test
 * isTableAvailable before they use the class. save always inserts when isExternal is false. When
 * isExternal is true, it first looks the row up by its two key columns, then updates the row if
 * found and inserts it otherwise.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreExciseGroup extends  BaseEntity implements Cloneable
{
	/**
	 * Stays false until checkTable runs; it is static, so every instance sees the result of the
	 * last check.
	 */
	private static boolean tableAvailable;
	private String [] keyColumns = {"SklepId", "SklepGrAkcId"};
	private String [] noColumns = {};
	private static String tableName = "SklepGrupaAkcyzowa";

	public static boolean isTableAvailable()
	{
		return tableAvailable;
	}

	public static void checkTable(DbConnection dbConnection, boolean closeConnection)
	{
		tableAvailable = DbUtil.tableExists(tableName, dbConnection, closeConnection);
	}

	public StoreExciseGroup()
	{
		super();
		// Even an empty ResultMap goes through loadFromResult, so a new object starts with the
		// same four field entries as a loaded one.
		loadFromResult(new ResultMap());
	}

	public StoreExciseGroup(DataRecord dbRecord)
	{
		super();
		loadFromResult(dbRecord);
	}

	public void setSklepId(Integer val)
	{
		setInteger("SklepId", val);
	}

	public void setSklepGrAkcId(Integer val)
	{
		setInteger("SklepGrAkcId", val);
	}

	public Integer getSklepGrAkcId()
	{
		return getInteger("SklepGrAkcId");
	}

	// te same pola pod nazwami z ReplicationService
	public static boolean isSupported() { return isTableAvailable(); }
	public void setShopId(Integer v) { setSklepId(v); }
	public void setExciseGroupId(Integer v) { setSklepGrAkcId(v); }

	private void loadFromResult(DataRecord result)
	{
		// A new map replaces the old one, so a load never keeps values from an earlier state.
		this.fields = new HashMap<>();

		readInt("SklepId", result);
		readInt("SklepGrAkcId", result);
		readString("Kod", result);
		readInt("CentrGrAkcId", result);

		super.afterLoad();
	}

	public void save(boolean isExternal, DbConnection dbCon, boolean closeCon) throws DbException
	{
		try
		{
			if ( isExternal )
			{
				ArrayList params = buildParams(true);

				String sqlS = "select SklepGrAkcId from "+tableName+" where SklepId = :dSklepId and SklepGrAkcId = :dSklepGrAkcId";
				DataRecord tmpRecord = null;
				// Without a SklepGrAkcId the lookup is skipped and tmpRecord stays null, so the
				// object is inserted rather than updated.
				if ( getSklepGrAkcId() != null )
					tmpRecord = DbUtil.queryRow(dbCon, sqlS, params, null, false);
				boolean exists = (tmpRecord != null);
				if (exists)
				{
					String sqlC = buildUpdateSql(true, tableName, keyColumns, noColumns);
					DbUtil.execute(dbCon, sqlC, params, "", false);
				}
				else
				{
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
			// Runs whether or not the query or the write threw.
			if (closeCon)
				dbCon.disconnect();
		}
	}

	@Override
	public Object clone()
	{
		StoreExciseGroup ret = new StoreExciseGroup();
		// The new instance already has its own map from the constructor, and the fields are copied
		// into that map.
		super.copyFieldsTo(ret.fields);
		return ret;
	}
}
