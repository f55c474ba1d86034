package unnamed;

import java.util.HashMap;

// Ustawienia replikacji kontrahentów z grupy Konfig ReplKth (ParNazwa: pole, ParWartosc: 1 - wzorzec w centrali).
public class ImportOptions {

    private final HashMap<String, String> values = new HashMap<String, String>();
    private final JsonArray fields = new JsonArray(JsonType.STRUCT);

    public void load(ResultCursor rows) {
        while (rows.next()) {
            DataRecord r = rows.getRecord();
            fields.add(r);
            values.put(r.getString("ParNazwa").toLowerCase(), r.getString("ParWartosc"));
        }
        rows.close();
    }

    private boolean isSet(String name) {
        return "1".equals(values.get(name.toLowerCase()));
    }

    private SyncLocation location(String name) {
        return isSet(name) ? SyncLocation.wCentrali : SyncLocation.wSklepie;
    }

    public JsonArray getContractorFields() {
        return fields;
    }

    public boolean isInsertDisabled() {
        return isSet("BlokadaDodawania");
    }

    public boolean isUpdateDisabled() {
        return isSet("BlokadaZmian");
    }

    public boolean isMultiStore() {
        return isSet("WieleSklepow");
    }

    public boolean includesShopContractors() {
        return isSet("KontrahenciSklepowi");
    }

    public SyncLocation getLocation() {
        return location("PlatnicyDostawcy");
    }

    public SyncLocation getSecondaryLocation() {
        return location("PlatnicyOdbiorcy");
    }

    public SyncLocation getPrimaryLocation() {
        return location("KthWartosc");
    }
}
