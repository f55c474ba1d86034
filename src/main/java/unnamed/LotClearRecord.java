/*
 * Returns quantities received on a document's lines to the stock lots that a previous document
 * issued. Lines with IloscPlus > 0 are taken in Kolejnosc order. For each line it reads the
 * previous document's issued totals per lot of the same product, raises PrtMag.Pozostalo by the
 * amount put back and records that amount as an RozPrtMag row with the INCOME meaning. clearLot
 * and clearLotLinks delegate to clearLots unchanged.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Rozliczenie partii dokumentu, który cofa (zwraca, koryguje) towary dokumentu poprzedniego: ilości przyjęte
 * pozycjami dokumentu wracają do partii rozchodowanych przez dokument poprzedni (RozPrtMag: przychód - znaczenie 1).
 */
class LotClearRecord {

    /** Towary dokumentu docId wracają do partii wydanych dokumentem previousDocId. */
    static void clearLots(DbConnection db, int docId, int previousDocId, boolean close) {
        try {
            ResultCursor items = TableEntity.select(db, "select Kolejnosc, TowId, IloscPlus from PozDok where DokId = :dDokId and IloscPlus > 0"
                    + " order by Kolejnosc", false, "dDokId", Integer.valueOf(docId));
            // Maps a "TowId/PMId" key to the quantity returned so far in this call. This is shared
            // across lines, so two lines of one product never return more than a lot issued.
            Map<String, BigDecimal> returned = new HashMap<String, BigDecimal>();
            while (items.next()) {
                BigDecimal left = items.current().getDecimal("IloscPlus");
                ResultCursor issues = TableEntity.select(db, "select PMId, sum(IloscPrt) as Ilosc from RozPrtMag where DokId = :dDokId and TowId = :dTowId"
                        + " and Znaczenie = " + LotQueries.ISSUE + " group by PMId order by PMId", false, "dDokId", Integer.valueOf(previousDocId),
                        "dTowId", items.current().getValue("TowId"));
                // Lots come in ascending PMId order. The loop stops as soon as the line's quantity
                // is fully placed.
                while (issues.next() && left.signum() > 0) {
                    String key = items.current().getValue("TowId") + "/" + issues.current().getValue("PMId");
                    BigDecimal done = returned.get(key);
                    // The amount is what the lot issued, less what was already returned, capped at
                    // what the line still holds. For example, issued 5, returned 3, left 4 gives
                    // min(2, 4) = 2.
                    BigDecimal back = issues.current().getDecimal("Ilosc").subtract(done == null ? BigDecimal.ZERO : done).min(left);
                    // A lot already fully returned yields zero or less and is skipped.
                    if (back.signum() <= 0) {
                        continue;
                    }
                    returned.put(key, done == null ? back : done.add(back));
                    // Whatever is still left after the last lot is not placed anywhere.
                    left = left.subtract(back);
                    TableEntity.exec(db, "update PrtMag set Pozostalo = Pozostalo + :dIlosc, Zmiana = CURRENT_TIMESTAMP where TowId = :dTowId and PMId = :dPMId",
                            false, "dIlosc", back, "dTowId", items.current().getValue("TowId"), "dPMId", issues.current().getValue("PMId"));
                    TableEntity.exec(db, "insert into RozPrtMag (TowId, PMId, Znaczenie, DokId, Kolejnosc, IloscPrt, Dzien) values (:dTowId, :dPMId, "
                            + LotQueries.INCOME + ", :dDokId, :dKolejnosc, :dIlosc, :dDzien)", false, "dTowId", items.current().getValue("TowId"),
                            "dPMId", issues.current().getValue("PMId"), "dDokId", Integer.valueOf(docId), "dKolejnosc", items.current().getValue("Kolejnosc"),
                            "dIlosc", back, "dDzien", DateUtils.now().getDate());
                }
                // Closes the per-line lot cursor before the next line opens a new one.
                issues.close();
            }
            items.close();
        } finally {
            if (close) {
                db.close();
            }
        }
    }

    static void clearLot(DbConnection db, int docId, int previousDocId, boolean close) { clearLots(db, docId, previousDocId, close); }

    static void clearLotLinks(DbConnection db, int docId, int previousDocId, boolean close) { clearLots(db, docId, previousDocId, close); }
}
