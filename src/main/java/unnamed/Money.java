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
    public static final Money ONE = new Money(BigDecimal.ONE);
    public static final Money DEFAULT = ZERO;
    public static final MoneyFormat defaultFormat = new MoneyFormat("0.00");

    private final BigDecimal value;

    /**
     * value may be null here; arithmetic on such an instance throws NullPointerException.
     */
    public Money(BigDecimal value) {
        this.value = value;
    }

    /**
     * @throws NumberFormatException gdy tekst nie jest liczbą
     */
    public static Money parse(String text) {
        return MoneyUtils.parse(text);
    }
    public static Money of(String text) { return parse(text); }

    public static Money of(BigDecimal value) { return new Money(value); }
    public static Money valueOf(BigDecimal v) { return of(v); }
    /**
     * Null becomes ZERO here, while toMoney keeps null.
     */
    public static Money parse(BigDecimal v) { return v == null ? ZERO : of(v); }
    public static Money valueOf(String text) { return parse(text); }
    public static Money money(int value) { return new Money(BigDecimal.valueOf(value)); }

    /** Kwota z liczby; null daje null. */
    public static Money toMoney(BigDecimal value) {
        return value == null ? null : new Money(value);
    }
    public static Money of(int value) { return money(value); }
    /**
     * BigDecimal.valueOf(double) goes through the double's shortest text, so 0.1 becomes exactly
     * 0.1, not the binary expansion.
     */
    public static Money of(double value) { return new Money(BigDecimal.valueOf(value)); }
    public static Money of(Money value) { return copyOf(value); }

    public static Money copyOf(Money other) {
        // Shares the same immutable BigDecimal; a null other throws NullPointerException.
        return new Money(other.value);
    }

    public BigDecimal toBigDecimal() {
        return value;
    }
    public BigDecimal getValue() { return toBigDecimal(); }
    public BigDecimal toValue() { return toBigDecimal(); }
    public BigDecimal getAmount() { return toBigDecimal(); }
    public String toText() { return toString(); }
    /** Przecinek przesunięty o scale miejsc w lewo (ujemne: w prawo), np. 150 withScale(2) = 1.50 */
    public Money withScale(int scale) { return movePoint(-scale); }
    /** Zaokrąglenie do 10^digit (RoundTo: -2 - do grosza). */
    public Money round(int digit) { return new Money(value.setScale(-digit, RoundingMode.HALF_UP)); }
    /**
     * scale(2) rounds to two decimals, e.g. 1.235 to 1.24. round with a positive digit rounds left
     * of the point, e.g. round(2) turns 1250 into 1.3E+3.
     */
    public Money scale(int decimals) { return round(-decimals); }
    public Money scaleByPowerOfTen(int n) { return movePoint(n); }
    public BigDecimal toDecimal() { return toBigDecimal(); }
    public static Money valueOf(int value) { return money(value); }
    /** Kwota w jednostkach 10^-decimals (np. grosze dla 2), jako liczba całkowita: {@link #toInt()}. */
    public Money setScale(int decimals) { return movePoint(decimals).round(0); }
    public int toInt() { return intValue(); }
    public double toDouble() { return value.doubleValue(); }
    public String toPlainString() { return value.toPlainString(); }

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
        // Throws ArithmeticException when other is zero.
        return new Money(value.divide(other.value, scale, RoundingMode.HALF_UP));
    }

    /** Iloraz całkowity i reszta. */
    public Money[] divideAndRemainder(Money other) {
        // The integer part truncates toward zero, and the remainder keeps the dividend's sign: -7
        // by 2 gives -3 and -1.
        BigDecimal[] r = value.divideAndRemainder(other.value);
        return new Money[] { new Money(r[0]), new Money(r[1]) };
    }

    public Money negate() {
        return new Money(value.negate());
    }

    /** Przesuwa przecinek o n miejsc w prawo (ujemne n: w lewo). */
    public Money movePoint(int n) {
        return new Money(value.movePointRight(n));
    }

    /** Porównanie wartości bez względu na skalę. */
    public int compareTo(Money other) {
        return value.compareTo(other.value);
    }

    @Override
    public boolean equals(Object other) {
        // Scale is ignored, so 1.0 equals 1.00.
        return other instanceof Money && compareTo((Money) other) == 0;
    }

    @Override
    public int hashCode() {
        // Trailing zeros are stripped so that values equal under compareTo hash alike.
        return value.stripTrailingZeros().hashCode();
    }

    public boolean isZero() {
        return value.signum() == 0;
    }

    public int signum() {
        return value.signum();
    }

    public boolean isPositive() {
        return value.signum() > 0;
    }

    public boolean isNegative() { return value.signum() < 0; }
    public Money abs() { return new Money(value.abs()); }

    public int intValue() {
        // The fraction is truncated. Values beyond int range keep only the low 32 bits.
        return value.intValue();
    }
    public Integer toInteger() { return intValue(); }

    /** Tekst wg wzorca DecimalFormat, z kropką dziesiętną, np. format("0.00"). */
    public String format(String pattern) {
        // Locale.ROOT keeps the dot separator whatever the default locale.
        DecimalFormat format = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.ROOT));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value);
    }

    /** Tekst z decimals miejscami po przecinku (kropka dziesiętna). */
    public String format(int decimals) {
        // For example, 2.345 with 2 decimals gives 2.35.
        return value.setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    @Override
    public String toString() {
        // Plain form avoids exponents, e.g. 1.3E+3 prints as 1300.
        return value.toPlainString();
    }
}
