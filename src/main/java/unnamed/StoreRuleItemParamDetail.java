/*
 * Maps a SklepRegulaPozParSzczeg row to a BaseEntity values map and writes it back. fillFromRow
 * loads it from a DataRecord or an empty ResultMap, and setters change ids. save inserts directly,
 * or probes the six columnNames first and then updates or inserts. deleteRow removes by SklepId
 * and SklepParId only. checkTable fills the shared tableExists flag that getTableExists returns.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreRuleItemParamDetail extends BaseEntity implements Cloneable {

    /**
     * Six columns the probe in save filters on; KolejnoscRegulaPar, Kolejnosc and Typ have no
     * setters, so they come only from a loaded record.
     */
    private String[] columnNames = new String[]{"SklepId", "SklepParId", "Kolejnosc", "SklepRegulaId", "Typ", "KolejnoscRegulaPar"};
    private String[] extraColumns = new String[0];
    private String tableName = "SklepRegulaPozParSzczeg";
    /**
     * Static; written only by checkTable and false before it runs.
     */
    private static boolean tableExists = false;

    public static boolean getTableExists() {
        return tableExists;
    }

    public static void checkTable(DbConnection aConnection, boolean aRetry) {
        tableExists = DbUtil.tableExists("SklepRegulaPozParSzczeg", aConnection, aRetry);
    }

    /**
     * Filters on two columns, so every row with that SklepId and SklepParId goes, whatever its
     * Kolejnosc, Typ or KolejnoscRegulaPar. Example: deleteRow(c, 4, 9, true) removes all rows for
     * 4 and 9, then asks DbUtil.execute to close the connection.
     */
    public static void deleteRow(DbConnection aConnection, int aSklepId, int aSklepParId, boolean aCloseConnection) throws DbException {

        String aQry = "delete from SklepRegulaPozParSzczeg where SklepId = :dSklepId and " +
                "SklepParId = :dSklepParId";

        ArrayList aParams = DbUtil.newParams();
        aParams.add(DbUtil.createParam("dSklepId", aSklepId));
        aParams.add(DbUtil.createParam("dSklepParId", aSklepParId));

        DbUtil.execute(aConnection, aQry, aParams, "", aCloseConnection);


    }

    public StoreRuleItemParamDetail() {
        fillFromRow(new ResultMap());
    }

    public StoreRuleItemParamDetail(DataRecord aRec) {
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
     * Set the "SklepParId"
     *
     * @param aSklepParId Integer to set
     */
    public void setSklepParId(Integer aSklepParId) {

        setValue("SklepParId", aSklepParId);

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
     * Set the "CentrRegulaId"
     *
     * @param aCentrRegulaId Integer to set
     */
    public void setCentrRegulaId(Integer aCentrRegulaId) {

        // CentrRegulaId is loaded and settable but not in columnNames, so the probe in save
        // ignores it.
        setValue("CentrRegulaId", aCentrRegulaId);

    }


    private void fillFromRow(DataRecord aRec) {
        // Replaces the map before loading; the numeric Wartosc1 to Wartosc4, the text Tekst and
        // the integer Opcja1 and Opcja2 are loaded besides the key columns.
        values = new HashMap();

        loadInteger("SklepId", aRec);
        loadInteger("SklepParId", aRec);
        loadInteger("Kolejnosc", aRec);
        loadInteger("SklepRegulaId", aRec);
        loadInteger("Typ", aRec);
        loadInteger("KolejnoscRegulaPar", aRec);
        loadInteger("CentrRegulaId", aRec);
        loadNumber("Wartosc1", aRec);
        loadNumber("Wartosc2", aRec);
        loadNumber("Wartosc3", aRec);
        loadNumber("Wartosc4", aRec);

        loadText("Tekst", aRec);
        loadInteger("Opcja1", aRec);
        loadInteger("Opcja2", aRec);

        super.afterLoad();

    }



    /**
     * Inserts at once when aCheckExists is false; otherwise probes on the six columnNames and
     * updates on a hit or inserts on a miss. afterSave follows only success, and the finally block
     * closes aConnection whenever aWithBlobs is true, even after a failure.
     */
    public void save(boolean aCheckExists, DbConnection aConnection, boolean aWithBlobs) throws DbException {

        try {

            if (aCheckExists) {
                String aQry = "select SklepParId from " + tableName +
                        " where Sklepid = :dSklepId and SklepParId = :dSklepParId and " +
                        "Kolejnosc = :dKolejnosc and SklepRegulaId = :dSklepRegulaId and " +
                        "Typ = :dTyp and " +
                        "KolejnoscRegulaPar = :dKolejnoscRegulaPar";

                ArrayList aParams = buildParams(false);
                boolean aExists = false;


                // close is false so the probe leaves the connection open for the update or insert.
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
        StoreRuleItemParamDetail aClone = new StoreRuleItemParamDetail();
        super.copyValuesTo(aClone.values);
        return aClone;
    }
}
