package unnamed;

/** Kalkulatory cen netto z cen brutto i sumy wartości dokumentu. */
public class PriceCalculatorFactory {

    /** Kalkulator dla stawki rate (ułamek, np. 0.23); exempt - pozycja zwolniona z podatku. */
    public static PriceCalculator create(DateTimeValue day, Money rate, boolean exempt) {
        PriceCalculator calculator = new PriceCalculator();
        calculator.setSkipped(exempt);
        if (!exempt) {
            calculator.setRate(rate);
        }
        return calculator;
    }

    public static PriceCalculator createCalculator() {
        return new PriceCalculator();
    }

    public static Accumulator createAccumulator() {
        return new Accumulator();
    }

    public static Accumulator createSummary() {
        return new Accumulator();
    }
}
