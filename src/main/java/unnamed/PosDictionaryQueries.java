package unnamed;

import java.util.ArrayList;

/**
 * Słowniki bazy PC-Market dla kas, których nie czyta żaden inny DAO: magazyny, kraje, frazy, formaty kodów ważonych,
 * parametry kas, harmonogramy cen, operatorzy; paczki wierszy (OstatniaPaczka: 1 - ostatnia).
 */
class PosDictionaryQueries {

    /** Największa liczba wierszy paczki. */
    static final int PACKAGE_SIZE = 500;

    /** Wiersze kursora jako tabela. */
    static JsonArray list(ResultCursor rows) {
        JsonArray list = new JsonArray(JsonType.STRUCT);
        while (rows.next()) {
            list.add(rows.current());
        }
        rows.close();
        return list;
    }

    /** Paczka wierszy: tabela name i znacznik ostatniej paczki. */
    static ResultMap page(String name, ResultCursor rows, int size) {
        JsonArray list = list(rows);
        ResultMap page = new ResultMap();
        page.put(name, list);
        page.put("OstatniaPaczka", Integer.valueOf(list.size() < size ? 1 : 0));
        return page;
    }

    static DataRecord warehouses(DbConnection conn) {
        ResultMap result = new ResultMap();
        result.put("Magazyny", list(DbUtil.query(conn, "select * from Magazyn order by MagId", DbUtil.newParams(), (QueryOptions) null, false)));
        return result;
    }

    static DataRecordList countries(DbConnection conn) {
        return list(DbUtil.query(conn, "select * from Kraj order by KrajId", DbUtil.newParams(), (QueryOptions) null, false));
    }

    static DataRecordList phrases(DbConnection conn, DateTimeValue since) {
        return list(DbUtil.query(conn, "select * from Fraza where Zmiana > :dZmiana order by FrazaId",
                DbUtil.paramList("dZmiana", since), (QueryOptions) null, false));
    }

    static ResultCursor weightedBarcodes(DbConnection conn) {
        return DbUtil.query(conn, "select * from KodWazony order by KWId", DbUtil.newParams(), (QueryOptions) null, false);
    }

    /** Parametry kas (grupa Konfig Kasy) zmienione od since (wszystkie, gdy since puste). */
    static ResultCursor posConfig(DbConnection conn, DateTimeValue since) {
        return DbUtil.query(conn, "select * from Konfig where ParGrupa = 'Kasy'" + (since != null ? " and Zmiana >= :dZmiana" : "")
                + " order by ParNazwa", DbUtil.paramList("dZmiana", since), (QueryOptions) null, false);
    }

    /** Tekst parametru (kolejne wiersze nazwa, nazwa1, ...) podzielony na pozycje (';' albo nowy wiersz). */
    static String[] textItems(DbConnection conn, String group, String name) {
        ArrayList<String> items = new ArrayList<String>();
        for (String item : ConfigReader.readText(conn, group, name, 0, false).split("[;\\r\\n]+")) {
            if (item.trim().length() > 0) {
                items.add(item.trim());
            }
        }
        return items.toArray(new String[0]);
    }

    /** Wartości parametrów grupy wg nazwy. */
    static String[] groupValues(DbConnection conn, String group) {
        ArrayList<String> values = new ArrayList<String>();
        ResultCursor rows = ConfigReader.readRows(conn, group, false);
        while (rows.next()) {
            values.add(rows.current().getString("ParWartosc"));
        }
        rows.close();
        return values.toArray(new String[0]);
    }

    /**
     * Paczka harmonogramów cen (HarmWpis) zmienionych od since albo o identyfikatorze po lastHarmId, z cenami towarów
     * (HarmCeny); onlyActive - tylko ważne dziś.
     */
    static DataRecord pricePlans(DbConnection conn, DateTimeValue since, boolean onlyActive, int lastHarmId) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dZmiana", since));
        params.add(DbUtil.param("dHarmId", lastHarmId));
        params.add(DbUtil.param("dTeraz", DateUtils.now()));
        DetailSet prices = new DetailSet();
        prices.setKeyColumns(new String[] {"HarmId"});
        prices.addDetail("Ceny", DbUtil.query(conn, "select * from HarmCeny where HarmId > :dHarmId order by HarmId, TowId", params,
                (QueryOptions) null, false));
        String sql = DbUtil.limitRows(conn, PACKAGE_SIZE, "select * from HarmWpis where Zmiana > :dZmiana and HarmId > :dHarmId"
                + (onlyActive ? " and WaznyDo > :dTeraz" : "") + " order by HarmId");
        return page("Harmonogramy", DbUtil.query(conn, sql, params, prices, false), PACKAGE_SIZE);
    }

    /** Wiersze zapytania (parametry: pary nazwa, wartość) jako tabela name rekordu wyniku. */
    static ResultMap named(String name, DbConnection conn, String sql, QueryOptions options, Object... nameValues) {
        ArrayList params = DbUtil.newParams();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            params.add(DbUtil.param((String) nameValues[i], nameValues[i + 1]));
        }
        ResultMap result = new ResultMap();
        result.put(name, list(DbUtil.query(conn, sql, params, options, false)));
        return result;
    }

    /** Szczegóły: wiersze zapytania sql (z parametrem :dZmiana) dołączane do wierszy głównych wg kolumny key. */
    static DetailSet details(DbConnection conn, String key, String name, String sql, DateTimeValue since) {
        DetailSet details = new DetailSet();
        details.setKeyColumns(new String[] {key});
        details.addDetail(name, DbUtil.query(conn, sql, DbUtil.paramList("dZmiana", since), (QueryOptions) null, false));
        return details;
    }

    /** Aktywni operatorzy z rodzajami uprawnień (Uprawnienie.Rodzaj), wiersz na operatora. */
    static ResultCursor operators(DbConnection conn, boolean hashPassword) {
        return DbUtil.query(conn, "select U.*, P.Rodzaj from Uzytkownik U join Uprawnienie P on (P.UzId = U.UzId)"
                + " where U.Aktywny = 1 and P.Jest = 1 order by U.UzId, P.Rodzaj", DbUtil.newParams(), new UserRecordMapper(conn, hashPassword), false);
    }

    /** Aktywni mobilni magazynierzy z uprawnieniami. */
    static ResultCursor mobileOperators(DbConnection conn, boolean hashPassword) {
        return DbUtil.query(conn, "select * from Uzytkownik where Aktywny = 1 and MobilnyMagazynier = 1 order by UzId", DbUtil.newParams(),
                new UserPermissionsMapper(conn, hashPassword), false);
    }
}
