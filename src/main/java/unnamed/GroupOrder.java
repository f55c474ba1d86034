/*
 * Sort directions, each carrying its Polish display label.
 */
package unnamed;

/**
 * Kierunek sortowania
 */
enum GroupOrder {
    ASC("Rosnąco"),
    DESC("Malejąco");

    final String label;

    GroupOrder(String label) {
        this.label = label;
    }
}
