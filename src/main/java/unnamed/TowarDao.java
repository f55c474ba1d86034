package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;

/**
 * Has no fields and only static methods, so it is never instantiated and shares nothing between
 * calls beyond the connection the caller passes in.
 */
public class TowarDao {

    /**
     * Metoda zwraca do pięciu cyfr występujących bezpośrednio po znaczniku
     * "@UTA=" w podanym ciągu.
     *
     * @param extract ciąg
     * @return cyfry
     */
    public static String extractDigitsAfterUta(String extract) {
        // Starts empty, so the method returns an empty string when the marker is absent, nothing
        // follows it or the first character after it is not a digit.
        String wynik = "";

        // The argument must not be null, since contains is called on it directly.
        if (extract.contains("@UTA=")) {
            // The marker holds no regex metacharacters, so split treats it literally; only the
            // text between the first and second marker is examined, e.g. "X@UTA=12a@UTA=9" gives
            // "12a" as the second part and a result of "12".
            String cyfersko[] = extract.split("@UTA=");
            // Split drops trailing empty strings, so "abc@UTA=" yields a single element and this
            // guard leaves the result empty; "@UTA=123" yields an empty first element and "123"
            // second, which still passes.
            if (cyfersko != null && cyfersko.length > 1) {
                // Caps the result at five digits: "@UTA=1234567" returns "12345".
                for (int i = 0; i < 5; i++) {
                    // When the text after the marker is shorter than five characters, the
                    // remaining iterations add nothing, so "@UTA=12" returns "12".
                    if (cyfersko[1].length() >= i + 1) {
                        switch (cyfersko[1].charAt(i)) {
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':

                                wynik += cyfersko[1].charAt(i);
                                break;

                            default:
                                // Forcing i to 5 ends the loop at the next condition check, so
                                // digits after the first non-digit are ignored: "@UTA=12x34"
                                // returns "12".
                                i = 5;

                                break;
                        }
                    }
                }
            }
        }
        return wynik;
    }

    /**
     * Zwraca 1, chyba że wartość odczytana dla towaru zaczyna się od 'Z';
     * wtedy wynik zależy od {@link PriceCalculator#findCena}.
     *
     * @param towid identyfikator towaru
     */
    private static int checkTowarCode(int towid, int nrkk, DbConnection conn) throws DbException {
        // The looked-up value is trimmed before its first character is tested, so leading spaces
        // do not hide a leading 'Z'.
        String zKod = KodLookup.lookup(towid, NoteKind.kolnotEmperia.getId(), conn, false).trim();
        if (zKod.length() > 0 && zKod.charAt(0) == 'Z') {
            // For a 'Z' product the result depends on the price found for the product and nrkk: 1
            // when that price is positive, 0 when it is zero or negative.
            return PriceCalculator.findCena(towid, nrkk, conn, false).isPositive() ? 1 : 0;
        }
        return 1;
    }

    /**
     * Hands close straight to querySingle, so closing the connection is left to that helper.
     */
    public static DataRecord findTowarById(int towId, DbConnection conn, boolean close) {
        String sql = "SELECT * FROM Towar WHERE Towid=? ";
        ArrayList params = DataSourceFactory.newParams();
        params.add(DataSourceFactory.param(1, towId));
        return DataSourceFactory.querySingle(conn, sql, params, new TowarRowMapper(), close);
    }

    /**
     * Builds a map keyed by the towid column of each returned row, so a caller can look products
     * up by id after a single query for the whole set.
     */
    public static HashMap findTowaryByIds(HashSet<Integer> towId, DbConnection conn, boolean close) throws DbException {
        HashMap<Integer, DataRecord> map = new HashMap<>();
        try {
            // An empty set returns an empty map before any SQL is built, which avoids producing an
            // empty IN list; the finally block still closes the connection when close is true.
            if (towId.isEmpty()) {
                return map;
            }

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT * FROM Towar WHERE Towid IN ");
            // Ids are written into the SQL as an integer list by joinIds rather than bound as
            // parameters, which is why the parameter list below stays empty.
            sql.append(joinIds(towId));

            ArrayList params = DataSourceFactory.newParams();
            ResultCursor cursor = DataSourceFactory.query(conn, sql.toString(), params, (QueryOptions) null, false);
            while (cursor.next()) {
                final DataRecord towar = cursor.current();
                // Each row is keyed by its own towid value, so ids from the set that have no Towar
                // row are simply absent from the map.
                map.put(towar.getInteger("towid"), towar);
            }
            // The cursor is closed before the connection, which the finally block closes
            // afterwards when close is true.
            cursor.close();
            return map;
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    /**
     * Metoda zwraca towar o wskazanym CKU
     */
    public static DataRecord findTowarByCku(String cku, DbConnection conn, boolean close) {
        String sql = "SELECT * FROM Towar WHERE CKU=? ";
        ArrayList params = DataSourceFactory.newParams();
        params.add(DataSourceFactory.param(1, cku));
        // Binds the CKU string as positional parameter 1 and passes close through to querySingle.
        return DataSourceFactory.querySingle(conn, sql, params, new TowarRowMapper(), close);
    }

    /**
     * Searches the main product code first and falls back to the additional code table; both
     * queries return only rows with Aktywny=1, so inactive products are never found.
     */
    public static DataRecord findTowarByKod(String kod, DbConnection conn, boolean close) {
        String kodTowSql = "SELECT Towar.* FROM Towar WHERE Towar.kod=?  AND Towar.Aktywny=1";

        ArrayList params = DataSourceFactory.newParams();
        params.add(DataSourceFactory.param(1, kod));

        // Runs with close false so the connection stays open for the fallback query.
        DataRecord towar = DataSourceFactory.querySingle(conn, kodTowSql, params, new TowarRowMapper(), false);
        if (towar != null) {
            // The early return skips the fallback query, which would otherwise be the one to close
            // the connection, so it is closed here.
            if (close) {
                conn.close();
            }
            return towar;
        }

        // Joins KodDod so a product can be found by any of its extra codes, not just Towar.kod.
        String kodDodSql = "SELECT Towar.* FROM Towar , KodDod WHERE Towar.TowId=KodDod.TowId AND KOdDod.Kod=? AND Towar.Aktywny=1";
        // Reuses the same params list because this query also has a single placeholder bound to
        // kod, and passes close so this last query closes the connection.
        towar = DataSourceFactory.querySingle(conn, kodDodSql, params, new TowarRowMapper(), close);
        if (towar != null) {
            return towar;
        }
        return towar;
    }

    /**
     * Replaces the value stored for a product and parameter: the existing row for the pair is
     * deleted and a new one inserted, so repeated saves leave a single row per TowId and ParId.
     */
    public static void saveTowWartosc(int towId, int parId, int wartosc, DbConnection conn, boolean close) throws DbException {
        try {
            StringBuilder sql = new StringBuilder();
            // Deleting first means saving a value that already exists does not create a second row
            // for the same pair.
            sql.append("DELETE FROM TowWartosc WHERE TowId = :towid AND ParId = :parid");
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("towid", towId));
            params.add(DbUtil.param("parid", parId));
            // Both statements run with close false; the connection is closed only in the finally
            // block, after the insert.
            DbUtil.execute(conn, sql.toString(), params, "", false);

            // A new builder and parameter list are created because the insert binds one more named
            // parameter, wartosc, than the delete.
            sql = new StringBuilder();
            sql.append("INSERT TowWartosc(TowId,ParId,Wartosc) VALUES(:towid,:parid,:wartosc)");
            params = DbUtil.newParams();
            params.add(DbUtil.param("towid", towId));
            params.add(DbUtil.param("parid", parId));
            params.add(DbUtil.param("wartosc", wartosc));
            DbUtil.execute(conn, sql.toString(), params, "", false);
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    /**
     * Returns the product's stored parameter values as a list of records ordered by parid.
     */
    public static DataRecordList loadTowWartosci(int towId, DbConnection conn, boolean close) {
        try {
            StringBuilder sql = new StringBuilder();
            // The inner join on both parid and wartosc keeps only stored values that also exist as
            // a defined value in ParWartosc; other TowWartosc rows for the product are not
            // returned.
            sql.append("SELECT TowWartosc.Towid as towid, TowWartosc.parid as parid ,TowWartosc.wartosc as wartosc FROM TowWartosc Join ParWartosc on (TowWartosc.parid = ParWartosc.parid AND TowWartosc.wartosc = ParWartosc.wartosc)");
            sql.append("WHERE TowWartosc.Towid = :towid order by TowWartosc.parid");

            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("towid", towId));

            // JsonArray is returned as the DataRecordList result, so the rows collected here are
            // the method's output.
            JsonArray jsonArray = new JsonArray(JsonType.STRUCT);
            ResultCursor cursor = DbUtil.query(conn, sql.toString(), params, new ProductCategoryMapper(), false);
            while (cursor.next()) {
                jsonArray.add(cursor.current());
            }
            cursor.close();
            return jsonArray;
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    /**
     * Returns true only when the Sprzedaz/DrukFiskPrzydzialAsortymentow setting is exactly "1"; a
     * missing value or any other text gives false.
     */
    public static boolean isDrukFiskPrzydzialAsortymentow(DbConnection conn, boolean close) throws DbException {
        try {
            // Passes close to getParamValue, so closing is left to that call; this method has no
            // finally block of its own.
            final String value = KonfigDao.getParamValue("Sprzedaz", "DrukFiskPrzydzialAsortymentow", conn, close);
            if (value == null || !value.equals("1")) {
                return false;
            }
        } catch (DbException ex) {
            // Database errors propagate unchanged, while a JsonException reading the value is
            // treated as the setting being off.
            throw ex;
        } catch (JsonException ex) {
            return false;
        }
        return true;
    }

    public static boolean isZskWysylacTylkoTowaryZCku(DbConnection conn, boolean close) throws DbException {
        try {
            // Any Throwable, including a NullPointerException when find or getValue returns null,
            // is wrapped in a DbException, so callers see only that type.
            if (ConfigReader.find(conn, "Kasy", "ZSKWysylacTylkoTowaryZCKU", false).getValue().equals("1")) {
                return true;
            }
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            // Closes in finally, so the connection is closed on both the true and false paths and
            // when an exception is thrown.
            if (close) {
                conn.close();
            }
        }
        return false;
    }

    public static boolean isPcPos7OdczytFlagZIndeks1(DbConnection conn, boolean close) throws DbException {
        try {
            // Same pattern as isZskWysylacTylkoTowaryZCku, for the Kasy/PcPos7OdczytFlagZIndeks1
            // setting: true only for exactly "1", any failure becomes a DbException.
            if (ConfigReader.find(conn, "Kasy", "PcPos7OdczytFlagZIndeks1", false).getValue().equals("1")) {
                return true;
            }
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (close) {
                conn.close();
            }
        }
        return false;
    }

    /**
     * Builds three queries sharing one parameter list: the main product query, and extra-code and
     * package detail queries whose product set comes from the nested idTowarow query with the same
     * filters, so the detail rows belong to the same batch of products.
     */
    public static ResultCursor selectTowarChanges(DbConnection conn, DateTimeValue zmiana, int towId, LoadOptions loadOptions, boolean close) throws DbException {
        // Both default conditions compare against the same zmiana timestamp under different
        // parameter names; every dZmiana parameter below is bound to that one value.
        String towWarunek = "Towar.Zmiana>=:dZmiana";
        String sklepWarunek = "SklepFlagi.Zmiana>=:dZmiana1";
        if (loadOptions.tylkoZmianyIstotne) {
            // With tylkoZmianyIstotne, a product counts as changed when either its
            // significant-change time or its price-only change time is at or after zmiana.
            towWarunek = "(Towar.ZmianaIstotna>=:dZmiana or Towar.ZmianaTylkoCen>=:dZmiana1)";
            sklepWarunek = "(SklepFlagi.ZmianaIstotna>=:dZmiana3 or SklepFlagi.ZmianaTylkoCen>=:dZmiana4)";
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT top 500 Towar.*, ");
        // MySQL and PostgreSQL have no TOP, so the builder is restarted without it and LIMIT 500
        // is appended after ORDER BY further down.
        if (conn.getDbType() == DbType.MYSQL || conn.getDbType() == DbType.POSTGRESQL) {
            sql = new StringBuilder();
            sql.append("SELECT Towar.*, ");
        }
        sql.append(" Asort.nazwa as AsortNazwa, Powiazanie.opakid as opakid, Powiazanie.Tandem as Tandem ");

        if (loadOptions.przydzialJakoKolumna) {
            // Instead of filtering by assignment, this mode adds a Przydzial column holding 1 when
            // the product's assortment has a Przydzial row for dKasaId; with no such row the
            // subquery yields null.
            sql.append(", (select 1 from Przydzial p where Towar.AsId = p.AsId and p.KasaId=:dKasaId) as Przydzial ");
        }

        sql.append(" , Powiazanie.IleWOpak AS IleWOpak, SledzPartii ");

        // Stock for warehouse dMagId comes from a scalar subquery, so products without an Istw row
        // for that warehouse are still returned, with StanMag null.
        sql.append(", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagId) as StanMag ");
        // The central warehouse column is added only when magIdCentr is positive, and dMagIdCentr
        // is bound under the same condition below.
        if (loadOptions.magIdCentr > 0) {
            sql.append(", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagIdCentr) as StanMagCentr ");
        }

        if (loadOptions.sklep) {
            // Shop price columns require both sklep and a positive sklepId; the same pair of
            // checks guards the SklepFlagi join, the shop change condition and the shop
            // parameters.
            if (loadOptions.sklepId > 0) {
                sql.append(", SklepFlagi.narzCenadet AS SklepCenaDet ");
                sql.append(", SklepFlagi.NarzCenaHurt AS SklepCenaHurt ");
                sql.append(", SklepFlagi.narzCenaNoc AS SklepCenaNoc ");
                sql.append(", SklepFlagi.NarzCenaDod AS SklepCenaDod ");
                sql.append(", SklepFlagi.narzCenaOtwarta AS SklepCenaOtwarta ");
                sql.append(", SklepFlagi.zmiana AS SklepZmiana");
            }
        }

        // Country price columns come from the TowKraj alias tk, joined below only under the same
        // krajId > 0 condition.
        if (loadOptions.krajId > 0) {
            sql.append(", tk.Stawka as KrajStawka, tk.CenaZak as KrajCenaZak, tk.cenaDet as KrajCenaDet, tk.CenaHurt as KrajCenaHurt, tk.CenaDod as KrajCenaDod, tk.CenaNoc as KrajCenaNoc, tk.Zmiana as KrajZmiana");
        }
        sql.append(" FROM Towar ");
        sql.append(" JOIN Asort ON (Towar.Asid=Asort.Asid) ");

        // An inner join, so with krajId set only products that have a TowKraj row for that country
        // appear in the result; krajId is inserted as an integer literal.
        if (loadOptions.krajId > 0) {
            sql.append(" Join TowKraj tk On (Towar.TowId = tk.TowId and tk.KrajId=").append(Integer.toString(loadOptions.krajId)).append(") ");
        }

        if (loadOptions.sklep) {
            if (loadOptions.sklepId > 0) {
                // A LEFT JOIN keeps products that have no SklepFlagi row for the shop; their
                // Sklep* columns come back null.
                sql.append(" LEFT JOIN SklepFlagi ON (Towar.towid=sklepflagi.towid and sklepid = :dSklepId) ");
            }
        }
        // LEFT OUTER JOIN keeps products without a Powiazanie row, with opakid, Tandem and
        // IleWOpak null.
        sql.append(" LEFT OUTER JOIN Powiazanie ON (Towar.Towid=Powiazanie.towid) ");

        // The change conditions are grouped in parentheses and joined with OR, so the assignment
        // filter and the Towid paging condition added after the closing bracket apply to every one
        // of them.
        sql.append(" WHERE (").append(towWarunek);
        if (loadOptions.sklep) {
            if (loadOptions.sklepId > 0) {
                sql.append(" OR ").append(sklepWarunek);
            }
        }

        if (loadOptions.krajId > 0) {
            // A country row counts as changed only when its Zmiana is strictly later than zmiana,
            // while the other conditions use >=.
            sql.append(" OR tk.Zmiana>:dZmiana2 ");
        }
        sql.append(" ) ");
        // The assortment filter is used only when assignment is on and not exposed as the
        // Przydzial column.
        if (loadOptions.przydzial && !loadOptions.przydzialJakoKolumna) {
            sql.append(" AND Towar.Asid in (Select asid from przydzial where kasaid = :dKasaId)");
        }
        // Paging by key: with ORDER BY Towid and a 500-row cap, the caller passes the last Towid
        // of the previous batch as towId, e.g. 0 for the first call and then 1530 if the first
        // batch ended at product 1530.
        sql.append(" and Towar.TowId>:dLastTowId ");

        sql.append(" ORDER BY Towar.Towid");
        if (conn.getDbType() == DbType.MYSQL || conn.getDbType() == DbType.POSTGRESQL) {
            sql.append(" limit 500");
        }

        // Repeats the main query's joins and filters while selecting only TowId, so the detail
        // queries cover the same product batch as the main query.
        StringBuilder idTowarow = new StringBuilder();
        idTowarow.append("SELECT top 500 Towar.TowId FROM Towar ");
        if (conn.getDbType() == DbType.MYSQL || conn.getDbType() == DbType.POSTGRESQL) {
            idTowarow = new StringBuilder();
            idTowarow.append("SELECT Towar.TowId FROM Towar ");
        }
        if (loadOptions.sklep) {
            if (loadOptions.sklepId > 0) {
                // Here sklepId is written as a literal, while the main query binds it as dSklepId.
                idTowarow.append(" left Join SklepFlagi On (Towar.TowId = SklepFlagi.TowId and SklepFlagi.SklepId=").append(Integer.toString(loadOptions.sklepId)).append(") ");
            }
        }
        if (loadOptions.krajId > 0) {
            idTowarow.append(" Join TowKraj tk On (Towar.TowId = tk.TowId and tk.KrajId=").append(Integer.toString(loadOptions.krajId)).append(") ");
        }
        idTowarow.append(" WHERE ( ").append(towWarunek);
        if (loadOptions.sklep) {
            if (loadOptions.sklepId > 0) {
                idTowarow.append(" OR ").append(sklepWarunek);
            }
        }

        if (loadOptions.krajId > 0) {
            idTowarow.append(" OR tk.Zmiana>:dZmiana2 ");
        }
        idTowarow.append(" ) ");
        if (loadOptions.przydzial && !loadOptions.przydzialJakoKolumna) {
            idTowarow.append(" AND Towar.Asid in (Select asid from przydzial where kasaid = :dKasaId)");
        }

        // The condition KD.TowId=Towar.TowId ties this query to the outer alias KD, so it only
        // works nested inside a query that defines KD, as both detail queries below do.
        idTowarow.append(" and Towar.TowId>:dLastTowId and KD.TowId=Towar.TowId ");
        idTowarow.append(" ORDER BY Towar.Towid");
        if (conn.getDbType() == DbType.MYSQL || conn.getDbType() == DbType.POSTGRESQL) {
            idTowarow.append(" limit 500");
        }

        StringBuilder kodDodTowarow = new StringBuilder();
        // KodDod rows are kept when the nested product query finds their TowId in the current
        // batch; on Sybase the nested query is used with IN instead of EXISTS.
        kodDodTowarow.append("select * from KodDod KD where exists (").append(idTowarow).append(") order by KD.TowId");
        if (conn.getDbType() == DbType.SYBASE) {
            kodDodTowarow = new StringBuilder();
            kodDodTowarow.append("select * from KodDod KD where KD.TowId in (").append(idTowarow).append(") order by KD.TowId");
        }

        String sqlOpakowan = "";
        // Packages are loaded only when the TowOpak table exists; sqlOpakowan stays empty
        // otherwise and the detail is not added.
        if (ProductPackaging.isTableExists()) {
            StringBuilder opakowania = new StringBuilder();
            // TowOpak is aliased KD as well, so the KD correlation inside idTowarow applies to it
            // unchanged.
            opakowania.append("select * from TowOpak KD where exists (").append(idTowarow).append(") order by KD.TowId");
            if (conn.getDbType() == DbType.SYBASE) {
                opakowania = new StringBuilder();
                opakowania.append("select * from TowOpak KD where KD.TowId in (").append(idTowarow).append(") order by KD.TowId");
            }
            sqlOpakowan = opakowania.toString();
        }

        // One list serves all three queries. Each branch binds dLastTowId, dZmiana, dZmiana1,
        // dZmiana2 and dMagId; the shop branch adds dSklepId, dZmiana3 and dZmiana4; dKasaId is
        // added whenever either assignment flag is set.
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dLastTowId", towId));
        if (loadOptions.sklep) {
            if (loadOptions.sklepId > 0) {
                params.add(DbUtil.param("dSklepId", loadOptions.sklepId));
                params.add(DbUtil.param("dZmiana", zmiana));
                params.add(DbUtil.param("dZmiana1", zmiana));
                params.add(DbUtil.param("dZmiana2", zmiana));
                params.add(DbUtil.param("dZmiana3", zmiana));
                params.add(DbUtil.param("dZmiana4", zmiana));
                params.add(DbUtil.param("dMagId", loadOptions.magId));
                if (loadOptions.przydzial || loadOptions.przydzialJakoKolumna) {
                    params.add(DbUtil.param("dKasaId", loadOptions.kasaId));
                }
            } else {
                params.add(DbUtil.param("dZmiana", zmiana));
                params.add(DbUtil.param("dZmiana1", zmiana));
                params.add(DbUtil.param("dZmiana2", zmiana));
                params.add(DbUtil.param("dMagId", loadOptions.magId));
                if (loadOptions.przydzial || loadOptions.przydzialJakoKolumna) {
                    params.add(DbUtil.param("dKasaId", loadOptions.kasaId));
                }
            }
        } else {
            params.add(DbUtil.param("dZmiana", zmiana));
            params.add(DbUtil.param("dZmiana1", zmiana));
            params.add(DbUtil.param("dZmiana2", zmiana));
            params.add(DbUtil.param("dMagId", loadOptions.magId));
            if (loadOptions.przydzial || loadOptions.przydzialJakoKolumna) {
                params.add(DbUtil.param("dKasaId", loadOptions.kasaId));
            }
        }

        if (loadOptions.magIdCentr > 0) {
            params.add(DbUtil.param("dMagIdCentr", loadOptions.magIdCentr));
        }

        isZskWysylacTylkoTowaryZCku(conn, false);
        isPcPos7OdczytFlagZIndeks1(conn, false);
        String[] masterColumns = new String[]{"TowId"};
        // The loader's assignment-column flag is true only when both przydzial and
        // przydzialJakoKolumna are set; the remaining flags are taken from loadOptions.
        TowarRelatedLoader loader = new TowarRelatedLoader(conn, loadOptions.fetchPowiazanie, loadOptions.magId, loadOptions.fetchCenaDet, loadOptions.przydzial && loadOptions.przydzialJakoKolumna, loadOptions.wysylacTylkoTowaryZCku, loadOptions.extendedLoad, loadOptions.odczytFlagZIndeks1);
        // TowId is the key linking detail rows to product rows; the main query and both detail
        // queries are all ordered by TowId.
        loader.setKeyColumns(masterColumns);
        // Detail cursors are opened with close false, before the main query; only the main query
        // receives close.
        loader.addDetail("KodyDod", DbUtil.query(conn, kodDodTowarow.toString(), params, (QueryOptions) null, false));
        if (!sqlOpakowan.isEmpty()) {
            loader.addDetail("TowOpak", DbUtil.query(conn, sqlOpakowan, params, (QueryOptions) null, false));
        }
        return DbUtil.query(conn, sql.toString(), params, loader, close);
    }

    /**
     * Returns only TowId and stock columns for changed products, using the same Towid paging and
     * 500-row cap as selectTowarChanges but without tylkoZmianyIstotne, country data or detail
     * rows.
     */
    public static ResultCursor selectTowarIdChanges(DbConnection conn, DateTimeValue zmiana, int towid, LoadOptions loadOptions, boolean close) {
        String towarWarunek = "Towar.Zmiana>=:dZmiana";
        String sklepWarunek = "SklepFlagi.Zmiana>=:dZmiana1";
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT top 500 Towar.TowId");
        if (conn.getDbType() == DbType.MYSQL || conn.getDbType() == DbType.POSTGRESQL) {
            sql = new StringBuilder();
            sql.append("SELECT Towar.TowId");
        }

        sql.append(", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagId) as StanMag ");
        if (loadOptions.magIdCentr > 0) {
            sql.append(", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagIdCentr) as StanMagCentr ");
        }
        sql.append(" FROM Towar ");
        if (loadOptions.sklep) {
            if (loadOptions.sklepId > 0) {
                // The shop join and shop change condition are added only when sklep is on and
                // sklepId is positive; dSklepId is bound under the same condition.
                sql.append(" LEFT JOIN SklepFlagi ON (Towar.TowId=SklepFlagi.TowId and SklepFlagi.SklepId = :dSklepId) ");
            }
        }
        sql.append(" WHERE (").append(towarWarunek);
        if (loadOptions.sklep) {
            if (loadOptions.sklepId > 0) {
                sql.append(" OR ").append(sklepWarunek);
            }
        }
        sql.append(" ) ");
        // Unlike selectTowarChanges, the assignment filter here depends only on przydzial,
        // regardless of przydzialJakoKolumna.
        if (loadOptions.przydzial) {
            sql.append(" AND Towar.Asid in (Select AsId from Przydzial where KasaId = :dKasaId)");
        }
        sql.append(" and Towar.TowId>:dLastTowId ");
        sql.append(" ORDER BY Towar.Towid");
        if (conn.getDbType() == DbType.MYSQL || conn.getDbType() == DbType.POSTGRESQL) {
            sql.append(" limit 500");
        }

        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dLastTowId", towid));
        if (loadOptions.sklep) {
            if (loadOptions.sklepId > 0) {
                params.add(DbUtil.param("dSklepId", loadOptions.sklepId));
            }
        }

        // dZmiana1 is bound even when the shop condition that uses it is not part of the query.
        params.add(DbUtil.param("dZmiana", zmiana));
        params.add(DbUtil.param("dZmiana1", zmiana));
        params.add(DbUtil.param("dMagId", loadOptions.magId));
        if (loadOptions.przydzial) {
            params.add(DbUtil.param("dKasaId", loadOptions.kasaId));
        }
        if (loadOptions.magIdCentr > 0) {
            params.add(DbUtil.param("dMagIdCentr", loadOptions.magIdCentr));
        }
        // Rows are mapped by TowarSyncRowMapper and close is passed through to the query.
        return DbUtil.query(conn, sql.toString(), params, new TowarSyncRowMapper(), close);
    }

    /**
     * Loads a set product's components from SkladnikWzorca in Kolejnosc order, and for each
     * component its product options from TowarSkladnika, returning one record whose
     * SkladnikiWzorca list holds the components, each with its options under TowarySkladnika.
     */
    public static DataRecord readGastroSetData(DbConnection conn, boolean close, AppLogger eventLogger, int sourceProductId) throws DbException, JsonException {
        StringBuilder buffSkladniki = new StringBuilder("");
        buffSkladniki.append("SELECT *\n");
        buffSkladniki.append("FROM SkladnikWzorca\n");
        buffSkladniki.append("WHERE TowIdWzorca = :TowIdWzorca\n");
        buffSkladniki.append("ORDER BY Kolejnosc\n");

        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("TowIdWzorca", sourceProductId));

        StringBuilder buffProdukty = new StringBuilder("");
        buffProdukty.append("SELECT *\n");
        buffProdukty.append("FROM TowarSkladnika\n");
        buffProdukty.append("WHERE SkWzId = :SkWzId\n");
        buffProdukty.append("ORDER BY Kolejnosc\n");
        String sqlProdukty = buffProdukty.toString();
        // One parameter list is reused for every component's option query; it is cleared and
        // refilled with that component's SkWzId inside the loop.
        ArrayList paramsProdukty = DbUtil.newParams();

        DataRecord row = null;
        DataRecord product = null;
        JsonArray daneSkladnika = new JsonArray(JsonType.STRUCT);

        try {
            ResultCursor rs = DbUtil.query(conn, buffSkladniki.toString(), params, (RecordMapper) null, false);
            if (rs != null) {
                while (rs.next()) {
                    row = rs.current();
                    ResultMap rm = new ResultMap();
                    int skWzId = row.getInteger("SkWzId");
                    rm.put("SkWzId", skWzId);
                    rm.put("Nazwa", row.getString("Nazwa"));
                    rm.put("Kolejnosc", row.getInteger("Kolejnosc"));
                    rm.put("Ilosc", row.getDecimal("Ilosc"));
                    rm.put("Cena", row.getDecimal("Cena"));
                    rm.put("Obowiazkowy", row.getInteger("Obowiazkowy"));
                    rm.put("Aktywny", row.getInteger("Aktywny"));
                    rm.put("Zmiana", row.getDateTime("Zmiana"));
                    // Optional columns are copied only when the row has them and they are
                    // non-null, so a component lacking them simply has no such key.
                    if (row.has("WyborWielu") && row.get("WyborWielu") != null) {
                        rm.put("WyborWielu", row.getInteger("WyborWielu"));
                    }
                    if (row.has("CzyDodatek") && row.get("CzyDodatek") != null) {
                        rm.put("CzyDodatek", row.getInteger("CzyDodatek"));
                    }
                    if (row.has("RozneCeny") && row.get("RozneCeny") != null) {
                        rm.put("RozneCeny", row.getInteger("RozneCeny"));
                    }
                    if (row.has("WyliczenieCeny") && row.get("WyliczenieCeny") != null) {
                        rm.put("WyliczenieCeny", row.getInteger("WyliczenieCeny"));
                    }
                    paramsProdukty.clear();
                    paramsProdukty.add(DbUtil.param("SkWzId", skWzId));
                    // Runs one option query per component, on the same connection that is still
                    // reading the component cursor.
                    ResultCursor rsProdukty = DbUtil.query(conn, sqlProdukty, paramsProdukty, (RecordMapper) null, false);
                    JsonArray daneProdukty = new JsonArray(JsonType.STRUCT);
                    if (rsProdukty != null) {
                        while (rsProdukty.next()) {
                            product = rsProdukty.current();
                            ResultMap rmProdukt = new ResultMap();
                            rmProdukt.put("Kolejnosc", product.getInteger("Kolejnosc"));
                            // The option's TowId is stored as TowIdProduktu; writeGastroSetData
                            // reads that key back into TowId when saving.
                            rmProdukt.put("TowIdProduktu", product.getInteger("TowId"));
                            if (product.has("Domyslny") && product.get("Domyslny") != null) {
                                rmProdukt.put("Domyslny", product.getInteger("Domyslny"));
                            }
                            if (product.has("Cena") && product.get("Cena") != null) {
                                rmProdukt.put("Cena", product.getDecimal("Cena"));
                            }
                            if (product.has("Ilosc") && product.get("Ilosc") != null) {
                                rmProdukt.put("Ilosc", product.getDecimal("Ilosc"));
                            }
                            // CenaZKartyTow defaults to 0, so every option record carries the key
                            // even when the column is absent or null.
                            Integer CenaZKartyTow = 0;
                            if (product.has("CenaZKartyTow") && product.get("CenaZKartyTow") != null) {
                                CenaZKartyTow = product.getInteger("CenaZKartyTow");
                            }
                            rmProdukt.put("CenaZKartyTow", CenaZKartyTow);
                            daneProdukty.add(rmProdukt);
                        }
                    }
                    rm.put("TowarySkladnika", daneProdukty);
                    daneSkladnika.add(rm);
                }
            }
        } catch (JsonException ex) {
            // Errors are logged and rethrown unchanged; the finally block still closes the
            // connection when close is true.
            eventLogger.log(Level.SEVERE, "Błąd w metodzie TPcmTowar -> readDataForGastroSet()", ex);
            throw ex;
        } catch (DbException ex) {
            eventLogger.log(Level.SEVERE, "Błąd w metodzie TPcmTowar -> readDataForGastroSet()", ex);
            throw ex;
        } finally {
            if (close) {
                conn.close();
            }
        }
        // The component list is wrapped in a record under SkladnikiWzorca, the key
        // writeGastroSetData expects.
        ResultMap daneRM = new ResultMap();
        daneRM.put("SkladnikiWzorca", daneSkladnika);
        return daneRM;
    }

    /**
     * Saves the structure produced by readGastroSetData: each component, then each of its product
     * options linked to the saved component.
     */
    public static void writeGastroSetData(DbConnection conn, boolean close, AppLogger eventLogger, DataRecord dane) throws Exception {
        try {
            DataRecordList listaSkladnikow = dane.getList("SkladnikiWzorca");
            for (int i = 0; i < listaSkladnikow.size(); i++) {
                DataRecord skladnik = (DataRecord) listaSkladnikow.get(i);
                final GastroSetSkladnikSaver zapisacz = new GastroSetSkladnikSaver(skladnik);
                // The component is saved before its options because each option needs the
                // component's id as its SkWzId.
                zapisacz.save(true, conn, false);

                DataRecordList listaProduktow = skladnik.getList("TowarySkladnika");
                for (int j = 0; j < listaProduktow.size(); j++) {
                    DataRecord produktSkladnika = (DataRecord) listaProduktow.get(j);
                    final GastroSetProduktSaver zapisaczProduktu = new GastroSetProduktSaver(produktSkladnika);
                    // TowIdProduktu is the key readGastroSetData uses for the option's product id.
                    zapisaczProduktu.setTowId(produktSkladnika.getInteger("TowIdProduktu"));
                    zapisaczProduktu.setSkWzId(zapisacz.getId());
                    zapisaczProduktu.save(true, conn, false);
                }
            }
        } catch (Throwable ex) {
            eventLogger.log(Level.SEVERE, "Błąd w metodzie TPcmTowar.writeForGastroSet()", ex);
            throw new Exception(ex.getMessage(), ex);
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    /**
     * Returns every product of one assortment with stock, links, optional shop retail price and
     * optional country prices, plus extra codes and packages through TowarRelatedLoader; there is
     * no paging or row cap here.
     */
    public static ResultCursor selectTowaryByAsort(int asId, int magId, boolean sklep, Integer sklepId, boolean fetchPowiazanie, boolean fetchCenaDet, int krajId, DbConnection conn, boolean close) throws DbException {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT Towar.*, ");
        sql.append(" Asort.nazwa as AsortNazwa ").append(",");
        sql.append("Powiazanie.opakid as opakid, Powiazanie.Tandem as Tandem ");
        sql.append(" , Powiazanie.IleWOpak AS IleWOpak ");

        sql.append(", (select StanMag from Istw where Towar.TowId = Istw.TowId and Istw.MagId = :dMagId) as StanMag ");

        if (sklep) {
            // Only the shop's retail price and change time are exposed here, not the other shop
            // price columns.
            sql.append(" ,SklepFlagi.narzCenadet AS SklepCenaDet ").append(", SklepFlagi.zmiana AS SklepZmiana");
        }
        if (krajId > 0) {
            sql.append(", tk.Stawka as KrajStawka, tk.CenaZak as KrajCenaZak, tk.cenaDet as KrajCenaDet, tk.CenaHurt as KrajCenaHurt, tk.CenaDod as KrajCenaDod, tk.CenaNoc as KrajCenaNoc, tk.Zmiana as KrajZmiana");
        }
        sql.append(" FROM Towar ");
        sql.append(" JOIN Asort ON (Towar.Asid=Asort.Asid) ");
        // As in selectTowarChanges, the country join is an inner join, so with krajId set only
        // products with a TowKraj row for that country are returned.
        if (krajId > 0) {
            sql.append(" Join TowKraj tk On (Towar.TowId = tk.TowId and tk.KrajId=").append(Integer.toString(krajId)).append(") ");
        }
        if (sklep) {
            sql.append(" LEFT JOIN SklepFlagi ON (Towar.towid = Sklepflagi.towid and SklepFlagi.Sklepid = :dSklepId) ");
        }
        sql.append(" LEFT OUTER JOIN Powiazanie ON (Towar.Towid=Powiazanie.towid) ");
        sql.append(" WHERE Towar.Asid  = :dAsId");
        sql.append(" ORDER BY Towar.Towid");

        StringBuilder sqlITOWID = new StringBuilder();
        sqlITOWID.append("SELECT Towar.TowId FROM Towar ");
        if (krajId > 0) {
            sqlITOWID.append(" Join TowKraj tk On (Towar.TowId = tk.TowId and tk.KrajId=").append(Integer.toString(krajId)).append(") ");
        }
        // The KD correlation means this query only works nested inside the KodDod and TowOpak
        // queries below, which both alias their table as KD.
        sqlITOWID.append(" WHERE Towar.Asid  = :dAsId and KD.TowId=Towar.TowId");

        StringBuilder sqlKOdDod = new StringBuilder();
        sqlKOdDod.append("select * from KodDod KD where exists (").append(sqlITOWID).append(") order by TowId");

        String sqlOpakowan = "";
        if (ProductPackaging.isTableExists()) {
            StringBuilder opakowania = new StringBuilder();
            opakowania.append("select * from TowOpak KD where exists (").append(sqlITOWID).append(") order by KD.TowId");
            if (conn.getDbType() == DbType.SYBASE) {
                opakowania = new StringBuilder();
                opakowania.append("select * from TowOpak KD where KD.TowId in (").append(sqlITOWID).append(") order by KD.TowId");
            }
            sqlOpakowan = opakowania.toString();
        }

        // dSklepId is bound only when sklep is true, matching the only place it is used, the
        // SklepFlagi join.
        ArrayList params = DbUtil.newParams();
        if (sklep) {
            params.add(DbUtil.param("dSklepId", sklepId));
            params.add(DbUtil.param("dAsId", asId));
            params.add(DbUtil.param("dMagId", magId));

        } else {
            params.add(DbUtil.param("dAsId", asId));
            params.add(DbUtil.param("dMagId", magId));
        }

        // Both configuration switches are read on the same connection with close false and handed
        // to the loader.
        boolean wysylacTylkoTowaryZCku = isZskWysylacTylkoTowaryZCku(conn, false);
        boolean odczytFlagZIndeks1 = isPcPos7OdczytFlagZIndeks1(conn, false);

        String[] masterColumns = new String[]{"TowId"};

        // The assignment-column and extended-load options are fixed to false for this query.
        TowarRelatedLoader loader = new TowarRelatedLoader(conn, fetchPowiazanie, magId, fetchCenaDet, false, wysylacTylkoTowaryZCku, false, odczytFlagZIndeks1);
        loader.setKeyColumns(masterColumns);
        loader.addDetail("KodyDod", DbUtil.query(conn, sqlKOdDod.toString(), params, (QueryOptions) null, false));
        if (!sqlOpakowan.isEmpty()) {
            loader.addDetail("TowOpak", DbUtil.query(conn, sqlOpakowan, params, (QueryOptions) null, false));
        }
        return DbUtil.query(conn, sql.toString(), params, loader, close);
    }

    /**
     * Returns the shop's own retail price for the product when SklepFlagi has a non-null value,
     * otherwise the cenaSklepu passed in, so the caller's price acts as the default.
     */
    public static Money getSklepCenaDet(int sklepId, int towid, Money cenaSklepu, DbConnection conn, boolean close) {
        try {
            String sql = "SELECT narzCenadet AS SklepCenaDet FROM SklepFlagi where towid = ? and sklepid = ?";
            ArrayList params = DataSourceFactory.newParams();
            params.add(DataSourceFactory.param(1, towid));
            params.add(DataSourceFactory.param(2, sklepId));
            DataRecord sklepFlagi = DataSourceFactory.querySingle(conn, sql, params, null, false);
            // Both a missing SklepFlagi row and a row whose price is null fall back to cenaSklepu.
            if (sklepFlagi != null) {
                if (sklepFlagi.has("SklepCenaDet") && sklepFlagi.getDecimal("SklepCenaDet") != null) {
                    return MoneyUtils.valueOf(sklepFlagi.getDecimal("SklepCenaDet"));
                } else {
                    return cenaSklepu;
                }
            }
            return cenaSklepu;
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    public static ResultCursor selectTowIdByAsort(int asId, DbConnection conn, boolean close) throws DbException {
        String sql = "SELECT towid From Towar WHERE Towar.Asid  = ?";
        ArrayList params = DataSourceFactory.newParams();
        params.add(DataSourceFactory.param(1, asId));
        // Ids are mapped by ProductIdMapper and close is passed through to the query.
        return DataSourceFactory.query(conn, sql, params, new ProductIdMapper(), close);
    }

    /**
     * Package-private; writes only Towar.CenaEw and does not change Towar.zmiana.
     */
    static void updateCenaEw(DbConnection conn, int towid, BigDecimal cenaEwidencyjna, boolean close) throws DbException {
        String sql = "UPDATE Towar SET CenaEw=:CenaEw WHERE TowId=:TowId";
        ArrayList params = new ArrayList();
        params.add(DbUtil.param("CenaEw", cenaEwidencyjna));
        params.add(DbUtil.param("TowId", towid));
        DbUtil.execute(conn, sql, params, "", close);
    }

    /**
     * Metoda zwraca true, gdy wystapila jakas zmiana w towarach obslugiwanych
     * przez kase do synchronizacji albo wystapila zmiana w tabeli sklepflagi
     * lub towkraj.
     */
    public static boolean hasZmianaTowarow(DbConnection conn, DateTimeValue zmiana, LoadOptions loadOptions, boolean close) throws DbException {
        // Column names are unqualified so the same condition text can be reused for the SklepFlagi
        // query below.
        String towWarunek = "Zmiana>=:dZmiana";
        if (loadOptions.tylkoZmianyIstotne) {
            towWarunek = "(ZmianaIstotna>=:dZmiana or ZmianaTylkoCen>=:dZmiana1)";
        }
        // Each later check runs only while nothing has been found, so the method stops querying at
        // the first table with a change; e.g. an unchanged Towar but a changed SklepFlagi row
        // returns true without querying TowKraj.
        boolean pzsByl = false;
        boolean przydzial = loadOptions.przydzial;
        // When assignment is exposed as a column, no assignment filter is used, matching
        // selectTowarChanges, which skips the filter in that mode.
        if (loadOptions.przydzialJakoKolumna) {
            przydzial = false;
        }
        // Only existence matters, so a single row is enough; MySQL and PostgreSQL get LIMIT 1
        // instead of TOP 1.
        String setenceSql = "select top 1 * from Towar where " + towWarunek;
        if (przydzial) {
            setenceSql = setenceSql + " and AsId in (select AsId from przydzial where KasaId = :dKasaId)";
        }
        // procedureSql is the text actually executed; setenceSql is only the version without a row
        // limit.
        String procedureSql = setenceSql;
        if (conn.getDbType() == DbType.MYSQL || conn.getDbType() == DbType.POSTGRESQL) {
            setenceSql = "select * from Towar where " + towWarunek;
            if (przydzial) {
                setenceSql = setenceSql + " and AsId in (select AsId from przydzial where KasaId = :dKasaId)";
            }
            procedureSql = setenceSql + " limit 1";
        }
        ArrayList params = DbUtil.newParams();
        // dZmiana1 is bound even when towWarunek uses only dZmiana.
        params.add(DbUtil.param("dZmiana", zmiana));
        params.add(DbUtil.param("dZmiana1", zmiana));
        if (przydzial) {
            params.add(DbUtil.param("dKasaId", loadOptions.kasaId));
        }
        try {
            DataRecord exist = DbUtil.querySingle(conn, procedureSql, params, null, false);
            if (exist != null) {
                pzsByl = true;
            }
            // SklepFlagi is checked for the given sklepId whenever sklep is set.
            if (loadOptions.sklep && !pzsByl) {
                setenceSql = "select top 1 * from SklepFlagi where " + towWarunek + " and SklepId = :dSklepId ";
                if (przydzial) {
                    setenceSql = setenceSql + " and TowId in (select TowId from Towar where AsId in (select AsId from Przydzial where KasaId = :dKasaId ))";
                }
                procedureSql = setenceSql;
                if (conn.getDbType() == DbType.MYSQL || conn.getDbType() == DbType.POSTGRESQL) {
                    setenceSql = "select * from SklepFlagi where " + towWarunek + " and SklepId = :dSklepId ";
                    if (przydzial) {
                        setenceSql = setenceSql + " and TowId in (select TowId from Towar where AsId in (select AsId from Przydzial where KasaId = :dKasaId ))";
                    }
                    procedureSql = setenceSql + " limit 1";
                }
                params = DbUtil.newParams();
                params.add(DbUtil.param("dZmiana", zmiana));
                params.add(DbUtil.param("dZmiana1", zmiana));
                params.add(DbUtil.param("dSklepId", loadOptions.sklepId));
                if (przydzial) {
                    params.add(DbUtil.param("dKasaId", loadOptions.kasaId));
                }
                exist = DbUtil.querySingle(conn, procedureSql, params, null, false);
                if (exist != null) {
                    pzsByl = true;
                }
            }
            if (loadOptions.krajId > 0 && !pzsByl) {
                // The country check compares plain Zmiana even when tylkoZmianyIstotne is set, and
                // unlike selectTowarChanges it uses >=.
                setenceSql = "select top 1 * from TowKraj where Zmiana>=:dZmiana and KrajId = :dKrajId ";
                if (przydzial) {
                    setenceSql = setenceSql + " and towid IN (SELECT towid FROM towar WHERE asid IN  (SELECT asid FROM przydzial WHERE kasaid = :dKasaId ))";
                }
                procedureSql = setenceSql;
                if (conn.getDbType() == DbType.MYSQL || conn.getDbType() == DbType.POSTGRESQL) {
                    setenceSql = "select * from TowKraj where Zmiana>=:dZmiana and KrajId = :dKrajId ";
                    if (przydzial) {
                        setenceSql = setenceSql + " and towid IN (SELECT towid FROM towar WHERE asid IN  (SELECT asid FROM przydzial WHERE kasaid = :dKasaId ))";
                    }
                    procedureSql = setenceSql + " limit 1";
                }
                params = DbUtil.newParams();
                params.add(DbUtil.param("dZmiana", zmiana));
                params.add(DbUtil.param("dKrajId", loadOptions.krajId));
                if (przydzial) {
                    params.add(DbUtil.param("dKasaId", loadOptions.kasaId));
                }
                exist = DbUtil.querySingle(conn, procedureSql, params, null, close);
                if (exist != null) {
                    pzsByl = true;
                }
            }
        } catch (Throwable e) {
            throw new DbException(e.getMessage(), e);
        } finally {
            if (close) {
                conn.close();
            }
        }
        return pzsByl;
    }

    /**
     * Has no close flag, so the caller owns the connection; a missing Istw row for the product and
     * warehouse returns without changing anything, not even Towar.zmiana.
     */
    public static void updateStanMag(int towid, int magid, Money wartosc, Money cenaZakupu, int trybpracyzst, DbConnection conn) throws DbException {
        String sqlCena = "SELECT stanmag, CenaMag FROM istw WHERE towid=:towId AND magid=:magId";
        String sqlTowar = "UPDATE towar SET zmiana=getdate() WHERE towid=:towId";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("towId", towid));
        params.add(DbUtil.param("magId", magid));
        DataRecord result = DbUtil.querySingle(conn, sqlCena, params, null, false);
        if (result == null) {
            return;
        }
        Money zStanMag = MoneyUtils.valueOf(result.getDecimal("stanmag"));
        Money zStanMagOld = zStanMag;
        // Mode 0 subtracts and any other mode adds: with stock 10 and wartosc 3, mode 0 stores 7
        // and mode 1 stores 13.
        if (trybpracyzst == 0) {
            zStanMag = zStanMag.subtract(wartosc);
        } else {
            zStanMag = zStanMag.add(wartosc);
        }
        String sql = "";
        params = DbUtil.newParams();
        params.add(DbUtil.param("stanMag", zStanMag.toBigDecimal()));
        params.add(DbUtil.param("magId", magid));
        params.add(DbUtil.param("towId", towid));
        // Only mode 1 also recomputes CenaMag, from the stored CenaMag, the stock before this
        // change, the purchase price and the quantity; other non-zero modes add stock without
        // touching the price.
        if (trybpracyzst == 1) {
            params.add(DbUtil.param("cenaMag", PriceCalculator.computeCenaMag(MoneyUtils.valueOf(result.getDecimal("CenaMag")), zStanMagOld, cenaZakupu, wartosc).toBigDecimal()));
            sql = "UPDATE istw SET stanmag=:stanMag, CenaMag = :cenaMag WHERE towid=:towId AND magid=:magId";
        } else {
            sql = "UPDATE istw SET stanmag=:stanMag WHERE towid=:towId AND magid=:magId";
        }
        DbUtil.execute(conn, sql, params, "", false);
        params = DbUtil.newParams();
        params.add(DbUtil.param("towId", towid));
        // Setting Towar.zmiana makes the product match the Zmiana conditions used by
        // hasZmianaTowarow and selectTowarChanges.
        DbUtil.execute(conn, sqlTowar, params, "", false);
    }

    /**
     * Reduces the reserved quantity by wartosc, e.g. blokadamag 5 and wartosc 2 store 3, then
     * marks the product changed; no Istw row means nothing happens.
     */
    public static void updateBlokadaMag(int towid, int magid, Money wartosc, DbConnection conn) throws DbException {
        String sqlIstw = "SELECT stanmag,blokadamag FROM istw WHERE towid=? and  magid=?";
        String sqlIstwBlokada = "update istw set blokadamag =?  WHERE towid=? and  magid=?";
        String sqlTowar = "update towar set zmiana=getdate() WHERE towid=?";
        ArrayList params = DataSourceFactory.newParams();
        params.add(DataSourceFactory.param(1, towid));
        params.add(DataSourceFactory.param(2, magid));
        DataRecord result = DataSourceFactory.querySingle(conn, sqlIstw, params, null, false);
        if (result == null) {
            return;
        }
        Money blokadaMag = MoneyUtils.valueOf(result.getDecimal("blokadamag"));
        blokadaMag = blokadaMag.subtract(wartosc);
        params = DataSourceFactory.newParams();
        params.add(DataSourceFactory.param(1, blokadaMag.toBigDecimal()));
        params.add(DataSourceFactory.param(2, towid));
        params.add(DataSourceFactory.param(3, magid));
        DataSourceFactory.execute(conn, sqlIstwBlokada, params, "", false);
        params = DataSourceFactory.newParams();
        params.add(DataSourceFactory.param(1, towid));
        DataSourceFactory.execute(conn, sqlTowar, params, "", false);
    }

    /**
     * Reserves wartosc by adding it to blokadamag and returns whether it did; with blokadawyl
     * false the reservation is refused when stock is not positive or the new total would exceed
     * stock.
     */
    public static boolean updateStanMagIfAvailable(int towid, int magid, Money wartosc, boolean blokadawyl, DbConnection conn) throws DbException {
        String sqlIstw = "SELECT stanmag,blokadamag FROM istw WHERE towid=? and  magid=?";
        String sqlIstwBlokada = "update istw set stanmag=? ,blokadamag =?  WHERE towid=? and  magid=?";
        String sqlTowar = "update towar set zmiana=getdate() WHERE towid=?";
        ArrayList params = DataSourceFactory.newParams();
        params.add(DataSourceFactory.param(1, towid));
        params.add(DataSourceFactory.param(2, magid));
        DataRecord result = DataSourceFactory.querySingle(conn, sqlIstw, params, null, false);
        if (result == null) {
            return false;
        }
        Money stanmag = MoneyUtils.valueOf(result.getDecimal("stanmag"));
        Money blokadaMag = MoneyUtils.valueOf(result.getDecimal("blokadamag"));
        // With stock 10 and 8 reserved, wartosc 3 gives 11 > 10 and returns false, while wartosc 2
        // gives exactly 10 and is accepted.
        Money nowyStan = blokadaMag.add(wartosc);
        if (!blokadawyl && (!stanmag.isPositive() || nowyStan.compareTo(stanmag) > 0)) {
            return false;
        }
        params = DataSourceFactory.newParams();
        // stanmag is written back with the value just read, so only blokadamag changes.
        params.add(DataSourceFactory.param(1, stanmag.toBigDecimal()));
        params.add(DataSourceFactory.param(2, nowyStan.toBigDecimal()));
        params.add(DataSourceFactory.param(3, towid));
        params.add(DataSourceFactory.param(4, magid));
        DataSourceFactory.execute(conn, sqlIstwBlokada, params, "", false);
        params = DataSourceFactory.newParams();
        params.add(DataSourceFactory.param(1, towid));
        DataSourceFactory.execute(conn, sqlTowar, params, "", false);
        return true;
    }

    /**
     * Subtracts wartosc from both the reserved quantity and the stock, e.g. stock 10 with 4
     * reserved and wartosc 3 stores stock 7 and 1 reserved; nothing happens when there is no Istw
     * row.
     */
    public static void updateBlokadaAndStan(int towid, int magid, Money wartosc, DbConnection conn) throws DbException {
        String sqlIstw = "SELECT stanmag,blokadamag FROM istw WHERE towid=? and  magid=?";
        String sqlIstwBlokada = "update istw set blokadamag =?, stanmag=?  WHERE towid=? and  magid=?";
        String sqlTowar = "update towar set zmiana=getdate() WHERE towid=?";
        ArrayList params = DataSourceFactory.newParams();
        params.add(DataSourceFactory.param(1, towid));
        params.add(DataSourceFactory.param(2, magid));
        DataRecord result = DataSourceFactory.querySingle(conn, sqlIstw, params, null, false);
        if (result == null) {
            return;
        }
        Money blokadaMag = MoneyUtils.valueOf(result.getDecimal("blokadamag")).subtract(wartosc);
        Money stan = MoneyUtils.valueOf(result.getDecimal("stanmag")).subtract(wartosc);
        params = DataSourceFactory.newParams();
        params.add(DataSourceFactory.param(1, blokadaMag.toBigDecimal()));
        params.add(DataSourceFactory.param(2, stan.toBigDecimal()));
        params.add(DataSourceFactory.param(3, towid));
        params.add(DataSourceFactory.param(4, magid));
        DataSourceFactory.execute(conn, sqlIstwBlokada, params, "", false);
        params = DataSourceFactory.newParams();
        params.add(DataSourceFactory.param(1, towid));
        DataSourceFactory.execute(conn, sqlTowar, params, "", false);
    }

    /**
     * Returns the stored warehouse price CenaMag, or zero when the Istw row is missing; the stock
     * is changed only when blokadawyl is true.
     */
    public static Money updateStanMagAndGetCena(int towid, int magid, Money wartosc, boolean odejmij, boolean blokadawyl, DbConnection conn, boolean close, AppLogger eventLogger) throws DbException {
        try {
            String sqlIstw = "SELECT stanmag,cenamag FROM istw WHERE towid=? and  magid=?";
            String sqlIstwBlokada = "update istw set stanmag=? WHERE towid=? and  magid=?";
            String sqlTowar = "update towar set zmiana=getdate() WHERE towid=?";
            ArrayList params = DataSourceFactory.newParams();
            params.add(DataSourceFactory.param(1, towid));
            params.add(DataSourceFactory.param(2, magid));
            DataRecord istw = DataSourceFactory.querySingle(conn, sqlIstw, params, null, false);
            if (istw == null) {
                return MoneyUtils.ZERO;
            }
            Money stanMagBefore = MoneyUtils.valueOf(istw.getDecimal("stanmag"));
            Money stanMagAfter;
            if (blokadawyl) {
                // odejmij chooses the direction: with stock 10 and wartosc 2, true stores 8 and
                // false stores 12.
                if (odejmij) {
                    stanMagAfter = stanMagBefore.subtract(wartosc);
                } else {
                    stanMagAfter = stanMagBefore.add(wartosc);
                }

                if (eventLogger != null) {
                    // Quantities are logged with three decimal places, before and after the
                    // change, when a logger is given.
                    eventLogger.log(Level.INFO, String.format("TowId=%d, MagId=%d, Zmiana=%s, StanPrzed=%s, StanPo=%s",
                            towid, magid, wartosc.format("0.000"), stanMagBefore.format("0.000"), stanMagAfter.format("0.000")));
                }

                params = DataSourceFactory.newParams();
                params.add(DataSourceFactory.param(1, stanMagAfter.toBigDecimal()));
                params.add(DataSourceFactory.param(2, towid));
                params.add(DataSourceFactory.param(3, magid));
                DataSourceFactory.execute(conn, sqlIstwBlokada, params, "", false);
                params = DataSourceFactory.newParams();
                params.add(DataSourceFactory.param(1, towid));
                DataSourceFactory.execute(conn, sqlTowar, params, "", false);
            }
            // The price comes from the row read before the update, so the stock change does not
            // affect the returned value.
            return MoneyUtils.valueOf(istw.getDecimal("cenamag"));
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    public static DataRecord findIstw(int towid, int magid, DbConnection conn, boolean close) {
        try {
            String sqlIstw = "SELECT stanmag,blokadamag,cenamag FROM istw WHERE towid=? and  magid=?";
            ArrayList params = DataSourceFactory.newParams();
            params.add(DataSourceFactory.param(1, towid));
            params.add(DataSourceFactory.param(2, magid));
            // Returns the stock, reserved quantity and price row for the product and warehouse;
            // addTowarToIstw treats a null result as no row.
            return DataSourceFactory.querySingle(conn, sqlIstw, params, null, false);
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    /**
     * Same approach as findTowaryByIds for Istw rows of one warehouse: magid is bound as parameter
     * 1 and the product ids are written into the IN list.
     */
    public static HashMap findIstwByIds(HashSet<Integer> towIds, int magid, DbConnection conn, boolean close) throws DbException {
        HashMap<Integer, DataRecord> map = new HashMap<>();
        try {
            // An empty set returns an empty map without running SQL; the finally block still
            // closes the connection when close is true.
            if (towIds.isEmpty()) {
                return map;
            }

            StringBuilder sql = new StringBuilder();
            sql.append("SELECT stanmag,blokadamag,cenamag,towId FROM istw WHERE  magid=? AND towid IN ");
            sql.append(joinIds(towIds));

            ArrayList params = DataSourceFactory.newParams();
            params.add(DataSourceFactory.param(1, magid));
            ResultCursor cursor = DataSourceFactory.query(conn, sql.toString(), params, (QueryOptions) null, false);
            while (cursor.next()) {
                final DataRecord istw = cursor.current();
                map.put(istw.getInteger("towid"), istw);
            }
            cursor.close();
            return map;
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    /**
     * Turns the ids into a parenthesised comma list, e.g. {3, 7} gives "(3,7)", in the set's
     * iteration order; the flag is true only before the first id, so commas go only between ids.
     */
    private static String joinIds(HashSet<Integer> ids) {
        String wynik = "(";
        boolean przesunieto = true;
        for (int id : ids) {
            if (przesunieto == false) {
                wynik += ",";
            }
            wynik += String.valueOf(id);
            przesunieto = false;
        }
        wynik += ")";
        return wynik;
    }

    /**
     * Returns one active shop for the warehouse; with several matches the rows come in descending
     * SklepId order and the last one read, the lowest SklepId, is returned.
     */
    public static DataRecord findSklepByMagazyn(int magazynId, DbConnection conn, AppLogger eventLogger, boolean close) throws DbException {
        try {
            String sql = "SELECT * FROM Sklep S JOIN Kontrahent K ON (S.SklepId=K.KontrId) WHERE S.MagId = ? AND K.Aktywny>0 ORDER BY S.SklepId DESC";
            ArrayList params = DataSourceFactory.newParams();
            params.add(DataSourceFactory.param(1, magazynId));

            ResultCursor rs = DataSourceFactory.query(conn, sql, params, new ShopRegionMapper(), false);
            DataRecord sklep = null;
            int ileSklepow = 0;
            String wypisz = "";
            while (rs.next()) {
                sklep = rs.current();
                // Collects every matching shop id for the log message, e.g. shops 9 and 4 give "9
                // 4 " and shop 4 is returned.
                wypisz += rs.current().getInteger("sklepid").intValue() + " ";
                ileSklepow++;
            }
            rs.close();
            // More than one shop per warehouse is only logged, and only when a logger is given;
            // the method still returns a shop.
            if (ileSklepow > 1 && eventLogger != null) {
                eventLogger.log(Level.SEVERE, " Błąd konfiguracji PC Marketa Dla magazynu o id = " + magazynId + " jest więcej niż jeden sklep o id : " + wypisz);
            }
            return sklep;
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    /**
     * Builds a single price-level record with level 1 from the third and fourth fields, rounded to
     * two decimal places; with four or fewer... with fewer than four fields an empty list is
     * returned.
     */
    public static DataRecordList parsePoziomyCen(String[] fields) throws JsonException {
        JsonArray wynik = new JsonArray(JsonType.STRUCT);
        if (fields.length > 3) {
            try {
                Money cenaMin = MoneyUtils.valueOf(fields[2]).round(2);
                Money cenaMax = MoneyUtils.valueOf(fields[3]).round(2);
                ResultMap record = new ResultMap();
                record.put("PoziomCen", 1);
                record.put("Min", cenaMin.toBigDecimal());
                record.put("Max", cenaMax.toBigDecimal());
                wynik.add(record);
            } catch (Throwable e) {
                // A field that cannot be parsed as a number is reported as a JsonException.
                throw new JsonException(e.getMessage(), e);
            }
        }
        return wynik;
    }


    /**
     * Metoda dodaje towar do tabeli istw (stany magazynowe towarów w
     * magazynach). Wpisy są dodawane dla wszystkich magazynów.
     *
     * @param towId towId towaru do dodania
     * @param cenaMag cena magazyn
     * @param conn połączenie do bazy danych
     * @param close czy należy zamknąć połączenie
     */
    public static void addTowarToIstw(int towId, BigDecimal cenaMag, DbConnection conn, boolean close)
            throws DbException {
        // The finally block closes the connection when close is true, whether the inserts succeed
        // or fail.
        try {
            //Pobranie identyfikatorów wszystkich magazynów
            final String selectMags = "SELECT MagId FROM Magazyn";
            ResultCursor magIds;
            try {
                // All warehouse ids are read into a list before any per-warehouse lookup or insert
                // runs on the same connection.
                magIds = DbUtil.query(conn, selectMags, DbUtil.newParams(),
                        (QueryOptions) null, false);
            } catch (DbException ex) {
                throw new DbException("Błąd podczas pobierania identyfikatorów magazynów przy "
                        + "dodawaniu towaru do tabeli istw: " + ex.getMessage(), ex);
            }
            //Utwórz listę identyfikatorów
            List<Integer> listMagIds = new ArrayList<>();
            try {
                while (magIds.next()) {
                    listMagIds.add(magIds.current().getInteger("MagId"));
                }
            } catch (JsonException ex) {
                throw new DbException("Błąd podczas tworzenia listy identyfikatorów magazynów przy "
                        + "dodawaniu towaru do tabeli istw: " + ex.getMessage(), ex);
            }
            //Dodanie towaru do tabeli istw
            final String insertIntoIstw = "INSERT INTO Istw"
                    + "(TowId,MagId,StanMag,BlokadaMag,CenaMag,StanMin,StanMax) "
                    + " VALUES (:towId,:magId,0,0,:cenaMag,0,0)";
            try {
                for (Integer magId : listMagIds) {
                    //Sprawdzenie czy już istnieje wpis w tabeli istw dla danego towaru
                    DataRecord towarIstwRow = findIstw(towId, magId.intValue(), conn, false);
                    // Warehouses that already have a row for the product are skipped, so repeated
                    // calls insert nothing new.
                    if (towarIstwRow == null) {
                        ArrayList params = DbUtil.newParams();
                        params.add(DbUtil.param("towId", towId));
                        params.add(DbUtil.param("magId", magId));
                        params.add(DbUtil.param("cenaMag", cenaMag));
                        DbUtil.execute(conn, insertIntoIstw, params, "", false);
                    }
                }
            } catch (JsonException ex) {
                throw new DbException("Błąd podczas zapisu towaru do tabeli istw: " + ex.getMessage(), ex);
            }
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    /**
     * Column and placeholder order must match; insertKodDod binds every placeholder by name.
     */
    private static String kodDodInsertSql() {
        StringBuilder buff = new StringBuilder();
        buff.append("INSERT INTO KodDod");
        buff.append("(TowId,Kolejnosc,Skrot,Kod,PoziomCen,PrefPLU,IleWKodzie,TypKodu) ");
        buff.append("VALUES(:TowId,:Kolejnosc,:Skrot,:Kod,:PoziomCen,:PrefPLU,:IleWKodzie,:TypKodu)");
        return buff.toString();
    }

    /**
     * Copies one extra-code record into KodDod and returns whatever DbUtil.execute reports; close
     * is passed to that call.
     */
    public static int insertKodDod(DataRecord kodDodaitekRow, DbConnection conn, boolean close) throws DbException {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("TowId", kodDodaitekRow.getInteger("TowId")));
        params.add(DbUtil.param("Kolejnosc", kodDodaitekRow.getInteger("Kolejnosc")));
        params.add(DbUtil.param("Skrot", kodDodaitekRow.getString("Skrot")));
        params.add(DbUtil.param("Kod", kodDodaitekRow.getString("Kod")));
        params.add(DbUtil.param("PoziomCen", kodDodaitekRow.getInteger("PoziomCen")));
        params.add(DbUtil.param("PrefPLU", kodDodaitekRow.getInteger("PrefPLU")));
        // IleWKodzie and TypKodu are optional in the record; when a key is missing, the parameter
        // is given only its SQL type instead of a value.
        if (kodDodaitekRow.has("IleWKodzie")) {
            params.add(DbUtil.param("IleWKodzie", kodDodaitekRow.getDecimal("IleWKodzie")));
        } else {
            params.add(DbUtil.param("IleWKodzie", SqlType.NUMBER));
        }
        if (kodDodaitekRow.has("TypKodu")) {
            params.add(DbUtil.param("TypKodu", kodDodaitekRow.getInteger("TypKodu")));
        } else {
            params.add(DbUtil.param("TypKodu", SqlType.INTEGER));
        }
        return DbUtil.execute(conn, kodDodInsertSql(), params, "", close);
    }

    /**
     * Zwraca cenę ewidencyjną towaru
     */
    public static Money getCenaEw(Integer towId, DbConnection conn, boolean close) {
        // Returns the product's CenaEw, or zero when the column is null; a JsonException while
        // reading is printed and zero is returned.
        try {
            String sql = "SELECT CenaEw FROM Towar WHERE TowId=:TowId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("TowId", towId));
            DataRecord wynik = DbUtil.querySingle(conn, sql, params, null, close);
            Money cenaEw = MoneyUtils.ZERO;
            try {
                if (wynik.has("CenaEw") && wynik.getDecimal("CenaEw") != null) {
                    cenaEw = MoneyUtils.valueOf(wynik.getDecimal("CenaEw"));
                }
            } catch (JsonException ex) {
                ex.printStackTrace();
            }
            return cenaEw;
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    /**
     * Metoda sprawdza, czy dla grupy obsługi partii przypisanej towarowi
     * ustawiono PartieWOkresieOtwartym na 1.
     *
     * @param towId identyfikator towaru
     * @return true, gdy ustawienie PartieWOkresieOtwartym ma wartość 1
     */
    public static boolean isObslugaPartii(Integer towId, DbConnection conn, boolean close) {
        // Reads the product's ObslugaPartii number, turns it into a configuration group name and
        // returns true only when that group's PartieWOkresieOtwartym entry is exactly "1".
        String sql = "SELECT ObslugaPartii FROM Towar WHERE TowId=:TowId";
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("TowId", towId));
        DataRecord wynik = DbUtil.querySingle(conn, sql, params, new ObslugaPartiiRowMapper(), false);
        Integer partia = null;
        try {
            if (wynik.has("ObslugaPartii") && wynik.getInteger("ObslugaPartii") != null) {
                partia = wynik.getInteger("ObslugaPartii");
            }
        } catch (JsonException ex) {
            ex.printStackTrace();
        }
        // Values up to 100 are used; below 10 a leading zero is added, so 5 gives group "A05", 42
        // gives "A42" and 100 gives "A100".
        if (partia != null && partia <= 100) {
            String partie;
            if (partia < 10) {
                partie = "A0" + partia;
            } else {
                partie = "A" + partia;
            }
            ResultCursor rs = ConfigReader.selectGroup(conn, partie, false);
            String partiaValue = "";
            int i = -1;
            try {
                while (rs.next()) {
                    final ConfigReader kontrakt = new ConfigReader(rs.current());
                    // The part of the entry name after the first underscore is compared; a name
                    // without an underscore is compared whole, since indexOf then returns -1 and
                    // substring starts at 0.
                    i = kontrakt.getName().indexOf("_");
                    if (i >= -1) {
                        if (kontrakt.getName().substring(i + 1).equals("PartieWOkresieOtwartym")) {
                            // If several entries match, the value of the last one read wins.
                            partiaValue = kontrakt.getValue();
                        }
                    }
                }
            } catch (JsonException ex) {
                ex.printStackTrace();
            } finally {
                // The configuration cursor is closed, and the connection when close is true, after
                // the scan.
                rs.close();
                if (close) {
                    conn.close();
                }
            }
            return partiaValue.equals("1");
        } else {
            return false;
        }
    }

    /**
     * Returns the Towid found for the code by findTowarByKod, or -1 when the code is null or
     * empty, starts with the digit '2', or matches no active product.
     */
    public static int selectTowIdByCodeOrDefault(String code, DbConnection conn, boolean close) {
        if (code == null || code.length() == 0) {
            return -1;
        }

        final char[] digits = code.toCharArray();
        // Codes beginning with '2' return -1 without any database lookup, so a code like "2001234"
        // is never looked up.
        if (digits[0] == '2') {
            return -1;
        }

        DataRecord towar = findTowarByKod(code, conn, close);
        if (towar != null) {
            return towar.getInteger("Towid");
        } else {
            return -1;
        }
    }

    /**
     * Saves the product and its gastro set data and returns the product id; a row with TowId
     * follows the update path, a row without it the insert path.
     */
    public static int saveTowar(DataRecord row, DbConnection conn, String kodKasjera, boolean close) throws DbException {
        try {
            Product prod;
            DataRecordList skladniki;
            if (row.has("TowId")) {
                prod = new Product(row);
                prod.save(true, conn, false);

                // For an existing product, stored set data is deleted and written again from the
                // row, only when the row has GastroSet and the feature is enabled.
                if (row.has("GastroSet") && GastroSetHelper.isEnabled(conn, false)) {
                    GastroSetHelper.delete(row, conn, false);
                    GastroSetHelper.write(row, conn, true, false);
                }

                return prod.getId();
            } else {
                prod = new Product(row);
                prod.save(true, conn, false);

                skladniki = null;
                // For a new product, components come from an optional Skladniki list; without it
                // only the product is saved.
                if (row.has("Skladniki")) {
                    skladniki = row.getList("Skladniki");
                }
                if (skladniki != null) {
                    for (int i = 0; i < skladniki.size(); i++) {
                        DataRecord row2 = (DataRecord) skladniki.get(i);

                        ResultMap map2 = new ResultMap();
                        map2.put("Ordinal", row2.getInteger("Ordinal"));
                        map2.put("Name", row2.getString("Name"));
                        map2.put("Type", row2.getInteger("Type"));
                        map2.put("Quantity", row2.getDecimal("Quantity"));
                        map2.put("Price", row2.getDecimal("Price"));

                        map2.put("Produkty", row2.getList("Produkty"));

                        // Each component is linked to the product just saved through its new id,
                        // passed through Money and stored as a BigDecimal.
                        map2.put("GastroSetProductId", MoneyUtils.valueOf(prod.getId().intValue()).toBigDecimal());

                        // The feature check runs once per component, on the same connection.
                        if (GastroSetHelper.isEnabled(conn, false)) {
                            GastroSetHelper.write(map2, conn, true, false);
                        }
                    }
                }
                return prod.getId();
            }
        } finally {
            // The connection is closed only here, after all saves, because every inner save and
            // helper call receives false.
            if (close) {
                conn.close();
            }
        }
    }
}
