/*
 * Maps rows of SklepNrRej, keyed by SklepId, SklepKontrId and NrFormat, with a NrWpisany string
 * and a WyborKart integer. A class-wide flag, set by checkTableExists and read by isTableExists or
 * its alias isAvailable, records whether the table exists. Static helpers load the rows of one
 * SklepId and SklepKontrId pair into a map keyed by getKey and delete the rows of one format. save
 * probes for the key, then updates or inserts, and alias members expose the same calls under other
 * names.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopRegisterNumber extends BaseEntity implements Cloneable {
    
    private String[] keyColumns = new String[]{"SklepId",
        "SklepKontrId",
        "NrFormat"};
    /**
     * Empty; passed to both buildUpdateSql and buildInsertSql in save.
     */
    private String[] extraColumns = new String[0];
    private String tableName = "SklepNrRej";
    /**
     * Static, so every instance sees one value; it stays false until checkTableExists has assigned
     * it.
     */
    private static boolean tableExists = false;//czy istnieje tabela
    
    public static boolean isTableExists() {
        return tableExists;
    }
    
    /**
     * Exceptions from DbUtil.tableExists propagate, and the flag is then left at its old value;
     * release is passed straight through.
     */
    public static void checkTableExists(DbConnection conn, boolean release) {
        tableExists = DbUtil.tableExists("SklepNrRej", conn, release);
    }
    
    /**
     * Rows are stored under their getKey string, so a later row with the same key replaces an
     * earlier one, and no rows give an empty map. release goes to DbUtil.query, and the cursor is
     * closed in finally once it exists.
     */
    public static HashMap loadByShopAndControl(DbConnection conn, int shopId, int shopControlId, boolean release) {
        ResultCursor result = null;
        HashMap resultMap = new HashMap();
        
        try {
            
            String select = "select * from SklepNrRej where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
            ArrayList dbnvpairs = DbUtil.newParamList();
            dbnvpairs.add(DbUtil.param("dSklepId", shopId));
            dbnvpairs.add(DbUtil.param("dSklepKontrId", shopControlId));
            
            result = DbUtil.query(conn, select, dbnvpairs, null, release);
            while (result.next()) {
                DataRecord record = result.current();
                ShopRegisterNumber number = new ShopRegisterNumber(record);
                resultMap.put(number.getKey(), number);
            }
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return resultMap;
    }
    
    /**
     * Removes every row of that shop, SklepKontrId and format; release goes straight to
     * DbUtil.execute.
     */
    public static void deleteByFormat(DbConnection conn, int shopId, int shopControlId, String formatName, boolean release)
            throws DbException {
        String sql = "delete from SklepNrRej where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId AND NrFormat = :dNrFormat";
        ArrayList whereParams = DbUtil.newParamList();
        whereParams.add(DbUtil.param("dSklepId", shopId));
        whereParams.add(DbUtil.param("dSklepKontrId", shopControlId));
        whereParams.add(DbUtil.param("dNrFormat", formatName));
        DbUtil.execute(conn, sql, whereParams, "", release);
    }
    
    public ShopRegisterNumber() {
        super();
        init(new ResultMap());
    }
    
    public ShopRegisterNumber(DataRecord record) {
        super();
        init(record);
    }
    
    public void setShopId(Integer shopId) {
        setInteger("SklepId", shopId);
    }
    
    public Integer getShopId() {
        return getInteger("SklepId");
    }
    
    public void setShopControlId(Integer id) {
        setInteger("SklepKontrId", id);
    }
    
    public Integer getShopControlId() {
        return getInteger("SklepKontrId");
    }
    
    public String getFormatName() {
        return getString("NrFormat");
    }
    
    // te same pola i zapytania pod nazwami z ReplicationService
    public static boolean isAvailable() { return isTableExists(); }
    public void setShopContractorId(Integer id) { setShopControlId(id); }
    public Integer getShopContractorId() { return getShopControlId(); }
    public String getFormattedNumber() { return getFormatName(); }
    public static HashMap loadMap(DbConnection c, int shopId, int shopControlId, boolean close) { return loadByShopAndControl(c, shopId, shopControlId, close); }
    public static void delete(DbConnection c, int shopId, int shopControlId, String formatName, boolean close) throws DbException { deleteByFormat(c, shopId, shopControlId, formatName, close); }

    /**
     * Starts a fresh value map with the three key columns plus NrWpisany and WyborKart, then calls
     * finishInit.
     */
    private void init(DataRecord record) {
        values = new HashMap();
        readInteger("SklepId", record);
        readInteger("SklepKontrId", record);
        readString("NrFormat", record);
        readString("NrWpisany", record);
        readInteger("WyborKart", record);
        
        super.finishInit();
    }
    
    /**
     * One getParams(false) list serves both the lookup and the UPDATE, and a fresh
     * getParams(false) call serves the INSERT. A hit on all three keys updates, while a miss or
     * update false inserts; with closeConn true the connection is released in finally.
     */
    public void save(boolean update, DbConnection conn, boolean closeConn)
            throws DbException {
        String sql;
        try {
            if (update) {
                ArrayList dbnvpars = getParams(false);
                boolean exists = false;
                sql = "select SklepKontrId from " + tableName + " where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId and NrFormat = :dNrFormat";
                Object rc = DbUtil.queryFirst(conn, sql, dbnvpars, null, false);
                if (rc != null) {
                    exists = true;
                }
                if (exists) {
                    sql = buildUpdateSql(true, tableName, keyColumns, extraColumns);
                    DbUtil.execute(conn, sql, dbnvpars, "", false);
                } else {
                    sql = buildInsertSql(tableName, extraColumns, keyColumns);
                    DbUtil.execute(conn, sql, getParams(false), "", false);
                }
            } else {
                sql = buildInsertSql(tableName, extraColumns, keyColumns);
                DbUtil.execute(conn, sql, getParams(false), "", false);
            }
            // Marked only after the statement succeeded.
            markSaved();
        } finally {
            if (closeConn) {
                conn.release();
            }
        }
    }
    
    //zwraca klucz rekordu
    public String getKey() {
        // Built from the three key columns, the same ones save filters on, and used as the map key
        // in loadByShopAndControl.
        return super.buildKey(keyColumns);
    }
    
    /**
     * Delegates unchanged to the base implementation.
     */
    @Override
    public DataRecord getRecord(boolean b) {
        return super.getRecord(b);
    }
    
    /**
     * The copy starts from the no-arg constructor and receives this object's values.
     */
    @Override
    public Object clone() {
        ShopRegisterNumber sprzedaz = new ShopRegisterNumber();
        super.copyValuesTo(sprzedaz.values);
        
        return sprzedaz;
    }
}
