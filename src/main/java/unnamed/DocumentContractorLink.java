/*
 * Maps SklepDokDodKth rows, keyed by shop, shop document and meaning, onto a TableEntity; setters
 * fill the key columns and the contractor id.
 */
package unnamed;

// Dodatkowy kontrahent dokumentu sklepu, np. płatnik (tabela SklepDokDodKth).
public class DocumentContractorLink extends TableEntity {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("SklepDokDodKth", conn, release);
    }

    public DocumentContractorLink() {
        this(null);
    }

    public DocumentContractorLink(DataRecord record) {
        super("SklepDokDodKth", new String[] {"SklepId", "SklepDokId", "Znaczenie"}, false, record);
    }

    /**
     * Removes every extra-contractor row of one shop document, whatever its Znaczenie.
     */
    public static void delete(DbConnection conn, int shopId, int docId, boolean close) {
        exec(conn, "delete from SklepDokDodKth where SklepId = :dSklepId and SklepDokId = :dSklepDokId", close,
                "dSklepId", shopId, "dSklepDokId", docId);
    }

    /**
     * Alias of delete with the same arguments.
     */
    public static void deleteByStoreAndDoc(DbConnection conn, int shopId, int docId, boolean close) {
        delete(conn, shopId, docId, close);
    }

    public void setShopId(int v) { set("SklepId", v); }
    /**
     * setStoreId writes the same SklepId column as setShopId.
     */
    public void setStoreId(int v) { set("SklepId", v); }
    public void setDocId(int v) { set("SklepDokId", v); }
    public void setContractorId(Integer v) { set("KontrId", v); }
}
