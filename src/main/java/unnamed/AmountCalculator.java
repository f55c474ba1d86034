package unnamed;

/** Kwoty brutto z kwot netto. */
class AmountCalculator {

    /** Brutto z netto przy stawce rate (procent; -1 - zwolniona): netto * (100 + stawka) / 100. */
    static Money grossFromNet(Money rate, Money net) {
        if (rate.isNegative()) {
            return net;
        }
        return net.multiply(Money.of(100).add(rate)).divide(Money.of(100), 4);
    }
}
