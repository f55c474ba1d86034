package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Kasy wszystkich serwerów (klucz: serwer i id kasy w bazie serwera)
 */
class PosIndex {

    private final LinkedHashMap<String, PosRecord> records = new LinkedHashMap<String, PosRecord>();

    /** Kasa o kluczu key; nowa, gdy jej nie ma */
    PosRecord get(String key) {
        PosRecord rec = records.get(key);
        if (rec == null) {
            rec = new PosRecord(records.size() + 1);
            records.put(key, rec);
        }
        return rec;
    }

    boolean contains(String key) {
        return records.containsKey(key);
    }

    ArrayList getRecords() {
        return new ArrayList(records.values());
    }

    ArrayList<String> getKeys() {
        return new ArrayList<String>(records.keySet());
    }
}
