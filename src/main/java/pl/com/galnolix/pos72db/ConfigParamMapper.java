/*
 * Maps rows of a configuration parameter query into four-element arrays: first the group id
 * resolved through the dictionary lookup, then group, name and value copied without conversion.
 * defineColumns declares this output layout, and mapRow fills it in the same order, finding each
 * input value by column name in the map it receives.
 */
package pl.com.galnolix.pos72db;

import unnamed.ColumnDef;
import unnamed.ColumnMap;
import unnamed.DbValues;
import unnamed.DictionaryLookup;
import unnamed.JsonType;
import unnamed.QueryOptions;

// Wiersz tabeli PosConfigParam: PosGroupId jako referencja, grupa, nazwa i wartość parametru.
class ConfigParamMapper implements QueryOptions {
	private final DictionaryLookup lookup;

	ConfigParamMapper(DictionaryLookup lookup) {
		this.lookup = lookup;
	}

	@Override
	public ColumnMap defineColumns(ColumnMap columns) {
		ColumnMap out = DbValues.newColumnMap();
		out.addColumn("PosGroupId", new ColumnDef(0, JsonType.IDENTIFIER));
		out.addColumn("ParamGroup", new ColumnDef(1, JsonType.STRING));
		out.addColumn("ParamName", new ColumnDef(2, JsonType.STRING));
		out.addColumn("ParamValue", new ColumnDef(3, JsonType.STRING));
		return out;
	}

	@Override
	public Object[] mapRow(ColumnMap columns, Object[] values) {
		Object[] param = new Object[4];
		param[0] = lookup.lookup(DbValues.toInteger(values[columns.getColumn("PosGroupId").getIndex()]));
		param[1] = values[columns.getColumn("ParamGroup").getIndex()];
		param[2] = values[columns.getColumn("ParamName").getIndex()];
		param[3] = values[columns.getColumn("ParamValue").getIndex()];
		return param;
	}
}
