/*
 * Maps rows of SklepKontrOpis, where one store contractor can hold several Tekst entries told
 * apart by Znaczenie, so the key is SklepId, SklepKontrId and Znaczenie together. Static methods
 * read every entry for a contractor as a cursor or delete a single entry, and save writes one
 * entry back through BaseEntity's update and insert builders.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreContractorDescription extends BaseEntity implements  Cloneable {
    private String[] keyFields;
    private String tableName;

    /**
     * Returns the cursor without reading or closing it, leaving both to the caller; suppressErrors
     * is handed to DbUtil.query instead of being used here to close the connection.
     */
    public static ResultCursor findByStoreAndContractor(DbConnection connection, int sklepId, int kontrId, boolean suppressErrors) {
        String sql = "select * from SklepKontrOpis where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
        ArrayList values = DbUtil.newParamList();
        values.add(DbUtil.param("dSklepId", sklepId));
        values.add(DbUtil.param("dSklepKontrId", kontrId));
        return DbUtil.query(connection, sql, values, (QueryOptions)null, suppressErrors);
    }
    /**
     * Deletes only rows matching all three key values; suppressErrors is forwarded to
     * DbUtil.execute rather than handled here.
     */
    public static void deleteByKeys(DbConnection connection, int sklepId, int sklepKontrId, int znaczenie, boolean suppressErrors) throws DbException {
        String sql = "delete from SklepKontrOpis where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId and Znaczenie = :dZnaczenie";
        ArrayList valuesList = DbUtil.newParamList();
        valuesList.add(DbUtil.param("dSklepId", sklepId));
        valuesList.add(DbUtil.param("dSklepKontrId", sklepKontrId));
        valuesList.add(DbUtil.param("dZnaczenie", znaczenie));
        DbUtil.execute(connection, sql, valuesList, "", suppressErrors);
    }

    public StoreContractorDescription() {
        this.keyFields = new String[]{"SklepId", "SklepKontrId", "Znaczenie"};
        this.tableName = "SklepKontrOpis";
        this.load(new ResultMap());
    }

    public StoreContractorDescription(DataRecord objJSON) {
        this.keyFields = new String[]{"SklepId", "SklepKontrId", "Znaczenie"};
        this.tableName = "SklepKontrOpis";
        this.load(objJSON);
    }

    public void setStoreId(int sklepId) {
        this.setValue("SklepId", sklepId);
    }
    public void setContractorId(int sklepKontrId) {
        this.setValue("SklepKontrId", sklepKontrId);
    }
    public int getMeaning() {
        return this.getInteger("Znaczenie");
    }


    // te same pola i zapytania pod nazwami z ReplicationService
    public void setShopId(int sklepId) { setStoreId(sklepId); }
    public void setShopContractorId(int sklepKontrId) { setContractorId(sklepKontrId); }
    public static ResultCursor query(DbConnection c, int sklepId, int sklepKontrId, boolean close) { return findByStoreAndContractor(c, sklepId, sklepKontrId, close); }
    public static void delete(DbConnection c, int sklepId, int sklepKontrId, int znaczenie, boolean close) throws DbException { deleteByKeys(c, sklepId, sklepKontrId, znaczenie, close); }

    /**
     * Resets the map, loads the three key columns and Tekst, and runs finishLoad last.
     */
    private void load(DataRecord objRecord) {
        this.data = new HashMap<String, StringBuffer>();
        this.loadField("SklepId", objRecord);
        this.loadField("SklepKontrId", objRecord);
        this.loadField("Znaczenie", objRecord);
        this.loadString("Tekst", objRecord);
        super.finishLoad();
    }
    /**
     * Passes an empty change-field array to both builders. With existing true it looks for the
     * full three-part key and updates when found, otherwise inserts; with existing false it
     * inserts. The connection is closed in finally when suppressErrors is true.
     */
    public void save(boolean existing, DbConnection connection, boolean suppressErrors) throws DbException {
        try {
            ArrayList keyFieldValuesList;
            if (existing) {
                keyFieldValuesList = this.buildParams(true);
                String existingIdSql = "select SklepKontrId from " + this.tableName + " where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId and Znaczenie = :dZnaczenie";
                boolean skipSave = false;
                if (DbUtil.queryOne(connection, existingIdSql, keyFieldValuesList, null, false) != null) {
                    skipSave = true;
                }

                if (skipSave) {
                    String sql = this.buildUpdate(true, this.tableName, this.keyFields, new String[0]);
                    DbUtil.execute(connection, sql, keyFieldValuesList, "", false);
                } else {
                    String sql = this.buildInsert(this.tableName, new String[0]);
                    // Replaces the key-only parameters with the full set built by
                    // buildParams(false) for the insert.
                    keyFieldValuesList = this.buildParams(false);
                    DbUtil.execute(connection, sql, keyFieldValuesList, "", false);
                }
            } else {
                String sql = this.buildInsert(this.tableName, new String[0]);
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
        // The copy starts empty and copyInto fills its map with this entry's values.
        StoreContractorDescription cloned = new StoreContractorDescription();
        super.copyInto(cloned.data);
        return cloned;
    }

}
