/*
 * Holds the inputs for NumberSequence.format: prefix, running counter, warehouse counter, date and
 * shop number. A new instance has a null prefix, zero counters, a null date and a null shop
 * number.
 */
package unnamed;

// Dane do numeru dokumentu (NumberSequence.format).
public class NumberParams {

    private String prefix;
    private int counter;
    private int warehouseCounter;
    /**
     * When this is left null, format uses the current date for {R} and {MM}.
     */
    private DateTimeValue date;
    /**
     * When this is null, format replaces {S} with an empty text, and it does the same for a null
     * prefix.
     */
    private Integer shopNo;

    public String getPrefix() { return prefix; }
    public void setPrefix(String v) { prefix = v; }
    public int getCounter() { return counter; }
    public void setCounter(int v) { counter = v; }
    public int getWarehouseCounter() { return warehouseCounter; }
    public void setWarehouseCounter(int v) { warehouseCounter = v; }
    public DateTimeValue getDate() { return date; }
    public void setDate(DateTimeValue v) { date = v; }
    public Integer getShopNo() { return shopNo; }
    public void setShopNo(Integer v) { shopNo = v; }
}
