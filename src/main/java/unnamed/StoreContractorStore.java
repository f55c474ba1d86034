/*
 * Maps rows of SklepKontrSklep, keyed by SklepId and SklepKontrId, holding a store number, role,
 * serial number and several date fields. checkExists sets a static flag for whether the table is
 * present, and the key list and table name are static, fixed once by the static initializer.
 * Static finders and deleters wrap any failure in an Exception, and save writes the map back as an
 * update or an insert.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreContractorStore extends BaseEntity {
    private static boolean exists;
    private static String[] keyFields;
    private static String tableName;

    static {
        exists = false;
        keyFields = new String[]{"SklepId", "SklepKontrId"};
        tableName = "SklepKontrSklep";
    }

    public static boolean isExists() {
        return exists;
    }

    /**
     * Any Throwable is printed, leaving exists at its earlier value; source is still closed when
     * suppressErrors is true.
     */
    public static void checkExists(DbConnection source, boolean suppressErrors) {
        try {
            exists = DbUtil.tableExists(tableName, source, false);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (suppressErrors) {
                source.close();
            }

        }

    }

    /**
     * Returns null when no row matches; any Throwable, errors included, is rethrown as an
     * Exception with the same message. The finally block closes the connection even after the
     * return inside try.
     */
    public static StoreContractorStore findByKeys(DbConnection connection, int sklepId, int sklepKontrId, boolean suppressErrors) throws Exception {
        try {
            StoreContractorStore result = null;
            ArrayList values = DbUtil.newParamList();
            String sql = "select * from SklepKontrSklep where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
            values.add(DbUtil.param("dSklepId", sklepId));
            values.add(DbUtil.param("dSklepKontrId", sklepKontrId));
            DataRecord record = DbUtil.queryOne(connection, sql, values, null, false);
            if (record != null) {
                result = new StoreContractorStore(record);
            }

            return result;
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (suppressErrors) {
                connection.close();
            }

        }

    }

    /**
     * Failures are wrapped as in findByKeys; DbUtil.execute is called with false, so closing the
     * connection depends only on suppressErrors here.
     */
    public static void deleteByKeys(DbConnection connection, int sklepId, int sklepKontrId, boolean suppressErrors) throws Exception {
        try {
            ArrayList values = DbUtil.newParamList();
            String sql = "delete from SklepKontrSklep where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
            values.add(DbUtil.param("dSklepId", sklepId));
            values.add(DbUtil.param("dSklepKontrId", sklepKontrId));
            DbUtil.execute(connection, sql, values, "", false);
        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (suppressErrors) {
                connection.close();
            }

        }

    }

    public StoreContractorStore() {
        this.load(new ResultMap());
    }

    public StoreContractorStore(DataRecord objJSON) {
        this.load(objJSON);
    }

    public void setStoreId(Integer sklepId) {
        this.setValue("SklepId", sklepId);
    }

    public void setContractorId(Integer sklepKontrId) {
        this.setValue("SklepKontrId", sklepKontrId);
    }

    public void setWarehouseId(Integer sklepMagId) {
        this.setValue("SklepMagId", sklepMagId);
    }


    public void setCountryCode(String kodKraju) {
        this.setValue("KodKraju", kodKraju);
    }

    // te same pola i zapytania pod nazwami z ReplicationService (SklepId rekordu sklepu to SklepKontrId)
    public static boolean isAvailable() { return isExists(); }
    public void setShopId(Integer sklepId) { setStoreId(sklepId); }
    public void setOtherShopId(Integer sklepKontrId) { setContractorId(sklepKontrId); }
    public static StoreContractorStore find(DbConnection c, int sklepId, int sklepKontrId, boolean close) throws Exception { return findByKeys(c, sklepId, sklepKontrId, close); }
    public static void delete(DbConnection c, int sklepId, int sklepKontrId, boolean close) throws Exception { deleteByKeys(c, sklepId, sklepKontrId, close); }

    /**
     * DataBO and OkrZamkniety go through the three-argument loadDateNullable with true, while the
     * other dates use loadDate.
     */
    private void load(DataRecord objRecord) {
        this.data = new HashMap<String, StringBuffer>();
        this.loadField("SklepId", objRecord);
        this.loadField("SklepKontrId", objRecord);
        this.loadField("SklepMagId", objRecord);
        this.loadField("NrSklepu", objRecord);
        this.loadString("NrSeryjny", objRecord);
        this.loadField("Rola", objRecord);
        this.loadField("PelnyImport", objRecord);
        this.loadDate("PotwEksport", objRecord);
        this.loadDate("OstImport", objRecord);
        this.loadDate("WymImport", objRecord);
        this.loadDate("OstEksport", objRecord);
        this.loadDateNullable("DataBO", objRecord, true);
        this.loadField("KolejnyWDniuBO", objRecord);
        this.loadString("KodKraju", objRecord);
        this.loadDateNullable("OkrZamkniety", objRecord, true);
        super.finishLoad();
    }

    /**
     * No change fields are passed. With existing true it looks up the key pair and updates when
     * found, otherwise inserts; with existing false it inserts. afterSave runs only after a write
     * that did not throw, and the connection is closed in finally when suppressErrors is true.
     */
    public void save(boolean existing, DbConnection connection, boolean suppressErrors) throws DbException {
        try {
            ArrayList keyFieldValuesList;
            if (existing) {
                keyFieldValuesList = this.buildParams(true);
                String existingIdSql = "select SklepId from " + tableName + " where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
                boolean skipSave = false;
                if (DbUtil.queryOne(connection, existingIdSql, keyFieldValuesList, null, false) != null) {
                    skipSave = true;
                }

                if (skipSave) {
                    String sql = this.buildUpdate(true, tableName, keyFields, new String[0]);
                    DbUtil.execute(connection, sql, keyFieldValuesList, "", false);
                } else {
                    // Both inserts pass the static key list as a third argument to buildInsert,
                    // along with an empty change-field array.
                    String sql = this.buildInsert(tableName, new String[0], keyFields);
                    keyFieldValuesList = this.buildParams(false);
                    DbUtil.execute(connection, sql, keyFieldValuesList, "", false);
                }
            } else {
                String sql = this.buildInsert(tableName, new String[0], keyFields);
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
        // The copy starts from an empty record and copyInto fills it with this row's values.
        StoreContractorStore cloned = new StoreContractorStore();
        super.copyInto(cloned.data);
        return cloned;
    }
}
