package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Cena brutto z ceny netto i stawki VAT (w procentach), zaokrąglona do grosza.
 */
class MarginCalculator {

    static Money applyRate(int rate, Money netPrice) { return calculate(rate, netPrice); }

    /** Cena netto z ceny brutto i stawki (w procentach). */
    static Money removeRate(int rate, Money grossPrice) {
        return new Money(grossPrice.toBigDecimal().multiply(BigDecimal.valueOf(100))
                .divide(BigDecimal.valueOf(100 + rate), 4, RoundingMode.HALF_UP));
    }

    static Money calculate(int vatRate, Money netPrice) {
        BigDecimal gross = netPrice.toBigDecimal().multiply(BigDecimal.valueOf(100 + vatRate))
                .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        return new Money(gross);
    }
}
