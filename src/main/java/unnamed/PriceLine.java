package unnamed;

/**
 * Pozycja dokumentu przeceny z wartościami do sum nagłówka: zmiana wartości (nowa minus stara cena detaliczna razy ilość)
 * rozbita na netto i VAT, zmiana narzutu, VAT rabatu oraz wartość sprzedaży w nowej cenie.
 */
public class PriceLine {

    private final DocumentItem item;
    private final Money net;
    private final Money vat;
    private final Money markup;
    private final Money discountVat;
    private final Money sellNet;
    private final Money sellVat;

    /** vatFromValue: VAT od wartości pozycji (inaczej od ceny razy ilość); taxFromGross: VAT liczony od brutto (inaczej od netto). */
    public PriceLine(DocumentItem item, boolean vatFromValue, boolean taxFromGross) {
        this.item = item;
        Money quantity = item.getQuantity();
        int rate = item.getVatRate();
        Money change = item.getNewPriceAfterDiscount().subtract(item.getOldPrice());
        vat = vat(change, quantity, rate, vatFromValue, taxFromGross);
        net = change.multiply(quantity).scale(2).subtract(vat);
        markup = net; // cena magazynowa się nie zmienia: narzut zmienia się o netto zmiany ceny
        Money discount = item.getDiscountValue() == null ? Money.ZERO : item.getDiscountValue();
        discountVat = vat(discount, quantity, rate, vatFromValue, taxFromGross);
        sellVat = vat(item.getNewPriceAfterDiscount(), quantity, rate, vatFromValue, taxFromGross);
        sellNet = item.getNewPriceAfterDiscount().multiply(quantity).scale(2).subtract(sellVat);
    }

    /** VAT zawarty w kwocie brutto price razy quantity przy stawce rate (w procentach). */
    private static Money vat(Money price, Money quantity, int rate, boolean fromValue, boolean fromGross) {
        Money gross = fromValue ? price.multiply(quantity).scale(2) : price;
        Money hundred = Money.of(100);
        Money withRate = Money.of(100 + rate);
        Money v = fromGross ? gross.multiply(Money.of(rate)).divide(withRate, 2)
                : gross.subtract(gross.multiply(hundred).divide(withRate, 2));
        return fromValue ? v : v.multiply(quantity).scale(2);
    }

    public Money getNet() { return net; }
    public Money getVat() { return vat; }
    public Money getMarkup() { return markup; }
    public Money getDiscountVat() { return discountVat; }
    public Money getSellNet() { return sellNet; }
    public Money getSellVat() { return sellVat; }

    public void setDocId(int v) { item.setDocId(v); }

    /** Zapis pozycji; logger (może być null) dostaje wpis o zapisie. */
    public boolean save(boolean update, DbConnection conn, boolean close, AppLogger logger) {
        boolean existed = item.save(update, conn, close);
        if (logger != null) {
            logger.log(java.util.logging.Level.FINEST, "Zapisano pozycję przeceny DokId=" + item.getDocId() + ", Kolejnosc="
                    + item.get("Kolejnosc"));
        }
        return existed;
    }
}
