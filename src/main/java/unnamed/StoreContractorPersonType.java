/*
 * Maps rows of SklepKthTypOs that link a store contractor to a person type, with the link itself
 * as the whole row. The table name, key list and empty change list are static and shared by all
 * instances, and exists, set by checkExists, records whether the table is present. Static methods
 * query or delete links for a contractor, and save only ever inserts, leaving an existing link
 * untouched.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreContractorPersonType extends BaseEntity implements Cloneable {
    private static boolean exists = false;
    private static String[] keyFields = new String[]{"Sklep", "SklepKontrId", "SklepTypOsId"};
    private static String[] noFields = new String[0];
    private static String tableName = "SklepKthTypOs";

    public static boolean isExists() {
        return exists;
    }

    /**
     * Passes suppressErrors straight to tableExists and has no try or finally, so this method does
     * not close source itself.
     */
    public static void checkExists(DbConnection source, boolean suppressErrors) {
        exists = DbUtil.tableExists(tableName, source, suppressErrors);
    }

    public StoreContractorPersonType() {
        this.load(new ResultMap());
    }

    public StoreContractorPersonType(DataRecord objJSON) {
        this.load(objJSON);
    }

    public void setStoreId(Integer sklepId) {
        this.setValue("SklepId", sklepId);
    }

    public void setContractorId(Integer sklepKontrId) {
        this.setValue("SklepKontrId", sklepKontrId);
    }

    public void setPersonTypeId(Integer sklepTypOsId) {
        this.setValue("SklepTypOsId", sklepTypOsId);
    }

    public Integer getPersonTypeId() {
        return this.getInteger("SklepTypOsId");
    }

    // te same pola i zapytania pod nazwami z ReplicationService
    public static boolean isAvailable() { return isExists(); }
    public static boolean isTableExists() { return isExists(); }
    public void setShopId(Integer sklepId) { setStoreId(sklepId); }
    public void setShopContractorId(Integer sklepKontrId) { setContractorId(sklepKontrId); }
    public Integer getShopPersonTypeId() { return getPersonTypeId(); }
    public static ResultCursor query(DbConnection c, int sklepId, int sklepKontrId, boolean close) { return findByStoreAndContractor(c, sklepId, sklepKontrId, close); }
    public static void delete(DbConnection c, int sklepId, int sklepKontrId, int sklepTypOsId, boolean close) throws DbException { deleteByKeys(c, sklepId, sklepKontrId, sklepTypOsId, close); }

    /**
     * Resets the map, loads the three id columns, then runs finishLoad.
     */
    private void load(DataRecord objRecord) {
        this.data = new HashMap<String, StringBuffer>();
        this.loadField("SklepId", objRecord);
        this.loadField("SklepKontrId", objRecord);
        this.loadField("SklepTypOsId", objRecord);
        super.finishLoad();
    }

    /**
     * Returns the cursor over every link for the store and contractor without reading or closing
     * it; suppressErrors goes to DbUtil.query.
     */
    public static ResultCursor findByStoreAndContractor(DbConnection connection, int sklepId, int sklepKontrId, boolean suppressErrors) {
        String sql = "select * from SklepKthTypOs where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
        ArrayList values = DbUtil.newParamList();
        values.add(DbUtil.param("dSklepId", sklepId));
        values.add(DbUtil.param("dSklepKontrId", sklepKontrId));
        return DbUtil.query(connection, sql, values, (QueryOptions)null, suppressErrors);
    }

    /**
     * The parameters are added in a different order from the placeholders in the SQL text; each
     * carries the name of its placeholder.
     */
    public static void deleteByKeys(DbConnection connection, int sklepId, int sklepKontrId, int sklepTypOsId, boolean suppressErrors) throws DbException {
        String sql = "delete from " + tableName + " where SklepId=:dSklepId and SklepTypOsId=:dSklepTypOsId and SklepKontrId = :dSklepKontrId";
        ArrayList values = DbUtil.newParamList();
        values.add(DbUtil.param("dSklepId", sklepId));
        values.add(DbUtil.param("dSklepKontrId", sklepKontrId));
        values.add(DbUtil.param("dSklepTypOsId", sklepTypOsId));
        DbUtil.execute(connection, sql, values, "", suppressErrors);
    }

    /**
     * Only inserts. With existing true it first checks for the three-part key and writes nothing
     * when the row is already there; otherwise, or with existing false, it inserts using the
     * static key list. afterSave runs in every case that did not throw.
     */
    public void save(boolean existing, DbConnection connection, boolean suppressErrors) throws DbException {
        try {
            ArrayList keyFieldValuesList;
            if (existing) {
                keyFieldValuesList = this.buildParams(true);
                String existingIdSql = "select SklepKontrId from " + tableName + " where SklepId=:dSklepId and SklepTypOsId=:dSklepTypOsId and SklepKontrId=:dSklepKontrId";
                boolean skipSave = false;
                if (DbUtil.queryOne(connection, existingIdSql, keyFieldValuesList, null, false) != null) {
                    skipSave = true;
                }

                if (!skipSave) {
                    String sql = this.buildInsert(tableName, noFields, keyFields);
                    keyFieldValuesList = this.buildParams(false);
                    DbUtil.execute(connection, sql, keyFieldValuesList, "", false);
                }
            } else {
                String sql = this.buildInsert(tableName, noFields, keyFields);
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

    @Override
    public Object clone() {
        // Builds an empty instance and copies this link's values into its map with copyInto.
        StoreContractorPersonType result = new StoreContractorPersonType();
        super.copyInto(result.data);
        return result;
    }

}
