package unnamed;

import java.util.ArrayList;

/**
 * Zapis dokumentu zbudowanego przez SalesInvoiceBase (apply): nagłówek Dok, kontrahent, pozycje z tekstami i rozbicie
 * VAT; przy zmianie zapisanego dokumentu najpierw usuwa jego dawne pozycje (ich stany są cofane), teksty (poza
 * kluczem dokumentu kasy), rozbicie VAT i rozliczenia. Zmiany stanów
 * magazynu (Istw) pozycji zapisuje release - gdy dokument zmienia stany. Rezerwacja (reserve) blokuje w magazynie
 * ilości pozycji zamówienia jeszcze niezrealizowanych.
 */
class StockUpdater {

    private final DbConnection db;
    private final SalesInvoiceBase document;
    private final boolean changeStock;
    /** Zmiany stanów dokumentu: TowId, zmiana (przychód dodatni), cena przychodu (zakupu albo magazynowa). */
    private final ArrayList<Object[]> changes = new ArrayList<Object[]>();
    private int magId;

    StockUpdater(DbConnection db, SalesInvoiceBase document, boolean changeStock) {
        this.db = db;
        this.document = document;
        this.changeStock = changeStock;
    }

    StockUpdater(DbConnection db, SalesInvoiceBase document) {
        this(db, document, true);
    }

    void apply() {
        ReceiptHeader header = document.document;
        magId = header.getWarehouseId() == null ? document.settings.getIndex() : header.getWarehouseId().intValue();
        if (document.isNextPart()) {
            VatBreakdownDao.deleteBreakdowns(document.docId, db, false);
        } else if (document.docId > 0) {
            for (Object o : document.savedItems) {
                DocumentItem old = (DocumentItem) o;
                change(old.getProductId(), old.getQuantityMinus().subtract(old.getQuantityPlus()), old.getWarehousePrice());
            }
            for (Object o : document.savedAttributes) {
                int kind = ((DocumentAttribute) o).getType();
                if (kind != PosDocumentWriter.TEXT_POS_KEY) {
                    DocTextDao.deleteDocText(db, document.docId, kind, false);
                }
            }
            for (Object o : document.savedLinks) {
                TableEntity.exec(db, "delete from Rozlicza where DokId = :dDokId and RozliczanyDokId = :dRozliczanyDokId", false,
                        "dDokId", Integer.valueOf(document.docId), "dRozliczanyDokId", ((DocumentLink) o).getLinkedDocId());
            }
            VatBreakdownDao.deleteBreakdowns(document.docId, db, false);
            TableEntity.exec(db, "delete from PozDok where DokId = :dDokId", false, "dDokId", Integer.valueOf(document.docId));
            TableEntity.exec(db, "delete from TekstPoz where DokId = :dDokId", false, "dDokId", Integer.valueOf(document.docId));
        }
        header.save(document.docId > 0, db, false);
        document.docId = header.getId().intValue();
        if (document.company != null) {
            document.company.setDocId(document.docId);
            document.company.save(true, db, false);
        }
        for (Object o : document.items) {
            InvoiceItemContext line = (InvoiceItemContext) o;
            line.item.setDocId(document.docId);
            line.item.save(false, db, false);
            for (Object a : line.attributes) {
                ItemAttribute text = (ItemAttribute) a;
                text.setDocId(document.docId);
                text.save(true, db, false);
            }
            Money change = line.item.getQuantityPlus().subtract(line.item.getQuantityMinus());
            if (!change.isZero()) {
                change(line.item.getProductId(), change, line.item.getPurchasePrice() != null ? line.item.getPurchasePrice() : line.item.getWarehousePrice());
            }
        }
        VatBreakdownDao.insertBreakdownLines(document.breakdown(), document.docId, db, false, document.settings.getLogger(), false);
    }

    /** Zmiana stanu towaru dokumentu, który zmienia stany (rodzaj dokumentu z kierunkiem zmiany). */
    private void change(int towId, Money change, Money price) {
        if (document.settings.getPaymentForm().getStockSign() == 0) {
            return;
        }
        changes.add(new Object[] {Integer.valueOf(towId), change, price == null ? Money.ZERO : price});
    }

    /** Zmiany stanów dokumentu w Istw (przychód z ceną zakupu), gdy dokument zmienia stany. */
    void release() {
        for (int i = 0; changeStock && i < changes.size(); i++) {
            Money change = (Money) changes.get(i)[1];
            TowarDao.updateStanMag(((Integer) changes.get(i)[0]).intValue(), magId, change.abs(), (Money) changes.get(i)[2], change.isPositive() ? 1 : 0, db);
        }
        changes.clear();
    }

    /** Blokada w magazynie (Istw.BlokadaMag) ilości pozycji zamówienia docId, które nie są jeszcze zrealizowane. */
    void reserve(int docId) {
        for (Object o : ((OrderBuilder) document).getPendingItems()) {
            DocumentItem item = (DocumentItem) o;
            TableEntity.exec(db, "update Istw set BlokadaMag = BlokadaMag + :dIlosc where TowId = :dTowId and MagId = :dMagId", false,
                    "dIlosc", item.getQuantity(), "dTowId", Integer.valueOf(item.getProductId()), "dMagId", Integer.valueOf(magId));
        }
        document.settings.getLogger().log(java.util.logging.Level.INFO, "Rezerwacja towarów zamówienia DokId=" + docId);
    }
}
