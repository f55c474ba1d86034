/*
 * Turns the raw rows of one user into a 19-slot row of user fields, login data and permission
 * flags. It reports rows with different Uzid values as belonging to different users. The column
 * map built here fixes the output layout, and readRow fills the matching slots from the first raw
 * row. readRow can add a password hash and loads the user's assigned warehouses through the
 * connection given to the constructor. Optional columns that are missing from the query or null
 * get a default of an empty string or 0.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import lombok.SneakyThrows;

//! UserPermissionsMapper
/*!
 * Maps user database records to rows of user properties and permissions.
 */
class UserPermissionsMapper implements RecordMapper {
  /**
   * Used only to load the user's entries for the warehouse list; this class neither commits nor
   * closes it.
   */
  private DbConnection connection = null;                                           //<!Database connection
  /**
   * When false, slot 9 (HasloExt) stays null and no hash is computed.
   */
  private boolean hashPassword = false;                                             //<!Whether to hash the password

  //! Constructor
  UserPermissionsMapper(DbConnection connection, boolean hashPassword) {
    this.connection = connection;
    this.hashPassword = hashPassword;
  }

  //! Build column definitions for JSON properties
  @Override
  public ColumnMap buildColumns(ColumnMap dbColumns) {
    ColumnMap columns = DbValues.newColumnMap();

    // The counter numbers the columns 0 to 18 in put order, so moving a line shifts every later
    // index and readRow's slots must be moved to match.
    int count = 0;
    columns.put("Uzid", new ColumnDef(count++, JsonType.INTEGER));                      //!< Id of user
    columns.put("Identyfikator", new ColumnDef(count++, JsonType.STRING));              //!< Identifier of user
    columns.put("Haslo", new ColumnDef(count++, JsonType.STRING));                      //!< Password
    columns.put("Nazwisko", new ColumnDef(count++, JsonType.STRING));                   //!< Name
    columns.put("Aktywny", new ColumnDef(count++, JsonType.INTEGER));                   //!< Is active
    columns.put("NrKasjera", new ColumnDef(count++, JsonType.INTEGER));                 //!< Cashier number
    columns.put("Rola", new ColumnDef(count++, JsonType.INTEGER));                      //!< User role
    columns.put("KodKasjera", new ColumnDef(count++, JsonType.STRING));                 //!< Cashier code
    columns.put("NrSzuflady", new ColumnDef(count++, JsonType.INTEGER));                //!< Cash drawer number
    columns.put("HasloExt", new ColumnDef(count++, JsonType.STRING));                   //!< Hashed password
    columns.put("Jezyk", new ColumnDef(count++, JsonType.STRING));                      //!< Preferred language
    columns.put("IdentPrepaid", new ColumnDef(count++, JsonType.STRING));               //!< Prepaid identification number
    columns.put("HasloPrepaid", new ColumnDef(count++, JsonType.STRING));               //!< Prepaid identification password
    columns.put("MenuSerwisowe", new ColumnDef(count++, JsonType.INTEGER));             //!< Service menu enable/disable
    columns.put("ZmianaMagazynuNaDok", new ColumnDef(count++, JsonType.INTEGER));       //!< Allow for warehouse change
    columns.put("PrzydzieloneMagazyny", new ColumnDef(count++, JsonType.TABLE));        //!< Assigned warehouses
    columns.put("AktualizacjaKartotekiTowaru", new ColumnDef(count++, JsonType.INTEGER));   //!< Allow for product update
    columns.put("EdycjaLokalizacjiProduktu", new ColumnDef(count++, JsonType.INTEGER));     //!< Allow for product location update
    columns.put("DodawanieNowejKartotekiTowaru", new ColumnDef(count++, JsonType.INTEGER)); //!< Allow for new product card insert

    return columns;
  }

  //! Read columns of a database record
  @Override
  @SneakyThrows
  public Object[] readRow(ColumnMap columns, ArrayList dbColumns) {
    // Nineteen slots, one for each column defined in buildColumns.
    Object[] row = new Object[19];

    // User
    int userId = DbValues.toInt(((Object[]) dbColumns.get(0))[columns.get("Uzid").index()]);
    String userName = (String) ((Object[]) dbColumns.get(0))[columns.get("Identyfikator").index()];
    String userPwd = (String) ((Object[]) dbColumns.get(0))[columns.get("Haslo").index()];
    row[0] = userId;
    row[1] = userName;
    row[2] = userPwd;
    row[3] = ((Object[]) dbColumns.get(0))[columns.get("Nazwisko").index()];
    row[4] = ((Object[]) dbColumns.get(0))[columns.get("Aktywny").index()];
    row[5] = ((Object[]) dbColumns.get(0))[columns.get("NrKasjera").index()];
    row[6] = ((Object[]) dbColumns.get(0))[columns.get("Rola").index()];
    row[7] = ((Object[]) dbColumns.get(0))[columns.get("KodKasjera").index()];
    row[8] = ((Object[]) dbColumns.get(0))[columns.get("NrSzuflady").index()];

    row[9] = null;
    if (hashPassword) {
      try {
        // Any hashing failure, checked or unchecked, is rethrown as a JsonException with the same
        // message, and @SneakyThrows on the method lets it propagate without a throws clause.
        row[9] = CredentialsChecker.hash(userName, userPwd);
      } catch (Throwable e) {
        throw new JsonException(e.getMessage(), e);
      }
    }

    // Język użytkownika.
    row[10] = "";
    // Calling contains first keeps a query that omits Jezyk from failing; a missing or null value
    // leaves the empty string.
    if (columns.contains("Jezyk") && ((Object[]) dbColumns.get(0))[columns.get("Jezyk").index()] != null) {
      row[10] = (String) ((Object[]) dbColumns.get(0))[columns.get("Jezyk").index()];
    }

    // Identyfikator prepaid.
    row[11] = "";
    if (columns.contains("IdentPrepaid") && ((Object[]) dbColumns.get(0))[columns.get("IdentPrepaid").index()] != null) {
      row[11] = (String) ((Object[]) dbColumns.get(0))[columns.get("IdentPrepaid").index()];
    }

    // Hasło prepaid.
    row[12] = "";
    if (columns.contains("HasloPrepaid") && ((Object[]) dbColumns.get(0))[columns.get("HasloPrepaid").index()] != null) {
      row[12] = (String) ((Object[]) dbColumns.get(0))[columns.get("HasloPrepaid").index()];
    }

    // Uprawnienia
    row[13] = 0;
    // Slot 13 defaults to 0 when MenuSerwisowe is absent from the map or null in the row; slot 14
    // follows the same rule.
    if (columns.contains("MenuSerwisowe") && ((Object[]) dbColumns.get(0))[columns.get("MenuSerwisowe").index()] != null) {
      row[13] = (Integer) ((Object[]) dbColumns.get(0))[columns.get("MenuSerwisowe").index()];
    }

    row[14] = 0;
    if (columns.contains("ZmianaMagazynuNaDok") && ((Object[]) dbColumns.get(0))[columns.get("ZmianaMagazynuNaDok").index()] != null) {
      row[14] = (Integer) ((Object[]) dbColumns.get(0))[columns.get("ZmianaMagazynuNaDok").index()];
    }

    // Warehouses assigned to the user (entries of kind 2000)
    JsonArray warehouseIds = new JsonArray(JsonType.INTEGER);
    try {
      // Loads all entries stored for this user and keeps only those whose kind is 2000; their
      // values become the integer array in slot 15. For example, entries of kinds 2000, 1500 and
      // 2000 give a two-element array.
      Collection entries = ReceiptPaymentEntry.loadEntries(connection, userId, false).values();
      ReceiptPaymentEntry entry;
      for (Iterator iter = entries.iterator(); iter.hasNext(); ) {
        entry = (ReceiptPaymentEntry) iter.next();
        // Entries without a kind are skipped before intValue is called, so they are never unboxed.
        if (entry.getKind() != null) {
          if (entry.getKind().intValue() == 2000) {
            warehouseIds.add(entry.getValue());
          }
        }
      }
    } catch (DbException dbException) {
      // A database failure is printed and not rethrown, so slot 15 still gets whatever ids were
      // collected before it, possibly none.
      dbException.printStackTrace();
    }
    row[15] = warehouseIds;

    // Same default rule as slots 13 and 14: 0 unless the column is present and holds a value.
    row[16] = 0;
    if (columns.contains("AktualizacjaKartotekiTowaru") && ((Object[]) dbColumns.get(0))[columns.get("AktualizacjaKartotekiTowaru").index()] != null) {
      row[16] = (Integer) ((Object[]) dbColumns.get(0))[columns.get("AktualizacjaKartotekiTowaru").index()];
    }

    row[17] = 0;
    if (columns.contains("EdycjaLokalizacjiProduktu") && ((Object[]) dbColumns.get(0))[columns.get("EdycjaLokalizacjiProduktu").index()] != null) {
      row[17] = (Integer) ((Object[]) dbColumns.get(0))[columns.get("EdycjaLokalizacjiProduktu").index()];
    }

    row[18] = 0;
    if (columns.contains("DodawanieNowejKartotekiTowaru") && ((Object[]) dbColumns.get(0))[columns.get("DodawanieNowejKartotekiTowaru").index()] != null) {
      row[18] = (Integer) ((Object[]) dbColumns.get(0))[columns.get("DodawanieNowejKartotekiTowaru").index()];
    }

    return row;
  }

  //! Determines whether two rows belong to different users
  @Override
  public boolean isDifferent(ColumnMap columns, Object[] row1, Object[] row2) {
    // Porównaj identyfikator użytkownika
    ColumnIndex userId = columns.get("Uzid");
    // Both Uzid values are converted with DbValues.toInt before comparing, so only a different id
    // returns true.
    if (DbValues.toInt(row1[userId.index()]) != DbValues.toInt(row2[userId.index()])) {
      return true;
    }
    return false;
  }
}
