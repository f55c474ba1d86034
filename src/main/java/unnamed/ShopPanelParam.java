/*
 * Maps a named parameter of one shop panel: a row of SklepPanelParam keyed by SklepId,
 * SklepPanelId and ParNazwa, carrying a ParWartosc string. Static members check whether the table
 * exists, load every parameter of one panel into a list and delete a single parameter. Instances
 * save themselves by probing for the key and then updating or inserting. The key columns, the
 * table name and the existence flag are static, so all instances share them.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopPanelParam extends BaseEntity implements Cloneable {
    
    /**
     * Stays false until checkTableExists succeeds and is read through isTableExists.
     */
    private static boolean tableExists = false;
    private static String[] keyColumns = new String[]{"SklepId",
        "SklepPanelId",
        "ParNazwa"};
    private static String tableName = "SklepPanelParam";
    
    public static boolean isTableExists() {
        return tableExists;
    }
    
    /**
     * Any Throwable is printed and swallowed, so a failed check leaves tableExists unchanged; with
     * release true the connection is released in finally.
     */
    public static void checkTableExists(DbConnection conn, boolean release) {
        try {
            tableExists = DbUtil.tableExists("SklepPanelParam", conn, release);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (release) {
                conn.release();
            }
        }
    }
    
    public ShopPanelParam() {
        super();
        init(new ResultMap());
    }
    
    public ShopPanelParam(DataRecord record) {
        super();
        init(record);
    }
    
    public void setShopId(Integer shopId) {
        setInteger("SklepId", shopId);
    }
    
    public void setShopPanelId(Integer shopPanelId) {
        setInteger("SklepPanelId", shopPanelId);
    }
    
    public String getParamName() {
        return getString("ParNazwa");
    }
    
    /**
     * Starts a fresh value map holding the two ids, the parameter name and its value, then calls
     * finishInit.
     */
    private void init(DataRecord record) {
        values = new HashMap();
        readInteger("SklepId", record);
        readInteger("SklepPanelId", record);
        readString("ParNazwa", record);
        readString("ParWartosc", record);
        
        super.finishInit();
    }
    
    /**
     * Removes the rows matching all three values; release goes straight to DbUtil.execute.
     */
    public static void deleteParam(DbConnection conn, int shopId, int shopPanelId, String paramName, boolean release) throws DbException {
        String sql = "delete from SklepPanelParam where SklepId=:dSklepId and SklepPanelId = :dSklepPanelId and ParNazwa = :dParNazwa";
        ArrayList dbnvpairs = DbUtil.newParamList();
        dbnvpairs.add(DbUtil.param("dSklepId", shopId));
        dbnvpairs.add(DbUtil.param("dSklepPanelId", shopPanelId));
        dbnvpairs.add(DbUtil.param("dParNazwa", paramName));
        DbUtil.execute(conn, sql, dbnvpairs, "", release);
    }
    
    /**
     * Builds one ShopPanelParam per row of the panel, in cursor order, and an empty result gives
     * an empty list. A DbException is rethrown as a plain Exception with the same message and the
     * original as its cause. With release true the connection is released in finally.
     */
    public static ArrayList loadByShopAndPanel(DbConnection conn, int shopId, int shopPanelId, boolean release) throws Exception {
        ResultCursor cursor;
        ArrayList resultList = new ArrayList();
        try {
            if (false) {
                throw (DbException) null;
            }
            String sql = "select * " +
                    "from SklepPanelParam where SklepId = :dSklepId and SklepPanelId = :dSklepPanelId";
            ArrayList dbnvpairs = DbUtil.newParamList();
            dbnvpairs.add(DbUtil.param("dSklepId", shopId));
            dbnvpairs.add(DbUtil.param("dSklepPanelId", shopPanelId));
            // The query gets false, leaving any release to the finally block once the loop is
            // done.
            cursor = DbUtil.query(conn, sql, dbnvpairs, null, false);
            DataRecord record;
            while (cursor.next()) {
                record = cursor.current();
                ShopPanelParam panelParam = new ShopPanelParam(record);
                resultList.add(panelParam);
            }
            cursor.close();
            return resultList;
        } catch (DbException e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (release) {
                conn.release();
            }
        }
    }
    
    /**
     * The lookup covers all three key columns, so a new ParNazwa under an existing panel is
     * inserted rather than updated. A hit is updated with the getParams(true) list, and a miss or
     * update false inserts with getParams(false).
     */
    public void save(boolean update, DbConnection conn, boolean closeConn)
            throws DbException {
        try {
            if (update) {
                ArrayList nvpairs = getParams(true);
                boolean exists = false;
                String sql = "select SklepPanelId from " + tableName + " where SklepId=:dSklepId and SklepPanelId = :dSklepPanelId and ParNazwa = :dParNazwa";
                Object rc = DbUtil.queryFirst(conn, sql, nvpairs, null, false);
                if (rc != null) {
                    exists = true;
                }
                if (exists) {
                    sql = buildUpdateSql(true, tableName, keyColumns, new String[0]);
                    DbUtil.execute(conn, sql, nvpairs, "", false);
                } else {
                    sql = buildInsertSql(tableName, new String[0], keyColumns);
                    DbUtil.execute(conn, sql, getParams(false), "", false);
                }
                
            } else {
                String sql = buildInsertSql(tableName, new String[0], keyColumns);
                DbUtil.execute(conn, sql, getParams(false), "", false);
            }
            // Marked only after the statement succeeded; with closeConn true the connection is
            // released in finally either way.
            markSaved();
        } finally {
            if (closeConn) {
                conn.release();
            }
        }
    }
    
    /**
     * The copy is built by the no-arg constructor and then filled with this object's values.
     */
    @Override
    public Object clone() {
        ShopPanelParam klientKontakt = new ShopPanelParam();
        super.copyValuesTo(klientKontakt.values);
        
        return klientKontakt;
    }
}
