package unnamed;

// Pozycje dokumentu centrali (tabela PozDok).
public class DocumentItem extends TableEntity {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("PozDok", conn, release);
    }

    public DocumentItem(DataRecord record) {
        super("PozDok", new String[] {"DokId", "Kolejnosc"}, false, record);
    }

    public static DocumentItem find(DbConnection conn, Integer docId, Integer order, boolean close) {
        DataRecord r = first(conn, "select * from PozDok where DokId = :dDokId and Kolejnosc = :dKolejnosc", close, "dDokId", docId, "dKolejnosc", order);
        return r == null ? null : new DocumentItem(r);
    }

    public Integer getDocId() { return intOf("DokId"); }
    public int getDocumentId() { return intOf("DokId", 0); }
    public int getProductId() { return intOf("TowId", 0); }
    public DataRecord toStruct(boolean withNulls) { return getRecord(withNulls); }

    public static void copyToWarehouseDocument(DbConnection conn, int shopId, int docId, int newDocId, boolean close) {
        TableEntity.copyDocumentRows(conn, "SklepPozDok", "PozDok", shopId, docId, newDocId, close);
    }
}
