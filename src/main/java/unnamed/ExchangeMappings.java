package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Powiązania identyfikatorów PC-Market z identyfikatorami systemu zewnętrznego (KK2.0) zapisane w grupie parametrów
 * Konfig (np. WymianaDanychOperator): nazwa parametru - identyfikator wewnętrzny, wartość - identyfikator zewnętrzny.
 */
class ExchangeMappings {

    /** Mapa identyfikator wewnętrzny - identyfikator zewnętrzny; trim - wartości bez spacji wokół. */
    static Map load(String group, DbConnection conn, boolean close, boolean trim) {
        HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
        ResultCursor rows = ConfigReader.readRows(conn, group, close);
        while (rows.next()) {
            String value = rows.current().getString("ParWartosc");
            map.put(Integer.valueOf(rows.current().getString("ParNazwa").trim()), Integer.valueOf(trim ? value.trim() : value));
        }
        rows.close();
        return map;
    }
}
