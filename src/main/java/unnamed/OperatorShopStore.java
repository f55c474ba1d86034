/*
 * Maintains operator-to-shop links in OperatorShops and bumps the operator's LastUpdate after each
 * change. deactivate sets IsActive to 0 on the link. activate sets it to 1 on an existing link or
 * inserts a new active one, deciding by whether a check query throws. Neither method opens a
 * transaction, and closeConnection makes each close the connection in its finally block.
 */
package unnamed;

import java.util.ArrayList;

public class OperatorShopStore {
	/**
	 * activate uses the getFullName() of this pair as its INSERT statement when no link row
	 * exists.
	 */
	private static QualifiedName queries = new QualifiedName("INSERT INTO OperatorShops(OperatorId,ShopId,IsActive) ", "VALUES(:OperatorId,:ShopId,:IsActive)");

	public static void deactivate(DocumentRef shopId, DocumentRef useId, DictionaryLookup resolver, DbConnection conn, boolean closeConnection) throws DbException {
		try {
			ArrayList params = DbUtil.newParams();
			params.add(DbUtil.param("ShopId", resolver.lookupId(shopId)));
			params.add(DbUtil.param("OperatorId", resolver.lookupId(useId)));
			params.add(DbUtil.param("IsActive", 0));
			DbUtil.execute(conn, "UPDATE OperatorShops SET IsActive=:IsActive WHERE ShopId=:ShopId AND OperatorId=:OperatorId", params, "", false);
			// closeConnection is also passed on as autoClose for the final update, and the finally
			// block closes again when it is true.
			touchOperator(useId, resolver, conn, closeConnection);
		} finally {
			if (closeConnection) {
				conn.close();
			}

		}
	}

	public static void activate(DocumentRef operatorRef, DocumentRef shopRef, DictionaryLookup resolver, DbConnection conn, boolean closeConnection) throws DbException {
		try {
			boolean shopOperExists = false;
			// the lookup throws when no matching row exists
			try {
				String checkSql = "SELECT * FROM OperatorShops WHERE OperatorId=:OperatorId AND ShopId=:ShopId";
				// The result is discarded; only whether the query throws decides between update
				// and insert.
				DbUtil.query(conn, checkSql, buildKeyParams(operatorRef, shopRef, resolver), (QueryOptions) null, "", false);
				shopOperExists = true;
			} catch (DbException e) {
				// Any DbException from the check, not only "no row", leads to the insert branch.
				shopOperExists = false;
			}
			if (shopOperExists) {
				String sql = "UPDATE OperatorShops SET IsActive=:IsActive WHERE OperatorId=:OperatorId AND ShopId=:ShopId";
				// A fresh key list is built for each statement, so adding IsActive does not change
				// the list used by the check query.
				ArrayList params = buildKeyParams(operatorRef, shopRef, resolver);
				params.add(DbUtil.param("IsActive", 1));
				DbUtil.execute(conn, sql, params, "", false);
			} else {
				String sql = queries.getFullName();
				ArrayList params = buildKeyParams(operatorRef, shopRef, resolver);
				params.add(DbUtil.param("IsActive", 1));
				DbUtil.execute(conn, sql, params, "", false);
			}

			touchOperator(operatorRef, resolver, conn, closeConnection);
		} finally {
			if (closeConnection) {
				conn.close();
			}

		}
	}

	private static void touchOperator(DocumentRef useId, DictionaryLookup resolver, DbConnection conn, boolean autoClose) throws DbException {
		String updateSql = "UPDATE Operator set LastUpdate=getDate() WHERE OperatorId=:OperatorId";
		// refParam resolves the operator reference into the OperatorId parameter through the
		// resolver.
		DbUtil.execute(conn, updateSql, DbUtil.refParam("OperatorId", useId, resolver), "", autoClose);
	}

	private static ArrayList buildKeyParams(DocumentRef operatorRef, DocumentRef shopRef, DictionaryLookup resolver) {
		ArrayList params = DbUtil.newParams();
		params.add(DbUtil.param("OperatorId", resolver.lookupId(operatorRef)));
		params.add(DbUtil.param("ShopId", resolver.lookupId(shopRef)));
		return params;
	}
}
