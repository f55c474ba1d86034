package unnamed;

import java.util.Map;
import java.util.TreeMap;

/** Rekord, którego pola nazywają się numerami (np. znaczeniami tekstów dokumentu), jako mapa numer - tekst. */
class MapUtils {

    static Map<Integer, String> toMap(DataRecord record) {
        Map<Integer, String> map = new TreeMap<Integer, String>();
        for (Map.Entry<String, Object> e : record.fields.entrySet()) {
            map.put(Integer.valueOf(e.getKey().trim()), e.getValue() == null ? null : e.getValue().toString());
        }
        return map;
    }
}
