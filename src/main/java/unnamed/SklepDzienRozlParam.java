/*
 * Maps SklepDzienRozlParam rows keyed by SklepId, Dzien and Znaczenie, each with a Wartosc string.
 * loadMeaningMap reports which Znaczenie values exist for one store and day, and deleteMeaning
 * removes one of them. save upserts on the three key columns with an empty extra column list.
 * Database failures in the static methods reach callers as a plain Exception.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class SklepDzienRozlParam extends BaseEntity implements Cloneable {

    private String[] keyColumns = {"SklepId", "Dzien", "Znaczenie"};

    private String[] changeColumns = {};

    private String tableName = "SklepDzienRozlParam";

    /**
     * Keys are the Znaczenie values read as strings, each mapped to the constant "0"; duplicate
     * values collapse, so two distinct meanings give a two-entry map.
     */
    public static HashMap loadMeaningMap(DbConnection conn, int storeId, DateTimeValue day, boolean closeConn) throws Exception {
        HashMap result = new HashMap();
        try {
            String sql = "select Znaczenie from SklepDzienRozlParam where SklepId = :dSklepId and Dzien = :dDzien";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", storeId));
            // A null day throws inside the try and is rethrown as a plain Exception.
            params.add(DbUtil.param("dDzien", day.toSqlValue()));
            ResultCursor cursor = DbUtil.query(conn, sql, params, null, false);
            for (; cursor.next(); ) {
                DataRecord rec = cursor.current();
                result.put(rec.getString("Znaczenie"), "0");
            }
            cursor.close();
        } catch (Throwable e) {
            // Wrapping in Exception hides the DbException type from callers but keeps its message
            // and cause.
            throw new Exception(e.getMessage(), e);
        } finally {
            if (closeConn == true) {
                conn.close();
            }
        }
        return result;
    }

    /**
     * Runs the delete with false so the connection is closed only in finally; failures are
     * rewrapped like in loadMeaningMap.
     */
    public static void deleteMeaning(DbConnection conn, int storeId, DateTimeValue day, int meaning, boolean closeConn) throws Exception {
        try {
            String sql = "delete from SklepDzienRozlParam where SklepId = :dSklepId and Dzien = :dDzien and Znaczenie = :dZnaczenie";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dSklepId", storeId));
            params.add(DbUtil.param("dDzien", day.toSqlValue()));
            params.add(DbUtil.param("dZnaczenie", meaning));
            DbUtil.execute(conn, sql, params, "", false);
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (closeConn == true) {
                conn.close();
            }
        }
    }

    // te same zapytania pod nazwami z ReplicationService (kluczem parametru dnia jest Znaczenie)
    public static HashMap loadMap(DbConnection c, int storeId, DateTimeValue day, boolean close) throws Exception { return loadMeaningMap(c, storeId, day, close); }
    public static void delete(DbConnection c, int storeId, DateTimeValue day, int meaning, boolean close) throws Exception { deleteMeaning(c, storeId, day, meaning, close); }
    public Integer getParamId() { return getMeaning(); }

    public SklepDzienRozlParam() {
        DataRecord rec = new ResultMap();
        fillFromRow(rec);
    }

    public SklepDzienRozlParam(DataRecord rec) {
        fillFromRow(rec);
    }

    public void setStoreId(Integer storeId) {
        setValue("SklepId", storeId);
    }

    public DateTimeValue getDay() {
        return getDateTime("Dzien");
    }

    public Integer getMeaning() {
        return getInt("Znaczenie");
    }

    /**
     * Wartosc is copied as a string alongside the three key columns before finishFill runs.
     */
    private void fillFromRow(DataRecord rec) {
        this.values = new HashMap();
        copyField("SklepId", rec);
        copyDate("Dzien", rec);
        copyField("Znaczenie", rec);
        copyString("Wartosc", rec);
        super.finishFill();
    }

    /**
     * When Dzien is null the existence check is skipped and the row is inserted, even with update
     * true.
     */
    public void save(boolean update, DbConnection conn, boolean closeConn) throws DbException {
        try {
            if (update == true) {
                ArrayList inserValues = toRecord(true);
                String sql = "select Dzien from " + this.tableName + " where SklepId = :dSklepId and Dzien = :dDzien and Znaczenie = :dZnaczenie";
                boolean exists = false;
                if (this.getDay() != null) {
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

    /**
     * Copies through the no-arg constructor and copyInto rather than Object.clone.
     */
    @Override
    public Object clone() {
        SklepDzienRozlParam rozl = new SklepDzienRozlParam();
        super.copyInto(rozl.values);
        return rozl;
    }
}
