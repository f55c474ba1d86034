package unnamed;

/**
 * Kolory pól opisu kasy i sklepu na kafelku
 */
enum ShopColorKey {
    POS_APPLICATION_TYPE,
    POS_APPLICATION_VERSION,
    POS_NAME,
    POS_TYPE,
    SHOP_SHORT_NAME,
    STOCK_NAME,
    STOCK_ID,
    SHOP_TYPE
}
