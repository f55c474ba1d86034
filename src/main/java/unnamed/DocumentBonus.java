/*
 * Maps rows of the DokBon table, keyed by the pair DokId and KolejnoscBonu, to entities whose
 * column values are held in the inherited values map. Static methods check that the table exists,
 * list one document's rows or delete a single row. Each works on a connection the caller supplies
 * and releases it only when closeConnection is true. Instances are filled through fillFromResult,
 * from either a query record or an empty ResultMap. save writes an instance back as an update or
 * an insert, chosen by a key lookup, and then clears the recorded changes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class DocumentBonus extends BaseEntity implements Cloneable {
    /**
     * Only checkTable sets this, and it stays false until that runs; callers read it through
     * isTableReady.
     */
    private static boolean tableReady = false;

    /**
     * The key pair is passed to the SQL builders in save. The same two columns make up
     * getCompositeKey and the where clause of deleteBonus.
     */
    private static String[] keyColumns = new String[] { "DokId", "KolejnoscBonu" };
    private String[] timestampColumns = new String[] {};
    private String tableName = "DokBon";

    public static boolean isTableReady() {
        return tableReady;
    }

    public static void checkTable(DbConnection conn, boolean closeConnection) {
        try {
            // There is no catch here, so a failed check propagates and the flag keeps its earlier
            // value. The finally block still releases the connection when asked.
            tableReady = DbUtil.tableExists("DokBon", conn, false);
        } finally {
            if (closeConnection)
                conn.release();
        }
    }

    public static void deleteBonus(DbConnection conn, int dokId, int kolejnoscBonu,
            boolean closeConnection) throws Exception {

        try {
            String sql = "delete from DokBon where DokId = :dDokId and KolejnoscBonu = :dKolejnoscBonu";

            ArrayList pars = DbUtil.newParams();
            pars.add(DbUtil.param("dDokId", dokId));
            pars.add(DbUtil.param("dKolejnoscBonu", kolejnoscBonu));

            DbUtil.execute(conn, sql, pars, "", false);
        } catch (Throwable t) {
            // Any failure, including runtime errors, is rewrapped as a checked Exception that
            // keeps the original message and cause.
            throw new Exception(t.getMessage(), t);
        } finally {
            if (closeConnection) {
                conn.release();
            }
        }
    }

    public String getCompositeKey() {
        // For DokId 17 and KolejnoscBonu 2 the key is "17:2".
        String r = Integer.toString(getDokId()) + ":" + Integer.toString(getKolejnoscBonu());

        return r;
    }

    public static ArrayList listByDocument(int dokId, DbConnection conn, boolean closeConnection)
            throws DbException {

        ArrayList result = new ArrayList();
        try {
            // Rows come back ordered by KolejnoscBonu, so a bonus's position in the list follows
            // that column; a document with no rows gives an empty list.
            String sql = "select * from DokBon where DokId = :dDokId order by KolejnoscBonu";

            ArrayList pars = new ArrayList();
            pars.add(DbUtil.param("dDokId", dokId));

            ResultCursor rst = DbUtil.query(conn, sql, pars, null, false);

            while (rst.next()) {
                DataRecord record = rst.getRecord();
                result.add(new DocumentBonus(record));
            }
            // The cursor is closed only on the success path; a failure while reading jumps
            // straight to the catch.
            rst.close();
        } catch (Throwable t) {
            throw new DbException(t.getMessage(), t);
        } finally {
            if (closeConnection) {
                conn.release();
            }
        }

        return result;
    }

    public static ArrayList findByDocId(int dokId, DbConnection conn, boolean close) { return listByDocument(dokId, conn, close); }

    public DocumentBonus() {
        // Loading from an empty ResultMap sends a new entity through the same column list as one
        // loaded from the database.
        fillFromResult(new ResultMap());
    }

    public DocumentBonus(DataRecord fromRecord) {
        fillFromResult(fromRecord);
    }

    public void setDokId(Integer dokId) {
        setInt("DokId", dokId);
    }

    public Integer getDokId() {
        return getInt("DokId");
    }

    public void setKolejnoscBonu(Integer kolejnoscBonu) {
        setInt("KolejnoscBonu", kolejnoscBonu);
    }

    public Integer getKolejnoscBonu() {
        return getInt("KolejnoscBonu");
    }

    public void setKodBonu(String kodBonu) {
        setString("KodBonu", kodBonu);
    }

    public void setNazwaSerwisu(String nazwaSerwisu) {
        setString("NazwaSerwisu", nazwaSerwisu);
    }

    public void setIdTransakcji(String idTransakcji) {
        setString("IdTransakcji", idTransakcji);
    }

    public void setTypBonu(Integer typBonu) {
        setInt("TypBonu", typBonu);
    }

    public void setWartoscBonu(Money wartoscBonu) {
        setMoney("WartoscBonu", wartoscBonu);
    }

    public void setCzasTransakcji(DateTimeValue czasTransakcji) {
        setDateTime("CzasTransakcji", czasTransakcji);
    }

    public void setWalId(Integer walId) {
        setInt("WalId", walId);
    }

    public void setFormPlatnId(Integer formPlatnId) {
        setInt("FormPlatnId", formPlatnId);
    }

    private void fillFromResult(DataRecord dr) {
        // A new map is created on every load, so no value from an earlier load can survive.
        values = new HashMap();

        loadInt("DokId", dr);
        loadInt("KolejnoscBonu", dr);
        loadString("KodBonu", dr, true);
        loadString("NazwaSerwisu", dr, true);
        loadString("IdTransakcji", dr, true);
        loadInt("TypBonu", dr, true);
        loadMoney("WartoscBonu", dr, true);
        loadDateTime("CzasTransakcji", dr);
        loadInt("WalId", dr, true);
        loadInt("FormPlatnId", dr, true);

        super.markLoaded();
    }

    public void save(boolean insertIfAbsent, DbConnection conn, boolean closeConnection) throws DbException {
        try {
            // With insertIfAbsent, the row is looked up by both key columns, then updated with the
            // same parameter list if found and inserted if not. Without the flag, an insert is
            // always issued.
            if (insertIfAbsent) {
                String sqlTest = "select DokId from " + tableName
                        + " where DokId = :dDokId and KolejnoscBonu = :dKolejnoscBonu";
                ArrayList pars = buildParams(false);
                boolean exists = DbUtil.queryOne(conn, sqlTest, pars, null, false) != null;
                if (exists) {
                    DbUtil.execute(conn, buildUpdateSql(true, tableName, keyColumns, timestampColumns), pars, "", false);
                } else {
                    DbUtil.execute(conn, buildInsertSql(tableName, timestampColumns, keyColumns), buildParams(false), "", false);
                }
            } else {
                DbUtil.execute(conn, buildInsertSql(tableName, timestampColumns, keyColumns), buildParams(false), "", false);
            }

            // This runs only after the statement succeeds, so a thrown error leaves the changes
            // recorded for a retry.
            clearChanges();
        } finally {
            if (closeConnection) {
                conn.release();
            }
        }
    }

    @Override
    public Object clone() {
        // The clone starts as a new instance with its own map, and copyValuesTo then writes the
        // current values into that map.
        DocumentBonus result = new DocumentBonus();
        super.copyValuesTo(result.values);
        return result;
    }
}
