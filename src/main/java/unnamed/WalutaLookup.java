/*
 * Maps rows of the Waluta table, keyed by the WalId column, and offers static queries on it. These
 * are a probe for whether the table exists, id lookups by Kod or by CentrWalId, and a cursor over
 * rows whose Zmiana is at or after a given date. Instance accessors read and write the WalId and
 * Kurs columns of the wrapped record.
 */
package unnamed;

// Waluta centrali (tabela Waluta).
public class WalutaLookup extends TableEntity {

    /**
     * Delegates entirely to TableProbe.exists with the table name Waluta.
     */
    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("Waluta", conn, release);
    }

    public WalutaLookup() {
        this(null);
    }

    public WalutaLookup(DataRecord record) {
        super("Waluta", new String[] {"WalId"}, true, record);
    }

    /** Waluta o kodzie (activeOnly: tylko aktywne). */
    public static Integer findIdByCode(DbConnection conn, String code, boolean activeOnly, boolean close) {
        // The Aktywny filter is appended only when activeOnly is true, and ordering by WalId fixes
        // which row comes first when several rows share a code.
        return firstInt(conn, "select WalId from Waluta where Kod = :dKod" + (activeOnly ? " and Aktywny = 1" : "") + " order by WalId",
                "WalId", close, "dKod", code);
    }

    /**
     * Orders by WalId for the same reason as the lookup by code: a repeated CentrWalId still
     * yields a predictable row.
     */
    public static Integer findIdByCentrId(DbConnection conn, Integer centrId, boolean close) {
        return firstInt(conn, "select WalId from Waluta where CentrWalId = :dCentrWalId order by WalId", "WalId", close,
                "dCentrWalId", centrId);
    }

    /** Waluty z kursami zmienionymi od podanej daty. */
    public static ResultCursor loadByDate(DbConnection conn, DateTimeValue since, boolean close) {
        return select(conn, "select * from Waluta where Zmiana >= :dZmiana order by WalId", close, "dZmiana", since);
    }

    public Integer getId() { return intOf("WalId"); }
    public void setCurrencyId(Integer v) { set("WalId", v); }
    public Money getRate() { return moneyOf("Kurs"); }
    public void setRate(Money v) { set("Kurs", v); }
    /**
     * Both overloads write the same Kurs column, so a rate can be set from either a Money or an
     * Integer value.
     */
    public void setRate(Integer v) { set("Kurs", v); }
}
