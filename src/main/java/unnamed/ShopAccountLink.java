/*
 * Maps rows of the SklepPowKontLoj table, each tying a new account of a shop to an old account
 * under a link kind. It also offers static helpers to read and delete those rows. loadAll reads
 * every row for one shop and new account into a map keyed by RodzajPow, and deleteLink removes one
 * row by its three key columns. save either inserts directly or first looks the row up by key and
 * then updates or inserts. Every static helper and save releases the connection in a finally block
 * when its close flag is set, so the caller must not reuse it afterwards.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopAccountLink extends BaseEntity implements Cloneable {

    /**
     * Composite key handed to buildUpdate and buildInsert; of the four fields initFrom copies,
     * only SklepStareKontoId lies outside it.
     */
    private static String[] keyColumns = new String[]{
        "SklepId",
        "SklepNoweKontoId",
        "RodzajPow"};

    private static String linkTable = "SklepPowKontLoj";

    /**
     * Usunięcie powiązania kont
     */
    public static void deleteLink(DbConnection connection, int shopId, int newAccountId, int kind, boolean closeConn) throws Exception {
        try {
            // All three key values are bound, so at most the one matching link is removed; a kind
            // with no row deletes nothing.
            String sql = "delete from SklepPowKontLoj where SklepId = :dSklepId and SklepNoweKontoId=:dSklepNoweKontoId and RodzajPow = :dRodzajPow";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dSklepNoweKontoId", newAccountId));
            params.add(DbUtil.param("dRodzajPow", kind));
            DbUtil.execute(connection, sql, params, "", false);
        } catch (Throwable t) {
            // Any Throwable, including unchecked errors from DbUtil, is rewrapped as a checked
            // Exception that keeps the original as its cause.
            throw new Exception(t.getMessage(), t);
        } finally {
            if (closeConn) {
                connection.release();
            }
        }
    }

    /**
     * Pobranie powiązań z kont
     */
    public static HashMap loadAll(DbConnection connection, int shopId, int newAccountId, boolean closeConn) throws Exception {
        HashMap res = new HashMap();
        try {
            String sql = "select * from SklepPowKontLoj where SklepId = :dSklepId and SklepNoweKontoId=:dSklepNoweKontoId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dSklepNoweKontoId", newAccountId));
            // The connection is not released here; the finally block below does that when
            // closeConn is true.
            ResultCursor cur = DbUtil.query(connection, sql, params, (QueryOptions) null, false);
            while (cur.next()) {
                ShopAccountLink shopUserLink = new ShopAccountLink(cur.current());
                // Rows are keyed by link kind, and HashMap.put makes a later row with the same
                // RodzajPow replace an earlier one. For example, rows with kinds 1 and 2 give a
                // map with the keys 1 and 2, each holding its own link.
                res.put(shopUserLink.getKind(), shopUserLink);
            }
            cur.close();
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if (closeConn) {
                connection.release();
            }
        }
        return (res);
    }

    /**
     * Builds from an empty ResultMap; clone relies on this form before overwriting the values.
     */
    public ShopAccountLink() {
        initFrom(new ResultMap());
    }

    public ShopAccountLink(DataRecord rec) {
        initFrom(rec);
    }

    public void setShopId(Integer i) {
        setField("SklepId", i);
    }

    public Integer getShopId() {
        return getInteger("SklepId");
    }

    public void setNewAccountId(Integer i) {
        setField("SklepNoweKontoId", i);
    }

    public Integer getNewAccountId() {
        return getInteger("SklepNoweKontoId");
    }

    public Integer getKind() {
        return getInteger("RodzajPow");
    }

    public void setOldAccountId(Integer i) {
        setField("SklepStareKontoId", i);
    }

    public Integer getOldAccountId() {
        return getInteger("SklepStareKontoId");
    }

    // te same pola i zapytania pod nazwami z ReplicationService (kluczem powiązania konta jest RodzajPow)
    public Integer getAccountId() { return getNewAccountId(); }
    /**
     * getLinkedAccountId returns the old account id, SklepStareKontoId.
     */
    public Integer getLinkedAccountId() { return getOldAccountId(); }
    /**
     * Forwards every argument unchanged to loadAll, including the close flag, so the result and
     * connection handling are the same.
     */
    public static HashMap mapForAccount(DbConnection c, int shopId, int newAccountId, boolean close) throws Exception { return loadAll(c, shopId, newAccountId, close); }
    public static void delete(DbConnection c, int shopId, int newAccountId, int kind, boolean close) throws Exception { deleteLink(c, shopId, newAccountId, kind, close); }

    /**
     * Starts a fresh values map, so nothing from an earlier state survives; finishInit runs only
     * after all four columns are copied.
     */
    private void initFrom(DataRecord dr) {
        values = new HashMap();
        copyField("SklepId", dr);
        copyField("SklepNoweKontoId", dr);
        copyField("RodzajPow", dr);
        copyField("SklepStareKontoId", dr);

        finishInit();
    }

    public void save(boolean insertOrUpdate, DbConnection connection, boolean releaseConnection) throws DbException {
        try {
            // With insertOrUpdate false a plain insert is issued without any lookup.
            if (insertOrUpdate) {
                boolean exists = false;
                // odczytaj powiązanie
                ArrayList params = buildParams(true);
                String sql = "select SklepId"
                        + " from " + ShopAccountLink.linkTable
                        + " where SklepId = :dSklepId"
                        + " and SklepNoweKontoId = :dSklepNoweKontoId"
                        + " and RodzajPow = :dRodzajPow";
                // Without a new account id the lookup is skipped and exists stays false, so the
                // row is inserted rather than updated.
                if (getNewAccountId() != null) {
                    // The params list from buildParams(true) serves both this lookup and the
                    // update below.
                    ResultMap rec = DbUtil.findFirst(connection, sql, params, null, false);
                    if (rec != null) {
                        exists = true;
                    }
                }

                if (exists) {
                    // update
                    String update = buildUpdate(true, ShopAccountLink.linkTable, ShopAccountLink.keyColumns);
                    DbUtil.execute(connection, update, params, "", false);
                } else {
                    // insert
                    DbUtil.execute(connection, buildInsert(ShopAccountLink.linkTable, new String[]{}, ShopAccountLink.keyColumns), buildParams(false), "", false);
                }
            } else {
                // insert
                DbUtil.execute(connection, buildInsert(ShopAccountLink.linkTable, new String[]{}, ShopAccountLink.keyColumns), buildParams(false), "", false);
            }
            // Reached only when the statements above did not throw, so a failed write leaves the
            // entity unmarked.
            markSaved();
        } finally {
            if (releaseConnection) {
                connection.release();
            }
        }
    }

    @Override
    public Object clone() {
        // A new instance from the no-argument constructor receives a copy of the field values
        // through copyValuesTo.
        ShopAccountLink user = new ShopAccountLink();
        super.copyValuesTo(user.values);
        return user;
    }
}
