/*
 * Maps rows of SklepRapWartPoczDane, whose key spans five columns (SklepId, SklepRWPId,
 * SklepMagId, Typ, Numer) and whose only other column is Wartosc. save upserts one row after
 * probing all five keys. checkTable records in a static flag whether the table exists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopWarehouseOpeningValueDetail extends BaseEntity implements Cloneable {
    private static boolean tableAvailable = false;
    private static String tableName = "SklepRapWartPoczDane";

    /**
     * The probe query in save names each of these five columns, so adding a key here also means
     * adding it to that query.
     */
    private String[] keyColumns = new String[]{"SklepId", "SklepRWPId", "SklepMagId", "Typ", "Numer"};
    /**
     * An empty array goes where other entities pass change columns, in both the update and insert
     * builders.
     */
    private String[] extraColumns = new String[]{};

    public static void checkTable(DbConnection conn, boolean closeConnection) {
        // closeConnection goes straight to tableExists, which decides whether the connection is
        // closed.
        ShopWarehouseOpeningValueDetail.tableAvailable = DbUtil.tableExists(ShopWarehouseOpeningValueDetail.tableName, conn, closeConnection);
    }

    public ShopWarehouseOpeningValueDetail() {
        load(new ResultMap());
    }

    public ShopWarehouseOpeningValueDetail(DataRecord r) {
        load(r);
    }

    public void setShopId(Integer val) {
        setValue("SklepId", val);
    }

    public void setReportId(Integer val) {
        setValue("SklepRWPId", val);
    }

    public Integer getReportId() {
        return getInt("SklepRWPId");
    }

    public void setWarehouseId(Integer val) {
        setValue("SklepMagId", val);
    }

    // te same pola pod nazwami z ReplicationService
    public void setRwpId(Integer v) { setReportId(v); }
    public void setShopMagId(Integer v) { setWarehouseId(v); }

    private void load(DataRecord r) {

        fields = new HashMap();

        this.loadInt("SklepId", r);
        this.loadInt("SklepRWPId", r);
        this.loadInt("SklepMagId", r);
        this.loadInt("Typ", r);
        this.loadInt("Numer", r);
        this.loadMoney("Wartosc", r);

        super.afterLoad();
    }

    public void save(boolean makeUpdate, DbConnection conn, boolean closeConnection) throws DbException {
        try {

            if (makeUpdate) {
                ArrayList p = getParams(true);
                // Matching on all five keys means rows that differ only in Numer are separate:
                // Numer 1 and Numer 2 with the same report, warehouse and Typ are saved as two
                // rows.
                String sql = "select SklepRWPId from " + tableName + " where SklepId = :dSklepId and SklepRWPId = :dSklepRWPId and SklepMagId = :dSklepMagId and Typ = :dTyp and Numer = :dNumer";

                boolean existingRecord = false;
                // Only SklepRWPId is checked for null before probing; the other keys reach the
                // query as they are.
                if (getReportId() != null && DbUtil.querySingle(conn, sql, p, null, false) != null) {
                    existingRecord = true;
                }

                if (existingRecord) {
                    DbUtil.execute(conn, buildUpdateSql(true, tableName, keyColumns, extraColumns), p, "", false);
                } else {
                    DbUtil.execute(conn, buildInsertSql(tableName, extraColumns, keyColumns), getParams(false), "", false);
                }
            } else {
                DbUtil.execute(conn, buildInsertSql(tableName, extraColumns, keyColumns), getParams(false), "", false);
            }

            // afterSave runs only after a successful write; the connection is closed in finally
            // either way.
            afterSave();
        } finally {
            if (closeConnection) {
                conn.close();
            }
        }
    }

    @Override
    public Object clone() {
        ShopWarehouseOpeningValueDetail result = new ShopWarehouseOpeningValueDetail();
        super.copyValuesTo(result.fields);
        return result;
    }
}
