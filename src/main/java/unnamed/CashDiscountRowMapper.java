/*
 * Maps Konfig rows named prefix plus a level number into the level number, a discount in percent
 * and a fixed loyalty flag. Rows that do not fit this pattern map to null.
 */
package unnamed;

import java.math.BigDecimal;

// Poziom rabatu z Konfig (ParNazwa: przedrostek i numer poziomu, ParWartosc: rabat jako ułamek) w procentach.
class CashDiscountRowMapper implements QueryOptions {

    /**
     * The same value is written on every row this mapper produces, which is how loyal and regular
     * level lists are told apart.
     */
    private final boolean loyal;
    private final String prefix;

    CashDiscountRowMapper(boolean loyal) {
        this(loyal, "Poziom");
    }

    CashDiscountRowMapper(boolean loyal, String prefix) {
        this.loyal = loyal;
        this.prefix = prefix;
    }

    @Override
    public ColumnMap mapColumns(ColumnMap source) {
        ColumnMap columns = DbValues.newColumnMap();
        columns.put("LevelNumber", new ColumnDef(0, JsonType.INTEGER));
        columns.put("DiscountValue", new ColumnDef(1, JsonType.BIGDECIMAL));
        columns.put("IsLoyal", new ColumnDef(2, JsonType.BOOLEAN));
        return columns;
    }

    @Override
    public Object[] mapRow(ColumnMap source, Object[] row) {
        String name = (String) row[source.get("ParNazwa").getIndex()];
        String value = (String) row[source.get("ParWartosc").getIndex()];
        if (name == null || !name.startsWith(prefix) || value == null || value.trim().length() == 0) {
            return null;
        }
        try {
            // For example, with prefix "Poziom", ParNazwa "Poziom3" and ParWartosc "0.05", the row
            // becomes {3, 5, loyal}. movePointRight(2) turns the fraction into a percentage
            // without any rounding.
            return new Object[] {Integer.valueOf(name.substring(prefix.length())), new BigDecimal(value.trim()).movePointRight(2),
                Boolean.valueOf(loyal)};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
