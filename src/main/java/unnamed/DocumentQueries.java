/*
 * Reads and writes Konsola documents through DbUtil with named ":d" parameters. getMwList finds a
 * shop's MW documents dated after the date stored for it in SklepOstDok, and getMwInfo takes the
 * first of them and attaches its PozDok lines as "Pozycje". saveMwDocument inserts or updates that
 * stored date; nothing here advances it on its own, so the caller must save it once a document is
 * received. createDocument writes a shop's order as Dok, DokKontr and PozDok rows in a single
 * transaction.
 */
package unnamed;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * Dokumenty MW i zamówienia kas w bazie Konsoli (StockDbController).
 * MW (Dok.TypDok = 6) dla sklepu ma sklep za kontrahenta (DokKontr.KontrId = Sklep.SklepId); kasy czytają kolejne MW
 * sklepu po dacie ostatniego odebranego (tabela SklepOstDok: numer sklepu, rodzaj dokumentu, data).
 */
class DocumentQueries {

    static final int TYPE_MW = 6;

    /**
     * The date filter is added only when a last date exists, and it is strict, so the document
     * dated exactly at the stored date is not returned again. Ordering by Data and then DokId
     * keeps the order fixed when dates tie.
     */
    private static String mwQuery(DbConnection conn, DateTimeValue after) {
        return "select D.DokId, D.NrDok, D.Data, D.MagId from Dok D join DokKontr DK on (DK.DokId = D.DokId)"
                + " join Sklep S on (S.SklepId = DK.KontrId) where D.TypDok = :dTypDok and D.Aktywny = 1 and S.NrSklepu = :dNrSklepu"
                + (after != null ? " and D.Data > :dData" : "") + " order by D.Data, D.DokId";
    }

    private static ArrayList mwParams(int shopNumber, DateTimeValue after) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dTypDok", TYPE_MW));
        params.add(DbUtil.param("dNrSklepu", shopNumber));
        params.add(DbUtil.param("dData", after));
        return params;
    }

    /** Najstarsze nieodebrane MW sklepu o numerze magId z pozycjami (null, gdy nie ma). */
    static DataRecord getMwInfo(DbConnection conn, DictionaryLookup lookup, int magId, boolean initialized) {
        // The list cursor is closed in finally, including the early return of null when no MW is
        // pending.
        ResultCursor list = getMwList(conn, lookup, magId, initialized);
        try {
            if (!list.next()) {
                return null;
            }
            // Copied, so adding Pozycje does not change the record held by the cursor.
            ResultMap mw = DbValues.toResultMap(list.current());
            JsonArray items = new JsonArray(JsonType.STRUCT);
            ResultCursor rows = DbUtil.query(conn, "select TowId, Kolejnosc, IloscPlus, IloscMinus, Cena, Stawka from PozDok where DokId = :dDokId order by Kolejnosc",
                    DbUtil.paramList("dDokId", mw.getValue("DokId")), (QueryOptions) null, false);
            // Each PozDok row becomes one STRUCT element, in Kolejnosc order.
            while (rows.next()) {
                items.add(rows.current());
            }
            rows.close();
            mw.put("Pozycje", items);
            return mw;
        } finally {
            list.close();
        }
    }

    /** Nieodebrane MW sklepu o numerze magId, od najstarszego. */
    static ResultCursor getMwList(DbConnection conn, DictionaryLookup lookup, int magId, boolean initialized) {
        // Fails before any query when the caller reports the database as not initialized.
        if (!initialized) {
            throw new DbException("Baza Konsoli nie została zainicjowana");
        }
        // magId is used as the shop number (NrSklepu) under the kind "mw". A null result means
        // that nothing has been received yet, so all active MW documents of the shop are listed.
        DateTimeValue last = getLastDocumentDate(conn, magId, "mw");
        return DbUtil.query(conn, mwQuery(conn, last), mwParams(magId, last), (QueryOptions) null, false);
    }

    /** Dokument o numerze code (DokId, TypDok, NrDok, Data). */
    static DataRecord findDocumentByCode(DbConnection conn, String code, DictionaryLookup lookup) {
        // Only active documents (Aktywny = 1) are found. A missing number throws DbException
        // rather than returning null.
        DataRecord doc = DbUtil.queryRecord(conn, "select DokId, TypDok, NrDok, Data from Dok where NrDok = :dNrDok and Aktywny = 1",
                DbUtil.paramList("dNrDok", code), null, false);
        if (doc == null) {
            throw new DbException("Brak dokumentu o numerze: " + code);
        }
        return doc;
    }

    /** Data ostatniego odebranego przez sklep dokumentu rodzaju docKind (null, gdy żadnego). */
    static DateTimeValue getLastDocumentDate(DbConnection conn, int magId, String docKind) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dNrSklepu", magId));
        params.add(DbUtil.param("dRodzaj", docKind));
        DataRecord r = DbUtil.queryRecord(conn, "select Data from SklepOstDok where NrSklepu = :dNrSklepu and Rodzaj = :dRodzaj", params, null, false);
        // Null both when the shop has no row for this kind and when the row's Data is null.
        return r == null || r.getValue("Data") == null ? null : DbValues.toDateTime(r.getValue("Data"));
    }

    /**
     * update chooses between UPDATE and INSERT. The caller passes false when getLastDocumentDate
     * found no row, and true afterwards, so each shop and kind keeps one row.
     */
    static void saveMwDocument(DbConnection conn, int magId, DateTimeValue period, String docKind, boolean update) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dNrSklepu", magId));
        params.add(DbUtil.param("dRodzaj", docKind));
        params.add(DbUtil.param("dData", period));
        DbUtil.execute(conn, update ? "update SklepOstDok set Data = :dData where NrSklepu = :dNrSklepu and Rodzaj = :dRodzaj"
                : "insert into SklepOstDok (NrSklepu, Rodzaj, Data) values (:dNrSklepu, :dRodzaj, :dData)", params, "", false);
    }

    /**
     * Zamówienie kasy sklepu o numerze terminalId w bazie Konsoli: nagłówek (magazyn i kontrahent - sklep) i pozycje
     * ("Items": TowId, Quantity, Price); zwraca DokId i numer dokumentu (DocNumber).
     */
    static synchronized DataRecord createDocument(DocumentType type, DbConnection conn, DictionaryLookup lookup, DataRecord rec,
            int terminalId, DocumentNumbering numbering, AppLogger logger) {
        // A missing shop throws before the transaction starts, so nothing is written.
        Shop shop = Shop.find(conn, terminalId, true, false);
        if (shop == null) {
            throw new DbException("Brak sklepu o numerze: " + terminalId);
        }
        DataRecordList items = rec.getList("Items");
        conn.begin();
        try {
            // The new DokId is max(DokId)+1, or 1 on an empty Dok table, so a largest id of 41
            // gives 42. The method is synchronized, so two calls in this JVM cannot both read the
            // same maximum before inserting.
            DataRecord next = DbUtil.queryRecord(conn, "select coalesce(max(DokId), 0) + 1 as DokId from Dok", DbUtil.newParams(), null, false);
            int dokId = DbValues.toInt(next.getValue("DokId"));
            // DocumentNumbering builds "prefix/terminal/DokId", so terminal 3 and DokId 42 give
            // "prefix/3/42".
            String number = numbering.next(type, terminalId, dokId);
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dDokId", dokId));
            params.add(DbUtil.param("dTypDok", type.code));
            params.add(DbUtil.param("dNrDok", number));
            // Data and DataDod get the same current moment.
            params.add(DbUtil.param("dData", DateUtils.now()));
            params.add(DbUtil.param("dMagId", shop.getWarehouseId()));
            DbUtil.execute(conn, "insert into Dok (DokId, TypDok, NrDok, Aktywny, Data, DataDod, MagId) values (:dDokId, :dTypDok, :dNrDok, 1, :dData, :dData, :dMagId)",
                    params, "", false);
            ArrayList link = DbUtil.newParams();
            link.add(DbUtil.param("dDokId", dokId));
            link.add(DbUtil.param("dKontrId", shop.getStoreId()));
            DbUtil.execute(conn, "insert into DokKontr (DokId, KontrId) values (:dDokId, :dKontrId)", link, "", false);
            // Kolejnosc counts from 1 in list order. Quantity goes to IloscPlus with IloscMinus 0,
            // and Cena is null when an item has no Price.
            for (int i = 0; i < items.size(); i++) {
                DataRecord item = (DataRecord) items.get(i);
                ArrayList p = DbUtil.newParams();
                p.add(DbUtil.param("dDokId", dokId));
                p.add(DbUtil.param("dKolejnosc", i + 1));
                p.add(DbUtil.param("dTowId", item.getInteger("TowId")));
                p.add(DbUtil.param("dIlosc", item.getDecimal("Quantity")));
                p.add(DbUtil.param("dCena", item.has("Price") ? item.getDecimal("Price") : null));
                DbUtil.execute(conn, "insert into PozDok (DokId, Kolejnosc, TowId, IloscPlus, IloscMinus, Cena) values (:dDokId, :dKolejnosc, :dTowId, :dIlosc, 0, :dCena)",
                        p, "", false);
            }
            // Committed before logging and building the result, so the returned DokId always
            // refers to saved rows.
            conn.commit();
            logger.log(Level.INFO, "Zapisano dokument " + number + " (DokId=" + dokId + ") z kasy sklepu " + terminalId);
            ResultMap result = new ResultMap();
            result.put("DokId", Integer.valueOf(dokId));
            result.put("DocNumber", number);
            return result;
        } catch (RuntimeException ex) {
            conn.rollback();
            throw ex;
        }
    }
}
