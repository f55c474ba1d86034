/*
 * Reads and writes the buy and sell price-change settings of the ProductImportToShop section. They
 * are stored as text through a ParamAccessor on ShopGroupConfig keyed by GroupId, and
 * getPriceChanges returns them as integers.
 */
package unnamed;

class PriceChangeSettings {

	private ParamAccessor store;

	PriceChangeSettings(DocumentRef document, DictionaryLookup source,
			DbConnection db) {
		store = new ParamAccessor(document, source, db, "ShopGroupConfig", "GroupId");
	}

	final DataRecord getPriceChanges() {
		
		// If the read fails, the default "0" is kept, so the result holds 0 for that setting.
		String buy="0";
				
		try {
				buy = store.getParameter("ProductImportToShop", "BuyPriceChange");
		}catch (DbException e1) {
			e1.printStackTrace();
		} catch (JsonException e1) {
			e1.printStackTrace();
		}

		String sell="0";
		try {
				sell = store.getParameter("ProductImportToShop", "SellPriceChange");
		}catch (DbException e1) {
			e1.printStackTrace();
		} catch (JsonException e1) {
			e1.printStackTrace();
		}		

		
		ResultMap output = new ResultMap();
		
		try {
			// Text that isn't a whole number, such as "2.5", leaves this key out of the result
			// instead of failing the call.
			output.put("ProductImportToShopBuyPriceChange",	Integer.parseInt(buy));
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		try {
			output.put("ProductImportToShopSellPriceChange", Integer.parseInt(sell));
		}catch (NumberFormatException e) {
			e.printStackTrace();
		}


		return output;
	}

	final void savePriceChanges(DataRecord values) throws DbException, JsonException, DatabaseSyncException {

		// Each value is written as its string form.
		StringBuilder priceChangeBuy = new StringBuilder();
		priceChangeBuy.append(values.getValue("ProductImportToShopBuyPriceChange"));
		StringBuilder priceChangeSell = new StringBuilder();
		priceChangeSell.append(values.getValue("ProductImportToShopSellPriceChange"));

		// Sell is saved before buy; if the first write throws, the second is not attempted.
		store.setParameter("ProductImportToShop", "SellPriceChange",priceChangeSell.toString());
		store.setParameter("ProductImportToShop", "BuyPriceChange", priceChangeBuy.toString());


	}
}
