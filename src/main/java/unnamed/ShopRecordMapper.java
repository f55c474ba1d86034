/*
 * Maps the raw rows of one shop, one row per category assignment, into the 17-value record laid
 * out by defineColumns. Scalar values are read from the first row, while every row can add to the
 * Categories table. Identifiers are resolved through the DictionaryLookup given at construction.
 * Several source columns, such as IsActive, the category ids and CzasImportuKK, are looked up by
 * their own names in the incoming ColumnMap. isDifferent decides whether a shop changed by ShopId
 * alone.
 */
package unnamed;

import java.util.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class ShopRecordMapper implements RecordMapper {
	/**
	 * Turns raw identifiers, and category value/category pairs, into lookup objects for the output
	 * record.
	 */
	DictionaryLookup source;

	ShopRecordMapper(DictionaryLookup source) {
		this.source = source;
	}

	@Override
	public ColumnMap defineColumns(ColumnMap references) {
		// Output layout: each index here must match the slot mapRow fills, for example Categories
		// at 8 and ShopType at 16, giving 17 slots in all.
		ColumnMap out = DbValues.newColumnMap();
		out.addColumn("ShopId", new ColumnDef(0, JsonType.IDENTIFIER));
		out.addColumn("IsDeleted", new ColumnDef(1, JsonType.BOOLEAN));
		out.addColumn("Name", new ColumnDef(2, JsonType.STRING));
		out.addColumn("ShortName", new ColumnDef(3, JsonType.STRING));
		out.addColumn("NIP", new ColumnDef(4, JsonType.STRING));
		out.addColumn("Number", new ColumnDef(5, JsonType.INTEGER));
		out.addColumn("Creation", new ColumnDef(6, JsonType.DATE));
		out.addColumn("LastUpdate", new ColumnDef(7, JsonType.DATE));
		out.addColumn("Categories", new ColumnDef(8, JsonType.TABLE));
		out.addColumn("GroupId", new ColumnDef(9, JsonType.IDENTIFIER));
		out.addColumn("Import", new ColumnDef(10, JsonType.DATE));
		out.addColumn("Export", new ColumnDef(11, JsonType.DATE));
		out.addColumn("LastConfirmedExport", new ColumnDef(12, JsonType.DATE));
		out.addColumn("SerialNo", new ColumnDef(13, JsonType.STRING));
		out.addColumn("CustomerId", new ColumnDef(14, JsonType.IDENTIFIER));
		out.addColumn("IsCentralStore", new ColumnDef(15, JsonType.BOOLEAN));
		out.addColumn("ShopType", new ColumnDef(16, JsonType.INTEGER));
		return out;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object[] mapRow(ColumnMap columns, ArrayList data) {

		// data must hold at least one row, because row 0 supplies every scalar slot.
		Object[] one = new Object[17];
		one[0] = source.lookup(
				DbValues.toValue(((Object[]) data.get(0))[columns.getColumn("ShopId").getIndex()]));
		// IsDeleted comes from the numeric IsActive value: zero means deleted (true), any other
		// number such as 1 gives false, and a missing value also gives true.
		if (((Object[]) data.get(0))[columns.getColumn("IsActive").getIndex()] != null) {
			one[1] = Money.parse(((Object[]) data.get(0))[columns.getColumn("IsActive").getIndex()]
					.toString()).signum() == 0 ? new Boolean(true) : new Boolean(false);
		} else {
			one[1] = new Boolean(true);
		}
		one[2] = (String) ((Object[]) data.get(0))[columns.getColumn("Name").getIndex()];
		one[3] = (String) ((Object[]) data.get(0))[columns.getColumn("ShortName").getIndex()];
		one[4] = (String) ((Object[]) data.get(0))[columns.getColumn("NIP").getIndex()];
		one[5] = (Integer) ((Object[]) data.get(0))[columns.getColumn("Number").getIndex()];
		one[6] = (Date) ((Object[]) data.get(0))[columns.getColumn("Creation").getIndex()];
		one[7] = (Date) ((Object[]) data.get(0))[columns.getColumn("LastUpdate").getIndex()];
		// Categories become a table of structures, each holding a CatVal and a Cat lookup.
		JsonArray tab = new JsonArray(JsonType.STRUCT);
		ResultMap e;
		Map res = new HashMap();
		for (int i = 0; i < data.size(); i=i+1) {
			e = new ResultMap();
			// A row missing either category id adds nothing, so a shop with no categories gets an
			// empty table.
			if (((Object[]) data.get(i))[columns.getColumn("categoryId").getIndex()] != null
					&& ((Object[]) data.get(i))[columns.getColumn("categoryValueId")
							.getIndex()] != null) {
				e.put("CatVal",
						source.lookup(DbValues.toValue(((Object[]) data.get(i))[columns
								.getColumn("CategoryValueId").getIndex()]),
								DbValues.toValue(((Object[]) data.get(i))[columns
										.getColumn("CategoryId").getIndex()])));
				e.put("Cat",
						source.lookup(DbValues.toValue(
								((Object[]) data.get(i))[columns.getColumn("categoryId").getIndex()])));
				// Entries are collected in a HashMap keyed by a string built from the CatVal
				// lookup, so rows yielding the same key keep only the last entry, and the table's
				// order follows the map rather than the rows.
				res.put(e.get("CatVal").toString() + e.get("CatVal").toString(), e);
			}

		}
		for (Object z : res.keySet()) {
			tab.add(res.get(z));
		}
		one[8] = tab;
		// The GroupId, Import, Export and LastConfirmedExport slots stay null when their source
		// value is null.
		if (((Object[]) data.get(0))[columns.getColumn("GroupId").getIndex()] != null) {
			one[9] = source.lookup(
					DbValues.toValue(((Object[]) data.get(0))[columns.getColumn("GroupId").getIndex()]));
		}
		if (((Object[]) data.get(0))[columns.getColumn("CzasImportuKK").getIndex()] != null) {
			one[10] = (Date) ((Object[]) data.get(0))[columns.getColumn("CzasImportuKK").getIndex()];
		}
		if (((Object[]) data.get(0))[columns.getColumn("CzasEksportuKK").getIndex()] != null) {
			one[11] = (Date) ((Object[]) data.get(0))[columns.getColumn("CzasEksportuKK").getIndex()];
		}
		if (((Object[]) data.get(0))[columns.getColumn("CzasPotwEksportuKK").getIndex()] != null) {
			one[12] = (Date) ((Object[]) data.get(0))[columns.getColumn("CzasPotwEksportuKK").getIndex()];
		}
		one[13] = (String) ((Object[]) data.get(0))[columns.getColumn("SerialNo").getIndex()];
		// A missing CustomerId still gets a value, taken from the no-argument lookup.
		if (((Object[]) data.get(0))[columns.getColumn("CustomerId").getIndex()] != null) {
			one[14] = source.lookup(
					DbValues.toValue(((Object[]) data.get(0))[columns.getColumn("CustomerId").getIndex()]));
		} else
			one[14] = source.lookup();
		
		// IsCentralStore has the opposite sense to IsDeleted: a nonzero value gives true, while
		// zero or null gives false.
		if (((Object[]) data.get(0))[columns.getColumn("IsCentralStore").getIndex()] != null) {
			one[15] = Money.parse(((Object[]) data.get(0))[columns.getColumn("IsCentralStore").getIndex()]
					.toString()).signum() == 0 ? new Boolean(false) : new Boolean(true);
		} else {
			one[15] = new Boolean(false);
		}
		// A null ShopType defaults to 0.
		if (((Object[]) data.get(0))[columns.getColumn("ShopType").getIndex()] != null) {
			one[16] = (Integer) ((Object[]) data.get(0))[columns.getColumn("ShopType").getIndex()];
		} else
			one[16] = 0;


		return one;
	}

	@Override
	public boolean isDifferent(ColumnMap columns, Object[] oldData, Object[] newData) {
		// Only ShopId is compared; changes to any other column don't make the rows count as
		// different.
		ColumnIndex col=columns.getColumn("ShopId");
		if (DbValues.toValue(oldData[col.getIndex()])!= DbValues.toValue(newData[col.getIndex()])){
			return true;
		}else return false;
		
	}

}
