/*
 * Maps rows of SklepParPunkty, keyed by SklepId, SklepParId, Typ and Gdzie, with a Kiedy date-time
 * and a Kwota money value. Static helpers load every row of one SklepId and SklepParId pair into a
 * list and delete one row by its four keys. Instances save by probing for the full key and then
 * updating or inserting, and getKey turns the four key values into one string through buildKey.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopReceiptPoints extends BaseEntity implements Cloneable {
    
    /**
     * Shared by getKey and by buildUpdateSql in save, so both use the same four columns.
     */
    private String[] primaryKeys = new String[]{"SklepId", "SklepParId", "Typ", "Gdzie"};
    private String tableName = "SklepParPunkty";
    
    public ShopReceiptPoints() {
        super();
        init(new ResultMap());
    }
    
    public ShopReceiptPoints(DataRecord record) {
        super();
        init(record);
    }
    
    public void setShopId(int shopId) {
        setInteger("SklepId", Integer.valueOf(shopId));
    }
    
    /**
     * Like the other int getters here, it unboxes the Integer from getInteger and throws
     * NullPointerException when the column is null.
     */
    public int getShopId() {
        return getInteger("SklepId");
    }
    
    public void setShopParId(int shopParId) {
        setInteger("SklepParId", Integer.valueOf(shopParId));
    }
    
    public int getShopParId() {
        return getInteger("SklepParId");
    }
    
    public int getType() {
        return getInteger("Typ");
    }
    
    public void setPlace(int place) {
        setInteger("Gdzie", Integer.valueOf(place));
    }
    
    public int getPlace() {
        return getInteger("Gdzie");
    }
    
    public Money getAmount() {
        return getMoney("Kwota");
    }
    
    /**
     * The key string comes from buildKey over all four primaryKeys columns, the same columns save
     * filters on.
     */
    public String getKey() {
        return super.buildKey(primaryKeys);
    }
    
    /**
     * Starts a fresh value map and reads the four key columns, Kiedy as a date-time and Kwota as
     * money.
     */
    private void init(DataRecord record) {
        values = new HashMap();
        readInteger("SklepId", record);
        readInteger("SklepParId", record);
        readInteger("Typ", record);
        readInteger("Gdzie", record);
        readDateTime("Kiedy", record);
        readMoney("Kwota", record);
        super.finishInit();
    }
    
    /**
     * Deletes the rows matching all four values; close goes straight to DbUtil.execute.
     */
    public static void deletePoints(DbConnection pl, int shopId, int shopParId, int type, int gdzie, boolean close) throws DbException {
        String del = "delete from SklepParPunkty where SklepId = :dSklepId and SklepParId = :dSklepParId and Typ = :dTyp and Gdzie = :dGdzie";
        ArrayList dbnvpairs = DbUtil.newParamList();
        dbnvpairs.add(DbUtil.param("dSklepId", shopId));
        dbnvpairs.add(DbUtil.param("dSklepParId", shopParId));
        dbnvpairs.add(DbUtil.param("dTyp", type));
        dbnvpairs.add(DbUtil.param("dGdzie", gdzie));
        DbUtil.execute(pl, del, dbnvpairs, "", close);
    }
    
    /**
     * Any Throwable, including one raised while iterating, is wrapped in a DbException whose
     * message starts with [wczytajPunktyParagonu]. The connection is released in finally when
     * close is true, and an empty result gives an empty list.
     */
    public static ArrayList loadPoints(DbConnection conn, int sklepId, int sklepParId, boolean close) throws DbException {
        ResultCursor cursor;
        ArrayList result = new ArrayList();
        try {
            String select = "select * from SklepParPunkty where SklepId = :dSklepId and SklepParId = :dSklepParId";
            ArrayList dbnvpairs = DbUtil.newParamList();
            dbnvpairs.add(DbUtil.param("dSklepId", sklepId));
            dbnvpairs.add(DbUtil.param("dSklepParId", sklepParId));
            // The query gets false so that release is left to the finally block.
            cursor = DbUtil.query(conn, select, dbnvpairs, null, false);
            while (cursor.next()) {
                result.add(new ShopReceiptPoints(cursor.current()));
            }
            cursor.close();
            return result;
        } catch (Throwable e) {
            throw new DbException("[wczytajPunktyParagonu]: " + e.getMessage(), e);
        } finally {
            if (close) {
                conn.release();
            }
        }
    }
    
    /**
     * With update true a row matching all four keys is updated with the getParams(true) list and a
     * miss is inserted with getParams(false); with update false it inserts directly.
     */
    public void save(boolean update, DbConnection conn, boolean close) throws DbException {
        String sql;
        try {
            if (update) {
                ArrayList nvpairs = getParams(true);
                boolean exists = false;
                sql = "select SklepParId from " + tableName + " where SklepId = :dSklepId and SklepParId = :dSklepParId and Typ = :dTyp and Gdzie = :dGdzie";
                Object rc = DbUtil.queryFirst(conn, sql, nvpairs, null, false);
                if (rc != null) {
                    exists = true;
                }
                if (exists) {
                    sql = buildUpdateSql(true, tableName, primaryKeys, new String[0]);
                    DbUtil.execute(conn, sql, nvpairs, "", false);
                } else {
                    sql = buildInsertSql(tableName, new String[0]);
                    DbUtil.execute(conn, sql, getParams(false), "", false);
                }
            } else {
                sql = buildInsertSql(tableName, new String[0]);
                DbUtil.execute(conn, sql, getParams(false), "", false);
            }
            // Marked only after the statement succeeded; with close true the connection is
            // released in finally either way.
            markSaved();
        } finally {
            if (close) {
                conn.release();
            }
        }
    }
    
    /**
     * The copy is built by the no-arg constructor and then filled with this object's values.
     */
    @Override
    public Object clone() {
        ShopReceiptPoints grupa = new ShopReceiptPoints();
        super.copyValuesTo(grupa.values);
        return grupa;
    }
    
}
