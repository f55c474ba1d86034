/*
 * Maps rows of SklepPartia keyed by SklepId, SklepDokId and Kolejnosc, with nine columns copied in
 * initFrom. findByDoc returns an open cursor over one document's rows in Kolejnosc order, and
 * deleteItem removes one row by its three key values. save always inserts through the fixed
 * insertSql text. In insert-or-update mode it first looks the row up by key and updates it when it
 * is found.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopBatch extends BaseEntity implements Cloneable {

    /**
     * Used only by buildUpdate; the insert path uses insertSql instead of a built statement.
     */
    private String[] keyColumns = new String[]{
        "SklepId",
        "SklepDokId",
        "Kolejnosc"};

    /**
     * The column list matches the nine fields initFrom copies, so a field added there must also be
     * added here with its d-prefixed placeholder.
     */
    private String insertSql = "insert into SklepPartia (SklepId, SklepDokId, Kolejnosc, TypPartii, SklepTowId, Pozostalo, Cecha1, Cecha2, DataWazn) "
            + "values (:dSklepId, "
            + ":dSklepDokId, "
            + ":dKolejnosc, "
            + ":dTypPartii, "
            + ":dSklepTowId, "
            + ":dPozostalo, "
            + ":dCecha1, "
            + ":dCecha2, "
            + ":dDataWazn)";

    /**
     * Pobieranie partii dla SklepDok
     */
    public static ResultCursor findByDoc(DbConnection connection, int shopId, int shopDokId, boolean closeConn) {
        String sql = "select * from SklepPartia where SklepId = :dSklepId and SklepDokId = :dSklepDokId order by Kolejnosc";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dSklepDokId", shopDokId));
        // The cursor is returned unread and unclosed, so the caller walks it and closes it;
        // closeConn is passed straight to DbUtil.query.
        ResultCursor cur = DbUtil.query(connection, sql, params, (QueryOptions) null, closeConn);
        return cur;
    }

    public ShopBatch() {
        initFrom(new ResultMap());
    }

    public ShopBatch(DataRecord rec) {
        initFrom(rec);
    }

    public void setShopId(int i) {
        setField("SklepId", i);
    }

    public void setShopDokId(int i) {
        setField("SklepDokId", i);
    }

    /**
     * Kolejnosc must be set: the Integer from getInteger is unboxed to int.
     */
    public int getOrder() {
        return getInteger("Kolejnosc");
    }

    public void setShopTowId(int i) {
        setField("SklepTowId", i);
    }

    /**
     * Another name for findByDoc with the same arguments and cursor result.
     */
    public static ResultCursor query(DbConnection c, int shopId, int shopDokId, boolean close) { return findByDoc(c, shopId, shopDokId, close); }

    private void initFrom(DataRecord dr) {
        values = new HashMap();
        copyField("SklepId", dr);
        copyField("SklepDokId", dr);
        copyField("Kolejnosc", dr);
        copyField("TypPartii", dr);
        copyField("SklepTowId", dr);
        // Pozostalo, Cecha1, Cecha2 and DataWazn use the numeric, text and date copy helpers; the
        // key and type columns use copyField.
        copyNumeric("Pozostalo", dr);
        copyText("Cecha1", dr);
        copyText("Cecha2", dr);
        copyDate("DataWazn", dr);

        finishInit();
    }

    ///////////////////////////////////////////////////////////////////////////
    // akcje
    /**
     * Usuwanie partii
     */
    public static void deleteItem(DbConnection connection, int shopId, int shopDokId, int kolejnosc, boolean closeConn) throws DbException {
        // Only the row whose three key values all match is removed; a Kolejnosc with no row
        // deletes nothing.
        String sql = "delete from SklepPartia where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dSklepDokId", shopDokId));
        params.add(DbUtil.param("dKolejnosc", kolejnosc));
        // Connection release is left to execute through closeConn, with no finally block here.
        DbUtil.execute(connection, sql, params, "", closeConn);
    }

    public void save(boolean insertOrUpdate, DbConnection connection, boolean releaseConnection) throws DbException {
        try {
            if (insertOrUpdate) {
                boolean exists = false;
                // odczytaj partię
                ArrayList params = buildParams(true);
                String sql = "select SklepDokId from SklepPartia where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
                // The lookup and the update share the params list built by buildParams(true).
                ResultMap rec = DbUtil.findFirst(connection, sql, params, null, false);
                if (rec != null) {
                    exists = true;
                }
                if (exists) {
                    // update
                    String update = buildUpdate(true, "SklepPartia", keyColumns);
                    DbUtil.execute(connection, update, params, "", false);
                } else {
                    // insert
                    DbUtil.execute(connection, insertSql, buildParams(false), "", false);
                }
            } else {
                // insert
                DbUtil.execute(connection, insertSql, buildParams(false), "", false);
            }
            // Marked saved only after the insert or update returned without an exception.
            markSaved();
        } finally {
            if (releaseConnection) {
                connection.release();
            }
        }
    }

    @Override
    public Object clone() {
        ShopBatch doc = new ShopBatch();
        super.copyValuesTo(doc.values);
        return doc;
    }
}
