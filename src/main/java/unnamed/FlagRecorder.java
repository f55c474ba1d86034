package unnamed;

import java.util.logging.Level;

/**
 * Znaczniki zmian dla sklepów: towary dokumentu, który zmienił stany z pominięciem bufora zmian, dostają znacznik
 * istotnej zmiany (SklepFlagi.ZmianaIstotna); przedrostki kluczy dokumentów kas wg rodzaju dokumentu.
 */
class FlagRecorder {

    /** Znacznik zmiany (significant: istotnej) towarów dokumentu docId dla sklepów; label - źródło zmiany w dzienniku. */
    static void record(DbConnection db, boolean significant, String label, int docId, AppLogger logger, boolean close) {
        try {
            TableEntity.exec(db, "update SklepFlagi set " + (significant ? "ZmianaIstotna" : "Zmiana") + " = CURRENT_TIMESTAMP"
                    + " where TowId in (select TowId from PozDok where DokId = :dDokId)", false, "dDokId", Integer.valueOf(docId));
            logger.log(Level.INFO, label + ": zmiana stanów dokumentu DokId=" + docId);
        } finally {
            if (close) {
                db.close();
            }
        }
    }

    /** Przedrostek klucza dokumentu kasy (TekstDok 16) dla rodzaju dokumentu: jak numer dokumentu tego typu. */
    static String code(DocumentKind kind) {
        for (PosDocumentKind k : PosDocumentKind.values()) {
            if (k.docType == kind.getLabel()) {
                return k.prefix;
            }
        }
        return String.valueOf(kind.getCode());
    }
}
