/*
 * Reshapes a query result to a single DATE column named LastUpdate at index 0, so PosDao's
 * existence probes read back only a row's last-update time.
 */
package pl.com.galnolix.pos72db;

import java.util.Date;

import unnamed.ColumnMap;
import unnamed.DataSourceFactory;
import unnamed.DbValues;
import unnamed.QueryOptions;
import unnamed.DataType;

class LastUpdateConverter implements QueryOptions {

	@Override
	public ColumnMap createColumns(ColumnMap columns) {
		ColumnMap cols = DbValues.newColumnMap();
		cols.add("LastUpdate", DataSourceFactory.columnDef(0, DataType.DATE));
		return cols;
	}

	@Override
	public Object[] convertRow(ColumnMap columns, Object[] row) {
		Object[] result = new Object[1];
		// The cast throws ClassCastException if the column holds a non-null value that is not a
		// Date.
		result[0] = ((Date)row[columns.indexOf("LastUpdate").index()]);
		return result;
	}
}
