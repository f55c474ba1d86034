package unnamed;

/** Sumy netto, podatku i brutto wartości dokumentu. */
public class Accumulator {

    private Money net = Money.ZERO;
    private Money vat = Money.ZERO;
    private Money gross = Money.ZERO;

    /** Dodaje wartości netto, podatku i brutto pozycji. */
    public void accumulate(PriceCalculator calculator, Money netValue, Money vatValue, Money grossValue) {
        net = net.add(netValue);
        vat = vat.add(vatValue);
        gross = gross.add(grossValue);
    }

    /** Dodaje wartość brutto pozycji rozbitą stawką kalkulatora na netto i podatek. */
    public void accumulate(PriceCalculator calculator, Money grossValue) {
        Money netValue = calculator.calculate(grossValue);
        accumulate(calculator, netValue, grossValue.subtract(netValue), grossValue);
    }

    public Money getNet() { return net; }
    public Money getVat() { return vat; }
    public Money getGross() { return gross; }
}
