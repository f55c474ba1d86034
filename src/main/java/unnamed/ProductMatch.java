package unnamed;

// Towar znaleziony po kodzie: identyfikator i kod, który pasował.
public class ProductMatch {

    private final Integer productId;
    private final String code;

    public ProductMatch(Integer productId, String code) {
        this.productId = productId;
        this.code = code;
    }

    public Integer getProductId() {
        return productId;
    }

    public String getCode() {
        return code;
    }
}
