/*
 * Maps one row of the TowDodatek table, keyed by TowId and Kolejnosc, onto BaseEntity's named
 * field map, with static helpers to check the table, read all rows for a product and delete one by
 * key. initFields registers every column and finishes BaseEntity setup; the constructors feed it
 * either an empty ResultMap or a loaded record. save inserts, or with forceIfExists first looks up
 * the key and then updates or inserts, and marks the entity saved only when the statements return
 * normally.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductAddon extends BaseEntity implements Cloneable
{
    static public boolean isTableExists()
    {
        return tableExists;
    }

    static public void checkTableExists(DbConnection connection, boolean closeConnection)
    {
        // The result is cached in the static flag shared by every instance, and isTableExists
        // reports false until this has run; no exception is caught here and closing is left to
        // DbUtil through closeConnection.
        tableExists = DbUtil.tableExists(tableName, connection, closeConnection);
    }

    static public ResultCursor findByTowId(DbConnection connection, int wartTowId, boolean closeConnection)
    {
        String query = "select * from TowDodatek where TowId = :dTowId";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dTowId", wartTowId));
        // Rows are shaped by ProductAddonRowMapper, which fixes the column order and converts
        // TowId and DodTowId to Integer.
        return DbUtil.query(connection, query, params, new ProductAddonRowMapper(), closeConnection);
    }

    static public void deleteByKey(DbConnection connection, int wartTowId, int kolejnosc, boolean closeConnection) throws DbException
    {
        String sqlDelete = "delete from TowDodatek where TowId = :dTowId and Kolejnosc = :dKolejnosc";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dTowId", wartTowId));
        params.add(DbUtil.param("dKolejnosc", kolejnosc));
        // Removes the row matching both key columns; a DbException reaches the caller unchanged.
        DbUtil.execute(connection, sqlDelete, params, "", closeConnection);
    }

    public ProductAddon()
    {
        initFields(new ResultMap());
    }

    public ProductAddon(DataRecord dane)
    {
        initFields(dane);
    }

    // ------------ pola

    public void setTowId(Integer wartTowId)
    {
        setValue("TowId", wartTowId);
    }

    public Integer getTowId()
    {
        return getIntValue("TowId");
    }

    public Integer getKolejnosc()
    {
        // Kolejnosc has no setter here; its value comes from the DataRecord the entity was built
        // from.
        return getIntValue("Kolejnosc");
    }

    public void setDodTowId(Integer wartDodTowId)
    {
        setValue("DodTowId", wartDodTowId);
    }

    public Integer getDodTowId()
    {
        return getIntValue("DodTowId");
    }

    // ---------------- metody

    private void initFields(DataRecord dane)
    {
        // A fresh map per call gives each instance its own fields; the add calls register the
        // column names that the getters and setters look up.
        fields = new HashMap<>();

        addIntField("TowId", dane);
        addIntField("Kolejnosc", dane);
        addIntField("DodTowId", dane);
        addDecimalField("Ilosc", dane);
        addDecimalField("Cena", dane);
        addIntField("Domyslny", dane);
        addIntField("Obowiazkowy", dane);

        addIntField("Param1", dane);

        super.finishInit();
    }

    public void save(boolean forceIfExists, DbConnection connection, boolean closeConnection) throws DbException
    {
        try
        {
            if (forceIfExists)
            {
                ArrayList params = buildParams(true);
                String query = "select TowId from " + tableName + " where TowId = :dTowId and Kolejnosc=:dKolejnosc";
                boolean recordExists = false;
                // When either key is null the lookup is skipped and the row is treated as new, so
                // the code falls through to an insert.
                if (getTowId() != null && getKolejnosc() != null)
                {
                    Object row = DbUtil.queryFirstRow(connection, query, params, null, false);
                    if (row != null)
                        recordExists = true;
                }
                if (recordExists)
                {
                    DbUtil.execute(connection, buildUpdateSql(true, tableName, keyColumns, noKeyColumns), params, "", false);
                }
                else
                {
                    // The insert uses parameters rebuilt with false, while the lookup and the
                    // update share the set built with true.
                    params = buildParams(false);
                    DbUtil.execute(connection, buildInsertSql(tableName, noKeyColumns, keyColumns), params, "", false);
                }
            }
            else
            {
                ArrayList params = buildParams(false);
                DbUtil.execute(connection, buildInsertSql(tableName, noKeyColumns, keyColumns), params, "", false);
            }
            // Reached only if no statement threw; on failure the entity is not marked saved and
            // the exception propagates after the finally block.
            markSaved();
        }
        finally
        {
            // Every statement above runs with closeConnection false so the connection stays open
            // across lookup and write; it is closed here once, on success or failure, when the
            // caller asks.
            if (closeConnection)
                connection.close();
        }
    }

    @Override
    public Object clone()
    {
        // Builds a new instance with empty fields and copies this one's field values into it,
        // instead of using Object.clone.
        ProductAddon item = new ProductAddon();
        super.copyFieldsTo(item.fields);
        return item;
    }

    private static String tableName = "TowDodatek";
    private static boolean tableExists = false;
    private String[] keyColumns = {"TowId", "Kolejnosc"};
    private String[] noKeyColumns = new String[] {};
}
