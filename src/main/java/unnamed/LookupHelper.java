/*
 * Wraps one Uzytkownik row, holding its UzId, Identyfikator and Haslo columns in the inherited
 * values map, and offers static lookups by UzId or login identifier plus a change stamp. Each
 * static method takes a connection and a release flag. The lookups run their query with release
 * off and close the connection in their finally block only when release is true.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

//--- uzytkownik Pc-Market (tabela Uzytkownik): identyfikator logowania i haslo
public class LookupHelper extends BaseEntity {
	private String[] keyColumns = {"UzId"};
	private String tableName = "Uzytkownik";

	public LookupHelper(DataRecord dr) {
		values = new HashMap();
		readInt("UzId", dr);
		readString("Identyfikator", dr);
		readString("Haslo", dr);
		// Runs after all three reads, so the recorded original values cover every column read.
		initOriginalValues();
	}

	public Integer getUserId() {
		return getInteger("UzId");
	}

	// identyfikator logowania
	public String getIdentifier() {
		return getString("Identyfikator");
	}

	/** Oznacza zmianę użytkownika (np. jego uprawnień) do pobrania przez kasy. */
	public static void markChanged(DbConnection conn, int id, boolean release) {
		ArrayList params = DbUtil.newParamList();
		params.add(DbUtil.param("dUzId", id));
		DbUtil.execute(conn, "update Uzytkownik set Zmiana = CURRENT_TIMESTAMP where UzId = :dUzId", params, "", release);
	}

	// haslo uzytkownika
	public String getValue() {
		return getString("Haslo");
	}

	public static Integer findIdByKey(DbConnection conn, String identifier, boolean release) throws Exception {
		try {
			ArrayList params = DbUtil.newParamList();
			params.add(DbUtil.param("dIdentyfikator", identifier));
			DataRecord dr = DbUtil.selectOne(conn, "select UzId from Uzytkownik where Identyfikator = :dIdentyfikator", params, null, false);
			// Null when no user has this identifier. Only UzId is selected.
			return dr == null ? null : dr.getInt("UzId");
		} catch (Throwable e) {
			// Any Throwable, errors included, is rethrown as a checked Exception that keeps its
			// message and cause.
			throw new Exception(e.getMessage(), e);
		} finally {
			// Runs on success and on failure, so with release true the connection is closed even
			// when the query throws.
			if (release) {
				conn.close();
			}
		}
	}

	public static LookupHelper findById(DbConnection conn, int id, boolean release) throws Exception {
		try {
			ArrayList params = DbUtil.newParamList();
			params.add(DbUtil.param("dUzId", id));
			DataRecord dr = DbUtil.selectOne(conn, "select * from Uzytkownik where UzId = :dUzId", params, null, false);
			// select * gives the constructor every column it reads. The result is null when no row
			// has this UzId.
			return dr == null ? null : new LookupHelper(dr);
		} catch (Throwable e) {
			throw new Exception(e.getMessage(), e);
		} finally {
			if (release) {
				conn.close();
			}
		}
	}
}
