package unnamed;

import java.math.BigDecimal;

class DiscountRuleMapper implements QueryOptions {
    @Override
    public ColumnMap a(ColumnMap md) {
        ColumnMap response = DbValues.c();
        response.a("TypKarty", new ColumnDef(0, JsonType.INTEGER));
        response.a("TypReguly", new ColumnDef(1, JsonType.STRING));
        response.a("IloscDni", new ColumnDef(2, JsonType.INTEGER));
        response.a("ProgWartosci", new ColumnDef(3, JsonType.BIGDECIMAL));
        response.a("Rabat", new ColumnDef(4, JsonType.BIGDECIMAL));
        response.a("Koniec", new ColumnDef(5, JsonType.BOOLEAN));
        return response;
    }

    @Override
    public Object[] a(ColumnMap md, Object[] values) {
        Object result[] = new Object[6];
        String param = ((String)values[md.a("ParWartosc").a()]).trim();
        if(param.length() == 0) { // section is empty - FINISH
            result[0] = new Integer("-1"); result[1] = ""; result[2] = new Integer("0"); result[3] = BigDecimal.ZERO; result[4] = BigDecimal.ZERO;
            result[5] = true;
        } else if(param.split("[;]").length < 5) {
            result[0] = new Integer("-1"); result[1] = ""; result[2] = new Integer("0"); result[3] = BigDecimal.ZERO; result[4] = BigDecimal.ZERO;
            result[5] = false;
        } else {
            String tmp[] = param.split("[;]");
            result[0] = new Integer(tmp[0]); result[1] = tmp[1]; result[2] = new Integer(tmp[2]); result[3] = new BigDecimal(tmp[3]).movePointLeft(2); result[4] = new BigDecimal(tmp[4]).movePointLeft(2);
            result[5] = false;
        }
        return result;
    }
}
