/*
 * Keeps parameters in a table as rows keyed by group, name and a caller-named key column, with
 * long values split into 255-character pieces numbered by Ordinal. SQL text is built by joining in
 * the table and key column names, while values are bound as named parameters. getParam reads all
 * pieces in Ordinal order and lets ParamTableHandler join them. setParam deletes the old rows and
 * inserts the new pieces, optionally inside a transaction. When autoCommit is true, each public
 * method closes the connection in finally, even after an exception.
 */
package unnamed;

import java.util.ArrayList;

//Klasa statyczna obslugujaca tabele parametrow
public class ParamDao {
	private static String buildSelect(String paramTable, String keyColumn) {
		// Ordering by Ordinal makes ParamTableHandler join the pieces in the order setParam wrote
		// them.
		return "SELECT * FROM "+paramTable+" WHERE ParamGroup = :ParamGroup "
				+" AND ParamName=:ParamName AND "+keyColumn+"=:"+keyColumn+" ORDER BY Ordinal"; 
	}
	private static String buildInsert(String paramTable, String keyColumn) {
		return "INSERT INTO "+paramTable+"("+keyColumn+",ParamGroup, ParamName, Ordinal, ParamValue, LastUpdate) "
				+"VALUES(:"+keyColumn+",:ParamGroup,:ParamName,:Ordinal,:ParamValue,getDate())";
	}
	private static String buildDelete(String paramTable, String keyColumn) {
		return "DELETE FROM "+paramTable+" WHERE ParamGroup= :ParamGroup AND ParamName= :ParamName AND "+keyColumn+"=:"+keyColumn;
	}

		public static String getParam(DbConnection dbc, String paramTable , String keyColumn, String groupName, String paramName,
				DocumentRef keyType, DictionaryLookup formatter, boolean autoCommit) throws DbException {

				try {
					ArrayList list=new ArrayList();
					list.add(DbUtil.param("ParamGroup", groupName));
					list.add(DbUtil.param("ParamName",paramName));
					// The key column value is keyType rendered by the formatter, as in every
					// method here.
					list.add(DbUtil.param(keyColumn,formatter.format(keyType)));
					ResultCursor rc =DbUtil.query(dbc, buildSelect(paramTable, keyColumn),list,new ParamTableHandler(),autoCommit);
					String retValue = null;
					if (rc.hasRow()) {
						retValue = rc.getRow().getString("value");
					}
					rc.close();
					// No matching rows gives a DbException instead of null, so this method never
					// returns null.
					if (retValue ==null) throw new DbException("W tabeli "+paramTable+" nie znaleziono parametru "+groupName+":"+paramName);
					return retValue;
				} finally {
					if (autoCommit) {
							dbc.close();
					}
				}

		}

		public static void setParam(DbConnection dbc,  String paramTable , String keyColumn, String groupName, String paramName, String paramValue,
				DocumentRef keyType, DictionaryLookup formatter,boolean autoCommit, boolean transaction) throws DbException, JsonException, DatabaseSyncException {
			try {
				// Example: a 600-character value becomes pieces of 255, 255 and 90 characters with
				// ordinals 0, 1 and 2.
				int ordinal=0;
				if (transaction) startTransaction(dbc);
				// Deletes with autoCommit false so the connection is not closed before the
				// inserts; an empty value leaves no rows at all, and later getParam calls then
				// throw.
				deleteParam(dbc, paramTable, keyColumn, groupName, paramName,keyType, formatter, false);
				//Wartosc zapisywana w kolejnych wierszach po 255 znakow
				while ( paramValue.length() > 0) {
					String next;
					if (paramValue.length() > 255) {
						next = paramValue.substring(0, 255);
						paramValue = paramValue.substring(255);
					} else {
						next = paramValue.substring(0);
						paramValue = "";
					}
					ArrayList list=new ArrayList();
					list.add(DbUtil.param("ParamGroup", groupName));
					list.add(DbUtil.param("ParamName",paramName));
					list.add(DbUtil.param("Ordinal", ordinal));
					list.add(DbUtil.param("ParamValue", next));
					list.add(DbUtil.param(keyColumn,formatter.format(keyType)));
					DbUtil.update(dbc, buildInsert(paramTable, keyColumn),list,"",false);
					ordinal++;
				}
				if (transaction) commitTransaction(dbc);
			} catch (DbException dbExc) {
				if (transaction) rollbackTransaction(dbc);
				throw dbExc;
			} catch (DatabaseSyncException dbSyncExc) {
				if (transaction) rollbackTransaction(dbc);
				throw dbSyncExc;
			} finally {
					if (autoCommit) {
						dbc.close();
					}
			}
		}

		public static void deleteParam(DbConnection dbc,  String paramTable , String keyColumn, String groupName, String paramName,
				DocumentRef keyType, DictionaryLookup formatter,boolean autoCommit) throws DbException {
			try {
					ArrayList list=new ArrayList();
					list.add(DbUtil.param("ParamGroup", groupName));
					list.add(DbUtil.param("ParamName",paramName));
					list.add(DbUtil.param(keyColumn,formatter.format(keyType)));
					DbUtil.update(dbc, buildDelete(paramTable, keyColumn),list,"",autoCommit);
			} finally {
					if (autoCommit ) {
							dbc.close();
					}
			}
		}


		/**
		 * Both connection and data access failures become DatabaseSyncException.
		 */
		private static void startTransaction(DbConnection dbc) throws DatabaseSyncException {
			try {
				dbc.begin();
			} catch (DbConnectionException dcExc) {
				throw new DatabaseSyncException(dcExc.getMessage(),dcExc);
			} catch (DataAccessException dataExc) {
				throw new DatabaseSyncException(dataExc.getMessage(),dataExc);
			}
		}
		
		/**
		 * A commit failure is only printed, so setParam still returns normally.
		 */
		private static void commitTransaction(DbConnection dbc) {
			try {
				dbc.commit();
			} catch (DataAccessException dataExc) {
				dataExc.printStackTrace();
			}
		}

		private static void rollbackTransaction(DbConnection dbc) {
			try {
				dbc.rollback();
			} catch (DataAccessException dataExc) {
				dataExc.printStackTrace();
			}
		}

}
