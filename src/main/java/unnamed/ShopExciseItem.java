/*
 * Maps rows of SklepPozAkcyza keyed by shop, document, Kolejnosc and SklepGrAkcId, each carrying a
 * numeric Wartosc. A static flag is set by loadFlag from whether the table has any rows, and
 * isEnabled and its aliases report it. The flag stays false until loadFlag runs. deleteByDoc drops
 * every row of one document. save inserts a row or, in insert-or-update mode, looks it up by its
 * four key values and updates it when it is found.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopExciseItem extends BaseEntity implements Cloneable {

    /**
     * Static, so one value serves the whole program and each loadFlag call overwrites it.
     */
    private static boolean hasActive = false;

    private String[] keyColumns = new String[]{
        "SklepId",
        "SklepDokId",
        "Kolejnosc",
        "SklepGrAkcId"};

    /**
     * Empty array passed as the extra argument to both buildUpdate and buildInsert.
     */
    private String[] emptyArgs = new String[]{};

    private static String itemTable = "SklepPozAkcyza";

    public static boolean isEnabled() {
        return (hasActive);
    }

    public static void loadFlag(DbConnection connection, boolean closeConn) {
        // closeConn is passed straight to tableHasRows; nothing is released here directly.
        hasActive = DbUtil.tableHasRows("SklepPozAkcyza", connection, closeConn);
    }

    public static void deleteByDoc(DbConnection connection, int shopId, int shopDokId, boolean closeConn) throws DbException {
        // Matches all rows of the document whatever their Kolejnosc and SklepGrAkcId.
        String deleteSql = "delete from SklepPozAkcyza where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dSklepDokId", shopDokId));
        DbUtil.execute(connection, deleteSql, params, "", closeConn);
    }

    public ShopExciseItem() {
        initFrom(new ResultMap());
    }

    public ShopExciseItem(DataRecord rec) {
        initFrom(rec);
    }

    public void setShopId(int i) {
        setField("SklepId", i);
    }

    public void setDokId(int i) {
        setField("SklepDokId", i);
    }

    public void setGrAkcId(int i) {
        setField("SklepGrAkcId", i);
    }

    // te same zapytania pod nazwami z ReplicationService
    public static boolean isAvailable() { return isEnabled(); }
    /**
     * The static method shares its name with the static field; Java keeps methods and fields in
     * separate namespaces.
     */
    public static boolean hasActive() { return isEnabled(); }
    public static void delete(DbConnection c, int shopId, int shopDokId, boolean close) throws DbException { deleteByDoc(c, shopId, shopDokId, close); }

    private void initFrom(DataRecord dr) {
        values = new HashMap();
        copyField("SklepId", dr);
        copyField("SklepDokId", dr);
        copyField("Kolejnosc", dr);
        copyField("SklepGrAkcId", dr);
        // Wartosc is the only column outside the key.
        copyNumeric("Wartosc", dr);

        finishInit();
    }

    public void save(boolean insertOrUpdate, DbConnection connection, boolean releaseConnection) throws DbException {
        try {
            if (insertOrUpdate) {
                boolean exists = false;
                // odczytaj wartosc
                ArrayList params = buildParams(false);
                String sql = "select SklepDokId"
                        + " from " + ShopExciseItem.itemTable
                        + " where SklepId = :dSklepId"
                        + " and SklepDokId = :dSklepDokId"
                        + " and Kolejnosc = :dKolejnosc"
                        + " and SklepGrAkcId = :dSklepGrAkcId";
                ResultMap rec = DbUtil.findFirst(connection, sql, params, null, false);
                if (rec != null) {
                    exists = true;
                }
                if (exists) {
                    // update
                    String update = buildUpdate(true, ShopExciseItem.itemTable, keyColumns, emptyArgs);
                    DbUtil.execute(connection, update, params, "", false);
                } else {
                    // insert
                    DbUtil.execute(connection, buildInsert(ShopExciseItem.itemTable, emptyArgs, keyColumns), buildParams(false), "", false);
                }
            } else {
                // insert
                DbUtil.execute(connection, buildInsert(ShopExciseItem.itemTable, emptyArgs, keyColumns), buildParams(false), "", false);
            }
            // Marked saved only after the write succeeded.
            markSaved();
        } finally {
            if (releaseConnection) {
                connection.release();
            }
        }
    }
}
