/*
 * An entity for SklepBank rows keyed by SklepId and SklepBankId; isTableExists reports the last
 * checkVersion probe and is false before any probe.
 */
package unnamed;

// Bank sklepu (tabela SklepBank).
public class ShopBank extends TableEntity {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("SklepBank", conn, release);
        return present;
    }

    public ShopBank() {
        this(null);
    }

    public ShopBank(DataRecord record) {
        super("SklepBank", new String[] {"SklepId", "SklepBankId"}, false, record);
    }

    public static boolean isTableExists() {
        return present;
    }

    public void setShopId(Integer v) { set("SklepId", v); }
    public void setBankId(Integer v) { set("SklepBankId", v); }
    /**
     * Writes BankId, a column separate from the key column SklepBankId.
     */
    public void setCentralBankId(Integer v) { set("BankId", v); }
}
