/*
 * Computes and stores a register's daily report documents. store runs in one database transaction:
 * it takes the report data and per-day sequence number from the ShiftDevice, then either lets the
 * device save the report or saves a new Dok through DocStore. previous finds a register's latest
 * active report, optionally only among reports with a lower DokId than a given one. buildDailyData
 * and buildDailyMeta add up receipts and refunds, with refunds counted negatively, over a time
 * window whose parameters window builds for the shared WINDOW fragment.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Raporty dobowe kasy w bazie PC-Market (Dok typu {@link PosDocumentKind#DailyReport} z kasą w DokKasa, Data - dzień
 * raportu, Param3 - sekunda dnia raportu): raport obejmuje paragony i zwroty kasy od poprzedniego raportu; wartości
 * z ich rozbicia VAT, formy płatności z TekstDok 27.
 */
class ReportDocs {

    /**
     * Shared FROM/WHERE fragment whose parameters come from window(..). The lower bound is
     * exclusive and the upper bound inclusive, so a document stamped exactly at one window's end
     * belongs to that window and not to the next one starting there. Callers add joins by
     * replacing its single " where " occurrence.
     */
    private static final String WINDOW = " from Dok D join DokKasa K on (K.DokId = D.DokId)"
            + " where K.KasaId = :dKasaId and D.Aktywny = 1 and D.TypDok in (:dParagon, :dZwrot) and D.Data > :dOd and D.Data <= :dDo";

    /** Zapis raportu urządzenia: wyliczenie, numer kolejny w dniu, zapis (urządzenie albo nowy dokument); zwraca DokId. */
    static int store(ShiftDevice device, int kasaId, int registerNumber, int magId, DbConnection conn, AppLogger logger) {
        // Everything up to commit runs in one transaction. Any RuntimeException rolls it back and
        // is rethrown, and endTransaction runs on every path.
        conn.begin();
        try {
            device.setSession(conn);
            device.printReceipt(kasaId, logger, conn, false);
            int number = device.countRecords(conn, true);
            ResultMap body = new ResultMap();
            body.put("KolejnyWDniu", Integer.valueOf(number));
            body.put("KasaId", Integer.valueOf(kasaId));
            body.put("MagId", Integer.valueOf(magId));
            body.put("Data", device.getOpenTime());
            body.put("Param3", device.getNumber().toString());
            body.put("Razem", device.getAmount().toBigDecimal());
            // A non-zero DokId from the device means the report is already saved. Only 0 makes the
            // code build and save a document itself.
            int dokId = device.processCommand(body, conn, logger);
            if (dokId == 0) {
                // The number is prefix/register/open day as yyyyMMdd/number. For example, register
                // 3 and the day's second report give prefix/3/<yyyyMMdd>/2. The device's shift
                // info is merged with body before saving.
                dokId = DocStore.saveDocument(DbValues.merge(device.getShiftInfo(), body), PosDocumentKind.DailyReport.prefix + "/"
                        + registerNumber + "/" + device.getOpenTime().format("yyyyMMdd") + "/" + number, conn, "", false, logger);
            }
            conn.commit();
            return dokId;
        } catch (RuntimeException ex) {
            conn.rollback();
            throw ex;
        } finally {
            conn.endTransaction();
        }
    }

    /** Ostatni raport kasy (DokId), -1 - brak. */
    static int findPreviousNumber(int kasaId, DbConnection conn, boolean close) {
        return previous(kasaId, null, conn, close);
    }

    /** Raport kasy poprzedzający raport modifiedDokid, -1 - brak. */
    static int findPreviousNumber(int kasaId, Integer modifiedDokid, DateTimeValue date, DbConnection conn, boolean close) {
        // modifiedDokid is unboxed, so it must not be null. The loaded record supplies the DokId
        // that bounds the search.
        DataRecord modified = DocStore.loadDocument(modifiedDokid.intValue(), conn, false);
        return previous(kasaId, modified, conn, close);
    }

    private static int previous(int kasaId, DataRecord before, DbConnection conn, boolean close) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dKasaId", kasaId));
        params.add(DbUtil.param("dTypDok", PosDocumentKind.DailyReport.docType));
        // dDokId is bound even when before is null, but the query references it only when before
        // is set.
        params.add(DbUtil.param("dDokId", before == null ? null : before.getValue("DokId")));
        // limitRows keeps the first row of the descending order: latest Data, then highest
        // KolejnyWDniu, then highest DokId, so reports on the same day are ranked by their
        // sequence number. With before set, only reports with a smaller DokId qualify.
        DataRecord r = DbUtil.queryRecord(conn, DbUtil.limitRows(conn, 1, "select D.DokId from Dok D join DokKasa K on (K.DokId = D.DokId)"
                + " where K.KasaId = :dKasaId and D.TypDok = :dTypDok and D.Aktywny = 1" + (before == null ? "" : " and D.DokId < :dDokId")
                + " order by D.Data desc, D.KolejnyWDniu desc, D.DokId desc"), params, null, close);
        return r == null ? -1 : DbValues.toInt(r.getValue("DokId"));
    }

    /** Raport: data (milisekundy dnia raportu) i param3 (sekunda dnia raportu). */
    static DataRecord loadReport(int dokId, DbConnection conn) {
        DataRecord doc = DocStore.loadDocument(dokId, conn, false);
        ResultMap report = new ResultMap();
        // Data is returned as epoch milliseconds, and Param3 as the stored string.
        report.put("data", Long.valueOf(DbValues.toDateTime(doc.getValue("Data")).toDate().getTime()));
        report.put("param3", doc.getString("Param3"));
        return report;
    }

    /**
     * Dane raportu za okres od dnia from (sekunda fromSeconds) do dnia to (sekunda toSeconds): Netto, Podatek, Razem,
     * RozbicieDok i TekstDok (sumy form płatności jak TekstDok 27; przelew jako inna forma - razem z bonami).
     */
    static DataRecord buildDailyData(int kasaId, DateTimeValue from, DateTimeValue to, String fromSeconds, Integer toSeconds,
            DbConnection conn, boolean transferAsOtherPaymentForm, boolean zerujSerwis) {
        ArrayList params = window(kasaId, from, to, fromSeconds, toSeconds);
        JsonArray breakdown = new JsonArray(JsonType.STRUCT);
        BigDecimal net = BigDecimal.ZERO;
        BigDecimal tax = BigDecimal.ZERO;
        // For each VAT rate, sums the net and tax of receipts minus refunds. The rows come ordered
        // by Stawka, and the loop below adds them into the net and tax totals.
        ResultCursor rows = DbUtil.query(conn, "select R.Stawka, sum(case when D.TypDok = :dZwrot then -R.Netto else R.Netto end) as Netto,"
                + " sum(case when D.TypDok = :dZwrot then -R.Podatek else R.Podatek end) as Podatek"
                + WINDOW.replace(" where ", " join RozbicieDok R on (R.DokId = D.DokId) where ") + " group by R.Stawka order by R.Stawka",
                params, (QueryOptions) null, false);
        while (rows.next()) {
            breakdown.add(rows.current());
            net = net.add(rows.current().getDecimal("Netto"));
            tax = tax.add(rows.current().getDecimal("Podatek"));
        }
        rows.close();
        long[] sums = new long[10];
        rows = DbUtil.query(conn, "select D.TypDok, T.Tekst" + WINDOW.replace(" where ", " join TekstDok T on (T.DokId = D.DokId and T.Znaczenie = "
                + PosDocumentWriter.TEXT_PAYMENTS + ") where "), params, (QueryOptions) null, false);
        while (rows.next()) {
            // The payment text is a ';'-separated list of amounts in hundredths, and position i
            // adds to sums[i], negated for refunds. For example, a receipt with '1250;0;300' adds
            // 1250 to sums[0] and 300 to sums[2]. Positions beyond the tenth are ignored, and an
            // empty or non-numeric position throws NumberFormatException.
            String[] values = rows.current().getString("Tekst").split(";");
            int sign = DbValues.toInt(rows.current().getValue("TypDok")) == PosDocumentKind.ReceiptRefund.docType ? -1 : 1;
            for (int i = 0; i < values.length && i < sums.length; i++) {
                sums[i] += sign * Long.parseLong(values[i]);
            }
        }
        rows.close();
        // Moves the slot-2 total into slot 5 and clears slot 2, so the summary shows it inside the
        // slot-5 amount.
        if (transferAsOtherPaymentForm) {
            sums[5] += sums[2];
            sums[2] = 0;
        }
        JsonArray texts = new JsonArray(JsonType.STRING);
        texts.add(PaymentSummary.formatSummary(false, Money.ZERO, cents(sums[6]), cents(sums[0]), cents(sums[3]), cents(sums[2]),
                cents(sums[1]), cents(sums[9]), cents(sums[8]), cents(sums[5])));
        ResultMap data = new ResultMap();
        data.put("Netto", net);
        data.put("Podatek", tax);
        data.put("RozbicieDok", breakdown);
        data.put("TekstDok", texts);
        return data;
    }

    /** Wartość sprzedaży brutto kasy za okres jak {@link #buildDailyData}. */
    static Money buildDailyMeta(int kasaId, DateTimeValue from, DateTimeValue to, String fromSeconds, Integer toSeconds, DbConnection conn) {
        DataRecord r = DbUtil.queryRecord(conn, "select sum(case when D.TypDok = :dZwrot then -D.Razem else D.Razem end) as Razem" + WINDOW,
                window(kasaId, from, to, fromSeconds, toSeconds), null, false);
        // SUM over no rows yields a null Razem, which is returned as Money.ZERO.
        return r == null || r.getValue("Razem") == null ? Money.ZERO : Money.of(r.getDecimal("Razem"));
    }

    private static ArrayList window(int kasaId, DateTimeValue from, DateTimeValue to, String fromSeconds, Integer toSeconds) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dKasaId", kasaId));
        params.add(DbUtil.param("dParagon", PosDocumentKind.Receipt.docType));
        params.add(DbUtil.param("dZwrot", PosDocumentKind.ReceiptRefund.docType));
        // The lower bound is the milliseconds of from.getDate() plus 1000 × fromSeconds; a null
        // fromSeconds counts as 0, and surrounding spaces are trimmed. A null from gives epoch 0,
        // meaning no lower limit. For example, fromSeconds " 3600" selects documents after
        // 01:00:00 of that day.
        params.add(DbUtil.param("dOd", from == null ? DateUtils.fromMillis(0L)
                : DateUtils.fromMillis(from.getDate().toDate().getTime() + 1000L * Integer.parseInt(fromSeconds == null ? "0" : fromSeconds.trim()))));
        // The upper bound is built the same way from to and toSeconds, neither of which may be
        // null.
        params.add(DbUtil.param("dDo", DateUtils.fromMillis(to.getDate().toDate().getTime() + 1000L * toSeconds.intValue())));
        return params;
    }

    /**
     * Turns hundredths into Money with scale 2, e.g. 1250 becomes 12.50.
     */
    private static Money cents(long value) {
        return Money.of(BigDecimal.valueOf(value, 2));
    }
}
