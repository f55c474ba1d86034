/*
 * Reads and writes rows of the WALUTA table through static methods that each take a connection and
 * a closeConnection flag. The lookups find the active EUR row and return its id as text or its
 * rate as Money. saveCurrency packs two boolean fields into one bit-flag value before writing.
 * getEuroRate and saveCurrency commit in a finally block when closeConnection is true; the other
 * methods pass the flag on to the query helper.
 */
package unnamed;

import java.math.BigInteger;
import java.util.ArrayList;

//! CurrencyRepository
public class CurrencyRepository {
  private static String insertSql = "INSERT INTO WALUTA (Kod,Nazwa,Kurs,Znaczenie,Aktywny) VALUES(:code,:name,:rate,:meaning,:isactive)"; //!< Insert SQL statement
  private static String updateSql = "UPDATE WALUTA SET Kod=:code,Nazwa=:name,Kurs=:rate,Znaczenie=:meaning,Aktywny=:isactive WHERE WalId=:WalId "; //!< Update SQL statement

  //! Query all Currencies
  public static ResultCursor queryAllCurrencies(DbConnection connection, boolean closeConnection) throws DbException {
    return DataSourceFactory.query(connection, "Select * from Waluta", DataSourceFactory.newParams(), new CurrencyRowMapper(), closeConnection);
  }

  //! Get Euro Id
  public static String getEuroId(DbConnection connection, boolean closeConnection) {
    // Stays empty when there is no active EUR row or the row has no walid, so callers get an empty
    // string rather than null.
    String euroId = "";

    String query = "Select Walid FROM Waluta WHERE kod='EUR' and Aktywny=1";
    DataRecord rate = DataSourceFactory.queryOne(connection, query, DataSourceFactory.newParams(), null, closeConnection);
    if (rate != null && rate.has("walid")) {
      // Appending to the empty string turns the integer id into its decimal text, e.g. id 4 gives
      // "4".
      euroId += rate.getInteger("walid");
    }

    return euroId;
  }

  //! Get Euro Rate
  public static Money getEuroRate(DbConnection connection, boolean closeConnection) throws DbException {
    try {
      String query = "Select * FROM Waluta WHERE kod='EUR' and Aktywny=1";
      // Passes false so the helper does not commit here; the commit, if any, happens in the
      // finally block below.
      ResultCursor rates = DataSourceFactory.query(connection, query, DataSourceFactory.newParams(), new CurrencyRowMapper(), false);

      Money euroRate = null;
      // Stops at the first row that yields a rate, so if several active EUR rows come back only
      // the first one counts.
      while (euroRate == null && rates.next()) {
        euroRate = Money.of(rates.current().getBigDecimal("Kurs"));
      }
      rates.close();

      // With no active EUR row the result is Money.ZERO, never null.
      return euroRate != null ? euroRate : Money.ZERO;
    } catch (JsonException e) {
      throw new DbException("Waluta odczyt kursu euro", e);
    } finally {
      if (closeConnection) {
        connection.commit();
      }
    }
  }

  //! Query single currency code by walId
  public static String getCurrencyCode(int walId, DbConnection connection, boolean closeConnection) {
    String query = "Select Kod FROM Waluta WHERE walid=?";
    ArrayList parameters = DataSourceFactory.newParams();
    parameters.add(DataSourceFactory.param(1, walId));

    DataRecord rate = DataSourceFactory.queryOne(connection, query, parameters, null, closeConnection);

    String currencyCode = "";
    if (rate != null) {
      currencyCode = rate.getString("kod");
    }

    return currencyCode;
  }

  //! Save Walute Record to Waluta table
  public static int saveCurrency(DataRecord record, DbConnection connection, String updateParams, boolean closeConnection) throws DbException {
    try {
      int result = 0;

      // Bit 0 holds IsDefaultCurrency and bit 1 holds IsPayoutAllowed. For example, default true
      // and payout false gives 1, and both true gives 3; that int is written as Znaczenie.
      BigInteger x = new BigInteger("0");
      if (record.getBoolean("IsDefaultCurrency")) {
        x = x.setBit(0);
      } else {
        x = x.clearBit(0);
      }
      if (record.getBoolean("IsPayoutAllowed")) {
        x = x.setBit(1);
      } else {
        x = x.clearBit(1);
      }

      ArrayList params = DbUtil.newParams();
      params.add(DbUtil.param("code", record.getString("code")));
      params.add(DbUtil.param("name", record.getString("name")));
      params.add(DbUtil.param("rate", record.getBigDecimal("Rate")));
      params.add(DbUtil.param("meaning", x.intValue()));
      // Aktywny is written as 1 or 0.
      params.add(DbUtil.param("isactive", record.getBoolean("isActive").booleanValue() ? 1 : 0));

      // Załóż, że walude się dodaje
      result = DbUtil.update(connection, insertSql, params, updateParams, false);

      return result;
    } finally {
      // Commits whenever closeConnection is true, even when the insert throws.
      if (closeConnection) {
        connection.commit();
      }
    }
  }
}
