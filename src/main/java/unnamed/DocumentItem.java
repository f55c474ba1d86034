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
        return r == null ? null : new DocumentItem(r);
    }

    // pcmrepl.PriceMarkdownHelper: pozycje dokumentów przeceny
    public DocumentItem() {
        this(null);
    }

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

    public static void copyToWarehouseDocument(DbConnection conn, int shopId, int docId, int newDocId, boolean close) {
        TableEntity.copyDocumentRows(conn, "SklepPozDok", "PozDok", shopId, docId, newDocId, close);
    }
}
