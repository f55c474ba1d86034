package unnamed;

/**
 * Rodzaj kafelka: kasa albo sklep
 */
enum TerminalType {
    POS,
    SHOP
}
