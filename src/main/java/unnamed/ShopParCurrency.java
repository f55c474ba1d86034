/*
 * Maps rows of SklepParWaluta keyed by SklepId, SklepParId and SklepWalId, each holding the
 * amounts WalKwota and ParKwota and the rate Kurs. deleteByShopAndPar removes every row of one
 * SklepParId at once. save inserts a row or, in insert-or-update mode, looks it up by the three
 * key values and updates it when one exists. Instances are filled by initFrom, either from a
 * database record or from an empty map.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Tabela SklepParWaluta - wpłaty walut na paragon.
 */
public class ShopParCurrency extends BaseEntity implements Cloneable {

    /**
     * Used only by buildUpdate; the insert calls the one-argument buildInsert without it.
     */
    private String[] keyColumns = new String[]{
        "SklepId",
        "SklepParId",
        "SklepWalId"};

    private String parCurrencyTable = "SklepParWaluta";

    public ShopParCurrency() {
        initFrom(new ResultMap());
    }

    public ShopParCurrency(DataRecord rec) {
        initFrom(rec);
    }

    public void setShopId(int i) {
        setField("SklepId", i);
    }

    public void setShopParId(int i) {
        setField("SklepParId", i);
    }

    public void setShopWalId(int i) {
        setField("SklepWalId", i);
    }

    private void initFrom(DataRecord dr) {
        values = new HashMap();
        copyField("SklepId", dr);
        copyField("SklepParId", dr);
        copyField("SklepWalId", dr);
        copyNumeric("WalKwota", dr);
        copyNumeric("Kurs", dr);
        copyNumeric("ParKwota", dr);
        finishInit();
    }

    ///////////////////////////////////////////////////////////////////////////
    // akcje
    /**
     * Usuwanie wpłaty waluty
     */
    public static void deleteByShopAndPar(DbConnection connection, int shopId, int shopParId, boolean closeConn) throws DbException {
        // Filters by shop and SklepParId only, so the rows for all of its SklepWalId values are
        // deleted together.
        String sql = "delete from SklepParWaluta where SklepId = :dSklepId and SklepParId = :dSklepParId";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dSklepParId", shopParId));
        DbUtil.execute(connection, sql, params, "", closeConn);
    }

    public void save(boolean insertOrUpdate, DbConnection connection, boolean releaseConnection) throws DbException {
        try {
            if (insertOrUpdate) {
                boolean exists = false;
                // odczytaj wpłatę
                ArrayList params = buildParams(true);
                String sql = "select SklepParId"
                        + " from " + parCurrencyTable
                        + " where SklepId = :dSklepId "
                        + "and SklepParId = :dSklepParId "
                        + "and SklepWalId = :dSklepWalId";
                ResultMap rec = DbUtil.findFirst(connection, sql, params, null, false);
                if (rec != null) {
                    exists = true;
                }
                if (exists) {
                    // update
                    String update = buildUpdate(true, parCurrencyTable, keyColumns);
                    DbUtil.execute(connection, update, params, "", false);
                } else {
                    // insert
                    DbUtil.execute(connection, buildInsert(parCurrencyTable), buildParams(false), "", false);
                }
            } else {
                // insert
                DbUtil.execute(connection, buildInsert(parCurrencyTable), buildParams(false), "", false);
            }
            // Marked saved only when the write did not throw.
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
        ShopParCurrency doc = new ShopParCurrency();
        super.copyValuesTo(doc.values);
        return doc;
    }
}
