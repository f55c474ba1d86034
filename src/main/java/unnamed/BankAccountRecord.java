/*
 * Maps rows of KontoBankoweKontr, keyed by KBKId. checkVersion probes the table and stores the
 * answer in a static flag, which hasAccounts, isAvailable, isEnabled and isSupported all report.
 * Static queries load a contractor's accounts, find an account id by central id or by number, and
 * switch the default account. Several instance accessors exist under two names that write the same
 * column, such as setKontrId and setContractorId, or setWalId and setCurrencyId.
 */
package unnamed;

// Konto bankowe kontrahenta (tabela KontoBankoweKontr).
public class BankAccountRecord extends TableEntity {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("KontoBankoweKontr", conn, release);
        return present;
    }

    public BankAccountRecord() {
        this(null);
    }

    public BankAccountRecord(DataRecord record) {
        super("KontoBankoweKontr", new String[] {"KBKId"}, true, record);
    }

    public static boolean hasAccounts() {
        return present;
    }
    public static boolean isAvailable() { return hasAccounts(); }
    public static boolean isEnabled() { return hasAccounts(); }

    /** Konta bankowe kontrahenta. */
    public static java.util.ArrayList<BankAccountRecord> loadAll(DbConnection conn, int contractorId, boolean close) {
        // Rows come back in KBKId order. A contractor with no accounts yields an empty list, not
        // null.
        ResultCursor c = select(conn, "select * from KontoBankoweKontr where KontrId = :dKontrId order by KBKId", close, "dKontrId", contractorId);
        java.util.ArrayList<BankAccountRecord> list = new java.util.ArrayList<BankAccountRecord>();
        while (c.next()) {
            list.add(new BankAccountRecord(c.getRecord()));
        }
        return list;
    }

    // pcmrepl.KontrahentImport
    public static boolean isSupported() { return hasAccounts(); }

    public static Integer findIdByCentrId(DbConnection conn, Integer centrId, boolean close) {
        // If several rows carry the same central id, the lowest KBKId is returned.
        return firstInt(conn, "select KBKId from KontoBankoweKontr where CentrKBKId = :dCentrKBKId order by KBKId", "KBKId", close,
                "dCentrKBKId", centrId);
    }

    public static Integer findIdByNumer(DbConnection conn, String number, boolean close) {
        // The number must match exactly; with duplicates, the lowest KBKId is returned.
        return firstInt(conn, "select KBKId from KontoBankoweKontr where Numer = :dNumer order by KBKId", "KBKId", close, "dNumer", number);
    }

    /** Domyślne konto kontrahenta: to jedno, pozostałe nie. */
    public static void setDomyslneKonto(DbConnection conn, Integer contractorId, Integer accountId, boolean close) {
        // One update sets Domyslne to 1 on accountId and 0 on the contractor's other rows, leaving
        // at most one default. For example, accounts 5, 7 and 9 with accountId 7 end as 0, 1 and
        // 0. If accountId is not one of the contractor's accounts, every one of them gets 0.
        exec(conn, "update KontoBankoweKontr set Domyslne = case when KBKId = :dKBKId then 1 else 0 end where KontrId = :dKontrId", close,
                "dKBKId", accountId, "dKontrId", contractorId);
    }

    public Object clone() { return new BankAccountRecord(toRecord()); }
    public Integer getKBKId() { return intOf("KBKId"); }
    public String getNumer() { return textOf("Numer"); }
    public Integer getDomyslne() { return intOf("Domyslne"); }
    /**
     * Reads PowiazaneId, the same column that setPowiazaneId writes.
     */
    public Integer getPowiazaneCentrId() { return intOf("PowiazaneId"); }
    public void setPowiazaneId(Integer v) { set("PowiazaneId", v); }
    public void setCentrKBKId(Integer v) { set("CentrKBKId", v); }
    public void setKontrId(Integer v) { setContractorId(v); }
    public void setWalId(Integer v) { setCurrencyId(v); }
    public void setId(Integer v) { set("KBKId", v); }
    public void setContractorId(Integer v) { set("KontrId", v); }
    public void setAccountNumber(String v) { set("Numer", v); }
    public void setIban(String v) { set("IBAN", v); }
    public void setCurrencyId(Integer v) { set("WalId", v); }
    public void setBankId(Integer v) { set("BankId", v); }
}
