/*
 * Maps rows of SklepParagon keyed by SklepId and SklepParId, holding many amount, date and text
 * columns. Three static flags, set by loadFlags from the table's column names, decide whether
 * initFrom also copies Nip, GrupyGTU and PodmiotPowiazany. loadFlags must therefore run before any
 * records are built, or those columns are left out. save inserts the row or, in insert-or-update
 * mode, updates it when a row with the same key exists. Zmiana is left out of both statements, and
 * save returns whether the update path was taken.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ShopReceipt extends BaseEntity implements Cloneable {

    private String[] keyColumns = new String[]{
        "SklepId",
        "SklepParId"};

    private String receiptTable = "SklepParagon";

    /**
     * The three flags are static and start false; only loadFlags sets them.
     */
    private static boolean nipFlag = false;
    private static boolean groupGtuFlag = false;
    private static boolean relatedEntityFlag = false;

    /**
     * Flags are only ever switched on here and never reset to false. The checks use lowercase
     * names; for example, a set containing "nip" turns on nipFlag.
     */
    public static void loadFlags(DbConnection connection, boolean closeConn) {
        try {
            final HashSet columns = DbUtil.columnNames(connection, "SklepParagon", false);
            if (columns.contains("nip")) {
                nipFlag = true;
            }
            if (columns.contains("grupygtu")) {
                groupGtuFlag = true;
            }
            if (columns.contains("podmiotpowiazany")) {
                relatedEntityFlag = true;
            }
        } catch (DbException dex) {
            dex.printStackTrace();
        } finally {
            if (closeConn) {
                connection.release();
            }
        }
    }

    public ShopReceipt() {
        initFrom(new ResultMap());
    }

    public ShopReceipt(DataRecord rec) {
        initFrom(rec);
    }

    public void setShopId(int i) {
        setField("SklepId", i);
    }

    /**
     * Unboxes to int, so SklepId must be set.
     */
    public int getShopId() {
        return getInteger("SklepId");
    }

    public void setShopParId(int id) {
        setField("SklepParId", id);
    }

    public int getShopParId() {
        return getInteger("SklepParId");
    }

    public void setShopCashId(int i) {
        setField("SklepKasaId", i);
    }

    public DateTimeValue getDateTime() {
        return getDateTime("DataCzas");
    }

    public int getParType() {
        return getInteger("TypPar");
    }

    public String getCardCode() {
        return getText("KodKarty");
    }

    public void setCentrExportFk(int i) {
        setField("CentrEksportFK", i);
    }

    public void setShopWalId(Integer i) {
        setField("SklepWalId", i);
    }

    private void initFrom(DataRecord dr) {
        values = new HashMap();
        copyField("SklepId", dr);
        copyField("SklepParId", dr);
        copyField("SklepKasaId", dr);
        copyDateTime("DataCzas", dr);
        copyField("TypPar", dr);
        copyText("Kasjer", dr);
        copyText("CechyPar", dr);
        copyText("KodKarty", dr);
        copyField("Aktywny", dr);
        copyField("IloscPoz", dr);
        copyNumeric("Brutto", dr);
        copyNumeric("OpakZwr", dr);
        copyNumeric("OpakWyd", dr);
        copyNumeric("Rabat", dr);
        copyNumeric("Gotowka", dr);
        copyNumeric("Bony", dr);
        copyNumeric("Czek", dr);
        copyNumeric("Karta", dr);
        copyNumeric("InneFPlat", dr);
        copyDateTime("Zmiana", dr);
        copyNumeric("Waluty", dr);
        copyNumeric("Przelew", dr);
        copyNumeric("DodFPlat", dr);
        copyField("EksportFK", dr);
        copyField("CentrEksportFK", dr);
        copyField("SklepWalId", dr);
        copyNumeric("Kurs", dr);

        // cechy opcjonalne
        if (nipFlag) {
            // Each optional column is copied only when loadFlags found it; GrupyGTU and
            // PodmiotPowiazany pass an extra true argument.
            copyText("Nip", dr);
        } // nie ma
        if (groupGtuFlag) {
            copyText("GrupyGTU", dr, true);
        } // nie ma
        if (relatedEntityFlag) {
            copyField("PodmiotPowiazany", dr, true);
        } // nie ma
        finishInit();
    }

    /**
     * Returns true only when insertOrUpdate is set and a matching row was found and updated; an
     * insert in either mode returns false.
     */
    public boolean save(boolean insertOrUpdate, DbConnection connection, boolean releaseConnection) throws DbException {
        boolean exists = false;
        try {
            // odczytaj receipt
            String sql;
            ArrayList params;
            // Zmiana is passed as an exclusion to both buildUpdate and buildInsert, so save never
            // writes it.
            String[] exclude = {"Zmiana"};

            if (insertOrUpdate) {
                // The lookup and the update share this list from buildParams(true).
                params = buildParams(true);
                sql = "select SklepParId"
                        + " from " + receiptTable
                        + " where SklepId = :dSklepId"
                        + " and SklepParId = :dSklepParId";
                ResultMap rec = DbUtil.findFirst(connection, sql, params, null, false);
                if (rec != null) {
                    exists = true;
                }
                if (exists) {
                    // update
                    String update = buildUpdate(true, receiptTable, keyColumns, exclude);
                    DbUtil.execute(connection, update, params, "", false);
                } else {
                    // insert
                    DbUtil.execute(connection, buildInsert(receiptTable, exclude), buildParams(false), "", false);
                }
            } else {
                // insert
                DbUtil.execute(connection, buildInsert(receiptTable, exclude), buildParams(false), "", false);
            }
            // Reached only after a successful write; on an exception the method throws instead of
            // returning exists.
            markSaved();
        } finally {
            if (releaseConnection) {
                connection.release();
            }
        }
        return (exists);
    }

    @Override
    public Object clone() {
        // The new instance receives a copy of the field values through copyValuesTo.
        ShopReceipt doc = new ShopReceipt();
        super.copyValuesTo(doc.values);
        return doc;
    }
}
