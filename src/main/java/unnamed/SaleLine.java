/*
 * Reads sale lines from the database as TableEntity rows. One query returns the positions of a
 * document and another the batch settlements of one position. Both go through list, which wraps
 * each cursor row. The getters read columns by name, so each line carries only the columns its
 * query selected.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Wiersz sprzedaży dokumentu: pozycja dokumentu (ilość wydana - dodatnia, przyjęta - ujemna; towar, jednostka,
 * pozycja źródłowa) albo rozliczenie partii pozycji (RozPrtMag: partia, znaczenie, ilość, dzień, cena zakupu partii).
 */
class SaleLine extends TableEntity {

    SaleLine(DataRecord record) {
        super("PozDok", new String[] {"DokId", "Kolejnosc"}, false, record);
    }

    /** Pozycje dokumentu docId. */
    static ArrayList loadForDocument(DbConnection conn, Integer docId, boolean close) {
        // Quantity is IloscMinus minus IloscPlus, with nulls counted as zero: minus 5 and plus 2
        // give 3. Nadrzedna is always 0, and JMId is 0 when no Towar row matches.
        return list(select(conn, "select P.DokId, P.Kolejnosc, P.TowId, coalesce(T.JMId, 0) as JMId, 0 as Nadrzedna,"
                + " coalesce(P.IloscMinus, 0) - coalesce(P.IloscPlus, 0) as Ilosc from PozDok P left join Towar T on (T.TowId = P.TowId)"
                + " where P.DokId = :dDokId order by P.Kolejnosc", close, "dDokId", docId));
    }

    /** Rozliczenia partii pozycji order dokumentu docId. */
    static ArrayList loadForItem(DbConnection conn, Integer docId, int order, boolean close) {
        // The left join leaves CenaZak empty when PrtMag has no row for the same article and
        // batch.
        return list(select(conn, "select R.TowId, R.PMId, R.Znaczenie, R.DokId, R.Kolejnosc, R.IloscPrt as Ilosc, R.Dzien, M.CenaZak"
                + " from RozPrtMag R left join PrtMag M on (M.TowId = R.TowId and M.PMId = R.PMId) where R.DokId = :dDokId and R.Kolejnosc = :dKolejnosc"
                + " order by R.PMId", close, "dDokId", docId, "dKolejnosc", order));
    }

    /**
     * Reads the cursor to its end and closes it before returning; an empty result gives an empty
     * list.
     */
    private static ArrayList list(ResultCursor rows) {
        ArrayList lines = new ArrayList();
        while (rows.next()) {
            lines.add(new SaleLine(rows.current()));
        }
        rows.close();
        return lines;
    }

    Integer getParentId() { return intOf("Nadrzedna"); }
    Money getQuantity() { return moneyOf("Ilosc"); }
    void setQuantity(Money v) { set("Ilosc", v); }
    Integer getSourceDocId() { return intOf("DokId"); }
    Integer getSourceItemId() { return intOf("Kolejnosc"); }
    Integer getArticleId() { return intOf("TowId"); }
    Integer getUnitId() { return intOf("JMId"); }
    Integer getType() { return intOf("Znaczenie"); }
    Integer getBatchId() { return intOf("PMId"); }
    /**
     * Reads the same Kolejnosc column as getSourceItemId.
     */
    Integer getLineNo() { return intOf("Kolejnosc"); }
    Money getStockPrice() { return moneyOf("CenaZak"); }
    DateTimeValue getDate() { return dateOf("Dzien"); }
}
