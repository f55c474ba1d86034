package unnamed;

/**
 * Notatka towaru danego rodzaju (tabela Notatki: TowId, Kolejnosc - rodzaj z NoteKind, Tekst).
 */
class KodLookup {

    /** Tekst notatki (pusty, gdy jej nie ma). */
    static String lookup(int towId, int kind, DbConnection conn, boolean close) {
        DataRecord r = TableEntity.first(conn, "select Tekst from Notatki where TowId = :dTowId and Kolejnosc = :dKolejnosc", close,
                "dTowId", towId, "dKolejnosc", kind);
        return r == null || r.getString("Tekst") == null ? "" : r.getString("Tekst");
    }
}
