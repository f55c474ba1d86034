/*
 * Maps a SklepRegulaParam row to a BaseEntity values map and writes it back. Instances are filled
 * by fillFromRow from a DataRecord or an empty ResultMap. Static helpers select all rows for a
 * SklepId and SklepRegulaId pair or delete one by all three columnNames. save inserts directly, or
 * probes first and then updates or inserts. Aliased methods expose the same fields and queries
 * under a second set of names.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreRuleParam extends BaseEntity implements Cloneable {

    /**
     * The three columns that deleteRow and the probe in save both match on.
     */
    private String[] columnNames = new String[]{"SklepId", "SklepRegulaId", "Znaczenie"};
    private String[] extraColumns = new String[0];
    private String tableName = "SklepRegulaParam";
    /**
     * Static; shared by all instances and written only by checkTable.
     */
    private static boolean tableExists = false;

    public static void checkTable(DbConnection aConnection, boolean aRetry) {
        tableExists = DbUtil.tableExists("SklepRegulaParam", aConnection, aRetry);
    }

    /**
     * Returns the cursor from DbUtil.query, passing aCloseConnection through. Example:
     * selectRows(c, 1, 5, false) yields every row with SklepId 1 and SklepRegulaId 5, across all
     * Znaczenie values.
     */
    public static ResultCursor selectRows(DbConnection aConnection, int aSklepId, int aSklepRegulaId, boolean aCloseConnection) {
        String aQry = "select * from SklepRegulaParam where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId";
        ArrayList aParams = DbUtil.newParams();
        aParams.add(DbUtil.createParam("dSklepId", aSklepId));
        aParams.add(DbUtil.createParam("dSklepRegulaId", aSklepRegulaId));

        return DbUtil.query(aConnection, aQry, aParams, (QueryOptions) null, aCloseConnection);


    }

    /**
     * All three values must match, so rows with the same SklepId and SklepRegulaId but another
     * Znaczenie stay.
     */
    public static void deleteRow(DbConnection aConnection, int aSklepId, int aSklepRegulaId, int aZnaczenie, boolean aCloseConnection) throws DbException {

        String aQry = "delete from SklepRegulaParam where SklepId = :dSklepId and " +
                "SklepRegulaId = :dSklepRegulaId and Znaczenie = :dZnaczenie";

        ArrayList aParams = DbUtil.newParams();
        aParams.add(DbUtil.createParam("dSklepId", aSklepId));
        aParams.add(DbUtil.createParam("dSklepRegulaId", aSklepRegulaId));
        aParams.add(DbUtil.createParam("dZnaczenie", aZnaczenie));

        DbUtil.execute(aConnection, aQry, aParams, "", aCloseConnection);

    }

    public StoreRuleParam() {
        fillFromRow(new ResultMap());
    }

    public StoreRuleParam(DataRecord aRec) {
        fillFromRow(aRec);
    }

    /**
     * Set the "SklepId"
     *
     * @param aSklepId Integer to set
     */
    public void setSklepId(Integer aSklepId) {

        // The Integer is stored as given, so null is kept.
        setValue("SklepId", aSklepId);


    }


    /**
     * Set the "SklepRegulaId"
     *
     * @param aSklepRegulaId Integer to set
     */
    public void setSklepRegulaId(Integer aSklepRegulaId) {

        setValue("SklepRegulaId", aSklepRegulaId);

    }


    /**
     * Get the Znaczenie
     *
     * @return int
     */
    public int getZnaczenie() {
        // No setter exists for Znaczenie here, so it only comes from a loaded record or a clone.
        return getInteger("Znaczenie");
    }



    // te same pola i zapytania pod nazwami z ReplicationService
    public void setShopId(Integer v) { setSklepId(v); }
    /**
     * The aliases forward unchanged to the Sklep-named setters, getZnaczenie, selectRows and
     * deleteRow.
     */
    public void setRuleId(Integer v) { setSklepRegulaId(v); }
    public int getMeaning() { return getZnaczenie(); }
    public static ResultCursor selectForRule(DbConnection c, int sklepId, int sklepRegulaId, boolean close) { return selectRows(c, sklepId, sklepRegulaId, close); }
    public static void delete(DbConnection c, int sklepId, int sklepRegulaId, int znaczenie, boolean close) throws DbException { deleteRow(c, sklepId, sklepRegulaId, znaczenie, close); }

    private void fillFromRow(DataRecord aRec) {
        // A fresh map replaces earlier values; Param1 is loaded as an integer and Param2 as text,
        // besides the three key columns, and afterLoad is called last.
        values = new HashMap();

        loadInteger("SklepId", aRec);
        loadInteger("SklepRegulaId", aRec);
        loadInteger("Znaczenie", aRec);
        loadInteger("Param1", aRec);
        loadText("Param2", aRec, true);

        super.afterLoad();

    }



    /**
     * Without aCheckExists it inserts at once. With it, it probes on the three columnNames, then
     * updates on a hit or inserts on a miss. afterSave runs only after a successful statement.
     * When aWithBlobs is true, aConnection is closed in finally even if a statement threw.
     */
    public void save(boolean aCheckExists, DbConnection aConnection, boolean aWithBlobs) throws DbException {

        try {

            if (aCheckExists) {
                String aQry = "select SklepRegulaId from " + tableName +
                        " where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId and Znaczenie = :dZnaczenie";

                ArrayList aParams = buildParams(false);

                boolean aExists = false;

                // A non-null first row means a match; close is false so the next statement can use
                // the same connection.
                if (DbUtil.queryFirst(aConnection, aQry, aParams, null, false)!=null) {


                    aExists = true;
                }



                if (aExists) {
                    String aUpdt = buildUpdateSql(true, tableName, columnNames, extraColumns);
                    DbUtil.execute(aConnection, aUpdt, aParams, "", false);

                } else {
                    String aQuery = buildInsertSql(tableName, extraColumns, columnNames);
                    DbUtil.execute(aConnection, aQuery, buildParams(false), "", false);

                }
            } else {
                String aQuery = buildInsertSql(tableName, extraColumns, columnNames);
                DbUtil.execute(aConnection, aQuery, buildParams(false), "", false);

            }
            afterSave();

        } finally {
            if (aWithBlobs) {
                aConnection.close();
            }
        }

    }


    @Override
    public Object clone() {
        // A new instance supplies the clone's own map, which copyValuesTo fills with this entity's
        // values.
        StoreRuleParam aClone = new StoreRuleParam();
        super.copyValuesTo(aClone.values);
        return aClone;
    }
}
