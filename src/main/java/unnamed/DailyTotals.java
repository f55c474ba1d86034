package unnamed;

/**
 * Suma dostaw i zwrotów towaru z jednego dnia.
 */
class DailyTotals {

    final int towId;
    final DateTimeValue date;
    Money deliveries = Money.ZERO;
    Money returns = Money.ZERO;

    DailyTotals(int towId, DateTimeValue date) {
        this.towId = towId;
        this.date = date;
    }

    static String key(int towId, DateTimeValue date) {
        return towId + "_" + date.toDbString();
    }
}
