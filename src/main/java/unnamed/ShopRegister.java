/*
 * Maps cash registers in SklepKasa, keyed by shop and register id. loadMetadata checks for the
 * optional NrUnikatowy column and sets a static flag that populate reads. findRegister loads one
 * register by its key, and save writes an instance back by probing for the key pair and then
 * updating or inserting.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShopRegister extends BaseEntity implements Cloneable {
    
    private String[] keyFields = {"SklepId", "SklepKasaId"};
    private String tableName = "SklepKasa";
    /**
     * Only ever set to true and never reset, and shared by every instance.
     */
    private static boolean hasUniqueNumber = false;
    
    /**
     * Only DbException is caught and printed; on that failure the flag keeps its previous value.
     */
    public static void loadMetadata(DbConnection dbConnection, boolean closeOnExit)
    {
        try {
            HashSet fieldSet = DbUtil.getColumnNames(dbConnection, "SklepKasa", false);
            // Column names are matched in lowercase.
            if (fieldSet.contains("nrunikatowy")) { hasUniqueNumber = true; }            
        } catch (DbException dbEx) {
            dbEx.printStackTrace();
        }
        finally {
            if (closeOnExit) {
                dbConnection.release();
            }
        }
    }
    
    /**
     * Returns null both when no row matches and when the query throws DbException, which is
     * swallowed; the caller cannot tell the two cases apart.
     */
    public static ShopRegister findRegister(DbConnection dbConnection, int shopId, int registerId, boolean closeOnExit) 
    {
        ShopRegister register = null;
        try {
            String sqlSelect = "select * from SklepKasa where SklepId=:dSklepId and SklepKasaId = :dSklepKasaId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dSklepKasaId", registerId));
            
            DataRecord record = DbUtil.queryRecord(dbConnection, sqlSelect, params, null, false);
            if (record != null) {
                register = new ShopRegister(record);
            }
        } catch (DbException dbEx) {
        }
        finally {
            if (closeOnExit) {
                dbConnection.release();
            }
        }
        
        return register;
    }
    
    public ShopRegister() {
        super();
        this.populate(new ResultMap());
    }
    
    public ShopRegister(DataRecord record)
    {
        this.populate(record);
    }
    
    public void setShopId(int value)
    {
        setIntValue("SklepId", value);
    }
    
    public void setRegisterId(int value)
    {
        setIntValue("SklepKasaId", value);
    }

    public void setWarehouseId(int value)
    {
        setIntValue("SklepMagId", value);
    }
    
    public int getNumber()
    {
        return getIntValue("Numer");
    }
        
    private void populate(DataRecord record)
    {
        values = new HashMap();
        this.loadInt("SklepId", record);
        this.loadInt("SklepKasaId", record);
        this.loadInt("SklepMagId", record);
        this.loadInt("Numer", record);
        this.loadString("Nazwa", record);
        this.loadInt("Rodzaj", record);
        this.loadString("Typ", record);
        this.loadInt("Aktywny", record);
        this.loadString("Stanowisko", record);
        // NrUnikatowy is read only when loadMetadata found the column, so loadMetadata has to run
        // before records are loaded for the value to be kept.
        if (hasUniqueNumber) {
            this.loadStringFlag("NrUnikatowy", record, true);
        }
        super.finishLoad();
    }
    
    
    // Updates the row when it already exists, otherwise inserts it
    public void save(boolean create, DbConnection dbConnection, boolean releaseOnExit)
            throws DbException {
        try {
            if (create) {
                ArrayList params = buildParams(true);
                String findStmt = "select SklepKasaId from " + tableName + " "
                        + "where SklepId = :dSklepId and SklepKasaId = :dSklepKasaId";

                boolean exists = false;
                // The lookup always runs with buildParams(true), and the update reuses the same
                // list.
                DataRecord record = DbUtil.queryRecord(dbConnection, findStmt, params, null, false);
                exists = record != null;
                
                if (exists) {
                    String sql = buildUpdateSql(true, tableName, this.keyFields, new String[0]);
                    DbUtil.execute(dbConnection, sql, params, "", false);
                } else {
                    // The insert binds a fresh full list from buildParams(false), and the key list
                    // is not passed to the builder.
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
        ShopRegister bean = new ShopRegister();
        super.copyValuesTo(bean.values);
        return bean;
    }    
}
