package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Cena brutto z ceny netto i stawki VAT (w procentach), zaokrąglona do grosza.
 */
class MarginCalculator {

    static Money calculate(int vatRate, Money netPrice) {
        BigDecimal gross = netPrice.toBigDecimal().multiply(BigDecimal.valueOf(100 + vatRate))
                .divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        return new Money(gross);
    }
}
