/*
 * Turns Konfig rows that hold a packed card format into rows with one column per lettered part.
 * ParNazwa becomes the leading CardFormatExtId column.
 */
package unnamed;

// Format karty klienta z Konfig: ParWartosc "A:nazwa|B:maska|C:kod|D:rabat|E:prefiks|F:data|G:typ kodu|H:kontrola".
class CardFormatRowMapper implements QueryOptions {

    /**
     * The position in this array is the letter's offset from 'A'. Position 6 (letter G, CodeType)
     * is the only integer column, in both mapColumns and mapRow.
     */
    private static final String[] NAMES = {"Name", "Mask", "Code", "Discount", "Prefix", "Date", "CodeType", "Control"};

    @Override
    public ColumnMap mapColumns(ColumnMap source) {
        ColumnMap columns = DbValues.newColumnMap();
        columns.put("CardFormatExtId", new ColumnDef(0, JsonType.STRING));
        for (int i = 0; i < NAMES.length; i++) {
            columns.put(NAMES[i], new ColumnDef(i + 1, i == 6 ? JsonType.INTEGER : JsonType.STRING));
        }
        return columns;
    }

    @Override
    public Object[] mapRow(ColumnMap source, Object[] row) {
        Object[] result = new Object[NAMES.length + 1];
        result[0] = row[source.get("ParNazwa").getIndex()];
        String value = (String) row[source.get("ParWartosc").getIndex()];
        for (String part : (value == null ? "" : value).split("[|]")) {
            // Parts not shaped like "X:..." get -1 and are skipped, and so are letters past H. For
            // example, "G:3" gives i = 6 and stores Integer 3 in result[7], while "Z:x" gives 25
            // and is ignored. Letters that are absent stay null, and if a letter repeats, the
            // later part wins.
            int i = part.length() > 1 && part.charAt(1) == ':' ? part.charAt(0) - 'A' : -1;
            if (i >= 0 && i < NAMES.length) {
                result[i + 1] = i == 6 ? (Object) DbValues.toInteger(part.substring(2)) : part.substring(2);
            }
        }
        return result;
    }
}
