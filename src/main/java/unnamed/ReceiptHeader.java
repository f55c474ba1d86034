/*
 * Wraps a row of the Dok document table as a TableEntity keyed by DokId. It offers static loaders
 * and a copy of a shop document from SklepDok into a new Dok row. Its accessors read and write
 * named columns of the record. Many are aliases over the same column, such as Data, NrDok, Opcja1,
 * MagId and Razem, each exposed under several names for different callers. Money getters built on
 * amount turn a missing value into zero, while plain moneyOf getters can return null. orderId
 * lives only on the object.
 */
package unnamed;

// Dokument centrali (tabela Dok).
public class ReceiptHeader extends TableEntity {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("Dok", conn, release);
    }

    public ReceiptHeader() {
        this(null);
    }

    public ReceiptHeader(DataRecord record) {
        super("Dok", new String[] {"DokId"}, true, record);
    }

    public static ReceiptHeader load(int id, DbConnection conn, boolean close) {
        // Returns null when no row has the given DokId.
        DataRecord r = first(conn, "select * from Dok where DokId = :dDokId", close, "dDokId", id);
        return r == null ? null : new ReceiptHeader(r);
    }

    /** Pierwszy dokument bazy. */
    public static ReceiptHeader findFirst(DbConnection conn, boolean close) {
        // The subquery picks the smallest DokId. On an empty table min is null, no row matches,
        // and the result is null.
        DataRecord r = first(conn, "select * from Dok where DokId = (select min(DokId) from Dok)", close);
        return r == null ? null : new ReceiptHeader(r);
    }

    /**
     * Kopia dokumentu sklepu (SklepDok) na magazyn centrali: nowy Dok z kolumnami wspólnymi, magazynem, użytkownikiem
     * i walutami centrali. Zwraca DokId nowego dokumentu.
     */
    public static Integer copyToWarehouse(DbConnection conn, int shopId, int docId, int warehouseId, int userId,
            Integer currencyId, Integer paymentCurrencyId, boolean close) {
        try {
            // Reads with close false so the connection stays open for the save. The requested
            // close happens in finally, on the early null return and on failure as well.
            DataRecord r = first(conn, "select * from SklepDok where SklepId = :dSklepId and SklepDokId = :dSklepDokId", false,
                    "dSklepId", shopId, "dSklepDokId", docId);
            if (r == null) {
                return null;
            }
            ReceiptHeader doc = new ReceiptHeader(r);
            // DokId is cleared before saving and read back afterwards as the result, so the
            // returned id is whatever save leaves in that column.
            doc.set("DokId", null);
            doc.set("MagId", Integer.valueOf(warehouseId));
            doc.set("UzId", Integer.valueOf(userId));
            doc.set("WalId", currencyId);
            doc.set("WalIdPlatnosci", paymentCurrencyId);
            doc.save(false, conn, false);
            return doc.getDocumentId();
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    public Integer getDocumentId() { return intOf("DokId"); }
    public Integer getId() { return intOf("DokId"); }
    /**
     * A null id returns null without touching the connection, so a close request has no effect in
     * that case.
     */
    public static ReceiptHeader find(DbConnection conn, Integer id, boolean close) { return id == null ? null : load(id.intValue(), conn, close); }
    /** Status dokumentu (Opcja1). */
    public int getStatus() { return intOf("Opcja1", 0); }
    /**
     * Reads the same Opcja1 as getStatus, but gives null where getStatus gives 0.
     */
    public Integer getOption1() { return intOf("Opcja1"); }
    /**
     * getExists, getState and getActive all read Aktywny, 0 when empty.
     */
    public int getExists() { return intOf("Aktywny", 0); }
    public DateTimeValue getDocumentDate() { return dateOf("Data"); }
    /**
     * Returns the same Data value as getDocumentDate.
     */
    public DateTimeValue getDocumentTime() { return dateOf("Data"); }
    /** Czas ostatniej zmiany dokumentu. */
    public java.util.Date getAuditDate() { DateTimeValue z = dateOf("Zmiana"); return z == null ? null : z.toDate(); }
    public DataRecord toStruct(boolean withNulls) { return getRecord(withNulls); }
    public int getDocType() { return intOf("TypDok", 0); }
    public int getState() { return intOf("Aktywny", 0); }
    public DateTimeValue getCreationDate() { return dateOf("DataDod"); }
    public void setDocDate(DateTimeValue v) { set("Data", v); }
    public void setSaleDate(DateTimeValue v) { set("DataSprzedazy", v); }
    public void setPaymentDate(DateTimeValue v) { set("TerminPlatnosci", v); }
    public void setDocNumber(String v) { set("NrDok", v); }
    public void setNetValue(Money v) { set("Netto", v); }
    public void setGrossValue(Money v) { set("Brutto", v); }

    // kwoty form płatności kopii paragonu (tabela Paragon) dla raportu kasetki (CashBoxReport)
    public Integer getDocId() { return get("ParId") != null ? intOf("ParId") : intOf("DokId"); }
    /**
     * When ParId is set, id and number both come from it, so ParId 57 gives id 57 and number "57";
     * otherwise DokId and NrDok are used.
     */
    public String getDocNumber() { return get("ParId") != null ? String.valueOf(intOf("ParId")) : textOf("NrDok"); }
    /**
     * Missing payment amounts read as zero through amount.
     */
    public Money getCash() { return amount("Gotowka"); }
    public Money getVouchers() { return amount("Bony"); }
    public Money getChecks() { return amount("Czek"); }
    public Money getCards() { return amount("Karta"); }
    public Money getTransfers() { return amount("Przelew"); }
    public Money getAdditional() { return amount("DodFPlat"); }
    public Money getOther() { return amount("InneFPlat"); }

    // pcmrepl.PriceMarkdownHelper: dokumenty przeceny
    public void initNew() { initOriginalValues(); }
    public void beginEdit() { storeOriginalValues(); }
    public void setDocType(int v) { set("TypDok", v); }
    public DateTimeValue getDocDate() { return dateOf("Data"); }
    public void setOperationDate(DateTimeValue v) { set("DataPom", v); }
    public void setEntryDate(DateTimeValue v) { set("DataDod", v); }
    public void setStatus(int v) { set("Opcja1", v); }
    public void setSettledAmount(Money v) { set("Zaplacono", v); }
    public void setAmountToSettle(Money v) { set("DoZaplaty", v); }
    /**
     * Nullable on read, while setContractorId takes a plain int.
     */
    public Integer getContractorId() { return intOf("KontrId"); }
    public void setContractorId(int v) { set("KontrId", v); }
    public void setPaymentMethod(int v) { set("FormaPlat", v); }
    public void setPriceChangeMode(int v) { set("TrybZmianyCen", v); }
    public void setGrossPrices(int v) { set("CenyBrutto", v); }
    public void setQuantityPrecision(int v) { set("PrecyzjaIlosci", v); }
    public Integer getWarehouseId() { return intOf("MagId"); }
    public void setWarehouseId(Integer v) { set("MagId", v); }
    public void setOptions(int v) { set("Opcje", v); }
    public void setTaxFromGross(int v) { set("CenySpBrutto", v); }
    public void setVatFromValue(int v) { set("VatOdWartosci", v); }
    /**
     * Writes the KolejnyWDniu column.
     */
    public void setRegisterNo(int v) { set("KolejnyWDniu", v); }
    public String getNumber() { return textOf("NrDok"); }
    public void setNumber(String v) { setDocNumber(v); }
    /**
     * getSellNet and getSellVat use moneyOf directly and can return null, unlike the amount-based
     * getters.
     */
    public Money getSellNet() { return moneyOf("NettoDet"); }
    public void setSellNet(Money v) { set("NettoDet", v); }
    public Money getSellVat() { return moneyOf("PodatekDet"); }
    public void setSellVat(Money v) { set("PodatekDet", v); }
    /**
     * setNet, setNetto and setNetValue all write Netto.
     */
    public void setNet(Money v) { setNetValue(v); }
    public void setVat(Money v) { set("Podatek", v); }
    public void setMarkup(Money v) { set("Narzut", v); }
    public void setDiscountVat(Money v) { set("PodatekRabatu", v); }
    /**
     * setGross, setTotal and setTotalDue all write Razem, which getTotal reads back as zero when
     * empty.
     */
    public void setGross(Money v) { set("Razem", v); }

    // dokumenty zapisywane przez DocumentWriter i ReceiptDocumentWriter, eksport faktury (InvoiceExporter)
    public static ReceiptHeader findById(int id, DbConnection conn, boolean close) { return load(id, conn, close); }
    /**
     * find(int) and findById are plain aliases of load.
     */
    public static ReceiptHeader find(int id, DbConnection conn, boolean close) { return load(id, conn, close); }
    /**
     * Saves with the first flag true, unlike copyToWarehouse, which passes false.
     */
    public void save(DbConnection conn, boolean close, AppLogger logger) { save(true, conn, close); }
    public int getType() { return getDocType(); }
    public int getActive() { return getExists(); }
    public DateTimeValue getDate() { return dateOf("Data"); }
    public DateTimeValue getIssueDate() { return dateOf("Data"); }
    public void setIssueDate(DateTimeValue v) { setDocDate(v); }
    /**
     * setDocumentDate writes DataDod through setEntryDate, not Data; setIssueDate and setDocDate
     * write Data.
     */
    public void setDocumentDate(DateTimeValue v) { setEntryDate(v); }
    /**
     * Reads DataPom, the column setOperationDate writes.
     */
    public DateTimeValue getDeliveryDate() { return dateOf("DataPom"); }
    public void setModifiedDate(DateTimeValue v) { set("Zmiana", v); }
    public void setDocumentNumber(String v) { setDocNumber(v); }
    public int getUserId() { return intOf("UzId", 0); }
    public void setUserId(int v) { set("UzId", v); }
    public int getOperatorId() { return getUserId(); }
    /**
     * Writes the warehouse column MagId.
     */
    public void setStoreId(Integer v) { setWarehouseId(v); }
    public void setCashRegisterId(int v) { set("KasaId", v); }
    public void setNetto(Money v) { setNetValue(v); }
    public Money getTotal() { return amount("Razem"); }
    public void setTotal(Money v) { setGross(v); }
    public Money getTotalGross() { return getTotal(); }
    public void setTotalDue(Money v) { setGross(v); }
    /** Wartość pozycji brutto (netto z podatkiem). */
    public Money getItemsTotal() { return amount("Netto").add(amount("Podatek")); }
    /** Opakowania: wydane (Kwota1) minus zwrócone (Kwota2). */
    public Money getPackagingValue() { return amount("Kwota1"); }
    public Money getPackagingReturnValue() { return amount("Kwota2"); }
    /**
     * Kwota1 30.00 and Kwota2 12.00 give 18.00; either one missing counts as zero.
     */
    public Money getAdditionalTotal() { return getPackagingValue().subtract(getPackagingReturnValue()); }
    public Money getAmountDue() { return amount("DoZaplaty"); }
    /**
     * setAmountDue writes DoZaplaty and setAmountPaid writes Zaplacono; getAmountDue and
     * getTotalPayment read them back.
     */
    public void setAmountDue(Money v) { setAmountToSettle(v); }
    public void setAmountPaid(Money v) { setSettledAmount(v); }
    public Money getTotalPayment() { return amount("Zaplacono"); }
    /**
     * Writes ZaplaconoPodatek from a raw BigDecimal rather than Money.
     */
    public void setLinkedTotal(java.math.BigDecimal v) { set("ZaplaconoPodatek", v); }
    public int getPaymentTerm() { return intOf("TerminPlat", 0); }
    public void setPaymentDays(int v) { set("TerminPlat", v); }
    /**
     * The FormaPlat number as text, so 3 gives "3" and an empty value gives "0".
     */
    public String getPaymentFormCode() { return String.valueOf(intOf("FormaPlat", 0)); }
    public void setDiscountPercent(Money v) { set("RabatProc", v); }
    public int getPriceLevel() { return intOf("PoziomCen", 0); }
    public void setPriceLevel(int v) { set("PoziomCen", v); }
    /**
     * Reads CenySpBrutto, the flag written by setTaxFromGross and setRetailGross.
     */
    public int getRetailValueGross() { return intOf("CenySpBrutto", 0); }
    public void setRetailGross(int v) { setTaxFromGross(v); }
    public int getPurchaseValueGross() { return intOf("CenyZakBrutto", 0); }
    public void setPurchaseGross(int v) { set("CenyZakBrutto", v); }
    public int getCalcMode() { return intOf("VatOdWartosci", 0); }
    /** Rodzaj sprzedaży faktury (RspType). */
    public int getRspType() { return intOf("Opcja2", 0); }
    public void setRspType(int v) { set("Opcja2", v); }
    public void setSubtype(int v) { set("Opcja4", v); }
    public void setCategory(int v) { set("Opcja5", v); }
    /** Rezerwacja stanów magazynu zamówienia. */
    public int getStockReservation() { return intOf("Opcja6", 0); }
    public void setReserved(int v) { set("Opcja6", v); }
    public void setCreatedBySaveAs(int v) { set("Opcja7", v); }
    /** Obrót opakowaniami do faktury. */
    public void setTurnover(int v) { set("Opcja8", v); }
    public int getDiscountFlag() { return intOf("RabatOdWartosci", 0); }
    public int getPaymentMode() { return intOf("CenyBrutto", 0); }
    public int getCashFlag() { return intOf("Gotowkowy", 0); }
    public int getSettleFlag() { return intOf("Rozliczony", 0); }
    public Integer getIssuerDataId() { return intOf("DaneWystId"); }
    public int getKsefSendMode() { return intOf("KsefRodzajWysylki", 0); }
    public int getKsefSendStatus() { return intOf("KsefStatusWysylki", 0); }
    public DateTimeValue getKsefAcquisitionTime() { return dateOf("KsefCzasPrzyjecia"); }
    /**
     * The A pair writes NettoDet and PodatekDet, the same columns as setSellNet and setSellVat;
     * the B pair writes NettoMag and PodatekMag.
     */
    public void setSummaryNetA(java.math.BigDecimal v) { set("NettoDet", v); }
    public void setSummaryNetB(java.math.BigDecimal v) { set("PodatekDet", v); }
    public void setSummaryGrossA(java.math.BigDecimal v) { set("NettoMag", v); }
    public void setSummaryGrossB(java.math.BigDecimal v) { set("PodatekMag", v); }
    /** Zamówienie od odbiorcy, do którego wystawiono dokument (w pamięci, bez kolumny). */
    public Integer getOrderId() { return orderId; }
    /**
     * Kept only on the object and never passed through set, so it is not part of the record that
     * save and toStruct use.
     */
    public void setOrderId(Integer v) { orderId = v; }
    private Integer orderId = null;

    /**
     * Maps an empty column to Money.ZERO, so sums such as getItemsTotal and getAdditionalTotal
     * never meet null.
     */
    private Money amount(String column) {
        Money m = moneyOf(column);
        return m == null ? Money.ZERO : m;
    }
}
