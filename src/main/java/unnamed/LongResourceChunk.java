/*
 * Reads, writes and deletes numbered binary chunks in DlugiZasobBin, keyed by ZasobId and Porcja,
 * with the bytes in Dane. A caller walks a resource's chunks by calling findNextChunk repeatedly,
 * each time passing the Porcja of the chunk just read, until it returns null. checkTable sets a
 * flag exposed through isTableReady, which none of the other methods here consults. Every method
 * releases its connection only when closeConnection is true.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class LongResourceChunk extends BaseEntity implements Cloneable {
    private static boolean tableReady = false;

    private String[] keyColumns = new String[] { "ZasobId", "Porcja" };
    private String[] valueColumns = new String[] {};
    private static String tableName = "DlugiZasobBin";

    public static boolean isTableReady() {
        return tableReady;
    }

    public static void checkTable(DbConnection conn, boolean closeConnection) {
        try {
            // Any failure is swallowed silently, leaving tableReady at its earlier value.
            tableReady = DbUtil.tableExists(tableName, conn, false);
        } catch (Throwable t) {
        } finally {
            if (closeConnection)
                conn.release();
        }
    }

    public LongResourceChunk() {
        fillFromResult(new ResultMap());
    }

    public LongResourceChunk(DataRecord fromRecord) {
        fillFromResult(fromRecord);
    }

    public void setZasobId(int zasobId) {
        // The primitive parameter means this setter can never store a null ZasobId.
        setInt("ZasobId", Integer.valueOf(zasobId));
    }

    public void setPorcja(Integer porcja) {
        setInt("Porcja", porcja);
    }

    private void fillFromResult(DataRecord dr) {
        values = new HashMap();

        loadInt("ZasobId", dr);
        loadInt("Porcja", dr);
        // Dane has no setter here, so it gets its value only by loading.
        loadBytes("Dane", dr);

        super.markLoaded();
    }

    public static LongResourceChunk findNextChunk(DbConnection conn, int zasobId, int lastPorcja, boolean closeConnection)
            throws Exception {

        LongResourceChunk result = null;
        try {
            // This returns the chunk with the smallest Porcja above lastPorcja. With chunks 1, 2
            // and 5 stored, passing 0 gives 1, then 2, then 5, and passing 5 gives null, so gaps
            // in the numbering are stepped over.
            String sql = "select top 1 * from DlugiZasobBin where ZasobId=:dZasobId and Porcja>:dPorcja order by Porcja";
            // MySQL and PostgreSQL get the LIMIT 1 form; every other database type keeps the TOP 1
            // form above.
            if (conn.getDbType() == DbType.MYSQL || conn.getDbType() == DbType.POSTGRESQL) {
                sql = "select * from DlugiZasobBin where ZasobId=:dZasobId and Porcja>:dPorcja order by Porcja limit 1";
            }
            ArrayList pars = DbUtil.newParams();
            pars.add(DbUtil.param("dZasobId", zasobId));
            pars.add(DbUtil.param("dPorcja", lastPorcja));

            DataRecord record = DbUtil.queryOne(conn, sql, pars, null, false);
            if (record != null) {
                result = new LongResourceChunk(record);
            }

            return result;
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if (closeConnection) {
                conn.release();
            }
        }
    }

    public static void deleteByZasobId(DbConnection conn, int zasobId, boolean closeConnection)
            throws Exception {
        try {
            // This removes every chunk of the resource in one statement, whatever their Porcja
            // values.
            String sql = "delete from DlugiZasobBin where ZasobId=:dZasobId";
            ArrayList pars = DbUtil.newParams();
            pars.add(DbUtil.param("dZasobId", zasobId));

            DbUtil.execute(conn, sql, pars, "", false);
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if (closeConnection) {
                conn.release();
            }
        }
    }

    public static void deleteChunk(DbConnection conn, int zasobId, int porcja, boolean closeConnection)
            throws Exception {
        try {
            // This removes only the single chunk matching both key columns.
            String sql = "delete from DlugiZasobBin where ZasobId=:dZasobId and Porcja=:dPorcja";
            ArrayList pars = DbUtil.newParams();
            pars.add(DbUtil.param("dZasobId", zasobId));
            pars.add(DbUtil.param("dPorcja", porcja));

            DbUtil.execute(conn, sql, pars, "", false);
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if (closeConnection) {
                conn.release();
            }
        }
    }

    public void save(boolean insertIfAbsent, DbConnection conn, boolean closeConnection) throws DbException {
        try {
            // With insertIfAbsent, the chunk is looked up by ZasobId and Porcja, then updated with
            // the same parameters or inserted. Without the flag, an insert always runs.
            if (insertIfAbsent) {
                String sqlTest = "select ZasobId from " + tableName
                        + " where ZasobId = :dZasobId and Porcja = :dPorcja";
                ArrayList pars = buildParams(false);
                boolean exists = DbUtil.queryOne(conn, sqlTest, pars, null, false) != null;
                if (exists) {
                    DbUtil.execute(conn, buildUpdateSql(true, tableName, keyColumns, valueColumns), pars, "", false);
                } else {
                    DbUtil.execute(conn, buildInsertSql(tableName, valueColumns, keyColumns), buildParams(false), "", false);
                }
            } else {
                DbUtil.execute(conn, buildInsertSql(tableName, valueColumns, keyColumns), buildParams(false), "", false);
            }

            // This runs only after the write succeeds, so a failure leaves the changes recorded.
            clearChanges();
        } finally {
            if (closeConnection) {
                conn.release();
            }
        }
    }

    @Override
    public Object clone() {
        // The clone gets its own map from the constructor, into which copyValuesTo writes the
        // current values.
        LongResourceChunk result = new LongResourceChunk();
        super.copyValuesTo(result.values);
        return result;
    }
}
