/*
 * Saves a fiscal report and its VAT breakdown inside one transaction on the given connection. save
 * opens the transaction and, for a report that already has an id, deletes its VAT rows. It then
 * calls saveFiscalReport to insert or update the FiscalReport row, inserts one FiscalReportVat row
 * per FiscalValues entry and commits. Any failure after the transaction opens is rolled back and
 * rethrown as DbException. When timestampUpdates is true the connection is closed on every exit
 * path, including a failed transaction start.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;

public class FiscalReportSaver {
	private static DictionaryLookup resolver = null;

	private static String insertVatSql() {
		String q = "INSERT INTO FiscalReportVat(PosId,FiscalReportId,VatRateValue,Brutto,Vat) ";
		q = q + "VALUES (?,?,?,?,?) ";
		return q;
	}

	/**
	 * The resolver parameter shadows the static field, so all lookups here use the caller's
	 * resolver.
	 */
	public static void save(DataRecord fiscalReport, DocumentRef posRef, DbConnection conn, String stream, boolean timestampUpdates, DictionaryLookup resolver) throws DbException {
		try {
			openTransaction(conn);
		} catch (DatabaseSyncException e1) {
			// The finally block below is not reached from this path, so the connection is closed
			// here to honour the timestampUpdates flag.
			if (timestampUpdates) {
				conn.close();
			}

			throw new DbException("B\u0142\u0105d podczas zapisu raportu dobowego. Nie mo\u017cna "
					+ "otworzy\u0107 transakcji", e1);
		}

		try {
			int posId = resolver.lookupId(posRef);
			int recordPosId = 0;
			// A PosId carried in the record takes precedence over the resolved posRef for locating
			// existing rows; it stays 0 when absent.
			if (fiscalReport.has("PosId")) {
				recordPosId = fiscalReport.getInt("PosId");
			}

			int fiscalReportId = FieldUtils.getIntSafe(fiscalReport, "FiscalReportId");
			// An existing report gets its VAT rows deleted first, so the inserts in the loop below
			// replace them instead of adding duplicates.
			if (fiscalReportId > 0) {
				ArrayList params = DbUtil.newParams();
				if (recordPosId != 0) {
					params.add(DbUtil.param("posid", recordPosId));
				} else {
					params.add(DbUtil.param("posid", posId));
				}

				params.add(DbUtil.param("frid", fiscalReportId));
				String deleteCmd = "DELETE FROM FiscalReportVat WHERE posid=:posid AND FiscalReportId=:frid";
				DbUtil.execute(conn, deleteCmd, params, "", false);
			}

			// For a new report this is the id returned by the insert; for an existing one it is
			// fiscalReportId, so the VAT rows below always point at the saved header.
			int recordId = saveFiscalReport(posId, fiscalReportId, fiscalReport, resolver, stream, conn);
			DataRecordList fiscalValuesList = fiscalReport.getList("FiscalValues");

			for (int i = 0; i < fiscalValuesList.size(); ++i) {
				DataRecord fiscalValue = (DataRecord) fiscalValuesList.get(i);
				// Auto-unboxing in the if below throws NullPointerException if this flag comes
				// back null, and the catch then rolls back.
				Boolean taxFree = fiscalValue.getBoolean("IsVatRateTaxFree");
				BigDecimal vatRate = fiscalValue.getDecimal("VatRateValue");
				// tax-free rates are stored as -1
				if (taxFree) {
					vatRate = new BigDecimal(-1);
				}

				ArrayList params = new ArrayList<>();
				// Parameters are positional, 1 to 5, matching the five ? placeholders of
				// insertVatSql in column order; PosId here is always the resolved posRef, not the
				// record's PosId.
				params.add(DataSourceFactory.param(1, resolver.lookupId(posRef)));
				params.add(DataSourceFactory.param(2, recordId));
				params.add(DataSourceFactory.param(3, vatRate));
				params.add(DataSourceFactory.param(4, fiscalValue.getDecimal("BruttoValue")));
				params.add(DataSourceFactory.param(5, fiscalValue.getDecimal("VatValue")));
				String cmdSql = insertVatSql();
				DataSourceFactory.execute(conn, cmdSql, params, "", false);
			}

			commit(conn);
		} catch (Exception e2) {
			rollback(conn);
			throw new DbException("B\u0142\u0105d podczas zapisu raportu dobowego", e2);
		} catch (Throwable e3) {
			rollback(conn);
			throw new DbException("B\u0142\u0105d podczas zapisu raportu dobowego", e3);
		} finally {
			if (timestampUpdates) {
				conn.close();
			}

		}
	}

	// Inserts a new report when fiscalReportId < 1, otherwise updates the existing one; returns the report id.
	private static int saveFiscalReport(int posId, int fiscalReportId, DataRecord fiscalReport, DictionaryLookup resolver, String originId, DbConnection conn) throws DbException {
		// Builds two SQL forms in parallel, column and value lists for INSERT and assignments for
		// UPDATE, and only the form chosen by isNew is executed. Every field fragment ends with a
		// comma, and LastUpdate closes both forms without one.
		String insFields = "";
		String insValues = "";
		String setSql = "";
		String whereSql = "";
		boolean isNew = fiscalReportId < 1;
		int recordPosId = 0;
		if (fiscalReport.has("PosId")) {
			recordPosId = fiscalReport.getInt("PosId");
		}

		// All parameters are bound whichever form is chosen, so posidn and frid are also passed to
		// the INSERT even though it does not reference them.
		ArrayList params = DbUtil.newParams();
		setSql = "UPDATE FiscalReport SET ";
		// This becomes a SET assignment, not a filter. With record PosId 7 and resolved posId 3,
		// the update sets posid=3 on the row where posid=7 and FiscalReportId=frid.
		whereSql = " posid = :posidn ";
		String insertSql = "INSERT INTO FiscalReport(PosId,";
		String valuesSql = " VALUES(:posid,";
		if (recordPosId != 0) {
			params.add(DbUtil.param("posid", recordPosId));
		} else {
			params.add(DbUtil.param("posid", posId));
		}

		params.add(DbUtil.param("posidn", posId));
		params.add(DbUtil.param("frid", fiscalReportId));
		String currentField = "OperatorId";
		// Optional fields like this are written only when the record has them, so an update leaves
		// the stored column unchanged when they are absent.
		if (fiscalReport.has(currentField)) {
			params.add(DbUtil.param(currentField, resolver.lookupId(fiscalReport.getRef(currentField))));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "ReportDate";
		// ReportDate is always written; DateUtils.now() is passed as the fallback value for
		// readDate.
		params.add(DbUtil.param(currentField, FieldUtils.readDate(fiscalReport, currentField, DateUtils.now())));
		if (isNew) {
			insertSql = insertSql + currentField + ",";
			valuesSql = valuesSql + ":" + currentField + ",";
		} else {
			setSql = setSql + String.format("%s=:%s,", currentField, currentField);
		}

		currentField = "FiscalReportNumber";
		params.add(DbUtil.param(currentField, FieldUtils.getIntSafe(fiscalReport, currentField)));
		if (isNew) {
			insertSql = insertSql + currentField + ",";
			valuesSql = valuesSql + ":" + currentField + ",";
		} else {
			setSql = setSql + String.format("%s=:%s,", currentField, currentField);
		}

		currentField = "IsActive";
		// IsActive and Type are fixed at 1 on every insert and update, whatever the record
		// contains.
		params.add(DbUtil.param(currentField, 1));
		if (isNew) {
			insertSql = insertSql + currentField + ",";
			valuesSql = valuesSql + ":" + currentField + ",";
		} else {
			setSql = setSql + String.format("%s=:%s,", currentField, currentField);
		}

		currentField = "Type";
		params.add(DbUtil.param(currentField, 1));
		if (isNew) {
			insertSql = insertSql + currentField + ",";
			valuesSql = valuesSql + ":" + currentField + ",";
		} else {
			setSql = setSql + String.format("%s=:%s,", currentField, currentField);
		}

		currentField = "ReceiptCount";
		params.add(DbUtil.param(currentField, FieldUtils.getIntSafe(fiscalReport, currentField)));
		if (isNew) {
			insertSql = insertSql + currentField + ",";
			valuesSql = valuesSql + ":" + currentField + ",";
		} else {
			setSql = setSql + String.format("%s=:%s,", currentField, currentField);
		}

		currentField = "ExternalId";
		params.add(DbUtil.param(currentField, FieldUtils.getStringSafe(fiscalReport, currentField)));
		if (isNew) {
			insertSql = insertSql + currentField + ",";
			valuesSql = valuesSql + ":" + currentField + ",";
		} else {
			setSql = setSql + String.format("%s=:%s,", currentField, currentField);
		}

		currentField = "CanceledReceiptCount";
		if (fiscalReport.has(currentField)) {
			params.add(DbUtil.param(currentField, FieldUtils.getIntSafe(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "CanceledReceiptValue";
		if (fiscalReport.has(currentField)) {
			params.add(DbUtil.param(currentField, FieldUtils.getDecimalSafe(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "UniqueFiscalNumber";
		if (fiscalReport.has(currentField)) {
			params.add(DbUtil.param(currentField, FieldUtils.getStringSafe(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "DbChangesCount";
		if (fiscalReport.has(currentField)) {
			params.add(DbUtil.param(currentField, FieldUtils.getIntSafe(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "PrintoutCount";
		if (fiscalReport.has(currentField)) {
			params.add(DbUtil.param(currentField, FieldUtils.getIntSafe(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "MemoryResetCount";
		if (fiscalReport.has(currentField)) {
			params.add(DbUtil.param(currentField, FieldUtils.getIntSafe(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "LastReceiptNo";
		if (fiscalReport.has(currentField)) {
			params.add(DbUtil.param(currentField, FieldUtils.getIntSafe(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "LastPrintoutNo";
		if (fiscalReport.has(currentField)) {
			params.add(DbUtil.param(currentField, FieldUtils.getIntSafe(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "Creation";
		// Creation is set only on insert, so updates keep the original creation time.
		if (isNew) {
			insertSql = insertSql + currentField + ",";
			valuesSql = valuesSql + "GETDATE(),";
		}

		currentField = "LastUpdate";
		if (isNew) {
			insertSql = insertSql + currentField + ")";
			valuesSql = valuesSql + "GETDATE())";
		} else {
			setSql = setSql + currentField + "=GETDATE()";
		}

		String sql = "";
		if (isNew) {
			sql = insertSql + valuesSql;
		} else {
			// The whereSql fragment is added after the LastUpdate assignment with a comma, giving
			// "...LastUpdate=GETDATE(),  posid = :posidn  WHERE ...".
			sql = setSql + ", " + whereSql + " WHERE posid=:posid AND FiscalReportId=:frid";
		}

		// originId is passed only for inserts, and execute's return value is used as the id only
		// in that case.
		int id = DbUtil.execute(conn, sql, params, isNew ? originId : "", false);
		return isNew ? id : fiscalReportId;
	}

	/**
	 * Both connection-level exceptions are converted to DatabaseSyncException, so save needs only
	 * one catch for a failed start.
	 */
	private static void openTransaction(DbConnection conn) throws DatabaseSyncException {
		try {
			conn.beginTransaction();
		} catch (DbConnectionException e) {
			throw new DatabaseSyncException(e.getMessage(), e);
		} catch (DataAccessException e) {
			throw new DatabaseSyncException(e.getMessage(), e);
		}
	}

	/**
	 * The RuntimeException is caught by save's catch (Exception), which then rolls back.
	 */
	private static void commit(DbConnection conn) {
		try {
			conn.commit();
		} catch (DataAccessException e) {
			throw new RuntimeException(e.getMessage(), e);
		}

	}

	/**
	 * A rollback failure only prints its stack trace, so the exception that triggered the rollback
	 * is the one save rethrows.
	 */
	private static void rollback(DbConnection conn) {
		try {
			conn.rollback();
		} catch (DataAccessException e) {
			e.printStackTrace();
		}

	}
}
