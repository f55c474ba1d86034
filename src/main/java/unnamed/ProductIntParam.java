/*
 * Represents an integer parameter of a product in the TowIntParam table, identified by TowId and
 * Znaczenie and held in BaseEntity's field map. Static finders read a product's parameters either
 * as a list ordered by Znaczenie or as a map keyed by Znaczenie limited to chosen values, and
 * deleteByKey removes one. Each static finder and deleteByKey runs its statements with
 * closeConnection false, closes the connection in finally when asked and rewraps failures as
 * Exception with the original message. save inserts, or with forceIfExists looks up the key and
 * updates or inserts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductIntParam extends BaseEntity implements Cloneable
{
    static public boolean isTableExists()
    {
        return tableExists;
    }

    static public void checkTableExists(DbConnection connection, boolean closeConnection)
    {
        try
        {
            // Passing false keeps the connection open so the finally block alone decides on
            // closing; on failure tableExists keeps its previous value, which starts as false.
            tableExists = DbUtil.tableExists(tableName, connection, false);
        }
        catch(Throwable e)
        {
            // jak cos ewentualnie by polecialo to zakladamy ze tabeli nie ma
        }
        finally
        {
            if (closeConnection)
                connection.close();
        }
    }

    public ProductIntParam()
    {
        initFields(new ResultMap());
    }

    public ProductIntParam(DataRecord data)
    {
        initFields(data);
    }

    // ---------------- obsluga pol

    public void setTowId(int wartTowId)
    {
        // Takes a primitive int, so TowId cannot be set to null through this method.
        setValue("TowId", wartTowId);
    }

    public void setZnaczenie(Integer wartZnaczenie)
    {
        setValue("Znaczenie", wartZnaczenie);
    }

    public Integer getZnaczenie()
    {
        return getIntValue("Znaczenie");
    }

    public void setParam(Integer wartParam)
    {
        setValue("Param", wartParam);
    }

    public Integer getParam()
    {
        return getIntValue("Param");
    }

    // -------------- obsluga metod

    private void initFields(DataRecord data)
    {
        fields = new HashMap<>();

        addIntField("TowId", data);
        addIntField("Znaczenie", data);
        addIntField("Param", data);

        super.finishInit();
    }

    public static HashMap findMapByTowIdAndZnaczenia(DbConnection connection, int wartTowId, int[] znaczenia, boolean closeConnection) throws Exception
    {
        HashMap map = new HashMap();
        try
        {
            // An empty list returns an empty map without querying, though the finally block still
            // closes the connection if requested.
            if (znaczenia.length == 0)
                return map;
            String sqlSelect = "select * from TowIntParam where TowId=:dTowId and Znaczenie in (";
            // The int values are written straight into the IN list; for example znaczenia {3, 7}
            // gives "Znaczenie in (3,7)". Only TowId is a bound parameter.
            for(int i = 0; i < znaczenia.length; i++)
            {
                if (i > 0)
                    sqlSelect += ",";
                sqlSelect += znaczenia[i];
            }
            sqlSelect += ")";
            ArrayList parametry = DbUtil.newParams();
            parametry.add(DbUtil.param("dTowId", wartTowId));

            // No QueryOptions are given, unlike ProductAddon's finder; each record is wrapped
            // through the DataRecord constructor.
            ResultCursor rows = DbUtil.query(connection, sqlSelect, parametry, (QueryOptions)null, false);
            while (rows.next())
            {
                ProductIntParam row = new ProductIntParam(rows.getRecord());
                // Keyed by the Integer from getZnaczenie; a later row with the same Znaczenie
                // would replace an earlier one.
                map.put(row.getZnaczenie(), row);
            }
            return map;
        }
        catch(Throwable e)
        {
            throw new Exception(e.getMessage(), e);
        }
        finally
        {
            if (closeConnection)
                connection.close();
        }
    }

    public static ArrayList findListByTowId(DbConnection connection, int wartTowId, boolean closeConnection) throws Exception
    {
        ArrayList array = new ArrayList();
        try
        {
            // Ordered by Znaczenie, so the list follows the parameter numbers.
            String sqlSelect = "select * from TowIntParam where TowId=:dTowId order by Znaczenie";
            ArrayList parametry = DbUtil.newParams();
            parametry.add(DbUtil.param("dTowId", wartTowId));
            ResultCursor rows = DbUtil.query(connection, sqlSelect, parametry, (QueryOptions)null, false);
            while (rows.next())
            {
                ProductIntParam row = new ProductIntParam(rows.getRecord());
                array.add(row);
            }

            return array;
        }
        catch(Throwable e)
        {
            throw new Exception(e.getMessage(), e);
        }
        finally
        {
            if (closeConnection)
                connection.close();
        }
    }

    public static void deleteByKey(DbConnection connection, int wartTowId, int wartZnaczenie, boolean closeConnection) throws Exception
    {
        try
        {
            String sqlDelete = "delete from TowIntParam where TowId=:dTowId and Znaczenie=:dZnaczenie";
            ArrayList parametry = DbUtil.newParams();
            parametry.add(DbUtil.param("dTowId", wartTowId));
            parametry.add(DbUtil.param("dZnaczenie", wartZnaczenie));
            DbUtil.execute(connection, sqlDelete, parametry, "", false);
        }
        catch(Throwable e)
        {
            throw new Exception(e.getMessage(), e);
        }
        finally
        {
            if (closeConnection)
                connection.close();
        }
    }

    public void save(boolean forceIfExists, DbConnection connection, boolean closeConnection) throws DbException
    {
        try
        {
            if (forceIfExists)
            {
                // Both the lookup and the update use this list built with false, while the insert
                // builds a fresh one.
                ArrayList params2 = buildParams(false);
                String query = "select TowId from " + tableName + " where TowId = :dTowId and Znaczenie = :dZnaczenie";
                // A null result means no row has this key, which selects the insert branch.
                Object dataRow = DbUtil.queryFirstRow(connection, query, params2, null, false);
                if (dataRow == null)
                {
                    ArrayList params = buildParams(false);
                    DbUtil.execute(connection, buildInsertSql(tableName, noKeyColumns, keyColumns), params, "", false);
                }
                else
                {
                    DbUtil.execute(connection, buildUpdateSql(true, tableName, keyColumns, noKeyColumns), params2, "", false);
                }
            }
            else
            {
                ArrayList params = buildParams(false);
                DbUtil.execute(connection, buildInsertSql(tableName, noKeyColumns, keyColumns), params, "", false);
            }
            // Reached only when no statement threw; the finally block below still closes the
            // connection on either path when closeConnection is set.
            markSaved();
        }
        finally
        {
            if (closeConnection)
                connection.close();
        }
    }

    @Override
    public Object clone()
    {
        ProductIntParam item = new ProductIntParam();
        // Copies this entity's field values into a newly initialized instance rather than using
        // Object.clone.
        super.copyFieldsTo(item.fields);
        return item;
    }

    private static String tableName = "TowIntParam";
    private static boolean tableExists = false;
    private String[] keyColumns = {"TowId", "Znaczenie"};
    private String[] noKeyColumns = new String[0];
}
