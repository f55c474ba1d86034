/*
 * Maps UzNaSklep rows onto the BaseEntity value map. It offers a lookup by UzNSId, a save that
 * updates an existing row or inserts one and captures a generated id, clone, and a cached
 * table-existence flag set by checkTable. The table name is static, set in the static initializer.
 * The key column array is per instance, set in an instance initializer that runs before each
 * constructor body calls initFromRow.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreUser extends BaseEntity implements Cloneable {
    private String keyColumns[];
    private static boolean tableExists;
    private static String tableName;

    public static boolean isTableExists() {
        return tableExists;
    }

    public static void checkTable(DbConnection conn, boolean release) {
        try {
            // release goes to DbUtil.tableExists, and the finally block also closes conn when it
            // is true.
            tableExists = DbUtil.tableExists(tableName, conn, release);
        } finally {
            if (release) {
                conn.close();
            }
        }
    }

    public StoreUser() {
        initFromRow(new ResultMap());
    }

    public StoreUser(DataRecord data) {
        initFromRow(data);
    }

    public void setStoreUserId(Integer value_) {
         setValue("UzNSId", value_);
    }

    public Integer getStoreUserId() {
    return getInteger("UzNSId");
    }

    public void setShopUserId(Integer value_) {
         setValue("SklepUzId", value_);
    }

    public Integer getShopUserId() {
        return getInteger("SklepUzId");
    }

    private void initFromRow(DataRecord data) {
        d = new HashMap();
        readInteger("UzNSId", data);
        readInteger("SklepId", data);
        readInteger("SklepUzId", data);
        readString("Identyfikator", data);
        readString("Haslo", data);
        readString("Nazwisko", data);
        readInteger("Aktywny", data);
        readInteger("NrKasjera", data);
        readInteger("Rola", data);
        readString("KodKasjera", data);
        readInteger("NrSzuflady", data);
        readString("Jezyk", data, true);
        readString("IdentPrepaid", data, true);
        readString("HasloPrepaid", data, true);
        readDate("Zmiana", data, true);
        readDate("WymusZmianeHasla", data, true);
        super.ar();
    }

    /**
     * Any Throwable is rethrown as a plain Exception with the original as cause; returns null when
     * no row matches.
     */
    public static StoreUser findById(DbConnection conn, int StoreUserId, boolean release) throws Exception {
        StoreUser ret = null;
        try {
            String query = "select * from UzNaSklep where UzNSId = :dUzNSId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dUzNSId", StoreUserId));
            // The query runs with release false, so only the finally block closes the connection.
            DataRecord row = DbUtil.querySingle(conn, query, params, null, false);
            if (row != null) {
                ret = new StoreUser(row);
            }
        } catch (Throwable throwable) {
            throw new Exception(throwable.getMessage(), throwable);
        } finally {
            if (release) {
                conn.close();
            }
        }
        return ret;
    }

    public void save(boolean UpdateRow, DbConnection conn, boolean release)
        throws DbException {
        try {
            if (UpdateRow) {
                ArrayList params = buildParams(true);
                String query = "select UzNSId from " + tableName + " where UzNSId = :dUzNSId";
                boolean isRow;
                // A null UzNSId skips the existence query and leads to the insert path.
                if (getStoreUserId() != null && DbUtil.querySingle(conn, query, params, null, false) != null) {
                    isRow = true;
                } else {
                    isRow = false;
                }
                if (isRow) {
                    query = buildUpdateSql(true, tableName, keyColumns, new String[0]);
                    DbUtil.execute(conn, query, params, "", false);
                } else {
                    String temp = "";
                    // On SQL Server the INSERT is prefixed with the SQL from
                    // buildIdentityInsertSql; other databases get none.
                    if (conn.getDbType() == DbType.MS_SQL_SERVER) {
                        temp = buildIdentityInsertSql(tableName, keyColumns, true);
                    }
                    query = buildInsertSql(tableName, new String[0], keyColumns);
                    int id = DbUtil.execute(conn, temp + query, buildParams(false), conn.getIdentityQuery(), false);
                    // The generated id is written back only when none was set and execute did not
                    // return -1; for example, a null UzNSId and a returned 17 leave
                    // getStoreUserId() == 17.
                    if (id != -1 && getStoreUserId() == null) {
                        setStoreUserId(Integer.valueOf(id));
                    }
                }
            } else {
                String temp = "";
                if (conn.getDbType() == DbType.MS_SQL_SERVER) {
                    temp = buildIdentityInsertSql(tableName, keyColumns, true);
                }
                String query = buildInsertSql(tableName, new String[0], keyColumns);
                int id = DbUtil.execute(conn, temp + query, buildParams(false), conn.getIdentityQuery(), false);
                if (id != -1 && getStoreUserId() == null) {
                    setStoreUserId(Integer.valueOf(id));
                }
            }
            // Reached only after the statement succeeds; the finally block still closes the
            // connection on failure when release is true.
            aq();
        } finally {
            if (release) {
                conn.close();
            }
        }
    }

    @Override
    public Object clone() {
        // The clone starts as an empty-row instance and then receives this object's values through
        // copyValuesTo.
        StoreUser clonedObject = new StoreUser();
        super.copyValuesTo(clonedObject.d);
        return clonedObject;
    }

    {
        // The instance initializer runs before the constructor body, so save and initFromRow
        // always see this array filled.
        keyColumns = (new String[] {
            "UzNSId"
        });
    }

    static {
        tableName = "UzNaSklep";
    }
}
