/*
 * Represents a product's loss entry in the TowStraty table, keyed by TowId and IdxRodzStrat, with
 * an Odliczanie integer and a NormaStrat decimal in BaseEntity's field map. Static helpers check
 * the table once into a shared flag, return a cursor over a product's rows and delete one row by
 * key. save inserts, or with forceIfExists looks the key up first and then updates the existing
 * row or inserts a new one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductLoss extends BaseEntity implements Cloneable
{
    static public boolean isTableExists()
    {
        return tableExists;
    }

    static public void checkTableExists(DbConnection connection, boolean closeConnection)
    {
        try
        {
            // Failures are swallowed, leaving tableExists at its previous value, which starts as
            // false; the finally block closes the connection only when asked.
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

    static public ResultCursor findByTowId(DbConnection connection, int wartTowId, boolean closeConnection)
    {
        String sqlSelect = "select * from TowStraty where TowId = :dTowId";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dTowId", wartTowId));
        // Returns the open cursor; closeConnection is handed to DbUtil.query, and no row mapper is
        // supplied.
        return DbUtil.query(connection, sqlSelect, params, (QueryOptions)null, closeConnection);
    }

    static public void deleteByKey(DbConnection connection, int wartTowId, int wartIdxRodzStrat, boolean closeConnection) throws DbException
    {
        String sqlDelete = "delete from TowStraty where TowId = :dTowId and IdxRodzStrat = :dIdxRodzStrat";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dTowId", wartTowId));
        params.add(DbUtil.param("dIdxRodzStrat", wartIdxRodzStrat));
        // Any DbException from execute reaches the caller without rewrapping.
        DbUtil.execute(connection, sqlDelete, params, "", closeConnection);
    }

    public ProductLoss()
    {
        initFields(new ResultMap());
    }

    public ProductLoss(DataRecord dane)
    {
        initFields(dane);
    }

    //--------------- pola

    public int getIdxRodzStrat()
    {
        // IdxRodzStrat has a getter but no setter here; its value comes from the record the entity
        // was built from.
        return getIntValue("IdxRodzStrat");
    }

    public void setTowId(int wartTowId)
    {
        setValue("TowId", wartTowId);
    }

    public void setOdliczanie(Integer wartOdliczanie)
    {
        setValue("Odliczanie", wartOdliczanie);
    }

    //---------------- metody

    private void initFields(DataRecord dane)
    {
        // A fresh map per call; the three integer columns and the NormaStrat decimal are
        // registered before BaseEntity setup finishes.
        fields = new HashMap<>();

        addIntField("TowId", dane);
        addIntField("IdxRodzStrat", dane);
        addIntField("Odliczanie", dane);
        addDecimalField("NormaStrat", dane);

        super.finishInit();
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

                String query = "select TowId from " + tableName + " where TowId = :dTowId and IdxRodzStrat = :dIdxRodzStrat";
                Object dataRow = DbUtil.queryFirstRow(connection, query, params, null, false);
                // No matching key selects the insert; otherwise the existing row is updated in
                // place.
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
                DbUtil.execute(connection, buildInsertSql(tableName, noKeyColumns, keyColumns), buildParams(false), "", false);
            }
            // Only reached when the statements returned normally, so a failed write leaves the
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
        // Copies this entity's field values into a new instance instead of using Object.clone.
        ProductLoss item = new ProductLoss();
        super.copyFieldsTo(item.fields);
        return item;
    }

    private static String tableName = "TowStraty";
    private static boolean tableExists = false;
    private String[] keyColumns = {"TowId", "IdxRodzStrat"};
    private String[] noKeyColumns = new String[] {};
}
