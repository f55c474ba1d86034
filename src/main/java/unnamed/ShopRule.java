/*
 * Maps rows of SklepRegula, keyed by SklepId and SklepRegulaId, whose presence in the database is
 * probed by checkTable and cached in a static flag. findRule consults that flag and returns null
 * without querying when the table was not found, so checkTable has to run first. save upserts the
 * fields. On MySQL connections only, it passes the four Int columns as an extra argument to the
 * SQL builders.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopRule extends BaseEntity implements Cloneable {
    /**
     * Static and false until checkTable finds the table; it is shared by all instances and by
     * every caller of findRule.
     */
    private static boolean tableAvailable = false;
    private String[] keyColumns = new String[]{"SklepId", "SklepRegulaId"};
    /**
     * Zmiana is passed as the change column to both SQL builders in save.
     */
    private String[] changeColumns = new String[]{"Zmiana"};
    private String tableName = "SklepRegula";
    /**
     * Used only on MySQL, as the extra argument to buildUpdateSql and buildInsertSql.
     */
    private String[] intColumns = new String[] {"Int1", "Int2", "Int3", "Int4"};

    public static boolean isTableAvailable() {
        return tableAvailable;
    }

    public static void checkTable(DbConnection conn, boolean closeConnection) {
        try {

            // Any Throwable from the probe is printed and swallowed below, leaving the flag at its
            // previous value.
            ShopRule.tableAvailable = DbUtil.tableExists("SklepRegula", conn, closeConnection);

        } catch (Throwable ex) {

            ex.printStackTrace();

        } finally {

            if (closeConnection) {
                conn.close();
            }

        }
    }


    public ShopRule() {
        load(new ResultMap());
    }

    public ShopRule(DataRecord r) {
        load(r);
    }

    public void setShopId(Integer val) {
        setValue("SklepId", val);
    }

    public Integer getShopId() {
        return getInt("SklepId");
    }

    public void setRuleId(Integer val) {
        setValue("SklepRegulaId", val);
    }

    public Integer getRuleId() {
        return getInt("SklepRegulaId");
    }

    // te same zapytania pod nazwami z ReplicationService
    public static boolean isAvailable() { return isTableAvailable(); }
    public static ShopRule find(DbConnection c, int sklepId, int sklepRegulaId, boolean close) throws Exception { return findRule(c, sklepId, sklepRegulaId, close); }

    private void load(DataRecord r) {

        fields = new HashMap();

        this.loadInt("SklepId", r);
        this.loadInt("SklepRegulaId", r);
        this.loadString("Nazwa", r);
        this.loadInt("Typ", r);
        this.loadInt("TypKarty", r);
        this.loadTimestamp("DataCzasOd", r);
        this.loadTimestamp("DataCzasDo", r);
        this.loadInt("Priorytet", r);
        this.loadMoney("Number1", r);
        this.loadMoney("Number2", r);
        this.loadMoney("Number3", r);
        this.loadMoney("Number4", r);
        this.loadInt("Int1", r);
        this.loadInt("Int2", r);
        this.loadInt("Int3", r);
        this.loadInt("Int4", r);
        this.loadString("Str1", r, true);
        this.loadString("Str2", r, true);
        this.loadTimestamp("Zmiana", r);
        this.loadInt("Aktywny", r);
        this.loadInt("CentrRegulaId", r);
        this.loadTimestamp("Utworzono", r);
        this.loadTimestamp("Usunieto", r);

        super.afterLoad();
    }

    public static ShopRule findRule(DbConnection conn, int sklepId, int sklepRegulaId, boolean closeConnection) throws Exception {
        ShopRule result = null;

        try {

            if (false) {
                throw (DbException) null;
            }

            // When the flag is false the method returns null, the same as when no row matches, so
            // callers cannot tell a missing table from a missing rule.
            if (ShopRule.isTableAvailable()) {

                String sql = "select * from SklepRegula where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId";

                ArrayList p = DbUtil.newParamList();
                p.add(DbUtil.param("dSklepId", sklepId));
                p.add(DbUtil.param("dSklepRegulaId", sklepRegulaId));

                // querySingle gets false, so only the finally block below closes the connection.
                DataRecord r = DbUtil.querySingle(conn, sql, p, null, false);
                if (r != null) {
                    result = new ShopRule(r);
                }
            }

        } catch (DbException ex) {

            // A DbException is rethrown as a plain Exception whose message carries a fixed prefix
            // and keeps the original as cause; the connection is still closed in finally.
            throw new Exception("[Pcm72SklepRegula.odczytaj] " + ex.getMessage(), ex);

        } finally {

            if (closeConnection) {
                conn.close();
            }
        }

        return result;
    }

    public void save(boolean makeUpdate, DbConnection conn, boolean closeConnection) throws DbException {
        try {

            if (makeUpdate) {
                // One getParams(false) list serves both the probe and the update, and the insert
                // builds a fresh one.
                ArrayList p = getParams(false);

                String sql = "select SklepRegulaId from " + tableName + " where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId";
                boolean existingRecord = DbUtil.querySingle(conn, sql, p, null, false) != null;

                if (existingRecord) {
                    String upsertSql = buildUpdateSql(true, tableName, keyColumns, changeColumns);
                    // Each branch first builds the generic statement and replaces it only on
                    // MySQL, so every other database type uses the three-argument form.
                    if (conn.getType() == DbType.MYSQL) {
                        upsertSql = buildUpdateSql(true, tableName, keyColumns, changeColumns, intColumns);
                    }
                    DbUtil.execute(conn, upsertSql, p, "", false);
                } else {
                    String upsertSql = buildInsertSql(tableName, changeColumns, keyColumns);
                    if (conn.getType() == DbType.MYSQL) {
                        upsertSql = buildInsertSql(tableName, changeColumns, keyColumns, intColumns);
                    }
                    DbUtil.execute(conn, upsertSql, getParams(false), "", false);
                }
            } else {
                String upsertSql = buildInsertSql(tableName, changeColumns, keyColumns);
                if (conn.getType() == DbType.MYSQL) {
                    upsertSql = buildInsertSql(tableName, changeColumns, keyColumns, intColumns);
                }
                DbUtil.execute(conn, upsertSql, getParams(false), "", false);
            }

            // afterSave runs only when the write succeeded.
            afterSave();
        } finally {
            if (closeConnection) {
                conn.close();
            }
        }
    }

    @Override
    public Object clone() {
        ShopRule result = new ShopRule();
        super.copyValuesTo(result.fields);
        return result;
    }
}
