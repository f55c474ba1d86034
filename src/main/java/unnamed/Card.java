/*
 * Maps KartaLoj rows, keyed by KartaId. Static lookups find a card by code and validity period, by
 * code with kind and scope, by code within one account, or by central id; the code lookups join
 * KontoLoj so that activeOnly can limit results to active accounts. Each lookup returns the lowest
 * matching KartaId. isValidOn checks an already loaded record against a day in memory instead of
 * querying. Several members are second names for others, such as findById, isValid,
 * findIdByKodKarty, getKodKarty and setKontoId.
 */
package unnamed;

// Karta lojalnościowa (tabela KartaLoj).
public class Card extends TableEntity {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("KartaLoj", conn, release);
    }

    public Card() {
        this(null);
    }

    public Card(DataRecord record) {
        super("KartaLoj", new String[] {"KartaId"}, true, record);
    }

    /** Czy karta z rekordu jest ważna w podanym dniu (WaznaOd, WaznaDo puste znaczy bez ograniczenia). */
    public static boolean isValidOn(DataRecord card, DateTimeValue day) {
        // A missing or null WaznaOd or WaznaDo becomes an open bound. Both bounds are inclusive,
        // so a card with only WaznaDo set is valid on every day up to and including that day.
        DateTimeValue from = card.hasValue("WaznaOd") ? DbValues.toDateTime(card.getValue("WaznaOd")) : null;
        DateTimeValue to = card.hasValue("WaznaDo") ? DbValues.toDateTime(card.getValue("WaznaDo")) : null;
        return (from == null || from.compareTo(day) <= 0) && (to == null || to.compareTo(day) >= 0);
    }

    /** Karta o kodzie ważna w okresie od-do (activeOnly: tylko na aktywnych kontach). */
    public static Integer findCardId(DbConnection conn, String code, DateTimeValue from, DateTimeValue to, boolean activeOnly, boolean close) {
        // The card must cover the whole period: valid from on or before from, and until on or
        // after to. Because of the inner join, cards with no matching KontoLoj row are never
        // found, even when activeOnly is false.
        return firstInt(conn, "select KR.KartaId from KartaLoj KR join KontoLoj KL on (KR.KontoId = KL.KontoId)"
                + " where KR.KodKarty = :dKodKarty and (KR.WaznaOd is null or KR.WaznaOd <= :dOd)"
                + " and (KR.WaznaDo is null or KR.WaznaDo >= :dDo)" + (activeOnly ? " and KL.Aktywne = 1" : "")
                + " order by KR.KartaId", "KartaId", close, "dKodKarty", code, "dOd", from, "dDo", to);
    }

    /** Karta o kodzie, rodzaju i zakresie (activeOnly: tylko na aktywnych kontach). */
    public static Integer findId(DbConnection conn, String code, Integer kind, Integer scope, boolean activeOnly, boolean close) {
        // Kind and scope are compared with =, so a null kind or scope matches no row.
        return firstInt(conn, "select KR.KartaId from KartaLoj KR join KontoLoj KL on (KR.KontoId = KL.KontoId)"
                + " where KR.KodKarty = :dKodKarty and KR.Rodzaj = :dRodzaj and KR.Zakres = :dZakres"
                + (activeOnly ? " and KL.Aktywne = 1" : "") + " order by KR.KartaId", "KartaId", close,
                "dKodKarty", code, "dRodzaj", kind, "dZakres", scope);
    }

    public static Card load(DbConnection conn, int id, boolean close) {
        DataRecord r = first(conn, "select * from KartaLoj where KartaId = :dKartaId", close, "dKartaId", id);
        return r == null ? null : new Card(r);
    }

    public static Card findById(DbConnection conn, int id, boolean close) {
        return load(conn, id, close);
    }

    // pcmrepl.KontrahentImport
    public static boolean isValid(DataRecord card, DateTimeValue day) { return isValidOn(card, day); }
    public static Integer findIdByKodKarty(DbConnection c, String code, DateTimeValue from, DateTimeValue to, boolean activeOnly, boolean cl) { return findCardId(c, code, from, to, activeOnly, cl); }

    public static Integer findIdByCentrId(DbConnection conn, Integer centrId, boolean close) {
        return firstInt(conn, "select KartaId from KartaLoj where CentrKartaId = :dCentrKartaId order by KartaId", "KartaId", close,
                "dCentrKartaId", centrId);
    }

    /** Karta o kodzie na koncie, ważna w okresie od-do (activeOnly: tylko na aktywnym koncie). */
    public static Integer findIdInKonto(DbConnection conn, Integer accountId, String code, DateTimeValue from, DateTimeValue to,
            boolean activeOnly, boolean close) {
        // Same conditions as findCardId, limited to cards on one account.
        return firstInt(conn, "select KR.KartaId from KartaLoj KR join KontoLoj KL on (KR.KontoId = KL.KontoId)"
                + " where KR.KontoId = :dKontoId and KR.KodKarty = :dKodKarty and (KR.WaznaOd is null or KR.WaznaOd <= :dOd)"
                + " and (KR.WaznaDo is null or KR.WaznaDo >= :dDo)" + (activeOnly ? " and KL.Aktywne = 1" : "")
                + " order by KR.KartaId", "KartaId", close, "dKontoId", accountId, "dKodKarty", code, "dOd", from, "dDo", to);
    }

    public Integer getId() { return intOf("KartaId"); }
    public String getKodKarty() { return getCode(); }
    public Integer getKontoId() { return getAccountId(); }
    public void setKontoId(Integer v) { setAccountId(v); }
    public void setCentrKartaId(Integer v) { setLinkedCardId(v); }
    public DateTimeValue getValidFrom() { return dateOf("WaznaOd"); }
    public void setValidFrom(DateTimeValue v) { set("WaznaOd", v); }
    public DateTimeValue getValidTo() { return dateOf("WaznaDo"); }
    public void setValidTo(DateTimeValue v) { set("WaznaDo", v); }
    public DateTimeValue getDataBlokady() { return dateOf("DataBlokady"); }
    public Integer getStatus() { return intOf("Status"); }
    public void setStatus(Integer v) { set("Status", v); }
    public Money getLimit() { return moneyOf("Limit"); }
    public void setLimit(Money v) { set("Limit", v); }
    public Money getPunkty() { return moneyOf("Punkty"); }
    public void setPunkty(Money v) { set("Punkty", v); }
    public Money getRabat() { return moneyOf("Rabat"); }
    public void setRabat(Money v) { set("Rabat", v); }
    public void setId(Integer v) { set("KartaId", v); }
    public Integer getAccountId() { return intOf("KontoId"); }
    public void setAccountId(Integer v) { set("KontoId", v); }
    /**
     * Reads CentrKartaId, which setLinkedCardId and setCentrKartaId both write.
     */
    public Integer getCentralId() { return intOf("CentrKartaId"); }
    public void setLinkedCardId(Integer v) { set("CentrKartaId", v); }
    public String getCode() { return textOf("KodKarty"); }
    public Integer getKind() { return intOf("Rodzaj"); }
    public Integer getScope() { return intOf("Zakres"); }
    public String getNote() { return textOf("Uwagi"); }
    public void setNote(String v) { set("Uwagi", v); }
}
