/*
 * Maps SklepDzienRozl rows keyed by SklepId and Dzien, with Status and the Zmiana text.
 * loadDayClosedFlag records in a static flag whether the table exists, and isDayClosedFlag and
 * isSupported report that flag. save upserts, passing Zmiana to buildUpdate and buildInsert as an
 * extra column list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class SklepDzienRozl extends BaseEntity implements Cloneable {

    /**
     * Holds only whether the SklepDzienRozl table exists; stays false until loadDayClosedFlag
     * runs.
     */
    private static boolean isDayClosed = false;

    private String[] keyColumns = {"SklepId", "Dzien"};

    private String[] changeColumns = {"Zmiana"};

    private String tableName = "SklepDzienRozl";

    public static boolean isDayClosedFlag() {
        return isDayClosed;
    }

    public static boolean isSupported() { return isDayClosedFlag(); }

    /**
     * Overwrites the flag on every call, so it can go back to false; closeConn is handed to
     * tableExists.
     */
    public static void loadDayClosedFlag(DbConnection conn, boolean closeConn) {
        SklepDzienRozl.isDayClosed = DbUtil.tableExists("SklepDzienRozl", conn, closeConn);
    }

    public SklepDzienRozl() {
        DataRecord rec = new ResultMap();
        fillFromRow(rec);
    }

    public SklepDzienRozl(DataRecord rec) {
        fillFromRow(rec);
    }

    public void setStoreId(Integer storeId) {
        setValue("SklepId", storeId);
    }

    public Integer getStoreId() {
        return getInt("SklepId");
    }

    public DateTimeValue getDay() {
        return getDateTime("Dzien");
    }

    public Integer getStatus() {
        return getInt("Status");
    }

    private void fillFromRow(DataRecord rec) {
        this.values = new HashMap();
        copyField("SklepId", rec);
        copyDate("Dzien", rec);
        copyField("Status", rec);
        copyText("Zmiana", rec);
        super.finishFill();
    }

    /**
     * Inner executes get false, and the finally block closes the connection when closeConn is set.
     */
    public void save(boolean update, DbConnection conn, boolean closeConn) throws DbException {
        try {
            if (update == true) {
                ArrayList inserValues = toRecord(true);
                String sql = "select Dzien from " + this.tableName + " where SklepId = :dSklepId and Dzien = :dDzien";
                boolean exists = false;
                // A null Dzien skips the lookup, so exists stays false and the row is inserted
                // even though update was requested.
                if (getDay() != null) {
                    if (DbUtil.queryOne(conn, sql, inserValues, null, false) != null) {
                        exists = true;
                    }
                }
                if (exists) {
                    DbUtil.execute(conn, buildUpdate(true, this.tableName, this.keyColumns, this.changeColumns), inserValues, "", false);
                } else {
                    DbUtil.execute(conn, buildInsert(this.tableName, this.changeColumns, this.keyColumns), toRecord(false), "", false);
                }
            } else {
                DbUtil.execute(conn, buildInsert(this.tableName, this.changeColumns, this.keyColumns), toRecord(false), "", false);
            }
            super.markSaved();
        } finally {
            if (closeConn) {
                conn.close();
            }
        }
    }

    @Override
    public Object clone() {
        SklepDzienRozl rozl = new SklepDzienRozl();
        super.copyInto(rozl.values);
        return rozl;
    }
}
