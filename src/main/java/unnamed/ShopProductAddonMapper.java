/*
 * Tells the query layer where the nine SklepTowDodatek columns sit and how to turn a raw row into
 * the value array used for ShopProductAddon records.
 */
package unnamed;

class ShopProductAddonMapper implements QueryOptions {

    public ShopProductAddonMapper() {
    }

    @Override
    public ColumnMap mapColumns(ColumnMap selectFields) {
        ColumnMap columnMap = DbValues.newColumnMap();
        columnMap.put("SklepId", new ColumnDef(0, JsonType.INTEGER));
        columnMap.put("SklepTowId", new ColumnDef(1, JsonType.INTEGER));
        columnMap.put("Kolejnosc", new ColumnDef(2, JsonType.INTEGER));
        columnMap.put("DodSklepTowId", new ColumnDef(3, JsonType.INTEGER));
        columnMap.put("Ilosc", new ColumnDef(4, JsonType.BIGDECIMAL));
        columnMap.put("Cena", new ColumnDef(5, JsonType.BIGDECIMAL));
        columnMap.put("Domyslny", new ColumnDef(6, JsonType.INTEGER));
        columnMap.put("Obowiazkowy", new ColumnDef(7, JsonType.INTEGER));
        columnMap.put("Param1", new ColumnDef(8, JsonType.INTEGER));
        return columnMap;
    }
    
    @Override
    public Object[] mapRow(ColumnMap columns, Object[] values) {
        Object[] retValues = new Object[9];
        retValues[0] = DbValues.toInteger(values[columns.get("SklepId").getIndex()]);
        retValues[1] = DbValues.toInteger(values[columns.get("SklepTowId").getIndex()]);
        retValues[2] = values[columns.get("Kolejnosc").getIndex()];
        retValues[3] = DbValues.toInteger(values[columns.get("DodSklepTowId").getIndex()]);
        retValues[4] = values[columns.get("Ilosc").getIndex()];
        retValues[5] = values[columns.get("Cena").getIndex()];
        retValues[6] = values[columns.get("Domyslny").getIndex()];
        retValues[7] = values[columns.get("Obowiazkowy").getIndex()];
        retValues[8] = values[columns.get("Param1").getIndex()];
        return retValues;
    }
}
