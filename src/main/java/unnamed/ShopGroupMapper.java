/*
 * Maps one shop-group database record into the 59-column row layout declared by defineColumns,
 * turning integer flags into Booleans and resolving the group id through the DictionaryLookup
 * given to the constructor. defineColumns gives each output column its position and JSON type,
 * readRow fills an array at those same positions from the first record in the list, and
 * isDifferent compares two rows on the GroupId column only. The positions are hard-coded in both
 * defineColumns and readRow, so the two must be changed together.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.Date;
import java.util.ArrayList;

class ShopGroupMapper implements RecordMapper {

	/**
	 * Lookup used by readRow to turn the raw group id into the identifier value stored at index 0;
	 * it is supplied once by the constructor and never replaced.
	 */
	private DictionaryLookup context = null;
	
	ShopGroupMapper(DictionaryLookup dictionaryContext) {
		context = dictionaryContext;
	}
	
	/**
	 * Ignores keyColumns and builds a new map on each call; each ColumnDef index is the slot
	 * readRow writes for that name, 0 to 58, so a new column needs a new index here, a matching
	 * assignment in readRow and a larger row array.
	 */
	@Override
	public ColumnMap defineColumns(ColumnMap keyColumns) {
        ColumnMap columns = DbValues.newColumnMap();
        // Column 0 holds the identifier returned by the lookup context, not the raw database id.
        columns.put("ShopGroupId", new ColumnDef(0, JsonType.IDENTIFIER));
		// IsDeleted is the inverse of the source IsActive flag, and IsReadOnly at index 2 is a
		// constant false, so neither is copied directly from the record.
		columns.put("IsDeleted", new ColumnDef(1, JsonType.BOOLEAN));
		columns.put("IsReadOnly", new ColumnDef(2, JsonType.BOOLEAN));
		columns.put("Name", new ColumnDef(3, JsonType.STRING));
		columns.put("ExternalId", new ColumnDef(4, JsonType.STRING));
		columns.put("Creation", new ColumnDef(5, JsonType.DATE));
		columns.put("LastUpdate", new ColumnDef(6, JsonType.DATE));
		columns.put("AllowSupplierAddOnShop", new ColumnDef(7, JsonType.BOOLEAN));
		columns.put("AllowReceiverAddOnShop", new ColumnDef(8, JsonType.BOOLEAN));
		columns.put("AllowProducerAddOnShop", new ColumnDef(9, JsonType.BOOLEAN));
		columns.put("AllowOrdinaryClientAddOnShop", new ColumnDef(10, JsonType.BOOLEAN));
		columns.put("AllowShopInChainAddOnShop", new ColumnDef(11, JsonType.BOOLEAN));
		columns.put("AllowSupplierEditOnShop", new ColumnDef(12, JsonType.BOOLEAN));
		columns.put("AllowReceiverEditOnShop", new ColumnDef(13, JsonType.BOOLEAN));
		columns.put("AllowProducerEditOnShop", new ColumnDef(14, JsonType.BOOLEAN));
		columns.put("AllowOrdinaryClientEditOnShop", new ColumnDef(15, JsonType.BOOLEAN));
		columns.put("AllowShopInChainEditOnShop", new ColumnDef(16, JsonType.BOOLEAN));
		// Indexes 17 to 45 hold integers and BigDecimal percentages that readRow copies as they
		// are from the record, null included.
		columns.put("AllowProductWithStandardBarcodeAddOnShop", new ColumnDef(17, JsonType.INTEGER));
		columns.put("AllowProductWithOwnBarcodeAddOnShop", new ColumnDef(18, JsonType.INTEGER));
		columns.put("AllowProductWithWeightBarcodeAddOnShop", new ColumnDef(19, JsonType.INTEGER));
		columns.put("AllowProductWithStandardBarcodeEditOnShop", new ColumnDef(20, JsonType.INTEGER));
		columns.put("AllowProductWithOwnBarcodeEditOnShop", new ColumnDef(21, JsonType.INTEGER));
		columns.put("AllowProductWithWeightBarcodeEditOnShop", new ColumnDef(22, JsonType.INTEGER));
		columns.put("AllowProductWithStandardBarcodeEditSellPriceOnShop", new ColumnDef(23, JsonType.INTEGER));
		// Each MaxPercent column is a BigDecimal placed right after an integer setting, for
		// example index 24 follows index 23 for the standard barcode sell price.
		columns.put("ProductWithStandardBarcodeSellPriceMaxPercent", new ColumnDef(24, JsonType.BIGDECIMAL));
		columns.put("AllowProductWithOwnBarcodeEditSellPriceOnShop", new ColumnDef(25, JsonType.INTEGER));
		columns.put("ProductWithOwnBarcodeSellPriceMaxPercent", new ColumnDef(26, JsonType.BIGDECIMAL));
		columns.put("AllowProductWithWeightBarcodeEditSellPriceOnShop", new ColumnDef(27, JsonType.INTEGER));
		columns.put("ProductWithWeightBarcodeSellPriceMaxPercent", new ColumnDef(28, JsonType.BIGDECIMAL));
		columns.put("AllowProductWithStandardBarcodeEditBuyPriceOnShop", new ColumnDef(29, JsonType.INTEGER));
		columns.put("ProductWithStandardBarcodeBuyPriceMaxPercent", new ColumnDef(30, JsonType.BIGDECIMAL));
		columns.put("AllowProductWithOwnBarcodeEditBuyPriceOnShop", new ColumnDef(31, JsonType.INTEGER));
		columns.put("ProductWithOwnBarcodeBuyPriceMaxPercent", new ColumnDef(32, JsonType.BIGDECIMAL));
		columns.put("AllowProductWithWeightBarcodeEditBuyPriceOnShop", new ColumnDef(33, JsonType.INTEGER));
		columns.put("ProductWithWeightBarcodeBuyPriceMaxPercent", new ColumnDef(34, JsonType.BIGDECIMAL));
		columns.put("PricePolicyOnShopSellPrice", new ColumnDef(35, JsonType.INTEGER));
		columns.put("PricePolicyOnShopBuyPrice", new ColumnDef(36, JsonType.INTEGER));        
		columns.put("PricePolicyOnShopBuyPriceMaxPercent", new ColumnDef(37, JsonType.BIGDECIMAL));
		columns.put("PricePolicyOnShopBuyContract", new ColumnDef(38, JsonType.INTEGER));
		columns.put("PricePolicyOnShopBuyContractMaxPercent", new ColumnDef(39, JsonType.BIGDECIMAL));
		columns.put("ProductsWithStandardBarcodeCentralImportMode", new ColumnDef(40, JsonType.INTEGER));
		columns.put("ProductsWithOwnBarcodeCentralImportMode", new ColumnDef(41, JsonType.INTEGER));
		columns.put("ProductsWithWeightBarcodeCentralImportMode", new ColumnDef(42, JsonType.INTEGER));
		columns.put("ProductsWithStandardBarcodeShopImportMode", new ColumnDef(43, JsonType.INTEGER));
		columns.put("ProductsWithOwnBarcodeShopImportMode", new ColumnDef(44, JsonType.INTEGER));
		columns.put("ProductsWithWeightBarcodeShopImportMode", new ColumnDef(45, JsonType.INTEGER));
		// Indexes 46 to 57 are Booleans; 46 to 55 come from integer flags where only 1 is true,
		// while 56 and 57 follow their own null rules in readRow.
		columns.put("AllowSupplierImportCentral", new ColumnDef(46, JsonType.BOOLEAN));
		columns.put("AllowReceiverImportCentral", new ColumnDef(47, JsonType.BOOLEAN));
		columns.put("AllowProducerImportCentral", new ColumnDef(48, JsonType.BOOLEAN));
		columns.put("AllowOrdinaryClientImportCentral", new ColumnDef(49, JsonType.BOOLEAN));
		columns.put("AllowShopInChainImportCentral", new ColumnDef(50, JsonType.BOOLEAN));
		columns.put("AllowSupplierImportShop", new ColumnDef(51, JsonType.BOOLEAN));
		columns.put("AllowReceiverImportShop", new ColumnDef(52, JsonType.BOOLEAN));
		columns.put("AllowProducerImportShop", new ColumnDef(53, JsonType.BOOLEAN));        
		columns.put("AllowOrdinaryClientImportShop", new ColumnDef(54, JsonType.BOOLEAN));
		columns.put("AllowShopInChainImportShop", new ColumnDef(55, JsonType.BOOLEAN));    
		columns.put("IsCentralStore", new ColumnDef(56, JsonType.BOOLEAN));    
		columns.put("CreateVatRateChangeDocument", new ColumnDef(57, JsonType.BOOLEAN));
		// The last column, index 58, is null when the record has no date.
		columns.put("VatRateChangeDate", new ColumnDef(58, JsonType.DATE));
        return columns;
	}

	/**
	 * Reports a difference only when the GroupId values of the two rows, after DbValues.toValue,
	 * differ under the != operator; every other column is ignored.
	 */
	@Override
	public boolean isDifferent(ColumnMap dbColumns, Object[] oldrow, Object[] newrow) {
		boolean result = false;
		// The key is located by the name GroupId in dbColumns, the source layout, not in the
		// output layout built by defineColumns.
		ColumnIndex rowIndex = dbColumns.get("GroupId");
		if (DbValues.toValue(oldrow[rowIndex.getIndex()]) != DbValues.toValue(newrow[rowIndex.getIndex()])) result = true;
		return result;
	}
	
	/**
	 * Reads only the first element of records, an Object[] in source column order, and finds each
	 * source position by name through dbColumns; an empty list throws IndexOutOfBoundsException
	 * before any column is read.
	 */
	@Override
	public Object[] readRow(ColumnMap dbColumns, ArrayList records) {
        // 59 slots, one for each column declared in defineColumns, indexes 0 to 58.
        Object[] row = new Object[59];
        // The GroupId value is converted by DbValues.toId and then resolved by the lookup context,
        // so index 0 holds the lookup result.
        row[0] = context.lookup(DbValues.toId(((Object[])records.get(0))[dbColumns.get("GroupId").getIndex()]));        
        // The flag is inverted: IsActive 1 gives IsDeleted false and any other integer, such as 0,
        // gives true; a null IsActive throws NullPointerException when unboxed.
        row[1] = (((Integer)((Object[])records.get(0))[dbColumns.get("IsActive").getIndex()]).intValue() == 1) ? new Boolean(false) : new Boolean(true);
        // IsReadOnly is not read from the record and is always false here.
        row[2] = new Boolean(false);
        // A null Name becomes an empty string; otherwise its toString value is used.
        String name = "";
        if (((Object[])records.get(0))[dbColumns.get("Name").getIndex()] != null ) {
        	name = ((Object[])records.get(0))[dbColumns.get("Name").getIndex()].toString();
        }
        row[3] = name;
        // A null ExternalId also becomes an empty string, and a non-null value must be a String
        // for the cast to succeed.
        if (((Object[])records.get(0))[dbColumns.get("ExternalId").getIndex()] != null ) {
            row[4] = (String)((Object[])records.get(0))[dbColumns.get("ExternalId").getIndex()];
        } else {
            row[4] = "";
        }
        // The source names here are CREATION and LASTUPDATE, so dbColumns must hold those exact
        // keys; a null date passes through as null.
        row[5] = (Date)((Object[])records.get(0))[dbColumns.get("CREATION").getIndex()];
        row[6] = (Date)((Object[])records.get(0))[dbColumns.get("LASTUPDATE").getIndex()];
        
        // Flags 7 to 16 map 1 to true and any other integer to false, so 2 gives false; a null
        // value throws NullPointerException when unboxed.
        row[7] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowSupplierAddOnShop").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[8] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowReceiverAddOnShop").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[9] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowProducerAddOnShop").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[10] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowOrdinaryClientAddOnShop").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[11] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowShopInChainAddOnShop").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[12] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowSupplierEditOnShop").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[13] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowReceiverEditOnShop").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[14] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowProducerEditOnShop").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[15] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowOrdinaryClientEditOnShop").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[16] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowShopInChainEditOnShop").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        // Values 17 to 45 are cast, not converted, so each source value must already be an Integer
        // or BigDecimal matching its declared type; null passes through unchanged.
        row[17] = (Integer)((Object[])records.get(0))[dbColumns.get("AllowProductWithStandardBarcodeAddOnShop").getIndex()];
        row[18] = (Integer)((Object[])records.get(0))[dbColumns.get("AllowProductWithOwnBarcodeAddOnShop").getIndex()];
        row[19] = (Integer)((Object[])records.get(0))[dbColumns.get("AllowProductWithWeightBarcodeAddOnShop").getIndex()];
        row[20] = (Integer)((Object[])records.get(0))[dbColumns.get("AllowProductWithStandardBarcodeEditOnShop").getIndex()];
        row[21] = (Integer)((Object[])records.get(0))[dbColumns.get("AllowProductWithOwnBarcodeEditOnShop").getIndex()];
        row[22] = (Integer)((Object[])records.get(0))[dbColumns.get("AllowProductWithWeightBarcodeEditOnShop").getIndex()];
        row[23] = (Integer)((Object[])records.get(0))[dbColumns.get("AllowProductWithStandardBarcodeEditSellPriceOnShop").getIndex()];
        row[24] = (BigDecimal)((Object[])records.get(0))[dbColumns.get("ProductWithStandardBarcodeSellPriceMaxPercent").getIndex()];
        row[25] = (Integer)((Object[])records.get(0))[dbColumns.get("AllowProductWithOwnBarcodeEditSellPriceOnShop").getIndex()];
        row[26] = (BigDecimal)((Object[])records.get(0))[dbColumns.get("ProductWithOwnBarcodeSellPriceMaxPercent").getIndex()];
        row[27] = (Integer)((Object[])records.get(0))[dbColumns.get("AllowProductWithWeightBarcodeEditSellPriceOnShop").getIndex()];
        row[28] = (BigDecimal)((Object[])records.get(0))[dbColumns.get("ProductWithWeightBarcodeSellPriceMaxPercent").getIndex()];
        row[29] = (Integer)((Object[])records.get(0))[dbColumns.get("AllowProductWithStandardBarcodeEditBuyPriceOnShop").getIndex()];
        row[30] = (BigDecimal)((Object[])records.get(0))[dbColumns.get("ProductWithStandardBarcodeBuyPriceMaxPercent").getIndex()];
        row[31] = (Integer)((Object[])records.get(0))[dbColumns.get("AllowProductWithOwnBarcodeEditBuyPriceOnShop").getIndex()];
        row[32] = (BigDecimal)((Object[])records.get(0))[dbColumns.get("ProductWithOwnBarcodeBuyPriceMaxPercent").getIndex()];
        row[33] = (Integer)((Object[])records.get(0))[dbColumns.get("AllowProductWithWeightBarcodeEditBuyPriceOnShop").getIndex()];
        row[34] = (BigDecimal)((Object[])records.get(0))[dbColumns.get("ProductWithWeightBarcodeBuyPriceMaxPercent").getIndex()];
        // Price policy settings 35 to 39 and import modes 40 to 45 are copied with the same casts,
        // so their meaning is left to whatever reads the row.
        row[35] = (Integer)((Object[])records.get(0))[dbColumns.get("PricePolicyOnShopSellPrice").getIndex()];
        row[36] = (Integer)((Object[])records.get(0))[dbColumns.get("PricePolicyOnShopBuyPrice").getIndex()];
        row[37] = (BigDecimal)((Object[])records.get(0))[dbColumns.get("PricePolicyOnShopBuyPriceMaxPercent").getIndex()];
        row[38] = (Integer)((Object[])records.get(0))[dbColumns.get("PricePolicyOnShopBuyContract").getIndex()];
        row[39] = (BigDecimal)((Object[])records.get(0))[dbColumns.get("PricePolicyOnShopBuyContractMaxPercent").getIndex()];
        row[40] = (Integer)((Object[])records.get(0))[dbColumns.get("ProductsWithStandardBarcodeCentralImportMode").getIndex()];
        row[41] = (Integer)((Object[])records.get(0))[dbColumns.get("ProductsWithOwnBarcodeCentralImportMode").getIndex()];
        row[42] = (Integer)((Object[])records.get(0))[dbColumns.get("ProductsWithWeightBarcodeCentralImportMode").getIndex()];
        row[43] = (Integer)((Object[])records.get(0))[dbColumns.get("ProductsWithStandardBarcodeShopImportMode").getIndex()];        
        row[44] = (Integer)((Object[])records.get(0))[dbColumns.get("ProductsWithOwnBarcodeShopImportMode").getIndex()];
        row[45] = (Integer)((Object[])records.get(0))[dbColumns.get("ProductsWithWeightBarcodeShopImportMode").getIndex()];
        // Import flags 46 to 55 follow the same rule as flags 7 to 16: only 1 is true.
        row[46] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowSupplierImportCentral").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[47] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowReceiverImportCentral").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[48] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowProducerImportCentral").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[49] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowOrdinaryClientImportCentral").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[50] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowShopInChainImportCentral").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[51] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowSupplierImportShop").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[52] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowReceiverImportShop").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[53] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowProducerImportShop").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[54] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowOrdinaryClientImportShop").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        row[55] = (((Integer)((Object[])records.get(0))[dbColumns.get("AllowShopInChainImportShop").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        // IsCentralStore is turned into text and parsed by Money.parse; a result with signum 0
        // gives false, any other sign gives true, and a null value gives false without parsing.
        if (((Object[])records.get(0))[dbColumns.get("IsCentralStore").getIndex()] != null) {
           row[56] = (Money.parse(((Object[])records.get(0))[dbColumns.get("IsCentralStore").getIndex()].toString()).signum() == 0) ? new Boolean(false) : new Boolean(true);
        } else {
            row[56] = new Boolean(false);
        }
        // Unlike the other flags, a null CreateVatRateChangeDocument defaults to true; a value of
        // 1 is true and any other integer is false.
        if (((Object[])records.get(0))[dbColumns.get("CreateVatRateChangeDocument").getIndex()] == null) {
            row[57] = new Boolean(true);
        } else {
            row[57] = (((Integer)((Object[])records.get(0))[dbColumns.get("CreateVatRateChangeDocument").getIndex()]).intValue() == 1) ? new Boolean(true) : new Boolean(false);
        }
        // VatRateChangeDate stays null when absent; otherwise it must be a Date for the cast to
        // succeed.
        if (((Object[])records.get(0))[dbColumns.get("VatRateChangeDate").getIndex()] == null) {
            row[58] = null;
        } else {
            row[58] = (Date)((Object[])records.get(0))[dbColumns.get("VatRateChangeDate").getIndex()];
        }
		// The returned array is new on each call, though values such as Dates are the same objects
		// found in the source record.
		return row;
	}

}
