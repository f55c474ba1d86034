/*
 * Maps one row of the KontoLoj table, keyed by KontoId, and offers static queries and updates over
 * it. Lookups run SQL with named parameters through the inherited first, select, firstInt and exec
 * helpers, and each returned record is wrapped in an Account. Several static methods are aliases
 * that forward to another with the same arguments, and the close flag is passed unchanged to the
 * helpers. Instance accessors read and write columns by name, with English and Polish names for
 * the same fields.
 */
package unnamed;

import java.util.ArrayList;

// Konto lojalnościowe (tabela KontoLoj).
public class Account extends TableEntity {

    /**
     * Identical to isEnabled: both only check whether the KontoLoj table exists.
     */
    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("KontoLoj", conn, release);
    }

    public Account() {
        this(null);
    }

    public Account(DataRecord record) {
        super("KontoLoj", new String[] {"KontoId"}, true, record);
    }

    public static boolean isEnabled(DbConnection conn, boolean release) {
        return TableProbe.exists("KontoLoj", conn, release);
    }

    public static Account load(DbConnection conn, int id, boolean close) {
        // Returns null when no row has this id.
        DataRecord r = first(conn, "select * from KontoLoj where KontoId = :dKontoId", close, "dKontoId", id);
        return r == null ? null : new Account(r);
    }

    public static Account findById(DbConnection conn, int id, boolean close) {
        return load(conn, id, close);
    }

    /** Konto z kartą o tym kodzie należące do kontrahenta (activeOnly: tylko aktywne konta). */
    public static Account findByCardCode(DbConnection conn, String code, Integer contractorId, boolean activeOnly, boolean close) {
        // With activeOnly, the query also requires Aktywne = 1. Ordering by KontoId means the
        // account with the lowest id wins when one card code matches several accounts.
        DataRecord r = first(conn, "select KL.* from KontoLoj KL join KartaLoj KR on (KR.KontoId = KL.KontoId)"
                + " where KR.KodKarty = :dKodKarty and KL.KontrId = :dKontrId" + (activeOnly ? " and KL.Aktywne = 1" : "")
                + " order by KL.KontoId", close, "dKodKarty", code, "dKontrId", contractorId);
        return r == null ? null : new Account(r);
    }

    public static ArrayList<Account> findByContractor(DbConnection conn, int contractorId, boolean activeOnly, boolean close) {
        // Always returns a list, which is empty when the contractor has no matching accounts.
        ResultCursor c = select(conn, "select * from KontoLoj where KontrId = :dKontrId" + (activeOnly ? " and Aktywne = 1" : "")
                + " order by KontoId", close, "dKontrId", contractorId);
        ArrayList<Account> list = new ArrayList<Account>();
        while (c.next()) {
            list.add(new Account(c.getRecord()));
        }
        return list;
    }

    public static ArrayList<Account> listByContractorId(DbConnection conn, int contractorId, boolean activeOnly, boolean close) {
        return findByContractor(conn, contractorId, activeOnly, close);
    }

    /** Dodaje zmianę do stanu punktów konta. */
    public static void saveBalance(DbConnection conn, int id, Money delta, boolean close) {
        // The change is added in SQL rather than written as a new total, and coalesce treats a
        // missing balance as zero. Stan null with delta 5 gives 5, and Stan 12 with delta -3 gives
        // 9. ZmianaStanu is stamped on every call.
        exec(conn, "update KontoLoj set Stan = coalesce(Stan, 0) + :dZmianaStanu, ZmianaStanu = CURRENT_TIMESTAMP"
                + " where KontoId = :dKontoId", close, "dZmianaStanu", delta, "dKontoId", id);
    }

    /**
     * addPoints, setAmount and updateBalance all add the delta through saveBalance, so setAmount
     * does not overwrite the balance either.
     */
    public static void addPoints(DbConnection conn, int id, Money points, boolean close) {
        saveBalance(conn, id, points, close);
    }
    public static void setAmount(DbConnection conn, int id, Money delta, boolean close) {
        saveBalance(conn, id, delta, close);
    }

    public static void updateBalance(DbConnection conn, int id, Money delta, boolean close) {
        saveBalance(conn, id, delta, close);
    }

    public static void markChanged(DbConnection conn, int id, boolean close) {
        // Touches only the Zmiana timestamp; the balance and ZmianaStanu stay unchanged.
        exec(conn, "update KontoLoj set Zmiana = CURRENT_TIMESTAMP where KontoId = :dKontoId", close, "dKontoId", id);
    }

    // pcmrepl.KontrahentImport
    public static Account findByKodKarty(DbConnection c, String code, Integer contractorId, boolean activeOnly, boolean cl) { return findByCardCode(c, code, contractorId, activeOnly, cl); }
    /**
     * The Integer contractor id is unboxed to int here, so it must not be null.
     */
    public static ArrayList<Account> listByKontrahent(DbConnection c, Integer contractorId, boolean activeOnly, boolean cl) { return findByContractor(c, contractorId, activeOnly, cl); }

    public static Integer findIdByCentrId(DbConnection conn, Integer centrId, boolean close) {
        // If several rows share the central account id, the lowest KontoId is returned.
        return firstInt(conn, "select KontoId from KontoLoj where CentrKontoId = :dCentrKontoId order by KontoId", "KontoId", close,
                "dCentrKontoId", centrId);
    }

    /**
     * Polish-named accessors forward to the English ones, so both read and write the same KontrId
     * column.
     */
    public Integer getKontrId() { return getContractorId(); }
    public void setKontrId(Integer v) { setContractorId(v); }
    public void setCentrKontoId(Integer v) { setSourceId(v); }
    public Integer getAktywne() { return intOf("Aktywne"); }
    public void setAktywne(Integer v) { set("Aktywne", v); }
    public DateTimeValue getDataBlokady() { return dateOf("DataBlokady"); }
    public String getOpis() { return textOf("Opis"); }
    public void setOpis(String v) { set("Opis", v); }
    /**
     * The balance lives in the Stan column, the same one saveBalance changes.
     */
    public Money getSaldo() { return moneyOf("Stan"); }
    public void setSaldo(Money v) { set("Stan", v); }
    public DateTimeValue getZmianaStanu() { return dateOf("ZmianaStanu"); }
    public void setZmianaStanu(DateTimeValue v) { set("ZmianaStanu", v); }
    public Integer getId() { return intOf("KontoId"); }
    public void setId(Integer v) { set("KontoId", v); }
    public Integer getContractorId() { return intOf("KontrId"); }
    public void setContractorId(Integer v) { set("KontrId", v); }
    /**
     * The source id is the CentrKontoId column that findIdByCentrId searches.
     */
    public void setSourceId(Integer v) { set("CentrKontoId", v); }
}
