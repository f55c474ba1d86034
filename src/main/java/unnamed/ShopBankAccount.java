/*
 * Maps rows of the SklepKontoBankowe table to an entity whose column values live in the inherited
 * values map. loadMetadata should run first. It records in static flags whether the table exists
 * and whether the optional KBId and SklepKBIdOplat columns are present. populate, the two optional
 * setters and save all read those flags. An instance is filled from a DataRecord or an empty
 * ResultMap, changed through setters, and then written by save, which updates a matching row or
 * inserts a new one.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShopBankAccount extends BaseEntity implements Cloneable {

    /**
     * Static, so the result of the last loadMetadata call is shared by every instance; it stays
     * false until tableExists returns normally.
     */
    private static boolean loaded = false;
    private String[] keyFields = {"SklepId", "SklepKBId"};
    private String[] changeFields = {"Zmiana"};
    private String tableName = "SklepKontoBankowe";
    /**
     * Both column flags are only ever set to true, never back to false. Once found, they stay set
     * for the rest of the process.
     */
    private static boolean hasKBIdColumn = false;
    private static boolean hasPaymentKBIdColumn = false;

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * The table check gets false so DbUtil does not release the connection between the two
     * lookups; the one release, when asked for, happens in finally. Any failure is printed and
     * swallowed, so the caller only sees the flags as they were left.
     */
    public static void loadMetadata(DbConnection dbConnection, boolean releaseOnExit) {
        try {
            loaded = DbUtil.tableExists("SklepKontoBankowe", dbConnection, false);

            // Optional columns are mapped only when the table has them
            HashSet fields = DbUtil.getColumnNames(dbConnection, "SklepKontoBankowe", false);
            // The set is checked for lowercase names; a column reported as kbid turns
            // hasKBIdColumn on.
            if (fields.contains("kbid")) {
                hasKBIdColumn = true;
            }

            if (fields.contains("sklepkbidoplat")) {
                hasPaymentKBIdColumn = true;
            }

        } catch (Throwable t) {
            t.printStackTrace();
        } finally {

            if (releaseOnExit) {
                dbConnection.release();
            }
        }
    }

    /**
     * Runs populate on an empty ResultMap so the values map exists before any setter is used.
     */
    public ShopBankAccount() {
        super();
        this.populate(new ResultMap());
    }

    public ShopBankAccount(DataRecord record) {
        this.populate(record);
    }

    public void setShopId(Integer value) {
        setIntValue("SklepId", value);
    }

    public void setBankAccountId(Integer value) {
        setIntValue("SklepKBId", value);
    }

    public Integer getBankAccountId() {
        return getIntValue("SklepKBId");
    }

    public void setBankId(Integer value) {
        setIntValue("SklepBankId", value);
    }

    public void setCurrencyId(Integer value) {
        setIntValue("SklepWalId", value);
    }

    public void setPowShopAccountId(Integer value) {
        setIntValue("PowSklepKBId", value);
    }

    public void setWarehouseId(Integer value) {
        setIntValue("SklepMagId", value);
    }

    public void setAccountKBId(Integer value) {
        // When loadMetadata did not find the column, the value is dropped without any error, so
        // the caller cannot tell whether it was stored.
        if (hasKBIdColumn) {
            setIntValue("KBId", value);
        }
    }

    public void setPaymentKBId(Integer value) {
        if (!hasPaymentKBIdColumn) {
            return;
        }
        setIntValue("SklepKBIdOplat", value);
    }

    // te same pola pod nazwami z ReplicationService (KBId sklepu to SklepKBId, CentrKBId to KBId)
    public static boolean isTableExists() { return isLoaded(); }
    public void setAccountId(Integer v) { setBankAccountId(v); }
    public void setLinkedAccountId(Integer v) { setPowShopAccountId(v); }
    public void setFeeAccountId(Integer v) { setPaymentKBId(v); }
    /**
     * Goes to KBId, not SklepKBId; like setAccountKBId it does nothing when the KBId column is
     * absent.
     */
    public void setCentralAccountId(Integer v) { setAccountKBId(v); }

    private void populate(DataRecord record) {
        values = new HashMap();
        this.loadIntFlag("SklepId", record, false);
        this.loadIntFlag("SklepKBId", record, false);
        this.loadString("Nazwa", record);
        this.loadString("Numer", record);
        this.loadIntFlag("Domyslne", record, false);
        this.loadIntFlag("Typ", record, false);
        this.loadString("Sufix", record);
        this.loadIntFlag("SklepBankId", record, false);
        this.loadIntFlag("SklepWalId", record, false);
        this.loadInt("PowSklepKBId", record);
        this.loadInt("SklepMagId", record);
        this.loadIntFlag("Aktywne", record, false);
        this.loadDate("Zmiana", record);
        // Optional columns are read only when loadMetadata saw them, so a record loaded before
        // loadMetadata leaves these values out.
        if (hasKBIdColumn) {
            this.loadInt("KBId", record);
        }
        if (hasPaymentKBIdColumn) {
            this.loadInt("SklepKBIdOplat", record);
        }
        super.finishLoad();
    }

    // Updates the row when it already exists, otherwise inserts it
    public void save(boolean create, DbConnection dbConnection, boolean releaseOnExit)
            throws DbException {
        try {
            // With create set, a row keyed by shop and bank account id is looked up; with no bank
            // account id no query runs and the row is inserted. With create cleared the method
            // always inserts.
            if (create) {
                ArrayList arraylist = buildKeyParams(true, this.keyFields);
                String sql = "select SklepKBId from SklepKontoBankowe where SklepId=:dSklepId and SklepKBId = :dSklepKBId";
                boolean exists = false;
                if (getBankAccountId() != null) {
                    DataRecord dataRecord = DbUtil.queryRecord(dbConnection, sql, arraylist, null, false);
                    exists = dataRecord != null;
                }
                if (exists) {
                    // The update reuses the key parameter list built for the lookup, while the
                    // insert binds a full parameter list from buildParams(false).
                    String sqlExists = buildUpdateSql(true, this.tableName, this.keyFields, this.changeFields);
                    DbUtil.execute(dbConnection, sqlExists, arraylist, "", false);
                } else {
                    String sqlNotExists = buildInsertSql(this.tableName, this.changeFields, this.keyFields);
                    ArrayList arraylist1 = buildParams(false);
                    DbUtil.execute(dbConnection, sqlNotExists, arraylist1, "", false);
                }
            } else {
                String sqlNotExists = buildInsertSql(this.tableName, this.changeFields, this.keyFields);
                ArrayList arraylist1 = buildParams(false);
                DbUtil.execute(dbConnection, sqlNotExists, arraylist1, "", false);
            }
            // Reached only when the write did not throw; the connection is still released in
            // finally when releaseOnExit is set.
            afterSave();
        } finally {
            if (releaseOnExit) {
                dbConnection.release();
            }
        }
    }

    @Override
    public Object clone() {
        // The no-argument constructor builds an empty instance, and then this instance's values
        // are copied into its map.
        ShopBankAccount shopbankaccount = new ShopBankAccount();
        super.copyValuesTo(shopbankaccount.values);
        return shopbankaccount;
    }
}
