/*
 * Maps one SklepDokPunkty row, keyed by SklepId, SklepDokId, Typ and Gdzie, onto the inherited
 * values map that fillFromRow builds. Static methods delete rows and load all rows of one document
 * into a list. save either inserts directly or first looks up the key to choose between update and
 * insert. In loadDocumentPoints and save, inner DbUtil calls get false and the connection is
 * closed once, in a finally block, when closeConn is true.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class SklepDokPunkt extends BaseEntity implements Cloneable {

    public static int ZERO = 0;

    public static int ONE = 1;

    /**
     * Key order used by buildUpdate in save and by getKeyCondition to build the row condition.
     */
    private String[] keyColumns = {"SklepId","SklepDokId","Typ","Gdzie"};

    /**
     * Each d-prefixed parameter is bound from the list that toRecord(false) returns in save.
     */
    private String insertSql = "insert into SklepDokPunkty "+
      "(SklepId, SklepDokId, Typ, Gdzie, Kiedy, Kwota) "+
      " values (:dSklepId, :dSklepDokId, :dTyp, :dGdzie, :dKiedy, :dKwota)";

    /**
     * Fills from an empty ResultMap so a new object takes the same fillFromRow path as a loaded
     * row; clone relies on this to get a fresh values map.
     */
    public SklepDokPunkt() {
        DataRecord rec = new ResultMap();
        fillFromRow(rec);
    }

    public SklepDokPunkt(DataRecord rec) {
        fillFromRow(rec);
    }

    public void setStoreId(int storeId) {
        setValue("SklepId", storeId);
    }

    public int getStoreId() {
        return getInt("SklepId");
    }

    public void setStoreDocId(int storeDocId) {
        setValue("SklepDokId", storeDocId);
    }

    public int getStoreDocId() {
        return getInt("SklepDokId");
    }

    public int getType() {
        return getInt("Typ");
    }

    public void setLocation(int location) {
        setValue("Gdzie", location);
    }

    public int getLocation() {
        return getInt("Gdzie");
    }

    public DateTimeValue getDate() {
        return getDateTime("Kiedy");
    }

    public Money getAmount() {
        return getMoney("Kwota");
    }

    /**
     * Replaces values with a new map, so earlier contents are dropped; Kiedy uses the date copier,
     * Kwota the money copier, and finishFill runs only after every column is copied.
     */
    private void fillFromRow(DataRecord rec) {
        this.values = new HashMap();
        copyField("SklepId", rec);
        copyField("SklepDokId", rec);
        copyField("Typ", rec);
        copyField("Gdzie", rec);
        copyDate("Kiedy", rec);
        copyMoney("Kwota", rec);
        super.finishFill();
    }

    /**
     * The checkpoint argument is bound to Gdzie; closeConn goes straight to execute.
     */
    public static void deleteByKey(DbConnection conn, int storeId, int storeDocId, int type, int checkpoint, boolean closeConn) throws DbException {
        String sql = "delete from SklepDokPunkty where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Typ = :dTyp and Gdzie = :dGdzie";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", storeId));
        params.add(DbUtil.param("dSklepDokId", storeDocId));
        params.add(DbUtil.param("dTyp", type));
        params.add(DbUtil.param("dGdzie", checkpoint));
        DbUtil.execute(conn, sql, params, "", closeConn);
    }

    /**
     * Typ is not in the condition, so every Typ row of the document whose Gdzie equals ONE is
     * removed, possibly several rows.
     */
    public static void deleteDefaultLocation(DbConnection conn, int storeId, int storeDocId, boolean closeConn) throws DbException {
        String sql = "delete from SklepDokPunkty where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Gdzie = :dGdzie";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", storeId));
        params.add(DbUtil.param("dSklepDokId", storeDocId));
        params.add(DbUtil.param("dGdzie", SklepDokPunkt.ONE));
        DbUtil.execute(conn, sql, params, "", closeConn);
    }

    public static ArrayList loadDocumentPoints(DbConnection conn, int storeId, int storeDocId, boolean closeConn) throws DbException {
        ArrayList result = new ArrayList();
        try {
            String sql = "select * from SklepDokPunkty where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", storeId));
            params.add(DbUtil.param("dSklepDokId", storeDocId));
            // Passing false keeps the connection open while the cursor is read; closing it is left
            // to the finally block.
            ResultCursor cursor = DbUtil.query(conn, sql, params, null, false);
            for (; cursor.next(); ) {
                SklepDokPunkt point = new SklepDokPunkt(cursor.current());
                result.add(point);
            }
            cursor.close();
        } catch (Throwable e) {
            throw new DbException("[wczytajPunktyDokumentu]: " + e.getMessage(), e);
        } finally {
            if (closeConn == true) {
                conn.close();
            }
        }
        return result;
    }

    /**
     * With update false it inserts without checking; with update true a key lookup that returns a
     * row leads to an update, otherwise to an insert. markSaved runs only after a successful
     * write.
     */
    public void save(boolean update, DbConnection conn, boolean closeConn) throws DbException {
        try {
            if (update == true) {
                ArrayList valueToSet = toRecord(true);
                String sql = "select SklepDokId from SklepDokPunkty where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Typ = :dTyp and Gdzie = :dGdzie";
                boolean exists = false;
                if (DbUtil.queryOne(conn, sql, valueToSet, null, false) != null) {
                    exists = true;
                }
                if (exists) {
                    DbUtil.execute(conn, buildUpdate(true, "SklepDokPunkty", this.keyColumns, new String[0]), valueToSet, "", false);
                } else {
                    DbUtil.execute(conn, this.insertSql, toRecord(false), "", false);
                }
            } else {
                DbUtil.execute(conn, this.insertSql, toRecord(false), "", false);
            }
            markSaved();
        } finally {
            if (closeConn) {
                conn.close();
            }
        }
    }

    public String getKeyCondition() {
        return super.buildCondition(this.keyColumns);
    }

    /**
     * Builds the copy through the no-arg constructor and copyInto instead of Object.clone.
     */
    @Override
    public Object clone() {
        SklepDokPunkt point = new SklepDokPunkt();
        super.copyInto(point.values);
        return point;
    }
}
