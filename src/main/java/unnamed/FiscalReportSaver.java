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

	public static void save(DataRecord fiscalReport, DocumentRef posRef, DbConnection conn, String stream, boolean timestampUpdates, DictionaryLookup resolver) throws DbException {
		try {
			openTransaction(conn);
		} catch (DatabaseSyncException e1) {
			if (timestampUpdates) {
				conn.b();
			}

			throw new DbException("B\u0142\u0105d podczas zapisu raportu dobowego. Nie mo\u017cna "
					+ "otworzy\u0107 transakcji", e1);
		}

		try {
			int posId = resolver.a(posRef);
			int recordPosId = 0;
			if (fiscalReport.l("PosId")) {
				recordPosId = fiscalReport.g("PosId");
			}

			int fiscalReportId = FieldUtils.d(fiscalReport, "FiscalReportId");
			if (fiscalReportId > 0) {
				ArrayList params = DbUtil.a();
				if (recordPosId != 0) {
					params.add(DbUtil.a("posid", recordPosId));
				} else {
					params.add(DbUtil.a("posid", posId));
				}

				params.add(DbUtil.a("frid", fiscalReportId));
				String deleteCmd = "DELETE FROM FiscalReportVat WHERE posid=:posid AND FiscalReportId=:frid";
				DbUtil.a(conn, deleteCmd, params, "", false);
			}

			int recordId = saveFiscalReport(posId, fiscalReportId, fiscalReport, resolver, stream, conn);
			DataRecordList fiscalValuesList = fiscalReport.j("FiscalValues");

			for (int i = 0; i < fiscalValuesList.b(); ++i) {
				DataRecord fiscalValue = (DataRecord) fiscalValuesList.a(i);
				Boolean taxFree = fiscalValue.d("IsVatRateTaxFree");
				BigDecimal vatRate = fiscalValue.c("VatRateValue");
				// tax-free rates are stored as -1
				if (taxFree) {
					vatRate = new BigDecimal(-1);
				}

				ArrayList params = new ArrayList<>();
				params.add(DataSourceFactory.a(1, resolver.a(posRef)));
				params.add(DataSourceFactory.a(2, recordId));
				params.add(DataSourceFactory.a(3, vatRate));
				params.add(DataSourceFactory.a(4, fiscalValue.c("BruttoValue")));
				params.add(DataSourceFactory.a(5, fiscalValue.c("VatValue")));
				String cmdSql = insertVatSql();
				DataSourceFactory.a(conn, cmdSql, params, "", false);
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
				conn.b();
			}

		}
	}

	// Inserts a new report when fiscalReportId < 1, otherwise updates the existing one; returns the report id.
	private static int saveFiscalReport(int posId, int fiscalReportId, DataRecord fiscalReport, DictionaryLookup resolver, String originId, DbConnection conn) throws DbException {
		String insFields = "";
		String insValues = "";
		String setSql = "";
		String whereSql = "";
		boolean isNew = fiscalReportId < 1;
		int recordPosId = 0;
		if (fiscalReport.l("PosId")) {
			recordPosId = fiscalReport.g("PosId");
		}

		ArrayList params = DbUtil.a();
		setSql = "UPDATE FiscalReport SET ";
		whereSql = " posid = :posidn ";
		String insertSql = "INSERT INTO FiscalReport(PosId,";
		String valuesSql = " VALUES(:posid,";
		if (recordPosId != 0) {
			params.add(DbUtil.a("posid", recordPosId));
		} else {
			params.add(DbUtil.a("posid", posId));
		}

		params.add(DbUtil.a("posidn", posId));
		params.add(DbUtil.a("frid", fiscalReportId));
		String currentField = "OperatorId";
		if (fiscalReport.l(currentField)) {
			params.add(DbUtil.a(currentField, resolver.a(fiscalReport.f(currentField))));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "ReportDate";
		params.add(DbUtil.a(currentField, FieldUtils.a(fiscalReport, currentField, DateUtils.a())));
		if (isNew) {
			insertSql = insertSql + currentField + ",";
			valuesSql = valuesSql + ":" + currentField + ",";
		} else {
			setSql = setSql + String.format("%s=:%s,", currentField, currentField);
		}

		currentField = "FiscalReportNumber";
		params.add(DbUtil.a(currentField, FieldUtils.d(fiscalReport, currentField)));
		if (isNew) {
			insertSql = insertSql + currentField + ",";
			valuesSql = valuesSql + ":" + currentField + ",";
		} else {
			setSql = setSql + String.format("%s=:%s,", currentField, currentField);
		}

		currentField = "IsActive";
		params.add(DbUtil.a(currentField, 1));
		if (isNew) {
			insertSql = insertSql + currentField + ",";
			valuesSql = valuesSql + ":" + currentField + ",";
		} else {
			setSql = setSql + String.format("%s=:%s,", currentField, currentField);
		}

		currentField = "Type";
		params.add(DbUtil.a(currentField, 1));
		if (isNew) {
			insertSql = insertSql + currentField + ",";
			valuesSql = valuesSql + ":" + currentField + ",";
		} else {
			setSql = setSql + String.format("%s=:%s,", currentField, currentField);
		}

		currentField = "ReceiptCount";
		params.add(DbUtil.a(currentField, FieldUtils.d(fiscalReport, currentField)));
		if (isNew) {
			insertSql = insertSql + currentField + ",";
			valuesSql = valuesSql + ":" + currentField + ",";
		} else {
			setSql = setSql + String.format("%s=:%s,", currentField, currentField);
		}

		currentField = "ExternalId";
		params.add(DbUtil.a(currentField, FieldUtils.f(fiscalReport, currentField)));
		if (isNew) {
			insertSql = insertSql + currentField + ",";
			valuesSql = valuesSql + ":" + currentField + ",";
		} else {
			setSql = setSql + String.format("%s=:%s,", currentField, currentField);
		}

		currentField = "CanceledReceiptCount";
		if (fiscalReport.l(currentField)) {
			params.add(DbUtil.a(currentField, FieldUtils.d(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "CanceledReceiptValue";
		if (fiscalReport.l(currentField)) {
			params.add(DbUtil.a(currentField, FieldUtils.a(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "UniqueFiscalNumber";
		if (fiscalReport.l(currentField)) {
			params.add(DbUtil.a(currentField, FieldUtils.f(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "DbChangesCount";
		if (fiscalReport.l(currentField)) {
			params.add(DbUtil.a(currentField, FieldUtils.d(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "PrintoutCount";
		if (fiscalReport.l(currentField)) {
			params.add(DbUtil.a(currentField, FieldUtils.d(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "MemoryResetCount";
		if (fiscalReport.l(currentField)) {
			params.add(DbUtil.a(currentField, FieldUtils.d(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "LastReceiptNo";
		if (fiscalReport.l(currentField)) {
			params.add(DbUtil.a(currentField, FieldUtils.d(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "LastPrintoutNo";
		if (fiscalReport.l(currentField)) {
			params.add(DbUtil.a(currentField, FieldUtils.d(fiscalReport, currentField)));
			if (isNew) {
				insertSql = insertSql + currentField + ",";
				valuesSql = valuesSql + ":" + currentField + ",";
			} else {
				setSql = setSql + String.format("%s=:%s,", currentField, currentField);
			}
		}

		currentField = "Creation";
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
			sql = setSql + ", " + whereSql + " WHERE posid=:posid AND FiscalReportId=:frid";
		}

		int id = DbUtil.a(conn, sql, params, isNew ? originId : "", false);
		return isNew ? id : fiscalReportId;
	}

	private static void openTransaction(DbConnection conn) throws DatabaseSyncException {
		try {
			conn.c();
		} catch (DbConnectionException e) {
			throw new DatabaseSyncException(e.getMessage(), e);
		} catch (DataAccessException e) {
			throw new DatabaseSyncException(e.getMessage(), e);
		}
	}

	private static void commit(DbConnection conn) {
		try {
			conn.e();
		} catch (DataAccessException e) {
			throw new RuntimeException(e.getMessage(), e);
		}

	}

	private static void rollback(DbConnection conn) {
		try {
			conn.f();
		} catch (DataAccessException e) {
			e.printStackTrace();
		}

	}
}
