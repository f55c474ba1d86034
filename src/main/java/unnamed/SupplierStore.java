/*
 * Writes supplier rows linking a customer and a product with named-parameter SQL. upsertSupplier
 * probes for a row and then updates it or inserts it as active, while deactivateSupplier sets
 * IsActive to 0 through an update. Both resolve ids through the DictionaryLookup and release the
 * connection at the end only when isSingleRecord is true.
 */
package unnamed;

import java.util.ArrayList;

public class SupplierStore {

	private static String selectSupplierSql() {		
		return "SELECT * FROM Supplier WHERE CustomerId=:CustomerId AND ProductId=:ProductId";		
	}
	
	private static String insertSupplierSql() {		
		// Both timestamps come from the database clock at insert time.
		return "INSERT INTO Supplier(CustomerId,ProductId,IsActive,LastUpdate,Creation) Values (:CustomerId,:ProductId,:IsActive,getDate(),getdate())";		
	}	
	
	private static String updateSupplierSql() {		
		return "Update Supplier SET IsActive=:IsActive,LastUpdate=GetDate() WHERE CustomerId=:CustomerId AND ProductId=:ProductId";
	}
	
	public static void upsertSupplier(DocumentRef customer, DocumentRef product, DictionaryLookup context, DbConnection connection, boolean isSingleRecord) throws DbException {
		try {
			// an existing record is updated, a missing one inserted
			boolean supplierFound = true;
			// The probe result is not read: the row counts as found unless the select throws
			// DbException, in which case the insert branch runs.
			try {
				ArrayList params = DbUtil.newParamList();
				params.add(DbUtil.newParam("ProductId", context.getId(product))); //$NON-NLS-1$
				params.add(DbUtil.newParam("CustomerId", context.getId(customer))); //$NON-NLS-1$
				DbUtil.executeQuery(connection, selectSupplierSql(),params,null,"", false);
			} catch (DbException e) {
				supplierFound=false;
			}
				
			if (supplierFound) {
					ArrayList params = DbUtil.newParamList();
					params.add(DbUtil.newParam("ProductId", context.getId(product))); //$NON-NLS-1$
					params.add(DbUtil.newParam("CustomerId", context.getId(customer))); //$NON-NLS-1$
					params.add(DbUtil.newParam("IsActive", 1)); //$NON-NLS-1$
					DbUtil.execute(connection, updateSupplierSql(), params, "",isSingleRecord );
			} else {
			
					ArrayList params = DbUtil.newParamList();
					params.add(DbUtil.newParam("ProductId", context.getId(product))); //$NON-NLS-1$
					params.add(DbUtil.newParam("CustomerId", context.getId(customer))); //$NON-NLS-1$
					params.add(DbUtil.newParam("IsActive", 1)); //$NON-NLS-1$
					DbUtil.execute(connection, insertSupplierSql(), params, "",isSingleRecord); 
			}
		} finally {
			// When isSingleRecord is false the connection stays open and its release is left to
			// the caller.
			if (isSingleRecord) {
				connection.release();
			}
		}
	}
	
	public static void deactivateSupplier(DocumentRef customer, DocumentRef product, DictionaryLookup context, DbConnection connection, boolean isSingleRecord) throws DbException {
		try {
			ArrayList params = DbUtil.newParamList();
			params.add(DbUtil.newParam("ProductId", context.getId(product))); //$NON-NLS-1$
			params.add(DbUtil.newParam("CustomerId", context.getId(customer))); //$NON-NLS-1$
			params.add(DbUtil.newParam("IsActive", 0)); //$NON-NLS-1$
			// The update only changes an existing row; when no row matches the customer and
			// product, nothing is inserted.
			DbUtil.execute(connection, updateSupplierSql(), params, "", isSingleRecord); //$NON-NLS-1$
		} finally {
			if (isSingleRecord) {
				connection.release();
			}
		}
	}
}
