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
        DateTimeValue from = card.hasValue("WaznaOd") ? DbValues.toDateTime(card.getValue("WaznaOd")) : null;
        DateTimeValue to = card.hasValue("WaznaDo") ? DbValues.toDateTime(card.getValue("WaznaDo")) : null;
        return (from == null || from.compareTo(day) <= 0) && (to == null || to.compareTo(day) >= 0);
    }

    /** Karta o kodzie ważna w okresie od-do (activeOnly: tylko na aktywnych kontach). */
    public static Integer findCardId(DbConnection conn, String code, DateTimeValue from, DateTimeValue to, boolean activeOnly, boolean close) {
        return firstInt(conn, "select KR.KartaId from KartaLoj KR join KontoLoj KL on (KR.KontoId = KL.KontoId)"
                + " where KR.KodKarty = :dKodKarty and (KR.WaznaOd is null or KR.WaznaOd <= :dOd)"
                + " and (KR.WaznaDo is null or KR.WaznaDo >= :dDo)" + (activeOnly ? " and KL.Aktywne = 1" : "")
                + " order by KR.KartaId", "KartaId", close, "dKodKarty", code, "dOd", from, "dDo", to);
    }

    /** Karta o kodzie, rodzaju i zakresie (activeOnly: tylko na aktywnych kontach). */
    public static Integer findId(DbConnection conn, String code, Integer kind, Integer scope, boolean activeOnly, boolean close) {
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

    public void setId(Integer v) { set("KartaId", v); }
    public Integer getAccountId() { return intOf("KontoId"); }
    public void setAccountId(Integer v) { set("KontoId", v); }
    public Integer getCentralId() { return intOf("CentrKartaId"); }
    public void setLinkedCardId(Integer v) { set("CentrKartaId", v); }
    public String getCode() { return textOf("KodKarty"); }
    public Integer getKind() { return intOf("Rodzaj"); }
    public Integer getScope() { return intOf("Zakres"); }
    public String getNote() { return textOf("Uwagi"); }
    public void setNote(String v) { set("Uwagi", v); }
}
