/*
 * Provides shared Money constants and builds Money values from BigDecimal, text and int.
 */
package unnamed;

import java.math.BigDecimal;

/**
 * Stałe i fabryki wartości Money.
 */
public class MoneyUtils {

    public static final Money ZERO = new Money(BigDecimal.ZERO);
    public static final Money HUNDRED = new Money(BigDecimal.valueOf(100));
    public static final Money THOUSAND = new Money(BigDecimal.valueOf(1000));

    private MoneyUtils() {
    }

    /**
     * @throws NumberFormatException gdy tekst nie jest liczbą
     */
    public static Money parse(String text) {
        // Surrounding whitespace is trimmed first, so " 12.50 " gives 12.50. A comma as decimal
        // separator, as in "1,50", makes BigDecimal throw NumberFormatException.
        return new Money(new BigDecimal(text.trim()));
    }

    public static Money valueOf(BigDecimal value) { return Money.of(value); }
    /**
     * Same as parse, so it also throws on text that is not a number.
     */
    public static Money valueOf(String text) { return parse(text); }

    public static Money valueOf(int value) {
        return new Money(BigDecimal.valueOf(value));
    }
}
