/*
 * Maps a SklepRegulaPozDok row to a BaseEntity values map and writes it back. fillFromRow loads it
 * from a DataRecord or an empty ResultMap, and setters change the ids. save then inserts, or
 * probes the five columnNames first and updates or inserts. deleteRow removes rows by SklepId and
 * SklepDokId only. The static tableExists flag is filled by checkTable and read through
 * getTableExists or its alias isAvailable.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreRuleItemDoc extends BaseEntity implements Cloneable {

    /**
     * The five columns the probe in save filters on; Kolejnosc and Typ have no setters here, so
     * they come only from a loaded record.
     */
    private String[] columnNames = new String[]{"SklepId", "SklepDokId", "Kolejnosc", "SklepRegulaId", "Typ"};
    private String[] extraColumns = new String[0];
    private String tableName = "SklepRegulaPozDok";
    /**
     * Stays false until checkTable runs; one value is shared by all instances.
     */
    private static boolean tableExists = false;

    public static boolean getTableExists() {
        return tableExists;
    }

    public static void checkTable(DbConnection aConnection, boolean aRetry) {
        tableExists = DbUtil.tableExists("SklepRegulaPozDok", aConnection, aRetry);
    }

    /**
     * Matches on two columns only, so one call removes every row with that SklepId and SklepDokId,
     * whatever their Kolejnosc, SklepRegulaId or Typ. Example: deleteRow(c, 2, 15, true) clears
     * all rows where SklepId is 2 and SklepDokId is 15, and asks DbUtil.execute to close the
     * connection.
     */
    public static void deleteRow(DbConnection aConnection, int aSklepId, int aSklepDokId, boolean aCloseConnection) throws DbException {

        String aQry = "delete from SklepRegulaPozDok where SklepId = :dSklepId and " +
                "SklepDokId = :dSklepDokId";

        ArrayList aParams = DbUtil.newParams();
        aParams.add(DbUtil.createParam("dSklepId", aSklepId));
        aParams.add(DbUtil.createParam("dSklepDokId", aSklepDokId));

        DbUtil.execute(aConnection, aQry, aParams, "", aCloseConnection);

    }

    public StoreRuleItemDoc() {
        fillFromRow(new ResultMap());
    }

    public StoreRuleItemDoc(DataRecord aRec) {
        fillFromRow(aRec);
    }

    /**
     * Set the "SklepId"
     *
     * @param aSklepId Integer to set
     */
    public void setSklepId(Integer aSklepId) {

        // Takes an Integer, so a null can be stored as is, without boxing.
        setValue("SklepId", aSklepId);

    }


    /**
     * Set the "SklepDokId"
     *
     * @param aSklepDokId Integer to set
     */
    public void setSklepDokId(Integer aSklepDokId) {

        setValue("SklepDokId", aSklepDokId);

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

        // CentrRegulaId is loaded and settable but is not in columnNames, so the probe in save
        // does not filter on it.
        setValue("CentrRegulaId", aCentrRegulaId);

    }


    // te same zapytania pod nazwami z ReplicationService
    public static boolean isAvailable() { return getTableExists(); }
    /**
     * The aliases forward unchanged to getTableExists and deleteRow.
     */
    public static void delete(DbConnection c, int sklepId, int sklepDokId, boolean close) throws DbException { deleteRow(c, sklepId, sklepDokId, close); }

    private void fillFromRow(DataRecord aRec) {

        // The map is replaced before loading; Wartosc goes through loadNumber and Tekst through
        // loadText, alongside the integer columns.
        values = new HashMap();

        loadInteger("SklepId", aRec);
        loadInteger("SklepDokId", aRec);
        loadInteger("Kolejnosc", aRec);
        loadInteger("SklepRegulaId", aRec);
        loadInteger("Typ", aRec);
        loadInteger("CentrRegulaId", aRec);
        loadNumber("Wartosc", aRec);
        loadText("Tekst", aRec);

        super.afterLoad();

    }



    /**
     * Inserts at once when aCheckExists is false; otherwise runs the five-column probe and updates
     * on a hit or inserts on a miss. afterSave follows only a successful statement, and
     * aConnection is closed in finally whenever aWithBlobs is true, even after a failure.
     */
    public void save(boolean aCheckExists, DbConnection aConnection, boolean aWithBlobs) throws DbException {

        try {

            if (aCheckExists) {
                String aQry = "select SklepDokId from " + tableName +
                        " where Sklepid = :dSklepId and SklepDokId = :dSklepDokId and " +
                        "Kolejnosc = :dKolejnosc and SklepRegulaId = :dSklepRegulaId and " +
                        "Typ = :dTyp";

                ArrayList aParams = buildParams(false);
                boolean aExists = false;

                // The probe is run with close set to false so the same connection serves the
                // update or insert.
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
        // The clone starts from a new instance with its own map, into which copyValuesTo writes
        // this entity's values.
        StoreRuleItemDoc aClone = new StoreRuleItemDoc();
        super.copyValuesTo(aClone.values);
        return aClone;
    }
}
