/*
 * Maps rows of the TekstPoz table onto a TableEntity record, keyed by document id, item order and
 * meaning code, with the text itself in Tekst. The static finders run SQL with named parameters
 * and wrap each returned record in a new instance. checkVersion probes once whether the table
 * exists and stores the answer in a static flag, which isAvailable then reads. Instances are read
 * and changed through typed getters and setters over the four columns, and several of those
 * accessors are aliases for the same column.
 */
package unnamed;

// Teksty pozycji dokumentu (tabela TekstPoz).
public class ItemAttribute extends TableEntity {

    /**
     * Shared by the whole process and false until checkVersion runs, so isAvailable reports false
     * before that call.
     */
    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("TekstPoz", conn, release);
        return present;
    }

    public static boolean isAvailable() {
        return present;
    }

    /** Teksty dokumentu zostawiane przy jego czyszczeniu (PaymentTypes.clearDocument): klucz dokumentu kasy i komentarz. */
    public static int[] defaults() {
        return new int[] {PosDocumentWriter.TEXT_POS_KEY, PosDocumentWriter.TEXT_COMMENT};
    }

    public ItemAttribute() {
        this(null);
    }

    public ItemAttribute(DataRecord record) {
        // The key is the triple DokId, Kolejnosc and Znaczenie, so one item of a document holds
        // one text per meaning code.
        super("TekstPoz", new String[] {"DokId", "Kolejnosc", "Znaczenie"}, false, record);
    }

    public static ItemAttribute find(Integer docId, Integer order, Integer kind, DbConnection conn, boolean close) {
        // Returns null when no row matches all three key values.
        DataRecord r = first(conn, "select * from TekstPoz where DokId = :dDokId and Kolejnosc = :dKolejnosc and Znaczenie = :dZnaczenie", close,
                "dDokId", docId, "dKolejnosc", order, "dZnaczenie", kind);
        return r == null ? null : new ItemAttribute(r);
    }

    /** Teksty znaczenia kind pozycji dokumentu docId. */
    public static java.util.ArrayList findAll(int docId, int kind, DbConnection conn, boolean close) {
        java.util.ArrayList list = new java.util.ArrayList();
        // Rows come ordered by Kolejnosc, so the list follows item order. The cursor is closed
        // after the loop, and the close flag is handed to select unchanged.
        ResultCursor rows = select(conn, "select * from TekstPoz where DokId = :dDokId and Znaczenie = :dZnaczenie order by Kolejnosc", close,
                "dDokId", docId, "dZnaczenie", kind);
        while (rows.next()) {
            list.add(new ItemAttribute(rows.current()));
        }
        rows.close();
        return list;
    }

    public String getText() { return textOf("Tekst"); }
    public Integer getDocId() { return intOf("DokId"); }
    /**
     * Unlike getDocId, which returns an Integer, this passes 0 as the default to intOf.
     */
    public int getDocumentId() { return intOf("DokId", 0); }
    public int getItemOrder() { return intOf("Kolejnosc", 0); }
    /** Ilości rzeczywiste dostawy (tekst pozycji znaczenia 51). */
    public String getActualQuantities() { String t = textOf("Tekst"); return t == null ? "" : t; }
    public DataRecord toStruct(boolean withNulls) { return getRecord(withNulls); }

    // teksty pozycji dokumentów zapisywanych przez DocumentWriter, eksport faktury
    public static java.util.ArrayList findByDocument(int docId, int kind, DbConnection conn, boolean close) { return findAll(docId, kind, conn, close); }

    /** Teksty pozycji order dokumentu docId. */
    public static java.util.List<ItemAttribute> loadForItem(int docId, int order, DbConnection conn, boolean close) {
        java.util.List<ItemAttribute> list = new java.util.ArrayList<ItemAttribute>();
        // Rows come ordered by Znaczenie, so the texts of one item are listed by meaning code.
        ResultCursor rows = select(conn, "select * from TekstPoz where DokId = :dDokId and Kolejnosc = :dKolejnosc order by Znaczenie", close,
                "dDokId", docId, "dKolejnosc", order);
        while (rows.next()) {
            list.add(new ItemAttribute(rows.current()));
        }
        rows.close();
        return list;
    }

    /** Usuwa teksty pozycji order dokumentu docId. */
    public static void delete(DbConnection conn, int docId, int order, boolean close) {
        // Removes every text of that item, whatever its meaning code.
        exec(conn, "delete from TekstPoz where DokId = :dDokId and Kolejnosc = :dKolejnosc", close, "dDokId", docId, "dKolejnosc", order);
    }

    public void setDocId(int v) { set("DokId", v); }
    /** Pozycja dokumentu, której dotyczy tekst. */
    public int getId() { return getItemOrder(); }
    public void setPosition(int v) { set("Kolejnosc", v); }
    public int getType() { return intOf("Znaczenie", 0); }
    public void setType(int v) { set("Znaczenie", v); }
    public String getValue() { return getText(); }
    public void setValue(String v) { set("Tekst", v); }

    public static void copyToWarehouseDocument(DbConnection conn, int shopId, int docId, int newDocId, boolean close) {
        // Copies rows from the shop table SklepTekstPoz into TekstPoz for document docId and new
        // document newDocId; the work is done in TableEntity.copyDocumentRows.
        TableEntity.copyDocumentRows(conn, "SklepTekstPoz", "TekstPoz", shopId, docId, newDocId, close);
    }
}
