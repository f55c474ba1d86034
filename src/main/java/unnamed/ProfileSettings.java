/*
 * load reads the ReplTow configuration rows into two stores. It keeps every record in a field list
 * and maps each ParWartosc under its lower-cased ParNazwa, so lookups by name ignore case. getMode
 * and getPackagingMode parse the stored text as an integer.
 */
package unnamed;

import java.util.HashMap;

// Ustawienia replikacji towarów z grupy Konfig ReplTow: tryb (Tryb) i opakowania (Opakowania).
public class ProfileSettings {

    public static final int DISABLED = 0;
    public static final int MODE_FULL = 1;
    public static final int PACKAGING_MODE = 1;
    public static final int COPY_PACKAGINGS = 1;

    private final HashMap<String, String> values = new HashMap<String, String>();
    private final JsonArray fields = new JsonArray(JsonType.STRUCT);

    public void load(DbConnection conn, boolean close) {
        ResultCursor rows = ConfigReader.readRows(conn, "ReplTow", close);
        while (rows.next()) {
            DataRecord r = rows.getRecord();
            fields.add(r);
            // A later row whose name matches an earlier one in any case overwrites it in the map,
            // while fields keeps both rows.
            values.put(r.getString("ParNazwa").toLowerCase(), r.getString("ParWartosc"));
        }
        rows.close();
    }

    private int intValue(String name) {
        try {
            // A missing name gives null and a NullPointerException, which is caught together with
            // NumberFormatException; both give DISABLED (0).
            return Integer.parseInt(values.get(name.toLowerCase()).trim());
        } catch (RuntimeException e) {
            return DISABLED;
        }
    }

    public int getMode() {
        return intValue("Tryb");
    }

    public int getPackagingMode() {
        return intValue("Opakowania");
    }

    public JsonArray getFieldList() {
        return fields;
    }
}
