/*
 * Reduces each query row to a one-value row holding its LastUpdate date, declared as column 0 of
 * the output.
 */
package unnamed;

import java.util.Date;

class LastUpdateKeyMapper implements QueryOptions {

	@Override
	public ColumnMap defineColumns(ColumnMap columns) {
		ColumnMap out = DbValues.newColumnMap();
		out.addColumn("LastUpdate", new ColumnDef(0, JsonType.DATE));
		return out;

	}

	@Override
	public Object[] mapRow(ColumnMap columns, Object[] values) {
		Object[] ret = new Object[1];
		// The value must be a Date or null, or the cast fails.
		ret[0] = (Date) values[columns.getColumn("LastUpdate").getIndex()];
		return ret;
	}

}
