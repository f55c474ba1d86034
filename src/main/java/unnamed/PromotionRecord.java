/*
 * Maps rows of the HarmWpis table onto a BaseEntity value map. It offers lookups by HarmId or
 * CentrHarmId, queries for a product's currently valid HarmTyp 1 rows, a Zmiana stamp update and a
 * save. Three static flags, set by loadOptionalColumns and shared by all instances, decide whether
 * fillFromRow reads KrajId, CenyBrutto and Opis. loadOptionalColumns must therefore run before
 * records are built if those columns are to be loaded. Every method that takes a connection closes
 * it only when closeConnection is true.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class PromotionRecord extends BaseEntity implements Cloneable {

    /**
     * These flags are only ever switched on: a later call that misses a column, or fails, leaves a
     * flag that is already true unchanged.
     */
    private static boolean krajIdEnabled = false;
    private static boolean cenyBruttoEnabled = false;
    private static boolean opisEnabled = false;

    /**
     * The key and change column lists used by save when it builds its insert and update
     * statements.
     */
    private String[] keyFields = new String[] { "HarmId" };
    private String[] changeFields = new String[] { "Zmiana" };

    private String tableName = "HarmWpis";

    /**
     * Detects which optional columns exist in the HarmWpis table.
     */
    public static void loadOptionalColumns(DbConnection conn, boolean closeConnection) {
        // Column names are matched in lower case only, so each flag is set only when
        // getColumnNames reports the name in that form.
        try {
            HashSet results = DbUtil.getColumnNames(conn, "HarmWpis", false);
            if (results.contains("krajid")) {
                krajIdEnabled = true;
            }
            if (results.contains("cenybrutto")) {
                cenyBruttoEnabled = true;
            }
            if (results.contains("opis")) {
                opisEnabled = true;
            }
        } catch (DbException ex) {
            ex.printStackTrace();
        } finally {
            if (closeConnection) conn.close();
        }
    }

    public PromotionRecord() {
        ResultMap row = new ResultMap();
        fillFromRow(row);
    }

    public PromotionRecord(DataRecord row) {
        fillFromRow(row);
    }

    /**
     * Set Integer field HarmId value.
     */
    public void setHarmId(Integer data) {
        setIntegerValue("HarmId", data);
    }

    /**
     * Get Integer field HarmId value.
     */
    public Integer getHarmId() {
        return getIntegerValue("HarmId");
    }

    /**
     * Get String field Nazwa value.
     */
    public String getName() {
        return getStringValue("Nazwa");
    }

    public void setActive(int data) {
        setIntegerValue("Aktywny", data);
    }

    public void setIncluded(int data) {
        setIntegerValue("Uwzgledniony", data);
    }

    /**
     * The int return type unboxes the stored Integer, so the Uwzgledniony column must hold a value
     * before this is called.
     */
    public int getIncluded() {
        return getIntegerValue("Uwzgledniony");
    }

    /**
     * Get DateTimeValue field Zmiana value.
     */
    public DateTimeValue getChangeDate() {
        return getDateValue("Zmiana");
    }

    public void setPolId(Integer data) {
        setIntegerValue("PolId", data);
    }

    public Integer getPolId() {
        return getIntegerValue("PolId");
    }

    public void setCentralHarmId(int data) {
        setIntegerValue("CentrHarmId", data);
    }

    /**
     * The int return type unboxes the stored Integer, so the CentrHarmId column must hold a value
     * before this is called.
     */
    public int getCentralHarmId() {
        return getIntegerValue("CentrHarmId");
    }

    public void setValidFrom(DateTimeValue data) {
        setDateValue("WaznyOd", data);
    }

    public DateTimeValue getValidFrom() {
        return getDateValue("WaznyOd");
    }

    public void setValidTo(DateTimeValue data) {
        setDateValue("WaznyDo", data);
    }

    /**
     * Fill fields from data row.
     * @param row Data row.
     */
    private void fillFromRow(DataRecord row) {
        // Optional columns are read only when their flag is set. A record built before
        // loadOptionalColumns, or from a table that lacks these columns, has no value for KrajId,
        // CenyBrutto or Opis.
        values = new HashMap();

        readInteger("HarmId", row);
        readInteger("HarmTyp", row);
        readString("Nazwa", row);
        readString("Opcje", row);
        readInteger("Aktywny", row);
        readInteger("Uwzgledniony", row);
        readDate("Zmiana", row);
        readInteger("PolId", row);
        readInteger("CentrHarmId", row);
        readDate("WaznyOd", row);
        readDate("WaznyDo", row);

        if (krajIdEnabled)
            readInteger("KrajId", row, true);
        if (cenyBruttoEnabled)
            readInteger("CenyBrutto", row, true);
        if (opisEnabled)
            readString("Opis", row, true);

        // This stays last so that the stored original values include the optional columns read
        // above.
        super.storeOriginalValues();
    }

    /**
     * Returns the row that querySingleRow gives for this CentrHarmId, or null when none matches.
     * Errors are rethrown as Exception with the cause kept.
     */
    public static PromotionRecord findByCentralHarmId(DbConnection conn, Integer centralHarmId, boolean closeConnection) throws Exception {
        PromotionRecord ret = null;

        try {
            String sql = "select * from HarmWpis where CentrHarmId = :dCentrHarmId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dCentrHarmId", centralHarmId));
            DataRecord row = DbUtil.querySingleRow(conn, sql, params, null, false);
            if (row != null)
                ret = new PromotionRecord(row);
        } catch (Throwable th) {
            throw new Exception(th.getMessage(), th);
        } finally {
            if (closeConnection) conn.close();
        }

        return ret;
    }

    public static PromotionRecord findByHarmId(DbConnection conn, Integer harmId, boolean closeConnection) throws Exception {
        PromotionRecord ret = null;

        try {
            String sql = "select * from HarmWpis where HarmId = :dHarmId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dHarmId", harmId));
            DataRecord row = DbUtil.querySingleRow(conn, sql, params, null, false);
            if (row != null)
                ret = new PromotionRecord(row);
        } catch (Throwable th) {
            throw new Exception(th.getMessage(), th);
        } finally {
            if (closeConnection) conn.close();
        }

        return ret;
    }

    /**
     * Scans the active HarmTyp 1 rows that are valid now and linked through HarmCeny to the
     * product, and returns the qualifying joined row with the largest HarmId, or null. A row
     * qualifies when none of its PlatnikEntry values has a name containing "Sklepy", or when such
     * an entry lists storeId among its semicolon-separated values, compared ignoring case.
     */
    public static DataRecord findPromotionForProductAndStore(DbConnection conn, Integer prodId, String storeId, boolean closeConnection) throws Exception {
        DataRecord ret = null;
        ResultCursor c = null;

        try {
            // Validity is checked against the database clock through GETDATE(), and both bounds
            // are exclusive.
            String sql = "SELECT * FROM HarmWpis LEFT JOIN HarmCeny ON HarmWpis.HarmId = HarmCeny.HarmId WHERE Aktywny = 1 AND WaznyOd < GETDATE() AND WaznyDo > GETDATE() AND HarmTyp = 1 AND HarmCeny.TowId = :dTowId ORDER BY HarmWpis.HarmId DESC ";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dTowId", prodId));
            c = DbUtil.openCursor(conn, sql, params, (QueryOptions)null, false);

            while (c.next()) {
                DataRecord h = c.getRow();

                // Loads the payer entries for this row's HarmId on the shared connection without
                // closing it, once for every cursor row.
                HashMap platnicy = PlatnikEntry.findForObject(conn, h.getInteger("HarmId").intValue(), 1021, false);
                boolean wPlatnikach = false;
                if (platnicy != null && platnicy.size() > 0) {
                    Iterator it = platnicy.values().iterator();
                    while (it.hasNext()) {
                        PlatnikEntry pe = (PlatnikEntry) it.next();
                        if (pe.getName().contains("Sklepy")) {
                            wPlatnikach = true;

                            // For example, the value "S1;s2" with storeId "S2" matches on the
                            // second element.
                            String[] skl = pe.getValue().split(";");
                            if (skl != null) {
                                for (String sklep : skl) {
                                    if (sklep.equalsIgnoreCase(storeId)) {
                                        // Only a larger HarmId replaces the current pick. Since
                                        // rows arrive in descending HarmId order, the first
                                        // qualifying row is the one kept. For example, rows 9
                                        // (store list without storeId) and 7 (no "Sklepy" entry)
                                        // give row 7.
                                        if (ret != null && ret.getInteger("HarmId").intValue() < h.getInteger("HarmId").intValue()) {
                                            ret = h;
                                        } else if (ret == null) {
                                            ret = h;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // A row with no "Sklepy" entry among its payers applies to any store.
                if (!wPlatnikach) {
                    if (ret != null && ret.getInteger("HarmId").intValue() < h.getInteger("HarmId").intValue())
                        ret = h;
                    else if (ret == null)
                        ret = h;
                }
            }
        } catch (Throwable th) {
            throw new Exception("getPromotionForProductAndStore prodId = " + prodId + " -> " + th.getMessage(), th);
        } finally {
            // The cursor is closed here, so it is released even when the loop throws.
            if (c != null) c.close();
            if (closeConnection) conn.close();
        }

        return ret;
    }

    /**
     * Kontroluje promocje towaru - zwraca listę aktualnych, ważnych promocji dla podanego towaru
     * @return Lista {@link PromotionRecord}
     */
    public static ArrayList findPromotionsForProduct(DbConnection conn, Integer prodId, boolean closeConnection) throws Exception {
        ArrayList ret = new ArrayList();
        ResultCursor c = null;

        try {
            String sql =
                    "select HW.* from HarmWpis HW left join HarmCeny on HW.HarmId = HarmCeny.HarmId " +
                    "where HW.Aktywny = 1 and HW.WaznyOd < getdate() and HW.WaznyDo > getdate() " +
                    "and HW.HarmTyp = 1 and HarmCeny.TowId = :dTowId order by HW.HarmId desc";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dTowId", prodId));
            c = DbUtil.openCursor(conn, sql, params, (QueryOptions)null, false);

            while (c.next()) {
                DataRecord h = c.getRow();

                PromotionRecord promocja = new PromotionRecord(h);
                ret.add(promocja);
            }
        } catch (Throwable th) {
            throw new Exception("[czyTowarWPromocji] towId = " + prodId + ": " + th.getMessage(), th);
        } finally {
            if (c != null)
                c.close();
            if (closeConnection)
                conn.close();
        }

        return ret;
    }

    /**
     * Oznacza promocję jako zmienioną
     */
    public static void markChanged(DbConnection conn, Integer harmId, boolean closeConnection) throws DbException {
        try {
            String sql = "update HarmWpis set Zmiana = getdate() where HarmId = :dHarmId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dHarmId", harmId));
            DbUtil.execute(conn, sql, params, "", false);
        } finally {
            if (closeConnection) conn.close();
        }
    }

    /**
     * Save record to database. Key values may be used to check if updated
     * record already exists in database.
     * @param checkExists If true, key fields are checked.
     * @param conn Database connection.
     * @throws DbException Database operation error.
     */
    public void save(boolean checkExists, DbConnection conn, boolean closeConnection) throws DbException {
        try {
            int res = -1;
            if (checkExists) {
                ArrayList keys = getKeyParams(false, keyFields);
                String sql = "select HarmId from " + tableName + " where HarmId = :dHarmId";
                boolean exists = false;
                if (getHarmId() != null && DbUtil.querySingleRow(conn, sql, keys, null, false) != null)
                    exists = true;
    
                if (exists) {
                    sql = buildUpdateSql(true, tableName, keyFields, changeFields);
                    DbUtil.execute(conn, sql, keys, "", false);
                } else {
                    sql = buildInsertSql(tableName, changeFields, keyFields);
                    res = DbUtil.execute(conn, sql, getParams(false), conn.getIdentitySql(), false);
    
                    if (res != -1 && getHarmId() == null) {
                        setHarmId(res);
                    }
                }
            } else {
                String sql = buildInsertSql(tableName, changeFields, keyFields);
                res = DbUtil.execute(conn, sql, getParams(false), conn.getIdentitySql(), false);
    
                if (res != -1 && getHarmId() == null) {
                    setHarmId(res);
                }
            }
    
            markSaved();
        } finally {
            if (closeConnection) conn.close();
        }
    }

    @Override
    public Object clone() {
        // Starts from a fresh record with its own value map, then copies this record's values into
        // that map through copyValuesTo.
        PromotionRecord kopia = new PromotionRecord();
        super.copyValuesTo(kopia.values);

        return kopia;
    }
}
