package unnamed;

/**
 * Domyślny poziom cen sprzedaży odbiorcy (opcje kontrahenta: PozSpHurt, PozSpNoc, PozSpDod).
 */
enum ReceiverTradeLevel {
    NONE(0), WHOLESALE(1), NIGHT(2), ADDITIONAL(3);

    private final int code;

    ReceiverTradeLevel(int code) {
        this.code = code;
    }

    static ReceiverTradeLevel from(int code) {
        for (ReceiverTradeLevel v : values()) {
            if (v.code == code) {
                return v;
            }
        }
        return NONE;
    }
}
