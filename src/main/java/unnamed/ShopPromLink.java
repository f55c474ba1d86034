/*
 * Maps rows of SklepPowiazanieProm keyed by SklepId, SklepPromId, SklepGrupaId and Rodzaj, which
 * carry no other columns. A static flag records whether the table exists; loadFlag sets it and
 * isEnabled reads it. save never updates: in insert-or-update mode it inserts only when no row
 * with the same four key values is found. deleteLink removes rows by shop, SklepPromId and Rodzaj,
 * so the rows for every SklepGrupaId under those values are deleted together.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopPromLink extends BaseEntity implements Cloneable {

    /**
     * Static and false until loadFlag runs, so isEnabled reports false before then.
     */
    private static boolean enabled = false;

    private String[] keyColumns = new String[]{
        "SklepId",
        "SklepPromId",
        "SklepGrupaId",
        "Rodzaj"};

    private String[] emptyArgs = new String[]{};

    private static String linkTable = "SklepPowiazanieProm";

    public static boolean isEnabled() {
        return (enabled);
    }

    /**
     * Passes false to tableExists and releases the connection itself in finally when closeConn is
     * set.
     */
    public static void loadFlag(DbConnection connection, boolean closeConn) {
        try {
            enabled = DbUtil.tableExists(linkTable, connection, false);
        } finally {
            if (closeConn) {
                connection.release();
            }
        }
    }

    /**
     * The only constructor; fields are filled through the setters rather than from a record.
     */
    public ShopPromLink() {
        initFrom(new ResultMap());
    }

    public void setShopId(Integer i) {
        setField("SklepId", i);
    }

    public void setPromId(Integer i) {
        setField("SklepPromId", i);
    }

    /**
     * Takes int, unlike the Integer setters for SklepId and SklepPromId, so a null group id cannot
     * be passed here.
     */
    public void setGroupId(int i) {
        setField("SklepGrupaId", i);
    }

    public void setKind(int i) {
        setField("Rodzaj", i);
    }

    // te same pola i zapytania pod nazwami z ReplicationService (SklepPromId - powiązany obiekt, np. reguła)
    public static boolean isAvailable() { return isEnabled(); }
    public void setRuleId(Integer i) { setPromId(i); }
    public void setLinkType(int i) { setKind(i); }
    /**
     * Forwards to deleteLink, with type becoming the Rodzaj value.
     */
    public static void delete(DbConnection c, int shopId, int promId, int type, boolean close) throws DbException { deleteLink(c, shopId, promId, type, close); }

    private void initFrom(DataRecord dr) {
        values = new HashMap();
        copyField("SklepId", dr);
        copyField("SklepPromId", dr);
        copyField("SklepGrupaId", dr);
        // Rodzaj is copied with an extra true argument, unlike the other three columns.
        copyField("Rodzaj", dr, true);
        finishInit();
    }

    /**
     * Usunięcie powiązania z promocją
     */
    public static void deleteLink(DbConnection connection, int shopId, int promId, int type, boolean closeConnection) throws DbException {
        try {
            // SklepGrupaId is not in the filter, so every group row matching the other three
            // values is deleted.
            String sql = "delete from SklepPowiazanieProm where SklepId = :dSklepId and SklepPromId= :dSklepPromId and Rodzaj = :dRodzaj";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dSklepPromId", promId));
            params.add(DbUtil.param("dRodzaj", type));
            DbUtil.execute(connection, sql, params, "", false);
        } catch (Throwable t) {
            // Any Throwable becomes a DbException carrying the original as its cause, which
            // matches the declared throws clause.
            throw new DbException(t.getMessage(), t);
        } finally {
            if (closeConnection) {
                connection.release();
            }
        }
    }

    public void save(boolean insertOrUpdate, DbConnection connection, boolean releaseConnection) throws DbException {
        try {
            if (insertOrUpdate) {
                boolean exists = false;
                // odczytaj powiązanie
                ArrayList params = buildParams(false);
                String sql = "select SklepPromId"
                        + " from " + ShopPromLink.linkTable
                        + " where SklepId = :dSklepId"
                        + " and SklepPromId = :dSklepPromId"
                        + " and SklepGrupaId = :dSklepGrupaId"
                        + " and Rodzaj = :dRodzaj";
                ResultMap rec = DbUtil.findFirst(connection, sql, params, null, false);
                if (rec != null) {
                    exists = true;
                }
                // When the row exists nothing is written: every column is in the key, so there is
                // nothing to update.
                if (!exists) {
                    // insert
                    DbUtil.execute(connection, buildInsert(ShopPromLink.linkTable, emptyArgs, keyColumns), buildParams(false), "", false);
                }
            } else {
                // insert
                DbUtil.execute(connection, buildInsert(ShopPromLink.linkTable, emptyArgs, keyColumns), buildParams(false), "", false);
            }
            // Runs even when no insert happened because the row was already stored.
            markSaved();
        } finally {
            if (releaseConnection) {
                connection.release();
            }
        }
    }

    @Override
    public Object clone() {
        ShopPromLink doc = new ShopPromLink();
        super.copyValuesTo(doc.values);
        return doc;
    }
}
