/*
 * Maps SklepTowIntParam rows, integer parameters of a shop product, to an entity keyed by SklepId,
 * SklepTowId and Znaczenie rather than by a position. A static check records whether the table
 * exists, and getTableExists or isSupported reads that flag. Queries return a cursor built without
 * a row mapper. The delete wraps every failure in a plain Exception. Save looks up the key to
 * choose between update and insert.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopProductIntParam extends BaseEntity implements Cloneable {

    /**
     * Written only by checkTable, and false until that has run.
     */
    private static boolean tableExists = false;

    private String[] keyColumns = { 
        "SklepId", "SklepTowId", "Znaczenie"
    }; 
    
    /**
     * Empty list of value columns, given to both the update and the insert builder in save.
     */
    private String[] valueColumns = new String[]{};

    private static String tableName = "SklepTowIntParam";

    public static boolean getTableExists() {
        return tableExists;
    }

    /**
     * Runs the existence check with the connection left open and closes it in finally when asked,
     * so the connection is closed even when the check throws.
     */
    public static void checkTable(DbConnection dataConn, boolean closeConnection) {
        try {
          tableExists = DbUtil.tableExists(tableName, dataConn, false);
        }
        catch (Throwable ex) {
            // the flag keeps its previous value when the check fails
            return;
        }
        finally {
            if (closeConnection) {
                dataConn.close();
            }
        }
      }

    public ShopProductIntParam() {
        initFields(new ResultMap());
    }

    public ShopProductIntParam(DataRecord dataRec) {
        initFields(dataRec);
    }

    public void setShopId(int shopId) {
        setInteger("SklepId", shopId);
    }

    public void setShopProductId(int shopProductId) {
        setInteger("SklepTowId", shopProductId);
    }

    /**
     * Returns null when no Znaczenie is stored.
     */
    public Integer getMeaning() {
        return getInteger("Znaczenie");
    }

    // te same pola i zapytania pod nazwami z ReplicationService (kluczem parametru w towarze jest Znaczenie)
    public static boolean isSupported() { return getTableExists(); }
    public void setProductId(int v) { setShopProductId(v); }
    public Integer getSequence() { return getMeaning(); }
    public static ResultCursor findAll(DbConnection c, int shopId, int productId, boolean close) { return findByShopProduct(c, shopId, productId, close); }
    public static void delete(DbConnection c, int shopId, int productId, int meaning, boolean close) throws Exception { deleteByShopProductMeaning(c, shopId, productId, meaning, close); }

    /**
     * Loads four columns: the three key columns and Param.
     */
    private void initFields(DataRecord dataRec) {
        values = new HashMap();
        loadInt("SklepId", dataRec);
        loadInt("SklepTowId", dataRec);
        loadInt("Znaczenie", dataRec);
        loadInt("Param", dataRec);
        super.finishInit();
    }

   /**
    * Passes no QueryOptions, so no row mapper is applied to the returned cursor.
    */
   public static ResultCursor findByShopProduct(DbConnection dataConn, int shopId, int productId, boolean closeConnection) {
        String sql = "select * from SklepTowIntParam where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
        ArrayList keyParams = DbUtil.newParameterList();
        keyParams.add(DbUtil.createParameter("dSklepId", shopId));
        keyParams.add(DbUtil.createParameter("dSklepTowId", productId));
        return DbUtil.query(dataConn, sql, keyParams, (QueryOptions) null, closeConnection);
    }

    /**
     * Removes the parameter with the given meaning. The inner execute keeps the connection open.
     * Any Throwable becomes an Exception carrying the original message and cause. The finally
     * block closes the connection if asked.
     */
    public static void deleteByShopProductMeaning(DbConnection dataConn, int shopId, int productId, int meaning, boolean closeConnection) throws Exception {
        try {
          String sql="delete from SklepTowIntParam where SklepId=:dSklepId and SklepTowId=:dSklepTowId and Znaczenie=:dZnaczenie";
            ArrayList parameters = DbUtil.newParameterList();
            parameters.add(DbUtil.createParameter("dSklepId", shopId));
            parameters.add(DbUtil.createParameter("dSklepTowId", productId));
            parameters.add(DbUtil.createParameter("dZnaczenie", meaning));
            DbUtil.execute(dataConn, sql, parameters, "", false);
        }
        catch (Throwable ex) {
            throw new Exception(ex.getMessage(), ex);
        }
        finally {
            if (closeConnection) {
                dataConn.close();
            }
        }
    }

    /**
     * Both the key lookup and the update bind buildParameters(false), unlike ShopProductAddon,
     * which passes true. A found row is updated, otherwise one is inserted, and fIsModified false
     * inserts without a lookup. markSaved follows only a write that did not throw.
     */
    public void save(boolean fIsModified, DbConnection dataConn, boolean closeConnection) throws DbException {
        try {
            boolean fRecExists = false;
            if (fIsModified) {
                ArrayList keyValues = buildParameters(false);
                String sql = "select SklepTowId from " + tableName + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and Znaczenie = :dZnaczenie";
                Object keyRecord = DbUtil.selectSingle(dataConn, sql, keyValues, null, false);
                fRecExists = (keyRecord != null);
                if (fRecExists) {
                    DbUtil.execute(dataConn, buildUpdateSql(true, tableName, keyColumns, valueColumns), keyValues, "", false);
                }
                else {
                    DbUtil.execute(dataConn, buildInsertSql(tableName, valueColumns, keyColumns), buildParameters(false), "", false);
                }
            }
            else {
                DbUtil.execute(dataConn, buildInsertSql(tableName, valueColumns, keyColumns), buildParameters(false), "", false);
            }
            markSaved();
        }
        finally {
            if (closeConnection) {
                dataConn.close();
            }
        }
    }
 
    @Override
    public Object clone() {
        // Creates a fresh entity through the no-argument constructor and copies this instance's
        // values into it.
        ShopProductIntParam newShopProductIntParam = new  ShopProductIntParam();
        super.copyValuesTo(newShopProductIntParam.values);
        return newShopProductIntParam;
    }
}
