/*
 * Holds a product's text value for one parameter in the TowParWiseBase table, keyed by TowId and
 * ParId, with a Tekst column and a ZasobId in BaseEntity's field map. findMapByTowId reads every
 * row of a product into a map keyed by ParId, deleteByKey removes one row, and save inserts or,
 * with forceIfExists, looks the key up and updates or inserts. The static finder and deleteByKey
 * keep the connection open for their own statements, close it in finally only when closeConnection
 * is set, and rewrap failures as Exception with the original message.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductParamText extends BaseEntity implements Cloneable
{
    static public boolean isTableExists()
    {
        return tableExists;
    }

    static public void checkTableExists(DbConnection connection, boolean closeConnection)
    {
        try
        {
            // Failures are swallowed and tableExists keeps its previous value, which starts as
            // false.
            tableExists = DbUtil.tableExists(tableName, connection, false);
        }
        catch(Throwable e)
        {
            // jak cos ewentualnie by polecialo przy sprawdzaniu istnienia to zakladamy ze tej tabeli nie ma
        }
        finally
        {
            if (closeConnection)
                connection.close();
        }
    }

    public ProductParamText()
    {
        initFields(new ResultMap());
    }

    public ProductParamText(DataRecord dane)
    {
        initFields(dane);
    }

    //-------------------- pola

    public void setTowId(int wartTowId)
    {
        // Takes a primitive int, so TowId cannot be set to null through this method.
        setValue("TowId", wartTowId);
    }

    public void setParId(Integer wartParId)
    {
        setValue("ParId", wartParId);
    }

    public Integer getParId()
    {
        return getIntValue("ParId");
    }

    public void setTekst(String wartTekst)
    {
        setValue("Tekst", wartTekst);
    }

    public void setZasobId(Integer wartZasobId)
    {
        setValue("ZasobId", wartZasobId);
    }

    //--------------------- metody

    private void initFields(DataRecord dane)
    {
        fields = new HashMap<>();

        addIntField("TowId", dane);
        addIntField("ParId", dane);
        // Tekst is registered as a text field with an extra true argument, the only text column
        // among these entities.
        addTextField("Tekst", dane, true);
        addIntField("ZasobId", dane);

        super.finishInit();
    }

    public static HashMap findMapByTowId(DbConnection connection, int wartTowId, boolean closeConnection) throws Exception
    {
        HashMap map = new HashMap();
        try
        {
            // Only TowId is a condition, so every parameter text of the product comes back.
            String sqlSelect = "select * from TowParWiseBase where TowId=:dTowId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dTowId", wartTowId));

            ResultCursor rows = DbUtil.query(connection, sqlSelect, params, (QueryOptions)null, false);
            while (rows.next())
            {
                ProductParamText row = new ProductParamText(rows.getRecord());
                // Keyed by the Integer from getParId; a later row with the same ParId would
                // replace an earlier one.
                map.put(row.getParId(), row);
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

    public static void deleteByKey(DbConnection connection, int wartTowId, int wartParId, boolean closeConnection) throws Exception
    {
        try
        {
            String sqlDelete = "delete from TowParWiseBase where TowId=:dTowId and ParId=:dParId";
            ArrayList parametry = DbUtil.newParams();
            parametry.add(DbUtil.param("dTowId", wartTowId));
            parametry.add(DbUtil.param("dParId", wartParId));
            // false keeps the connection open here so the finally block alone decides whether to
            // close it.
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
                // The lookup and the update share this list; the insert gets a list freshly built
                // by buildParams(false).
                ArrayList params = buildParams(false);

                String query = "select TowId from " + tableName + " where TowId = :dTowId and ParId = :dParId";
                Object dataRow = DbUtil.queryFirstRow(connection, query, params, null, false);
                if (dataRow == null)
                {
                    DbUtil.execute(connection, buildInsertSql(tableName, noKeyColumns, keyColumns), buildParams(false), "", false);
                }
                else
                {
                    DbUtil.execute(connection, buildUpdateSql(true, tableName, keyColumns, noKeyColumns), params, "", false);
                }
            }
            else
            {
                ArrayList params = buildParams(false);
                DbUtil.execute(connection, buildInsertSql(tableName, noKeyColumns, keyColumns), params, "", false);
            }
            // Reached only when the statements returned normally, so a failed write leaves the
            // entity unsaved.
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
        ProductParamText item = new ProductParamText();
        // Copies this entity's field values into a newly initialized instance rather than using
        // Object.clone.
        super.copyFieldsTo(item.fields);
        return item;
    }

    private static String tableName = "TowParWiseBase";
    private static boolean tableExists = false;
    private String[] keyColumns = {"TowId", "ParId"};
    private String[] noKeyColumns = new String[] {};
}
