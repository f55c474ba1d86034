package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Wartość dziesiętna (kwoty, ceny, ilości): niezmienna nakładka na BigDecimal.
 * Zaokrąglenia HALF_UP.
 */
public class Money {

    public static final Money ZERO = new Money(BigDecimal.ZERO);
    public static final Money a = ZERO;

    private final BigDecimal value;

    public Money(BigDecimal value) {
        this.value = value;
    }

    /**
     * @throws NumberFormatException gdy tekst nie jest liczbą
     */
    public static Money parse(String text) {
        return MoneyUtils.parse(text);
    }
    public static Money a(String text) { return parse(text); }

    public static Money of(BigDecimal value) { return new Money(value); }
    public static Money valueOf(BigDecimal v) { return of(v); }
    public static Money money(int value) { return new Money(BigDecimal.valueOf(value)); }

    public static Money copyOf(Money other) {
        return new Money(other.value);
    }

    public BigDecimal toBigDecimal() {
        return value;
    }
    public BigDecimal getValue() { return toBigDecimal(); }
    public BigDecimal e() { return toBigDecimal(); }

    public Money add(Money other) {
        return new Money(value.add(other.value));
    }

    public Money subtract(Money other) {
        return new Money(value.subtract(other.value));
    }

    public Money multiply(Money other) {
        return new Money(value.multiply(other.value));
    }

    /** Iloraz zaokrąglony do scale miejsc po przecinku. */
    public Money divide(Money other, int scale) {
        return new Money(value.divide(other.value, scale, RoundingMode.HALF_UP));
    }

    /** Iloraz całkowity i reszta. */
    public Money[] divideAndRemainder(Money other) {
        BigDecimal[] r = value.divideAndRemainder(other.value);
        return new Money[] { new Money(r[0]), new Money(r[1]) };
    }

    public boolean isPositive() {
        return value.signum() > 0;
    }

    public int intValue() {
        return value.intValue();
    }
    public int c() { return intValue(); }
    public Integer toInteger() { return intValue(); }

    /** Tekst wg wzorca DecimalFormat, z kropką dziesiętną, np. format("0.00"). */
    public String format(String pattern) {
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    @Override
    public String toString() {
        return value.toPlainString();
    }
}
