/*
 * Maps the link between a shop register and a payment form in SklepKasaFormaPlatn, keyed by shop,
 * register and payment form ids and carrying an Aktywny value. loadMetadata records in the static
 * loaded flag whether the table exists. save probes for the three-part key and then updates or
 * inserts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopRegisterPaymentForm extends BaseEntity implements Cloneable {
    
    private static boolean loaded = false;
    private String[] keyFields = {"SklepId", "SklepKasaId", "SklepFormaId"};
    /**
     * Empty, so the update and insert carry no columns beyond the keys as extra fields.
     */
    private String[] extraFields = {};
    private static String tableName = "SklepKasaFormaPlatn";

    public static boolean isLoaded()
    {
        return loaded;
    }

    public static void loadMetadata(DbConnection dbConnection, boolean releaseOnExit) {
        try {
            loaded = DbUtil.tableExists(tableName, dbConnection, false);
        }
        finally {
            if (releaseOnExit) { dbConnection.release(); }
        }
    }
    
    public ShopRegisterPaymentForm()
    {
        super();
        this.populate(new ResultMap());
    }
    
    public ShopRegisterPaymentForm(DataRecord record)
    {
        this.populate(record);
    }
    
    public void setShopId(Integer value) 
    {
        setIntValue("SklepId", value);
    }
    
    public Integer getShopId() 
    {
        return getIntValue("SklepId");
    }    
    
    public void setRegisterId(Integer value) 
    {
        setIntValue("SklepKasaId", value);
    }    
    
    public Integer getRegisterId() 
    {
        return getIntValue("SklepKasaId");
    }    
    
    public void setPaymentFormId(Integer value) 
    {
        setIntValue("SklepFormaId", value);
    }    
    
    public Integer getPaymentFormId() 
    {
        return getIntValue("SklepFormaId");
    }    

    private void populate(DataRecord record)
    {
        values = new HashMap();
        this.loadInt("SklepId", record);
        this.loadInt("SklepKasaId", record);
        this.loadInt("SklepFormaId", record);
        this.loadInt("Aktywny", record);
    }
    
    // Updates the row when it already exists, otherwise inserts it
    public void save(boolean create, DbConnection dbConnection, boolean releaseOnExit)
            throws DbException {
        try {
            if (create) {
                // The one buildParams(false) list serves both the lookup and the update here; the
                // sibling classes use key parameters or buildParams(true) for these steps instead.
                ArrayList params = buildParams(false);
                String findStmt = "select SklepId from " + tableName + " "
                        + "where SklepId = :dSklepId and SklepKasaId = :dSklepKasaId and SklepFormaId = :dSklepFormaId";

                boolean exists = false;
                // The lookup runs only when all three key parts are set; if any of them is null
                // the row is inserted.
                if (getShopId() != null && getRegisterId() != null && getPaymentFormId() != null) {
                    DataRecord record = DbUtil.queryRecord(dbConnection, findStmt, params, null, false);
                    exists = record != null;
                }
                
                if (exists) {
                    // buildUpdateSql gets false here, where the other classes pass true.
                    String sql = buildUpdateSql(false, tableName, this.keyFields, this.extraFields);
                    DbUtil.execute(dbConnection, sql, params, "", false);
                } else {
                    String sql = buildInsertSql(tableName, this.extraFields, this.keyFields);
                    params = buildParams(false);
                    DbUtil.execute(dbConnection, sql, params, "", false);
                }
            } else {
                String sql = buildInsertSql(tableName, this.extraFields, this.keyFields);
                ArrayList params = buildParams(false);
                DbUtil.execute(dbConnection, sql, params, "", false);
            }

            // Runs only when the write did not throw; the release in finally happens either way.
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
        ShopRegisterPaymentForm bean = new ShopRegisterPaymentForm();
        super.copyValuesTo(bean.values);
        return bean;
    }
}
