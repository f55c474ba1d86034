package unnamed;

/** Wyczyszczenie zapisanego dokumentu przed ponownym zapisem (raport dobowy zmieniany przez kasę). */
class PaymentTypes {

    /**
     * Usuwa rozbicie VAT (breakdown), teksty dokumentu poza znaczeniami keepTexts i pozycje (items) dokumentu dokId.
     */
    static void clearDocument(int dokId, DbConnection conn, boolean breakdown, int[] keepTexts, boolean items, boolean close) {
        try {
            if (breakdown) {
                VatBreakdownDao.deleteBreakdowns(dokId, conn, false);
            }
            StringBuilder keep = new StringBuilder();
            for (int znaczenie : keepTexts) {
                keep.append(keep.length() == 0 ? "" : ", ").append(znaczenie);
            }
            TableEntity.exec(conn, "delete from TekstDok where DokId = :dDokId" + (keep.length() == 0 ? "" : " and Znaczenie not in (" + keep + ")"),
                    false, "dDokId", dokId);
            if (items) {
                TableEntity.exec(conn, "delete from PozDok where DokId = :dDokId", false, "dDokId", dokId);
            }
        } finally {
            if (close) {
                conn.close();
            }
        }
    }
}
