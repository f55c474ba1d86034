/*
 * Maps boolean pricing flags to a PriceBasis constant, choosing between a Wartosci and a Cena
 * constant and between Netto and Brutto. None of the methods keeps state, and selectPriceList only
 * ever returns a Netto constant.
 */
package unnamed;

public class PriceListSelector {

    public static PriceBasis selectPriceList(boolean applyBase) {
        return applyBase
                ? PriceBasis.jlpOdWartosciNetto
                : PriceBasis.jlpOdCenyNetto;
    }

    public static PriceBasis selectPriceListByMode(boolean grossMode, boolean applyTotal) {
        if (applyTotal) {
            return grossMode
                    ? PriceBasis.jlpOdWartosciBrutto
                    : PriceBasis.jlpOdWartosciNetto;
        } else {
            return grossMode
                    ? PriceBasis.jlpOdCenyBrutto
                    : PriceBasis.jlpOdCenyNetto;
        }
    }

    /**
     * grossOrder chooses the branch. When it is true, applyTotal picks Wartosci and grossRetail
     * picks Brutto. When it is false, applyBase picks Wartosci, with grossPurchase deciding
     * Brutto; otherwise Cena is used, with grossRetail deciding.
     */
    public static PriceBasis selectPriceListFull(boolean grossRetail, boolean grossPurchase,
                                                 boolean applyBase, boolean applyTotal, boolean grossOrder) {
        if (grossOrder) {
            if (applyTotal) {
                return grossRetail
                        ? PriceBasis.jlpOdWartosciBrutto
                        : PriceBasis.jlpOdWartosciNetto;
            } else {
                return grossRetail
                        ? PriceBasis.jlpOdCenyBrutto
                        : PriceBasis.jlpOdCenyNetto;
            }
        } else {
            if (applyBase) {
                return grossPurchase
                        ? PriceBasis.jlpOdWartosciBrutto
                        : PriceBasis.jlpOdWartosciNetto;
            } else {
                return grossRetail
                        ? PriceBasis.jlpOdCenyBrutto
                        : PriceBasis.jlpOdCenyNetto;
            }
        }
    }
}
