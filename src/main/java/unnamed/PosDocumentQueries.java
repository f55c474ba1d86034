/*
 * Reads and writes PC-Market documents for the POS registers. Most reads build a criteria map from
 * limits and pass it through load, which runs DocumentLoader and turns each result into a
 * structure; document, search and findPosDocument all end there. Correction chains are followed
 * through Zaleznosc one link per query: backwards through DependencyDao and forwards through
 * nextDocument. lock keeps the owning register id in Dok.Blokada, with 0 meaning free. save writes
 * a full document inside one transaction and gives every child row the newly assigned DokId.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Dokumenty PC-Market dla kasy: wyszukiwanie (DocumentLoader), dokument kasy wg klucza (TekstDok 16), faktura
 * pierwotna i ostatnia korekta (Zaleznosc), blokada dokumentu do edycji (Dok.Blokada - KasaId kasy, która edytuje)
 * i zapis pełnego dokumentu (Dok, DokKontr, PozDok, TekstDok, TekstPoz).
 */
class PosDocumentQueries {

    /** Numer dokumentu w KSeF (TekstDok). */
    static final int TEXT_KSEF_NUMBER = 250;
    /**
     * Upper bound handed to DocumentLoader for one load call.
     */
    static final int MAX_DOCUMENTS = 500;

    /** Dokumenty wg kryteriów DocumentQuery (nagłówki albo pełne dokumenty) w polu Dokumenty. */
    static DataRecord load(DbConnection conn, DataRecord limits, int magId, int kasaId, String numberPart) {
        JsonArray docs = new JsonArray(JsonType.STRUCT);
        for (Object d : DocumentLoader.loadDocuments(conn, new DocumentQuery(limits), MAX_DOCUMENTS, magId, kasaId)) {
            DataRecord doc = ((DocumentRecord) d).toStruct();
            // The number filter is applied after loading, so a call can return fewer than
            // MAX_DOCUMENTS documents; a null numberPart keeps every loaded document.
            if (numberPart == null || doc.getString("NrDok").contains(numberPart)) {
                docs.add(doc);
            }
        }
        ResultMap result = new ResultMap();
        result.put("Dokumenty", docs);
        return result;
    }

    /** Kryteria DocumentQuery z wartościami domyślnymi: wszystkie dokumenty od początku, same nagłówki. */
    static ResultMap limits() {
        ResultMap limits = new ResultMap();
        limits.put("TylkoJedenDok", Boolean.FALSE);
        limits.put("OstDokId", Integer.valueOf(0));
        limits.put("TylkoAktywne", Boolean.FALSE);
        limits.put("PelneDokumenty", Boolean.FALSE);
        return limits;
    }

    /** Pełny dokument dokId; brak - DbException. */
    static DataRecord document(DbConnection conn, int dokId) {
        ResultMap limits = limits();
        // The criteria are narrowed to a single full document with OstDokId set to dokId, and the
        // first entry of the resulting list is returned.
        limits.put("TylkoJedenDok", Boolean.TRUE);
        limits.put("OstDokId", Integer.valueOf(dokId));
        limits.put("PelneDokumenty", Boolean.TRUE);
        DataRecordList docs = load(conn, limits, 0, 0, null).getList("Dokumenty");
        if (docs.size() == 0) {
            throw new DbException("Brak dokumentu DokId=" + dokId);
        }
        return (DataRecord) docs.get(0);
    }

    /**
     * Wyszukiwanie dokumentów (findDocuments): numer (fragment), kontrahent, okres, tylko aktywne (status "1"),
     * numer kasy i typy dokumentów.
     */
    static DataRecord search(DbConnection conn, ItemDefinition def) {
        ResultMap limits = limits();
        // Only the exact value "1" turns the active-only filter on; null or any other value leaves
        // it off.
        limits.put("TylkoAktywne", Boolean.valueOf("1".equals(def.getValue())));
        if (def.getCaption() != null && def.getCaption().trim().length() > 0) {
            // The caption must hold a number; non-numeric text makes Integer.valueOf throw
            // NumberFormatException.
            limits.put("KontrId", Integer.valueOf(def.getCaption().trim()));
        }
        DateRange range = def.getType();
        DateTimeValue today = DateUtils.now().getDate();
        DateTimeValue from = null;
        DateTimeValue to = null;
        // A null range is treated as All, which sets neither bound; for LastDay with 7 days, from
        // becomes the date of now minus seven days.
        switch (range == null ? pl.com.galnolix.pos72db.PeriodFilter.All : range.getPeriod()) {
            case Today:
                from = today;
                break;
            case LastDay:
                from = today.copy().addDays(-range.getDays().intValue());
                break;
            case FromDate:
                from = range.getFromDate();
                break;
            case Beetwen:
                from = range.getFromDate();
                // The end date is moved one day forward, so documents created at any time on the
                // chosen last day fall below the bound.
                to = range.getToDate().copy().addDays(1);
                break;
            default:
                break;
        }
        if (from != null) {
            limits.put("OdCzasuStworzenia", from.format("yyyy-MM-dd HH:mm:ss"));
        }
        if (to != null) {
            limits.put("DoCzasuStworzenia", to.format("yyyy-MM-dd HH:mm:ss"));
        }
        // Mapped codes are a comma-separated list of document types: "21, 33" becomes [21, 33],
        // and a non-numeric code throws.
        if (def.getMappedCodes() != null) {
            JsonArray types = new JsonArray(JsonType.INTEGER);
            for (String code : def.getMappedCodes().split(",")) {
                types.add(Integer.valueOf(code.trim()));
            }
            limits.put("TypyDok", types);
        }
        int kasaId = 0;
        if (def.getMinValue() != null) {
            Integer id = TableEntity.firstInt(conn, "select KasaId from Kasa where Numer = :dNumer", "KasaId", false, "dNumer", def.getMinValue());
            // A register number that matches no Kasa row gives -1 rather than 0, so KasaId is
            // still set and load receives a value distinct from the unfiltered 0.
            kasaId = id == null ? -1 : id.intValue();
            limits.put("KasaId", Integer.valueOf(kasaId));
        }
        // A null or blank name disables the number-fragment filter.
        return load(conn, limits, 0, kasaId, def.getName() == null || def.getName().trim().length() == 0 ? null : def.getName().trim());
    }

    /** Dokument kasy o numerze kasy posNr i numerze systemowym sysNr z dnia date (klucz w TekstDok 16). */
    static DataRecord findPosDocument(DbConnection conn, int posNr, int sysNr, DateTimeValue date) {
        ArrayList params = DbUtil.newParams();
        // The stored key has the form prefix;register;system;time, so for register 3 and system
        // number 120 the pattern %;3;120;% matches it whatever the prefix.
        params.add(DbUtil.param("dTekst", "%;" + posNr + ";" + sysNr + ";%"));
        params.add(DbUtil.param("dZnaczenie", PosDocumentWriter.TEXT_POS_KEY));
        params.add(DbUtil.param("dOd", date.getDate()));
        // The date window runs from the start of the given day to the start of the next, with the
        // upper bound excluded.
        params.add(DbUtil.param("dDo", date.getDate().copy().addDays(1)));
        // If several documents match, active ones come first, and among those the highest DokId
        // wins.
        DataRecord r = DbUtil.queryRecord(conn, "select T.DokId from TekstDok T join Dok D on (D.DokId = T.DokId) where T.Znaczenie = :dZnaczenie"
                + " and T.Tekst like :dTekst and D.Data >= :dOd and D.Data < :dDo order by D.Aktywny desc, T.DokId desc", params, null, false);
        if (r == null) {
            throw new DbException("Brak dokumentu kasy " + posNr + " o numerze " + sysNr + " z dnia " + date.format("dd.MM.yyyy"));
        }
        return document(conn, DbValues.toInt(r.getValue("DokId")));
    }

    /** Faktura pierwotna korekty dokId (pierwszy dokument łańcucha Zaleznosc); bez poprzednika - null. */
    static Integer firstDocument(DbConnection conn, int dokId) {
        Integer first = null;
        // Each step asks for the predecessor of the previous one, so first ends as the oldest
        // document in the chain; dokId itself is never returned.
        for (Integer prev = DependencyDao.findPreviousDocId(dokId, conn, false); prev != null; prev = DependencyDao.findPreviousDocId(prev, conn, false)) {
            first = prev;
        }
        return first;
    }

    /** Ostatnia korekta faktury dokId (koniec łańcucha dokumentów następnych); brak - null. */
    static Integer lastCorrection(DbConnection conn, int dokId) {
        Integer last = null;
        // The same walk runs forward: each step takes the largest DokId among the successors, and
        // the loop stops when firstInt gives null.
        for (Integer next = nextDocument(conn, dokId); next != null; next = nextDocument(conn, next)) {
            last = next;
        }
        return last;
    }

    private static Integer nextDocument(DbConnection conn, int dokId) {
        return TableEntity.firstInt(conn, "select max(DokId) as DokId from Zaleznosc where PoprzedniDokId = :dDokId", "DokId", false, "dDokId", dokId);
    }

    /** Faktura do zwrotu: pełny dokument z ilością już zwróconą (IloscZwrocona) w pozycjach dokumentów następnych. */
    static DataRecord documentForReturn(DbConnection conn, int dokId) {
        ResultMap doc = DbValues.toResultMap(document(conn, dokId));
        JsonArray items = new JsonArray(JsonType.STRUCT);
        DataRecordList positions = doc.getList("PozDok");
        for (int i = 0; i < positions.size(); i++) {
            ResultMap item = DbValues.toResultMap((DataRecord) positions.get(i));
            // Sums IloscPlus over the positions of every document whose Zaleznosc predecessor is
            // dokId, for the same product; only direct successors are counted.
            DataRecord returned = DbUtil.queryRecord(conn, "select sum(P.IloscPlus) as Ilosc from Zaleznosc Z join PozDok P on (P.DokId = Z.DokId)"
                    + " where Z.PoprzedniDokId = :dDokId and P.TowId = :dTowId", TableEntity.params("dDokId", dokId, "dTowId", item.getValue("TowId")), null, false);
            // No matching rows gives a null sum, which is reported as zero.
            item.put("IloscZwrocona", returned == null || returned.getValue("Ilosc") == null ? BigDecimal.ZERO : returned.getDecimal("Ilosc"));
            items.add(item);
        }
        doc.put("PozDok", items);
        return doc;
    }

    /**
     * Blokada dokumentu do edycji na kasie kasaId (odblokowanie - unlock): dokument zablokowany przez inną kasę
     * nie może być wzięty; zwraca DokId i stan blokady.
     */
    static DataRecord lock(DbConnection conn, int dokId, int kasaId, boolean unlock) {
        DataRecord doc = TableEntity.first(conn, "select Blokada from Dok where DokId = :dDokId", false, "dDokId", dokId);
        if (doc == null) {
            throw new DbException("Brak dokumentu DokId=" + dokId);
        }
        // A null Blokada counts as unlocked.
        int owner = doc.getValue("Blokada") == null ? 0 : DbValues.toInt(doc.getValue("Blokada"));
        // With Blokada 5, register 5 may re-lock or unlock, while register 7 gets an exception and
        // nothing is updated.
        if (owner != 0 && owner != kasaId) {
            throw new DbException("Dokument DokId=" + dokId + " jest zablokowany do edycji przez kasę KasaId=" + owner);
        }
        TableEntity.exec(conn, "update Dok set Blokada = :dBlokada, Zmiana = CURRENT_TIMESTAMP where DokId = :dDokId", false,
                "dBlokada", Integer.valueOf(unlock ? 0 : kasaId), "dDokId", dokId);
        ResultMap result = new ResultMap();
        result.put("DokId", Integer.valueOf(dokId));
        result.put("Zablokowany", Boolean.valueOf(!unlock));
        return result;
    }

    /** Czy dokument wysłano do KSeF (numer KSeF w TekstDok), z blokadą dokumentu do edycji. */
    static DataRecord lockSentToKsef(DbConnection conn, int dokId, int kasaId, boolean unlock) {
        // The KSeF text is read before lock runs; if lock throws, no result is returned.
        DataRecord text = DocTextDao.loadDocText(dokId, TEXT_KSEF_NUMBER, conn, false);
        ResultMap result = DbValues.toResultMap(lock(conn, dokId, kasaId, unlock));
        result.put("IsSendedToKsef", Boolean.valueOf(text != null));
        result.put("NrKsef", text == null ? null : text.getString("Tekst"));
        return result;
    }

    /** Pozycje dokumentu od kolejności fromOrder (z partiami: RozPrtMag pozycji w polu Partie). */
    static DataRecordList positions(DbConnection conn, int dokId, int fromOrder, boolean withLots) {
        JsonArray items = new JsonArray(JsonType.STRUCT);
        // Only positions with Kolejnosc greater than fromOrder are returned, so a caller can
        // continue from the last order it received.
        ResultCursor rows = TableEntity.select(conn, "select * from PozDok where DokId = :dDokId and Kolejnosc > :dKolejnosc order by Kolejnosc",
                false, "dDokId", dokId, "dKolejnosc", fromOrder);
        while (rows.next()) {
            ResultMap item = DbValues.toResultMap(rows.current());
            if (withLots) {
                // When withLots is set, each position costs one extra query for its lots.
                item.put("Partie", PosDictionaryQueries.list(TableEntity.select(conn, "select * from RozPrtMag where DokId = :dDokId and Kolejnosc = :dKolejnosc",
                        false, "dDokId", dokId, "dKolejnosc", item.getValue("Kolejnosc"))));
            }
            items.add(item);
        }
        rows.close();
        return items;
    }

    /** Które z dokumentów (DokId) są w bazie: lista DokId i Istnieje. */
    static DataRecord exists(DbConnection conn, DataRecordList docIds) {
        JsonArray result = new JsonArray(JsonType.STRUCT);
        for (int i = 0; i < docIds.size(); i++) {
            Object id = docIds.get(i);
            ResultMap doc = new ResultMap();
            doc.put("DokId", id);
            // Runs one query per id, and the entries keep the input order.
            doc.put("Istnieje", Boolean.valueOf(TableEntity.first(conn, "select DokId from Dok where DokId = :dDokId", false, "dDokId", id) != null));
            result.add(doc);
        }
        ResultMap docs = new ResultMap();
        docs.put("Dokumenty", result);
        return docs;
    }

    /** Zapis pełnego dokumentu (Dok, DokKontr, PozDok, TekstDok, TekstPoz jak w odczytajDokumenty); zwraca DokId. */
    static DataRecord save(DbConnection conn, DataRecord doc) {
        // Everything below runs in one transaction: a RuntimeException rolls it back and is
        // rethrown, and endTransaction runs in every case.
        conn.begin();
        try {
            ResultMap header = DbValues.toResultMap(doc.getRecord("Dok"));
            // DokId is cleared so the header gets a new id on save; that id is then read back and
            // put into every child row.
            header.put("DokId", null);
            ReceiptHeader dok = new ReceiptHeader(header);
            dok.save(false, conn, false);
            Integer dokId = dok.getDocumentId();
            // DokKontr is written from the top-level fields of doc, and only when doc carries
            // KontrId.
            if (doc.hasValue("KontrId")) {
                saveRow(conn, "DokKontr", new String[] {"DokId"}, doc, dokId);
            }
            // Each entry names a table followed by its key columns besides DokId; for TekstPoz the
            // keys become DokId, Kolejnosc, Znaczenie through the arraycopy below. A table missing
            // from doc contributes no rows.
            for (String[] table : new String[][] {{"PozDok", "Kolejnosc"}, {"TekstDok", "Znaczenie"}, {"TekstPoz", "Kolejnosc", "Znaczenie"}}) {
                DataRecordList rows = doc.hasValue(table[0]) ? doc.getList(table[0]) : new JsonArray(JsonType.STRUCT);
                String[] keys = new String[table.length];
                keys[0] = "DokId";
                System.arraycopy(table, 1, keys, 1, table.length - 1);
                for (int i = 0; i < rows.size(); i++) {
                    // The empty anonymous subclass gives a TableEntity for table[0] with the keys
                    // built above.
                    new TableEntity(table[0], keys, false, withDocId((DataRecord) rows.get(i), dokId)) { }.save(false, conn, false);
                }
            }
            conn.commit();
            ResultMap result = new ResultMap();
            result.put("DokId", dokId);
            return result;
        } catch (RuntimeException ex) {
            conn.rollback();
            throw ex;
        } finally {
            conn.endTransaction();
        }
    }

    private static void saveRow(DbConnection conn, String table, String[] keys, DataRecord values, Integer dokId) {
        new TableEntity(table, keys, false, withDocId(values, dokId)) { }.save(false, conn, false);
    }

    private static DataRecord withDocId(DataRecord row, Integer dokId) {
        ResultMap r = DbValues.toResultMap(row);
        // Overwrites any DokId the row carried, tying it to the document just saved.
        r.put("DokId", dokId);
        return r;
    }
}
