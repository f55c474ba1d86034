/*
 * Maps a row of the SklepPanel table, keyed by SklepId and SklepPanelId, onto BaseEntity's field
 * map, with integer columns such as Aktywny, Rodzaj, T, L, H and W, a Nazwa string and a Zmiana
 * date. A class-wide flag records whether the table was found; checkTableExists sets it and
 * isTableExists reads it, so callers see false until the check has run. save probes for the key,
 * then updates or inserts.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopPanel extends BaseEntity implements Cloneable {
    
    private String[] keyColumns = new String[]{"SklepId",
        "SklepPanelId"};
    /**
     * Passed to buildInsertSql as its second argument in save, separately from the key columns.
     */
    private String[] extraColumns = new String[]{
        "Zmiana"
    };
    private String tableName = "SklepPanel";
    /**
     * Static, so one value is shared by every instance; it stays false until checkTableExists
     * succeeds.
     */
    private static boolean tableExists = false;//czy istnieje tabela
    
    public static boolean isTableExists() {
        return tableExists;
    }
    
    /**
     * Any Throwable from the lookup is printed and swallowed, leaving tableExists at its previous
     * value; with release true the connection is released in finally.
     */
    public static void checkTableExists(DbConnection conn, boolean release) {
        try {
            tableExists = DbUtil.tableExists("SklepPanel", conn, release);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (release) {
                conn.release();
            }
        }
    }
    
    public ShopPanel() {
        super();
        init(new ResultMap());
    }
    
    public ShopPanel(DataRecord record) {
        super();
        init(record);
    }
    
    public void setShopId(Integer shopId) {
        setInteger("SklepId", shopId);
    }
    
    public Integer getShopId() {
        return getInteger("SklepId");
    }
    
    public void setShopPanelId(Integer shopPanelId) {
        setInteger("SklepPanelId", shopPanelId);
    }
    
    public Integer getShopPanelId() {
        return getInteger("SklepPanelId");
    }
    
    public void setPanelId(Integer panelId) {
        setInteger("PanelId", panelId);
    }
    
    public void setShopUserId(Integer shopUserId) {
        setInteger("SklepUzId", shopUserId);
    }
    
    /**
     * Starts a fresh value map and reads fourteen columns from the record before finishInit.
     */
    private void init(DataRecord record) {
        values = new HashMap();
        readInteger("SklepId", record);
        readInteger("SklepPanelId", record);
        readInteger("PanelId", record);
        readInteger("Aktywny", record);
        readInteger("Rodzaj", record);
        readInteger("SklepUzId", record);
        
        readInteger("Param1", record);
        
        readString("Nazwa", record);
        
        readInteger("T", record);
        readInteger("L", record);
        readInteger("H", record);
        readInteger("W", record);
        
        readDate("Zmiana", record);
        readInteger("TypAplikacji", record);
        
        super.finishInit();
    }
    
    /**
     * Writes this panel and, when closeConn is true, releases the connection in finally whether or
     * not a statement threw.
     */
    public void save(boolean update, DbConnection conn, boolean closeConn)
            throws DbException {
        String sql;
        try {
            if (update) {
                ArrayList nvpairs = getParams(true);
                boolean exists = false;
                sql = "select SklepPanelId from " + tableName + " where SklepId=:dSklepId and SklepPanelId = :dSklepPanelId";
                // A null SklepPanelId skips the lookup, so exists stays false and the row is
                // inserted; otherwise a found row is updated with the getParams(true) list and a
                // miss is inserted with getParams(false).
                if ((getShopPanelId() != null)) {
                    Object rc = DbUtil.queryFirst(conn, sql, nvpairs, null, false);
                    if (rc != null) {
                        exists = true;
                    }
                }
                if (exists) {
                    sql = buildUpdateSql(true, tableName, keyColumns, new String[0]);
                    DbUtil.execute(conn, sql, nvpairs, "", false);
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
    
    /**
     * The copy starts from the no-arg constructor and then receives this object's values.
     */
    @Override
    public Object clone() {
        ShopPanel klientKontakt = new ShopPanel();
        super.copyValuesTo(klientKontakt.values);
        
        return klientKontakt;
    }
    
}
