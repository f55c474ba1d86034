package unnamed;

import java.util.ArrayList;

/** Odczyt punktów i pozycji reguły lojalnościowej z wiersza reguły dokumentu kasy. */
class LoyaltyRuleUtils {

    /** Punkty reguły (Points); brak - zero. */
    static Money readPoints(DataRecord rule) {
        return rule.hasValue("Points") ? Money.of(rule.getDecimal("Points")) : Money.ZERO;
    }

    /**
     * Pozycje dokumentu objęte regułą (Positions: ReceiptItemId - pozycja kasy, Value, Text, Option1, Option2), z regułą
     * (RuleExtId) i jej kolejnością (Ordinal).
     */
    static ArrayList parsePositions(DataRecord rule) {
        ArrayList result = new ArrayList();
        DataRecordList positions = rule.hasValue("Positions") ? rule.getList("Positions") : new JsonArray(JsonType.STRUCT);
        for (int i = 0; i < positions.size(); i++) {
            DataRecord p = (DataRecord) positions.get(i);
            RegulaPozParItem item = new RegulaPozParItem();
            item.setParentId(p.getInt("ReceiptItemId"));
            item.setRegulaId(Integer.valueOf(rule.getString("RuleExtId").trim()));
            item.setKolejnoscRegulaPar(rule.hasValue("Ordinal") ? rule.getInt("Ordinal") : Integer.valueOf(i + 1));
            item.setTekst(p.hasValue("Text") ? p.getString("Text") : null);
            item.setOpcja1(p.hasValue("Option1") ? p.getInt("Option1") : Integer.valueOf(0));
            item.setOpcja2(p.hasValue("Option2") ? p.getInt("Option2") : Integer.valueOf(0));
            item.setWartosc(p.hasValue("Value") ? Money.of(p.getDecimal("Value")) : Money.ZERO);
            result.add(item);
        }
        return result;
    }
}
