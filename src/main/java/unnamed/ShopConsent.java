/*
 * Maps rows of the SklepZgoda table, keyed by SklepId and SklepZgId. initialize sets two static
 * flags: whether the table exists, and whether it has a daneos column. populate reads the second
 * flag to decide whether to load DaneOs, so initialize must run before instances are built if
 * DaneOs is to be present. findByShopAndAgreement returns the one matching row or null, and save
 * writes by UPDATE or INSERT.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopConsent extends BaseEntity implements Cloneable {
    private static boolean initialized = false;
    /**
     * Static and shared by all instances. It is only ever set to true and never reset, so a later
     * initialize against a table without the column leaves it true.
     */
    private static boolean hasDaneOsColumn = false;

    private static String[] keyFields = new String[]
            {
                    "SklepId", "SklepZgId"
            };
    private static String[] emptyFields = new String[0];
    private static String tableName = "SklepZgoda";

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Both metadata calls get false, so the connection stays open between them, and the finally
     * block closes it once. A DbException is printed and not rethrown, so each flag keeps whatever
     * value it had before the failing call.
     */
    public static void initialize(DbConnection tc, boolean closeConnection) {
        try {
            initialized = DbUtil.tableExists(tableName, tc, false);

            // the DaneOs column is only loaded when the table has it
            if (DbUtil.getColumnNames(tc, tableName, false).contains("daneos")) {
                hasDaneOsColumn = true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        } finally {
            if (closeConnection) tc.close();
        }
    }

    public ShopConsent() {
        super();
        populate(new ResultMap());
    }

    public ShopConsent(DataRecord values) {
        super();
        populate(values);
    }

    // properties
    public void setShopId(Integer value) {
        setInteger("SklepId", value);
    }

    public Integer getShopId() {
        return getInteger("SklepId");
    }

    public void setShopAgreementId(Integer value) {
        setInteger("SklepZgId", value);
    }

    public Integer getShopAgreementId() {
        return getInteger("SklepZgId");
    }

    public void setAgreementId(Integer value) {
        setInteger("ZgId", value);
    }

    public Integer getAgreementId() {
        return getInteger("ZgId");
    }

    private void populate(DataRecord values) {
        fieldValues = new HashMap();
        loadInteger("SklepId", values);
        loadInteger("SklepZgId", values);
        loadInteger("ZgId", values);
        loadString("Nazwa", values);
        loadInteger("Aktywna", values);
        loadString("Wersja", values);
        loadString("Zastosowania", values);
        loadString("Komentarz", values);
        loadInteger("CentrZgId", values);


        // Loaded only when initialize found the column, so entities built earlier or against a
        // table without it have no DaneOs entry.
        if (hasDaneOsColumn) loadString("DaneOs", values, true);

        super.afterLoad();
    }

    /**
     * Returns null when no row matches. closeConnection is handed to selectOne.
     */
    public static ShopConsent findByShopAndAgreement(DbConnection Conn, int shopId, int shopAgreementId, boolean closeConnection) {
        ShopConsent result = null;
        ArrayList params = DbUtil.newParams();
        String query = "select * from " + tableName + " where SklepId=:dSklepId and SklepZgId = :dSklepZgId";
        params.add(DbUtil.param("dSklepId", shopId));
        params.add(DbUtil.param("dSklepZgId", shopAgreementId));
        DataRecord dr = DbUtil.selectOne(Conn, query, params, null, closeConnection);
        if (dr != null)
            result = new ShopConsent(dr);
        return result;
    }

    /**
     * With update true, a lookup by SklepId and SklepZgId chooses UPDATE or INSERT, and the UPDATE
     * reuses the lookup's parameters. With update false, it inserts directly. afterSave follows a
     * successful write, and the connection is closed in finally when asked.
     */
    public void save(boolean update, DbConnection Conn, boolean closeConnection) throws DbException {
        try {
            if (update) {
                ArrayList params = buildParams(true);
                boolean recordExists = false;
                String query = "select SklepZgId from " + tableName + " where SklepId=:dSklepId and SklepZgId = :dSklepZgId";
                DataRecord rec = DbUtil.selectOne(Conn, query, params, null, false);
                recordExists = rec != null;
                if (recordExists) {
                    query = buildUpdateQuery(true, tableName, keyFields, new String[]{});
                    DbUtil.execute(Conn, query, params, "", false);
                } else {
                    query = buildInsertQuery(tableName, emptyFields, keyFields);
                    params = buildParams(false);
                    DbUtil.execute(Conn, query, params, "", false);
                }
            } else {
                String query = buildInsertQuery(tableName, emptyFields, keyFields);
                ArrayList params = buildParams(false);
                DbUtil.execute(Conn, query, params, "", false);
            }
            afterSave();
        } finally {
            if (closeConnection) Conn.close();
        }
    }

    /**
     * The new instance's map is created by populate, which depends on hasDaneOsColumn at that
     * moment, and is then filled from this entity's values.
     */
    @Override
    public Object clone() {
        ShopConsent result = new ShopConsent();
        super.copyValuesTo(result.fieldValues);
        return result;
    }

}
