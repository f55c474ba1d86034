/*
 * Maps SklepDokWaluta rows keyed by SklepId, SklepDokId and SklepWalId. Four optional money
 * columns are read only when static flags are set, and only loadCurrencyFlags sets them, after
 * inspecting the table's column names. Objects built before that call skip those columns. save
 * inserts, or with update true checks whether the key exists and then updates or inserts, using
 * SQL built by buildUpdate and buildInsert.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class SklepDokWaluta extends BaseEntity {

    /**
     * These private flags are only ever set to true, in loadCurrencyFlags, so once set they stay
     * set for every instance.
     */
    private static boolean hasNetto = false;

    private static boolean hasTax = false;

    private static boolean hasNettoDetail = false;

    private static boolean hasTaxDetail = false;

    private static String TABLE_NAME = "SklepDokWaluta";

    private String[] keyColumns = {"SklepId", "SklepDokId", "SklepWalId"};

    /**
     * Column names are matched against lowercase literals. A DbException is printed and swallowed,
     * leaving the flags as they were. columnSet gets false so the connection is closed only in
     * finally.
     */
    public static void loadCurrencyFlags(DbConnection conn, boolean closeConn) {
        try {
            HashSet columns = DbUtil.columnSet(conn, TABLE_NAME, false);
            if (columns.contains("walnetto") == true) {
                SklepDokWaluta.hasNetto = true;
            }
            if (columns.contains("walpodatek") == true) {
                SklepDokWaluta.hasTax = true;
            }
            if (columns.contains("walnettodet") == true) {
                SklepDokWaluta.hasNettoDetail = true;
            }
            if (columns.contains("walpodatekdet") == true) {
                SklepDokWaluta.hasTaxDetail = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            if (closeConn == true) {
                conn.close();
            }
        }
    }

    public SklepDokWaluta() {
        DataRecord rec = new ResultMap();
        fillFromRow(rec);
    }

    public SklepDokWaluta(DataRecord rec) {
        fillFromRow(rec);
    }

    public void setStoreId(int storeId) {
        setValue("SklepId", storeId);
    }

    public void setStoreDocId(int storeDocId) {
        setValue("SklepDokId", storeDocId);
    }

    public void setCurrencyId(int currencyId) {
        setValue("SklepWalId", currencyId);
    }

    public Money getCurrencyAmount() {
        return getMoney("WalKwota");
    }

    public Money getDocAmount() {
        return getMoney("DokKwota");
    }

    public Money getRate() {
        return getMoney("Kurs");
    }

    /**
     * Each optional column depends on its own flag: if only walnetto was found, WalNetto is copied
     * and WalPodatek, WalNettoDet and WalPodatekDet are not.
     */
    protected void fillFromRow(DataRecord rec) {
        this.values = new HashMap();
        copyField("SklepId", rec);
        copyField("SklepDokId", rec);
        copyField("SklepWalId", rec);
        copyMoney("WalKwota", rec);
        copyMoney("DokKwota", rec);
        copyMoney("Kurs", rec);
        if (hasNetto == true) {
            copyMoney("WalNetto", rec);
        }
        if (hasTax == true) {
            copyMoney("WalPodatek", rec);
        }
        if (hasNettoDetail == true) {
            copyMoney("WalNettoDet", rec);
        }
        if (hasTaxDetail == true) {
            copyMoney("WalPodatekDet", rec);
        }
        super.finishFill();
    }

    // te same pola i zapytania pod nazwami z ReplicationService
    public void setShopId(int v) { setStoreId(v); }
    public void setDocId(int v) { setStoreDocId(v); }
    public static void delete(DbConnection c, int storeId, int storeDocId, boolean close) throws DbException { deleteByStoreAndDoc(c, storeId, storeDocId, close); }

    /**
     * With no SklepWalId in the condition, every currency row of the document is deleted.
     */
    public static void deleteByStoreAndDoc(DbConnection conn, int storeId, int storeDocId, boolean closeConn) throws DbException {
        String sql = "delete from SklepDokWaluta where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", storeId));
        params.add(DbUtil.param("dSklepDokId", storeDocId));
        DbUtil.execute(conn, sql, params, "", closeConn);
    }

    /**
     * Inner executes get false, so the connection is closed only by the finally block, and only
     * when closeConn is set.
     */
    public void save(boolean update, DbConnection conn, boolean closeConn) throws DbException {
        try {
            if (update == true) {
                String sql = "select SklepWalId from SklepDokWaluta where SklepId = :dSklepId and SklepDokId = :dSklepDokId and SklepWalId = :dSklepWalId";
                boolean exists = false;
                // The existence check binds toRecord(false), while the update path builds its own
                // list with toRecord(true).
                if (DbUtil.queryOne(conn, sql, toRecord(false), null, false) != null) {
                    exists = true;
                }
                if (exists == true) {
                    DbUtil.execute(conn, buildUpdate(true, "SklepDokWaluta", this.keyColumns, new String[0]), 
                        toRecord(true), "", false);
                } else {
                    DbUtil.execute(conn, buildInsert(TABLE_NAME, new String[0]), toRecord(false), "", false);
                }
            } else {
                DbUtil.execute(conn, buildInsert(TABLE_NAME, new String[0]), toRecord(false), "", false);
            }
        } finally {
            if (closeConn) {
                conn.close();
            }
        }
    }
}
