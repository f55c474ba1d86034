/*
 * Maintains the per-rate RozbicieDok rows of a document, each holding dokid, stawka and four
 * amounts. Inserts fill absent amounts with zero and pass present ones through
 * DecimalParser.valueOrZero. Updates write only the amounts present and locate the row by dokid
 * and stawka. With touchDocument set, the document's Dok.Zmiana is set to the SQL GETDATE() so it
 * shows as changed. Statements within one call share the connection, and closing is deferred to
 * the last step or the finally block.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

public class VatBreakdownDao {

    private static String insertBreakdownSql() {
        return "Insert Into RozbicieDok(dokid,stawka,netto,podatek,nettodet,podatekdet)  values(?,?,?,?,?,?)";
    }

    private static String selectAllBreakdownSql() {
        return "Select * FROM RozbicieDok ";
    }

    private static String selectBreakdownByDocSql() {
        return selectAllBreakdownSql() + " where dokid = ?";
    }

    private static String deleteBreakdownSql() {
        return "DELETE FROM RozbicieDok WHERE DokId=:DokId";
    }

    /**
     * Inserts one row taken from breakdownDr and returns the result of DataSourceFactory.execute.
     * dokid is read unconditionally, while Stawka defaults to 0 and each amount to zero when its
     * field is absent.
     */
    public static int insertBreakdown(DataRecord breakdownDr, DbConnection dbc, boolean close, AppLogger logger, boolean touchDocument) throws DbException
    {

        int stawka = 0;
        BigDecimal netto = BigDecimal.ZERO;
        BigDecimal podatek = BigDecimal.ZERO;
        BigDecimal nettoDet = BigDecimal.ZERO;
        BigDecimal podatekDet = BigDecimal.ZERO;

        if (breakdownDr.has("Stawka"))
            stawka = breakdownDr.getInt("Stawka");
        if (breakdownDr.has("Netto"))
            netto = DecimalParser.valueOrZero(breakdownDr.getDecimal("Netto"), logger);
        if (breakdownDr.has("Podatek"))
            podatek = DecimalParser.valueOrZero(breakdownDr.getDecimal("Podatek"), logger);
        if (breakdownDr.has("NettoDet"))
            nettoDet = DecimalParser.valueOrZero(breakdownDr.getDecimal("NettoDet"), logger);
        if (breakdownDr.has("PodatekDet"))
            podatekDet = DecimalParser.valueOrZero(breakdownDr.getDecimal("PodatekDet"), logger);

        ArrayList params = DataSourceFactory.newParams();
        params.add(DataSourceFactory.param(1, breakdownDr.getInt("dokid")));
        params.add(DataSourceFactory.param(2, stawka));
        params.add(DataSourceFactory.param(3, netto));
        params.add(DataSourceFactory.param(4, podatek));
        params.add(DataSourceFactory.param(5, nettoDet));
        params.add(DataSourceFactory.param(6, podatekDet));

        // The touch runs first with closing off, so the connection stays open for the insert,
        // which is the call that honours close.
        if (touchDocument) {
            String sql = "update dok set Zmiana = GETDATE() where dokid = :dokid";
            ArrayList rParams = new ArrayList();
            rParams.add(DbUtil.param("dokid", breakdownDr.getInt("dokid")));
            DbUtil.execute(dbc, sql, rParams, "", false);
        }

        int id = DataSourceFactory.execute(dbc, insertBreakdownSql(), params, "", close);
        return id;
    }

    /**
     * Inserts each record of the list under the dokId argument; any dokid inside the records is
     * not used. The document is touched once after all inserts, and the finally block closes the
     * connection when asked, even if an insert fails.
     */
    public static void insertBreakdownLines(DataRecordList breakdownDr, int dokId, DbConnection dbc, boolean close, AppLogger logger, boolean touchDocument) throws DbException
    {
        try {

            int stawka;
            BigDecimal netto;
            BigDecimal podatek;
            BigDecimal nettoDet;
            BigDecimal podatekDet;

            for (int i = 0; i < breakdownDr.size(); i++) {
                DataRecord breakdown = (DataRecord)breakdownDr.get(i);

                // Defaults are reset for each record, so a field missing on this line does not
                // inherit the previous line's value.
                stawka = 0;
                netto = BigDecimal.ZERO;
                podatek = BigDecimal.ZERO;
                nettoDet = BigDecimal.ZERO;
                podatekDet = BigDecimal.ZERO;

                if (breakdown.has("Stawka"))
                    stawka = breakdown.getInt("Stawka");
                if (breakdown.has("Netto"))
                    netto = DecimalParser.valueOrZero(breakdown.getDecimal("Netto"), logger);
                if (breakdown.has("Podatek"))
                    podatek = DecimalParser.valueOrZero(breakdown.getDecimal("Podatek"), logger);
                if (breakdown.has("NettoDet"))
                    nettoDet = DecimalParser.valueOrZero(breakdown.getDecimal("NettoDet"), logger);
                if (breakdown.has("PodatekDet"))
                    podatekDet = DecimalParser.valueOrZero(breakdown.getDecimal("PodatekDet"), logger);

                ArrayList params = DataSourceFactory.newParams();
                params.add(DataSourceFactory.param(1, dokId));
                params.add(DataSourceFactory.param(2, stawka));
                params.add(DataSourceFactory.param(3, netto));
                params.add(DataSourceFactory.param(4, podatek));
                params.add(DataSourceFactory.param(5, nettoDet));
                params.add(DataSourceFactory.param(6, podatekDet));

                DataSourceFactory.execute(dbc, insertBreakdownSql(), params, "", false);
            }

            if (touchDocument) {
                String sql = "update dok set Zmiana = GETDATE() where dokid = :dokid";
                ArrayList rParams = new ArrayList();
                rParams.add(DbUtil.param("dokid", dokId));
                DbUtil.execute(dbc, sql, rParams, "", false);
            }

        } finally {
            if (close) {
                dbc.close();
            }
        }
    }

    /**
     * Returns all RozbicieDok rows for the document as a JsonArray of structs, which is empty when
     * there are none.
     */
    public static DataRecordList loadBreakdowns(int docId, DbConnection dbc, boolean close) throws DbException
    {
        try {
            ArrayList params = DataSourceFactory.newParams();

            params.add(DataSourceFactory.param(1, docId));
            JsonArray resultDr = new JsonArray(JsonType.STRUCT);

            ResultCursor rs = DataSourceFactory.query(dbc, selectBreakdownByDocSql(), params, (QueryOptions) null, false);
            while (rs.next()) {
                DataRecord dr = rs.current();
                resultDr.add(dr);
            }
            rs.close();
            return resultDr;
        } catch (JsonException jsone) {
            throw new DbException(jsone.getMessage(), jsone);
        } finally {
            if (close)
                dbc.close();
        }
    }

    /**
     * Updates the amounts of one row identified by dokid and stawka; Stawka itself is never
     * changed. Only the amount fields present in the record are written.
     */
    public static void updateBreakdown(DataRecord breakdownDr, DbConnection dbc, boolean close, AppLogger logger, boolean touchDocument) throws DbException {
        try {
            String sql = "UPDATE RozbicieDok SET ";
            ArrayList params = DbUtil.newParams();

            String fieldName = "Netto";
            // Each present field appends "Name = :Name, " together with a matching named
            // parameter, which keeps the SQL and the params in step.
            if (breakdownDr.has(fieldName)) {
                sql += fieldName + " = :" + fieldName + ", ";
                params.add(DbUtil.param(fieldName, DecimalParser.valueOrZero(breakdownDr.getDecimal(fieldName), logger)));
            }
            fieldName = "Podatek";
            if (breakdownDr.has(fieldName)) {
                sql += fieldName + " = :" + fieldName + ", ";
                params.add(DbUtil.param(fieldName, DecimalParser.valueOrZero(breakdownDr.getDecimal(fieldName), logger)));
            }
            fieldName = "NettoDet";
            if (breakdownDr.has(fieldName)) {
                sql += fieldName + " = :" + fieldName + ", ";
                params.add(DbUtil.param(fieldName, DecimalParser.valueOrZero(breakdownDr.getDecimal(fieldName), logger)));
            }
            fieldName = "PodatekDet";
            if (breakdownDr.has(fieldName)) {
                sql += fieldName + " = :" + fieldName + ", ";
                params.add(DbUtil.param(fieldName, DecimalParser.valueOrZero(breakdownDr.getDecimal(fieldName), logger)));
            }
            // With no amount fields there is nothing to set. The early return still runs the
            // finally block, so close is honoured.
            if (params.isEmpty())
                return;

            // The last appended field leaves a trailing comma, which is replaced here by a space.
            // For example, with Netto and Podatek present this gives "UPDATE RozbicieDok SET Netto
            // = :Netto, Podatek = :Podatek" followed by the WHERE clause.
            String trimmedSql = sql.trim();
            if (trimmedSql.endsWith(",")) {
                char sqlChars[] = trimmedSql.toCharArray();
                sqlChars[sqlChars.length - 1] = ' ';
                trimmedSql = new String(sqlChars);
            }

            sql = trimmedSql + " WHERE dokid = :dokid AND stawka = :stawka";

            params.add(DbUtil.param("dokid", breakdownDr.getInt("dokid")));
            params.add(DbUtil.param("stawka", breakdownDr.getInt("stawka")));
            DbUtil.execute(dbc, sql, params, "", false);


            // The touch runs only after the update, on the same connection.
            if (touchDocument) {
                sql = "update Dok set Zmiana= GETDATE() where dokid =:dokid";
                ArrayList rParms = new ArrayList();
                rParms.add(DbUtil.param("dokid", breakdownDr.getInt("dokid")));
                DbUtil.execute(dbc, sql, rParms, "", false);
            }

        } catch (JsonException jsone) {
            throw new DbException(jsone.getMessage(), jsone);
        } finally {
            if (close)
                dbc.close();
        }
    }

    /**
     * Removes every breakdown row of the document. Unlike the insert and update methods, it never
     * touches Dok.Zmiana.
     */
    public static void deleteBreakdowns(int dokId, DbConnection dbc, boolean close) throws DbException
    {
        try {
            ArrayList params = new ArrayList();
            params.add(DbUtil.param("DokId", dokId));
            DbUtil.execute(dbc, deleteBreakdownSql(), params, "", false);
        } finally {
            if (close)
                dbc.close();
        }
    }

}
