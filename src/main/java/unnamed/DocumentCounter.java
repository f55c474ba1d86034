package unnamed;

import java.util.ArrayList;

/**
 * Liczniki dokumentów kasy (tabela LicznikDok): osobny licznik dla kasy, typu dokumentu i rodzaju (ExtType).
 */
class DocumentCounter {

    private static ArrayList key(int kasaId, String docType, int kind) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dKasaId", kasaId));
        params.add(DbUtil.param("dTypDok", docType));
        params.add(DbUtil.param("dRodzaj", kind));
        return params;
    }

    /** Bieżąca wartość licznika (0, gdy licznika jeszcze nie ma). */
    static int read(DbConnection conn, int kasaId, String docType, int kind) {
        DataRecord r = DbUtil.queryRecord(conn, "select Licznik from LicznikDok where KasaId = :dKasaId and TypDok = :dTypDok and Rodzaj = :dRodzaj",
                key(kasaId, docType, kind), null, false);
        return r == null ? 0 : DbValues.toInt(r.getValue("Licznik"));
    }

    /** Zwiększa licznik o 1 (zakłada go z wartością 1) i zwraca nową wartość. */
    static int increment(DbConnection conn, int kasaId, String docType, int kind) {
        int n = DbUtil.execute(conn, "update LicznikDok set Licznik = Licznik + 1 where KasaId = :dKasaId and TypDok = :dTypDok and Rodzaj = :dRodzaj",
                key(kasaId, docType, kind), "", false);
        if (n == 0) {
            DbUtil.execute(conn, "insert into LicznikDok (KasaId, TypDok, Rodzaj, Licznik) values (:dKasaId, :dTypDok, :dRodzaj, 1)",
                    key(kasaId, docType, kind), "", false);
        }
        return read(conn, kasaId, docType, kind);
    }
}
