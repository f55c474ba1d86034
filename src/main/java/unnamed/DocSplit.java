/*
 * Static helpers for the RozbicieDok table: a presence check, and copying a shop document's
 * breakdown rows from SklepRozbicieDok to a new document id.
 */
package unnamed;

// Rozbicie dokumentu na stawki VAT (tabela RozbicieDok).
public class DocSplit {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("RozbicieDok", conn, release);
    }

    public static void copyToWarehouseDocument(DbConnection conn, int shopId, int docId, int newDocId, boolean close) {
        TableEntity.copyDocumentRows(conn, "SklepRozbicieDok", "RozbicieDok", shopId, docId, newDocId, close);
    }
}
