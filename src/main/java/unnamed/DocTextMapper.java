/*
 * Maps a TekstDok row into dokid, znaczenie and tekst slots in the order defineColumns declares
 * them, converting both ids to int.
 */
package unnamed;

class DocTextMapper implements QueryOptions {

    @Override
    public ColumnMap defineColumns(ColumnMap recordMap) {
        ColumnMap result = DbValues.newColumnMap();
        result.define("dokid", 0, JsonType.INTEGER);
        result.define("znaczenie", 1, JsonType.INTEGER);
        result.define("tekst", 2, JsonType.STRING);

        return result;
    }

    @Override
    public Object[] mapRow(ColumnMap columns, Object[] values) {
        Object[] result = new Object[3];
        result[0] = DbValues.toInt(values[columns.get("dokid").getIndex()]);
        result[1] = DbValues.toInt(values[columns.get("znaczenie").getIndex()]);
        Object tekst = values[columns.get("tekst").getIndex()];
        // A null tekst becomes an empty string, so the text slot is never null.
        result[2] = tekst != null ? tekst.toString() : "";

        return result;
    }

}
