/*
 * Maps a row to a single slot holding Towid, converted to int with DbValues.toInt.
 */
package unnamed;

class ProductIdMapper implements QueryOptions {

    @Override
    public ColumnMap defineColumns(ColumnMap recordMap) {
        ColumnMap result = DbValues.newColumnMap();
        result.put("Towid", new ColumnDef(0, JsonType.INTEGER));
        return result;
    }

    @Override
    public Object[] mapRow(ColumnMap columns, Object[] values) {
        Object[] result = new Object[1];
        result[0] = DbValues.toInt(values[columns.get("Towid").getIndex()]);
        return result;
    }

}
