/*
 * Builds a shared list of three column descriptors on first request, two marked as keys and one
 * plain, and returns that same list to every later caller.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class SupplierKeyColumns {

	private static ArrayList supplierKeyColumns = null;
	
	public static final List getColumns() {
		if (supplierKeyColumns == null) {
			supplierKeyColumns = new ArrayList();
			supplierKeyColumns.add(QueryHelper.newKeyColumn("CustomerId", SqlType.INTEGER,JsonType.IDENTIFIER));
			supplierKeyColumns.add(QueryHelper.newKeyColumn("ShopId",SqlType.INTEGER,JsonType.IDENTIFIER));
			supplierKeyColumns.add(QueryHelper.newColumn("IsActive", SqlType.BOOLEAN, JsonType.BOOLEAN));
		}				
		return supplierKeyColumns;
	}
}
