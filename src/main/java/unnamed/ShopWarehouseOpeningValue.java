/*
 * Maps rows of SklepRapWartPocz, keyed by SklepId and SklepRWPId, with a static flag that
 * checkTable fills to record whether the table exists. save upserts the current fields. It inserts
 * without a probe when no report id is set or makeUpdate is false.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopWarehouseOpeningValue extends BaseEntity implements Cloneable {
    /**
     * Set only by checkTable and read through isTableAvailable; it is shared by all instances.
     */
    private static boolean tableAvailable = false;
    private static String tableName = "SklepRapWartPocz";

    private String[] keyColumns = new String[]{"SklepId", "SklepRWPId"};
    private String[] changeColumns = new String[]{"Zmiana"};

    public static boolean isTableAvailable() {
        return tableAvailable;
    }

    public static void checkTable(DbConnection conn, boolean closeConnection) {
        // closeConnection goes straight to tableExists, which decides whether the connection is
        // closed; nothing here catches exceptions from it.
        ShopWarehouseOpeningValue.tableAvailable = DbUtil.tableExists(ShopWarehouseOpeningValue.tableName, conn, closeConnection);
    }


    public ShopWarehouseOpeningValue() {
        load(new ResultMap());
    }

    public ShopWarehouseOpeningValue(DataRecord r) {
        load(r);
    }

    public void setShopId(Integer val) {
        setValue("SklepId", val);
    }

    public Integer getShopId() {
        return getInt("SklepId");
    }

    public void setReportId(Integer val) {
        setValue("SklepRWPId", val);
    }

    public Integer getReportId() {
        return getInt("SklepRWPId");
    }

    // te same pola pod nazwami z ReplicationService
    public void setRwpId(Integer v) { setReportId(v); }
    public Integer getRwpId() { return getReportId(); }

    private void load(DataRecord r) {

        fields = new HashMap();

        this.loadInt("SklepId", r);
        this.loadInt("SklepRWPId", r);
        this.loadInt("TypRap", r);
        this.loadTimestamp("Data", r);
        this.loadInt("Aktywny", r);
        this.loadInt("Param1", r);
        this.loadInt("Param2", r);
        this.loadInt("Param3", r);
        this.loadString("ParamTxt", r);
        this.loadTimestamp("Wykonano", r);
        this.loadTimestamp("Zmiana", r);
        this.loadInt("Wersja", r);

        super.afterLoad();
    }

    public void save(boolean makeUpdate, DbConnection conn, boolean closeConnection) throws DbException {
        try {

            if (makeUpdate) {
                // The probe and the update share getParams(true); the insert builds its own list.
                ArrayList p = getParams(true);
                String sql = "select SklepRWPId from " + tableName + " where SklepId = :dSklepId and SklepRWPId = :dSklepRWPId";

                boolean existingRecord = false;
                // With a null SklepRWPId the && skips the probe and an insert follows, so the
                // query never runs with a null report id.
                if (getReportId() != null && DbUtil.querySingle(conn, sql, p, null, false) != null) {
                    existingRecord = true;
                }

                if (existingRecord) {
                    DbUtil.execute(conn, buildUpdateSql(true, tableName, keyColumns, changeColumns), p, "", false);
                } else {
                    DbUtil.execute(conn, buildInsertSql(tableName, changeColumns, keyColumns), getParams(false), "", false);
                }
            } else {
                DbUtil.execute(conn, buildInsertSql(tableName, changeColumns, keyColumns), getParams(false), "", false);
            }

            // afterSave runs only after success; the connection is still closed in finally.
            afterSave();
        } finally {
            if (closeConnection) {
                conn.close();
            }
        }
    }

    @Override
    public Object clone() {
        ShopWarehouseOpeningValue result = new ShopWarehouseOpeningValue();
        super.copyValuesTo(result.fields);
        return result;
    }
}
