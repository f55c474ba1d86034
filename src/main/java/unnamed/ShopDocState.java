/*
 * Wraps one SklepDok row through TableEntity, with the composite key SklepId plus SklepDokId.
 * loadState fetches a single row by both ids and returns null when none matches, and the getters
 * and setters read and write named columns of the wrapped record.
 */
package unnamed;

// Dokument sklepu podcentrali zapisywany w centrali (tabela SklepDok).
public class ShopDocState extends TableEntity {

    public ShopDocState() {
        this(null);
    }

    public ShopDocState(DataRecord record) {
        super("SklepDok", new String[] {"SklepId", "SklepDokId"}, false, record);
    }

    public static ShopDocState loadState(DbConnection conn, int shopId, int docId, boolean close) {
        // The named placeholders pair with the name/value arguments that follow, and close is
        // passed to first unchanged.
        DataRecord r = first(conn, "select * from SklepDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId", close,
                "dSklepId", shopId, "dSklepDokId", docId);
        return r == null ? null : new ShopDocState(r);
    }

    /** Zeruje rozliczenie (zapłaty przelicza się z SklepRozlicza). */
    public void reset() {
        set("Zaplacono", Money.ZERO);
        set("ZaplaconoPodatek", Money.ZERO);
    }

    /**
     * The int getters pass 0 as the second intOf argument, while the Integer getters such as
     * getContractorId use the one-argument form.
     */
    public int getShopId() { return intOf("SklepId", 0); }
    public void setShopId(int v) { set("SklepId", v); }
    public int getDocId() { return intOf("SklepDokId", 0); }
    public void setActive(int v) { set("Aktywny", v); }
    public void setExport(int v) { set("Eksport", v); }
    public void setCentralDocId(Integer v) { set("DokId", v); } // kopia w magazynie tej centrali: jeszcze jej nie ma
    public int getDocType() { return intOf("TypDok", 0); }
    public Integer getContractorId() { return intOf("KontrId"); }
    public int getDueDays() { return intOf("Termin", 0); }
    public int getSubType() { return intOf("Opcja1", 0); }
    public int getSubType2() { return intOf("Opcja2", 0); }
    public DateTimeValue getDate() { return dateOf("Data"); }
    public Money getAmount() { return moneyOf("Kwota"); }
}
