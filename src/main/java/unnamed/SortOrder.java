/*
 * Tile sort keys. Constant names are matched against stored names, and labels are shown in the
 * sort dialog.
 */
package unnamed;

/**
 * Klucz sortowania kafelków
 */
enum SortOrder {
    SHOP_NUMBER("Numer sklepu"),
    POS_NUMBER("Numer kasy"),
    CITY_NAME("Miasto"),
    SHOP_NAME("Nazwa sklepu"),
    POS_NAME("Nazwa kasy");

    final String label;

    SortOrder(String label) {
        this.label = label;
    }
}
