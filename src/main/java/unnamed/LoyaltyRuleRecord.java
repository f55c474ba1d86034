/*
 * Copies a document loyalty rule onto a receipt as a RegulaPar row and keeps a list of the receipt
 * positions the rule covers. Rows are built by fromRule, and callers attach positions through
 * setPositions.
 */
package unnamed;

import java.util.ArrayList;

/** Reguła lojalnościowa zastosowana na paragonie (tabela RegulaPar) z pozycjami paragonu, których dotyczy. */
class LoyaltyRuleRecord extends TableEntity {

    /**
     * Starts as an empty list and is not filled by fromRule, so a record has no positions until
     * setPositions is called.
     */
    private ArrayList positions = new ArrayList();

    LoyaltyRuleRecord() {
        super("RegulaPar", new String[] {"ParId", "RegulaId", "Kolejnosc"}, false, null);
    }

    /** Reguła paragonu parId z reguły zastosowanej na dokumencie. */
    static LoyaltyRuleRecord fromRule(Integer parId, LoyaltyRule rule) {
        // Every column of the rule except DokId is copied, and the receipt id takes its place in
        // the key. Wartosc comes from getPoints, so it is zero rather than null when the rule has
        // no points.
        LoyaltyRuleRecord record = new LoyaltyRuleRecord();
        record.setParId(parId);
        record.set("RegulaId", rule.getRuleId());
        record.set("Kolejnosc", rule.getOrdinal());
        record.set("KontoId", rule.getAccountId());
        record.set("TypReguly", rule.getRuleType());
        record.set("Wartosc", rule.getPoints());
        record.set("Tekst", rule.getText());
        return record;
    }

    void setParId(Integer parId) { set("ParId", parId); }
    Integer getRegulaId() { return intOf("RegulaId"); }
    Integer getKolejnosc() { return intOf("Kolejnosc"); }
    ArrayList getPositions() { return positions; }
    /**
     * Stores the list that is passed in, and getPositions hands out that same list, so changes
     * made through either reference are visible through the other.
     */
    void setPositions(ArrayList positions) { this.positions = positions; }
}
