/*
 * Maps one row of the SklepKontoLoj table, keyed by SklepId and SklepKontoId, onto the field map
 * inherited from BaseEntity. Constructors fill that map through load, getters and setters read and
 * write it by column name, and save writes it back as an update or an insert depending on whether
 * a row with the same keys is found. Static finders run parameterised selects and wrap each
 * returned row in a new instance. Each database method closes the connection it was given when its
 * last flag is true, so callers that still need the connection must pass false.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreAccount extends BaseEntity implements Cloneable {
    /**
     * Shared by all instances; it starts false and is changed only by checkExists.
     */
    private static boolean exists;

    private String[] keyFields;
    private String[] changeFields;
    private String tableName;

    static {
        exists = false;
    }

    public DataRecord getRecord(){
        return super.getRecord(false);
    }
    /**
     * Stores the result of tableExists for SklepKontoLoj in exists. There is no catch, so a
     * failure leaves exists as it was and propagates, while the finally block still closes source
     * when suppressErrors is true.
     */
    public static void checkExists(DbConnection source, boolean suppressErrors) {
        try {
            exists = DbUtil.tableExists("SklepKontoLoj", source, false);
        } finally {
            if (suppressErrors) {
                source.close();
            }

        }

    }

    /**
     * Loading an empty ResultMap gives an instance with no row values; clone builds its copy
     * through this constructor before filling it.
     */
    public StoreAccount() {
        this.keyFields = new String[]{"SklepId", "SklepKontoId"};
        this.changeFields = new String[]{"Zmiana"};
        this.tableName = "SklepKontoLoj";
        this.load(new ResultMap());
    }

    public StoreAccount(DataRecord objRecord) {
        this.keyFields = new String[]{"SklepId", "SklepKontoId"};
        this.changeFields = new String[]{"Zmiana"};
        this.tableName = "SklepKontoLoj";
        this.load(objRecord);
    }

    public void setStoreId(Integer storeId) {
        this.setValue("SklepId", storeId);
    }

    public Integer getStoreId() {
        return this.getInteger("SklepId");
    }

    public void setStoreAccountId(Integer storeAccountId) {
        this.setValue("SklepKontoId", storeAccountId);
    }

    public Integer getStoreAccountId() {
        return this.getInteger("SklepKontoId");
    }

    public void setContractorId(Integer kontrId) {
        this.setValue("SklepKontrId", kontrId);
    }

    public Integer getContractorId() {
        return this.getInteger("SklepKontrId");
    }

    public int getActive() {
        return this.getInteger("Aktywne");
    }

    public void setAccountId(Integer kontoId) {
        this.setValue("KontoId", kontoId);
    }

    public Integer getAccountId() {
        return this.getInteger("KontoId");
    }

    /**
     * Replaces the whole field map first, so values set before a reload are dropped. Each loadX
     * call takes the named column from objRecord with the matching kind (plain, string, decimal,
     * date), and finishLoad runs last, once every field has been loaded.
     */
    private void load(DataRecord objRecord) {
        this.data = new HashMap<String, StringBuffer>();
        this.loadField("SklepId", objRecord);
        this.loadField("SklepKontoId", objRecord);
        this.loadField("SklepKontrId", objRecord);
        this.loadField("TypKonta", objRecord);
        this.loadField("Aktywne", objRecord);
        this.loadString("Nazwa", objRecord);
        this.loadDecimal("StanPocz", objRecord);
        this.loadDecimal("Stan", objRecord);
        this.loadDate("ZmianaStanu", objRecord);
        this.loadDate("Zmiana", objRecord);
        this.loadField("KontoId", objRecord);
        this.loadField("CentrKontoId", objRecord);
        super.finishLoad();
    }

    /**
     * With existing false this always inserts. With existing true it looks for a row with the same
     * SklepId and SklepKontoId and updates it when found, otherwise inserts. afterSave runs only
     * when the write returned without throwing.
     */
    public void save(boolean existing, DbConnection connection, boolean suppressErrors) throws DbException {
        try {
            ArrayList keyFieldValuesList;
            if (existing) {
                keyFieldValuesList = this.buildParams(true);
                String existingIdSql = "select SklepKontoId from " + this.tableName + " where SklepId = :dSklepId and SklepKontoId = :dSklepKontoId";
                boolean skipSave = false;
                // A null SklepKontoId skips the lookup and goes straight to the insert; skipSave
                // becomes true only when the key select returns a row, and true selects the update
                // branch.
                if (this.getStoreAccountId() != null && DbUtil.queryOne(connection, existingIdSql, keyFieldValuesList, null, false) != null) {
                    skipSave = true;
                }

                if (skipSave) {
                    String sql = this.buildUpdate(true, this.tableName, this.keyFields, this.changeFields);
                    DbUtil.execute(connection, sql, keyFieldValuesList, "", false);
                } else {
                    String sql = this.buildInsert(this.tableName, this.changeFields, this.keyFields);
                    // The key-only list built above is replaced with buildParams(false) for the
                    // insert.
                    keyFieldValuesList = this.buildParams(false);
                    DbUtil.execute(connection, sql, keyFieldValuesList, "", false);
                }
            } else {
                String sql = this.buildInsert(this.tableName, this.changeFields, this.keyFields);
                keyFieldValuesList = this.buildParams(false);
                DbUtil.execute(connection, sql, keyFieldValuesList, "", false);
            }

            this.afterSave();
        } finally {
            if (suppressErrors) {
                connection.close();
            }

        }

    }

    /**
     * The new instance starts from an empty record, and copyInto then fills its map with this
     * object's values.
     */
    @Override
    public Object clone() {
        StoreAccount cloned = new StoreAccount();
        super.copyInto(cloned.data);
        return cloned;
    }

    // te same pola i zapytania pod nazwami z ReplicationService
    public Integer getShopId() { return getStoreId(); }
    public void setShopId(Integer v) { setStoreId(v); }
    public Integer getShopAccountId() { return getStoreAccountId(); }
    public void setShopAccountId(Integer v) { setStoreAccountId(v); }
    public static StoreAccount find(DbConnection c, int sklepId, int sklepKontoId, boolean close) throws Exception { return findByKeys(c, sklepId, sklepKontoId, close); }
    public static ArrayList listForContractor(DbConnection c, int sklepId, int sklepKontrId, boolean close) throws Exception { return findByStoreAndContractor(c, sklepId, sklepKontrId, close); }

    /** Rodzaj konta (kolumna TypKonta). */
    public int getKind() {
        // Reads TypKonta as returned by getInteger; getKind is the alias name used alongside the
        // ReplicationService names above.
        return getInteger("TypKonta");
    }

    /** Stan konta (kolumna Stan). */
    public Money getAmount() {
        return getMoney("Stan");
    }

    /**
     * Returns null when no row matches both keys. A DbException is rethrown as a plain Exception
     * carrying the same message, with the original as its cause.
     */
    public static StoreAccount findByKeys(DbConnection connection, int sklepId, int sklepKontoId, boolean suppressErrors) throws Exception {
        StoreAccount result = null;
        StringBuffer sql = null;
        ArrayList valueList = null;
        DataRecord record = null;

        try {
            sql = new StringBuffer("select * from SklepKontoLoj where SklepId = :dSklepId and SklepKontoId = :dSklepKontoId");
            valueList = DbUtil.newParamList();
            valueList.add(DbUtil.param("dSklepId", sklepId));
            valueList.add(DbUtil.param("dSklepKontoId", sklepKontoId));
            record = DbUtil.queryOne(connection, sql.toString(), valueList, null, false);
            if (record != null) {
                result = new StoreAccount(record);
            }
        } catch (DbException e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (suppressErrors) {
                connection.close();
            }

        }

        return result;
    }

    /**
     * Builds one StoreAccount per row for the store and contractor pair; with no rows the result
     * is an empty list, not null. The cursor is read to the end and then closed before returning.
     */
    public static ArrayList findByStoreAndContractor(DbConnection connection, int sklepId, int kontrId, boolean suppressErrors) throws Exception {
        ArrayList result = new ArrayList();
        StringBuffer sql = null;
        ArrayList valuesList = null;
        ResultCursor cursor = null;

        try {
            sql = new StringBuffer("select * from SklepKontoLoj where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId");
            valuesList = DbUtil.newParamList();
            valuesList.add(DbUtil.param("dSklepId", sklepId));
            valuesList.add(DbUtil.param("dSklepKontrId", kontrId));
            cursor = DbUtil.query(connection, sql.toString(), valuesList, (QueryOptions) null, false);

            while (cursor.next()) {
                result.add(new StoreAccount(cursor.current()));
            }

            cursor.close();
        } catch (DbException e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (suppressErrors) {
                connection.close();
            }

        }

        return result;
    }
}
