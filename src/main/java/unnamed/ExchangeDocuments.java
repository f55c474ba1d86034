package unnamed;

import java.util.ArrayList;

/**
 * Dokumenty centrali dla sklepu w pliku odpowiedzi awaryjnej wymiany danych: aktywne dokumenty typu TypDok
 * zmienione od daty (do daty, gdy podana), z pozycjami w polu DocItems; bez dokumentów zapisanych z tej kasy.
 */
class ExchangeDocuments {

    /** Typ dokumentu zmiany VAT (bez rodzaju w DocumentKind i PosDocumentKind). */
    static final int TYPE_VAT_CHANGE = 60;

    private ExchangeDocuments() {
    }

    /** Dokumenty magazynu magId. */
    static ResultCursor forWarehouse(DbConnection conn, int typDok, DateTimeValue from, DateTimeValue to, int magId, int kasaId) {
        return load(conn, "Dok.MagId = :dMagId", "dMagId", magId, typDok, from, to, kasaId);
    }

    /** Dokumenty ze sklepem o numerze shopNr za kontrahenta (jak MW dla sklepu). */
    static ResultCursor forShop(DbConnection conn, int typDok, DateTimeValue from, DateTimeValue to, int shopNr, int kasaId) {
        return load(conn, "exists (select 1 from DokKontr DK join Sklep S on (S.SklepId = DK.KontrId)"
                + " where DK.DokId = Dok.DokId and S.NrSklepu = :dNrSklepu)", "dNrSklepu", shopNr, typDok, from, to, kasaId);
    }

    private static ResultCursor load(DbConnection conn, String target, String targetParam, int targetValue, int typDok,
            DateTimeValue from, DateTimeValue to, int kasaId) {
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dTypDok", typDok));
        params.add(DbUtil.param(targetParam, targetValue));
        params.add(DbUtil.param("dOd", from));
        params.add(DbUtil.param("dKasaId", kasaId));
        String sql = "select * from Dok where TypDok = :dTypDok and Aktywny = 1 and " + target + " and Zmiana > :dOd"
                + " and not exists (select 1 from DokKasa where DokKasa.DokId = Dok.DokId and DokKasa.KasaId = :dKasaId)";
        if (to != null) {
            params.add(DbUtil.param("dDo", to));
            sql += " and Zmiana <= :dDo";
        }
        ResultCursor docs = DbUtil.query(conn, sql + " order by DokId", params, (QueryOptions) null, false);
        ArrayList<DataRecord> rows = new ArrayList<DataRecord>();
        while (docs.next()) {
            ResultMap doc = DbValues.toResultMap(docs.current());
            doc.put("DocItems", PosDictionaryQueries.list(DbUtil.query(conn, "select * from PozDok where DokId = :dDokId order by Kolejnosc",
                    DbUtil.paramList("dDokId", doc.getValue("DokId")), (QueryOptions) null, false)));
            rows.add(doc);
        }
        docs.close();
        return new ResultCursor(rows);
    }
}
