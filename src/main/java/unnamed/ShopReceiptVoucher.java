/*
 * Maps rows of SklepParBon, keyed by SklepId, SklepParId and Kolejnosc, holding SklepDokId, Typ,
 * Numer and a Kwota money value. save probes for the full key and then updates or inserts, while
 * the static delete removes rows using only the first two keys.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopReceiptVoucher extends BaseEntity implements Cloneable {

    /**
     * Passed to buildUpdateSql when save finds a row matching all three columns.
     */
    private String[] primaryKeys = new String[]{"SklepId", "SklepParId", "Kolejnosc"};
    private String tableName = "SklepParBon";

    public ShopReceiptVoucher() {
        super();
        init(new ResultMap());
    }

    public ShopReceiptVoucher(DataRecord record) {
        super();
        init(record);
    }

    public void setShopId(int shopId) {
        setInteger("SklepId", Integer.valueOf(shopId));
    }

    public void setShopParId(int shopParId) {
        setInteger("SklepParId", Integer.valueOf(shopParId));
    }

    /**
     * Starts a fresh value map and reads seven columns before finishInit.
     */
    private void init(DataRecord record) {
        values = new HashMap();
        readInteger("SklepId", record);
        readInteger("SklepParId", record);
        readInteger("Kolejnosc", record);
        readInteger("SklepDokId", record);
        readInteger("Typ", record);
        readString("Numer", record);
        readMoney("Kwota", record);
        super.finishInit();
    }

    /**
     * Filters only on SklepId and SklepParId, so every row of that pair is removed whatever its
     * Kolejnosc.
     */
    public static void deleteVoucher(DbConnection pl, int shopId, int shopParId, boolean close) throws DbException {
        String del = "delete from SklepParBon where SklepId = :dSklepId and SklepParId = :dSklepParId";
        ArrayList dbnvpairs = DbUtil.newParamList();
        dbnvpairs.add(DbUtil.param("dSklepId", shopId));
        dbnvpairs.add(DbUtil.param("dSklepParId", shopParId));
        DbUtil.execute(pl, del, dbnvpairs, "", close);
    }

    /**
     * A hit on all three keys is updated with the getParams(true) list; a miss, or update false,
     * inserts with getParams(false). With close true the connection is released in finally.
     */
    public void save(boolean update, DbConnection conn, boolean close) throws DbException {
        String sql;
        try {
            if (update) {
                ArrayList nvpairs = getParams(true);
                boolean exists = false;
                sql = "select SklepParId from " + tableName + " where SklepId = :dSklepId and SklepParId = :dSklepParId and Kolejnosc = :dKolejnosc";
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
            // Marked only after the statement succeeded.
            markSaved();
        } finally {
            if (close) {
                conn.release();
            }
        }
    }

    /**
     * The copy starts from the no-arg constructor and receives this object's values.
     */
    @Override
    public Object clone() {
        ShopReceiptVoucher grupa = new ShopReceiptVoucher();
        super.copyValuesTo(grupa.values);
        return grupa;
    }

}
