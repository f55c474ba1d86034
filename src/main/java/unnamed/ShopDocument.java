/*
 * Holds one row of the SklepDok table, keyed by SklepId and SklepDokId, and exposes its shop,
 * active flag, central warehouse document and contractor. load binds both keys as named
 * parameters, takes the first matching row and wraps it. ShopDocumentHeader maps the same table
 * and key.
 */
package unnamed;

// Stan dokumentu sklepu: aktywność i dokument magazynowy centrali (tabela SklepDok).
public class ShopDocument extends TableEntity {

    /**
     * Passes the table name and the release flag straight to TableProbe.
     */
    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("SklepDok", conn, release);
    }

    public ShopDocument() {
        this(null);
    }

    public ShopDocument(DataRecord record) {
        super("SklepDok", new String[] {"SklepId", "SklepDokId"}, false, record);
    }

    public static ShopDocument load(DbConnection conn, int shopId, int docId, boolean close) {
        DataRecord r = first(conn, "select * from SklepDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId", close,
                "dSklepId", shopId, "dSklepDokId", docId);
        // No matching row gives null, not an empty entity.
        return r == null ? null : new ShopDocument(r);
    }

    /** Pusty wiersz: zapis zmieni tylko pola ustawione potem. */
    public void initialize() {
        clearValues();
    }

    public int getShopId() { return intOf("SklepId", 0); }
    public void setShopId(int v) { set("SklepId", v); }
    public void setShopDocId(int v) { set("SklepDokId", v); }
    public void setActive(int v) { set("Aktywny", v); }
    /**
     * Reads the DokId column, which setWarehouseDocId writes.
     */
    public Integer getWarehouseDocId() { return intOf("DokId"); }
    public void setWarehouseDocId(Integer v) { set("DokId", v); }
    public Integer getContractorId() { return intOf("KontrId"); }
    public int getDocType() { return intOf("TypDok", 0); }
}
