package unnamed;

// Teksty dokumentu centrali (tabela TekstDok).
public class DocumentAttribute {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("TekstDok", conn, release);
    }

    public static void copyToWarehouseDocument(DbConnection conn, int shopId, int docId, int newDocId, boolean close) {
        TableEntity.copyDocumentRows(conn, "SklepTekstDok", "TekstDok", shopId, docId, newDocId, close);
    }
}
