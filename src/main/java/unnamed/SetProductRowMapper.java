/*
 * Declares six ZestawGastroTowar columns at positions 0 to 5. Each row becomes a six-value array
 * in that order.
 */
package unnamed;

/**
 * Mapuje encje ZestawGastroTowar z ResultSet.
 */
class SetProductRowMapper implements QueryOptions
{
	@Override
	public ColumnMap describeColumns(ColumnMap previous)
	{
		ColumnMap map = ColumnMapFactory.create();
		map.put("ZestawGastroId", new ColumnDef(0, DataType.INTEGER));
		map.put("TowId", new ColumnDef(1, DataType.INTEGER));
		map.put("Kolejny", new ColumnDef(2, DataType.INTEGER));
		map.put("KolejnyTowar", new ColumnDef(3, DataType.INTEGER));
		map.put("Ilosc", new ColumnDef(4, DataType.BIGDECIMAL));
		map.put("Cena", new ColumnDef(5, DataType.BIGDECIMAL));

		return map;
	}

	@Override
	public Object[] mapRow(ColumnMap map, Object[] columns)
	{
		Object[] values = new Object[6];

		// Both ids go through ColumnMapFactory.toInt, while the two ordinals pass through
		// unchanged.
		values[0] = ColumnMapFactory.toInt(columns[map.get("ZestawGastroId").getIndex()]);
		values[1] = ColumnMapFactory.toInt(columns[map.get("TowId").getIndex()]);
		values[2] = columns[map.get("Kolejny").getIndex()];
		values[3] = columns[map.get("KolejnyTowar").getIndex()];
		// Quantity and price are optional. If the column is missing from the map or its value is
		// null, the slot stays null. Otherwise the value is normalized through Money.parse into a
		// BigDecimal.
		if (map.get("Ilosc") != null &&
			columns[map.get("Ilosc").getIndex()] != null)
		{
			values[4] = Money.parse(columns[map.get("Ilosc").getIndex()].toString()).toBigDecimal();
		}
		if (map.get("Cena") != null &&
			columns[map.get("Cena").getIndex()] != null)
		{
			values[5] = Money.parse(columns[map.get("Cena").getIndex()].toString()).toBigDecimal();
		}

		return values;
	}
}
