/*
 * Maps rows of SklepUprawnienie keyed by SklepId, SklepUzId and Rodzaj. loadUserMap gathers one
 * user's rows in a shop into a map keyed by the Rodzaj value from getPermissionType. deleteRow
 * removes one row by the full key, and save probes that key to choose between update and insert.
 * checkTable records in a static flag whether the table exists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopPermission extends BaseEntity implements Cloneable
{
	private static boolean tableExists;
    /**
     * Gives the three columns that form the row's key for the update and insert builders in save.
     */
    private String[] keyColumns = {"SklepId","SklepUzId","Rodzaj"};
	private static String tableName = "SklepUprawnienie";

    public static void checkTable(DbConnection dbConn, boolean closeConn)
    {
        try
        {
            tableExists = DbUtil.tableExists(tableName,dbConn,closeConn);
        }
        finally
        {
            if (closeConn)
                dbConn.release();
        }
    }

	public ShopPermission()
	{
		fillFromRow(new ResultMap());
	}

	public ShopPermission(DataRecord row)
	{
		fillFromRow(row);
	}

	public void setShopId(Integer shopId)
	{
		setValue("SklepId",shopId);
	}

    public void setUserId(Integer userId)
    {
        setValue("SklepUzId",userId);
    }

    public Integer getUserId()
    {
        return getIntValue("SklepUzId");
    }

    public int getPermissionType()
    {
        return getIntValue("Rodzaj");
    }

	private void fillFromRow(DataRecord row)
	{
		values = new HashMap();

		readInt("SklepId",row);
		readInt("SklepUzId",row);
		readInt("Rodzaj",row);
		readInt("Jest",row);

		super.markLoaded();
	}

    public static HashMap loadUserMap(DbConnection dbConn, int shopId, int userId,
                                       boolean closeConn) throws DbException
    {
        HashMap registeredRoles = new HashMap();

        try
        {
            String sql = "select * from SklepUprawnienie where SklepId = :dSklepId " +
                "and SklepUzId = :dUzId";

            ArrayList arParams = DbUtil.newParamList();
            arParams.add(DbUtil.createParam("dSklepId",shopId));
            arParams.add(DbUtil.createParam("dUzId",userId));
            ResultCursor cursor =DbUtil.openCursor(dbConn, sql, arParams,(QueryOptions)null,false);

            while (cursor.next())
            {
                DataRecord row = cursor.getRecord();
                ShopPermission perm = new ShopPermission(row);
                // Keys are the boxed Rodzaj values, so lookups must use an Integer, and put keeps
                // one entry per Rodzaj.
                registeredRoles.put(perm.getPermissionType(), perm);
            }
            cursor.close();
        }
        catch (Throwable t1)
        {
            // Any failure, including one raised while building an entity, reaches the caller as a
            // DbException that carries the original as its cause.
            throw new DbException(t1.getMessage(), t1);
        }
        finally
        {
            if (closeConn)
                dbConn.release();
        }
        return registeredRoles;
    }

	public static void deleteRow(DbConnection dbConn, int shopId, int shopUzId, int type, boolean closeConn) throws DbException
	{
		String sql = "delete from SklepUprawnienie where SklepId = :dSklepId " +
			"and SklepUzId = :dSklepUzId and Rodzaj = :dRodzaj";
		ArrayList arParams = DbUtil.newParamList();
		arParams.add(DbUtil.createParam("dSklepId",shopId));
		arParams.add(DbUtil.createParam("dSklepUzId",shopUzId));
		arParams.add(DbUtil.createParam("dRodzaj",type));
		DbUtil.execute(dbConn, sql, arParams, "", closeConn);
	}

	public void save(boolean isUpdate, DbConnection dbConn, boolean closeConn) throws DbException
	{
		try
		{
			if (isUpdate)
			{
				ArrayList arParams = toParams(true);
				String query = "select SklepUzId from " + tableName +
					" where SklepId = :dSklepId and SklepUzId = :dSklepUzId and " +
					"Rodzaj = :dRodzaj";
				// || binds tighter than ?:. A null getUserId() skips the probe and forces the
				// insert. With a user id set, a found row gives dbHasRow true and the update runs,
				// and no row gives the insert.
				boolean dbHasRow = getUserId() == null || DbUtil.fetchRow(dbConn, query, arParams, null, false) == null ? false : true;

				if (dbHasRow)
					DbUtil.execute(dbConn,buildUpdate(true,tableName,keyColumns,new String[]{}),arParams,"",false);
				else
					DbUtil.execute(dbConn,buildInsertWithKeys(tableName,new String[0],keyColumns),toParams(false),"",false);
			}
			else
				DbUtil.execute(dbConn,buildInsertWithKeys(tableName,new String[0],keyColumns),toParams(false),"",false);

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
		// The copy starts from an empty-row fill before copyValuesTo writes this entity's values
		// into it.
		ShopPermission perm = new ShopPermission();
		super.copyValuesTo(perm.values);
		return perm;
	}
}
