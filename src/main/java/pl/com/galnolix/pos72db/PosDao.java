/*
 * Writes Pos and PosGroup rows, reads a Pos by external id and reads one configuration value, all
 * through static methods over a caller-supplied DbConnection. A shared DictionaryLookup converts
 * between DocumentRef values and numeric ids, while the builders turn a DataRecord into named SQL
 * parameters. Each write first commits pending work and probes for the row by selecting its
 * LastUpdate; a DbException from the probe means the row is absent. It then inserts or updates,
 * commits, rolls back on failure, and closes the connection when close is true.
 */
package pl.com.galnolix.pos72db;

import java.sql.SQLException;
import java.util.ArrayList;

import unnamed.DataAccessException;
import unnamed.DataRecord;
import unnamed.DataSourceFactory;
import unnamed.DbConnection;
import unnamed.DbConnectionException;
import unnamed.DbException;
import unnamed.DbUtil;
import unnamed.DbValues;
import unnamed.DictionaryLookup;
import unnamed.DocumentRef;
import unnamed.JsonException;
import unnamed.ResultCursor;
import unnamed.ResultMap;

public class PosDao {
	/**
	 * Shared by every caller and null until setConnection runs; the parameter builders call
	 * lookupId on it, so it must be set before any write.
	 */
	private static DictionaryLookup connection = null;

	private static DictionaryLookup getConnection() {
		return connection;
	}

	public static void setConnection(DictionaryLookup connection) {
		PosDao.connection = connection;
	}

	private static String getConfigParamQuery() {

		// Takes three positional parameters, bound in order by buildConfigParams: group id,
		// parameter group, parameter name.
		String sql = "SELECT * From PosConfigParam "
		+ "Where PosGroupId=? " + "And ParamGroup=? " + "And ParamName=?";
		return sql;
	}

	/**
	 * A DataAccessException from the commit is printed and swallowed, while a
	 * DbConnectionException propagates to the caller.
	 */
	private static void commitChecked(DbConnection conn)
			throws DbConnectionException {
		try {
			conn.commitChecked();
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

	private static void commitQuietly(DbConnection conn) {
		try {
			conn.commit();
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Failures are printed and swallowed, so the caller sees the exception that triggered the
	 * rollback.
	 */
	private static void rollbackQuietly(DbConnection conn) {
		try {
			conn.rollback();
		} catch (DataAccessException e) {
			e.printStackTrace();
		}
	}

	private static String getPosByExternalIdQuery() {
		return "Select PosId,PosGroupId,Number,Name,IsActive,Type,Externalid,"
				+ "Creation,LastUpdate From Pos" + " Where ExternalId=?";
	}

	/**
	 * Each optional column is added to both lists in the same order. With addPosId false and
	 * addType true this gives (Type,Name,...,LastUpdate) Values
	 * (:Type,:Name,...,getdate(),getdate()). With addPosId true the timestamps bind :Creation and
	 * :LastUpdate instead, so the record must carry them.
	 */
	private static String getInsertPosSql(boolean addPosId, boolean addType) {
		String params = "(";
		if(addType){
			params += "Type,";
		}
		
		if( addPosId ){
			params += "posId,";
		}
		
		params += "Name,PosGroupId,IsActive,Number,Externalid,Creation,LastUpdate) ";
		params += "Values (";
		if(addType){
			params += ":Type,";
		}
		
		if( addPosId ){
			params += ":PosId,";
		}
		
		params += ":Name,:PosGroupId,:IsActive,:Number,:Externalid,"
				+ (addPosId ? ":Creation,:LastUpdate)" : "getdate(),getdate())" );
		
		String sql =  "INSERT INTO Pos "+ params ;
		return sql;
	}

	private static String getInsertPosGroupSql() {
		String sql = "INSERT INTO PosGroup (PosGroupId,Name,IsActive,Creation,LastUpdate) Values (:PosGroupId,:Name,:IsActive,getdate(),getdate())" ;
		return sql;
	}

	/**
	 * Every optional fragment ends with a comma, which keeps the fixed tail valid. For example,
	 * (true, false, false) sets Name, PosGroupId, Type, LastUpdate=getdate(), IsActive, Number and
	 * Externalid, filtered by :PosId.
	 */
	private static String getUpdatePosSql(boolean addType, boolean addCreation, boolean addLastUpdate) {
		String sql = "Update Pos Set Name = :Name, PosGroupId= :PosGroupId, ";
				if(addType){
					sql += "Type= :Type, ";
				}
				
				if(addCreation){
					sql += "Creation= :Creation, ";
				}
				
				sql += addLastUpdate ? "LastUpdate= :LastUpdate," : "LastUpdate=getdate(),";
				
				sql += "IsActive= :IsActive, Number = :Number, Externalid = :Externalid" + 
					" Where PosId= :PosId";
				
		return sql;
	}

	private static String getUpdatePosGroupSql() {
		String sql = "Update PosGroup Set Name = :Name, IsActive= :IsActive, " +
				"LastUpdate=getdate()" + " Where PosGroupId= :PosGroupId";
		return sql;
	}

	// Metoda pomocnicza - zwraca wszystkie parametry Pos w jednym ArrayList (
	// tworzone na potrzeby insert i update )
	private static ArrayList buildPosParams(DataRecord r, DictionaryLookup db) {

		// PosId comes from the PrinterId reference. PosGroupId is resolved through db with no null
		// check, and Type comes from the PosPremiumType field.
		ArrayList params = new ArrayList();
		// PosId wysyłamy tylko wtedy, gdy istnieje.
		DocumentRef docRef = r.getRef("PrinterId");
		DocumentRef docRefGrp = r.getRef("PosGroupId");
		if (!docRef.isNull())
			params.add(DbUtil.param("PosId", new Integer(db.lookupId(docRef))));

		params.add(DbUtil.param("PosGroupId", new Integer(db.lookupId(docRefGrp))));

		params.add(DbUtil.param("Type", r.getInt("PosPremiumType")));
		
		params.add(DbUtil.param("Name", r.getString("Name")));

		
		// Inverts the flag: IsDeleted true gives IsActive 0, and false gives 1.
		params.add(DbUtil.param("IsActive", r.getBoolean("IsDeleted").booleanValue() ? 0 : 1));

		params.add(DbUtil.param("Number", r.getInt("Number")));
		params.add(DbUtil.param("ExternalId", r.getString("externalId")));
		// Pola Creation i LastUpdate dodajemy tylko wtedy, gdy istnieją w rekordzie.
		if (r.hasField("Creation")) {
			params.add(DbUtil.param("Creation", r.getDate("Creation")));
		}

		if (r.hasField("LastUpdate")) {
			params.add(DbUtil.param("LastUpdate", r.getDate("LastUpdate")));
		}

		return params;
	}

	// Metoda pomocnicza - zwraca wszystkie parametry PosGroup w jednym ArrayList (
	// tworzone na potrzeby insert i update )
	private static ArrayList buildPosGroupParams(DataRecord r, DictionaryLookup db) {
		ArrayList params = new ArrayList();
		DocumentRef PosGroupReference = r.getRef("PosGroupId");

		if (!PosGroupReference.isNull())
			params.add(DbUtil.param("PosGroupId", new Integer(db.lookupId(PosGroupReference))));

		params.add(DbUtil.param("Name", r.getString("Name")));
		// IsDeleted ustawione na true oznacza IsActive = 0
		params.add(DbUtil.param("IsActive", r.getBoolean("IsDeleted").booleanValue() ? 0 : 1));

		return params;
	}

	/**
	 * Binds the external id as the single positional parameter, maps rows with PosMapper and
	 * passes close on to DataSourceFactory.query. A DbException is rethrown as a new DbException
	 * wrapping it with the same message.
	 */
	public static DataRecord readPosByExternalId(DbConnection conn,
			String externalId, DictionaryLookup dictLookup, boolean close)
			throws DbException {
		try {
			return DataSourceFactory.query(
					conn,
					getPosByExternalIdQuery(),
					DataSourceFactory.singleParam(externalId),
					new PosMapper(dictLookup, conn),
					"Wystąpił błąd podczas odczytu kasy z bazy dla ExternalId="
							+ externalId, close);

		} catch (DbException acd) {
			throw new DbException(acd.getMessage(), acd);
		}
	}

	private static String getLastUpdatePosSql() {
		String sql = "Select LastUpdate from Pos Where PosId=?";
		return sql;
	}

	private static String getLastUpdatePosGroupSql() {
		String sql = "Select LastUpdate from PosGroup Where PosGroupId=:PosGroupId";
		return sql;
	}

	// Zapis kasy do bazy (insert lub update zależnie od trybu synchronizacji)
	public static DataRecord writePos(DbConnection conn, DataRecord record,
			String pcatDiffLevel, SyncMode syncMode, boolean addIdentity,
			boolean close) throws DbException, DbConnectionException {

		// withType is fixed at true, so every Pos insert and update includes Type. A record with
		// no PrinterId is inserted with database timestamps. NORMAL updates without probing.
		// SYNCHRONIZATION_WITH_CHECK and REGENERATEDATABASE probe, then either update (copying
		// Creation, and in REGENERATEDATABASE also LastUpdate, from the record) or insert with the
		// record's PosId. Any other mode skips the probe and always inserts.
		boolean withType = true;
		try {
			// Commits whatever the connection already holds, so the rollbacks below undo only this
			// method's statements.
			commitChecked(conn);
			boolean existPare = false;
			DocumentRef docRef = record.getRef("PrinterId");

			if (docRef.isNull()) {
				// Nowa kasa - zapisujemy ją i dołączamy nadany identyfikator do rekordu
				int countCreate = DbUtil.execute(conn,
						getInsertPosSql(false, withType), buildPosParams(record, getConnection()),
						pcatDiffLevel, false);
				// The int returned by DbUtil.execute is taken as the new id and turned into a
				// reference. pcatDiffLevel is passed only on this insert; the other statements
				// pass an empty string.
				DocumentRef newPosId = getConnection().lookup(countCreate);
				ResultMap newPromotion = new ResultMap();
				newPromotion.put("PrinterId", newPosId);
				record = DbValues.merge(record, newPromotion);

			} else {

				// Sprawdzamy, czy kasa istnieje w bazie
				if (syncMode == SyncMode.SYNCHRONIZATION_WITH_CHECK
						|| syncMode == SyncMode.REGENERATEDATABASE) {

					try {
						DataRecord dbrecord =
								DataSourceFactory.query(conn, getLastUpdatePosSql(),
										DataSourceFactory.singleRefParam(docRef, getConnection()),
										new LastUpdateConverter(), "", false);

						existPare = true;

						// Jeżeli LastUpdate w bazie jest nowszy niż w rekordzie, nie
						// zapisujemy kasy do bazy.
						if (syncMode == SyncMode.REGENERATEDATABASE
								&& dbrecord.getDate("LastUpdate").after(
										record.getDate("LastUpdate"))) {
							// If the database LastUpdate is later than the record's, the stored
							// row is kept: the method rolls back and returns the record unchanged,
							// skipping the commit, while finally still closes the connection.
							rollbackQuietly(conn);
							return record;
						}

					} catch (DbException ape) {
						existPare = false;
					}
				}

				// Jeżeli Sync Normal zawsze wykonujemy update
				if (syncMode == SyncMode.NORMAL) {
					DbUtil.execute(conn, getUpdatePosSql(withType, false, false),
							buildPosParams(record, getConnection()), "", false);
				} else {
					boolean updateLastUpdate = false;

					if (syncMode == SyncMode.REGENERATEDATABASE) {
						updateLastUpdate = true;
					}

					if (existPare) {
						DbUtil.execute(conn,
								getUpdatePosSql(withType, true, updateLastUpdate),
								buildPosParams(record, getConnection()), "", false);
					} else {
						// The insert carries the record's PosId and timestamps. With addIdentity,
						// the SET IDENTITY_INSERT prefix lets an explicit value go into the
						// identity column.
						String sql = getInsertPosSql(true, withType);
						if( addIdentity ){
							sql = " SET IDENTITY_INSERT pos ON; " + sql;
						}
						DbUtil.execute(conn, sql,
								buildPosParams(record, getConnection()), "", false);
					}
				}
			}
			try {
				// A commit failure becomes a DbException thrown inside the try, so the handler
				// below rolls back and wraps it again.
				conn.commit();
			} catch (DataAccessException e) {
				throw new DbException(e.getMessage(), e);
			}
		} catch (DbConnectionException ace) {
			ace.printStackTrace();
			rollbackQuietly(conn);
			throw ace;
		} catch (DbException ape) {
			ape.printStackTrace();
			rollbackQuietly(conn);
			throw new DbException(ape.getMessage(), ape);
		} catch (JsonException e) {
			e.printStackTrace();
			rollbackQuietly(conn);
			throw new DbException("[PosPremium:TDbLibOperator:posPrinterWrite]"
					+ conn.getDatabaseName() + " Wystąpił błąd podczas zapisywania kasy do bazy"
			);
		} finally {
			// Runs on every exit, including the early return in REGENERATEDATABASE mode.
			if (close)
				conn.close();
		}
		return record;
	}

	public static DataRecord writePosGroup(DataRecord record, DbConnection conn,
			String diffLevel, boolean close, boolean addIdentity) throws DbException {
		// Always probes first: if the LastUpdate select throws, the group is inserted, otherwise
		// it is updated. Every failure, including DbConnectionException, is rolled back and
		// rethrown as a DbException.
		try {
			commitChecked(conn);
			boolean existPare = true;
			try {

				DbUtil.query(conn, getLastUpdatePosGroupSql(),
						DbUtil.refParam("PosGroupId",
								record.getRef("PosGroupId"), getConnection()),
						new LastUpdateConverter(), "", false);

			} catch (DbException ape) {
				existPare = false;
			}
			if (!existPare) {
				
				String sql = getInsertPosGroupSql();
				if( addIdentity ){
					sql = " SET IDENTITY_INSERT PosGroup ON; " + sql;
				}
				DbUtil.execute(conn, sql,
						buildPosGroupParams(record, getConnection()), "", false);
			} else {
				DbUtil.execute(conn, getUpdatePosGroupSql(),
						buildPosGroupParams(record, getConnection()), "", false);
			}
			try {
				conn.commit();
			} catch (DataAccessException e) {
				throw new DbException(e.getMessage(), e);
			}
		} catch (DbConnectionException ace) {
			rollbackQuietly(conn);
			throw new DbException(ace.getMessage(), ace);
		} catch (DbException ape) {
			rollbackQuietly(conn);
			throw new DbException(ape.getMessage(), ape);
		} catch (JsonException e) {
			rollbackQuietly(conn);
			throw new DbException(e.getMessage(), e);
		} finally {
			if (close)
				conn.close();
		}

		return record;
	}

	private static ArrayList buildConfigParams(int configGroup, String param,
			String name) {

		// Index i counts from 1, so group, param and name bind to the first, second and third
		// placeholders of getConfigParamQuery.
		ArrayList params = DataSourceFactory.newParams();
		int i = 1;
		params.add(DataSourceFactory.indexedParam(i++, configGroup));
		params.add(DataSourceFactory.indexedParam(i++, param));
		params.add(DataSourceFactory.indexedParam(i++, name));

		return params;
	}

	/**
	 * Returns ParamValue from the first row the cursor yields, or an empty string when nothing
	 * matches. close goes both to queryCursor and to the finally block, which closes the
	 * connection after the value is read.
	 */
	public static String readConfigParamValue(DbConnection conn,
			int configGroup, String param, String name,
			DictionaryLookup dictionaryLookup, boolean close) throws DbException {

		try {
			ResultCursor conf =
					DataSourceFactory.queryCursor(conn, getConfigParamQuery(),
							buildConfigParams(configGroup, param, name), new ConfigParamMapper(
									dictionaryLookup), close);
			String result = "";

			// Zwracamy wartość pierwszego znalezionego parametru
			if (conf.hasNext()) {
				result = conf.current().getString("ParamValue");
			}

			conf.close();

			return result;

		} finally {
			if (close)
				conn.close();
		}
	}
}
