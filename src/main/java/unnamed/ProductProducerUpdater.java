/*
 * Sets or clears a product's producer and updates the product's LastUpdate with the database time.
 * setProducer binds ProducerId only when a non-null producer reference is given and otherwise
 * writes NULL. It closes the connection in finally when closeConnection is true.
 */
package unnamed;

import java.util.ArrayList;

public class ProductProducerUpdater {
	private static String updateProducerSql() {
		String q = "UPDATE Product SET ProducerId=:ProducerId,";
		q = q + "LastUpdate=getDate() WHERE ProductId=:ProductId";
		return q;
	}

	private static String clearProducerSql() {
		// NULL is a literal in this statement, so it needs only the ProductId parameter.
		String q = "UPDATE Product SET ProducerId=NULL,";
		q = q + "LastUpdate=getDate() WHERE ProductId=:ProductId";
		return q;
	}

	public static void setProducer(DocumentRef producerRef, DocumentRef productRef, DictionaryLookup resolver, DbConnection conn, boolean closeConnection) throws DbException {
		try {
			ArrayList params = new ArrayList();
			params.add(DbUtil.param("ProductId", resolver.lookupId(productRef)));
			// A null reference and a reference reporting isNull() both clear the producer.
			if (producerRef != null && !producerRef.isNull()) {
				params.add(DbUtil.param("ProducerId", resolver.lookupId(producerRef)));
				DbUtil.execute(conn, updateProducerSql(), params, "", false);
			} else {
				String cmdSql = clearProducerSql();
				DbUtil.execute(conn, cmdSql, params, "", false);
			}
		} finally {
			if (closeConnection) {
				conn.close();
			}

		}
	}
}
