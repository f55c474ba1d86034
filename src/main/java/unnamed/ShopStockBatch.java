/*
 * Maps rows of SklepPrtMag, keyed by SklepId, SklepTowId and PMId. Four of its columns are
 * optional and are handled only once loadColumnFlags has found them in the table. The flags are
 * static and only ever set to true; load and setContractorId both read them, so loadColumnFlags
 * should run before items are built or filled. isVersion72Ready checks the tables and the
 * Wersja_7_2 records. save upserts the fields and reports whether it updated an existing row.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShopStockBatch extends BaseEntity implements Cloneable {

    /**
     * Each flag starts false and is only set to true, so once a column has been seen it stays
     * enabled for the rest of the process.
     */
    private static boolean hasControlShopIdColumn = false;
    private static boolean hasPositionNoColumn = false;
    private static boolean hasReservationColumn = false;
    private static boolean hasPriceDetailColumn = false;

    private String[] keyColumns = new String[]{"SklepId", "SklepTowId", "PMId"};
    private String[] changeColumns = new String[]{"Zmiana"};
    private String tableName = "SklepPrtMag";

    public static void loadColumnFlags(DbConnection conn, boolean closeConnection) {
        try {

            HashSet sklepPrtMagColumns = DbUtil.getColumnNames(conn, "SklepPrtMag", false);
            // Names are compared in lower case, so a match depends on getColumnNames returning
            // lower-case names.
            if (sklepPrtMagColumns.contains("sklepkontrid")) {
                hasControlShopIdColumn = true;
            }

            if (sklepPrtMagColumns.contains("nrpozycji")) {
                hasPositionNoColumn = true;
            }

            if (sklepPrtMagColumns.contains("rezerwacja")) {
                hasReservationColumn = true;
            }

            if (sklepPrtMagColumns.contains("cenaspdet")) {
                hasPriceDetailColumn = true;
            }

        } catch (DbException ex) {

            // On a DbException the flags keep their earlier values, so the optional columns go on
            // being skipped.
            ex.printStackTrace();

        } finally {

            if (closeConnection) {
                conn.close();
            }
        }
    }

    public ShopStockBatch() {
        load(new ResultMap());
    }

    public ShopStockBatch(DataRecord r) {
        load(r);
    }

    public void setShopId(Integer val) {
        setValue("SklepId", val);
    }

    public Integer getShopId() {
        return getInt("SklepId");
    }

    public Integer getBatchId() {
        return getInt("PMId");
    }

    public void setProductId(Integer val) {
        setValue("SklepTowId", val);
    }

    public Integer getProductId() {
        return getInt("SklepTowId");
    }

    public void setWarehouseId(Integer val) {
        setValue("SklepMagId", val);
    }

    public void setStatus(Integer val) {
        setValue("Status", val);
    }

    public void setContractorId(Integer val) {
        // Without the column the value is dropped without error instead of being stored.
        if (!hasControlShopIdColumn)
            return;
        setValue("SklepKontrId", val);
    }

    // te same pola pod nazwami z ReplicationService
    public static boolean isEnabled(DbConnection c, boolean close) throws Exception { return isVersion72Ready(c, close); }
    public void setTowId(Integer val) { setProductId(val); }
    public void setMagId(Integer val) { setWarehouseId(val); }
    public void setShopMagId(Integer val) { setWarehouseId(val); }
    public void setControlShopId(Integer val) { setContractorId(val); }
    public Integer getPmId() { return getBatchId(); }

    private void load(DataRecord r) {

        fields = new HashMap();

        this.loadInt("SklepId", r);
        this.loadInt("SklepTowId", r);
        this.loadInt("PMId", r);
        this.loadInt("SklepMagId", r);
        this.loadInt("Status", r);

        if (hasControlShopIdColumn)
            this.loadInt("SklepKontrId", r);

        this.loadDate("Data", r);
        this.loadInt("KolejnyWDniu", r);
        this.loadString("NrDostawy", r);

        if (hasPositionNoColumn) {
            this.loadInt("NrPozycji", r);
        }

        this.loadString("NrPartii", r);
        this.loadDate("DataWazn", r, true);
        this.loadMoney("CenaZak", r);
        this.loadInt("Stawka", r);
        this.loadMoney("Dostarczono", r);
        this.loadMoney("Pozostalo", r);
        this.loadTimestamp("Zmiana", r);

        if (hasReservationColumn) {
            this.loadMoney("Rezerwacja", r);
        }

        if (hasPriceDetailColumn) {
            this.loadMoney("CenaSpDet", r);
        }

        super.afterLoad();
    }

    // Both batch tables must exist and upgrade 117 must be recorded with status 1
    public static boolean isVersion72Ready(DbConnection conn, boolean closeConnection) throws Exception {

        boolean result = false;

        try {

            // Each probe passes false, so the connection stays open across all the checks.
            boolean table1Ok = DbUtil.tableExists("SklepPrtMag", conn, false);
            boolean table2Ok = DbUtil.tableExists("SklepRozPrtMag", conn, false);

            boolean upgradeOk = false;
            boolean tableVersjaOk = DbUtil.tableExists("Wersja_7_2", conn, false);

            if (tableVersjaOk) {

                ResultCursor w72 = DbUtil.openQuery(conn, "select * from Wersja_7_2", DbUtil.newParamList(), null, false);
                // The loop stops at the first row with Upgrade 117 and Status 1: rows (116,1),
                // (117,0), (117,1) give true on the third row, while (117,0) alone leaves the flag
                // false.
                while (w72.next()) {
                    DataRecord r = w72.getRecord();
                    int upgrade = r.getInt("Upgrade");
                    if (upgrade == 117 && r.getInt("Status") == 1) {
                        upgradeOk = true;
                        break;
                    }
                }

                w72.close();
            }

            // All three must hold; for example, both batch tables present but no Wersja_7_2 table
            // gives false.
            result = table1Ok && table2Ok && upgradeOk;

        } catch (Throwable ex) {

            // Any Throwable, errors included, is wrapped in an Exception with the same message and
            // the cause attached.
            throw new Exception(ex.getMessage(), ex);

        } finally {

            if (closeConnection && conn != null) {
                conn.close();
            }
        }

        return result;
    }

    /**
     * Returns true only when an existing row was updated; an insert on either path returns false.
     */
    public boolean save(boolean makeUpdate, DbConnection conn, boolean closeConnection) throws DbException {
        boolean result = false;
        try {
            if (makeUpdate) {
                // The probe and the update share getParams(true), while each insert builds its own
                // list.
                ArrayList p = getParams(true);

                boolean existingRecord = false;

                String sql = "select PMId from " + tableName + " where PMId = :dPMId and SklepTowId = :dSklepTowId and SklepId = :dSklepId";
                // With a null PMId the && skips the probe, so a batch without an id always goes to
                // insert.
                if (getBatchId() != null && DbUtil.querySingle(conn, sql, p, null, false) != null) {
                    existingRecord = true;
                }

                if (existingRecord) {
                    DbUtil.execute(conn, buildUpdateSql(true, tableName, keyColumns, changeColumns), p, "", false);
                    result = true;
                } else {
                    DbUtil.execute(conn, buildInsertSql(tableName, changeColumns, keyColumns), getParams(false), "", false);
                    result = false;
                }
            } else {
                DbUtil.execute(conn, buildInsertSql(tableName, changeColumns, keyColumns), getParams(false), "", false);
            }

            // afterSave runs only after a successful write; the connection is closed in finally
            // regardless.
            afterSave();

        } finally {

            if (closeConnection) {
                conn.close();
            }
        }

        return result;
    }

    @Override
    public Object clone() {
        ShopStockBatch result = new ShopStockBatch();
        super.copyValuesTo(result.fields);
        return result;
    }
}
