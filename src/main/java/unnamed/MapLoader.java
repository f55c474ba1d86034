package unnamed;

import java.util.HashMap;

/** Kursy z rekordu wymiany: lista rodzaju danych (Id, Rate) jako mapa identyfikator - kurs. */
class MapLoader {

    static HashMap load(DataRecord record, DataExchangeKind kind) {
        HashMap rates = new HashMap();
        DataRecordList rows = record.hasValue(kind.listName) ? record.getList(kind.listName) : new JsonArray(JsonType.STRUCT);
        for (int i = 0; i < rows.size(); i++) {
            DataRecord row = (DataRecord) rows.get(i);
            rates.put(row.getInt("Id"), Money.of(row.getDecimal("Rate")));
        }
        return rates;
    }
}
