/*
 * Maps Ulica rows keyed by UlId. Static helpers test whether any row has Zmiana at or after a
 * timestamp, page through such rows in UlId order, and find an id by Nazwa and MId. An instance
 * save updates or inserts and clone copies values. The static helpers use the literal table name
 * "Ulica", while save uses the instance tableName field, which holds the same name. Row-limiting
 * SQL is chosen per database: "top n" by default, and "limit n" for MySQL and PostgreSQL.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class Street extends BaseEntity implements Cloneable
{
    private static boolean tableExists = false;
    private String keyColumns[] = {
        "UlId"
    };
    private String changeColumns[] = 
    	{
        	"Zmiana"
    	};
    private String tableName = "Ulica";

    public static boolean hasChangedSince(DateTimeValue changeDate, DbConnection conn, boolean release) throws DbException {
        // Uses a positional ? placeholder through DataSourceFactory; the single parameter is bound
        // at index 1 below.
        String query = "select top 1 * from Ulica where Zmiana>=? ";
        // MySQL and PostgreSQL do not accept TOP, so LIMIT 1 is used there; every other database
        // type keeps top 1.
        if (conn.getDbType() == DbType.MYSQL || conn.getDbType() == DbType.POSTGRESQL) {
            query = "select * from Ulica where Zmiana>=? limit 1";
        }
        
        ArrayList params = DataSourceFactory.newParams();
        params.add(DataSourceFactory.param(1, changeDate));

        try 
        {
            // Any single row at or after changeDate makes the result true; release is passed on,
            // and the finally block also closes conn when it is true.
            DataRecord row = DataSourceFactory.querySingle(conn, query, params, null, release);
            boolean result;
            if (row != null) {
                result = true;
            } else {
                result = false;
            }
            return result;
        }
        catch(Throwable throwable) {
            throw new DbException(throwable.getMessage(), throwable);
        } finally {
            if (release) {
                conn.close();
            }
        }
    }

    /**
     * Keyset paging: the caller keeps lastChange fixed and passes the largest UlId from the
     * previous batch. For example, limit 100 and lastUlId 0 give the first batch, and if its last
     * UlId is 250, the next call passes 250.
     */
    public static ResultCursor findChangedBatch(DateTimeValue lastChange, int lastUlId, int limit, DbConnection conn, boolean release) {
        // limit is inserted as text, not bound as a parameter; being an int, it can only add
        // digits and a sign.
        String query = "SELECT top " + Integer.toString(limit) + " * ";
        if (conn.getDbType() == DbType.MYSQL || conn.getDbType() == DbType.POSTGRESQL) {
            query = "SELECT * ";
        }
        // The leading space keeps the FROM clause apart from "*" or from the top prefix.
        query = query + " FROM Ulica WHERE Zmiana>=:dZmiana AND UlId>:dLastUlId ORDER BY UlId ";
        if (conn.getDbType() == DbType.MYSQL || conn.getDbType() == DbType.POSTGRESQL) {
            query = query + " limit " + Integer.toString(limit);
        }
        
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dLastUlId", lastUlId));
        params.add(DbUtil.param("dZmiana", lastChange));
        // release is forwarded to DbUtil.query; the caller must close the returned cursor.
        return DbUtil.query(conn, query, params, (CursorOptions) null, release);
    }

    public static boolean isTableExists()
    {
        return tableExists;
    }

    public static void checkTable(DbConnection conn, boolean release)
    {
        try {
            // Any Throwable is printed and swallowed, leaving tableExists at its previous value.
            tableExists = DbUtil.tableExists("Ulica", conn, release);
        } catch (Throwable e) {
        	e.printStackTrace();
        } finally {
            if (release) {
                conn.close();
            }
        }
    }


    /**
     * Returns null when no row matches Nazwa and MId, or when a DbException or JsonException
     * occurs, because result is set only after a successful read.
     */
    public static Integer findIdByName(DbConnection connection, String streetName, Integer districtId, boolean release) {
        Integer result = null;
        try
        {
            String query = "select * from Ulica where Nazwa = :dNazwa and MId = :dMId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dNazwa", streetName));
            params.add(DbUtil.param("dMId", districtId));
            
            DataRecord row = DbUtil.querySingle(connection, query, params, null, false);
            if(row != null)
                result = row.getInt("UlId");
        }
        catch(DbException dbException)
        {
            return result;
        }
        catch(JsonException jsonException)
        {
            return result;
        }
        finally
        {
            // Runs on every path, including the early returns from the catch blocks.
            if(release)
                connection.close();
        }
        return result;
    }

    public Street()
    {
        initFromRow(new ResultMap());
    }

    public void setUlId(Integer value_)
    {
        setValue("UlId", value_);
    }

    public Integer getUlId() {
        return getInteger("UlId");
    }

    public void setMId(Integer value_) {
         setValue("MId", value_);
    }

    public void setName(String value_)
    {
        setValue("Nazwa", value_);
    }

    public void setActive(Integer value_) {
         setValue("Aktywny", value_);
    }

    private void initFromRow(DataRecord data) {
        d = new HashMap();
        readInteger("UlId", data);
        readInteger("MId", data);
        readString("Nazwa", data);
        readInteger("Aktywny", data, false);
        readDate("Zmiana", data);
        super.ar();
    }

    public void save(boolean UpdateRow, DbConnection conn, boolean release)
        throws DbException {
        try
        {
            if(UpdateRow)
            {
                // The existence check binds only the key columns through buildKeyParams, and the
                // same list is reused for the UPDATE.
                ArrayList params = buildKeyParams(true, keyColumns);
                boolean isRow;
                String query = "select UlId from " + tableName + " where UlId = :dUlId";
                // A null UlId skips the query and leads to the insert path.
                if(
                		(getUlId() != null) && (DbUtil.querySingle(conn, query, params, null, false) != null)
                  )
                    isRow = true;
                else
                    isRow = false;
                
                if(isRow) 
                {
                    // Unlike the other entities in this package, the update here receives
                    // changeColumns instead of an empty array.
                    query = buildUpdateSql(true, tableName, keyColumns, changeColumns);
                    DbUtil.execute(conn, query, params, "", false);
                } 
                else 
                {
                    String temp = "";
                    // On SQL Server the INSERT is prefixed with the SQL from
                    // buildIdentityInsertSql; other databases get an empty prefix.
                    if(conn.getDbType() == DbType.MS_SQL_SERVER)
                        temp = buildIdentityInsertSql(tableName, keyColumns, true);
                    query = buildInsertSql(tableName, changeColumns, keyColumns);
                    int id = DbUtil.execute(conn, temp + query, buildParams(false), conn.getIdentityQuery(), false);
                    // The generated id is kept only when UlId was null and execute did not return
                    // -1; for example, a returned 305 makes getUlId() return 305.
                    if(id != -1 && getUlId() == null)
                        setUlId(Integer.valueOf(id));
                }
            } 
            else 
            {
                String temp = "";
                if(conn.getDbType() == DbType.MS_SQL_SERVER)
                    temp = buildIdentityInsertSql(tableName, keyColumns, true);
                String query = buildInsertSql(tableName, changeColumns, keyColumns);
                int id = DbUtil.execute(conn, temp + query, buildParams(false), conn.getIdentityQuery(), false);
                if(id != -1 && getUlId() == null)
                    setUlId(Integer.valueOf(id));
            }
            // Reached only after the statement succeeds; on failure the finally block still closes
            // the connection when release is true.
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
        Street clonedObject = new Street();
        super.copyValuesTo(clonedObject.d);
        return clonedObject;
    }
}
