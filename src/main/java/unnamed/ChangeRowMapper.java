/*
 * Declares the five Zmiana columns at positions 0 to 4. Each fetched row becomes a five-value
 * array in that same order, with null ids replaced by zero.
 */
package unnamed;

/**
 * Maps rows of the Zmiana table.
 */
class ChangeRowMapper implements QueryOptions
{
	@Override
	public ColumnMap describeColumns(ColumnMap previous)
	{
		ColumnMap map = ColumnMapFactory.create();

		int columnIndex = 0;
		map.put("Akcja", new ColumnDef(columnIndex++, DataType.INTEGER));
		map.put("Tabela", new ColumnDef(columnIndex++, DataType.INTEGER));
		map.put("Tekst", new ColumnDef(columnIndex++, DataType.STRING));
		map.put("Tabid", new ColumnDef(columnIndex++, DataType.INTEGER));
		map.put("Sklepid", new ColumnDef(columnIndex++, DataType.INTEGER));

		return map;
	}

	@Override
	public Object[] mapRow(ColumnMap map, Object[] columns)
	{
		// A null Tabid yields 0 instead of null, so the fourth output slot always holds an
		// Integer. Sklepid below gets the same treatment.
		int tabId = 0;
		Object tabidValue = columns[map.get("Tabid").getIndex()];
		if (tabidValue != null) {
            tabId = ColumnMapFactory.toInt(tabidValue);
        }

		int sklepId = 0;
		Object sklepidValue = columns[map.get("Sklepid").getIndex()];
		if (sklepidValue != null) {
            sklepId = ColumnMapFactory.toInt(sklepidValue);
        }

		// Output order follows describeColumns: Akcja, Tabela, Tekst, Tabid, Sklepid. The first
		// three are passed through exactly as fetched, nulls included.
		Object[] values = new Object[5];

		int valueIndex = 0;
		values[valueIndex++] = columns[map.get("Akcja").getIndex()];
		values[valueIndex++] = columns[map.get("Tabela").getIndex()];
		values[valueIndex++] = columns[map.get("Tekst").getIndex()];
		values[valueIndex++] = new Integer(tabId);
		values[valueIndex++] = new Integer(sklepId);

		return values;
	}
}
