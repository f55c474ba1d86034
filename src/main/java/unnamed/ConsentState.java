/*
 * Maps rows of the StanZgody table, keyed by KontrId and ZgId, onto the field map that BaseEntity
 * holds. Each constructor fills that map through populate, and the getters and setters read and
 * write its entries by column name. The static finders run parameterized queries: findAllByKontr
 * builds a list, findAfterChange hands back an open cursor, and isDateAvailable returns a yes/no
 * answer. save chooses between UPDATE and INSERT, while deleteRecord and saveRecord each issue one
 * statement and then call afterSave. initialize stores whether the table exists in a static flag,
 * and isInitialized reports that flag; nothing in this class reads it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConsentState extends BaseEntity implements Cloneable {

    /**
     * Static, so it is shared by every instance. Only initialize assigns it.
     */
    private static boolean initialized = false;


    /**
     * Key columns. save passes them to buildUpdateQuery and buildInsertQuery, and they match the
     * KontrId/ZgId conditions written into the hand-built queries.
     */
    private static String[] keyFields = new String[]
            {
                    "KontrId", "ZgId"
            };
    /**
     * Passed as the extra-columns argument to buildInsertQuery only. The UPDATE in save passes an
     * empty array in that position.
     */
    private static String[] changeFields = new String[]
            {
                    "Zmiana"
            };
    private static String tableName = "StanZgody";

    public ConsentState() {
        super();
        // Populating from an empty ResultMap creates fieldValues and runs every load call, so
        // setters and clone have a map to work on.
        populate(new ResultMap());
    }

    public ConsentState(DataRecord values) {
        populate(values);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(DbConnection conn, boolean closeConnection) {
        initialized = DbUtil.tableExists(tableName, conn, closeConnection);
    }

    /**
     * Compares with compareTo on the boxed Integer values, so a null KontrId or ZgId on item1, or
     * on item2 when item1's value is non-null, throws NullPointerException.
     */
    public static boolean isSameKey(ConsentState item1, ConsentState item2) {
        if (item1.getKontrId().compareTo(item2.getKontrId()) != 0) return false;
        if (item1.getZgId().compareTo(item2.getZgId()) != 0) return false;
        return true;
    }

    /**
     * Status and Zmiana are compared with compareTo and Kiedy with equals, so a null in item1
     * throws. Wersja is null-safe and case-insensitive: "abc" matches "ABC", null matches null,
     * and null against "x" is a difference.
     */
    public static boolean isSameContent(ConsentState item1, ConsentState item2) {
        if (item1.getStatus().compareTo(item2.getStatus()) != 0) return false;
        if (!item1.getDate().equals(item2.getDate())) return false;
        if (item1.getVersion() == null && item2.getVersion() != null) return false;
        if (item1.getVersion() != null && item2.getVersion() == null) return false;
        if (item1.getVersion() != null && item2.getVersion() != null)
            if (!item1.getVersion().equalsIgnoreCase(item2.getVersion())) return false;
        if (item1.getChange().compareTo(item2.getChange()) != 0) return false;
        return true;

    }

    // Properties

    public void setKontrId(Integer value) {
        setInteger("KontrId", value);
    }

    public Integer getKontrId() {
        return getInteger("KontrId");
    }


    public void setZgId(Integer value) {
        setInteger("ZgId", value);
    }

    public Integer getZgId() {
        return getInteger("ZgId");
    }

    public void setStatus(Integer value) {
        setInteger("Status", value);
    }

    public Integer getStatus() {
        return getInteger("Status");
    }

    public void setDate(String value) {
        setString("Kiedy", value);
    }

    public String getDate() {
        return getString("Kiedy");
    }

    public void setVersion(String value) {
        setString("Wersja", value);
    }

    public String getVersion() {
        return getString("Wersja");
    }

    public DateTimeValue getChange() {
        return getDateTime("Zmiana");
    }

    public void setChange(DateTimeValue value) {
        setDateTime("Zmiana", value);
    }

    /**
     * Starts from a new HashMap, so values from an earlier load are dropped. afterLoad runs only
     * after all six columns are loaded.
     */
    private void populate(DataRecord values) {
        fieldValues = new HashMap();
        loadInteger("KontrId", values);
        loadInteger("ZgId", values);
        loadInteger("Status", values);
        loadString("Kiedy", values);
        loadString("Wersja", values);
        loadDateTime("Zmiana", values);
        super.afterLoad();
    }

    /**
     * Returns one ConsentState per row for the given KontrId, or an empty list when there are
     * none. The finally block closes the cursor even when reading a row throws.
     */
    public static List findAllByKontr(DbConnection conn, int KontrId) {
        List result = new ArrayList();
        String query = "SELECT * FROM " + tableName + " WHERE KontrId = :dKontrId";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dKontrId", KontrId));

        ResultCursor rc = null;
        try {
            rc = DbUtil.openCursor(conn, query, params, null, false);
            while (rc.next()) {
                result.add(new ConsentState(rc.getRecord()));
            }
        } finally {
            if (rc != null) rc.close();
        }
        return result;
    }

    /**
     * Keyset paging: returns rows changed after changeDate whose (KontrId, ZgId) pair is strictly
     * greater than the given pair, in key order. For example, with kontrId 5 and zgId 3, rows
     * (5,4) and (6,1) qualify but (5,3) and (4,9) do not. KontrId is bound a second time as
     * dKontrId1 because the query uses it twice. The caller owns the returned cursor and must
     * close it.
     */
    public static ResultCursor findAfterChange(DbConnection conn, DateTimeValue changeDate, int kontrId, int zgId) {
        ArrayList params = DbUtil.newParams();
        String query = "SELECT * FROM " + tableName + " WHERE Zmiana > :dZmiana and (KontrId > :dKontrId or (KontrId = :dKontrId1 and ZgId > :dZgId)) ORDER BY KontrId ASC, ZgId ASC";
        params.add(DbUtil.param("dZmiana", changeDate));
        params.add(DbUtil.param("dKontrId", kontrId));
        params.add(DbUtil.param("dKontrId1", kontrId));
        params.add(DbUtil.param("dZgId", zgId));
        return DbUtil.openCursor(conn, query, params, null, false);
    }


    /**
     * True when no row for this KontrId/ZgId has Kiedy at or after the given value. The comparison
     * runs in SQL on the stored Kiedy values, so the result depends on how they are formatted.
     */
    public static boolean isDateAvailable(DbConnection conn, int kontrId, int zgId, String date, boolean closeConnection) {
        boolean result = true;

        ArrayList params = DbUtil.newParams();
        String query = "select * from " + tableName + " where KontrId=:dKontrId and ZgId = :dZgId and Kiedy>=:dKiedy";
        params.add(DbUtil.param("dKontrId", kontrId));
        params.add(DbUtil.param("dZgId", zgId));
        params.add(DbUtil.param("dKiedy", date));
        DataRecord dr = DbUtil.selectOne(conn, query, params, null, closeConnection);
        if (dr != null)
            result = false;

        return result;
    }

    /**
     * With update true, a lookup by key decides between UPDATE and INSERT. With update false, it
     * inserts with no check, so an existing key leaves the outcome to the database. afterSave runs
     * only when the statement returns normally. The connection is closed in finally when
     * closeConnection is set.
     */
    public void save(boolean update, DbConnection conn, boolean closeConnection) throws DbException {
        try {
            if (update) {
                ArrayList values = buildParams(true);
                boolean recordExists = false;
                String query = "select KontrId from " + tableName + " where KontrId=:dKontrId and ZgId = :dZgId";
                // The lookup reuses the parameter list built for the UPDATE, so that list must
                // supply dKontrId and dZgId.
                DataRecord rec = DbUtil.selectOne(conn, query, values, null, false);
                recordExists = rec != null;
                if (recordExists) {
                    query = buildUpdateQuery(true, tableName, keyFields, new String[]{});
                    DbUtil.execute(conn, query, values, "", false);
                } else {
                    query = buildInsertQuery(tableName, changeFields, keyFields);
                    // The INSERT uses its own parameter list built with false in place of the list
                    // built with true.
                    values = buildParams(false);
                    DbUtil.execute(conn, query, values, "", false);
                }
            } else {
                String query = buildInsertQuery(tableName, changeFields, keyFields);
                ArrayList values = buildParams(false);
                DbUtil.execute(conn, query, values, "", false);
            }
            afterSave();
        } finally {
            if (closeConnection) conn.close();
        }
    }

    /**
     * Deletes by the current key values. The connection is left open whatever the caller intends.
     */
    public void deleteRecord(DbConnection conn) throws DbException {
        ArrayList allParams = buildParams(true);
        String query = "delete from " + tableName + " where KontrId=:dKontrId and ZgId = :dZgId";
        DbUtil.execute(conn, query, allParams, "", false);
        afterSave();
    }

    /**
     * Inserts with no existence check. If the statement throws, afterSave is not reached.
     */
    public void saveRecord(DbConnection conn) throws DbException {
       String query = buildInsertQuery(tableName, changeFields, keyFields);
       ArrayList allParams = buildParams(false);
       DbUtil.execute(conn, query, allParams, "", false);
       afterSave();
    }


    /**
     * Builds a fresh entity, which gets its own map through populate, then copies this entity's
     * values into that map.
     */
    @Override
    public Object clone() {
        ConsentState result = new ConsentState();
        super.copyValuesTo(result.fieldValues);
        return result;

    }

}
