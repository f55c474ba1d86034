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

    public static int insertBreakdown(DataRecord breakdownDr, DbConnection dbc, boolean close, AppLogger logger, boolean touchDocument) throws DbException
    {

        int stawka = 0;
        BigDecimal netto = BigDecimal.ZERO;
        BigDecimal podatek = BigDecimal.ZERO;
        BigDecimal nettoDet = BigDecimal.ZERO;
        BigDecimal podatekDet = BigDecimal.ZERO;

        if (breakdownDr.l("Stawka"))
            stawka = breakdownDr.g("Stawka");
        if (breakdownDr.l("Netto"))
            netto = DecimalParser.a(breakdownDr.c("Netto"), logger);
        if (breakdownDr.l("Podatek"))
            podatek = DecimalParser.a(breakdownDr.c("Podatek"), logger);
        if (breakdownDr.l("NettoDet"))
            nettoDet = DecimalParser.a(breakdownDr.c("NettoDet"), logger);
        if (breakdownDr.l("PodatekDet"))
            podatekDet = DecimalParser.a(breakdownDr.c("PodatekDet"), logger);

        ArrayList params = DataSourceFactory.a();
        params.add(DataSourceFactory.a(1, breakdownDr.g("dokid")));
        params.add(DataSourceFactory.a(2, stawka));
        params.add(DataSourceFactory.a(3, netto));
        params.add(DataSourceFactory.a(4, podatek));
        params.add(DataSourceFactory.a(5, nettoDet));
        params.add(DataSourceFactory.a(6, podatekDet));

        if (touchDocument) {
            String sql = "update dok set Zmiana = GETDATE() where dokid = :dokid";
            ArrayList rParams = new ArrayList();
            rParams.add(DbUtil.a("dokid", breakdownDr.g("dokid")));
            DbUtil.b(dbc, sql, rParams, false);
        }

        int id = DataSourceFactory.a(dbc, insertBreakdownSql(), params, "", close);
        return id;
    }

    public static void insertBreakdownLines(DataRecordList breakdownDr, int dokId, DbConnection dbc, boolean close, AppLogger logger, boolean touchDocument) throws DbException
    {
        try {

            int stawka;
            BigDecimal netto;
            BigDecimal podatek;
            BigDecimal nettoDet;
            BigDecimal podatekDet;

            for (int i = 0; i < breakdownDr.b(); i++) {
                DataRecord breakdown = (DataRecord)breakdownDr.a(i);

                stawka = 0;
                netto = BigDecimal.ZERO;
                podatek = BigDecimal.ZERO;
                nettoDet = BigDecimal.ZERO;
                podatekDet = BigDecimal.ZERO;

                if (breakdown.l("Stawka"))
                    stawka = breakdown.g("Stawka");
                if (breakdown.l("Netto"))
                    netto = DecimalParser.a(breakdown.c("Netto"), logger);
                if (breakdown.l("Podatek"))
                    podatek = DecimalParser.a(breakdown.c("Podatek"), logger);
                if (breakdown.l("NettoDet"))
                    nettoDet = DecimalParser.a(breakdown.c("NettoDet"), logger);
                if (breakdown.l("PodatekDet"))
                    podatekDet = DecimalParser.a(breakdown.c("PodatekDet"), logger);

                ArrayList params = DataSourceFactory.a();
                params.add(DataSourceFactory.a(1, dokId));
                params.add(DataSourceFactory.a(2, stawka));
                params.add(DataSourceFactory.a(3, netto));
                params.add(DataSourceFactory.a(4, podatek));
                params.add(DataSourceFactory.a(5, nettoDet));
                params.add(DataSourceFactory.a(6, podatekDet));

                DataSourceFactory.a(dbc, insertBreakdownSql(), params, "", false);
            }

            if (touchDocument) {
                String sql = "update dok set Zmiana = GETDATE() where dokid = :dokid";
                ArrayList rParams = new ArrayList();
                rParams.add(DbUtil.a("dokid", dokId));
                DbUtil.b(dbc, sql, rParams, false);
            }

        } finally {
            if (close) {
                dbc.b();
            }
        }
    }

    public static DataRecordList loadBreakdowns(int docId, DbConnection dbc, boolean close) throws DbException
    {
        try {
            ArrayList params = DataSourceFactory.a();

            params.add(DataSourceFactory.a(1, docId));
            JsonArray resultDr = new JsonArray(JsonType.STRUCT);

            ResultCursor rs = DataSourceFactory.a(dbc, selectBreakdownByDocSql(), params, (QueryOptions) null, false);
            while (rs.c()) {
                DataRecord dr = rs.b();
                resultDr.a(dr);
            }
            rs.a();
            return resultDr;
        } catch (JsonException jsone) {
            throw new DbException(jsone.getMessage(), jsone);
        } finally {
            if (close)
                dbc.b();
        }
    }

    public static void updateBreakdown(DataRecord breakdownDr, DbConnection dbc, boolean close, AppLogger logger, boolean touchDocument) throws DbException {
        try {
            String sql = "UPDATE RozbicieDok SET ";
            ArrayList params = DbUtil.a();

            String fieldName = "Netto";
            if (breakdownDr.l(fieldName)) {
                sql += fieldName + " = :" + fieldName + ", ";
                params.add(DbUtil.a(fieldName, DecimalParser.a(breakdownDr.c(fieldName), logger)));
            }
            fieldName = "Podatek";
            if (breakdownDr.l(fieldName)) {
                sql += fieldName + " = :" + fieldName + ", ";
                params.add(DbUtil.a(fieldName, DecimalParser.a(breakdownDr.c(fieldName), logger)));
            }
            fieldName = "NettoDet";
            if (breakdownDr.l(fieldName)) {
                sql += fieldName + " = :" + fieldName + ", ";
                params.add(DbUtil.a(fieldName, DecimalParser.a(breakdownDr.c(fieldName), logger)));
            }
            fieldName = "PodatekDet";
            if (breakdownDr.l(fieldName)) {
                sql += fieldName + " = :" + fieldName + ", ";
                params.add(DbUtil.a(fieldName, DecimalParser.a(breakdownDr.c(fieldName), logger)));
            }
            if (params.isEmpty())
                return;

            String trimmedSql = sql.trim();
            if (trimmedSql.endsWith(",")) {
                char sqlChars[] = trimmedSql.toCharArray();
                sqlChars[sqlChars.length - 1] = ' ';
                trimmedSql = new String(sqlChars);
            }

            sql = trimmedSql + " WHERE dokid = :dokid AND stawka = :stawka";

            params.add(DbUtil.a("dokid", breakdownDr.g("dokid")));
            params.add(DbUtil.a("stawka", breakdownDr.g("stawka")));
            DbUtil.a(dbc, sql, params, "", false);


            if (touchDocument) {
                sql = "update Dok set Zmiana= GETDATE() where dokid =:dokid";
                ArrayList rParms = new ArrayList();
                rParms.add(DbUtil.a("dokid", breakdownDr.g("dokid")));
                DbUtil.a(dbc, sql, rParms, "", false);
            }

        } catch (JsonException jsone) {
            throw new DbException(jsone.getMessage(), jsone);
        } finally {
            if (close)
                dbc.b();
        }
    }

    public static void deleteBreakdowns(int dokId, DbConnection dbc, boolean close) throws DbException
    {
        try {
            ArrayList params = new ArrayList();
            params.add(DbUtil.a("DokId", dokId));
            DbUtil.a(dbc, deleteBreakdownSql(), params, "", false);
        } finally {
            if (close)
                dbc.b();
        }
    }

}
