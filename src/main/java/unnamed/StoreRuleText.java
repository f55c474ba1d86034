/*
 * Maps a SklepRegulaTekst row to a BaseEntity values map, reads it back and writes it. selectRows
 * returns all rows for a SklepId and SklepRegulaId pair as a list of entities. deleteRow removes
 * one row by all three columnNames, and save inserts directly or probes first and then updates or
 * inserts. Aliases expose the same fields and queries under a second set of names. checkTable can
 * also close the connection it was given.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreRuleText extends BaseEntity implements Cloneable {

    /**
     * Static; shared by all instances and written only by checkTable.
     */
    private static boolean tableExists = false;
    private String[] columnNames = new String[]{"SklepId", "SklepRegulaId", "Znaczenie"};
    private String[] extraColumns = new String[0];
    /**
     * Static here, so checkTable and save both use the same table name.
     */
    private static String tableName = "SklepRegulaTekst";

    public static boolean getTableExists() {
        return tableExists;
    }

    /**
     * The second parameter decides whether aConnection is closed after the check;
     * DbUtil.tableExists is always given false.
     */
    public static void checkTable(DbConnection aConnection, boolean close) {
        try {
            tableExists = DbUtil.tableExists(tableName, aConnection, false);
        } finally {
            // In finally, so the connection is closed when asked even if tableExists throws.
            if (close) {
                aConnection.close();
            }
        }

    }

    public StoreRuleText() {
        fillFromRow(new ResultMap());
    }

    public StoreRuleText(DataRecord aRec) {
        fillFromRow(aRec);
    }

    /**
     * Set the "SklepId"
     *
     * @param aSklepId Integer to set
     */
    public void setSklepId(Integer aSklepId) {

        setValue("SklepId", aSklepId);

    }

    /**
     * Get the SklepId
     *
     * @return int
     */
    public int getSklepId() {
        // Unboxes the result of getInteger into an int.
        return getInteger("SklepId");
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
     * Get the SklepRegulaId
     *
     * @return int
     */
    public int getSklepRegulaId() {
        return getInteger("SklepRegulaId");
    }

    /**
     * Get the Znaczenie
     *
     * @return int
     */
    public int getZnaczenie() {
        // Znaczenie has no setter here, so it comes only from a loaded record or a clone.
        return getInteger("Znaczenie");
    }


    // te same pola i zapytania pod nazwami z ReplicationService
    public static boolean isAvailable() { return getTableExists(); }
    /**
     * The aliases forward to the Sklep-named accessors and static helpers, so both spellings share
     * the same entries and SQL.
     */
    public int getShopId() { return getSklepId(); }
    public void setShopId(Integer v) { setSklepId(v); }
    public int getRuleId() { return getSklepRegulaId(); }
    public void setRuleId(Integer v) { setSklepRegulaId(v); }
    public int getMeaning() { return getZnaczenie(); }
    /**
     * Unlike the cursor-returning selectForRule of StoreRuleGoods and StoreRuleParam, this one
     * returns the loaded list from selectRows.
     */
    public static ArrayList selectForRule(DbConnection c, int sklepId, int sklepRegulaId, boolean close) throws DbException { return selectRows(c, sklepId, sklepRegulaId, close); }
    public static void delete(DbConnection c, int sklepId, int sklepRegulaId, int znaczenie, boolean close) throws DbException { deleteRow(c, sklepId, sklepRegulaId, znaczenie, close); }

    private void fillFromRow(DataRecord aRec) {
        // A fresh map replaces earlier values; Tekst is loaded with loadText and an extra true
        // argument, and afterLoad is called last.
        values = new HashMap();

        loadInteger("SklepId", aRec);
        loadInteger("SklepRegulaId", aRec);
        loadInteger("Znaczenie", aRec);

        loadText("Tekst", aRec, true);

        super.afterLoad();

    }

    /**
     * Reads every matching row into a new StoreRuleText and returns them in cursor order; an empty
     * result gives an empty list. Example: selectRows(c, 1, 5, true) returns the rows with SklepId
     * 1 and SklepRegulaId 5, then closes c.
     */
    public static ArrayList selectRows(DbConnection aConnection, int aSklepId, int aSklepRegulaId, boolean aCloseConnection) throws DbException {

        ArrayList aRr = new ArrayList();

        try {

            String aQry = "select * from SklepRegulaTekst where SklepId = :dSklepId " +
                    "and SklepRegulaId= :dSklepRegulaId";
            ArrayList aParams = DbUtil.newParams();
            aParams.add(DbUtil.createParam("dSklepId", aSklepId));
            aParams.add(DbUtil.createParam("dSklepRegulaId", aSklepRegulaId));

            // close is false so that only the finally block decides whether the connection is
            // closed.
            ResultCursor aCursor = DbUtil.query(aConnection, aQry, aParams, (QueryOptions) null, false);
            DataRecord aRec;
            StoreRuleText aSrt = null;
            while (aCursor.next()) {

                aRec = aCursor.getRecord();

                aSrt = new StoreRuleText(aRec);

                aRr.add(aSrt);
            }

            aCursor.close();
        } catch (Throwable e) {
            // Any Throwable, including a runtime error, reaches the caller as a DbException that
            // keeps the message and cause.
            throw new DbException(e.getMessage(), e);
        } finally {
            if (aCloseConnection) {
                aConnection.close();
            }
        }

        return aRr;


    }

    /**
     * All three columns must match. The statement leaves the connection open, and the finally
     * block closes it when aCloseConnection is true; any Throwable is rethrown as a DbException.
     */
    public static void deleteRow(DbConnection aConnection, int aSklepId, int aSklepRegulaId, int aZnaczenie, boolean aCloseConnection)
            throws DbException {

        try {
            String aQry = "delete from SklepRegulaTekst where SklepId = :dSklepId and " +
                    "SklepRegulaId = :dSklepRegulaId and Znaczenie = :dZnaczenie";

            ArrayList aParams = DbUtil.newParams();
            aParams.add(DbUtil.createParam("dSklepId", aSklepId));
            aParams.add(DbUtil.createParam("dSklepRegulaId", aSklepRegulaId));
            aParams.add(DbUtil.createParam("dZnaczenie", aZnaczenie));

            DbUtil.execute(aConnection, aQry, aParams, "", false);

        } catch (Throwable e) {
            // Wraps everything thrown, so callers only have to handle DbException.
            throw new DbException(e.getMessage(), e);
        } finally {
            if (aCloseConnection) {
                aConnection.close();
            }
        }

    }


    /**
     * Without aCheckExists it inserts at once. With it, it probes the three columnNames and
     * updates on a hit or inserts on a miss. afterSave follows only success, and aConnection is
     * closed in finally when aWithBlobs is true, even on failure.
     */
    public void save(boolean aCheckExists, DbConnection aConnection, boolean aWithBlobs) throws DbException {

        try {

            if (aCheckExists) {
                String aQry = "select SklepRegulaId from " + tableName +
                        " WHERE SklepId = :dSklepId and SklepRegulaId = :dSklepRegulaId and " +
                        "Znaczenie = :dZnaczenie";

                ArrayList aParams = buildParams(false);
                boolean aExists = false;

                // A non-null first row means a match; close is false so the same connection runs
                // the update or insert.
                if ( DbUtil.queryFirst(aConnection, aQry, aParams, null,false) != null) {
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
        // A new instance gives the clone its own values map, which copyValuesTo fills with this
        // entity's entries.
        StoreRuleText aClone = new StoreRuleText();
        super.copyValuesTo(aClone.values);
        return aClone;
    }
}
