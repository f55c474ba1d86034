/*
 * Records stock lots and their movements. store inserts a PrtMag lot with the whole quantity both
 * delivered and remaining, and logs an income row in RozPrtMag. clear and clearFifo reduce
 * Pozostalo through issue, which logs an issue row. clear takes from one named lot and rejects a
 * quantity above what remains; clearFifo walks the warehouse's open lots oldest first, plans the
 * split, and writes only if the lots cover the full quantity. isCleared counts document items that
 * have no movement row, and findOpen lists a warehouse's open lots from a given date.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Partie towarów z kas (PrtMag: partia towaru w magazynie, Pozostalo - ilość do rozliczenia; RozPrtMag: przychód
 * (Znaczenie 1) i rozchody (Znaczenie 2) partii pozycjami dokumentów). Partia w protokole: "TowId;PMId".
 */
class LotQueries {

    /**
     * Znaczenie values that move writes to RozPrtMag.
     */
    static final int INCOME = 1;
    static final int ISSUE = 2;

    /** Nowa partia z pozycji dokumentu (ReceiptExtId, ItemExtId): TowId, Quantity, PurchasePrice, LotNumber, ExpiryDate. */
    static DataRecord store(DbConnection conn, DataRecord p, int magId) {
        int towId = p.getInt("TowId");
        BigDecimal quantity = p.getDecimal("Quantity");
        // PMId is numbered per product as the highest existing PMId plus one. A product with lots
        // 1 and 2 gets 3, and a product with no lots gets 1.
        Integer pmId = TableEntity.firstInt(conn, "select coalesce(max(PMId), 0) + 1 as PMId from PrtMag where TowId = :dTowId", "PMId", false,
                "dTowId", towId);
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dTowId", towId));
        params.add(DbUtil.param("dPMId", pmId));
        params.add(DbUtil.param("dMagId", magId));
        params.add(DbUtil.param("dData", DateUtils.now()));
        params.add(DbUtil.param("dNrDostawy", p.getString("ReceiptExtId")));
        params.add(DbUtil.param("dNrPartii", p.optString("LotNumber")));
        params.add(DbUtil.param("dDataWazn", p.hasValue("ExpiryDate") ? DateUtils.fromValue(p.getDateTime("ExpiryDate")) : null));
        params.add(DbUtil.param("dCenaZak", p.hasValue("PurchasePrice") ? p.getDecimal("PurchasePrice") : null));
        params.add(DbUtil.param("dIlosc", quantity));
        // Status is 0, and Dostarczono and Pozostalo are both bound to the same quantity, so a new
        // lot starts fully open.
        DbUtil.execute(conn, "insert into PrtMag (TowId, PMId, MagId, Status, Data, NrDostawy, NrPartii, DataWazn, CenaZak, Dostarczono, Pozostalo)"
                + " values (:dTowId, :dPMId, :dMagId, 0, :dData, :dNrDostawy, :dNrPartii, :dDataWazn, :dCenaZak, :dIlosc, :dIlosc)", params, "", false);
        // The income row uses ReceiptExtId and ItemExtId, which move parses as integers for DokId
        // and Kolejnosc; non-numeric ids throw NumberFormatException.
        move(conn, towId, pmId.intValue(), INCOME, p.getString("ReceiptExtId"), p.getString("ItemExtId"), quantity);
        ResultMap lot = new ResultMap();
        lot.put("lotid", pmId);
        // The returned reference has the form that clear parses; for example, product 15 with lot
        // 3 gives "15;3".
        lot.put("LotExternalId", towId + ";" + pmId);
        return lot;
    }

    /** Rozchód ilości Quantity z partii LotExternalId pozycją dokumentu (ReceiptExternalId, ItemExternalId). */
    static DataRecord clear(DbConnection conn, DataRecord p) {
        // Expects "TowId;PMId". A missing second part throws ArrayIndexOutOfBoundsException, and
        // non-numbers throw NumberFormatException.
        String[] lot = p.getString("LotExternalId").split(";");
        int towId = Integer.parseInt(lot[0].trim());
        int pmId = Integer.parseInt(lot[1].trim());
        BigDecimal quantity = p.getDecimal("Quantity");
        DataRecord row = TableEntity.first(conn, "select Pozostalo from PrtMag where TowId = :dTowId and PMId = :dPMId", false,
                "dTowId", towId, "dPMId", pmId);
        if (row == null) {
            throw new DbException("Brak partii " + p.getString("LotExternalId"));
        }
        // The check uses the Pozostalo read above. For example, 4 left with 5 asked throws, while
        // 5 asked of 5 passes and leaves 0.
        if (row.getDecimal("Pozostalo").compareTo(quantity) < 0) {
            throw new DbException("W partii " + p.getString("LotExternalId") + " pozostało " + row.getDecimal("Pozostalo").toPlainString()
                    + ", za mało do rozliczenia " + quantity.toPlainString());
        }
        issue(conn, towId, pmId, p.getString("ReceiptExternalId"), p.getString("ItemExternalId"), quantity);
        ResultMap result = new ResultMap();
        result.put("LotExternalId", p.getString("LotExternalId"));
        // The remaining amount is computed from the value read before the update, not read again
        // from the table.
        result.put("Pozostalo", row.getDecimal("Pozostalo").subtract(quantity));
        return result;
    }

    /** Rozchód ilości Quantity towaru TowId z najstarszych partii magazynu (FIFO); zwraca rozliczone partie. */
    static DataRecord clearFifo(DbConnection conn, DataRecord p, int magId) {
        int towId = p.getInt("TowId");
        BigDecimal left = p.getDecimal("Quantity");
        JsonArray cleared = new JsonArray(JsonType.STRUCT);
        ResultCursor lots = TableEntity.select(conn, "select PMId, Pozostalo from PrtMag where TowId = :dTowId and MagId = :dMagId and Pozostalo > 0"
                + " order by Data, PMId", false, "dTowId", towId, "dMagId", magId);
        ArrayList<Object[]> taken = new ArrayList<Object[]>();
        // Takes min(remaining in lot, still needed) from each lot. For example, a need of 7 with
        // lots of 3, 2 and 10 takes 3, 2 and 2, then stops.
        while (lots.next() && left.signum() > 0) {
            BigDecimal part = lots.current().getDecimal("Pozostalo").min(left);
            taken.add(new Object[] {lots.current().getInt("PMId"), part});
            left = left.subtract(part);
        }
        lots.close();
        // Nothing has been written yet, so a shortfall throws without changing any lot.
        if (left.signum() > 0) {
            throw new DbException("Brak partii towaru " + towId + " na ilość " + p.getDecimal("Quantity").toPlainString());
        }
        for (Object[] t : taken) {
            issue(conn, towId, ((Integer) t[0]).intValue(), p.getString("ReceiptExternalId"), p.getString("ItemExternalId"), (BigDecimal) t[1]);
            ResultMap lot = new ResultMap();
            lot.put("LotExternalId", towId + ";" + t[0]);
            lot.put("Quantity", t[1]);
            cleared.add(lot);
        }
        ResultMap result = new ResultMap();
        result.put("Partie", cleared);
        return result;
    }

    /** Czy wszystkie pozycje dokumentu ExternalId (np. remanentu) mają rozliczone partie. */
    static DataRecord isCleared(DbConnection conn, DataRecord p) {
        // An item counts as cleared when any RozPrtMag row, income or issue, has its DokId and
        // Kolejnosc. ExternalId must be an integer string after trimming.
        Integer open = TableEntity.firstInt(conn, "select count(*) as Ile from PozDok P where P.DokId = :dDokId and not exists (select 1 from RozPrtMag R"
                + " where R.DokId = P.DokId and R.Kolejnosc = P.Kolejnosc)", "Ile", false, "dDokId", Integer.valueOf(p.getString("ExternalId").trim()));
        ResultMap result = new ResultMap();
        result.put("ExternalId", p.getString("ExternalId"));
        result.put("IsCleared", Boolean.valueOf(open.intValue() == 0));
        return result;
    }

    /** Nierozliczone partie magazynu magId przyjęte od dnia from. */
    static ResultCursor findOpen(DbConnection conn, DateTimeValue from, int magId) {
        // Ordered by product, then date and PMId, which is the same oldest-first order that
        // clearFifo uses within one product.
        return TableEntity.select(conn, "select * from PrtMag where MagId = :dMagId and Pozostalo > 0 and Data >= :dData order by TowId, Data, PMId",
                false, "dMagId", magId, "dData", from);
    }

    private static void issue(DbConnection conn, int towId, int pmId, String docId, String item, BigDecimal quantity) {
        // Decrements in SQL rather than writing a computed value, and stamps Zmiana. There is no
        // quantity check here; both callers verify the quantity first.
        TableEntity.exec(conn, "update PrtMag set Pozostalo = Pozostalo - :dIlosc, Zmiana = CURRENT_TIMESTAMP where TowId = :dTowId and PMId = :dPMId",
                false, "dIlosc", quantity, "dTowId", towId, "dPMId", pmId);
        move(conn, towId, pmId, ISSUE, docId, item, quantity);
    }

    private static void move(DbConnection conn, int towId, int pmId, int kind, String docId, String item, BigDecimal quantity) {
        // Dzien stores only the date part of now. docId and item are trimmed and parsed into the
        // integer DokId and Kolejnosc.
        TableEntity.exec(conn, "insert into RozPrtMag (TowId, PMId, Znaczenie, DokId, Kolejnosc, IloscPrt, Dzien)"
                + " values (:dTowId, :dPMId, :dZnaczenie, :dDokId, :dKolejnosc, :dIlosc, :dDzien)", false, "dTowId", towId, "dPMId", pmId,
                "dZnaczenie", kind, "dDokId", Integer.valueOf(docId.trim()), "dKolejnosc", Integer.valueOf(item.trim()), "dIlosc", quantity,
                "dDzien", DateUtils.now().getDate());
    }
}
