/*
 * Wraps Istw stock rows keyed by product and warehouse. check sums a document's item quantity
 * changes per product and warehouse and adds them to StanMag, negated when reversing, and can
 * reject a resulting negative stock. load reads one warehouse row of a product and loadAll reads
 * all of them. Several setters write the same column under different names.
 */
package unnamed;

// Stan i ceny towaru w magazynie (tabela Istw).
public class PeriodCheck extends TableEntity {

    public PeriodCheck() {
        this(null);
    }

    public PeriodCheck(DataRecord record) {
        super("Istw", new String[] {"TowId", "MagId"}, false, record);
    }

    /** Zdjęcie ze stanów magazynu dokumentu docId ilości jego pozycji (przed zmianą dokumentu). */
    public static void check(DbConnection conn, int docId, boolean close) {
        // Passes null for negative, so the negative-stock test never fires when quantities are
        // taken off.
        check(conn, docId, true, null, close);
    }

    /**
     * Ilości pozycji dokumentu docId (IloscPlus - IloscMinus) na stanach jego magazynu, przy reverse zdjęte;
     * przy negative = Nie stan ujemny po zmianie jest błędem.
     */
    public static void check(DbConnection conn, int docId, boolean reverse, YesNo negative, boolean close) {
        try {
            // Grouping by product and warehouse collapses repeated items of one product into a
            // single change, and a null IloscPlus or IloscMinus counts as zero. Example: one item
            // with IloscPlus 5 and another with IloscMinus 2 give Zmiana 3.
            ResultCursor rows = select(conn, "select P.TowId, D.MagId, sum(coalesce(P.IloscPlus, 0) - coalesce(P.IloscMinus, 0)) as Zmiana"
                    + " from PozDok P join Dok D on (D.DokId = P.DokId) where P.DokId = :dDokId group by P.TowId, D.MagId", false, "dDokId", docId);
            // All rows are buffered and the cursor is closed before any update runs on the same
            // connection.
            java.util.ArrayList<DataRecord> changes = new java.util.ArrayList<DataRecord>();
            while (rows.next()) {
                changes.add(rows.current());
            }
            rows.close();
            for (DataRecord c : changes) {
                java.math.BigDecimal change = c.getDecimal("Zmiana");
                // With reverse set, Zmiana 3 becomes −3 and is subtracted from StanMag.
                exec(conn, "update Istw set StanMag = StanMag + :dZmiana where TowId = :dTowId and MagId = :dMagId", false,
                        "dZmiana", reverse ? change.negate() : change, "dTowId", c.getValue("TowId"), "dMagId", c.getValue("MagId"));
                DataRecord stock = first(conn, "select StanMag from Istw where TowId = :dTowId and MagId = :dMagId", false,
                        "dTowId", c.getValue("TowId"), "dMagId", c.getValue("MagId"));
                // Stock is re-read after the update and checked only when negative is Nie and an
                // Istw row exists. A missing row is not an error; the update simply matched
                // nothing.
                if (negative == YesNo.Nie && stock != null && stock.getDecimal("StanMag").signum() < 0) {
                    throw new DbException("Ujemny stan towaru TowId=" + c.getValue("TowId") + " po zmianie dokumentu DokId=" + docId);
                }
            }
        } finally {
            // The connection is closed in finally when close is set, including after the
            // negative-stock exception.
            if (close) {
                conn.close();
            }
        }
    }

    // pcmrepl.PriceMarkdownHelper: stany towaru do przeceny
    public static PeriodCheck load(DbConnection conn, Integer productId, Integer warehouseId, boolean close) {
        DataRecord r = first(conn, "select * from Istw where TowId = :dTowId and MagId = :dMagId", close, "dTowId", productId,
                "dMagId", warehouseId);
        return r == null ? null : new PeriodCheck(r);
    }

    public static java.util.ArrayList<PeriodCheck> loadAll(DbConnection conn, Integer productId, boolean close) {
        ResultCursor rows = select(conn, "select * from Istw where TowId = :dTowId order by MagId", close, "dTowId", productId);
        java.util.ArrayList<PeriodCheck> list = new java.util.ArrayList<PeriodCheck>();
        while (rows.next()) {
            list.add(new PeriodCheck(rows.getRecord()));
        }
        return list;
    }

    public Money getQuantity() { return moneyOf("StanMag"); }

    public void setProductId(Integer v) { set("TowId", v); }
    public void setAttributeId(Integer v) { set("MagId", v); }
    /**
     * setAttributeId and setShopId both write MagId. Likewise each of the pairs below writes
     * StanPocz, StanMag, Rezerwacja or Zamowiono, so the last call of a pair wins.
     */
    public void setShopId(Integer v) { set("MagId", v); }
    public void setOpeningValue(Money v) { set("StanPocz", v); }
    public void setDefaultValue(Money v) { set("StanPocz", v); }
    public void setMinValue(Money v) { set("StanMin", v); }
    public void setMaxValue(Money v) { set("StanMax", v); }
    public void setCurrentValue(Money v) { set("StanMag", v); }
    public void setValue(Money v) { set("StanMag", v); }
    public void setReservedValue(Money v) { set("Rezerwacja", v); }
    public void setLowerLimit(Money v) { set("Rezerwacja", v); }
    public void setOrderedValue(Money v) { set("Zamowiono", v); }
    public void setUpperLimit(Money v) { set("Zamowiono", v); }
    public void setPurchasePrice(Money v) { set("CenaZak", v); }
    public void setNetPrice(Money v) { set("CenaEw", v); }
    public void setGrossPrice(Money v) { set("CenaDet", v); }
    public void setWholesalePrice(Money v) { set("CenaHurt", v); }
    public void setMinPrice(Money v) { set("CenaMin", v); }
    public void setMaxPrice(Money v) { set("CenaMax", v); }
}
