/*
 * Reads, writes and deletes one Notatki row keyed by TowId and Kolejnosc, with Kolejnosc holding
 * the note kind. load fills the entity from the matching row. The static delete removes the row
 * directly by the same key.
 */
package unnamed;

// Notatka towaru o rodzaju z NoteKind (tabela Notatki).
public class OldPriceDao extends TableEntity {

    public OldPriceDao() {
        this(null);
    }

    public OldPriceDao(DataRecord record) {
        super("Notatki", new String[] {"TowId", "Kolejnosc"}, false, record);
    }

    // OldPriceSet, OldPurchasePrice
    /** Wczytuje notatkę rodzaju kind towaru (bez notatki - pusty tekst). */
    public void load(DbConnection conn, int productId, int kind, boolean close) {
        DataRecord r = first(conn, "select * from Notatki where TowId = :dTowId and Kolejnosc = :dKolejnosc", close, "dTowId", productId,
                "dKolejnosc", kind);
        // With no matching row the entity's fields stay as they were.
        if (r != null) {
            applyRecord(r);
        }
    }

    public static void delete(DbConnection conn, int productId, int kind, boolean close) {
        exec(conn, "delete from Notatki where TowId = :dTowId and Kolejnosc = :dKolejnosc", close, "dTowId", productId, "dKolejnosc", kind);
    }

    /**
     * A null Tekst reads as an empty string.
     */
    public String getText() { String t = textOf("Tekst"); return t == null ? "" : t; }
    public void setTowId(int v) { setProductId(v); }
    public void setProductId(int v) { set("TowId", v); }
    public void setKind(int v) { set("Kolejnosc", v); }
    public void setText(String v) { set("Tekst", v); }
    public void setStatus(int v) { set("Status", v); }
}
