/*
 * Maps rows of the TekstDok table, keyed by document id and meaning (Znaczenie), onto a
 * TableEntity record. Static finders load one text by both key parts, or every text of a document
 * ordered by meaning. Setters and getters read and write the DokId, Znaczenie and Tekst columns,
 * several of them under two names.
 */
package unnamed;

// Teksty dokumentu centrali (tabela TekstDok).
public class DocumentAttribute extends TableEntity {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("TekstDok", conn, release);
    }

    public DocumentAttribute() {
        this(null);
    }

    public DocumentAttribute(DataRecord record) {
        super("TekstDok", new String[] {"DokId", "Znaczenie"}, false, record);
    }

    public static DocumentAttribute find(DbConnection conn, Integer docId, Integer kind, boolean close) {
        DataRecord r = first(conn, "select * from TekstDok where DokId = :dDokId and Znaczenie = :dZnaczenie", close, "dDokId", docId, "dZnaczenie", kind);
        // Returns null when the document has no text with that meaning.
        return r == null ? null : new DocumentAttribute(r);
    }

    // pcmrepl.PriceMarkdownHelper
    public void setDocId(Integer v) { set("DokId", v); }
    public void setKind(int v) { set("Znaczenie", v); }
    public void setText(String v) { set("Tekst", v); }
    public void insert(DbConnection conn) { save(false, conn, false); }
    public Integer getDocId() { return intOf("DokId"); }
    /**
     * Unlike getDocId, which can give null, this falls back to 0 when DokId is empty.
     */
    public int getDocumentId() { return intOf("DokId", 0); }
    public DataRecord toStruct(boolean withNulls) { return getRecord(withNulls); }

    // teksty dokumentów zapisywanych przez DocumentWriter, klucz dokumentu kasy (ReceiptDocumentWriter), eksport faktury
    public static DocumentAttribute load(DbConnection conn, int docId, int kind, boolean close) { return find(conn, docId, kind, close); }

    /** Teksty dokumentu docId wg znaczenia. */
    public static java.util.ArrayList findByDocId(int docId, DbConnection conn, boolean close) {
        java.util.ArrayList list = new java.util.ArrayList();
        // Each cursor row becomes its own entity, and the cursor is closed after the last row; a
        // document without texts gives an empty list.
        ResultCursor rows = openCursor(conn, docId, close);
        while (rows.next()) {
            list.add(new DocumentAttribute(rows.current()));
        }
        rows.close();
        return list;
    }

    public static java.util.ArrayList loadForDocument(int docId, DbConnection conn, boolean close) { return findByDocId(docId, conn, close); }

    public static ResultCursor openCursor(DbConnection conn, int docId, boolean close) {
        // Ordering by Znaczenie makes findByDocId return texts by ascending meaning, so 1000 comes
        // before 1001.
        return select(conn, "select * from TekstDok where DokId = :dDokId order by Znaczenie", close, "dDokId", docId);
    }

    public int getType() { return intOf("Znaczenie", 0); }
    public void setType(int v) { setKind(v); }
    public String getValue() { return textOf("Tekst"); }
    public void setValue(String v) { setText(v); }

    /**
     * Copies the shop document's SklepTekstDok rows for docId into TekstDok under newDocId.
     */
    public static void copyToWarehouseDocument(DbConnection conn, int shopId, int docId, int newDocId, boolean close) {
        TableEntity.copyDocumentRows(conn, "SklepTekstDok", "TekstDok", shopId, docId, newDocId, close);
    }
}
