package unnamed;

/**
 * Kierunek układania elementów (ColumnLayout)
 */
enum Orientation {
    /**
     * Horizontal is declared first, so it has ordinal 0.
     */
    Horizontal,
    Vertical
}
