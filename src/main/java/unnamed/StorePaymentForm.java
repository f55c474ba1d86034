/*
 * Maps one row of SklepFormaPlatnPos7 onto BaseEntity's field map and saves it. detectColumns
 * checks whether the table exists and, only if it does, whether the optional Kolejnosc and
 * KSeFFormaId columns exist, setting static flags. loadFromResult and setKolejnosc read those
 * flags, so detection should run before objects are built or filled. save inserts directly, or for
 * external data looks the row up by SklepId and SklepFormaId and then updates or inserts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class StorePaymentForm extends  BaseEntity implements Cloneable
{
	private static boolean tableAvailable;
	/**
	 * Both column flags stay false when the table is missing, because its columns are only checked
	 * after the table is found.
	 */
	private static boolean orderColumnAvailable;
	private static boolean ksefColumnAvailable;
	private String [] keyColumns = {"SklepId", "SklepFormaId"};
	private String [] changeColumns = {"Zmiana"};
	private static String tableName = "SklepFormaPlatnPos7";

	public static boolean isTableAvailable()
	{
		return tableAvailable;
	}

	public static boolean isOrderColumnAvailable()
	{
		return orderColumnAvailable;
	}

	static
	{
		tableAvailable = false;
		orderColumnAvailable = false;
		ksefColumnAvailable = false;
	}
	public static void detectColumns(DbConnection dbConnection, boolean closeConnection)
	{
		try
		{
			// false keeps the connection open for the column query; it is closed once, in finally.
			tableAvailable = DbUtil.tableExists(tableName, dbConnection, false);
			if (tableAvailable)
			{
				HashSet<String> fieldNames = DbUtil.getColumnNames(dbConnection, tableName, false);
				// Column names are matched in lower case only.
				if (fieldNames.contains("kolejnosc"))
					orderColumnAvailable = true;
				if (fieldNames.contains("ksefformaid"))
					ksefColumnAvailable = true;
			}
		} catch (DbException e)
		{
			// The error is printed and not passed on, so flags not yet set stay false.
			e.printStackTrace();
		}
		finally
		{
			if (closeConnection)
				dbConnection.disconnect();
		}
	}

	public StorePaymentForm()
	{
		super();
		loadFromResult(new ResultMap());
	}

	public StorePaymentForm(DataRecord dbRecord)
	{
		super();
		loadFromResult(dbRecord);
	}

	public void setSklepId(Integer val)
	{
		setInteger("SklepId", val);
	}

	public Integer getSklepId()
	{
		return getInteger("SklepId");
	}

	public void setSklepFormaId(Integer val)
	{
		setInteger("SklepFormaId", val);
	}

	public Integer getSklepFormaId()
	{
		return getInteger("SklepFormaId");
	}

	public void setFormaId(Integer val)
	{
		setInteger("FormaId", val);
	}

	public void setKolejnosc(Integer val)
	{
		// Without the detected column the call does nothing, and no Kolejnosc entry is set.
		if (orderColumnAvailable)
			setInteger("Kolejnosc", val);
	}

	private void loadFromResult(DataRecord result)
	{
		this.fields = new HashMap<>();

		readInt("SklepId", result);
		readInt("SklepFormaId", result);
		readString("Nazwa", result);
		readInt("Typ", result);
		readInt("Reszta", result);
		readInt("Autoryzacja", result);
		readString("SerwisPlatniczy", result);
		readInt("Aktywny", result);
		readDate("Zmiana", result);
		readInt("FormaId", result);
		// Optional fields are read only when detectColumns found their columns.
		if ( orderColumnAvailable )
			readInt("Kolejnosc", result);
		if ( ksefColumnAvailable )
			readInt("KSeFFormaId", result);

		super.afterLoad();
	}

	public void save(boolean isExternal, DbConnection dbCon, boolean closeCon) throws DbException
	{
		try
		{
			if ( isExternal )
			{
				// Unlike the sibling classes, only the key columns go into this parameter list,
				// which serves both the lookup and the update.
				ArrayList params = buildKeyParams(true, keyColumns);

				String sqlS = "select SklepFormaId from "+tableName+" where SklepId = :dSklepId and SklepFormaId = :dSklepFormaId";
				DataRecord tmpRecord = null;
				// Both keys are needed for the lookup; if either is null, the object is inserted.
				if ( getSklepId() != null && getSklepFormaId() != null )
					tmpRecord = DbUtil.queryRow(dbCon, sqlS, params, null, false);
				boolean exists = (tmpRecord != null);
				if (exists)
				{
					String sqlC = buildUpdateSql(true, tableName, keyColumns, changeColumns);
					DbUtil.execute(dbCon, sqlC, params, "", false);
				}
				else
				{
					// The insert uses the full parameter list, not the key-only list used above.
					String sqlC = buildInsertSqlWithKeys(tableName, changeColumns, keyColumns);
					DbUtil.execute(dbCon, sqlC, buildParams(false), "", false);
				}
			}
			else
			{
				String sqlC = buildInsertSqlWithKeys(tableName,  changeColumns, keyColumns);
				DbUtil.execute(dbCon, sqlC, buildParams(false), "", false);
			}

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
		StorePaymentForm ret = new StorePaymentForm();
		super.copyFieldsTo(ret.fields);
		return ret;
	}
}
