/*
 * Declares seven item columns at fixed positions 0 to 6. Each row becomes a seven-value array in
 * that order, with numeric values normalized through Money.
 */
package unnamed;

/**
 * Mapuje wiersze z ResultSet.
 */
class ItemRowMapper implements QueryOptions
{
	@Override
	public ColumnMap describeColumns(ColumnMap previous)
	{
		ColumnMap map = ColumnMapFactory.create();
 		map.put("Wzid", new ColumnDef(0, DataType.INTEGER));
		map.put("Nazwa", new ColumnDef(1, DataType.STRING));
 		map.put("Towid", new ColumnDef(2, DataType.INTEGER));
		map.put("IloscPlus", new ColumnDef(3, DataType.BIGDECIMAL));
		map.put("IloscMinus", new ColumnDef(4, DataType.BIGDECIMAL));
 		map.put("Kolejnosc", new ColumnDef(5, DataType.INTEGER));
 		map.put("CenaDet", new ColumnDef(6, DataType.BIGDECIMAL));

		return map;
	}
 
	@Override
	public Object[] mapRow(ColumnMap map, Object[] columns)
	{
		Object[] values = new Object[7];

		// Ids and amounts go through their string form and Money.parse, so any numeric type
		// returned by the driver is accepted. Ids become Integer, and quantities and price become
		// BigDecimal. Because toString is called on them, these columns must not be null.
		// Kolejnosc is cast directly and must already be an Integer or null.
		values[0] = Money.parse(columns[map.get("WzId").getIndex()].toString()).toInteger();
		values[1] = columns[map.get("Nazwa").getIndex()].toString();
		values[2] = Money.parse(columns[map.get("TowId").getIndex()].toString()).toInteger();
		values[3] = Money.parse(columns[map.get("IloscPlus").getIndex()].toString()).toBigDecimal();
		values[4] = Money.parse(columns[map.get("IloscMinus").getIndex()].toString()).toBigDecimal();
 		values[5] = (Integer) columns[map.get("Kolejnosc").getIndex()];
		values[6] = Money.parse(columns[map.get("CenaDet").getIndex()].toString()).toBigDecimal();

		return values;
	}
}
