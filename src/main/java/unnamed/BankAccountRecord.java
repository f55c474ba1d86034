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
        ResultCursor c = select(conn, "select * from KontoBankoweKontr where KontrId = :dKontrId order by KBKId", close, "dKontrId", contractorId);
        java.util.ArrayList<BankAccountRecord> list = new java.util.ArrayList<BankAccountRecord>();
        while (c.next()) {
            list.add(new BankAccountRecord(c.getRecord()));
        }
        return list;
    }

    public void setId(Integer v) { set("KBKId", v); }
    public void setContractorId(Integer v) { set("KontrId", v); }
    public void setAccountNumber(String v) { set("Numer", v); }
    public void setIban(String v) { set("IBAN", v); }
    public void setCurrencyId(Integer v) { set("WalId", v); }
    public void setBankId(Integer v) { set("BankId", v); }
}
