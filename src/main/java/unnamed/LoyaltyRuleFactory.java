package unnamed;

/**
 * Reguły lojalnościowe z wierszy reguł dokumentu kasy (RuleExtId - reguła, RuleType - typ reguły, Description,
 * Points - punkty).
 */
class LoyaltyRuleFactory {

    /** Reguła ruleId o kolejności ordinal na dokumencie docId, z kontem lojalnościowym accountId. */
    static LoyaltyRule create(Integer docId, DataRecord row, Integer ruleId, Integer ordinal, Integer accountId) {
        LoyaltyRule rule = new LoyaltyRule();
        rule.setDocId(docId);
        rule.setRuleId(ruleId);
        rule.setOrdinal(ordinal);
        rule.setAccountId(accountId);
        rule.setRuleType(row.hasValue("RuleType") ? row.getInt("RuleType") : Integer.valueOf(0));
        rule.setText(row.hasValue("Description") ? row.getString("Description") : null);
        return rule;
    }

    /** Reguła punktowa paragonu (naliczenie punktów na konto), reguła z pozycji lineNumber. */
    static LoyaltyRule createPointsRule(Integer docId, DataRecord row, int lineNumber, int ordinal, Integer accountId, DateTimeValue date) {
        LoyaltyRule rule = create(docId, row, ruleId(row, lineNumber), Integer.valueOf(ordinal), accountId);
        rule.setPoints(LoyaltyRuleUtils.readPoints(row));
        return rule;
    }

    /** Reguła rabatowa paragonu z punktami naliczonymi w dniu date. */
    static LoyaltyRule createRule(Integer docId, DataRecord row, Integer lineNumber, Integer ordinal, Integer accountId, DateTimeValue date) {
        LoyaltyRule rule = createRule(docId, row, lineNumber, ordinal, accountId);
        rule.setPoints(LoyaltyRuleUtils.readPoints(row));
        return rule;
    }

    /** Reguła rabatowa paragonu (bez punktów). */
    static LoyaltyRule createRule(Integer docId, DataRecord row, Integer lineNumber, Integer ordinal, Integer accountId) {
        return create(docId, row, ruleId(row, lineNumber.intValue()), ordinal, accountId);
    }

    private static Integer ruleId(DataRecord row, int lineNumber) {
        return row.hasValue("RuleExtId") ? Integer.valueOf(row.getString("RuleExtId").trim()) : Integer.valueOf(lineNumber);
    }
}
