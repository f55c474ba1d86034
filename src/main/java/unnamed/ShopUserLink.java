/*
 * Maps rows of SklepPowiazanieUz keyed by SklepId, SklepUzId, RodzajPow and Id, which carry no
 * other columns. loadAll reads every row of one shop and user into a map keyed by getKey, and
 * deleteLink removes one row by all four key values. save inserts a row unless one with an
 * identical key is already stored. A static flag, set by loadFlag, records whether the table has
 * any rows and starts false. Each static helper and save honour a close flag that releases the
 * connection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopUserLink extends BaseEntity implements Cloneable {

    private static boolean loaded = false;

    private static String[] keyColumns = new String[]{
        "SklepId",
        "SklepUzId",
        "RodzajPow",
        "Id"};

    private static String linkTable = "SklepPowiazanieUz";

    public static void loadFlag(DbConnection connection, boolean closeConn) {
        try {
            // closeConn is passed to tableHasRows and also drives the release in the finally
            // block.
            loaded = DbUtil.tableHasRows(linkTable, connection, closeConn);
        } finally {
            if (closeConn) {
                connection.release();
            }
        }
    }

    /**
     * Pobranie przypisań użytkownika
     */
    public static HashMap loadAll(DbConnection connection, int shopId, int userId, boolean closeConn) throws DbException {
        HashMap res = new HashMap();
        try {
            String sql = "select * from SklepPowiazanieUz where SklepId = :dSklepId and SklepUzId = :dUzId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dUzId", userId));
            ResultCursor cur = DbUtil.query(connection, sql, params, (QueryOptions) null, false);
            while (cur.next()) {
                DataRecord dr = cur.current();
                ShopUserLink shopUserLink = new ShopUserLink(dr);
                // Keyed by buildKey over all four key columns, so rows that differ in any one of
                // them stay separate entries.
                res.put(shopUserLink.getKey(), shopUserLink);
            }
            cur.close();
        } catch (Throwable t) {
            // Any Throwable is rewrapped as a DbException with the original kept as its cause.
            throw new DbException(t.getMessage(), t);
        } finally {
            if (closeConn) {
                connection.release();
            }
        }
        return (res);
    }

    public String getKey() {
        return buildKey(keyColumns);
    }

    /**
     * Usunięcie przypisania
     */
    public static void deleteLink(DbConnection connection, int shopId, int userId, int pid, int kind, boolean closeConn) throws Exception {
        try {
            // All four key values are bound; note that the pid argument comes before kind in the
            // signature and binds to Id.
            String sql = "delete from SklepPowiazanieUz where SklepId = :dSklepId and SklepUzId=:dSklepUzId and RodzajPow = :dRodzajPow and Id = :dId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", shopId));
            params.add(DbUtil.param("dSklepUzId", userId));
            params.add(DbUtil.param("dRodzajPow", kind));
            params.add(DbUtil.param("dId", pid));
            DbUtil.execute(connection, sql, params, "", false);
        } catch (Throwable t) {
            // Rewrapped as a checked Exception, unlike loadAll, which throws DbException.
            throw new Exception(t.getMessage(), t);
        } finally {
            if (closeConn) {
                connection.release();
            }
        }
    }

    public ShopUserLink() {
        initFrom(new ResultMap());
    }

    public ShopUserLink(DataRecord rec) {
        initFrom(rec);
    }

    public void setShopId(Integer i) {
        setField("SklepId", i);
    }

    public void setUserId(Integer i) {
        setField("SklepUzId", i);
    }

    public Integer getUserId() {
        return getInteger("SklepUzId");
    }

    public Integer getKind() {
        return getInteger("RodzajPow");
    }

    public Integer getId() {
        return getInteger("Id");
    }

    private void initFrom(DataRecord dr) {
        values = new HashMap();
        copyField("SklepId", dr);
        copyField("SklepUzId", dr);
        copyField("RodzajPow", dr);
        copyField("Id", dr);
        finishInit();
    }

    public void save(boolean insertOrUpdate, DbConnection connection, boolean releaseConnection) throws DbException {
        try {
            if (insertOrUpdate) {
                boolean exists = false;
                // odczytaj przypisanie
                ArrayList params = buildParams(true);
                String sql = "select SklepUzId"
                        + " from " + ShopUserLink.linkTable
                        + " where SklepId = :dSklepId"
                        + " and SklepUzId = :dSklepUzId"
                        + " and RodzajPow = :dRodzajPow"
                        + " and Id = :dId";
                // With no user id the lookup is skipped and exists stays false, so an insert
                // follows.
                if (getUserId() != null) {
                    ResultMap rec = DbUtil.findFirst(connection, sql, params, null, false);
                    if (rec != null) {
                        exists = true;
                    }
                }
                // An existing row is left alone: every column is in the key, so there is nothing
                // to update.
                if (!exists) {
                    // insert
                    DbUtil.execute(connection, buildInsert(ShopUserLink.linkTable, new String[]{}, keyColumns), buildParams(false), "", false);
                }
            } else {
                // insert
                DbUtil.execute(connection, buildInsert(ShopUserLink.linkTable, new String[]{}, keyColumns), buildParams(false), "", false);
            }
            // Runs whether or not an insert happened.
            markSaved();
        } finally {
            if (releaseConnection) {
                connection.release();
            }
        }
    }

    @Override
    public Object clone() {
        // The fresh instance receives a copy of the field values through copyValuesTo.
        ShopUserLink user = new ShopUserLink();
        super.copyValuesTo(user.values);
        return user;
    }
}
