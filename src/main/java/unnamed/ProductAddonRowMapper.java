/*
 * Tells the query layer how to lay out TowDodatek rows for ProductAddon: mapColumns fixes eight
 * column names to positions 0 to 7 with their types, and mapRow copies each raw value into that
 * position.
 */
package unnamed;

class ProductAddonRowMapper implements QueryOptions
{
    @Override
    public ColumnMap mapColumns(ColumnMap actions)
    {
        // The incoming map is not used; the same fixed layout is built on every call.
        ColumnMap columns = DbValues.newColumnMap();
        columns.put("TowId", new ColumnDef(0, JsonType.INTEGER));
        columns.put("Kolejnosc", new ColumnDef(1, JsonType.INTEGER));
        columns.put("DodTowId", new ColumnDef(2, JsonType.INTEGER));
        columns.put("Ilosc", new ColumnDef(3, JsonType.BIGDECIMAL));
        columns.put("Cena", new ColumnDef(4, JsonType.BIGDECIMAL));
        columns.put("Domyslny", new ColumnDef(5, JsonType.INTEGER));
        columns.put("Obowiazkowy", new ColumnDef(6, JsonType.INTEGER));
        columns.put("Param1", new ColumnDef(7, JsonType.INTEGER));
        return columns;
    }

    @Override
    public Object[] mapRow(ColumnMap columns, Object[] rawRow)
    {
        Object[] row = new Object[8];
        // Only TowId and DodTowId pass through DbValues.toInteger; the other six values are copied
        // unchanged from the raw row.
        row[0] = DbValues.toInteger(rawRow[columns.get("TowId").getIndex()]);
        row[1] = rawRow[columns.get("Kolejnosc").getIndex()];
        row[2] = DbValues.toInteger(rawRow[columns.get("DodTowId").getIndex()]);
        row[3] = rawRow[columns.get("Ilosc").getIndex()];
        row[4] = rawRow[columns.get("Cena").getIndex()];
        row[5] = rawRow[columns.get("Domyslny").getIndex()];
        row[6] = rawRow[columns.get("Obowiazkowy").getIndex()];
        row[7] = rawRow[columns.get("Param1").getIndex()];
        return row;
    }
}
