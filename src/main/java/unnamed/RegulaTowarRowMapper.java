/*
 * Maps rows of the RegulaTowar query that also selects the product code into seven typed values.
 * mapColumns declares the column layout by position, and mapRow uses that layout to convert each
 * raw row, leaving optional columns null when absent or empty.
 */
package unnamed;

/** mapowanie wierszy zapytania RegulaTowar z kodem towaru */
class RegulaTowarRowMapper implements QueryOptions {

	@Override
	public ColumnMap mapColumns(ColumnMap col) {
		ColumnMap result=DbValues.newColumnMap();
		result.addColumn("RegulaId",0,JsonType.INTEGER);
		result.addColumn("TowId",1,JsonType.INTEGER);
		result.addColumn("Ilosc",2,JsonType.BIGDECIMAL);
		result.addColumn("Cena",3,JsonType.BIGDECIMAL);
		result.addColumn("Parametr",4,JsonType.INTEGER);
		result.addColumn("Znaczenie",5,JsonType.INTEGER);
		result.addColumn("Kod",6,JsonType.STRING);
		return result;
	}
	@Override
	public Object[] mapRow(ColumnMap col, Object[] values){
		// Slots for absent or null optional columns remain null in the returned array.
		Object[] result=new Object[7];
		// RegulaId and TowId are converted without a null check, so a null in either throws
		// NullPointerException from toString.
		result[0]=Money.parse(values[col.getColumn("RegulaId").getIndex()].toString()).toInteger();
		result[1]=Money.parse(values[col.getColumn("TowId").getIndex()].toString()).toInteger();
		// Each optional column is converted only when the layout has it and its value is not null;
		// numbers go through text into Money before becoming a BigDecimal or an integer.
		if (col.getColumn("Ilosc")!=null && values[col.getColumn("Ilosc").getIndex()]!=null)
			result[2]=Money.parse(values[col.getColumn("Ilosc").getIndex()].toString()).toBigDecimal();
		if (col.getColumn("Cena")!=null && values[col.getColumn("Cena").getIndex()]!=null)
			result[3]=Money.parse(values[col.getColumn("Cena").getIndex()].toString()).toBigDecimal();
		if (col.getColumn("Parametr")!=null && values[col.getColumn("Parametr").getIndex()]!=null) 
			result[4]=Money.parse(values[col.getColumn("Parametr").getIndex()].toString()).toInteger();
		if (col.getColumn("Znaczenie")!=null && values[col.getColumn("Znaczenie").getIndex()]!=null)
			result[5]=Money.parse(values[col.getColumn("Znaczenie").getIndex()].toString()).toInteger();
		// Kod is kept as text without parsing.
		if (col.getColumn("Kod")!=null && values[col.getColumn("Kod").getIndex()]!=null)
			result[6]=values[col.getColumn("Kod").getIndex()].toString();
		return result;
	}

}
