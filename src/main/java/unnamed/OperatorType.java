/*
 * Maps rows of the TypOs table onto the inherited BaseEntity value map. It offers lookups by
 * TypOsId, by a Zmiana cutoff and by CentrTypOsId, plus a save that either updates the matching
 * row or inserts a new one. The table name and the key and change column arrays are static, set
 * once in the static initializer and shared by every instance and static finder. isTableExists and
 * isPresent report false until checkTable has run. Each constructor fills the map column by column
 * from a DataRecord, or from an empty ResultMap.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class OperatorType extends BaseEntity implements Cloneable
{
    /**
     * Cached result of the last checkTable call; it stays false until checkTable is called.
     */
    private static boolean tableExists = false;
    private static String keyColumns[];
    private static String changeColumns[];
    private static String tableName;

    public static boolean isTableExists()
    {
        return tableExists;
    }

    public static void checkTable(DbConnection conn, boolean release)
    {
        // Each call overwrites the cached flag; release is passed through, so DbUtil.tableExists
        // decides whether conn is closed.
        tableExists = DbUtil.tableExists(tableName, conn, release);
    }

    public OperatorType()
    {
        // An empty ResultMap gives an entity for a new row; clone relies on this constructor
        // before copying values in.
        initFromRow(new ResultMap());
    }

    public OperatorType(DataRecord data)
    {
        initFromRow(data);
    }

    public void setTypOsId(Integer value_)
    {
        setValue("TypOsId", value_);
    }

    public Integer getTypOsId()
    {
        return getInteger("TypOsId");
    }

    public void setActive(Integer value_) {
         setValue("Aktywny", value_);
    }

    public Integer getEnforce() {
        return getInteger("Narzucac");
    }

    public void setCentralTypOsId(Integer typOsId) {
        setValue("CentrTypOsId", typOsId);
    }

    /**
     * Alias returning the same cached flag as isTableExists.
     */
    public static boolean isPresent() { return isTableExists(); }

    private void initFromRow(DataRecord data)
    {
        // A fresh map replaces any earlier contents, so values set before this call are discarded.
        d = new HashMap();
        readInteger("TypOsId", data);
        readString("Nazwa", data);
        readInteger("Aktywny", data);
        readDate("Zmiana", data);
        readString("Komentarz", data);
        readInteger("Narzucac", data);
        readInteger("CentrTypOsId", data);
        super.ar();
    }

    public static OperatorType findByTypOsId(DbConnection conn, int TypOsId, boolean release)
    {
        // Stays null when no row matches, so callers must check for null.
        OperatorType ret = null;
        ArrayList param = DbUtil.newParams();
        String query = "select * from " + tableName + " where TypOsId = :dTypOsId";
        param.add(DbUtil.param("dTypOsId", TypOsId));
        DataRecord data;
        data = DbUtil.querySingle(conn, query, ((ArrayList) (param)), null, release);
        if(data != null)
            ret = new OperatorType(data);
        return ret;
    }

    /**
     * The cursor is opened with release false, so the caller owns both the cursor and the
     * connection; rows whose Zmiana equals changedSinceDate are included because the test is >=.
     */
    public static ResultCursor findChangedSince(DbConnection conn, DateTimeValue changedSinceDate)
    {
        ArrayList params = DbUtil.newParams();
        String query = "SELECT * FROM " + tableName + " WHERE Zmiana >= :dZmiana";
        params.add(DbUtil.param("dZmiana", changedSinceDate));
        return DbUtil.query(conn, query, params, (CursorOptions) null, false);
    }

    /**
     * Delegates unchanged to findIdByCentralId.
     */
    public static Integer findIdByCentrId(DbConnection c, Integer id, boolean r) { return findIdByCentralId(c, id, r); }

    public static Integer findIdByCentralId(DbConnection connection, Integer centralOperatorTypeId, boolean release)
    {
        Integer result;

        result = null;
        try
        {
            // The table name is written out here instead of read from tableName; both are "TypOs"
            // in this class.
            String query = "select * from TypOs where CentrTypOsId = :dCentrTypOsId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dCentrTypOsId", centralOperatorTypeId));
            // The query runs with release false, so only the finally block decides whether the
            // connection is closed.
            DataRecord row = DbUtil.querySingle(connection, query, params, null, false);
            if(row != null)
                result = DbValues.toInteger(row.getValue("TypOsId"));
        }
        catch(DbException dbException)
        {
            // A DbException or JsonException is swallowed, and the method returns null because
            // result is assigned only after a successful read.
            return result;
        }
        catch(JsonException jsonException)
        {
            return result;
        }
        finally
        {
            // Runs on every path, including the early returns in the catch blocks.
            if(release)
                connection.close();
        }
        return result;
    }

    public void save(boolean UpdateRow, DbConnection conn, boolean release)
        throws DbException
    {
        try
        {
            if(UpdateRow)
            {
                // The same parameter list feeds both the existence query and the UPDATE.
                ArrayList params = buildParams(true);
                String query = "select TypOsId from " + tableName + " where TypOsId = :dTypOsId";
                boolean isRow;
                DataRecord row = DbUtil.querySingle(conn, query, params, null, false);
                if(row != null)
                    isRow = true;
                else
                    isRow = false;
                if(isRow)
                {
                    query = buildUpdateSql(true, tableName, keyColumns, new String[0]);
                    DbUtil.execute(conn, query, params, "", false);
                } else
                {
                    String temp = "";
                    // On SQL Server the INSERT is prefixed with the SQL from
                    // buildIdentityInsertSql; other databases get an empty prefix.
                    if(conn.getDbType() == DbType.MS_SQL_SERVER)
                        temp = buildIdentityInsertSql(tableName, keyColumns, true);
                    query = buildInsertSql(tableName, changeColumns, keyColumns);
                    int id = DbUtil.execute(conn, temp + query, buildParams(false), conn.getIdentityQuery(), false);
                    // An id already on the entity is kept, and a returned id of -1 is ignored. For
                    // example, a new entity with a null TypOsId whose insert returns 42 afterwards
                    // reports getTypOsId() == 42.
                    if(id != -1 && getTypOsId() == null)
                        setTypOsId(Integer.valueOf(id));
                }
            } else
            {
                String temp = "";
                if(conn.getDbType() == DbType.MS_SQL_SERVER)
                    temp = buildIdentityInsertSql(tableName, keyColumns, true);
                String query = buildInsertSql(tableName, changeColumns, keyColumns);
                int id = DbUtil.execute(conn, temp + query, buildParams(false), conn.getIdentityQuery(), false);
                if(id != -1 && getTypOsId() == null)
                    setTypOsId(Integer.valueOf(id));
            }
            // Reached only after a successful update or insert; an exception skips it, but the
            // finally block still closes the connection when release is true.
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
        OperatorType clonedObject = new OperatorType();
        super.copyValuesTo(clonedObject.d);
        return clonedObject;
    }

    static
    {
        keyColumns = (new String[] {
            "TypOsId"
        });
        // Passed only to buildInsertSql; the UPDATE path in save passes an empty array instead.
        changeColumns = (new String[] {
            "Zmiana"
        });
        tableName = "TypOs";
    }
}
