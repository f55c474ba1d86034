/*
 * Maps rows of SklepKontoBankoweKontr, bank accounts attached to a shop contractor and keyed by
 * shop id and SklepKBKId. Static helpers read every account of one contractor into a map or delete
 * a single account. Instances are loaded from a record, edited through setters and written by
 * save, which probes for the key pair to choose between update and insert. loadMetadata only
 * records whether the table exists, in the static loaded flag that isLoaded and isAvailable
 * return. The one-line members near the end delegate to the main ones without changing their
 * behaviour.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopBankAccountContractor extends BaseEntity implements Cloneable {
    
    private static boolean loaded = false;
    private String[] keyFields = {"SklepId", "SklepKBKId"};
    /**
     * Empty, so save hands no columns beyond the keys to the update and insert builders as extra
     * fields.
     */
    private String[] extraFields = {};
    private String tableName = "SklepKontoBankoweKontr";

    public static boolean isLoaded() {
        return loaded;
    }

    /**
     * Returns a map from SklepKBKId to entity for the given shop and contractor; no matching rows
     * give an empty map. Any Throwable, whether from the database or not, is rethrown as a plain
     * Exception with the same message and the original as cause.
     */
    public static HashMap findByContractor(DbConnection dbConnection, int shopId, int contractorId, boolean releaseOnExit) throws Exception {
        HashMap accountHashMap = new HashMap();
        try {
            String sqlSelect = "select * from SklepKontoBankoweKontr where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
            ArrayList arraylist = DbUtil.newParams();
            arraylist.add(DbUtil.param("dSklepId", shopId));
            arraylist.add(DbUtil.param("dSklepKontrId", contractorId));
            ResultCursor resultCursor = DbUtil.query(dbConnection, sqlSelect, arraylist, (ResultHandler) null, releaseOnExit);
            while (resultCursor.next()) {
                DataRecord dataRecord = resultCursor.current();
                ShopBankAccountContractor shopbankaccountcontractor = new ShopBankAccountContractor(dataRecord);
                // Rows are keyed by their own SklepKBKId. With ids 3 and 7 the map gets keys 3 and
                // 7. A second row with id 3 would replace the first.
                accountHashMap.put(shopbankaccountcontractor.getBankAccountContractorId(), shopbankaccountcontractor);
            }
            resultCursor.close();
        } catch (Throwable throwable) {
            throw new Exception(throwable.getMessage(), throwable);
        } finally {
            if (releaseOnExit) {
                dbConnection.release();
            }
        }
        return accountHashMap;
    }

    /**
     * Unlike ShopBankAccount, the release flag is also handed to tableExists. A failure is
     * printed, and loaded keeps its previous value because the assignment never happens.
     */
    public static void loadMetadata(DbConnection dbConnection, boolean releaseOnExit) {
        try {
            loaded = DbUtil.tableExists("SklepKontoBankoweKontr", dbConnection, releaseOnExit);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (releaseOnExit) {
                dbConnection.release();
            }
        }
    }

    /**
     * Deletes the rows matching the shop id and account id pair. Whether the connection is
     * released is left to DbUtil.execute through releaseOnExit, since there is no finally block
     * here.
     */
    public static void deleteContractorAccount(DbConnection dbConnection, int shopId, int accountId, boolean releaseOnExit) throws DbException {
        String sqlDelete = "delete from SklepKontoBankoweKontr where SklepId = :dSklepId and SklepKBKId = :dSklepKBKId";
        ArrayList arraylist = DbUtil.newParams();
        arraylist.add(DbUtil.param("dSklepId", shopId));
        arraylist.add(DbUtil.param("dSklepKBKId", accountId));
        DbUtil.execute(dbConnection, sqlDelete, arraylist, "", releaseOnExit);
    }

    public ShopBankAccountContractor() {
        super();
        this.populate(new ResultMap());
    }

    public ShopBankAccountContractor(DataRecord record) {
        this.populate(record);
    }

    public void setShopId(Integer value) {
        setIntValue("SklepId", value);
    }

    public Integer getShopId() {
        return getIntValue("SklepId");
    }

    public void setBankAccountContractorId(Integer value) {
        setIntValue("SklepKBKId", value);
    }

    public Integer getBankAccountContractorId() {
        return getIntValue("SklepKBKId");
    }

    public void setContractorId(Integer value) {
        setIntValue("SklepKontrId", value);
    }

    public void setBankId(Integer value) {
        setIntValue("SklepBankId", value);
    }

    public void setCurrencyId(Integer value) {
        setIntValue("SklepWalId", value);
    }

    public void setPowBankAccountContractorId(Integer value) {
        setIntValue("PowSklepKBKId", value);
    }

    // te same pola i zapytania pod nazwami z ReplicationService (KBKId sklepu to SklepKBKId)
    public static boolean isAvailable() { return isLoaded(); }
    public void setShopContractorId(Integer v) { setContractorId(v); }
    public void setAccountId(Integer v) { setBankAccountContractorId(v); }
    public Integer getAccountId() { return getBankAccountContractorId(); }
    public void setParentAccountId(Integer v) { setPowBankAccountContractorId(v); }
    /**
     * Delegates straight to findByContractor, so close has the same meaning as releaseOnExit
     * there.
     */
    public static HashMap loadMap(DbConnection c, int shopId, int contractorId, boolean close) throws Exception { return findByContractor(c, shopId, contractorId, close); }
    public static void delete(DbConnection c, int shopId, int accountId, boolean close) throws DbException { deleteContractorAccount(c, shopId, accountId, close); }

    /**
     * No Zmiana column is read here. KBKId and WykazVat are loaded although no setter in this
     * class changes them.
     */
    private void populate(DataRecord record) {
        values = new HashMap();
        this.loadInt("SklepId", record);
        this.loadInt("SklepKBKId", record);
        this.loadInt("KBKId", record);
        this.loadString("Nazwa", record);
        this.loadString("Numer", record);
        this.loadIntFlag("Domyslne", record, false);
        this.loadIntFlag("Typ", record, false);
        this.loadInt("SklepKontrId", record);
        this.loadInt("SklepBankId", record);
        this.loadIntFlag("SklepWalId", record, false);
        this.loadInt("PowSklepKBKId", record);
        this.loadInt("WykazVat", record);
        this.loadIntFlag("Aktywne", record, false);
        super.finishLoad();
    }

    // Updates the row when it already exists, otherwise inserts it
    public void save(boolean create, DbConnection dbConnection, boolean releaseOnExit) throws DbException {
        try {
            // The existence lookup runs even when SklepKBKId is null, unlike in ShopBankAccount;
            // when no row comes back the record is inserted.
            if (create) {
                ArrayList arraylist = buildKeyParams(true, this.keyFields);
                String sqlSelect = "select SklepKBKId from SklepKontoBankoweKontr where SklepId = :dSklepId and SklepKBKId = :dSklepKBKId";
                boolean exists = false;
                DataRecord dataRecord = DbUtil.queryRecord(dbConnection, sqlSelect, arraylist, null, false);
                exists = dataRecord != null;
                if (exists) {
                    String sqlExists = buildUpdateSql(true, this.tableName, this.keyFields, this.extraFields);
                    DbUtil.execute(dbConnection, sqlExists, arraylist, "", false);
                } else {
                    String sqlNotExists = buildInsertSql(this.tableName, this.extraFields, this.keyFields);
                    // The key-only list from the lookup is replaced, because the insert binds a
                    // full parameter list.
                    arraylist = buildParams(false);
                    DbUtil.execute(dbConnection, sqlNotExists, arraylist, "", false);
                }
            } else {
                String sqlNotExists = buildInsertSql(this.tableName, this.extraFields, this.keyFields);
                ArrayList arraylist2 = buildParams(false);
                DbUtil.execute(dbConnection, sqlNotExists, arraylist2, "", false);
            }
            // Runs only after a write that did not throw; finally still releases the connection on
            // failure when asked.
            afterSave();
        } finally {
            if (releaseOnExit) {
                dbConnection.release();
            }
        }
    }

    @Override
    public Object clone() {
        // The no-argument constructor gives an empty instance, and then this instance's values are
        // copied into its map.
        ShopBankAccountContractor shopbankaccountcontractor = new ShopBankAccountContractor();
        super.copyValuesTo(shopbankaccountcontractor.values);
        return shopbankaccountcontractor;
    }
}
