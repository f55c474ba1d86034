/*
 * Builds ParPunkty rows holding points earned on a receipt, keyed by ParId, Typ and Gdzie.
 */
package unnamed;

/** Punkty naliczone na paragonie (tabela ParPunkty: Typ 0, Gdzie - miejsce naliczenia, Kiedy, Kwota - punkty). */
class ParagonPointsLine extends TableEntity {

    ParagonPointsLine() {
        super("ParPunkty", new String[] {"ParId", "Typ", "Gdzie"}, false, null);
        set("Typ", Integer.valueOf(0));
    }

    int getExternalId() { return intOf("Gdzie", 0); }
    void setExternalId(int externalId) { set("Gdzie", Integer.valueOf(externalId)); }

    Money getPoints() {
        Money points = moneyOf("Kwota");
        // A missing Kwota reads as Money.ZERO, so callers can sum points without a null check.
        return points == null ? Money.ZERO : points;
    }

    void setPoints(Money points) { set("Kwota", points); }
    void setParId(int parId) { set("ParId", Integer.valueOf(parId)); }
    void setDate(DateTimeValue date) { set("Kiedy", date); }
}
