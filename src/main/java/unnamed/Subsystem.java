/*
 * Maps rows of the Subsys table, keyed by KodSubsys and linked to a TowId. findAllByTow returns
 * all rows for one TowId in a map keyed by code, and deleteByCode removes rows by code. Both
 * rethrow any failure as a plain Exception. save writes by UPDATE or INSERT and passes the Zmiana
 * column list to both builders. initialize stores whether the table exists in a static flag, which
 * isInitialized reports.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class Subsystem extends BaseEntity implements Cloneable {
    private static boolean initialized = false;

    private String[] keyFields = new String[]
            {
                    "KodSubsys"
            };

    /**
     * Unlike ConsentState, this list goes to buildUpdateQuery as well as to buildInsertQuery.
     */
    private String[] changeFields = new String[]
    {
        "Zmiana"
    };

    private static String tableName = "Subsys";

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(DbConnection tc, boolean closeConnection) {
        initialized = DbUtil.tableExists(tableName, tc, closeConnection);
    }

    /**
     * Rows with the same KodSubsys overwrite one another in the map, and the last one read wins.
     * Setting rc to null after closing it stops the catch block from closing it again if a later
     * step throws.
     */
    public static HashMap findAllByTow(DbConnection Conn, int towId, boolean closeConnection) throws Exception {
        HashMap result = new HashMap();

        ResultCursor rc = null;
        try {
            String query = "select * from Subsys where TowId = :dTowId";
            ArrayList values = DbUtil.newParams();
            values.add(DbUtil.param("dTowId", towId));
            rc = DbUtil.openCursor(Conn, query, values, null, false);
            while (rc.next()) {
                Subsystem w = new Subsystem(rc.getRecord());
                result.put(w.getCode(), w);
            }
            rc.close();
            rc = null;
        } catch (Throwable e) {
            // Closes the cursor only if it is still open when the failure happens, then wraps the
            // failure in an Exception with the same message.
            if (rc != null) rc.close();
            throw new Exception(e.getMessage(), e);
        } finally {
            if (closeConnection) Conn.close();
        }
        return result;
    }

    /**
     * Deletes every row with the given KodSubsys. The connection is closed in finally when
     * closeConnection is set.
     */
    public static void deleteByCode(DbConnection Conn, String code, boolean closeConnection) throws Exception {
        try {
            String query = "delete from Subsys where KodSubsys = :dKodSubsys";
            ArrayList values = DbUtil.newParams();
            values.add(DbUtil.param("dKodSubsys", code));
            DbUtil.execute(Conn, query, values, "", false);
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (closeConnection) Conn.close();
        }
    }

    public Subsystem() {
        super();
        populate(new ResultMap());
    }

    public Subsystem(DataRecord values) {
        super();
        populate(values);
    }

    // properties

    public String getCode() {
        return getString("KodSubsys");
    }

    public void setTowId(Integer value) {
        setInteger("TowId", value);
    }

    private void populate(DataRecord values) {
        fieldValues = new HashMap();
        loadString("KodSubsys", values);
        loadInteger("TowId", values);
        loadInteger("Domyslny", values);
        loadDateTime("DataDok", values);
        // Uses the three-argument loadString, unlike the other string columns.
        loadString("NrDok", values, true);
        loadString("KodZgrzewki", values);
        loadDecimal("IleWZgrzewce", values);
        loadDateTime("Zmiana", values);
        super.afterLoad();
    }

    /**
     * With update true, the lookup runs only when KodSubsys is non-null. A null code therefore
     * leads to INSERT. With update false, it inserts directly. afterSave runs after a successful
     * write, and the connection is closed in finally when asked.
     */
    public void save(boolean update, DbConnection conn, boolean closeConnection) throws DbException {
        try {
            if (update) {
                ArrayList values = buildParams(true);
                boolean recordExists = false;
                String query = "select KodSubsys from " + tableName + " where KodSubsys = :dKodSubsys";
                if (getCode() != null) {
                    DataRecord r = DbUtil.selectOne(conn, query, values, null, false);
                    recordExists = r != null;
                }
                if (recordExists) {
                    query = buildUpdateQuery(true, tableName, keyFields, changeFields);
                    DbUtil.execute(conn, query, values, "", false);
                } else {
                    query = buildInsertQuery(tableName, changeFields, keyFields);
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

    @Override
    public Object clone() {
        Subsystem result = new Subsystem();
        super.copyValuesTo(result.fieldValues);
        return result;
    }

}
