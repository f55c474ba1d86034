package unnamed;

// Pozycje dokumentu centrali (tabela PozDok).
public class DocumentItem {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("PozDok", conn, release);
    }

    public static void copyToWarehouseDocument(DbConnection conn, int shopId, int docId, int newDocId, boolean close) {
        TableEntity.copyDocumentRows(conn, "SklepPozDok", "PozDok", shopId, docId, newDocId, close);
    }
}
