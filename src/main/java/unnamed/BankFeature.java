/*
 * Maps rows of the Bank table, keyed by BankId. checkVersion records whether the table exists.
 * isEnabled, isSupported, isReplicated and checkExtendedVersion all come back to that one probe or
 * its flag. The two finders return the lowest BankId that matches a central id or a bank code.
 */
package unnamed;

// Bank (tabela Bank).
public class BankFeature extends TableEntity {

    /**
     * False until checkVersion or checkExtendedVersion has run.
     */
    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("Bank", conn, release);
        return present;
    }

    public BankFeature() {
        this(null);
    }

    public BankFeature(DataRecord record) {
        super("Bank", new String[] {"BankId"}, true, record);
    }

    public static boolean isEnabled() {
        return present;
    }

    // pcmrepl.KontrahentImport
    public static boolean isSupported() { return isEnabled(); }
    public static boolean isReplicated() { return isEnabled(); }

    public static Integer findIdByCentrId(DbConnection conn, Integer centrId, boolean close) {
        return firstInt(conn, "select BankId from Bank where CentrBankId = :dCentrBankId order by BankId", "BankId", close,
                "dCentrBankId", centrId);
    }

    public static boolean checkExtendedVersion(DbConnection conn, boolean release) {
        return checkVersion(conn, release);
    }

    public static Integer findByCode(DbConnection conn, String code, boolean close) {
        return firstInt(conn, "select BankId from Bank where Kod = :dKod order by BankId", "BankId", close, "dKod", code);
    }

    public Integer getId() { return intOf("BankId"); }
    public void setId(Integer v) { set("BankId", v); }
    /**
     * Reads CentrBankId, the central bank id, not the local key; getId returns the local BankId.
     */
    public Integer getBankId() { return intOf("CentrBankId"); }
    public String getCode() { return textOf("Kod"); }
}
