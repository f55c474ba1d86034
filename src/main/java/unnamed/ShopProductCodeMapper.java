/*
 * Describes a two-column layout, SklepTowId at 0 and Kolejnosc at 1, for reading SklepTowKod rows.
 */
package unnamed;

class ShopProductCodeMapper implements QueryOptions {

  public ShopProductCodeMapper() {
  }

  @Override
  public ColumnMap mapColumns(ColumnMap selectFields) {
    ColumnMap columnMap = DbValues.newColumnMap();
    columnMap.put("SklepTowId", new ColumnDef(0, JsonType.INTEGER));
    columnMap.put("Kolejnosc", new ColumnDef(1, JsonType.INTEGER));
    return columnMap;
  }

  @Override
  public Object[] mapRow(ColumnMap columns, Object[] values) {
      Object[] retValues = new Object[2];
      retValues[0] = DbValues.toInteger(values[columns.get("SklepTowId").getIndex()]);
      retValues[1] = values[columns.get("Kolejnosc").getIndex()];
      return retValues;
  }
}
