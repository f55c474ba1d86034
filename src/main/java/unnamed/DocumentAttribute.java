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
        return r == null ? null : new DocumentAttribute(r);
    }

    // pcmrepl.PriceMarkdownHelper
    public void setDocId(Integer v) { set("DokId", v); }
    public void setKind(int v) { set("Znaczenie", v); }
    public void setText(String v) { set("Tekst", v); }
    public void insert(DbConnection conn) { save(false, conn, false); }
    public Integer getDocId() { return intOf("DokId"); }
    public int getDocumentId() { return intOf("DokId", 0); }
    public DataRecord toStruct(boolean withNulls) { return getRecord(withNulls); }

    public static void copyToWarehouseDocument(DbConnection conn, int shopId, int docId, int newDocId, boolean close) {
        TableEntity.copyDocumentRows(conn, "SklepTekstDok", "TekstDok", shopId, docId, newDocId, close);
    }
}
