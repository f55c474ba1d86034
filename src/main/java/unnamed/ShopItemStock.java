/*
 * Maps stock rows of SklepIstw, each identified by shop, item and warehouse ids and holding five
 * decimal columns. Instances are built from a record or empty, keyed through the int setters, and
 * written by save, which probes for the three-part key to choose between update and insert. No
 * metadata check exists for this table.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopItemStock extends BaseEntity implements Cloneable {
    
    private String[] keyFields = {"SklepId", "SklepTowId", "SklepMagId"};
    private String tableName = "SklepIstw";
    
    public ShopItemStock()
    {
        super();
        this.populate(new ResultMap());
    }
    
    public ShopItemStock(DataRecord record)
    {
        this.populate(record);
    }
    
    /**
     * Takes a primitive int, so a key part cannot be cleared to null through these setters.
     */
    public void setShopId(int value)
    {
        setIntValue("SklepId", value);
    }
    
    public void setItemId(int value)
    {
        setIntValue("SklepTowId", value);
    }
    
    public void setWarehouseId(int value)
    {
        setIntValue("SklepMagId", value);
    }
    
    
    /**
     * Alias that writes the same SklepTowId value as setItemId.
     */
    public void setProductId(int value) { setItemId(value); }

    private void populate(DataRecord record)
    {
        values = new HashMap();
        this.loadInt("SklepId", record);
        this.loadInt("SklepTowId", record);
        this.loadInt("SklepMagId", record);
        this.loadDecimal("CenaMag", record);
        this.loadDecimal("StanMag", record);
        this.loadDecimal("StanMin", record);
        this.loadDecimal("StanMax", record);
        this.loadDecimal("RezerwacjaMag", record);
        super.finishLoad();
    }
    
    
    // Updates the row when it already exists, otherwise inserts it
    public void save(boolean create, DbConnection dbConnection, boolean releaseOnExit)
            throws DbException {
        try {
            // The existence lookup always runs, with buildParams(true) bound to all three key
            // parts; the same list is then reused for the update.
            if (create) {
                ArrayList params = buildParams(true);
                String findStmt = "select SklepTowId from " + tableName + " "
                        + "where SklepId = :dSklepId and SklepTowId = :dSklepTowId and SklepMagId = :dSklepMagId";

                boolean exists = false;
                DataRecord record = DbUtil.queryRecord(dbConnection, findStmt, params, null, false);
                exists = record != null;
                
                if (exists) {
                    String sql = buildUpdateSql(true, tableName, keyFields, new String[0]);
                    DbUtil.execute(dbConnection, sql, params, "", false);
                } else {
                    // The insert builder is called without the key list, unlike in
                    // ShopBankAccount, and a fresh buildParams(false) list is bound.
                    String sql = buildInsertSql(tableName, new String[0]);
                    params = buildParams(false);
                    DbUtil.execute(dbConnection, sql, params, "", false);
                }
            } else {
                String sql = buildInsertSql(tableName, new String[0]);
                ArrayList params = buildParams(false);
                DbUtil.execute(dbConnection, sql, params, "", false);
            }

            afterSave();
        }
        finally {
            if (releaseOnExit)
                dbConnection.release();
        }
    }
    
    
    @Override
    public Object clone()
    {
        // The no-argument constructor gives an empty instance, and then this instance's values are
        // copied into its map.
        ShopItemStock bean = new ShopItemStock();
        super.copyValuesTo(bean.values);
        return bean;
    }
}
