/*
 * Holds one loyalty rule applied to a document as a row of table RegulaDok. Typed getters and
 * setters read and write named columns through the inherited set, intOf, textOf and moneyOf, and
 * save stores the row. Rows are built by LoyaltyRuleFactory and copied to receipt rules by
 * LoyaltyRuleRecord.fromRule.
 */
package unnamed;

/**
 * Reguła lojalnościowa (rabatowa albo punktowa) zastosowana na dokumencie (tabela RegulaDok): reguła, kolejność,
 * konto lojalnościowe, typ reguły, wartość (punkty) i opis.
 */
class LoyaltyRule extends TableEntity {

    LoyaltyRule() {
        // The key is DokId, RegulaId and Kolejnosc, so the same rule can appear on one document
        // more than once under different ordinals.
        super("RegulaDok", new String[] {"DokId", "RegulaId", "Kolejnosc"}, false, null);
    }

    void setDocId(Integer docId) { set("DokId", docId); }
    Integer getRuleId() { return intOf("RegulaId"); }
    void setRuleId(Integer ruleId) { set("RegulaId", ruleId); }
    Integer getOrdinal() { return intOf("Kolejnosc"); }
    void setOrdinal(Integer ordinal) { set("Kolejnosc", ordinal); }
    Integer getAccountId() { return intOf("KontoId"); }
    void setAccountId(Integer accountId) { set("KontoId", accountId); }
    Integer getRuleType() { return intOf("TypReguly"); }
    void setRuleType(Integer ruleType) { set("TypReguly", ruleType); }
    String getText() { return textOf("Tekst"); }
    void setText(String text) { set("Tekst", text); }

    /**
     * An empty Wartosc column reads as Money.ZERO, so callers such as LoyaltyRuleRecord.fromRule
     * never receive null points.
     */
    Money getPoints() {
        Money points = moneyOf("Wartosc");
        return points == null ? Money.ZERO : points;
    }

    void setPoints(Money points) { set("Wartosc", points); }

    void save(DbConnection db, boolean close) {
        // Delegates to the inherited save with true as its first argument and passes close through
        // unchanged.
        save(true, db, close);
    }
}
