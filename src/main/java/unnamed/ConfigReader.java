/*
 * Reads and deletes Konfig parameters, keyed by group and name, as TableEntity rows. The many
 * static aliases delegate to read, readRows or hasLicense. read never returns null: for a missing
 * row it gives an entity with an empty value, while readEntry returns null instead. readText joins
 * texts spread over several rows, loadList collects one group into entities, and hasLicense
 * derives a module switch from two rows of _ModulyDod.
 */
package unnamed;

import java.util.ArrayList;

// Parametr konfiguracji (tabela Konfig: ParGrupa, ParNazwa, ParWartosc).
public class ConfigReader extends TableEntity {

    public ConfigReader() {
        this(null);
    }

    public ConfigReader(DataRecord record) {
        super("Konfig", new String[] {"ParGrupa", "ParNazwa"}, false, record);
    }

    /** Wiersz parametru; gdy go nie ma - parametr o pustej wartości. */
    public static ConfigReader read(DbConnection conn, String group, String name, boolean close) {
        DataRecord r = first(conn, "select * from Konfig where ParGrupa = :dParGrupa and ParNazwa = :dParNazwa", close,
                "dParGrupa", group, "dParNazwa", name);
        ConfigReader c = new ConfigReader(r);
        // Only a missing row needs the key and the empty value filled in, so callers can read
        // getValue and still see which parameter was asked for.
        if (r == null) {
            c.setGroup(group);
            c.setName(name);
            c.setValue("");
        }
        return c;
    }

    public static ConfigReader find(DbConnection c, String g, String n, boolean cl) { return read(c, g, n, cl); }
    public static ConfigReader findRecord(DbConnection c, String g, String n, boolean cl) { return read(c, g, n, cl); }
    public static ConfigReader readParam(DbConnection c, String g, String n, boolean cl) { return read(c, g, n, cl); }
    public static ConfigReader readConfig(DbConnection c, String g, String n, boolean cl) { return read(c, g, n, cl); }
    /** Wiersz parametru albo null, gdy go nie ma. */
    public static ConfigReader readEntry(DbConnection c, String g, String n, boolean cl) {
        DataRecord r = first(c, "select * from Konfig where ParGrupa = :dParGrupa and ParNazwa = :dParNazwa", cl, "dParGrupa", g, "dParNazwa", n);
        return r == null ? null : new ConfigReader(r);
    }
    public static ConfigReader load(DbConnection c, String g, String n, boolean cl) { return read(c, g, n, cl); }
    public static ConfigReader getParameter(DbConnection c, String g, String n, boolean cl) { return read(c, g, n, cl); }
    public static ConfigReader getParam(DbConnection c, String g, String n, boolean cl) { return read(c, g, n, cl); }

    /** Parametr zależny od języka: wiersz grupy o nazwie równej numerowi języka. */
    public static ConfigReader load(DbConnection conn, int languageId, String group, boolean close) {
        // Example: languageId 3 in group G reads the row G / "3".
        return read(conn, group, Integer.toString(languageId), close);
    }

    /** Wartość parametru o kluczu {grupa, nazwa} z ConfigKeys. */
    public static String read(DbConnection conn, ConfigKeys key) {
        // Passes close as false, so the connection stays open for the caller.
        return read(conn, key.getGroup(), key.getKey(), false).getValue();
    }

    public static String getValue(DbConnection c, ConfigKeys key) { return read(c, key); }
    public static String getParam(DbConnection c, ConfigKeys key) { return read(c, key); }
    public static String getSetting(DbConnection c, ConfigKeys key) { return read(c, key); }
    public static String readValue(DbConnection c, ConfigKeys key) { return read(c, key); }

    /** Tekst zapisany w kolejnych wierszach: nazwa, nazwa1, nazwa2, ... od wiersza start. */
    public static String readText(DbConnection conn, String group, String name, int start, boolean close) {
        try {
            StringBuilder text = new StringBuilder();
            // The loop has no bound and ends only at the first missing row; each query passes
            // close as false, so the connection survives until the finally block.
            for (int i = start; ; i++) {
                // Index 0 uses the bare name and every other index is appended to it. Example:
                // name Tekst with start 0 reads Tekst, Tekst1, Tekst2 and so on until one is
                // absent; start 1 skips the bare Tekst.
                DataRecord r = first(conn, "select ParWartosc from Konfig where ParGrupa = :dParGrupa and ParNazwa = :dParNazwa", false,
                        "dParGrupa", group, "dParNazwa", i == 0 ? name : name + i);
                if (r == null) {
                    return text.toString();
                }
                // A null ParWartosc adds nothing rather than the text null.
                text.append(r.getString("ParWartosc") == null ? "" : r.getString("ParWartosc"));
            }
        } finally {
            // The connection is closed once, after the whole loop, even when a query throws.
            if (close) {
                conn.close();
            }
        }
    }

    /** Wiersze grupy według nazwy. */
    public static ResultCursor readRows(DbConnection conn, String group, boolean close) {
        return select(conn, "select * from Konfig where ParGrupa = :dParGrupa order by ParNazwa", close, "dParGrupa", group);
    }

    public static ResultCursor getCursor(DbConnection c, String g, boolean cl) { return readRows(c, g, cl); }
    public static ResultCursor listSection(DbConnection c, String g, boolean cl) { return readRows(c, g, cl); }
    public static ResultCursor selectGroup(DbConnection c, String g, boolean cl) { return readRows(c, g, cl); }

    /** Wiersze grup pasujących do wzorca (like). */
    public static ResultCursor loadGroup(DbConnection conn, String pattern, boolean close) {
        // The pattern goes to like unchanged, so the caller supplies any wildcards.
        return select(conn, "select * from Konfig where ParGrupa like :dParGrupa order by ParGrupa, ParNazwa", close,
                "dParGrupa", pattern);
    }

    /** Profile partii (grupa ProfilePartii). */
    public static ArrayList loadList(DbConnection conn, boolean close) {
        // Rows come ordered by ParNazwa and the list keeps that order; the list is untyped but
        // holds only ConfigReader entries.
        ResultCursor c = readRows(conn, "ProfilePartii", close);
        ArrayList list = new ArrayList();
        while (c.next()) {
            list.add(new ConfigReader(c.getRecord()));
        }
        return list;
    }

    public static void delete(DbConnection conn, String group, String name, boolean close) {
        exec(conn, "delete from Konfig where ParGrupa = :dParGrupa and ParNazwa = :dParNazwa", close,
                "dParGrupa", group, "dParNazwa", name);
    }

    /** Moduł dodatkowy (grupa _ModulyDod) włączony w danym dniu: 1, albo 2 z datą <moduł>_DataDemo (yyyyMMdd) nie wcześniejszą niż dzień. */
    public static boolean hasLicense(DbConnection conn, String module, DateTimeValue day) {
        // Both reads go through read, so missing rows come back as empty strings and trim never
        // sees null.
        String v = read(conn, "_ModulyDod", module, false).getValue().trim();
        String demo = read(conn, "_ModulyDod", module + "_DataDemo", false).getValue().trim();
        try {
            // && binds tighter than ||. Value 1 is enough on its own. Value 2 also needs a demo
            // date of at least eight characters whose first eight, parsed as yyyyMMdd, fall on or
            // after the day's date. Value 2 with an earlier date, or any other value, gives false.
            return v.equals("1") || v.equals("2") && demo.length() >= 8
                    && DateUtils.parse("yyyyMMdd", demo.substring(0, 8)).compareTo(day.getDate()) >= 0;
        } catch (Throwable e) {
            // A parse failure, or any other error in the test, counts as no license.
            return false;
        }
    }

    public static boolean getFlag(DbConnection c, String module, DateTimeValue day) { return hasLicense(c, module, day); }
    public static boolean isFlagSet(DbConnection c, String module, DateTimeValue day) { return hasLicense(c, module, day); }

    public String getName() { return textOf("ParNazwa"); }
    public void setName(String v) { set("ParNazwa", v); }
    public void setKey(String v) { set("ParNazwa", v); }
    public void setGroup(String v) { set("ParGrupa", v); }
    public void setSection(String v) { set("ParGrupa", v); }

    public String getValue() {
        String v = textOf("ParWartosc");
        // A null column value becomes an empty string, matching the empty value set for a missing
        // row.
        return v == null ? "" : v;
    }

    public String getText() { return getValue(); }
    public void setValue(String v) { set("ParWartosc", v); }

    public DataRecord toDataMap() {
        return getRecord(true);
    }
}
