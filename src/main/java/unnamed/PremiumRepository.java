package unnamed;

import java.util.ArrayList;

public class PremiumRepository
{

    private static String premiumWithSalesTypeSql()
    {
        return "SELECT tekst , dokid  FROM tekstdok WHERE znaczenie = ? AND dokid IN  " +
                "(SELECT dokid FROM dok WHERE typdok = ? AND  dok.data >= ? and dok.data<= ? AND  " +
                "dok.Aktywny=1 AND dokid IN (Select dokid from dokkasa where kasaid  = ?))";

    }

    private static String premiumSql()
    {
        return "SELECT tekst , dokid  FROM tekstdok WHERE znaczenie = ? AND dokid IN  " +
                "(SELECT dokid FROM dok WHERE dok.data >= ? and dok.data<= ? AND  " +
                "dok.Aktywny=1 AND dokid IN (Select dokid from dokkasa where kasaid  = ?))";

    }

    private static String documentsByCashRegisterSql()
    {
        return "select D.dokid, D.data, D.uzid from dok D join dokkasa DK on (D.dokid = DK.dokid and kasaid = :kasaid) join tekstdok TD on (D.dokid = TD.dokid and TD.znaczenie = :znaczenie and TD.tekst = :tekst) where D.typdok = :typdok and D.opcja1 = :opcja1 and D.opcja2=:opcja2 and D.data>=:start and D.data<=:stop order by D.dokid";
    }

    private static DateTimeValue convertBoundary(DateTimeValue incoming)
    {
        return DateUtils.a(incoming.b(), incoming.c(), incoming.d());
    }

    public static ArrayList loadPremiums(final DateTimeValue from, final DateTimeValue to, final Integer docType, final int cashRegId, DbConnection dbc, boolean close)
            throws DbException
    {
        ArrayList premiumsList = new ArrayList();
        try
        {
            ArrayList queryParams = DataSourceFactory.a();

            String sql = "";
            if (docType != null)
            {
                queryParams.add(DataSourceFactory.a(1, 16));
                queryParams.add(DataSourceFactory.a(2, docType));
                queryParams.add(DataSourceFactory.a(3, convertBoundary(from)));
                queryParams.add(DataSourceFactory.a(4, convertBoundary(to)));
                queryParams.add(DataSourceFactory.a(5, cashRegId));
                sql = premiumWithSalesTypeSql();
            } else
            {
                queryParams.add(DataSourceFactory.a(1, 16));
                queryParams.add(DataSourceFactory.a(2, convertBoundary(from)));
                queryParams.add(DataSourceFactory.a(3, convertBoundary(to)));
                queryParams.add(DataSourceFactory.a(4, cashRegId));
                sql = premiumSql();
            }

            ResultCursor rc = DataSourceFactory.a(dbc, sql, queryParams, new PremiumRowMapper(), false);

            while (rc.c())
            {
                DataRecord dr = rc.b();
                if (docType != null && docType == 21 && dr.h("Type").equals("RT"))
                {
                    int premiumId = dr.g("premiumid");
                    PosDocumentHeader pdh = new PosDocumentHeader(dr.h("time"), dr.g("dokid"), premiumId,
                            dr.g("posid"));
                    premiumsList.add(pdh.a());
                } else
                {
                    int premiumId = dr.g("premiumid");
                    PosDocumentHeader pdh = new PosDocumentHeader(dr.h("time"), dr.g("dokid"), premiumId,
                            dr.g("posid"));
                    premiumsList.add(pdh.a());
                }
            }

            rc.a();
            return premiumsList;
        } catch (InvalidTimeException ex)
        {
            throw new DbException(ex.getMessage(), ex);
        } catch (JsonException jsone)
        {
            throw new DbException(jsone.getMessage(), jsone);
        } finally
        {
            if (close)
            {
                dbc.b();
            }
        }
    }

    public static ArrayList loadDocuments(final DateTimeValue from, final DateTimeValue to,
            final int cashRegId, DbConnection dbc, boolean close) throws DbException
    {
        ArrayList documentsList = new ArrayList();
        try
        {
            ArrayList queryParams = DbUtil.a();
            queryParams.add(DbUtil.a("kasaid", cashRegId));
            queryParams.add(DbUtil.a("znaczenie", 31));
            queryParams.add(DbUtil.a("tekst", ""));
            queryParams.add(DbUtil.a("typdok", 54));
            queryParams.add(DbUtil.a("opcja1", 0));
            queryParams.add(DbUtil.a("opcja2", 1));
            queryParams.add(DbUtil.a("start", convertBoundary(from)));
            queryParams.add(DbUtil.a("stop", convertBoundary(to)));

            ResultCursor rc = DbUtil.a(dbc, documentsByCashRegisterSql(), queryParams, (QueryOptions) new DocumentRowMapper(), false);

            while (rc.c())
            {
                DataRecord dr = rc.b();
                documentsList.add(dr);

            }

            rc.a();
            return documentsList;
        } catch (InvalidTimeException ex)
        {
            throw new DbException(ex.getMessage(), ex);
        } catch (JsonException jsone)
        {
            throw new DbException(jsone.getMessage(), jsone);
        } finally
        {
            if (close)
            {
                dbc.b();
            }
        }
    }

}
