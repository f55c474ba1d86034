/*
 * Maps rows of SklepTypOs keyed by SklepId and SklepTypOsId. checkTable stores whether the table
 * exists in a static flag that getTableExists reads. loadByKey returns one row or null, and save
 * probes the key before updating the row or inserting it with its key columns.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopOsType extends BaseEntity implements Cloneable
{
	private static boolean tableExists = false;
	private static String[] keyColumns = {"SklepId","SklepTypOsId"};
	private static String[] noColumns = new String[0];
	private static String tableName = "SklepTypOs";

	public static boolean getTableExists()
	{
		return tableExists;
	}

	public static void checkTable(DbConnection dbConn, boolean closeConn)
	{
		// closeConn goes straight to DbUtil.tableExists, so releasing the connection is left to
		// that call.
		tableExists = DbUtil.tableExists(tableName, dbConn, closeConn);
	}

	public ShopOsType()
	{
		fillFromRow(new ResultMap());
	}

	public ShopOsType(DataRecord row)
	{
		fillFromRow(row);
	}

	public void setShopId(Integer shopId)
	{
		setValue("SklepId", shopId);
	}

	public Integer getShopId()
	{
		return getIntValue("SklepId");
	}

	public void setShopTypeOsId(Integer shopTypeOsId)
	{
		setValue("SklepTypOsId", shopTypeOsId);
	}

	public Integer getShopTypeOsId()
	{
		return getIntValue("SklepTypOsId");
	}

	public void setOsId(Integer osId)
	{
		setValue("TypOsId", osId);
	}

	public Integer getOsId()
	{
		return getIntValue("TypOsId");
	}

	private void fillFromRow(DataRecord row)
	{
		values = new HashMap();

		readInt("SklepId",row);
		readInt("SklepTypOsId",row);
		readInt("TypOsId",row);
		readString("Nazwa",row);
		readInt("Aktywny",row);
		readString("Komentarz",row);
		readInt("CentrTypOsId",row);

		super.markLoaded();
	}

	public static ShopOsType loadByKey(DbConnection dbConn, int shopId, int shopTypeOsId, boolean closeConn)
	{
		ShopOsType obj = null;
		ArrayList arParams = DbUtil.newParamList();
		String query = "select * from " + tableName + " where SklepId=:dSklepId and SklepTypOsId = :dSklepTypOsId";
		arParams.add(DbUtil.createParam("dSklepId",shopId));
		arParams.add(DbUtil.createParam("dSklepTypOsId",shopTypeOsId));

		// With no finally here, releasing the connection when closeConn is true is left to
		// fetchRow, and a missing row makes the method return null.
		DataRecord row = DbUtil.fetchRow(dbConn, query, arParams, null, closeConn);
		if(row != null)
			obj = new ShopOsType(row);
		return obj;
	}

	public void save(boolean isUpdate, DbConnection dbConn, boolean closeConn) throws DbException
	{
		try
		{
			if (isUpdate)
			{
				ArrayList arParams = toParams(true);
				// The probe selects TypOsId but only tests whether a row came back, not its value.
				String query = "select TypOsId from " + tableName + " where SklepId=:dSklepId and SklepTypOsId = :dSklepTypOsId";
				boolean dbHasRow = DbUtil.fetchRow(dbConn, query, arParams, null, false) == null ? false : true;

				// An existing key is updated, and otherwise the entity is inserted with its key
				// values, so a save with isUpdate true also creates missing rows.
				if (dbHasRow)
					DbUtil.execute(dbConn,buildUpdate(true,tableName,keyColumns,new String[]{}),arParams,"",false);
				else
					DbUtil.execute(dbConn,buildInsertWithKeys(tableName,noColumns,keyColumns),toParams(false),"",false);
			}
			else
				DbUtil.execute(dbConn,buildInsertWithKeys(tableName,noColumns,keyColumns),toParams(false),"",false);

			// Reached only when the write did not throw.
			markSaved();
		}
		finally
		{
			if (closeConn)
				dbConn.release();
		}
	}

	@Override
	public Object clone()
	{
		ShopOsType set = new ShopOsType();
		super.copyValuesTo(set.values);
		return set;
	}
}
