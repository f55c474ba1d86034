/*
 * Maps a product-category row to three int slots, in the order defineColumns declares them.
 */
package unnamed;

class ProductCategoryMapper implements QueryOptions {

    ProductCategoryMapper() {
    }

    @Override
    public ColumnMap defineColumns(ColumnMap recordMap) {
        ColumnMap result = DbValues.newColumnMap();
        result.put("Towid", new ColumnDef(0, JsonType.INTEGER));
        result.put("CategoryId", new ColumnDef(1, JsonType.INTEGER));
        result.put("CategoryValueId", new ColumnDef(2, JsonType.INTEGER));
        return result;
    }

    @Override
    public Object[] mapRow(ColumnMap columns, Object[] values) {
        Object[] result = new Object[3];
        // Slots 0 to 2 take towid, parid and wartosc, each converted with DbValues.toInt. These
        // are the positions declared for Towid, CategoryId and CategoryValueId.
        result[0] = DbValues.toInt(values[columns.get("towid").getIndex()]);
        result[1] = DbValues.toInt(values[columns.get("parid").getIndex()]);
        result[2] = DbValues.toInt(values[columns.get("wartosc").getIndex()]);
        return result;
    }

}
