/*
 * Maps SklepTekstPoz rows, text lines of a shop document, to an entity keyed by SklepId,
 * SklepDokId, Kolejnosc and Znaczenie. A static existence flag set by checkTable is read through
 * getTableExists or isAvailable. Two static deletes remove either every line of a document or
 * every line at one position. Save writes a single line, updating it when its key is found and
 * inserting it otherwise.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopTextPosition extends BaseEntity implements Cloneable {

    /**
     * Written only by checkTable.
     */
    private static boolean tableExists = false;

    private String[] keyColumns = { 
        "SklepId", "SklepDokId", "Kolejnosc", "Znaczenie"
    };

    private String[] valueColumns = new String[]{};

    private static String tableName = "SklepTekstPoz";

    public static boolean getTableExists() {
        return tableExists;
    }

    public static void checkTable(DbConnection dataConn, boolean closeConnection) {
       tableExists = DbUtil.tableExists(tableName, dataConn, closeConnection);
    }

    /**
     * Deletes all lines of one document in one shop, whatever their Kolejnosc and Znaczenie;
     * accountSheetId binds to SklepId and accountSheetAnalysisPosId to SklepDokId.
     */
    public static void deleteByShopDoc(DbConnection dataConn, int accountSheetId,  int accountSheetAnalysisPosId, boolean closeConnection) throws DbException {
        String sql = "delete from SklepTekstPoz where SklepId = :dSklepId and SklepDokId = :dSklepDokId";
        ArrayList parameters = DbUtil.newParameterList();
        parameters.add(DbUtil.createParameter("dSklepId", accountSheetId));
        parameters.add(DbUtil.createParameter("dSklepDokId",accountSheetAnalysisPosId));
        DbUtil.execute(dataConn, sql, parameters, "", closeConnection);
    }

    /**
     * Narrows the delete to one Kolejnosc, so every line at that position is removed whatever its
     * Znaczenie. Example: lines at position 3 with meaning 1 and position 3 with meaning 2 both
     * go.
     */
    public static void deleteByShopDocOrder(DbConnection dataConn, int accountSheetId,  int accountSheetAnalysisPosId, int orderNbr, boolean closeConnection) throws DbException {
        String sql = "delete from SklepTekstPoz where SklepId = :dSklepId and SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc";
        ArrayList parameters = DbUtil.newParameterList();
        parameters.add(DbUtil.createParameter("dSklepId", accountSheetId));
        parameters.add(DbUtil.createParameter("dSklepDokId",accountSheetAnalysisPosId));
        parameters.add(DbUtil.createParameter("dKolejnosc", orderNbr));
        DbUtil.execute(dataConn, sql, parameters, "", closeConnection);
    }

    public ShopTextPosition() {
        initFields(new ResultMap());
    }

    public ShopTextPosition(DataRecord dataRec) {
        initFields(dataRec);
    }

    public void setShopId(int shopId) {
        setInteger("SklepId", shopId);
    }

    public void setShopDocId(int shopDocId) {
        setInteger("SklepDokId", shopDocId);
    }

    // te same zapytania pod nazwami z ReplicationService
    public static boolean isAvailable() { return getTableExists(); }
    public static void delete(DbConnection c, int shopId, int shopDocId, boolean close) throws DbException { deleteByShopDoc(c, shopId, shopDocId, close); }

    /**
     * Loads the four integer key columns and Tekst.
     */
    private void initFields(DataRecord dataRec) {
        values = new HashMap();

        loadInt("SklepId", dataRec);
        loadInt("SklepDokId", dataRec);
        loadInt("Kolejnosc", dataRec);
        loadInt("Znaczenie", dataRec);
        loadString("Tekst", dataRec);
        super.finishInit();
    }

    /**
     * Both the lookup and the update bind buildParameters(false). The four-column key decides
     * between update and insert, and fIsModified false goes straight to the insert.
     */
    public void save(boolean fIsModified, DbConnection dataConn, boolean closeConnection) throws DbException {
        try {
            boolean fRecExists = false;
            if (fIsModified) {
                ArrayList keyValues = buildParameters(false);
                String sql = "select SklepDokId from " + tableName + " where SklepId = :dSklepId and " + 
                        "SklepDokId = :dSklepDokId and Kolejnosc = :dKolejnosc and Znaczenie = :dZnaczenie";
                // False keeps the connection open for the write; the finally block closes it once
                // when requested.
                Object keyRecord = DbUtil.selectSingle(dataConn, sql, keyValues, null, false);
                fRecExists = (keyRecord != null);
                if (fRecExists) {
                    DbUtil.execute(dataConn, buildUpdateSql(true, tableName, keyColumns, valueColumns), keyValues, "", false);
                }
                else {
                    DbUtil.execute(dataConn, buildInsertSql(tableName, valueColumns, keyColumns), buildParameters(false), "", false);
                }
            }
            else {
                DbUtil.execute(dataConn, buildInsertSql(tableName, valueColumns, keyColumns), buildParameters(false), "", false);
            }
            // Reached only when the write did not throw.
            markSaved();
        }
        finally {
            if (closeConnection) {
                dataConn.close();
            }
        }
    }
}
