package unnamed;

// Teksty pozycji dokumentu (tabela TekstPoz).
public class ItemAttribute {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("TekstPoz", conn, release);
        return present;
    }

    public static boolean isAvailable() {
        return present;
    }

    public static void copyToWarehouseDocument(DbConnection conn, int shopId, int docId, int newDocId, boolean close) {
        TableEntity.copyDocumentRows(conn, "SklepTekstPoz", "TekstPoz", shopId, docId, newDocId, close);
    }
}
