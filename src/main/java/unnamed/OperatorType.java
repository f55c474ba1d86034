package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class OperatorType extends BaseEntity implements Cloneable
{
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
        tableExists = DbUtil.a(tableName, conn, release);
    }

    public OperatorType()
    {
        initFromRow(new ResultMap());
    }

    public OperatorType(DataRecord data)
    {
        initFromRow(data);
    }

    public void setTypOsId(Integer value_)
    {
        a("TypOsId", value_);
    }

    public Integer getTypOsId()
    {
        return y("TypOsId");
    }

    public void setActive(Integer value_) {
         a("Aktywny", value_);
    }

    public Integer getEnforce() {
        return y("Narzucac");
    }

    public void setCentralTypOsId(Integer typOsId) {
        a("CentrTypOsId", typOsId);
    }

    public static boolean isPresent() { return isTableExists(); }

    private void initFromRow(DataRecord data)
    {
        d = new HashMap();
        a("TypOsId", data);
        d("Nazwa", data);
        a("Aktywny", data);
        f("Zmiana", data);
        d("Komentarz", data);
        a("Narzucac", data);
        a("CentrTypOsId", data);
        super.ar();
    }

    public static OperatorType findByTypOsId(DbConnection conn, int TypOsId, boolean release)
    {
        OperatorType ret = null;
        ArrayList param = DbUtil.a();
        String query = "select * from " + tableName + " where TypOsId = :dTypOsId";
        param.add(DbUtil.a("dTypOsId", TypOsId));
        DataRecord data;
        data = DbUtil.b(conn, query, ((ArrayList) (param)), null, release);
        if(data != null)
            ret = new OperatorType(data);
        return ret;
    }

    public static ResultCursor findChangedSince(DbConnection conn, DateTimeValue changedSinceDate)
    {
        ArrayList params = DbUtil.a();
        String query = "SELECT * FROM " + tableName + " WHERE Zmiana >= :dZmiana";
        params.add(DbUtil.a("dZmiana", changedSinceDate));
        return DbUtil.a(conn, query, params, (CursorOptions) null, false);
    }

    public static Integer findIdByCentrId(DbConnection c, Integer id, boolean r) { return findIdByCentralId(c, id, r); }

    public static Integer findIdByCentralId(DbConnection connection, Integer centralOperatorTypeId, boolean release)
    {
        Integer result;

        result = null;
        try
        {
            String query = "select * from TypOs where CentrTypOsId = :dCentrTypOsId";
            ArrayList params = DbUtil.a();
            params.add(DbUtil.a("dCentrTypOsId", centralOperatorTypeId));
            DataRecord row = DbUtil.b(connection, query, params, null, false);
            if(row != null)
                result = DbValues.a(row.b("TypOsId"));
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

    public void save(boolean UpdateRow, DbConnection conn, boolean release)
        throws DbException
    {
        try
        {
            if(UpdateRow)
            {
                ArrayList params = b(true);
                String query = "select TypOsId from " + tableName + " where TypOsId = :dTypOsId";
                boolean isRow;
                DataRecord row = DbUtil.b(conn, query, params, null, false);
                if(row != null)
                    isRow = true;
                else
                    isRow = false;
                if(isRow)
                {
                    query = a(true, tableName, keyColumns, new String[0]);
                    DbUtil.a(conn, query, params, "", false);
                } else
                {
                    String temp = "";
                    if(conn.j() == DbType.MS_SQL_SERVER)
                        temp = a(tableName, keyColumns, true);
                    query = a(tableName, changeColumns, keyColumns);
                    int id = DbUtil.a(conn, temp + query, b(false), conn.k(), false);
                    if(id != -1 && getTypOsId() == null)
                        setTypOsId(Integer.valueOf(id));
                }
            } else
            {
                String temp = "";
                if(conn.j() == DbType.MS_SQL_SERVER)
                    temp = a(tableName, keyColumns, true);
                String query = a(tableName, changeColumns, keyColumns);
                int id = DbUtil.a(conn, temp + query, b(false), conn.k(), false);
                if(id != -1 && getTypOsId() == null)
                    setTypOsId(Integer.valueOf(id));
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
        OperatorType clonedObject = new OperatorType();
        super.a(clonedObject.d);
        return clonedObject;
    }

    static
    {
        keyColumns = (new String[] {
            "TypOsId"
        });
        changeColumns = (new String[] {
            "Zmiana"
        });
        tableName = "TypOs";
    }
}
