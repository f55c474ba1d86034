/*
 * Maps a packaging link of a product in the TowOpak table, whose key is TowId, Znaczenie and
 * Kolejnosc, with OpakId naming the packaging plus option and quantity columns in BaseEntity's
 * field map. Alias accessors expose TowId and OpakId under further names. findMapByTowId loads all
 * rows of a product into a map keyed by formatKey, deleteByKey removes one row, and save inserts
 * or, with forceIfExists, checks the three-part key and updates or inserts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductPackaging extends BaseEntity implements Cloneable
{
    static public boolean isTableExists()
    {
        return tableExists;
    }

    static public void checkTableExists(DbConnection connection, boolean closeConnection)
    {
        try
        {
            // Failures are swallowed, so tableExists keeps its previous value, which starts as
            // false; closing happens in finally only when requested.
            tableExists = DbUtil.tableExists(tableName, connection, false);
        }
        catch(Throwable e)
        {
            // jak cos ewentualnie by polecial to zakladamy ze tabeli nie ma
        }
        finally
        {
            if (closeConnection)
                connection.close();
        }
    }

    public ProductPackaging()
    {
        initFields(new ResultMap());
    }

    public ProductPackaging(DataRecord dane)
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

    public Integer getZnaczenie()
    {
        return getIntValue("Znaczenie");
    }

    public int getKolejnosc()
    {
        return getIntValue("Kolejnosc");
    }

    public void setOpakId(Integer wartOpakId)
    {
        setValue("OpakId", wartOpakId);
    }

    public Integer getOpakId()
    {
        return getIntValue("OpakId");
    }

    // te same pola pod nazwami z ReplicationService (OpakId z rekordu sklepu to jego TowId opakowania)
    public void setProductId(Integer v) { setTowId(v); }
    /**
     * setPackagingId and setPackagingProductId both write OpakId, so calling both keeps only the
     * later value.
     */
    public void setPackagingId(Integer v) { setOpakId(v); }
    public void setPackagingProductId(Integer v) { setOpakId(v); }
    /**
     * Both getters return the same OpakId value.
     */
    public Integer getShopItemId() { return getOpakId(); }
    public Integer getPackagingShopItemId() { return getOpakId(); }

    // ---------------- metody

    private void initFields(DataRecord dane)
    {
        fields = new HashMap<>();

        // The four key and link columns are registered with an extra false argument, unlike the
        // option and quantity columns below.
        addIntField("TowId", dane, false);
        addIntField("Znaczenie", dane, false);
        addIntField("Kolejnosc", dane, false);
        addIntField("OpakId", dane, false);
        addIntField("Opcja1", dane);
        addIntField("Opcja2", dane);
        addIntField("Opcja3", dane);
        addDecimalField("Przelicznik", dane);
        addDecimalField("MinIlosc", dane);
        addDecimalField("MaxIlosc", dane);

        super.finishInit();
    }

    public static String formatKey(ProductPackaging row)
    {
        // Joins Znaczenie and Kolejnosc with a colon; for example Znaczenie 2 and Kolejnosc 5 give
        // "2:5". TowId is left out because findMapByTowId already fixes it.
        return String.format("%d:%d", row.getZnaczenie(), row.getKolejnosc());
    }

    public static HashMap findMapByTowId(DbConnection connection, int wartTowId, boolean closeConnection) throws Exception
    {
        HashMap map = new HashMap();
        try
        {
            // The query orders by Kolejnosc, but a HashMap keeps no order, so the result is read
            // by key rather than by position.
            String sqlSelect = "select * from TowOpak where TowId = :dTowId order by Kolejnosc";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dTowId", wartTowId));

            ResultCursor rows = DbUtil.query(connection, sqlSelect, params, (QueryOptions)null, false);
            while (rows.next())
            {
                ProductPackaging row = new ProductPackaging(rows.getRecord());
                // Rows with the same Znaczenie and Kolejnosc would share one key, the later row
                // replacing the earlier.
                map.put(formatKey(row), row);
            }
            // The cursor is closed before returning; closing the connection is left to the finally
            // block.
            rows.close();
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

    public static void deleteByKey(DbConnection connection, int wartTowId, int wartZnaczenie,
                                   int wartKolejnosc, boolean closeConnection) throws DbException
    {
        String sqlDelete = "delete from TowOpak where TowId = :dTowId and Znaczenie = :dZnaczenie and Kolejnosc = :dKolejnosc";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dTowId", wartTowId));
        params.add(DbUtil.param("dZnaczenie", wartZnaczenie));
        params.add(DbUtil.param("dKolejnosc", wartKolejnosc));
        // There is no catch here, so a DbException from execute reaches the caller unchanged.
        DbUtil.execute(connection, sqlDelete, params, "", closeConnection);
    }

    public void save(boolean forceIfExists, DbConnection connection, boolean closeConnection) throws DbException
    {
        try
        {
            if (forceIfExists)
            {
                // The lookup and the update share this list built with true, while the insert uses
                // a list built with false.
                ArrayList params = buildParams(true);

                String query = "select TowId from " + tableName + " where TowId = :dTowId and Znaczenie = :dZnaczenie and Kolejnosc = :dKolejnosc";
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
            // Only reached after a successful write; the finally block closes the connection on
            // both outcomes when asked.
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
        ProductPackaging item = new ProductPackaging();
        super.copyFieldsTo(item.fields);
        return item;
    }

    private static String tableName = "TowOpak";
    private static boolean tableExists = false;
    private String[] keyColumns = {"TowId", "Znaczenie", "Kolejnosc"};
    private String[] noKeyColumns = new String[0];
}
