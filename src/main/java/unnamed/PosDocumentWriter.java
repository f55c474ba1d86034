package unnamed;

import java.math.BigDecimal;
import pl.com.galnolix.pos72db.ReceiptType;

/**
 * Zapis dokumentu kasy (send...) w bazie PC-Market przez pisarza dokumentów (DocumentWriter i budowniczowie
 * dokumentów: nagłówek Dok, DokKontr, PozDok, TekstPoz, RozbicieDok, TekstDok, DokBon, Zaleznosc, stany Istw);
 * tutaj: klucz dokumentu kasy (TekstDok 16; ponownie przesłany dokument nie jest zapisywany drugi raz, paragon
 * wyszukuje ReceiptDocumentWriter), kasa dokumentu (DokKasa), kopia z pozycjami i zapłatami w tabeli Paragon
 * (ParagonWithLines) i zmiany stanów przez bufor CustomerProductBuffer.
 * <p>
 * Dokument kasy: SystemNumber (numer kolejny dokumentu), issuedatetime, DocNumber (bez niego: przedrostek/kasa/numer
 * systemowy), CustomerExternalId, OperatorExtId, Comment, LinkedDocId, DocItems (ExternalId - towar, Quantity,
 * SellPrice - cena brutto, VatRate, Discount - rabat kwotowy, Comment, ReceiptItemId), paymentforms (jak w
 * {@link PaymentSummary}), Vouchers (Code, Value, Type), DocType (rodzaj kopii w tabeli Paragon, jak ReceiptType).
 */
class PosDocumentWriter {

    /** Znaczenia TekstDok. */
    static final int TEXT_POS_KEY = 16;
    static final int TEXT_COMMENT = 17;
    static final int TEXT_PAYMENTS = 27;

    /** Pisarz dokumentu: DocumentWriter.save... z danymi kasy, rodzajem dokumentu i zmianą stanów (albo bez niej). */
    interface Writer {
        DataRecord save(DbConnection conn, DataRecord doc, PaymentRecord payment, boolean changeStock, Labeled changed);
    }

    /** Stany zmieniane wprost w Istw (bez bufora zmian). */
    private static final Labeled DIRECT = new Labeled() {
        public String getLabel() { return "Istw"; }
        public boolean isEnabled() { return false; }
    };

    /**
     * Zapis dokumentu kasy pisarzem writer; stockByWriter: pisarz zmienia stany w Istw sam (dokumenty magazynowe),
     * inaczej - przy buforze zmian stanów zmiany idą do bufora po zapisie dokumentu.
     */
    static DataRecord save(DbConnection conn, DataRecord doc, PosDocumentKind kind, int kasaId, int registerNumber, int magId,
            CustomerProductBuffer buffer, boolean copyToParagon, AppLogger logger, Writer writer, boolean stockByWriter) {
        int systemNumber = doc.getInt("SystemNumber");
        DateTimeValue time = DateUtils.fromValue(doc.getDateTime("issuedatetime"));
        DataRecordList items = doc.hasValue("DocItems") ? doc.getList("DocItems") : new JsonArray(JsonType.STRUCT);
        int existing = findExisting(conn, kind, registerNumber, systemNumber, time, logger);
        if (existing > 0) {
            return result(conn, existing, items);
        }
        ResultMap params = DbValues.copy(doc);
        if (!params.hasValue("DocNumber")) {
            params.put("DocNumber", kind.prefix + "/" + registerNumber + "/" + systemNumber);
        }
        PaymentRecordImpl payment = new PaymentRecordImpl();
        payment.setPaymentForm(kind);
        payment.setIndex2(magId);
        payment.setDocumentType(systemNumber);
        payment.setOwnTransaction(false);
        payment.setStore(logger);
        payment.setHandler(new PlainIdConverter());
        if (doc.hasValue("CustomerExternalId")) {
            payment.setAmount(1);
            payment.setTotal(Integer.parseInt(doc.getString("CustomerExternalId").trim()));
        }
        DataRecord saved;
        conn.begin();
        try {
            saved = writer.save(conn, params, payment, buffer == null || stockByWriter, buffer != null ? buffer : DIRECT);
            if (!saved.hasValue("DocId")) {
                conn.commit();
                return saved;
            }
            int dokId = Integer.parseInt(saved.getString("DocId"));
            new TableEntity("DokKasa", new String[] {"DokId"}, false, new ResultMap().put("DokId", Integer.valueOf(dokId))
                    .put("KasaId", Integer.valueOf(kasaId))) { }.save(true, conn, false);
            String key = kind.prefix + ";" + registerNumber + ";" + systemNumber + ";" + time.toDate().getTime();
            DocTextDao.upsertDocText(dokId, TEXT_POS_KEY, key, conn, false);
            if (copyToParagon && kind.copyType != null) {
                saveCopy(conn, doc, kind, kasaId, time, key, dokId);
            }
            conn.commit();
            // bufor zmian stanów: dokumenty zapisane bez zmiany stanów (paragony i dokumenty sprzedaży)
            if (buffer != null && kind.stockSign != 0 && !stockByWriter) {
                ResultCursor rows = TableEntity.select(conn, "select TowId, IloscPlus, IloscMinus from PozDok where DokId = :dDokId order by Kolejnosc",
                        false, "dDokId", Integer.valueOf(dokId));
                while (rows.next()) {
                    buffer.addChange(magId, rows.current().getInt("TowId"), Money.of(rows.current().getDecimal("IloscPlus").subtract(rows.current().getDecimal("IloscMinus"))));
                }
                rows.close();
            }
            logger.log(java.util.logging.Level.INFO, "Zapisano dokument kasy " + saved.getString("DocNumber") + " (DokId=" + dokId + ")");
        } catch (RuntimeException ex) {
            conn.rollback();
            throw ex;
        } finally {
            conn.endTransaction();
        }
        return saved;
    }

    /** Dokument zapisany wcześniej: paragon wg ReceiptDocumentWriter, pozostałe wg klucza w TekstDok 16; brak - 0. */
    private static int findExisting(DbConnection conn, PosDocumentKind kind, int registerNumber, int systemNumber, DateTimeValue time,
            AppLogger logger) {
        if (kind != PosDocumentKind.Receipt) {
            return DocTextDao.findDocIdByTextAndDate(kind.prefix, registerNumber, time, systemNumber, conn, false, 0);
        }
        ResultMap info = new ResultMap();
        info.put("NrKasy", Integer.valueOf(registerNumber));
        info.put("NrSystemowy", Integer.valueOf(systemNumber));
        info.put("TypDokumentu", Integer.valueOf(kind.docType));
        info.put("CzasDokumentu", time);
        info.put("NrDok", "");
        try {
            DocumentRef ref = ReceiptDocumentWriter.findExistingDocument(conn, logger, new DocumentInfo(info));
            return ref.isNull() ? 0 : ref.getId().intValue();
        } catch (Exception ex) {
            throw new DbException(ex.getMessage(), ex);
        }
    }

    /**
     * Kopia dokumentu w tabeli Paragon z pozycjami (PozPar) i zapłatami formami płatności kasy (ParPlatn); sumy form
     * płatności (grosze gotówki, czeków, przelewów, kart, bonów) z tekstu 27 zapisanego dokumentu.
     */
    private static void saveCopy(DbConnection conn, DataRecord doc, PosDocumentKind kind, int kasaId, DateTimeValue time, String key, int dokId) {
        ParagonWithLines copy = new ParagonWithLines();
        copy.setKasaId(kasaId);
        // rodzaj dokumentu kasy (DocType jak ReceiptType), np. otwarcie zmiany albo wpłata przesłane jako paragon
        copy.setTypPar((doc.hasValue("DocType") ? ReceiptType.valueOf(doc.getString("DocType")) : kind.copyType).ordinal());
        copy.setKasjer(doc.hasValue("OperatorExtId") ? doc.getString("OperatorExtId").trim() : "");
        copy.setCechyPar(key);
        copy.setDataCzas(time);
        copy.setBrutto(ReceiptHeader.load(dokId, conn, false).getTotal());
        BigDecimal rebate = BigDecimal.ZERO;
        ResultCursor rows = TableEntity.select(conn, "select * from PozDok where DokId = :dDokId order by Kolejnosc", false, "dDokId", Integer.valueOf(dokId));
        DataRecordList sent = doc.hasValue("DocItems") ? doc.getList("DocItems") : new JsonArray(JsonType.STRUCT);
        while (rows.next()) {
            DataRecord row = rows.current();
            int n = row.getInt("Kolejnosc");
            DataRecord line = n <= sent.size() ? (DataRecord) sent.get(n - 1) : null;
            ResultMap item = new ResultMap();
            item.put("TowId", row.getValue("TowId"));
            item.put("TypPozPar", Integer.valueOf(0));
            item.put("Stawka", row.getValue("Stawka"));
            item.put("Ilosc", row.getValue("Ilosc"));
            item.put("RabatKwot", row.getValue("Rabat"));
            item.put("WartoscBrutto", row.getValue("Wartosc"));
            copy.addReceiptItem(new ReceiptItem(line != null && line.hasValue("ReceiptItemId") ? line.getInt("ReceiptItemId") : Integer.valueOf(n), item));
            rebate = rebate.add(row.getValue("Rabat") == null ? BigDecimal.ZERO : row.getDecimal("Rabat"));
        }
        rows.close();
        copy.setRabat(rebate);
        DataRecord payments = DocTextDao.loadDocText(dokId, TEXT_PAYMENTS, conn, false);
        if (payments != null) {
            String[] sums = payments.getString("Tekst").split(";");
            copy.setGotowka(Money.of(new BigDecimal(sums[0]).movePointLeft(2)));
            copy.setCzek(Money.of(new BigDecimal(sums[1]).movePointLeft(2)));
            copy.setPrzelew(Money.of(new BigDecimal(sums[2]).movePointLeft(2)));
            copy.setKarta(Money.of(new BigDecimal(sums[3]).movePointLeft(2)));
            copy.setBony(Money.of(new BigDecimal(sums[5]).movePointLeft(2)));
            DataRecordList currencies = doc.getList("paymentforms");
            for (int c = 0; c < currencies.size(); c++) {
                DataRecordList forms = ((DataRecord) currencies.get(c)).getList("PaymentForms");
                for (int f = 0; f < forms.size(); f++) {
                    DataRecord form = (DataRecord) forms.get(f);
                    Money value = Money.of(form.getDecimal("Value"));
                    Money change = Money.of(form.getDecimal("Change"));
                    copy.addPayment(form.getInt("paymentformtype"), value, change, value.subtract(change));
                }
            }
        }
        copy.saveWithLines(conn, false);
    }

    /** Odpowiedź dla kasy o dokumencie zapisanym wcześniej: DocId/ExtDokId, numer i pozycje (ExtId - kolejność, ReceiptItemId z kasy). */
    static DataRecord result(DbConnection conn, int dokId, DataRecordList sent) {
        ReceiptHeader dok = ReceiptHeader.load(dokId, conn, false);
        ResultMap result = new ResultMap();
        result.put("DocId", String.valueOf(dokId));
        result.put("ExtDokId", String.valueOf(dokId));
        result.put("DocNumber", dok.getNumber());
        JsonArray items = new JsonArray(JsonType.STRUCT);
        ResultCursor rows = DbUtil.query(conn, "select Kolejnosc, TowId from PozDok where DokId = :dDokId order by Kolejnosc",
                DbUtil.paramList("dDokId", dokId), (QueryOptions) null, false);
        while (rows.next()) {
            ResultMap item = new ResultMap();
            item.put("Kolejnosc", rows.current().getInt("Kolejnosc"));
            int n = rows.current().getInt("Kolejnosc");
            DataRecord line = n <= sent.size() ? (DataRecord) sent.get(n - 1) : null;
            item.put("ReceiptItemId", line != null && line.hasValue("ReceiptItemId") ? line.getValue("ReceiptItemId") : Integer.valueOf(n));
            item.put("ExtId", rows.current().getValue("Kolejnosc").toString());
            items.add(item);
        }
        rows.close();
        result.put("DocItems", items);
        return result;
    }
}
