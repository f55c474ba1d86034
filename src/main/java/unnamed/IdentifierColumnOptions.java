/*
 * Replaces the result layout with a single IDENTIFIER column at index 0 and turns each source row
 * into a one-element row.
 */
package unnamed;

/**
 * Wynik zapytania z jedną kolumną identyfikatora (IDENTIFIER): wartość zamieniona na DocumentRef słownikiem lookup.
 */
class IdentifierColumnOptions implements QueryOptions {

    private final String column;
    private final DictionaryLookup lookup;

    IdentifierColumnOptions(String column, DictionaryLookup lookup) {
        this.column = column;
        this.lookup = lookup;
    }

    @Override
    public ColumnMap defineColumns(ColumnMap columns) {
        ColumnMap result = DbValues.newColumnMap();
        // The output holds only this column, at index 0, wherever the column sat in the source.
        result.put(column, new ColumnDef(0, JsonType.IDENTIFIER));
        return result;
    }

    @Override
    public Object[] mapRow(ColumnMap columns, Object[] row) {
        // The index comes from the source column map passed in, not from the map built in
        // defineColumns.
        Object value = row[columns.get(column).getIndex()];
        // A null value stays null. Any other value is converted to int before the lookup.
        return new Object[] {value == null ? null : lookup.lookup(DbValues.toInt(value))};
    }
}
