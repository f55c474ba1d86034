/*
 * Immutable fuel entry whose barcode, name and price are set in the constructor and only read back
 * through getters. The constructor does no checks on its arguments.
 */
package unnamed;

/**
 * Paliwo: kod kreskowy, nazwa, cena za litr (zł).
 */
public class Fuel {

    private final String barcode;
    private final String name;
    private final Money price;

    public Fuel(String barcode, String name, Money price) {
        this.barcode = barcode;
        this.name = name;
        this.price = price;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getName() {
        return name;
    }

    public Money getPrice() {
        return price;
    }
}
