/*
 * Reads VAT rates, optionally with display names taken from a per-language configuration entry. It
 * also reads the rates of one country and inserts a rate when the Vat table does not yet have it.
 * loadVatNames parses the configuration text into a map, which queryVatRates hands to the row
 * mapper. addVatRateIfMissing scans the full rate list before deciding to insert.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

//! VatRateRepository
public class VatRateRepository {
  //! Load VAT names map from config table
  private static HashMap loadVatNames(DbConnection connection, int languageId, boolean closeConnection) throws DbException {
    HashMap map = new HashMap();
    try {
      ConfigReader param = ConfigReader.load(connection, languageId, "NoviCloud_MapaNazwStawekVat", false);
      if (param != null && param.getValue().length() > 0) {
        // The value is split on ';' into pairs and each pair on '='. For example,
        // "23=Standard;8=Reduced;bad" gives {"23":"Standard","8":"Reduced"}, and items like "bad"
        // or "a=b=c" are skipped.
        String[] items = param.getValue().split("[;]");
        String pair[];
        for (int i = 0; i < items.length; i++) {
          pair = items[i].split("[=]");
          if (pair.length == 2) {
            map.put(pair[0], pair[1]);
          }
        }
      }
      return map;
    } catch (Throwable e) {
      // Any failure while loading or parsing the entry is wrapped in a DbException.
      throw new DbException(e.getMessage(), e);
    } finally {
      if (closeConnection) {
        connection.commit();
      }
    }
  }

  //! Query VAT list
  public static ResultCursor queryVatRates(DbConnection connection, int languageId, boolean closeConnection) throws DbException {
    HashMap vatNames = null;
    // A language id of 0 or less, such as the -1 used by queryAllVatRates, skips the lookup. An
    // empty map becomes null so the mapper keeps the names from the database.
    if (languageId > 0) {
      vatNames = loadVatNames(connection, languageId, false);
      if (vatNames.isEmpty()) {
        vatNames = null;
      }
    }
    return DataSourceFactory.query(connection, "Select * from Vat", DataSourceFactory.newParams(), new VatRateRowMapper(vatNames), closeConnection);
  }

  //! Query all VAT list
  public static ResultCursor queryAllVatRates(DbConnection connection, boolean closeConnection) throws DbException {
    return VatRateRepository.queryVatRates(connection, -1, closeConnection);
  }

  //! Query VAT list that belongs to the country
  public static ResultCursor queryCountryVatRate(DbConnection connection, int countryId, boolean closeConnection) {
    String query = "Select Stawka from KrajStawka where KrajId=:dKrajId";
    ArrayList items = DbUtil.newParams();
    items.add(DbUtil.param("dKrajId", countryId));
    // Uses the mapper without name overrides.
    return DbUtil.query(connection, query, items, new VatRateRowMapper(), closeConnection);
  }

  //! Insert SQL statement text
  private static String insertVatSql() {
    return "INSERT INTO Vat(Stawka) Values(:Stawka)";
  }

  //! Save new VAT rate to VAT table
  public static boolean addVatRateIfMissing(DataRecord vatRate, DbConnection connection, boolean closeConnection) throws DbException {
    boolean vatRateFound = false;
    Integer rate = null;

    if (vatRate.has("Stawka")) {
      // The record must hold Stawka, because rate is unboxed in the comparison below.
      rate = vatRate.getInteger("Stawka");
    }

    // Opened with false so the scan does not commit; the cursor is closed in finally even if a
    // comparison throws.
    ResultCursor rates = queryAllVatRates(connection, false);
    try {
      while (rates.next()) {
        if (rates.current().getInteger("Stawka").intValue() == rate.intValue()) {
          vatRateFound = true;
          if (closeConnection) {
            connection.commit();
          }
          break;
        }
      }
    } finally {
      rates.close();
    }

    if (vatRateFound && closeConnection) {
      connection.commit();
    }

    if (!vatRateFound) {
      ArrayList parameters = DbUtil.newParams();
      parameters.add(DbUtil.param("Stawka", rate));
      DbUtil.update(connection, insertVatSql(), parameters, "", closeConnection);
    }

    // True means a new rate was inserted; for example, a rate of 8 already in the table gives
    // false and no insert.
    return !vatRateFound;
  }
}
