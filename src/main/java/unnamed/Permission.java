/*
 * Represents rows of the Uprawnienie table keyed by the pair UzId and Rodzaj. It provides a finder
 * that returns a user's rows as a map from Rodzaj to Permission, and a delete by that pair.
 * syncPermissions links it with LookupHelper, UserConfig and StoreAccess. For a user whose config
 * flag is exactly 1, it writes every store permission as a Permission row and deletes the user's
 * remaining kinds, all in one transaction. The key columns and table name are per-instance fields
 * filled by an instance initializer, which runs before each constructor body.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Permission extends BaseEntity implements Cloneable
{
    /**
     * Filled by the instance initializer below, which runs before the constructor body calls
     * initFromRow.
     */
    private String keyColumns[];
    private String tableName;

    public Permission()
    {
        initFromRow(new ResultMap());
    }

    public Permission(DataRecord data)
    {
        initFromRow(data);
    }

    public void setUserId(Integer value_)
    {
        setValue("UzId", value_);
    }

    public Integer getUserId()
    {
        return getInteger("UzId");
    }

    public void setKind(int value_)
    {
    	setValue("Rodzaj", Integer.valueOf(value_));
    }

    /**
     * Unboxes the stored Integer, so a null Rodzaj throws NullPointerException here.
     */
    public int getKind()
    {
        return getInteger("Rodzaj");
    }

    public void setGranted(Integer value_)
    {
    	setValue("Jest", value_);
    }

    private void initFromRow(DataRecord data)
    {
        d = new HashMap();
        readInteger("UzId", data);
        readInteger("Rodzaj", data);
        readInteger("Jest", data);
        super.ar();
    }

    public static HashMap findByUserId(DbConnection conn, int userId, boolean release) throws DbException
    {
        // Keys are Rodzaj values autoboxed to Integer; if two rows share a Rodzaj, the last one
        // read replaces the earlier entry.
        HashMap ret = new HashMap();
        try
        {
            String query = "select * from Uprawnienie where UzId = :dUzId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dUzId", userId));
            ResultCursor hits = DbUtil.query(conn, query, params, (CursorOptions) null, false);
            while(hits.next())
            {
            	DataRecord row = hits.current();
            	Permission permission = new Permission(row);
            	ret.put(permission.getKind(), permission);
            }
            hits.close();
        } catch(Throwable throwable) {
            // Any failure, including one from the cursor, is rethrown as DbException with the
            // original as its cause.
            throw new DbException(throwable.getMessage(), throwable);
        } finally {
            if(release)
                conn.close();
        }
        return ret;
    }

    public static void deleteByUserAndKind(DbConnection conn, int userId, int kind, boolean release) throws DbException
    {
        String query = "delete from Uprawnienie where UzId = :dUzId and Rodzaj = :dRodzaj";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dUzId", userId));
        params.add(DbUtil.param("dRodzaj", kind));
        // release is forwarded, so execute alone decides whether conn is closed.
        DbUtil.execute(conn, query, params, "", release);
    }

    public static void syncPermissions(DbConnection conn, int userId, boolean release) throws DbException
    {
        try
        {
            // Each read passes release false, so the connection stays open for the transaction
            // that follows.
            LookupHelper user = LookupHelper.findById(conn, userId, false);
            if(user == null)
                return;
            UserConfig userConfig = UserConfig.findByIdentifier(conn, user.getIdentifier(), false);
            // Sync continues only when the config exists and its flag is exactly 1; otherwise it
            // returns without touching any rows, and the finally block still closes the connection
            // when release is true.
            if(userConfig == null || userConfig.getPermissionsOnShop() == null || userConfig.getPermissionsOnShop().intValue() != 1)
                return;
            HashMap permissions = findByUserId(conn, user.getUserId().intValue(), false);
            HashMap storePermissions = StoreAccess.findByIdentifier(conn, user.getIdentifier(), false);
            // The transaction starts only after all reads, so the early returns above never leave
            // one open.
            conn.beginTransaction();
            // copy every store permission; whatever is left in permissions afterwards gets deleted
            for(Iterator iterator = storePermissions.keySet().iterator(); iterator.hasNext();)
            {
                Object key = iterator.next();
                StoreAccess sPermission = (StoreAccess)storePermissions.get(key);
                Permission permission = new Permission();
                permission.setUserId(user.getUserId());
                permission.setKind(sPermission.getKind().intValue());
                permission.setGranted(sPermission.getGranted());
                // save(true, ...) updates the row when the UzId and Rodzaj pair exists and inserts
                // it otherwise.
                permission.save(true, conn, false);
                // Removing by an Integer key matches the autoboxed keys stored by findByUserId.
                // For example, if existing kinds are {1,2,5} and the store has {1,5}, then {2} is
                // left and deleted below.
                permissions.remove(Integer.valueOf(permission.getKind()));
            }

            for(Iterator iterator = permissions.keySet().iterator(); iterator.hasNext();)
            {
                Object key = iterator.next();
                Integer permissionKind = (Integer)key;
                deleteByUserAndKind(conn, user.getUserId().intValue(), permissionKind.intValue(), false);
            }

            // Called before commit, so the change mark is part of the same transaction.
            LookupHelper.markChanged(conn, user.getUserId().intValue(), false);
            conn.commit();
        }
        catch(Throwable throwable)
        {
            // Every failure rolls back and is rethrown as DbException carrying the original cause.
            conn.rollback();
            throw new DbException(throwable.getMessage(), throwable);
        }
        finally 
        {
            if(release)
                conn.close();
        }
    }

    /**
     * With UpdateRow true and a null UzId, the existence query is skipped and the row is inserted.
     */
    public void save(boolean UpdateRow, DbConnection conn, boolean release) throws DbException
    {
        try
        {
            if(UpdateRow)
            {
                ArrayList params = buildParams(true);
                boolean isRow;
                String query = "select UzId from " + tableName + " where UzId = :dUzId and Rodzaj = :dRodzaj";
                if(
                		(getUserId() != null) && (DbUtil.querySingle(conn, query, params, null, false) != null)
                  )
                	isRow = true;
                else
                	isRow = false;
                if(isRow)
                {
                    query = buildUpdateSql(true, tableName, keyColumns, new String[0]);
                    DbUtil.execute(conn, query, params, "", false);
                } 
                else 
                {
                    // No change columns are used and an empty identity query is passed, because
                    // both key values are supplied by the caller.
                    query = buildInsertSql(tableName, new String[0], keyColumns);
                    DbUtil.execute(conn, query, buildParams(false), "", false);
                }
            }
            else
            {
                String query = buildInsertSql(tableName, new String[0], keyColumns);
                DbUtil.execute(conn, query, buildParams(false), "", false);
            }
            aq();
        }
        finally
        {
            if(release)
                conn.close();
        }
    }

    @Override
    public Object clone()
    {
        Permission clonedObject = new Permission();
        super.copyValuesTo(clonedObject.d);
        return clonedObject;
    }

    {
        keyColumns = (new String[] {
            "UzId", "Rodzaj"
        });
        tableName = "Uprawnienie";
    }
}
