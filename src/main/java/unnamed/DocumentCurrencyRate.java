/*
 * Maps SklepDokKurs rows, keyed by shop, shop document and currency, onto a TableEntity, and
 * remembers whether the table exists.
 */
package unnamed;

// Kurs waluty dokumentu sklepu (tabela SklepDokKurs).
public class DocumentCurrencyRate extends TableEntity {

    /**
     * Shared by all instances; it stays false until checkVersion runs, so isAvailable reports
     * false before the first check.
     */
    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        // Each call overwrites the flag with the latest probe result.
        present = TableProbe.exists("SklepDokKurs", conn, release);
        return present;
    }

    public static boolean isAvailable() {
        return present;
    }

    public DocumentCurrencyRate() {
        this(null);
    }

    public DocumentCurrencyRate(DataRecord record) {
        super("SklepDokKurs", new String[] {"SklepId", "SklepDokId", "WalId"}, false, record);
    }

    /**
     * Deletes the rates of all currencies for one shop document.
     */
    public static void delete(DbConnection conn, int shopId, int docId, boolean close) {
        exec(conn, "delete from SklepDokKurs where SklepId = :dSklepId and SklepDokId = :dSklepDokId", close,
                "dSklepId", shopId, "dSklepDokId", docId);
    }

    public static void deleteByStoreAndDoc(DbConnection conn, int shopId, int docId, boolean close) {
        delete(conn, shopId, docId, close);
    }

    public void setShopId(int v) { set("SklepId", v); }
    public void setStoreId(int v) { set("SklepId", v); }
    public void setDocId(int v) { set("SklepDokId", v); }
    public void setCurrencyId(Integer v) { set("WalId", v); }
}
