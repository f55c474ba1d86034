package unnamed;

/**
 * Format kwot według wzorca DecimalFormat (kropka dziesiętna).
 */
public class MoneyFormat {

    private final String pattern;

    public MoneyFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(Money value) {
        return value.format(pattern);
    }
}
