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
        String query = "select top 1 * from Ulica where Zmiana>=? ";
        if (conn.j() == DbType.MYSQL || conn.j() == DbType.POSTGRESQL) {
            query = "select * from Ulica where Zmiana>=? limit 1";
        }
        
        ArrayList params = DataSourceFactory.a();
        params.add(DataSourceFactory.a(1, changeDate));

        try 
        {
            DataRecord row = DataSourceFactory.b(conn, query, params, null, release);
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
                conn.b();
            }
        }
    }

    public static ResultCursor findChangedBatch(DateTimeValue lastChange, int lastUlId, int limit, DbConnection conn, boolean release) {
        String query = "SELECT top " + Integer.toString(limit) + " * ";
        if (conn.j() == DbType.MYSQL || conn.j() == DbType.POSTGRESQL) {
            query = "SELECT * ";
        }
        query = query + " FROM Ulica WHERE Zmiana>=:dZmiana AND UlId>:dLastUlId ORDER BY UlId ";
        if (conn.j() == DbType.MYSQL || conn.j() == DbType.POSTGRESQL) {
            query = query + " limit " + Integer.toString(limit);
        }
        
        ArrayList params = DbUtil.a();
        params.add(DbUtil.a("dLastUlId", lastUlId));
        params.add(DbUtil.a("dZmiana", lastChange));
        return DbUtil.a(conn, query, params, (CursorOptions) null, release);
    }

    public static boolean isTableExists()
    {
        return tableExists;
    }

    public static void checkTable(DbConnection conn, boolean release)
    {
        try {
            tableExists = DbUtil.a("Ulica", conn, release);
        } catch (Throwable e) {
        	e.printStackTrace();
        } finally {
            if (release) {
                conn.b();
            }
        }
    }


    public static Integer findIdByName(DbConnection connection, String streetName, Integer districtId, boolean release) {
        Integer result = null;
        try
        {
            String query = "select * from Ulica where Nazwa = :dNazwa and MId = :dMId";
            ArrayList params = DbUtil.a();
            params.add(DbUtil.a("dNazwa", streetName));
            params.add(DbUtil.a("dMId", districtId));
            
            DataRecord row = DbUtil.b(connection, query, params, null, false);
            if(row != null)
                result = row.g("UlId");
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
            if(release)
                connection.b();
        }
        return result;
    }

    public Street()
    {
        initFromRow(new ResultMap());
    }

    public void setUlId(Integer value_)
    {
        a("UlId", value_);
    }

    public Integer getUlId() {
        return y("UlId");
    }

    public void setMId(Integer value_) {
         a("MId", value_);
    }

    public void setName(String value_)
    {
        a("Nazwa", value_);
    }

    public void setActive(Integer value_) {
         a("Aktywny", value_);
    }

    private void initFromRow(DataRecord data) {
        d = new HashMap();
        a("UlId", data);
        a("MId", data);
        d("Nazwa", data);
        a("Aktywny", data, false);
        f("Zmiana", data);
        super.ar();
    }

    public void save(boolean UpdateRow, DbConnection conn, boolean release)
        throws DbException {
        try
        {
            if(UpdateRow)
            {
                ArrayList params = a(true, keyColumns);
                boolean isRow;
                String query = "select UlId from " + tableName + " where UlId = :dUlId";
                if(
                		(getUlId() != null) && (DbUtil.b(conn, query, params, null, false) != null)
                  )
                    isRow = true;
                else
                    isRow = false;
                
                if(isRow) 
                {
                    query = a(true, tableName, keyColumns, changeColumns);
                    DbUtil.a(conn, query, params, "", false);
                } 
                else 
                {
                    String temp = "";
                    if(conn.j() == DbType.MS_SQL_SERVER)
                        temp = a(tableName, keyColumns, true);
                    query = a(tableName, changeColumns, keyColumns);
                    int id = DbUtil.a(conn, temp + query, b(false), conn.k(), false);
                    if(id != -1 && getUlId() == null)
                        setUlId(Integer.valueOf(id));
                }
            } 
            else 
            {
                String temp = "";
                if(conn.j() == DbType.MS_SQL_SERVER)
                    temp = a(tableName, keyColumns, true);
                String query = a(tableName, changeColumns, keyColumns);
                int id = DbUtil.a(conn, temp + query, b(false), conn.k(), false);
                if(id != -1 && getUlId() == null)
                    setUlId(Integer.valueOf(id));
            }
            aq();
        }
        finally
        {
            if(release)
                conn.b();
        }
    }

    @Override
    public Object clone()
    {
        Street clonedObject = new Street();
        super.a(clonedObject.d);
        return clonedObject;
    }
}
