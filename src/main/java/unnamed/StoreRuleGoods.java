/*
 * Maps one SklepRegulaTowar row to a BaseEntity values map and writes it back. Both constructors
 * fill the map through fillFromRow, either from a DataRecord or from an empty ResultMap. Static
 * helpers select rows by SklepId and SklepRegulaId or delete one row by its four columnNames. save
 * either inserts directly or first probes for a matching row and then updates or inserts. The
 * static tableExists flag is written only by checkTable and is shared by all instances.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreRuleGoods extends BaseEntity implements Cloneable {

    /**
     * Static, so one value is shared by every instance; only checkTable writes it.
     */
    private static boolean tableExists = false;
    /**
     * The columns that both the existence probe in save and deleteRow filter on; handed to
     * buildUpdateSql and buildInsertSql.
     */
    private String[] columnNames = new String[]{"SklepId", "SklepRegulaId", "SklepTowId", "Znaczenie"};
    /**
     * Empty, so no columns beyond columnNames are passed to the SQL builders.
     */
    private String[] extraColumns = new String[0];
    private String tableName = "SklepRegulaTowar";

    public static void checkTable(DbConnection aConnection, boolean aRetry) {
        // Overwrites the flag on every call with the result of DbUtil.tableExists; aRetry is
        // passed through unchanged.
        tableExists = DbUtil.tableExists("SklepRegulaTowar", aConnection, aRetry);
    }

    public StoreRuleGoods() {
        // Running fillFromRow on an empty ResultMap still creates a new values map, so setters on
        // a fresh instance write into a map of its own.
        fillFromRow(new ResultMap());
    }

    public StoreRuleGoods(DataRecord aRec) {
        fillFromRow(aRec);
    }

    /**
     * Set the "SklepId"
     *
     * @param aSklepId int to set
     */
    public void setSklepId(int aSklepId) {

        // The int is boxed before it is stored, under the same key that getSklepId reads back.
        setValue("SklepId", Integer.valueOf(aSklepId));

    }

    /**
     * Get the SklepId
     *
     * @return int
     */
    public int getSklepId() {
        return getInteger("SklepId");
    }

    /**
     * Set the "SklepRegulaId"
     *
     * @param aSklepRegulaId int to set
     */
    public void setSklepRegulaId(int aSklepRegulaId) {

        setValue("SklepRegulaId", Integer.valueOf(aSklepRegulaId));

    }

    /**
     * Get the SklepRegulaId
     *
     * @return int
     */
    public int getSklepRegulaId() {
        return getInteger("SklepRegulaId");
    }

    /**
     * Set the "SklepTowId"
     *
     * @param aSklepTowId int to set
     */
    public void setSklepTowId(int aSklepTowId) {

        setValue("SklepTowId", Integer.valueOf(aSklepTowId));

    }

    /**
     * Get the SklepTowId
     *
     * @return int
     */
    public int getSklepTowId() {
        return getInteger("SklepTowId");
    }

    /**
     * Get the Znaczenie
     *
     * @return int
     */
    public int getZnaczenie() {
        // Znaczenie has no setter in this class, so it only gets a value from a loaded record or
        // from clone.
        return getInteger("Znaczenie");
    }


    private void fillFromRow(DataRecord aRec) {
        // A new map replaces any earlier values, so reloading starts clean; afterLoad is called
        // last, after every load.
        values = new HashMap();

        loadInteger("SklepId", aRec);
        loadInteger("SklepRegulaId", aRec);
        loadInteger("SklepTowId", aRec);
        loadInteger("Znaczenie", aRec);

        // Ilosc and Cena go through loadNumber rather than loadInteger; like Parametr, they are
        // loaded but are not among columnNames.
        loadNumber("Ilosc", aRec);
        loadNumber("Cena", aRec);

        loadInteger("Parametr", aRec);

        super.afterLoad();

    }

    // te same pola i zapytania pod nazwami z ReplicationService
    public int getShopId() { return getSklepId(); }
    /**
     * Each alias forwards to the Sklep-named accessor or static helper, so both spellings read and
     * write the same entries and run the same SQL.
     */
    public void setShopId(int v) { setSklepId(v); }
    public int getRuleId() { return getSklepRegulaId(); }
    public void setRuleId(int v) { setSklepRegulaId(v); }
    public int getGoodsId() { return getSklepTowId(); }
    public void setGoodsId(int v) { setSklepTowId(v); }
    public int getMeaning() { return getZnaczenie(); }
    public static ResultCursor selectForRule(DbConnection c, int sklepId, int sklepRegulaId, boolean close) { return selectRows(c, sklepId, sklepRegulaId, close); }
    public static void delete(DbConnection c, int sklepId, int sklepRegulaId, int sklepTowId, int znaczenie, boolean close) throws DbException { deleteRow(c, sklepId, sklepRegulaId, sklepTowId, znaczenie, close); }

    /**
     * Returns the ResultCursor from DbUtil.query, with aCloseConnection passed on as is. Example:
     * selectRows(c, 3, 7, false) binds dSklepId 3 and dSklepRegulaId 7 and yields every row with
     * those two values.
     */
    public static ResultCursor selectRows(DbConnection aConnection, int aSklepId, int aSklepRegulaId, boolean aCloseConnection) {
        String aQry = "select * from SklepRegulaTowar where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId";
        ArrayList aParams = DbUtil.newParams();
        aParams.add(DbUtil.createParam("dSklepId", aSklepId));
        aParams.add(DbUtil.createParam("dSklepRegulaId", aSklepRegulaId));

        return DbUtil.query(aConnection, aQry, aParams, (QueryOptions) null, aCloseConnection);

    }

    public static void deleteRow(DbConnection aConnection, int aSklepId, int aSklepRegulaId, int aSklepTowId, int aZnaczenie,
                                 boolean aCloseConnection) throws DbException {

        // All four values must match, so a row with the same SklepTowId but a different Znaczenie
        // is left in place.
        String aQry = "delete from SklepRegulaTowar where SklepId = :dSklepId and " +
                "SklepRegulaId = :dSklepRegulaId and SklepTowId = :dSklepTowId " +
                "and Znaczenie = :dZnaczenie";

        ArrayList aParams = DbUtil.newParams();
        aParams.add(DbUtil.createParam("dSklepId", aSklepId));
        aParams.add(DbUtil.createParam("dSklepRegulaId", aSklepRegulaId));
        aParams.add(DbUtil.createParam("dSklepTowId", aSklepTowId));
        aParams.add(DbUtil.createParam("dZnaczenie", aZnaczenie));

        DbUtil.execute(aConnection, aQry, aParams, "", aCloseConnection);


    }

    /**
     * With aCheckExists false it inserts at once. With true it probes on the four columnNames,
     * then updates on a hit or inserts on a miss. afterSave is reached only when no statement
     * threw. When aWithBlobs is true, the finally block closes aConnection even on failure, so
     * callers must not reuse it afterwards.
     */
    public void save(boolean aCheckExists, DbConnection aConnection, boolean aWithBlobs) throws DbException {

        try {

            if (aCheckExists) {
                String aQry = "select SklepRegulaId from " + tableName +
                        " where SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId and " +
                        "SklepTowId = :dSklepTowId and Znaczenie = :dZnaczenie";

                ArrayList aParams = buildParams(false);
                boolean aExists = false;
                // A non-null first row means a matching row exists; passing false keeps the
                // connection open for the update or insert that follows.
                if (DbUtil.queryFirst(aConnection, aQry, aParams, null, false)!=null) {

                    aExists = true;
                }



                if (aExists) {
                    String aUpdt = buildUpdateSql(true, tableName, columnNames, extraColumns);
                    // The update runs with the parameter list built for the probe, while each
                    // insert branch builds a fresh list.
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
        // A freshly constructed instance gives the clone its own values map, into which
        // copyValuesTo writes this entity's entries.
        StoreRuleGoods aClone = new StoreRuleGoods();
        super.copyValuesTo(aClone.values);
        return aClone;
    }
}
