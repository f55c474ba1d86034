/*
 * Declares the four Zasob columns at positions 0 to 3. Each row becomes an array of table number,
 * id, type and path, in that order.
 */
package unnamed;

/**
 * Mapuje encje Zasob z ResultSet.
 */
class ResourceRowMapper implements QueryOptions 
{
	@Override
	public ColumnMap describeColumns(ColumnMap previous)
	{
		ColumnMap map = ColumnMapFactory.create(); 
		map.put("Tabela", new ColumnDef(0, DataType.INTEGER)); 
 		map.put("Id", new ColumnDef(1, DataType.INTEGER));
		map.put("Typ", new ColumnDef(2, DataType.STRING)); 
		map.put("Sciezka", new ColumnDef(3, DataType.STRING));

		return map;
	} 
	@Override
	public Object[] mapRow(ColumnMap map, Object[] columns)
	{
		Object[] values = new Object[4];

		// Tabela and Id are converted through ColumnMapFactory.toInt. Typ and Sciezka pass through
		// as fetched.
		values[0] = ColumnMapFactory.toInt(columns[map.get("Tabela").getIndex()]);
		values[1] = ColumnMapFactory.toInt(columns[map.get("Id").getIndex()]);
		values[2] = columns[map.get("Typ").getIndex()];
		values[3] = columns[map.get("Sciezka").getIndex()];

		return values;
	}
}
