/*
 * Maps rows of the Pos table into nine-element arrays in the order declared by defineColumns. Two
 * ids are turned into references through the dictionary lookup, number and type go through
 * DbValues.toInteger, and the active flag is inverted into IsDeleted. mapRow finds each input
 * value by name in the column map it receives.
 */
package pl.com.galnolix.pos72db;

import unnamed.ColumnDef;
import unnamed.ColumnMap;
import unnamed.DbConnection;
import unnamed.DbValues;
import unnamed.DictionaryLookup;
import unnamed.JsonType;
import unnamed.QueryOptions;

// Wiersz tabeli Pos jako rekord kasy: PrinterId i PosGroupId jako referencje, IsDeleted = !IsActive.
class PosMapper implements QueryOptions {
	private final DictionaryLookup lookup;

	PosMapper(DictionaryLookup lookup, DbConnection conn) {
		this.lookup = lookup;
	}

	@Override
	public ColumnMap defineColumns(ColumnMap columns) {
		ColumnMap out = DbValues.newColumnMap();
		out.addColumn("PrinterId", new ColumnDef(0, JsonType.IDENTIFIER));
		out.addColumn("PosGroupId", new ColumnDef(1, JsonType.IDENTIFIER));
		out.addColumn("Number", new ColumnDef(2, JsonType.INTEGER));
		out.addColumn("Name", new ColumnDef(3, JsonType.STRING));
		out.addColumn("IsDeleted", new ColumnDef(4, JsonType.BOOLEAN));
		out.addColumn("PosPremiumType", new ColumnDef(5, JsonType.INTEGER));
		out.addColumn("ExternalId", new ColumnDef(6, JsonType.STRING));
		out.addColumn("Creation", new ColumnDef(7, JsonType.DATE));
		out.addColumn("LastUpdate", new ColumnDef(8, JsonType.DATE));
		return out;
	}

	@Override
	public Object[] mapRow(ColumnMap columns, Object[] values) {
		Object[] pos = new Object[9];
		pos[0] = lookup.lookup(DbValues.toInteger(values[columns.getColumn("PosId").getIndex()]));
		pos[1] = lookup.lookup(DbValues.toInteger(values[columns.getColumn("PosGroupId").getIndex()]));
		pos[2] = DbValues.toInteger(values[columns.getColumn("Number").getIndex()]);
		pos[3] = values[columns.getColumn("Name").getIndex()];
		// Inverted, so IsActive true gives IsDeleted false.
		pos[4] = !DbValues.toBoolean(values[columns.getColumn("IsActive").getIndex()]);
		pos[5] = DbValues.toInteger(values[columns.getColumn("Type").getIndex()]);
		// ExternalId, Creation and LastUpdate are copied as read, with no conversion.
		pos[6] = values[columns.getColumn("ExternalId").getIndex()];
		pos[7] = values[columns.getColumn("Creation").getIndex()];
		pos[8] = values[columns.getColumn("LastUpdate").getIndex()];
		return pos;
	}
}
