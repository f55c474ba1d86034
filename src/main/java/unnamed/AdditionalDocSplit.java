/*
 * Records in a static flag whether the RozbicieDodDok table exists, as found by checkVersion. It
 * also copies a document's rows from SklepRozbicieDodDok into RozbicieDodDok under a new document
 * id.
 */
package unnamed;

// Dodatkowe rozbicie dokumentu (tabela RozbicieDodDok).
public class AdditionalDocSplit {

    /**
     * Stays false until checkVersion has run. isEnabled and isAvailable both report this same
     * flag.
     */
    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("RozbicieDodDok", conn, release);
        return present;
    }

    public static boolean isEnabled() {
        return present;
    }

    public static boolean isAvailable() {
        return present;
    }

    public static void copyToWarehouseDocument(DbConnection conn, int shopId, int docId, int newDocId, boolean close) {
        TableEntity.copyDocumentRows(conn, "SklepRozbicieDodDok", "RozbicieDodDok", shopId, docId, newDocId, close);
    }
}
