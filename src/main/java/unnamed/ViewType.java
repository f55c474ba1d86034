package unnamed;

/**
 * Widoki panelu statusu: kasy, kasy sklepu, sklepy, sklepy grup, grupy sklepów
 */
enum ViewType {
    POS_ALL,
    POS_FROM_SHOP,
    SHOP_ALL,
    SHOP_FROM_GROUPS,
    SHOP_GROUPS
}
