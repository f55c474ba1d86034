package unnamed;

/** Domyślna kwota pól cen (zero). */
class MoneyValues {

    static final Money DEFAULT = MoneyUtils.ZERO;
}
