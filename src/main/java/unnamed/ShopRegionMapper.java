/*
 * Maps a shop row into shop id, shop number and country id. The two ids are converted to int, and
 * the shop number is passed through unchanged.
 */
package unnamed;

class ShopRegionMapper implements QueryOptions {

    @Override
    public ColumnMap defineColumns(ColumnMap recordMap) {
        ColumnMap result = DbValues.newColumnMap();
        result.put("SklepId", new ColumnDef(0, JsonType.INTEGER));
        result.put("NrSklepu", new ColumnDef(1, JsonType.INTEGER));
        result.put("KrajId", new ColumnDef(2, JsonType.INTEGER));

        return result;
    }

    @Override
    public Object[] mapRow(ColumnMap columns, Object[] values) {
        Object[] result = new Object[3];
        result[0] = DbValues.toInt(values[columns.get("sklepid").getIndex()]);
        result[1] = values[columns.get("nrsklepu").getIndex()];
        // KrajId defaults to -1 when the column is missing from the map or its value is null. For
        // example, a row with krajid 48 gives 48, and one without it gives -1.
        result[2] = -1;
        if (columns.contains("krajid")) {
            if (values[columns.get("krajid").getIndex()] != null) {
                result[2] = DbValues.toInt(values[columns.get("krajid").getIndex()]);
            }
        }

        return result;
    }

}
