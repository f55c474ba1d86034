/*
 * Maps one SklepFraza row onto BaseEntity's field map and saves it. checkTable records in a static
 * flag whether the table exists. save inserts directly when isExternal is false. When isExternal
 * is true, it looks the row up by SklepId and SklepFrazaId, then updates it if found and inserts
 * it otherwise. The table name is a per-instance field that both constructors set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StorePhrase extends  BaseEntity implements Cloneable
{
	private static boolean tableAvailable;
	private String [] keyColumns = {"SklepId", "SklepFrazaId"};
	private String [] changeColumns = {"Zmiana"};
	private String tableName;

	public static boolean isTableAvailable()
	{
		return tableAvailable;
	}

	public static void checkTable(DbConnection dbConnection, boolean closeConnection)
	{
		try
		{
			// If the existence check throws anything, the error is printed and tableAvailable
			// keeps its previous value.
			tableAvailable = DbUtil.tableExists("SklepFraza", dbConnection, closeConnection);
		} catch (Throwable t)
		{
			t.printStackTrace();
		} finally
		{
			if (closeConnection)
				dbConnection.disconnect();
		}
	}

	public StorePhrase()
	{
		super();
		// The table name must be set before loadFromResult, and before any save builds SQL from
		// it.
		this.tableName = "SklepFraza";
		loadFromResult(new ResultMap());
	}

	public StorePhrase(DataRecord dbRecord)
	{
		super();
		this.tableName = "SklepFraza";
		loadFromResult(dbRecord);
	}

	public void setSklepId(Integer val)
	{
		setInteger("SklepId", val);
	}

	public void setSklepFrazaId(Integer val)
	{
		setInteger("SklepFrazaId", val);
	}

	public void setFrazaId(Integer val)
	{
		setInteger("FrazaId", val);
	}

	private void loadFromResult(DataRecord result)
	{
		this.fields = new HashMap<>();

		readInt("SklepId", result);
		readInt("SklepFrazaId", result);
		readInt("FrazaId", result);
		readString("Tekst", result);
		readInt("Typ", result);
		readInt("PoziomCen", result);
		readInt("Aktywny", result);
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

				String sqlS = "select SklepFrazaId from "+tableName+" where SklepId=:dSklepId and SklepFrazaId=:dSklepFrazaId";
				// The lookup runs without first checking for null keys.
				DataRecord tmpRecord = DbUtil.queryRow(dbCon, sqlS, params, null, false);
				boolean exists = (tmpRecord != null);
				if (exists)
				{
					String sqlC = buildUpdateSql(true, tableName, keyColumns, changeColumns);
					if ( dbCon.getDbType() == DbType.MYSQL )
						sqlC = buildUpdateSql(true, tableName, keyColumns, changeColumns);
					DbUtil.execute(dbCon, sqlC, params, "", false);
				}
				else
				{
					String sqlC = buildInsertSqlWithKeys(tableName,  changeColumns, keyColumns);
					if ( dbCon.getDbType() == DbType.MYSQL )
						sqlC = buildInsertSqlWithKeys(tableName,  changeColumns, keyColumns);
					// The insert builds a fresh parameter list rather than reusing the one from
					// the lookup.
					DbUtil.execute(dbCon, sqlC, buildParams(false), "", false);
				}
			}
			else
			{
				String sqlC = buildInsertSqlWithKeys(tableName,  changeColumns, keyColumns);
				if ( dbCon.getDbType() == DbType.MYSQL )
					sqlC = buildInsertSqlWithKeys(tableName,  changeColumns, keyColumns);
				DbUtil.execute(dbCon, sqlC, buildParams(false), "", false);
			}

			// Reached only after the statement ran without throwing.
			afterSave();
		} finally
		{
			if (closeCon)
				dbCon.disconnect();
		}
	}

	@Override
	public Object clone()
	{
		StorePhrase ret = new StorePhrase();
		super.copyFieldsTo(ret.fields);
		return ret;
	}
}
