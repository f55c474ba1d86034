package unnamed;

// Konto bankowe dokumentu (tabela DokKontoBankowe).
public class BankAccountLink extends TableEntity {

    public BankAccountLink() {
        this(null);
    }

    public BankAccountLink(DataRecord record) {
        super("DokKontoBankowe", new String[] {"DokId"}, false, record);
    }

    /** Konta bankowe dokumentów są, gdy baza ma konta bankowe (KontoBankowe). */
    public static boolean isAvailable() {
        return BankAccountFeature.isEnabled();
    }

    public static void copyToWarehouseDocument(DbConnection conn, int shopId, int docId, int newDocId, boolean close) {
        copyDocumentRows(conn, "SklepDokKontoBankowe", "DokKontoBankowe", shopId, docId, newDocId, close);
    }

    public String getAccountNumber() { return textOf("Numer"); }
}
