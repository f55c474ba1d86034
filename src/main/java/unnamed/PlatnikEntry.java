/*
 * Maps rows of the Zasob table, keyed by table number (Tabela), object id (Id) and type text
 * (Typ), with a text value in Sciezka. Readers build entities from records returned by first or
 * select, and writers fill the three key columns and the value before calling save. Alias getters
 * and setters let one row shape serve several uses. The price methods store a serialized
 * OldPriceSet under Tabela 1023, with the shop id as Typ. Each static method takes a close flag,
 * which is passed to the query helpers or, in writePrices, applied at the end.
 */
package unnamed;

import java.util.HashMap;

// Zasób obiektu: wpis (Typ, Sciezka) przypięty do wiersza tabeli o numerze Tabela (tabela Zasob).
public class PlatnikEntry extends TableEntity {

    /**
     * True when the Zasob table is present; release is forwarded unchanged.
     */
    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("Zasob", conn, release);
    }

    public PlatnikEntry() {
        this(null);
    }

    public PlatnikEntry(DataRecord record) {
        // Tabela, Id and Typ together form the key, so one object may hold one entry per type.
        super("Zasob", new String[] {"Tabela", "Id", "Typ"}, false, record);
    }

    /** Wpisy zasobu obiektu według typu. */
    public static HashMap findForObject(DbConnection conn, int id, int tableNo, boolean close) {
        ResultCursor c = select(conn, "select * from Zasob where Tabela = :dTabela and Id = :dId", close, "dTabela", tableNo, "dId", id);
        HashMap map = new HashMap();
        while (c.next()) {
            PlatnikEntry e = new PlatnikEntry(c.getRecord());
            // Entries are keyed by Typ, so if two rows share a Typ the later one read replaces the
            // earlier in the map; an object with no rows yields an empty map.
            map.put(e.getName(), e);
        }
        return map;
    }

    /** Wpis relacji bez wartości (np. węzeł drzewa bez rodzica), gdy go jeszcze nie ma. */
    public static void insertRelation(DbConnection conn, int tableNo, int id, String type, boolean close) {
        PlatnikEntry e = new PlatnikEntry();
        e.setType(Integer.valueOf(tableNo));
        e.setNodeId(Integer.valueOf(id));
        e.setRelation(type);
        // An empty Sciezka marks the entry as carrying no value.
        e.setParentCode("");
        e.save(true, conn, close);
    }

    public void setType(Integer v) { set("Tabela", v); }
    public void setNodeId(Integer v) { set("Id", v); }
    public void setRelation(String v) { set("Typ", v); }
    public String getName() { return textOf("Typ"); }
    public void setParentCode(String v) { set("Sciezka", v); }
    public String getValue() { return textOf("Sciezka"); }
    public String getExtId() { return getValue(); }
    public Integer getId() { return intOf("Id"); }

    // pcmrepl.KontrahentImport: lista płatników kontrahenta (Tabela 1096, Id - KontrId, Typ - kod płatnika "D"/"O" + KontrId)
    public static HashMap mapByKontrahent(DbConnection c, Integer id, int tableNo, boolean cl) { return findForObject(c, id, tableNo, cl); }

    public static void delete(DbConnection conn, Integer id, Integer tableNo, String type, boolean close) {
        // Removes only the row matching all three key columns, so other types of the same object
        // remain.
        exec(conn, "delete from Zasob where Tabela = :dTabela and Id = :dId and Typ = :dTyp", close, "dTabela", tableNo, "dId", id,
                "dTyp", type);
    }

    // pcmrepl.PriceMarkdownHelper: stare ceny towaru w sklepie (Tabela 1023, Id - TowId, Typ - SklepId, Sciezka - jak OldPriceSet)
    public static Money[] readPrices(DbConnection conn, int towId, Integer shopId, boolean close) throws Exception {
        OldPriceSet prices = new OldPriceSet();
        DataRecord r = first(conn, "select * from Zasob where Tabela = 1023 and Id = :dId and Typ = :dTyp", close, "dId", towId,
                "dTyp", String.valueOf(shopId));
        // With no row, or a row whose Sciezka is null, the prices come from a freshly constructed
        // OldPriceSet.
        if (r != null && r.getString("Sciezka") != null) {
            prices.parse(r.getString("Sciezka"));
        }
        return prices.getPrices();
    }

    public static void writePrices(DbConnection conn, int towId, Integer shopId, Money[] values, boolean close) throws Exception {
        try {
            OldPriceSet prices = new OldPriceSet();
            // The lookup runs with close false because the connection must stay open for the save
            // below; closing is left to the finally block.
            PlatnikEntry e = new PlatnikEntry(first(conn, "select * from Zasob where Tabela = 1023 and Id = :dId and Typ = :dTyp", false,
                    "dId", towId, "dTyp", String.valueOf(shopId)));
            // Stored text is parsed before setPrices, so the set starts from the stored state
            // rather than empty.
            if (e.getValue() != null) {
                prices.parse(e.getValue());
            }
            prices.setPrices(values);
            // The key columns are rewritten on every call, so a new row gets Tabela 1023, the
            // product id and the shop id as text; shop 7, for example, is stored as Typ "7".
            e.setType(1023);
            e.setNodeId(towId);
            e.setRelation(String.valueOf(shopId));
            e.setParentCode(prices.serialize());
            e.save(true, conn, false);
        } finally {
            // The connection is closed when close is set, even if parsing or saving throws.
            if (close) {
                conn.close();
            }
        }
    }

    /**
     * These aliases read and write the same columns: Key and Kod return Typ, Typ returns Tabela,
     * KontrId maps to Id.
     */
    public String getKey() { return getName(); }
    public String getKod() { return getName(); }
    public void setKod(String v) { setRelation(v); }
    public Integer getTyp() { return intOf("Tabela"); }
    public Integer getKontrId() { return getId(); }
    public void setKontrId(Integer v) { setNodeId(v); }

    /** Wpis obiektu id w tabeli o numerze tableNo. */
    public static PlatnikEntry find(DbConnection conn, int id, int tableNo, boolean close) {
        // Without a Typ condition, an object with several entries yields just the record first
        // returns; no row gives null.
        DataRecord r = first(conn, "select * from Zasob where Tabela = :dTabela and Id = :dId", close, "dTabela", tableNo, "dId", id);
        return r == null ? null : new PlatnikEntry(r);
    }

    /** Wpisy tabeli tableNo o wartości (Sciezka) path. */
    public static java.util.ArrayList<PlatnikEntry> findList(DbConnection conn, String path, int tableNo, boolean close) {
        // Matches Sciezka exactly within one table number; the list is empty when nothing matches.
        ResultCursor c = select(conn, "select * from Zasob where Tabela = :dTabela and Sciezka = :dSciezka", close, "dTabela", tableNo, "dSciezka", path);
        java.util.ArrayList<PlatnikEntry> list = new java.util.ArrayList<PlatnikEntry>();
        while (c.next()) {
            list.add(new PlatnikEntry(c.getRecord()));
        }
        return list;
    }
}
