/*
 * Maps a shop payment row of SklepOplata, keyed by SklepId and SklepOplataId, onto BaseEntity's
 * field map, with Nazwa, Typ, Rodzaj, Aktywny, SklepKBId, DataOd, DataDo, StawkaProc, Kwota,
 * Komentarz and a Zmiana date. checkTableExists fills two class-wide flags: whether the table
 * exists and whether it has an OplataId column. The second flag gates both reading and setting
 * OplataId, so the check must run before records are built, or that column is ignored.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopPayment extends BaseEntity implements Cloneable {
    
    private static boolean tableExists = false;
    /**
     * Set only to true by checkTableExists and never reset; while false, OplataId is neither read
     * nor written.
     */
    private static boolean hasOplataIdColumn = false;
    private static String[] keyColumns = new String[]{"SklepId",
        "SklepOplataId"};
    private static String[] extraColumns = new String[]{
        "Zmiana"
    };
    private static String tableName = "SklepOplata";
    
    public static boolean isTableExists() {
        return tableExists;
    }
    
    /**
     * Both lookups get false so the connection stays open between them, and release, when asked,
     * happens once in finally. A Throwable from either lookup is printed and swallowed, and a
     * failure in the first one skips the column check.
     */
    public static void checkTableExists(DbConnection conn, boolean release) {
        try {
            tableExists = DbUtil.tableExists(tableName, conn, false);
            
            // Matches the exact lowercase string "oplataid", so the flag is set only if
            // getColumnNames returns the name in that case.
            if (DbUtil.getColumnNames(conn, "SklepOplata", false).contains("oplataid")) {
                hasOplataIdColumn = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (release) {
                conn.release();
            }
        }
    }
    
    public ShopPayment() {
        super();
        init(new ResultMap());
    }
    
    public ShopPayment(DataRecord record) {
        super();
        init(record);
    }
    
    public void setShopId(Integer shopId) {
        setInteger("SklepId", shopId);
    }
    
    public Integer getShopId() {
        return getInteger("SklepId");
    }
    
    public void setPaymentId(Integer shopOplataId) {
        setInteger("SklepOplataId", shopOplataId);
    }
    
    public Integer getPaymentId() {
        return getInteger("SklepOplataId");
    }
    
    /**
     * Does nothing when the column flag is false, for example before checkTableExists has run.
     */
    public void setOplataId(Integer oplataId) {
        if (hasOplataIdColumn) {
            setInteger("OplataId", oplataId);
        }
    }
    
    public void setShopKbId(Integer sklepKbId) {
        setInteger("SklepKBId", sklepKbId);
    }
    
    private void init(DataRecord record) {
        values = new HashMap();
        readInteger("SklepId", record);
        readInteger("SklepOplataId", record);
        // OplataId is read only when the column was found, so records built earlier lack it.
        if (hasOplataIdColumn) {
            readInteger("OplataId", record);
        }
        readString("Nazwa", record);
        readInteger("Typ", record, false);
        readInteger("Rodzaj", record, false);
        readInteger("Aktywny", record, false);
        readDate("Zmiana", record);
        readInteger("SklepKBId", record);
        readDate("DataOd", record, true);
        readDate("DataDo", record, true);
        readMoney("StawkaProc", record, true);
        readMoney("Kwota", record, true);
        readString("Komentarz", record, true);
        super.finishInit();
    }
    
    /**
     * Writes this payment and releases the connection in finally when closeConn is true.
     */
    public void save(boolean update, DbConnection conn, boolean closeConn)
            throws DbException {
        
        try {
            if (update) {
                ArrayList nvpairs = getParams(true);
                boolean exists = false;
                String sql = "select SklepOplataId from " + tableName + " where SklepId=:dSklepId and SklepOplataId = :dSklepOplataId";
                // The lookup runs only when both SklepOplataId and SklepId are set; otherwise
                // exists stays false and an INSERT follows. extraColumns goes to buildUpdateSql as
                // well as to buildInsertSql.
                if ((getPaymentId() != null) && (getShopId() != null)) {
                    Object rc = DbUtil.queryFirst(conn, sql, nvpairs, null, false);
                    if (rc != null) {
                        exists = true;
                    }
                }
                if (exists) {
                    sql = buildUpdateSql(true, tableName, keyColumns, extraColumns);
                    DbUtil.execute(conn, sql, nvpairs, "", false);
                } else {
                    sql = buildInsertSql(tableName, extraColumns, keyColumns);
                    DbUtil.execute(conn, sql, getParams(false), "", false);
                }
            } else {
                String sql = buildInsertSql(tableName, extraColumns, keyColumns);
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
     * The copy starts from the no-arg constructor, which reads OplataId only if the column flag is
     * set, and then receives this object's values.
     */
    @Override
    public Object clone() {
        ShopPayment sklepOplata = new ShopPayment();
        super.copyValuesTo(sklepOplata.values);
        
        return sklepOplata;
    }
}
