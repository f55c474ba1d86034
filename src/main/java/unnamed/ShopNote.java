/*
 * Maps one row of the SklepNotatki table, keyed by SklepId, SklepTowId and Kolejnosc, onto the
 * field map kept by BaseEntity. The constructors fill that map from a DataRecord or from an empty
 * ResultMap, and the getters and setters read and write single columns in it. save decides between
 * update and insert by first querying for the key. Static helpers list the Kolejnosc values of one
 * SklepId and SklepTowId pair and delete a note by its full key, and the alias members forward to
 * them under other names.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopNote extends BaseEntity implements Cloneable {
    
    /**
     * Key columns handed to buildUpdateSql when save finds an existing row; they are the same
     * three columns that the existence query in save filters on.
     */
    private String[] primaryKeys = new String[]{"SklepId",
        "SklepTowId",
        "Kolejnosc"};
    private String tableName = "SklepNotatki";
    
    public ShopNote() {
        super();
        init(new ResultMap());
    }
    
    public ShopNote(DataRecord record) {
        super();
        init(record);
    }
    
    public void setShopId(int shopId) {
        setInteger("SklepId", Integer.valueOf(shopId));
    }
    
    public void setShopProductId(int shopProductId) {
        setInteger("SklepTowId", Integer.valueOf(shopProductId));
    }
    
    /**
     * getInteger yields an Integer that is unboxed here, so a note whose Kolejnosc was never set
     * or loaded throws NullPointerException.
     */
    public int getSortOrder() {
        return getInteger("Kolejnosc");
    }
    
    // te same pola i zapytania pod nazwami z ReplicationService
    public void setProductId(int v) { setShopProductId(v); }
    public int getSequence() { return getSortOrder(); }
    /**
     * Forwards to findSortOrder with close passed through; the cursor comes back open and the
     * caller reads and closes it.
     */
    public static ResultCursor findAll(DbConnection c, int sklepId, int sklepTowId, boolean close) { return findSortOrder(c, sklepId, sklepTowId, close); }
    public static void delete(DbConnection c, int sklepId, int sklepTowId, int kolejnosc, boolean close) throws DbException { deleteNote(c, sklepId, sklepTowId, kolejnosc, close); }

    /**
     * Replaces the value map with a fresh one and reads the five columns from the record before
     * finishInit runs; both constructors go through here, so every instance starts from these
     * columns.
     */
    private void init(DataRecord record) {
        values = new HashMap();
        readInteger("SklepId", record);
        readInteger("SklepTowId", record);
        readInteger("Kolejnosc", record);
        readString("Tekst", record);
        readInteger("KoniecLinii", record);
        super.finishInit();
    }
    
    /**
     * Selects only the Kolejnosc column for one shop product, with no ordering clause, so rows
     * arrive in whatever order the database returns them.
     */
    public static ResultCursor findSortOrder(DbConnection pl, int sklepId, int sklepTowId, boolean close) {
        String select = "select Kolejnosc from SklepNotatki where SklepId = :dSklepId and SklepTowId = :dSklepTowId";
        ArrayList dbnvpairs = DbUtil.newParamList();
        dbnvpairs.add(DbUtil.param("dSklepId", sklepId));
        dbnvpairs.add(DbUtil.param("dSklepTowId", sklepTowId));
        ResultCursor rc = DbUtil.query(pl, select, dbnvpairs, null, close);
        return rc;
    }
    
    /**
     * Deletes the rows that match all three values; close is passed straight to DbUtil.execute.
     */
    public static void deleteNote(DbConnection pl, int sklepId, int sklepTowId, int kolejnosc, boolean close) throws DbException {
        String del = "delete from SklepNotatki where SklepId = :dSklepId and SklepTowId = :dSklepTowId and Kolejnosc = :dKolejnosc";
        ArrayList dbnvpairs = DbUtil.newParamList();
        dbnvpairs.add(DbUtil.param("dSklepId", sklepId));
        dbnvpairs.add(DbUtil.param("dSklepTowId", sklepTowId));
        dbnvpairs.add(DbUtil.param("dKolejnosc", kolejnosc));
        DbUtil.execute(pl, del, dbnvpairs, "", close);
    }
    
    /**
     * With update false it always inserts. With update true it first looks for a row with the same
     * SklepId, SklepTowId and Kolejnosc: a hit runs the generated UPDATE with the getParams(true)
     * list, a miss runs an INSERT with a fresh getParams(false) list. Each inner call gets false
     * so the connection stays usable for the next statement.
     */
    public void save(boolean update, DbConnection conn, boolean close) throws DbException {
        String sql;
        try {
            if (update) {
                ArrayList nvpairs = getParams(true);
                boolean exists = false;
                sql = "select SklepTowId from " + tableName + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and Kolejnosc = :dKolejnosc";
                // Any non-null first result counts as an existing row; the selected value itself
                // is not used.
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
            // Reached only when no statement threw, so a failed save leaves the entity unmarked.
            markSaved();
        } finally {
            // Release sits in finally, so with close true the connection is returned even when a
            // query or statement throws.
            if (close) {
                conn.release();
            }
        }
    }
    
    /**
     * Builds the copy through the no-arg constructor, then copies this object's values into the
     * new object's map.
     */
    @Override
    public Object clone() {
        ShopNote nota = new ShopNote();
        super.copyValuesTo(nota.values);

        return nota;
    }
    
}
