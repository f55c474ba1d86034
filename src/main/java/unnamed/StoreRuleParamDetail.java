/*
 * Maps a SklepRegulaParSzczeg row to a BaseEntity values map, reads it back and writes it.
 * loadMapByStore selects all rows for a SklepId and SklepParId pair into a HashMap keyed by
 * getKey. deleteRow removes one row by all five key columns. save inserts directly, or probes
 * first and then updates or inserts. Failures in deleteRow and loadMapByStore are rewrapped, and
 * the connection is closed in finally when the caller asks for it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreRuleParamDetail extends BaseEntity implements Cloneable {

    /**
     * Static; written only by checkTable and read by getTableExists.
     */
    private static boolean tableExists = false;
    /**
     * Static, unlike the other rule entities, so every instance shares this one array; it feeds
     * getKey, the probe in save and the SQL builders.
     */
    private static String[] columnNames = new String[]{"SklepId", "SklepParId", "SklepRegulaId", "Kolejnosc", "Znaczenie"};
    private String[] extraColumns = new String[0];
    private String tableName = "SklepRegulaParSzczeg";


    public static boolean getTableExists() {
        return tableExists;
    }

    public static void checkTable(DbConnection aConnection, boolean aRetry) {
        tableExists = DbUtil.tableExists("SklepRegulaParSzczeg", aConnection, false);
    }

    /**
     * Built from the five columnNames, so two rows with equal values in all five produce the same
     * key.
     */
    public String getKey() {
        return buildKey(columnNames);
    }

    /**
     * Any Throwable becomes a plain Exception that keeps the message and cause. The statement
     * itself never closes the connection; closing is left to the finally block, so aConnection is
     * closed when aCloseConnection is true, on success or failure.
     */
    public static void deleteRow(DbConnection aConnection, int aSklepId, int aSklepParId, int aSklepRegulaId, int aKolejnosc,
                                 int aZnaczenie, boolean aCloseConnection) throws Exception {
        try {
            String aQry = "DELETE FROM SklepRegulaParSzczeg WHERE SklepId = :dSklepId and SklepParId = :dSklepParId " +
                    "AND Kolejnosc = :dKolejnosc AND SklepRegulaId = :dSklepRegulaId AND Znaczenie = :dZnaczenie";
            ArrayList aParams = DbUtil.newParams();
            aParams.add(DbUtil.createParam("dSklepId", aSklepId));
            aParams.add(DbUtil.createParam("dSklepParId", aSklepParId));
            aParams.add(DbUtil.createParam("dKolejnosc", aKolejnosc));
            aParams.add(DbUtil.createParam("dSklepRegulaId", aSklepRegulaId));
            aParams.add(DbUtil.createParam("dZnaczenie", aZnaczenie));

            DbUtil.execute(aConnection, aQry, aParams, "", false);

        } catch (Throwable e) {
            throw new Exception(e.getMessage(), e);
        } finally {
            if (aCloseConnection) {
                aConnection.close();
            }
        }
    }

    /**
     * Runs the select with close false, wraps each record in an entity and stores it under getKey.
     * A later row with the same key replaces an earlier one. The result is a HashMap, so callers
     * get no iteration order from it. Any Throwable is rethrown as DbException, and aConnection is
     * closed in finally when aCloseConnection is true.
     */
    public static HashMap loadMapByStore(int aSklepId, int aSklepParId, DbConnection aConnection, boolean aCloseConnection)
            throws DbException {

        HashMap aOutput = new HashMap();

        try {
            String aQry = "SELECT * FROM SklepRegulaParSzczeg WHERE SklepId = :dSklepId and " +
                    "SklepParId = :dSklepParId " +
                    "ORDER BY SklepRegulaId"
            ;

            ArrayList aParams = new ArrayList();
            aParams.add(DbUtil.createParam("dSklepId", aSklepId));
            aParams.add(DbUtil.createParam("dSklepParId", aSklepParId));

            // close is false here because the finally block decides whether to close the
            // connection.
            ResultCursor aCursor = DbUtil.query(aConnection, aQry, aParams, (QueryOptions) null, false);
            DataRecord aRec;
            StoreRuleParamDetail aSrpd;
            while (aCursor.next()) {

                aRec = aCursor.getRecord();

                aSrpd = new StoreRuleParamDetail(aRec);

                // Example: two rows that agree on SklepId, SklepParId, SklepRegulaId, Kolejnosc
                // and Znaczenie share one key, so only the second stays in the map.
                aOutput.put(aSrpd.getKey(), aSrpd);
            }

            aCursor.close();

        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (aCloseConnection) {
                aConnection.close();
            }
        }

        return aOutput;

    }

    public StoreRuleParamDetail() {
        fillFromRow(new ResultMap());
    }

    public StoreRuleParamDetail(DataRecord aRec) {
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
     * Returns the Integer from getInteger as is, unlike the int getters of StoreRuleGoods.
     */
    public Integer getSklepId() {
        return getInteger("SklepId");
    }

    /**
     * Set the "SklepParId"
     *
     * @param aSklepParId Integer to set
     */
    public void setSklepParId(Integer aSklepParId) {

        setValue("SklepParId", aSklepParId);

    }

    public Integer getSklepParId() {
        return getInteger("SklepParId");
    }

    /**
     * Set the "SklepRegulaId"
     *
     * @param aSklepRegulaId Integer to set
     */
    public void setSklepRegulaId(Integer aSklepRegulaId) {

        setValue("SklepRegulaId", aSklepRegulaId);

    }

    public Integer getSklepRegulaId() {
        return getInteger("SklepRegulaId");
    }

    /**
     * Get the Kolejnosc
     *
     * @return Integer
     */
    public Integer getKolejnosc() {
        return getInteger("Kolejnosc");
    }


    /**
     * Get the Znaczenie
     *
     * @return Integer
     */
    public Integer getZnaczenie() {
        return getInteger("Znaczenie");
    }


    private void fillFromRow(DataRecord aRec) {
        // A fresh map replaces earlier values. Param1 is loaded as an integer, Param2 as a number
        // and Param3 as text, besides the five key columns, and afterLoad is called last.
        values = new HashMap();

        loadInteger("SklepId", aRec);
        loadInteger("SklepParId", aRec);
        loadInteger("SklepRegulaId", aRec);
        loadInteger("Kolejnosc", aRec);
        loadInteger("Znaczenie", aRec);
        loadInteger("Param1", aRec);
        loadNumber("Param2", aRec);
        loadText("Param3", aRec);

        super.afterLoad();

    }

    /**
     * Inserts at once when aCheckExists is false. Otherwise it probes on the five columnNames,
     * then updates on a hit or inserts on a miss. afterSave follows only success, and aConnection
     * is closed in finally whenever aWithBlobs is true.
     */
    public void save(boolean aCheckExists, DbConnection aConnection, boolean aWithBlobs) throws DbException {

        try {

            if (aCheckExists) {

                ArrayList aParams = buildParams(false);
                boolean aExists = false;
                String aQry = "SELECT SklepParId FROM " + tableName +
                        " WHERE SklepId = :dSklepId and SklepParId = :dSklepParId " +
                        "AND SklepRegulaId = :dSklepRegulaId " +
                        "AND Kolejnosc = :dKolejnosc " +
                        "AND Znaczenie = :dZnaczenie";

                // A non-null first row means a match; close is false so the connection stays open
                // for the update or insert.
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
        // The clone gets its own values map from a new instance, filled by copyValuesTo.
        StoreRuleParamDetail aClone = new StoreRuleParamDetail();
        super.copyValuesTo(aClone.values);
        return aClone;
    }
}
