/*
 * Reads loyalty-discount settings. Discount rules and card limits sit in Konfig under the
 * RabatyLojalnosciowe group with composed ParNazwa keys, and notes come from Notatki. Rules are
 * the numbered keys Zmiana0, Zmiana1, …, each read and mapped by DiscountRuleMapper. Card limits
 * are three keys per card type built by the LimitKey helpers. The loaders close the connection in
 * their finally blocks when the close flag is set, so callers can run several loads on one
 * connection by passing false.
 */
package unnamed;

import java.util.ArrayList;

public class LoyaltyDiscountDao
{
    /**
     * These are the only Kolejnosc values loadNotes accepts; the checked value is concatenated
     * directly into its SQL text.
     */
    private static int allowedSortOrders[] = new int[] { 5 , 6 , 7 , 8 , 9};

    public static ResultCursor loadDiscountRules(DbConnection dbc, boolean close) throws DbException
    {
        try {
            ArrayList rules = new ArrayList();
            DataRecord confRecord;
            // Keys are probed in order, up to 1000 of them. A missing key ends the scan, so the
            // numbering must have no gaps.
            for(int index = 0; index < 1000; index++) {
                confRecord = DbUtil.querySingle(dbc, "SELECT * FROM  Konfig WHERE ParGrupa = 'RabatyLojalnosciowe' AND ParNazwa = :dParNazwa ORDER BY ParGrupa, ParNazwa",
                        DbUtil.paramList("dParNazwa", "Zmiana" + Integer.toString(index)), (QueryOptions) new DiscountRuleMapper(), false);
                // A blank ParWartosc maps to Koniec true and stops the scan. A value with too few
                // fields maps to Koniec false and is added as a placeholder rule.
                if(confRecord != null && !confRecord.getBoolean("Koniec")) {
                    rules.add(confRecord);
                } else {
                    break; // already read all values
                }
            }
            return DbValues.cursorOf(rules);
        } catch(JsonException ex) {
            throw new DbException("Błąd podczas odczytywania reguł rabatowych systemu lojalnościowego", ex);
        } finally {
            if(close) {
                dbc.close();
            }
        }
    }

    private static boolean isAllowedSortOrder(int sortingOrder)
    {
        for (int i = 0; i < allowedSortOrders.length; i++)
        {
            if (sortingOrder == allowedSortOrders[i])
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Builds one struct per Notatki row with the given Kolejnosc: TowId as text under ProductId,
     * and Tekst parsed through Money as a BigDecimal under Quantity. Any value outside 5–9 yields
     * null and no query runs.
     */
    public static JsonArray loadNotes(int sortingOrder, DbConnection dbc, boolean close) throws DbException
    {
        ResultCursor rs = null;
        JsonArray notes = new JsonArray(JsonType.STRUCT);

        if (!isAllowedSortOrder(sortingOrder))
            return null;

        try
        {
            ArrayList params = DbUtil.newParams();
            String sql =    "select TowId, Tekst " +
                    "from Notatki N " +
                    "where N.Kolejnosc=" + Integer.toString(sortingOrder);
            rs = DbUtil.query(dbc, sql, params, (QueryOptions)null, false);
            while (rs.next())
            {
                DataRecord dr = rs.current();
                ResultMap g = new ResultMap();
                g.put("ProductId", dr.getValue("TowId").toString());
                g.put("Quantity", Money.parse(dr.getString("Tekst")).toBigDecimal());
                notes.add(g);
            }
        } catch (NumberFormatException nfe)
        {
            throw new DbException(nfe.getMessage(), nfe);
        } catch (JsonException jsone)
        {
            throw new DbException(jsone.getMessage(), jsone);
        } finally
        {
            // The cursor is closed before the connection, and only if the query got as far as
            // creating it.
            if (rs != null)
                rs.close();
            if (close)
                dbc.close();
        }
        return notes;
    }

    /**
     * Same as loadCardLimitsWithFill with filling on, so any key that is missing comes back as
     * Money.ZERO.
     */
    public static Money[] loadCardLimits(int cardType, DbConnection dbc, boolean closeConnection) throws DbException
    {
        return loadCardLimitsWithFill(cardType, dbc, closeConnection, true);
    }

    /**
     * Returns the limits in the order daily, weekly, monthly, each read from its own key. For
     * example, card type 2 reads LimitDziennyKarty2, LimitTygodniowyKarty2 and
     * LimitMiesiecznyKarty2.
     */
    public static Money[] loadCardLimitsWithFill(int cardType, DbConnection dbc, boolean closeConnection, boolean fillEmptyLimits) throws DbException
    {
        Money limits[] = new Money[3];

        // Without filling, a key absent from Konfig leaves its slot null, so callers can tell an
        // unset limit from a zero one.
        if(fillEmptyLimits)
        {
            for(int index = 0; index < limits.length; index++)
            {
                limits[index] = Money.ZERO; // fill value in case of empty one
            }
        }

        String dailyLimitName = dailyLimitKey(cardType);
        String weeklyLimitName = weeklyLimitKey(cardType);
        String monthlyLimitName = monthlyLimitKey(cardType);

        try {
            // The three lookups share one connection, so each passes false for closing and the
            // finally block closes it once.
            DataRecord confRecord = DbUtil.querySingle(dbc, "SELECT * FROM  Konfig WHERE ParGrupa = 'RabatyLojalnosciowe' AND ParNazwa = :dParNazwa ORDER BY ParGrupa, ParNazwa",
                    DbUtil.paramList("dParNazwa", dailyLimitName), null, false);
            if(confRecord != null)
            {
                limits[0] = Money.parse(confRecord.getString("ParWartosc"));
            }
            confRecord = DbUtil.querySingle(dbc, "SELECT * FROM  Konfig WHERE ParGrupa = 'RabatyLojalnosciowe' AND ParNazwa = :dParNazwa ORDER BY ParGrupa, ParNazwa",
                    DbUtil.paramList("dParNazwa", weeklyLimitName), null, false);
            if(confRecord != null)
            {
                limits[1] = Money.parse(confRecord.getString("ParWartosc"));
            }
            confRecord = DbUtil.querySingle(dbc, "SELECT * FROM  Konfig WHERE ParGrupa = 'RabatyLojalnosciowe' AND ParNazwa = :dParNazwa ORDER BY ParGrupa, ParNazwa",
                    DbUtil.paramList("dParNazwa", monthlyLimitName), null, false);
            if(confRecord != null)
            {
                limits[2] = Money.parse(confRecord.getString("ParWartosc"));
            }

        } catch (NumberFormatException nfe) {
            throw new DbException(nfe.getMessage(), nfe);
        } catch(JsonException ex) {
            throw new DbException(ex.getMessage(), ex);
        } finally {
            if(closeConnection) {
                dbc.close();
            }
        }

        return limits;
    }

    protected static String monthlyLimitKey(int cardType)
    {
        return "LimitMiesiecznyKarty" + Integer.toString(cardType);
    }

    protected static String weeklyLimitKey(int cardType)
    {
        return "LimitTygodniowyKarty" + Integer.toString(cardType);
    }

    protected static String dailyLimitKey(int cardType)
    {
        return "LimitDziennyKarty" + Integer.toString(cardType);
    }
}
