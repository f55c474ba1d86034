/*
 * Wraps one row of the KodDod table as a TableEntity keyed by TowId and Kolejnosc. Its accessors
 * read and write named columns of the underlying record. Static helpers probe for the table and
 * list a product's rows in Kolejnosc order. Some columns have two accessor names: Kolejnosc is
 * both position and number, and Skrot is both short code and index.
 */
package unnamed;

// Kod dodatkowy towaru (tabela KodDod).
public class ProductCode extends TableEntity {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("KodDod", conn, release);
    }

    public ProductCode() {
        this(null);
    }

    public ProductCode(DataRecord record) {
        super("KodDod", new String[] {"TowId", "Kolejnosc"}, false, record);
    }

    /**
     * Codes are compared ignoring case. A null code on a gives false even when b's code is also
     * null, and a null a or b throws.
     */
    public static boolean isSame(ProductCode a, ProductCode b) {
        return a.getCode() != null && a.getCode().equalsIgnoreCase(b.getCode());
    }

    public static ResultCursor selectByProduct(DbConnection conn, int productId, boolean close) {
        // The product id is bound as the named parameter dTowId.
        return select(conn, "select * from KodDod where TowId = :dTowId order by Kolejnosc", close, "dTowId", productId);
    }

    public static ResultCursor listForProduct(DbConnection conn, int productId, boolean close) {
        return selectByProduct(conn, productId, close);
    }

    public static ResultCursor listForProduct(DbConnection conn, Integer productId, boolean close) {
        // Unboxing means a null productId throws NullPointerException before any query runs.
        return selectByProduct(conn, productId.intValue(), close);
    }

    public void setProductId(Integer v) { set("TowId", v); }
    /**
     * Falls back to -1 when Kolejnosc is empty, where getNumber returns null instead.
     */
    public int getPosition() { return intOf("Kolejnosc", -1); }
    public void setPosition(int v) { set("Kolejnosc", v); }
    public void setPosition(Integer v) { set("Kolejnosc", v); }
    public Integer getNumber() { return intOf("Kolejnosc"); }
    public void setNumber(Integer v) { set("Kolejnosc", v); }
    public String getCode() { return textOf("Kod"); }
    public void setCode(String v) { set("Kod", v); }
    public String getShortCode() { return textOf("Skrot"); }
    public void setShortCode(String v) { set("Skrot", v); }
    /**
     * Reads the same Skrot column as getShortCode.
     */
    public String getIndex() { return textOf("Skrot"); }
    public void setIndex(String v) { set("Skrot", v); }
    public int getKind() { return intOf("Rodzaj", 0); }
    public Integer getCentralCodeFlag() { return intOf("KodCentralny"); }
    public void setMark(Integer v) { set("Znacznik", v); }
}
