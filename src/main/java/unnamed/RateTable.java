/*
 * Applies one rate, selected by an integer key, from a map that MapLoader loads for either receipt
 * or refund exchange.
 */
package unnamed;

import java.util.HashMap;

public class RateTable {
    private HashMap rates;
    /**
     * The key must be chosen with setKey before any computation; until then lookups use -1.
     */
    private int key = -1;

    public RateTable(DataRecord record, boolean receipt) {
        if (receipt) {
            rates = MapLoader.load(record, DataExchangeKind.DataExchange_Receipt);
        } else {
            rates = MapLoader.load(record, DataExchangeKind.DataExchange_Refund);
        }
    }

    public void setKey(int key) {
        this.key = key;
    }

    /**
     * With a rate for the key the result is rate times amount, scaled to 2 places. For example,
     * rate 0.5 and amount 10.00 give 5.00. Without a rate the result is Money.of(fallback).
     */
    public Money computeWithDefault(PriceCalculator calculator, Money amount, Money fallback) {
        Money rate = (Money) rates.get(key);
        if (rate != null) {
            return rate.multiply(amount).scale(2);
        } else {
            return Money.of(fallback);
        }
    }

    public Money convert(Money amount) {
        Money rate = (Money) rates.get(key);
        if (rate != null) {
            return rate.multiply(amount).scale(2);
        } else {
            return Money.ZERO;
        }
    }

    /**
     * Returns base minus the scaled product. For example, base 20.00, rate 0.5 and amount 10.00
     * give 15.00. A missing rate gives ZERO, not base.
     */
    public Money applyRateTo(Money amount, Money base) {
        Money rate = (Money) rates.get(key);
        if (rate != null) {
            return base.subtract(rate.multiply(amount).scale(2));
        } else {
            return Money.ZERO;
        }
    }
}
