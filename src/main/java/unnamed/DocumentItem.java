/*
 * Maps PozDok document lines, keyed by document id and ordering number (Kolejnosc), onto a
 * TableEntity record. Static methods find one line, list a document's lines in Kolejnosc order,
 * delete one line, and copy shop lines from SklepPozDok. Accessors read and write the price,
 * discount, quantity, VAT and type columns, and many of them are aliases for the same column.
 * Getters built on amount give Money.ZERO for an empty column, while those that read moneyOf
 * directly can return null.
 */
package unnamed;

// Pozycje dokumentu centrali (tabela PozDok).
public class DocumentItem extends TableEntity {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("PozDok", conn, release);
    }

    public DocumentItem(DataRecord record) {
        super("PozDok", new String[] {"DokId", "Kolejnosc"}, false, record);
    }

    public static DocumentItem find(DbConnection conn, Integer docId, Integer order, boolean close) {
        DataRecord r = first(conn, "select * from PozDok where DokId = :dDokId and Kolejnosc = :dKolejnosc", close, "dDokId", docId, "dKolejnosc", order);
        // Returns null when no line has that document id and Kolejnosc.
        return r == null ? null : new DocumentItem(r);
    }

    // pcmrepl.PriceMarkdownHelper: pozycje dokumentów przeceny
    public DocumentItem() {
        this(null);
    }

    /**
     * setDocId and setOrderNo fill the two key columns that are passed to the TableEntity
     * constructor.
     */
    public void setDocId(int v) { set("DokId", v); }
    public void setOrderNo(int v) { set("Kolejnosc", v); }
    public void setLineNo(int v) { set("NrPozycji", v); }
    public int getVatRate() { return intOf("Stawka", 0); }
    public void setVatRate(int v) { set("Stawka", v); }
    public void setVatRateId(int v) { set("VatId", v); }
    public Money getOldPrice() { return moneyOf("CenaDet"); }
    public void setOldPrice(Money v) { set("CenaDet", v); }
    public void setNewPrice(Money v) { set("CenaPrzedRab", v); }
    public Money getNewPriceAfterDiscount() { return moneyOf("CenaPoRab"); }
    public void setNewPriceAfterDiscount(Money v) { set("CenaPoRab", v); }
    public void setWarehousePrice(Money v) { set("CenaMag", v); }
    public void setPurchasePrice(Money v) { set("CenaZak", v); }
    public Money getDiscountValue() { return moneyOf("Rabat"); }
    public void setDiscountValue(Money v) { set("Rabat", v); }
    public void setDiscountPercent(Money v) { set("RabatProc", v); }
    public Money getQuantity() { return moneyOf("Ilosc"); }
    public void setQuantity(Money v) { set("Ilosc", v); }
    public void setPriceMode(int v) { set("Metoda", v); }
    public void setConverter(int v) { set("Przelicznik", v); }
    public void setExcise(Money v) { set("Akcyza", v); }
    public void setItemType(int v) { set("TypPoz", v); }
    public void setValue(Money v) { set("Wartosc", v); }
    public Integer getDocId() { return intOf("DokId"); }
    public int getDocumentId() { return intOf("DokId", 0); }
    public int getProductId() { return intOf("TowId", 0); }
    public DataRecord toStruct(boolean withNulls) { return getRecord(withNulls); }

    // pozycje dokumentów zapisywanych przez DocumentWriter (SalesInvoiceBase) i ReceiptDocumentWriter, eksport faktury
    public static DocumentItem load(DbConnection conn, int docId, int order, boolean close) { return find(conn, docId, order, close); }

    /** Pozycje dokumentu docId wg kolejności. */
    public static java.util.ArrayList findByDocId(int docId, DbConnection conn, boolean close) {
        java.util.ArrayList list = new java.util.ArrayList();
        // Lines come back sorted by Kolejnosc, and the cursor is closed after reading; a document
        // without lines gives an empty list.
        ResultCursor rows = select(conn, "select * from PozDok where DokId = :dDokId order by Kolejnosc", close, "dDokId", docId);
        while (rows.next()) {
            list.add(new DocumentItem(rows.current()));
        }
        rows.close();
        return list;
    }

    public static java.util.ArrayList loadForDocument(int docId, DbConnection conn, boolean close) { return findByDocId(docId, conn, close); }

    public static void deleteItem(DbConnection conn, int docId, int order, boolean close) {
        // Removes the lines that match both DokId and Kolejnosc; the remaining lines are not
        // renumbered.
        exec(conn, "delete from PozDok where DokId = :dDokId and Kolejnosc = :dKolejnosc", close, "dDokId", docId, "dKolejnosc", order);
    }

    /**
     * setPosition writes Kolejnosc, the second key column, not NrPozycji.
     */
    public void setPosition(int v) { setOrderNo(v); }
    public int getPositionId() { return intOf("Kolejnosc", 0); }
    /**
     * NrPozycji falls back to Kolejnosc when it is empty, so a line with Kolejnosc 3 and no
     * NrPozycji reports ordinal 3.
     */
    public int getOrdinal() { return intOf("NrPozycji", getPositionId()); }
    public void setProductId(int v) { set("TowId", v); }
    /** Stawka VAT pozycji; -1 - zwolniona (bez stawki). */
    public int getVatCode() { return intOf("Stawka", -1); }
    /**
     * Cena is read through amount, so a missing price reads as zero rather than null;
     * getBaseAmount and getBasePriceNet return this same value.
     */
    public Money getUnitPrice() { return amount("Cena"); }
    public void setUnitPrice(Money v) { set("Cena", v); }
    public Money getBaseAmount() { return getUnitPrice(); }
    public Money getBasePriceNet() { return getUnitPrice(); }
    /** Rabat procentowy pozycji jako ułamek. */
    public Money getDiscountBase() { return amount("Rabat").movePoint(-2); }
    public void setDiscountType(int v) { set("TypRabatu", v); }
    public Money getLineValue() { return amount("CenaPoRab"); }
    /**
     * setNetValue and setSellPrice both store into CenaPoRab, which getLineValue and getPriceNet
     * then read.
     */
    public void setNetValue(Money v) { setNewPriceAfterDiscount(v); }
    public void setSellPrice(Money v) { setNewPriceAfterDiscount(v); }
    public Money getPriceNet() { return getLineValue(); }
    public Money getPriceBeforeDiscountNet() { return amount("CenaPrzedRab"); }
    public Money getVatFactor() { return amount("Ilosc"); }
    /**
     * Reads Wartosc as zero when it is empty; setQuantityValue writes the same column.
     */
    public Money getValue() { return amount("Wartosc"); }
    public Money getTotalNet() { return getValue(); }
    public void setQuantityValue(Money v) { setValue(v); }
    public Money getQuantityPlus() { return amount("IloscPlus"); }
    public void setQuantityPlus(Money v) { set("IloscPlus", v); }
    public Money getQuantityMinus() { return amount("IloscMinus"); }
    public void setQuantityMinus(Money v) { set("IloscMinus", v); }
    public Money getWarehousePrice() { return amount("CenaMag"); }
    /**
     * Unlike getWarehousePrice, the purchase price is read without the zero default and can be
     * null.
     */
    public Money getPurchasePrice() { return moneyOf("CenaZak"); }
    public void setRefPrice(Money v) { setWarehousePrice(v); }
    public void setRetailPrice(Money v) { setOldPrice(v); }
    public void setAltPrice(Money v) { set("CenaSp", v); }
    /**
     * getPriceLevel and setPriceType share the RodzajCeny column, and an empty value reads as 0.
     */
    public int getPriceLevel() { return intOf("RodzajCeny", 0); }
    public void setPriceType(int v) { set("RodzajCeny", v); }
    public void setInputMethod(int v) { set("SposobWprowadzenia", v); }
    /** Rodzaj pozycji (TypPoz: 0 - towar). */
    public int getKind() { return intOf("TypPoz", 0); }
    public void setSourceKind(int v) { set("TypPozZrodla", v); }
    public void setStatus(int v) { set("Status", v); }
    public void setFlags(int v) { set("Opcje", v); }
    /**
     * A non-null RabatProc takes precedence, and the discount is then marked as a percentage;
     * otherwise the Rabat value is used. For example, RabatProc 10 with Rabat 5 gives a 10 percent
     * discount.
     */
    public Discount getDiscount() { return new Discount(get("RabatProc") != null ? amount("RabatProc") : amount("Rabat"), get("RabatProc") != null); }

    /**
     * Maps a missing column to Money.ZERO so that callers can do arithmetic without null checks.
     */
    private Money amount(String column) {
        Money m = moneyOf(column);
        return m == null ? Money.ZERO : m;
    }

    /** Rabat pozycji: kwota albo procent. */
    public static class Discount {
        private final Money value;
        private final boolean percentage;

        Discount(Money value, boolean percentage) {
            this.value = value;
            this.percentage = percentage;
        }

        /**
         * Returns the value scaled to the given number of decimals through Money.scale.
         */
        public Money valueRounded(int decimals) { return value.scale(decimals); }
        public boolean isPercentage() { return percentage; }
    }

    public static void copyToWarehouseDocument(DbConnection conn, int shopId, int docId, int newDocId, boolean close) {
        // Copies the lines of shop document docId from SklepPozDok into PozDok under newDocId.
        TableEntity.copyDocumentRows(conn, "SklepPozDok", "PozDok", shopId, docId, newDocId, close);
    }
}
