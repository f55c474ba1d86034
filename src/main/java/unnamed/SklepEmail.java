/*
 * Maps SklepEmail rows keyed by SklepId and SklepEmId: mail connection settings, sender, copy
 * options, an active marker and links to other store records. loadEmailEnabled stores in a static
 * flag whether the table exists, reported by isEmailEnabled and isAvailable. save upserts with SQL
 * built from the static key columns and table name.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class SklepEmail extends BaseEntity implements Cloneable {

    /**
     * False until a successful loadEmailEnabled call; each successful call overwrites it.
     */
    private static boolean emailEnabled = false;

    /**
     * Static, so keyColumns and tableName are shared by all instances, unlike the per-instance
     * arrays of the other entities.
     */
    private static String[] keyColumns = {"SklepId", "SklepEmId"};

    private static String tableName = "SklepEmail";

    public static boolean isEmailEnabled() {
        return emailEnabled;
    }

    /**
     * tableExists gets false so the connection is closed only in finally, and only when closeConn
     * is set.
     */
    public static void loadEmailEnabled(DbConnection conn, boolean closeConn) {
        try {
            emailEnabled = DbUtil.tableExists(SklepEmail.tableName, conn, false);
        } catch (Throwable t) {
            // a failed check leaves the flag unchanged
        } finally {
            if (closeConn) {
                conn.close();
            }
        }
    }

    public SklepEmail() {
        DataRecord rec = new ResultMap();
        fillFromRow(rec);
    }

    public SklepEmail(DataRecord rec) {
        fillFromRow(rec);
    }

    public void setStoreId(Integer storeId) {
        setValue("SklepId", storeId);
    }

    public void setEmailId(Integer emailId) {
        setValue("SklepEmId", emailId);
    }

    public Integer getEmailId() {
        return getInt("SklepEmId");
    }

    public void setTedId(Integer tedId) {
        setValue("SklepTEDId", tedId);
    }

    public void setTerId(Integer terId) {
        setValue("SklepTERId", terId);
    }

    public void setTewId(Integer tewId) {
        setValue("SklepTEWId", tewId);
    }

    public void setTeziId(Integer teziId) {
        setValue("SklepTEZIId", teziId);
    }

    public void setUserId(Integer userId) {
        setValue("SklepUzId", userId);
    }

    // te same pola pod nazwami z ReplicationService
    public static boolean isAvailable() { return isEmailEnabled(); }
    public void setShopId(Integer v) { setStoreId(v); }

    /**
     * Text settings go through copyString, numeric and flag columns through copyField, and Zmiana
     * through copyText before finishFill.
     */
    private void fillFromRow(DataRecord rec) {
        this.values = new HashMap();
        copyField("SklepId", rec);
        copyField("SklepEmId", rec);
        copyField("SklepTEDId", rec);
        copyField("SklepTERId", rec);
        copyField("SklepTEWId", rec);
        copyField("SklepTEZIId", rec);
        copyField("SklepUzId", rec);
        copyString("Login", rec);
        copyString("Haslo", rec);
        copyString("Host", rec);
        copyString("Port", rec);
        copyField("Auth", rec);
        copyField("TLS", rec);
        copyField("TLSVer", rec);
        copyString("Nadawca", rec);
        copyField("Kopia", rec);
        copyString("KopiaEmail", rec);
        copyString("Nazwa", rec);
        copyField("Aktywny", rec);
        copyText("Zmiana", rec);
        super.finishFill();
    }

    public void save(boolean update, DbConnection conn, boolean closeConn) throws DbException {
        try {
            if (update == true) {
                ArrayList inserValues = toRecord(true);
                String sql = "select SklepEmId from " + SklepEmail.tableName + " where SklepId = :dSklepId and SklepEmId = :dSklepEmId";
                boolean exists = false;
                // With a null SklepEmId the lookup is skipped, so an object without an email id is
                // always inserted.
                if (getEmailId() != null) {
                    if (DbUtil.queryOne(conn, sql, inserValues, null, false) != null) {
                        exists = true;
                    }
                }
                if (exists) {
                    DbUtil.execute(conn, buildUpdate(true, SklepEmail.tableName, SklepEmail.keyColumns, new String[]{}), inserValues,
                        "", false);
                } else {
                    DbUtil.execute(conn, buildInsert(SklepEmail.tableName, new String[]{}, SklepEmail.keyColumns),
                        toRecord(false), "", false);
                }
            } else {
                DbUtil.execute(conn, buildInsert(SklepEmail.tableName, new String[]{}, SklepEmail.keyColumns),
                    toRecord(false), "", false);
            }
            // Reached only after the insert or update succeeds; a thrown DbException skips it but
            // still closes the connection when requested.
            markSaved();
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
        SklepEmail email = new SklepEmail();
        super.copyInto(email.values);
        return email;
    }
}
