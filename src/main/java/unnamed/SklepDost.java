/*
 * Maps SklepDost rows keyed by SklepId, SklepTowId and SklepKontrId, with Kod and IleWZgrzewce
 * read only after loadOptionalFlags has found those columns. The static query returns an open
 * cursor over one store and contractor, which the caller iterates. deleteByKey removes a single
 * key. save inserts, or updates when a key lookup finds the row. Alias methods expose the same
 * queries and fields under other names.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SklepDost extends BaseEntity implements Cloneable {

    /**
     * Set to true only in loadOptionalFlags and never reset, so the setting is shared by all later
     * instances.
     */
    private static boolean hasCode = false;

    private static boolean hasHeatWeldCount = false;

    private String[] keyColumns = {"SklepId", "SklepTowId", "SklepKontrId"};

    private String tableName = "SklepDost";

    /**
     * Same column probe as the other entities, using the literal table name because tableName is
     * an instance field; a DbException is printed and the flags keep their values.
     */
    public static void loadOptionalFlags(DbConnection conn, boolean closeConn) {
        try {
            HashSet columns = DbUtil.columnSet(conn, "SklepDost", false);
            if (columns.contains("kod") == true) {
                SklepDost.hasCode = true;
            }
            if (columns.contains("ilewzgrzewce") == true) {
                SklepDost.hasHeatWeldCount = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            if (closeConn == true) {
                conn.close();
            }
        }
    }

    /**
     * The cursor is returned unread, and closeConn goes straight into DbUtil.query instead of
     * being applied after the rows are consumed.
     */
    public static ResultCursor queryByStoreAndContractor(DbConnection conn, int storeId, int contractorId, boolean closeConn) {
        String sql = "select * from SklepDost where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", storeId));
        params.add(DbUtil.param("dSklepKontrId", contractorId));
        return DbUtil.query(conn, sql, params, null, closeConn);
    }

    /**
     * Argument order is store, contractor, product, unlike keyColumns: deleteByKey(conn, 5, 12,
     * 300, true) deletes SklepId 5, SklepKontrId 12, SklepTowId 300.
     */
    public static void deleteByKey(DbConnection conn, int storeId, int contractorId, int productId, boolean closeConn) throws DbException {
        String sql = "delete from SklepDost where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId and SklepTowId = :dSklepTowId";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", storeId));
        params.add(DbUtil.param("dSklepKontrId", contractorId));
        params.add(DbUtil.param("dSklepTowId", productId));
        DbUtil.execute(conn, sql, params, "", closeConn);
    }

    public SklepDost() {
        DataRecord rec = new ResultMap();
        fillFromRow(rec);
    }

    public SklepDost(DataRecord rec) {
        fillFromRow(rec);
    }

    public void setStoreId(int storeId) {
        setValue("SklepId", storeId);
    }

    public void setProductId(int productId) {
        setValue("SklepTowId", productId);
    }

    public int getProductId() {
        return getInt("SklepTowId");
    }

    public void setContractorId(int contractorId) {
        setValue("SklepKontrId", contractorId);
    }

    // te same pola i zapytania pod nazwami z ReplicationService
    public void setShopId(int storeId) { setStoreId(storeId); }
    public void setShopContractorId(int contractorId) { setContractorId(contractorId); }
    public void setGoodsId(int productId) { setProductId(productId); }
    public int getShopGoodsId() { return getProductId(); }
    public int getShopProductId() { return getProductId(); }
    /**
     * query and openForContractor are interchangeable; both forward to queryByStoreAndContractor.
     */
    public static ResultCursor query(DbConnection c, int storeId, int contractorId, boolean close) { return queryByStoreAndContractor(c, storeId, contractorId, close); }
    public static ResultCursor openForContractor(DbConnection c, int storeId, int contractorId, boolean close) { return queryByStoreAndContractor(c, storeId, contractorId, close); }
    public static void delete(DbConnection c, int storeId, int contractorId, int productId, boolean close) throws DbException { deleteByKey(c, storeId, contractorId, productId, close); }

    /**
     * The optional columns use copier overloads with an extra true argument, and each is copied
     * only when its flag is set.
     */
    private void fillFromRow(DataRecord rec) {
        this.values = new HashMap();
        copyField("SklepId", rec);
        copyField("SklepTowId", rec);
        copyField("SklepKontrId", rec);
        copyMoney("CenaZak", rec);
        copyMoney("RabatOdWart", rec);
        copyField("Narzucany", rec);
        if (hasCode == true) {
            copyString("Kod", rec, true);
        }
        if (hasHeatWeldCount == true) {
            copyMoney("IleWZgrzewce", rec, true);
        }

        super.finishFill();
    }

    /**
     * valueToSet from toRecord(true) serves both the key lookup and the update; the insert path
     * binds toRecord(false) instead.
     */
    public void save(boolean update, DbConnection conn, boolean closeConn) throws DbException {
        try {
            if (update == true) {
                ArrayList valueToSet = toRecord(true);
                String sql = "select SklepKontrId from " + this.tableName + " where SklepId = :dSklepId and SklepTowId = :dSklepTowId and SklepKontrId = :dSklepKontrId";
                boolean exists = false;
                if (DbUtil.queryOne(conn, sql, valueToSet, null, false) != null) {
                    exists = true;
                }
                if (exists) {
                    DbUtil.execute(conn, buildUpdate(true, this.tableName, this.keyColumns, new String[0]), valueToSet, "", false);
                } else {
                    DbUtil.execute(conn, buildInsert(this.tableName, new String[0]), toRecord(false), "", false);
                }
            } else {
                DbUtil.execute(conn, buildInsert(this.tableName, new String[0]), toRecord(false), "", false);
            }
            markSaved();
        } finally {
            if (closeConn) {
                conn.close();
            }
        }
    }

    /**
     * Copies through the no-arg constructor and copyInto rather than Object.clone.
     */
    @Override
    public Object clone() {
        SklepDost cloned = new SklepDost();
        super.copyInto(cloned.values);
        return cloned;
    }
}
