/*
 * Stores and reads DlugiZasob rows, each identified by ZasobId and also found by GUID or by
 * CentrZasobId. Static finders build entities from query records. findById and assignCentre return
 * early unless checkTable has already found the table, so checkTable must run before them.
 * generateGuid builds a fixed-layout text identifier from the server time and Konfig settings,
 * using static state guarded by lock to keep identifiers distinct within one second. save updates
 * or inserts a row, and on insert takes the database-generated id when no id was set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class LongResource extends BaseEntity implements Cloneable {
    /**
     * findById and assignCentre read this flag; while it is false, findById returns null and
     * assignCentre does nothing.
     */
    private static boolean tableReady = false;
    /**
     * lastStamp and counter persist across all calls to generateGuid and are read or written only
     * inside its block synchronized on lock.
     */
    private static String lastStamp = null;
    private static int counter = 0;
    private static Object lock = new Object();

    private String[] keyColumns = new String[] { "ZasobId" };
    /**
     * These value columns are given to the SQL builders in save, with the key column ZasobId
     * passed separately.
     */
    private String[] valueColumns = new String[] { "Zmiana" };
    private static String tableName = "DlugiZasob";

    public static boolean isTableReady() {
        return tableReady;
    }

    public static void checkTable(DbConnection conn, boolean closeConnection) {

        try {
            // Errors are printed and swallowed, leaving tableReady at its earlier value.
            tableReady = DbUtil.tableExists(tableName, conn, closeConnection);
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            if (closeConnection)
                conn.release();
        }
    }

    public static ArrayList listByCentre(
        DbConnection conn, Integer centreZasobId,
            boolean onlyActive, boolean closeConnection) throws Exception {
        ArrayList result = new ArrayList();
        try {
            String sql = "select * from DlugiZasob where CentrZasobId = :dCentrZasobId";
            // With onlyActive, rows whose Aktywny is zero are left out. There is no ORDER BY, so
            // the list comes back in whatever order the database returns.
            if (onlyActive)
                sql += " and Aktywny <> 0";

            ArrayList pars = DbUtil.newParams();
            pars.add(DbUtil.param("dCentrZasobId", centreZasobId));

            ResultCursor rst = DbUtil.query(conn, sql, pars, null, false);

            while (rst.next()) {
                result.add(new LongResource(rst.getRecord()));
            }
            rst.close();

            return result;
        } catch (Throwable t) {
            throw new Exception(t.getMessage(), t);
        } finally {
            if (closeConnection) {
                conn.release();
            }
        }
    }

    public static LongResource findByGuid(
        DbConnection conn, String guid, boolean closeConnection) throws Exception {

        LongResource result = null;
        try {
            String sql = "select * from DlugiZasob where Guid = :dGuid";
            ArrayList pars = DbUtil.newParams();
            pars.add(DbUtil.param("dGuid", guid));
            DataRecord record = DbUtil.queryOne(conn, sql, pars, null, false);

            // A GUID with no matching row yields null, not an exception.
            if (record != null) {
                result = new LongResource(record);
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

    // Identifier: shop prefix + serial number tail + user name + server time + counter within the same second
    public static String generateGuid(DbConnection conn, boolean closeConnection) throws Exception {
        // The whole body runs under lock because lastStamp and counter are read and updated
        // together. Without it, two callers in the same second could both get counter 0.
        synchronized (lock) {
            try {

                int nrSklepu = 0;
                String serialNo = "";
                boolean isCentrala = false;
                DateTimeValue dt = DateUtils.now();

                // The time comes from the database server when this query returns a czas value.
                // The local DateUtils.now value is kept only when no such value comes back.
                DataRecord dr = DbUtil.queryOne(conn, "select getdate() as czas", DbUtil.newParams(), null, false);
                if ((dr != null) && (dr.hasValue("czas"))){
                    dt = DateUtils.from(dr.getValue("czas"));
                }

                ResultCursor rc = DbUtil.query(conn, "select ParNazwa, ParWartosc from Konfig where "
                        + "(ParGrupa='Firma' and (ParNazwa='NrSeryjnyCentrali' or ParNazwa='NrSklepu')) "
                        + " or (ParGrupa='_Serial' and ParNazwa='SerialNo') "
                        + "or (ParGrupa='_ModulyDod' and ParNazwa='CentralaSieci')", DbUtil.newParams(), null, false);
                while (rc.next()) {
                    dr = rc.getRecord();
                    // Each Konfig row is matched by ParNazwa, ignoring case. A NrSklepu value that
                    // is not an integer throws and is wrapped below, while a bad CentralaSieci
                    // value is ignored and leaves isCentrala false.
                    if (dr.getString("ParNazwa").equalsIgnoreCase("SerialNo")) {
                        serialNo = dr.getString("ParWartosc");
                    } else if (dr.getString("ParNazwa").equalsIgnoreCase("NrSklepu")) {
                        nrSklepu = Integer.parseInt(dr.getString("ParWartosc"));
                    } else if (dr.getString("ParNazwa").equalsIgnoreCase("CentralaSieci")) {
                        try {
                            isCentrala = Integer.parseInt(dr.getString("ParWartosc")) == 1;
                        } catch (Throwable t) {
                        }
                    }
                }
                rc.close();

                String r = "";

                // The first part is CCCCC when CentralaSieci is 1. Otherwise it is the shop number
                // padded to five digits (42 gives 00042), or SSSSS when the number is missing or
                // not positive.
                if (isCentrala) {
                    r += "CCCCC";
                } else {
                    if (nrSklepu > 0) {
                        r += String.format("%05d", nrSklepu);
                    } else {
                        r += "SSSSS";
                    }
                }
                // The serial is padded or cut to its last 6 characters: "1234" gives "001234",
                // "ABCDEFGH" gives "CDEFGH", and an empty serial gives "000000".
                String serialTail = serialNo;
                while (serialTail.length() < 6) {
                    serialTail = "0" + serialTail;
                }
                r += serialTail.substring(serialTail.length() - 6);

                String userName = conn.getUserName();
                // Longer names keep their last 9 characters, and shorter ones are zero-padded
                // below, so "admin" becomes "0000admin".
                if (userName.length() > 9) {
                    userName = userName.substring(userName.length() - 9);
                }
                // left-pad the user name with zeros to 9 characters
                StringBuilder paddedUser = new StringBuilder(userName);
                while (paddedUser.length() < 9) {
                    paddedUser.insert(0, '0');
                }
                r += paddedUser;

                // The timestamp has 14 digits at one-second resolution, which is why the counter
                // below is needed.
                String timeStr = dt.format("yyyyMMddHHmmss");

                r += timeStr;

                // A call in the same second as the previous one increments the counter, and a new
                // second resets it to 0, so three calls in one second end in 000000, 000001 and
                // 000002. The result is 5+6+9+14+6 = 40 characters while the shop number has at
                // most five digits and the counter at most six.
                if (timeStr.equalsIgnoreCase(lastStamp)) {
                    counter++;
                } else {
                    lastStamp = timeStr;
                    counter = 0;
                }
                r += String.format("%06d", counter);

                return r;
            } catch (Throwable t) {
                throw new Exception(t.getMessage(), t);
            } finally {
                if (closeConnection) {
                    conn.release();
                }
            }
        }
    }

    public LongResource() {
        fillFromResult(new ResultMap());
    }

    public LongResource(DataRecord fromRecord) {
        fillFromResult(fromRecord);
    }

    public void setZasobId(Integer zasobId) {
        setInt("ZasobId", zasobId);
    }

    public Integer getZasobId() {
        return getInt("ZasobId");
    }

    public String getZastosowanie() {
        return getString("Zastosowanie");
    }

    public void setAktywny(Integer aktywny) {
        setInt("Aktywny", aktywny);
    }

    public Integer getAktywny() {
        return getInt("Aktywny");
    }

    public String getGuid() {
        return getString("GUID");
    }

    public void setSkrot1(String s) {
        setString("Skrot1", s);
    }

    public void setSkrot2(String s) {
        setString("Skrot2", s);
    }

    public void setSkrot3(String s) {
        setString("Skrot3", s);
    }

    public void setSkrot4(String s) {
        setString("Skrot4", s);
    }

    public void setWersja(String s) {
        setString("Wersja", s);
    }

    public String getWersja() {
        return getString("Wersja");
    }

    public void setCentrZasobId(Integer centrZasobId) {
        setInt("CentrZasobId", centrZasobId);
    }

    public Integer getCentrZasobId() {
        return getInt("CentrZasobId");
    }

    public void setCentrWersja(String centrWersja) {
        setString("CentrWersja", centrWersja);
    }

    public static boolean isTableExists() { return isTableReady(); }

    private void fillFromResult(DataRecord dr) {
        // A new map is created on every load, so no value from an earlier load can survive.
        values = new HashMap();

        loadInt("ZasobId", dr);
        loadString("Zastosowanie", dr);
        loadString("Opcje", dr);
        loadString("Nazwa", dr);
        loadString("Sciezka", dr);
        loadInt("Aktywny", dr);
        loadDateTime("Zmiana", dr);
        loadString("GUID", dr, true);
        loadString("TypDanych", dr);
        loadString("Skrot1", dr);
        loadString("Skrot2", dr);
        loadString("Skrot3", dr);
        loadString("Skrot4", dr);
        loadString("Wersja", dr);
        loadInt("CentrZasobId", dr);
        loadString("CentrWersja", dr, true);

        super.markLoaded();
    }

    public static LongResource findById(DbConnection conn, int id, boolean closeConnection)
            throws Exception {

        LongResource result = null;
        // When checkTable has not found the table, this returns null without querying, so a caller
        // cannot tell a missing table from a missing row.
        try { if (!tableReady) return null;
            String sql = "select * from DlugiZasob where ZasobId = :dId";
            ArrayList parameters = DbUtil.newParams();
            parameters.add(DbUtil.param("dId", id));

            DataRecord record = DbUtil.queryOne(conn, sql, parameters, null, false);
            if (record != null) {
                result = new LongResource(record);
            }
            return result;
        } catch (DbException sex) {
            throw new Exception("[Pcm72DlugiZasob.odczytaj] " + sex.getMessage(), sex);
        } finally {
            if (closeConnection) {
                conn.release();
            }
        }
    }

    public static void assignCentre(DbConnection conn, int zasobId, int centrId, boolean closeConnection)
            throws Exception {
        try {
            if (!tableReady) return;

            // Passing false keeps the shared connection open for the save below; only this
            // method's finally block releases it.
            LongResource dz = findById(conn, zasobId, false);
            // Only a resource that has no centre yet is changed. An existing CentrZasobId is never
            // overwritten, and a missing row is silently ignored.
            if ((dz != null) && (dz.getCentrZasobId() == null)) {
                // Changes are cleared after loading and before the setter, so the centre id is the
                // only change recorded since the load when save runs.
                dz.clearChanges();
                dz.setCentrZasobId(centrId);
                dz.save(true, conn, false);
            }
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
            // With insertIfAbsent, existence is tested by ZasobId alone, and an existing row is
            // updated with the same parameter list.
            if (insertIfAbsent) {
                ArrayList pars = buildParams(false);
                String sqlTest = "select ZasobId from " + tableName + " where ZasobId = :dZasobId";
                boolean exists = DbUtil.queryOne(conn, sqlTest, pars, null, false) != null;
                if (exists) {
                    String updateQuery = buildUpdateSql(true, tableName, keyColumns, valueColumns);
                    if (conn.getDbType() == DbType.MYSQL) {
                        updateQuery = buildUpdateSql(true, tableName, keyColumns, valueColumns);
                    }
                    DbUtil.execute(conn, updateQuery, pars, "", false);
                } else {
                    String insertQuery = buildInsertSql(tableName, valueColumns, keyColumns);
                    if (conn.getDbType() == DbType.MYSQL) {
                        insertQuery = buildInsertSql(tableName, valueColumns, keyColumns);
                    }
                    String prefix = "";
                    // On MS SQL Server, a prefix from buildInsertPrefix over the key columns is
                    // placed before the insert text.
                    if (conn.getDbType() == DbType.MS_SQL_SERVER) {
                        prefix = buildInsertPrefix(tableName, keyColumns, true);
                    }
                    // execute also runs the connection's last-id query and returns its value, with
                    // -1 meaning no id came back.
                    int newId = DbUtil.execute(conn, prefix + insertQuery, buildParams(false), conn.getLastIdQuery(), false);
                    // A ZasobId set before saving is kept, and only a null one takes the generated
                    // id. For example, an unset entity given id 310 returns 310 from getZasobId
                    // afterwards.
                    if ((newId != -1) && (getZasobId() == null)) {
                        setZasobId(newId);
                    }
                }
            } else {
                // Without insertIfAbsent, an insert is always attempted, with the same prefix and
                // id handling as above.
                String insertQuery = buildInsertSql(tableName, valueColumns, keyColumns);

                if (conn.getDbType() == DbType.MYSQL) {
                    insertQuery = buildInsertSql(tableName, valueColumns, keyColumns);
                }
                String prefix = "";
                if (conn.getDbType() == DbType.MS_SQL_SERVER) {
                    prefix = buildInsertPrefix(tableName, keyColumns, true);
                }
                int newId = DbUtil.execute(conn, prefix + insertQuery, buildParams(false), conn.getLastIdQuery(), false);
                if ((newId != -1) && (getZasobId() == null)) {
                    setZasobId(newId);
                }
            }
            // This runs only after the statement succeeds, so a failure leaves the changes
            // recorded.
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
        LongResource result = new LongResource();
        super.copyValuesTo(result.values);
        return result;
    }
}
