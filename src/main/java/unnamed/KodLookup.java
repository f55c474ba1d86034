package unnamed;

/**
 * Notatka towaru danego rodzaju (tabela Notatki: TowId, Kolejnosc - rodzaj z NoteKind, Tekst).
 */
public class KodLookup {

    /** Stare ceny towaru z notatki kolnotStareCeny (pcmrepl.PriceMarkdownHelper). */
    public static Money[] readPrices(int towId, DbConnection conn, boolean close) throws Exception {
        OldPriceSet prices = new OldPriceSet();
        prices.load(conn, towId, close);
        return prices.getPrices();
    }

    public static void writePrices(int towId, Money[] values, DbConnection conn, boolean close) throws Exception {
        OldPriceSet prices = new OldPriceSet();
        prices.load(conn, towId, false);
        prices.setPrices(values);
        prices.save(conn, towId, close);
    }

    /** Tekst notatki (pusty, gdy jej nie ma). */
    static String lookup(int towId, int kind, DbConnection conn, boolean close) {
        DataRecord r = TableEntity.first(conn, "select Tekst from Notatki where TowId = :dTowId and Kolejnosc = :dKolejnosc", close,
                "dTowId", towId, "dKolejnosc", kind);
        return r == null || r.getString("Tekst") == null ? "" : r.getString("Tekst");
    }
}
