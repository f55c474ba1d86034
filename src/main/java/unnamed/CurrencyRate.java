/*
 * Combines a probe for the DokWaluta table with a plain mutable holder of one document amount in
 * one currency: document id, currency id, rate, value and default value.
 */
package unnamed;

// Tabela DokWaluta (waluty dokumentów): próba wersji bazy.
public class CurrencyRate {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("DokWaluta", conn, release);
    }

    // kwota dokumentu w walucie (raport kasetki CashBoxReport)
    private Integer docId = null;
    /**
     * Stays -1 until set, while docId starts as null.
     */
    private int currencyId = -1;
    /**
     * The Money fields start at zero rather than null, so their getters return null only after a
     * setter stores null.
     */
    private Money rate = Money.ZERO;
    private Money value = Money.ZERO;
    private Money defaultValue = Money.ZERO;

    public Integer getDocId() { return docId; }
    public void setDocId(Integer v) { docId = v; }
    public int getCurrencyId() { return currencyId; }
    public void setCurrencyId(int v) { currencyId = v; }
    public Money getRate() { return rate; }
    public void setRate(Money v) { rate = v; }
    public Money getValue() { return value; }
    public void setValue(Money v) { value = v; }
    public Money getDefaultValue() { return defaultValue; }
    public void setDefaultValue(Money v) { defaultValue = v; }
}
