package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;
import pl.com.galnolix.pos72db.ReceiptType;

/**
 * Zapis dokumentu kasy (send...) w bazie PC-Market: nagłówek Dok z kasą (DokKasa) i kontrahentem (DokKontr), pozycje
 * PozDok (komentarze w TekstPoz), rozbicie VAT (RozbicieDok), teksty TekstDok (16 - klucz dokumentu kasy, 17 - komentarz,
 * 27 - sumy form płatności), bony (DokBon), dokument poprzedni (Zaleznosc), kopia w tabeli Paragon; zmiany stanów
 * przez bufor CustomerProductBuffer albo wprost w Istw.
 * <p>
 * Dokument kasy: SystemNumber, issuedatetime (z numerem kasy klucz dokumentu: ponownie przesłany dokument nie jest
 * zapisywany drugi raz), DocNumber, CustomerExternalId, OperatorExtId, Comment, LinkedDocId, DocItems (ExternalId -
 * towar, Quantity, SellPrice - cena brutto, VatRate, Discount - rabat kwotowy, Comment, ReceiptItemId), paymentforms
 * (jak w {@link PaymentSummary}), Vouchers (Code, Value, Type), DocType (rodzaj kopii w tabeli Paragon, jak ReceiptType).
 */
class PosDocumentWriter {

    /** Znaczenia TekstDok. */
    static final int TEXT_POS_KEY = 16;
    static final int TEXT_COMMENT = 17;
    static final int TEXT_PAYMENTS = 27;

    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    static DataRecord save(DbConnection conn, DataRecord doc, PosDocumentKind kind, int kasaId, int registerNumber, int magId,
            CustomerProductBuffer buffer, boolean copyToParagon, AppLogger logger) {
        int systemNumber = doc.getInt("SystemNumber");
        DateTimeValue time = DateUtils.fromValue(doc.getDateTime("issuedatetime"));
        int existing = DocTextDao.findDocIdByTextAndDate(kind.prefix, registerNumber, time, systemNumber, conn, false, 0);
        DataRecordList items = doc.hasValue("DocItems") ? doc.getList("DocItems") : new JsonArray(JsonType.STRUCT);
        if (existing > 0) {
            return result(conn, existing, items);
        }
        int dokId;
        conn.begin();
        try {
            BigDecimal gross = BigDecimal.ZERO;
            BigDecimal net = BigDecimal.ZERO;
            BigDecimal rebate = BigDecimal.ZERO;
            Map<Integer, BigDecimal[]> vat = new TreeMap<Integer, BigDecimal[]>();
            JsonArray lines = new JsonArray(JsonType.STRUCT);
            ArrayList<Object[]> changes = new ArrayList<Object[]>();
            for (int i = 0; i < items.size(); i++) {
                DataRecord item = (DataRecord) items.get(i);
                BigDecimal quantity = item.getDecimal("Quantity");
                BigDecimal price = item.getDecimal("SellPrice");
                BigDecimal discount = item.hasValue("Discount") ? item.getDecimal("Discount") : BigDecimal.ZERO;
                int rate = item.hasValue("VatRate") ? item.getInt("VatRate") : 0;
                int towId = productId(conn, item.getString("ExternalId"));
                BigDecimal value = quantity.multiply(price).subtract(discount).setScale(2, RoundingMode.HALF_UP);
                BigDecimal lineNet = value.multiply(HUNDRED).divide(HUNDRED.add(BigDecimal.valueOf(rate)), 2, RoundingMode.HALF_UP);
                BigDecimal[] sum = vat.computeIfAbsent(rate, r -> new BigDecimal[] {BigDecimal.ZERO, BigDecimal.ZERO});
                sum[0] = sum[0].add(lineNet);
                sum[1] = sum[1].add(value.subtract(lineNet));
                gross = gross.add(value);
                rebate = rebate.add(discount);
                net = net.add(lineNet);
                BigDecimal change = kind.stockSign == 0 ? quantity : quantity.multiply(BigDecimal.valueOf(kind.stockSign));
                ResultMap line = new ResultMap();
                line.put("Kolejnosc", Integer.valueOf(i + 1));
                line.put("TowId", Integer.valueOf(towId));
                line.put("Ilosc", quantity);
                line.put("IloscPlus", change.signum() > 0 ? change : BigDecimal.ZERO);
                line.put("IloscMinus", change.signum() < 0 ? change.negate() : BigDecimal.ZERO);
                line.put("Cena", price);
                line.put("Rabat", discount);
                line.put("Wartosc", value);
                line.put("Stawka", Integer.valueOf(rate));
                line.put("TypPoz", Integer.valueOf(0));
                lines.add(line);
            }
            ResultMap header = new ResultMap();
            header.put("TypDok", Integer.valueOf(kind.docType));
            header.put("NrDok", doc.hasValue("DocNumber") ? doc.getString("DocNumber")
                    : kind.prefix + "/" + registerNumber + "/" + systemNumber);
            header.put("Aktywny", Integer.valueOf(1));
            header.put("Data", time);
            header.put("DataDod", DateUtils.now());
            header.put("MagId", Integer.valueOf(magId));
            header.put("Razem", gross);
            header.put("Netto", net);
            header.put("Podatek", gross.subtract(net));
            header.put("DoZaplaty", gross);
            header.put("UzId", doc.hasValue("OperatorExtId") ? Integer.valueOf(doc.getString("OperatorExtId").trim()) : null);
            ReceiptHeader dok = new ReceiptHeader(header);
            dok.save(false, conn, false);
            dokId = dok.getDocumentId().intValue();

            row("DokKasa", new String[] {"DokId"}, conn, "DokId", dokId, "KasaId", kasaId);
            if (doc.hasValue("CustomerExternalId")) {
                row("DokKontr", new String[] {"DokId"}, conn, "DokId", dokId, "KontrId", Integer.valueOf(doc.getString("CustomerExternalId").trim()));
            }
            for (int i = 0; i < lines.size(); i++) {
                ResultMap line = (ResultMap) lines.get(i);
                line.put("DokId", Integer.valueOf(dokId));
                new TableEntity("PozDok", new String[] {"DokId", "Kolejnosc"}, false, line) { }.save(false, conn, false);
                DataRecord item = (DataRecord) items.get(i);
                if (item.hasValue("Comment")) {
                    row("TekstPoz", new String[] {"DokId", "Kolejnosc", "Znaczenie"}, conn, "DokId", dokId, "Kolejnosc", i + 1,
                            "Znaczenie", 0, "Tekst", item.getString("Comment"));
                }
                int towId = line.getInt("TowId");
                BigDecimal change = line.getDecimal("IloscPlus").subtract(line.getDecimal("IloscMinus"));
                if (kind.stockSign != 0 && change.signum() != 0) {
                    changes.add(new Object[] {Integer.valueOf(towId), change, line.getDecimal("Cena")});
                }
            }
            JsonArray breakdown = new JsonArray(JsonType.STRUCT);
            for (Map.Entry<Integer, BigDecimal[]> e : vat.entrySet()) {
                ResultMap b = new ResultMap();
                b.put("Stawka", e.getKey());
                b.put("Netto", e.getValue()[0]);
                b.put("Podatek", e.getValue()[1]);
                breakdown.add(b);
            }
            VatBreakdownDao.insertBreakdownLines(breakdown, dokId, conn, false, logger, false);

            String key = kind.prefix + ";" + registerNumber + ";" + systemNumber + ";" + time.toDate().getTime();
            DocTextDao.insertDocText(dokId, TEXT_POS_KEY, key, conn, false);
            if (doc.hasValue("Comment")) {
                DocTextDao.insertDocText(dokId, TEXT_COMMENT, doc.getString("Comment"), conn, false);
            }
            String payments = null;
            if (doc.hasValue("paymentforms")) {
                ItemRecord context = new ItemRecord();
                context.setHandler(new PlainIdConverter());
                payments = PaymentSummary.formatPayments(doc.getList("paymentforms"), -1, Money.ZERO, false, context);
                DocTextDao.insertDocText(dokId, TEXT_PAYMENTS, payments, conn, false);
            }
            if (doc.hasValue("Vouchers")) {
                DataRecordList vouchers = doc.getList("Vouchers");
                for (int i = 0; i < vouchers.size(); i++) {
                    DataRecord v = (DataRecord) vouchers.get(i);
                    DocumentBonus bonus = new DocumentBonus();
                    bonus.setDokId(dokId);
                    bonus.setKolejnoscBonu(i + 1);
                    bonus.setKodBonu(v.getString("Code"));
                    bonus.setWartoscBonu(Money.of(v.getDecimal("Value")));
                    bonus.setTypBonu(v.hasValue("Type") ? v.getInt("Type") : Integer.valueOf(0));
                    bonus.setCzasTransakcji(time);
                    bonus.save(false, conn, false);
                }
            }
            if (doc.hasValue("LinkedDocId")) {
                DocumentLink2 link = new DocumentLink2();
                link.setDocId(dokId);
                link.setPreviousDocId(doc.getInt("LinkedDocId"));
                link.save(false, conn, false);
            }
            if (copyToParagon && kind.copyType != null) {
                saveCopy(conn, doc, kind, kasaId, time, key, gross, rebate, payments);
            }
            // zmiany stanów: wprost w Istw w tej samej transakcji, do bufora dopiero po zapisie dokumentu
            for (int i = 0; buffer == null && i < changes.size(); i++) {
                changeStock(conn, null, magId, (Integer) changes.get(i)[0], (BigDecimal) changes.get(i)[1], (BigDecimal) changes.get(i)[2]);
            }
            conn.commit();
            for (int i = 0; buffer != null && i < changes.size(); i++) {
                changeStock(conn, buffer, magId, (Integer) changes.get(i)[0], (BigDecimal) changes.get(i)[1], (BigDecimal) changes.get(i)[2]);
            }
            logger.log(java.util.logging.Level.INFO, "Zapisano dokument kasy " + header.getString("NrDok") + " (DokId=" + dokId + ")");
        } catch (RuntimeException ex) {
            conn.rollback();
            throw ex;
        } finally {
            conn.endTransaction();
        }
        return result(conn, dokId, items);
    }

    /** Towar pozycji (ExternalId - TowId), który musi być w bazie. */
    private static int productId(DbConnection conn, String externalId) {
        Integer towId = externalId != null && externalId.trim().matches("\\d+") ? Integer.valueOf(externalId.trim()) : null;
        if (towId == null || TowarDao.findTowarById(towId.intValue(), conn, false) == null) {
            throw new DbException("Brak towaru o identyfikatorze: " + externalId);
        }
        return towId.intValue();
    }

    /** Zmiana stanu towaru w magazynie: przez bufor zmian albo od razu w Istw (przychód z ceną zakupu). */
    static void changeStock(DbConnection conn, CustomerProductBuffer buffer, int magId, int towId, BigDecimal change, BigDecimal price) {
        if (buffer != null) {
            buffer.addChange(magId, towId, Money.of(change));
        } else {
            TowarDao.updateStanMag(towId, magId, Money.of(change.abs()), Money.of(price), change.signum() > 0 ? 1 : 0, conn);
        }
    }

    /** Kopia dokumentu w tabeli Paragon (formy płatności z TekstDok 27: grosze gotówki, czeków, przelewów, kart, bonów). */
    private static void saveCopy(DbConnection conn, DataRecord doc, PosDocumentKind kind, int kasaId, DateTimeValue time, String key,
            BigDecimal gross, BigDecimal rebate, String payments) {
        Paragon copy = new Paragon();
        copy.setKasaId(kasaId);
        // rodzaj dokumentu kasy (DocType jak ReceiptType), np. otwarcie zmiany albo wpłata przesłane jako paragon
        copy.setTypPar((doc.hasValue("DocType") ? ReceiptType.valueOf(doc.getString("DocType")) : kind.copyType).ordinal());
        copy.setKasjer(doc.hasValue("OperatorExtId") ? doc.getString("OperatorExtId").trim() : "");
        copy.setCechyPar(key);
        copy.setDataCzas(time);
        copy.setBrutto(gross);
        copy.setRabat(rebate);
        copy.setIloscPoz(doc.hasValue("DocItems") ? doc.getList("DocItems").size() : 0);
        if (payments != null) {
            String[] sums = payments.split(";");
            copy.setGotowka(Money.of(new BigDecimal(sums[0]).movePointLeft(2)));
            copy.setCzek(Money.of(new BigDecimal(sums[1]).movePointLeft(2)));
            copy.setPrzelew(Money.of(new BigDecimal(sums[2]).movePointLeft(2)));
            copy.setKarta(Money.of(new BigDecimal(sums[3]).movePointLeft(2)));
            copy.setBony(Money.of(new BigDecimal(sums[5]).movePointLeft(2)));
        }
        copy.save(false, conn, false);
    }

    /** Wiersz tabeli z par kolumna, wartość. */
    private static void row(String table, String[] keys, DbConnection conn, Object... nameValues) {
        ResultMap values = new ResultMap();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            values.put((String) nameValues[i], nameValues[i + 1]);
        }
        new TableEntity(table, keys, false, values) { }.save(false, conn, false);
    }

    /** Odpowiedź dla kasy: DocId/ExtDokId, numer i pozycje (ExtId - kolejność pozycji w PC-Market, ReceiptItemId z kasy). */
    static DataRecord result(DbConnection conn, int dokId, DataRecordList sent) {
        ReceiptHeader dok = ReceiptHeader.load(dokId, conn, false);
        ResultMap result = new ResultMap();
        result.put("DocId", String.valueOf(dokId));
        result.put("ExtDokId", String.valueOf(dokId));
        result.put("DocNumber", dok.toRecord().getString("NrDok"));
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
