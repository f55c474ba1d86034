/*
 * Reshapes each Konfig query row into a two-column row with Name at position 0 and Value at
 * position 1.
 */
package unnamed;

// Wiersz Konfig jako para Name (ParNazwa), Value (ParWartosc).
class ParamRowMapper implements QueryOptions {

    @Override
    public ColumnMap mapColumns(ColumnMap source) {
        ColumnMap columns = DbValues.newColumnMap();
        columns.put("Name", new ColumnDef(0, JsonType.STRING));
        columns.put("Value", new ColumnDef(1, JsonType.STRING));
        return columns;
    }

    @Override
    public Object[] mapRow(ColumnMap source, Object[] row) {
        // Source positions are looked up by column name, so the column order of the query does not
        // matter.
        return new Object[] {row[source.get("ParNazwa").getIndex()], row[source.get("ParWartosc").getIndex()]};
    }
}
