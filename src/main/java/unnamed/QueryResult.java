package unnamed;

/**
 * Stany towaru w sklepach z odpowiedzi ReadProductStock (lista StockInfo).
 */
public class QueryResult {

    private final DataRecordList rows;

    QueryResult(DataRecord stock) {
        this.rows = stock.getList("StockInfo");
    }

    public int size() {
        return rows.size();
    }

    /** Identyfikator sklepu. */
    public String getCode(int i) {
        return row(i).getString("StoreId");
    }

    /** Cena detaliczna brutto. */
    public Money getPrice(int i) {
        return money(row(i), "ProductCenaDetBrt");
    }

    /** Stan magazynowy. */
    public Money getQuantity(int i) {
        return money(row(i), "ProductStock");
    }

    /** Wartość: cena razy stan. */
    public Money getAmount(int i) {
        return getPrice(i).multiply(getQuantity(i));
    }

    private DataRecord row(int i) {
        return (DataRecord) rows.get(i);
    }

    private static Money money(DataRecord row, String name) {
        return row.hasValue(name) ? row.getMoney(name) : Money.ZERO;
    }
}
