package unnamed;

/**
 * Nowe dane sklepu (puste pola)
 */
class ShopDataFactory {

    static ShopData create() {
        return new ShopData();
    }
}
