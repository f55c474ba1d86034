/*
 * Maps a query row to a one-slot row whose only entry is the dokid column as an int.
 */
package unnamed;

class DocIdMapper implements QueryOptions {

    DocIdMapper() {
    }

    @Override
    public ColumnMap defineColumns(ColumnMap recordMap) {
        ColumnMap result = DbValues.newColumnMap();
        result.put("dokid", new ColumnDef(0, JsonType.INTEGER));
        return result;
    }

    @Override
    public Object[] mapRow(ColumnMap columns, Object[] values) {
        Object[] mappedRow = new Object[1];
        // The dokid value is turned into its string form, parsed with Money.parse, and intValue of
        // the result fills slot 0.
        mappedRow[0] = Money.parse(values[columns.get("dokid").getIndex()].toString()).intValue();
        return mappedRow;
    }

}
