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

    public static PriceBasis selectPriceListFull(boolean grossMode, boolean applyTotal,
                                                 boolean applyBase, boolean grossRetail, boolean preferGross) {
        if (preferGross) {
            if (grossRetail) {
                return grossMode
                        ? PriceBasis.jlpOdWartosciBrutto
                        : PriceBasis.jlpOdWartosciNetto;
            } else {
                return grossMode
                        ? PriceBasis.jlpOdCenyBrutto
                        : PriceBasis.jlpOdCenyNetto;
            }
        } else {
            if (applyBase) {
                return applyTotal
                        ? PriceBasis.jlpOdWartosciBrutto
                        : PriceBasis.jlpOdWartosciNetto;
            } else {
                return grossMode
                        ? PriceBasis.jlpOdCenyBrutto
                        : PriceBasis.jlpOdCenyNetto;
            }
        }
    }
}
