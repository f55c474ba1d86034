/*
 * Turns one configuration row into a six-column discount rule by splitting its ParWartosc text on
 * semicolons; the Koniec column marks a row that ends the sequence.
 */
package unnamed;

import java.math.BigDecimal;

class DiscountRuleMapper implements QueryOptions {
    @Override
    public ColumnMap a(ColumnMap md) {
        ColumnMap response = DbValues.newColumnMap();
        response.put("TypKarty", new ColumnDef(0, JsonType.INTEGER));
        response.put("TypReguly", new ColumnDef(1, JsonType.STRING));
        response.put("IloscDni", new ColumnDef(2, JsonType.INTEGER));
        response.put("ProgWartosci", new ColumnDef(3, JsonType.BIGDECIMAL));
        response.put("Rabat", new ColumnDef(4, JsonType.BIGDECIMAL));
        response.put("Koniec", new ColumnDef(5, JsonType.BOOLEAN));
        return response;
    }

    @Override
    public Object[] a(ColumnMap md, Object[] values) {
        Object result[] = new Object[6];
        String param = ((String)values[md.find("ParWartosc").getIndex()]).trim();
        if(param.length() == 0) { // section is empty - FINISH
            result[0] = new Integer("-1"); result[1] = ""; result[2] = new Integer("0"); result[3] = BigDecimal.ZERO; result[4] = BigDecimal.ZERO;
            result[5] = true;
        } else if(param.split("[;]").length < 5) {
            result[0] = new Integer("-1"); result[1] = ""; result[2] = new Integer("0"); result[3] = BigDecimal.ZERO; result[4] = BigDecimal.ZERO;
            result[5] = false;
        } else {
            String tmp[] = param.split("[;]");
            // Both amounts are stored in hundredths. For example, "1;A;30;15000;500" gives card
            // type 1, rule A, 30 days, threshold 150.00 and discount 5.00. Fields after the fifth
            // are ignored.
            result[0] = new Integer(tmp[0]); result[1] = tmp[1]; result[2] = new Integer(tmp[2]); result[3] = new BigDecimal(tmp[3]).movePointLeft(2); result[4] = new BigDecimal(tmp[4]).movePointLeft(2);
            result[5] = false;
        }
        return result;
    }
}
