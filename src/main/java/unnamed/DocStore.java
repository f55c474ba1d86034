/*
 * Saves and confirms daily register report documents in the Dok table. saveDocument turns the
 * report record into column values and writes the header through ReceiptHeader. For new documents
 * it also adds a DokKasa row, and then it writes the VAT breakdown lines and the text lines.
 * confirm reloads a header, gives it the next running number for its date from countForDate, and
 * sets status 1. The public entry points close the connection in a finally block only when close
 * is true, while inner calls pass false so that one connection serves the whole sequence.
 */
package unnamed;

import java.util.logging.Level;

/** Dokumenty raportów dobowych kas (Dok z rozbiciem VAT i tekstami od znaczenia 1000). */
public class DocStore {

    /** Numer kolejny dokumentu w dniu (pcmrepl.PriceMarkdownHelper). */
    public static int registerNumber(DateTimeValue date, DbConnection conn, boolean close) { return countForDate(date, conn, close); }

    /** Zatwierdzenie dokumentu: numer kolejny w dniu jego daty i status 1 (pcmrepl.PriceMarkdownHelper). */
    public static void confirm(int dokId, DbConnection conn, boolean close) {
        try {
            ReceiptHeader doc = ReceiptHeader.load(dokId, conn, false);
            if (doc == null) {
                throw new DbException("Brak dokumentu DokId=" + dokId);
            }
            doc.setRegisterNo(registerNumber(doc.getDocDate(), conn, false));
            doc.setStatus(1);
            doc.save(true, conn, false);
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    /** Numer kolejny raportu w dniu date. */
    static int countForDate(DateTimeValue date, DbConnection conn, boolean close) {
        Integer count = TableEntity.firstInt(conn, "select count(*) as Ile from Dok where TypDok = :dTypDok and Data = :dData", "Ile", close,
                "dTypDok", PosDocumentKind.DailyReport.docType, "dData", date.getDate());
        // Adding one turns the count of reports already stored on that date into the next number:
        // with none stored yet, the result is 1.
        return count.intValue() + 1;
    }

    static DataRecord loadDocument(int dokId, DbConnection conn, boolean close) {
        ReceiptHeader doc = ReceiptHeader.load(dokId, conn, close);
        if (doc == null) {
            throw new DbException("Brak dokumentu DokId=" + dokId);
        }
        return doc.toRecord();
    }

    /**
     * Zapis raportu: nowy dokument z kasą (KasaId) albo zmiana dokumentu "dokid"; RozbicieDok i TekstDok (lista tekstów)
     * z danych raportu. Zwraca DokId.
     */
    static int saveDocument(DataRecord data, String number, DbConnection conn, String table, boolean close, AppLogger logger) {
        try {
            ResultMap values = DbValues.toResultMap(data);
            values.put("TypDok", Integer.valueOf(PosDocumentKind.DailyReport.docType));
            values.put("NrDok", number);
            values.put("Aktywny", Integer.valueOf(1));
            values.put("DoZaplaty", values.getValue("Razem"));
            // A dokid value in the report means that existing document is updated; without it a
            // new document is inserted, with the current time as DataDod.
            boolean update = values.hasValue("dokid");
            if (update) {
                values.put("DokId", values.getValue("dokid"));
            } else {
                values.put("DataDod", DateUtils.now());
            }
            ReceiptHeader doc = new ReceiptHeader(values);
            doc.save(update, conn, false);
            int dokId = doc.getDocumentId().intValue();
            if (!update) {
                // The id produced by the save is put back into the values so that the DokKasa row
                // points at the new document; this row is written only on insert.
                values.put("DokId", Integer.valueOf(dokId));
                new TableEntity("DokKasa", new String[] {"DokId"}, false, values) { }.save(false, conn, false);
            }
            VatBreakdownDao.insertBreakdownLines(data.getList("RozbicieDok"), dokId, conn, false, logger, false);
            DataRecordList texts = data.getList("TekstDok");
            for (int i = 0; i < texts.size(); i++) {
                // Text lines get meanings 1000, 1001 and so on in list order, so the first text is
                // stored under 1000 and the third under 1002.
                DocTextDao.upsertDocText(dokId, 1000 + i, (String) texts.get(i), conn, false);
            }
            logger.log(Level.INFO, "Zapisano raport dobowy " + number + " (DokId=" + dokId + ")");
            return dokId;
        } finally {
            if (close) {
                conn.close();
            }
        }
    }
}
