/*
 * Header view of a SklepDok row, keyed like ShopDocument by SklepId and SklepDokId, with dates,
 * amounts, contractor, payer, currencies and status. Many getters are aliases of one column.
 * getStoreId and getShopId read SklepId. getStoreDocId and getDocId read SklepDokId. getRevision
 * and getStatus read Aktywny. getContractorId, getBuyerId and getContractorCode read KontrId.
 * getFlag and getSubType read Opcja1. getMode and getSubKind read Opcja2. getDate and getDocDate
 * read Data. Changing a column name here changes every alias that reads it.
 */
package unnamed;

// Nagłówek dokumentu sklepu w centrali (tabela SklepDok).
public class ShopDocumentHeader extends TableEntity {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("SklepDok", conn, release);
    }

    public ShopDocumentHeader() {
        this(null);
    }

    public ShopDocumentHeader(DataRecord record) {
        super("SklepDok", new String[] {"SklepId", "SklepDokId"}, false, record);
    }

    public static ShopDocumentHeader load(DbConnection conn, int shopId, int docId, boolean close) {
        DataRecord r = first(conn, "select * from SklepDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId", close,
                "dSklepId", shopId, "dSklepDokId", docId);
        return r == null ? null : new ShopDocumentHeader(r);
    }

    /**
     * Highest document id already used by the shop. For example, stored ids 1, 2 and 5 give 5. The
     * query aliases max(SklepDokId) back to SklepDokId so that firstInt can read it by that column
     * name. In SQL, max over no rows is NULL.
     */
    public static Integer findMaxDocId(DbConnection conn, Integer shopId, boolean close) {
        return firstInt(conn, "select max(SklepDokId) as SklepDokId from SklepDok where SklepId = :dSklepId", "SklepDokId", close,
                "dSklepId", shopId);
    }

    /** Zeruje rozliczenie (zapłaty przelicza się z SklepRozlicza). */
    public void resetState() {
        set("Zaplacono", Money.ZERO);
        set("ZaplaconoPodatek", Money.ZERO);
    }

    /**
     * Returns this entity itself, so totals are read through the same getters.
     */
    public ShopDocumentHeader getTotals() { return this; }
    public int getShopId() { return intOf("SklepId", 0); }
    public int getStoreId() { return getShopId(); }
    public void setShopId(int v) { set("SklepId", v); }
    public int getDocId() { return intOf("SklepDokId", 0); }
    public int getStoreDocId() { return getDocId(); }
    public void setDocId(int v) { set("SklepDokId", v); }
    public int getDocType() { return intOf("TypDok", 0); }
    public int getStatus() { return intOf("Aktywny", 0); }
    /**
     * The revision is the Aktywny value, the same value getStatus returns and setStatus writes.
     */
    public int getRevision() { return getStatus(); }
    public void setStatus(int v) { set("Aktywny", v); }
    public void setExportStatus(int v) { set("Eksport", v); }
    public void setWarehouseId(Integer v) { set("SklepMagId", v); }
    public void setUserId(Integer v) { set("UzId", v); }
    public void setSourceInfo(Integer v) { set("DokId", v); } // kopia dokumentu w centrali (DokId), nowy nagłówek jej nie ma
    /**
     * Reads the DokId column that setSourceInfo writes.
     */
    public Integer getSourceDocumentId() { return intOf("DokId"); }
    public Integer getContractorId() { return intOf("KontrId"); }
    public Integer getBuyerId() { return intOf("KontrId"); }
    /**
     * Returns the contractor id from KontrId, the same value as getContractorId and getBuyerId.
     */
    public Integer getContractorCode() { return intOf("KontrId"); }
    public void setContractorId(Integer v) { set("KontrId", v); }
    public Integer getReceiverId() { return intOf("OdbiorcaId"); }
    public Integer getPayerId() { return intOf("PlatnikId"); }
    public void setPayerId(Integer v) { set("PlatnikId", v); }
    public void setBankAccount(String v) { set("KontoBankowe", v); }
    public void setCurrencyId(Integer v) { set("WalId", v); }
    public void setPaymentCurrencyId(Integer v) { set("WalIdPlatnosci", v); }
    public void setCashRegisterId(Integer v) { set("KasaId", v); }
    public void setIssuerDataId(Integer v) { set("DaneWystId", v); }
    public int getFlag() { return intOf("Opcja1", 0); }
    /**
     * Opcja1 is also read by getFlag. Opcja2 serves getMode and getSubKind in the same way.
     */
    public int getSubType() { return intOf("Opcja1", 0); }
    public int getMode() { return intOf("Opcja2", 0); }
    public int getSubKind() { return intOf("Opcja2", 0); }
    public int getDueDays() { return intOf("Termin", 0); }
    public DateTimeValue getDate() { return dateOf("Data"); }
    public DateTimeValue getDocDate() { return dateOf("Data"); }
    public DateTimeValue getSaleDate() { return dateOf("DataSprzedazy"); }
    public DateTimeValue getPaymentDate() { return dateOf("TerminPlatnosci"); }
    public String getDocNumber() { return textOf("NrDok"); }
    public Money getAmount() { return moneyOf("Kwota"); }
    public Money getNetValue() { return moneyOf("Netto"); }
    public Money getGrossValue() { return moneyOf("Brutto"); }
}
