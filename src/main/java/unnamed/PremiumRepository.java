/*
 * Reads cash-register documents for a date range. loadPremiums selects the tekst of tekstdok
 * entries with znaczenie 16 on active documents linked through dokkasa to one register, optionally
 * narrowed to a document type. PremiumRowMapper splits each tekst into type, posid, premium id and
 * time, and each row is turned into a PosDocumentHeader map. loadDocuments runs a join with fixed
 * codes and maps rows through DocumentRowMapper. Both methods trim the date bounds to whole days
 * and close the connection in finally when asked.
 */
package unnamed;

import java.util.ArrayList;

public class PremiumRepository
{

    private static String premiumWithSalesTypeSql()
    {
        // The two premium queries differ only in the typdok filter, which shifts every later
        // positional parameter by one.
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
        // Uses named parameters. Each row must also have a tekstdok entry with the requested
        // znaczenie and tekst, and results come in dokid order.
        return "select D.dokid, D.data, D.uzid from dok D join dokkasa DK on (D.dokid = DK.dokid and kasaid = :kasaid) join tekstdok TD on (D.dokid = TD.dokid and TD.znaczenie = :znaczenie and TD.tekst = :tekst) where D.typdok = :typdok and D.opcja1 = :opcja1 and D.opcja2=:opcja2 and D.data>=:start and D.data<=:stop order by D.dokid";
    }

    /**
     * Rebuilds the value from year, month and day only, so both range ends are compared as dates
     * without the time of day.
     */
    private static DateTimeValue convertBoundary(DateTimeValue incoming)
    {
        return DateUtils.date(incoming.getYear(), incoming.getMonth(), incoming.getDay());
    }

    public static ArrayList loadPremiums(final DateTimeValue from, final DateTimeValue to, final Integer docType, final int cashRegId, DbConnection dbc, boolean close)
            throws DbException
    {
        ArrayList premiumsList = new ArrayList();
        try
        {
            ArrayList queryParams = DataSourceFactory.newParams();

            String sql = "";
            // Positions must follow the ? order of the chosen SQL. With a type, 1 is znaczenie, 2
            // is typdok, 3 and 4 are the range and 5 is kasaid; without a type, everything after
            // position 1 moves down one.
            if (docType != null)
            {
                queryParams.add(DataSourceFactory.param(1, 16));
                queryParams.add(DataSourceFactory.param(2, docType));
                queryParams.add(DataSourceFactory.param(3, convertBoundary(from)));
                queryParams.add(DataSourceFactory.param(4, convertBoundary(to)));
                queryParams.add(DataSourceFactory.param(5, cashRegId));
                sql = premiumWithSalesTypeSql();
            } else
            {
                queryParams.add(DataSourceFactory.param(1, 16));
                queryParams.add(DataSourceFactory.param(2, convertBoundary(from)));
                queryParams.add(DataSourceFactory.param(3, convertBoundary(to)));
                queryParams.add(DataSourceFactory.param(4, cashRegId));
                sql = premiumSql();
            }

            // PremiumRowMapper replaces the raw tekst and dokid columns with its five parsed
            // columns, which is why the loop reads Type, time and posid.
            ResultCursor rc = DataSourceFactory.query(dbc, sql, queryParams, new PremiumRowMapper(), false);

            // Every row becomes a PosDocumentHeader map in the list, including rows the mapper
            // marked Empty with -1 ids.
            while (rc.next())
            {
                DataRecord dr = rc.current();
                if (docType != null && docType == 21 && dr.getString("Type").equals("RT"))
                {
                    int premiumId = dr.getInt("premiumid");
                    PosDocumentHeader pdh = new PosDocumentHeader(dr.getString("time"), dr.getInt("dokid"), premiumId,
                            dr.getInt("posid"));
                    premiumsList.add(pdh.toDataMap());
                } else
                {
                    int premiumId = dr.getInt("premiumid");
                    PosDocumentHeader pdh = new PosDocumentHeader(dr.getString("time"), dr.getInt("dokid"), premiumId,
                            dr.getInt("posid"));
                    premiumsList.add(pdh.toDataMap());
                }
            }

            rc.close();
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
                dbc.close();
            }
        }
    }

    /**
     * Returns the mapped records themselves, not maps. It selects documents of typdok 54 with
     * opcja1 0 and opcja2 1 on the given register, within the date range, whose tekstdok entry
     * with znaczenie 31 has empty text.
     */
    public static ArrayList loadDocuments(final DateTimeValue from, final DateTimeValue to,
            final int cashRegId, DbConnection dbc, boolean close) throws DbException
    {
        ArrayList documentsList = new ArrayList();
        try
        {
            ArrayList queryParams = DbUtil.newParams();
            queryParams.add(DbUtil.param("kasaid", cashRegId));
            queryParams.add(DbUtil.param("znaczenie", 31));
            queryParams.add(DbUtil.param("tekst", ""));
            queryParams.add(DbUtil.param("typdok", 54));
            queryParams.add(DbUtil.param("opcja1", 0));
            queryParams.add(DbUtil.param("opcja2", 1));
            queryParams.add(DbUtil.param("start", convertBoundary(from)));
            queryParams.add(DbUtil.param("stop", convertBoundary(to)));

            ResultCursor rc = DbUtil.query(dbc, documentsByCashRegisterSql(), queryParams, (QueryOptions) new DocumentRowMapper(), false);

            while (rc.next())
            {
                DataRecord dr = rc.current();
                documentsList.add(dr);

            }

            rc.close();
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
                dbc.close();
            }
        }
    }

}
