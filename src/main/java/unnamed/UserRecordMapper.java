/*
 * Turns the raw rows of one user into an 18-slot row holding user fields, a numeric role, an
 * optional password hash and a GUID path. Rows with different Uzid values count as different
 * users. readRow takes most fields from the first raw row but derives the role from the Rodzaj
 * value of every raw row; a RolaKasjera value then overrides it for cashiers. The connection given
 * to the constructor is used only for the GUID lookup, and optional columns default to an empty
 * string or 0.
 */
package unnamed;

import java.util.ArrayList;
import lombok.SneakyThrows;

//! UserRecordMapper
/*!
 * Maps user database records to rows of user properties.
 */
class UserRecordMapper implements RecordMapper {
  /**
   * Used only for the GUID lookup in readRow.
   */
  private DbConnection connection = null;                                           //<!Database connection
  private boolean hashPassword = false;                                             //<!Whether to hash the password

  //! Constructor
  UserRecordMapper(DbConnection connection, boolean hashPassword) {
    this.connection = connection;
    this.hashPassword = hashPassword;
  }

  //! Build column definitions for JSON properties
  @Override
  public ColumnMap buildColumns(ColumnMap dbColumns) {
    ColumnMap columns = DbValues.newColumnMap();

    // Positions 0 to 17 in put order match the slots readRow fills; Rodzaj at 9 is the role slot
    // and HasloExt at 10 holds the hash.
    int count = 0;
    columns.put("Uzid", new ColumnDef(count++, JsonType.INTEGER));
    columns.put("Identyfikator", new ColumnDef(count++, JsonType.STRING));
    columns.put("Haslo", new ColumnDef(count++, JsonType.STRING));
    columns.put("Nazwisko", new ColumnDef(count++, JsonType.STRING));
    columns.put("Aktywny", new ColumnDef(count++, JsonType.INTEGER));
    columns.put("NrKasjera", new ColumnDef(count++, JsonType.INTEGER));
    columns.put("Rola", new ColumnDef(count++, JsonType.INTEGER));
    columns.put("KodKasjera", new ColumnDef(count++, JsonType.STRING));
    columns.put("NrSzuflady", new ColumnDef(count++, JsonType.INTEGER));
    columns.put("Rodzaj", new ColumnDef(count++, JsonType.INTEGER));
    columns.put("HasloExt", new ColumnDef(count++, JsonType.STRING));
    columns.put("GUID", new ColumnDef(count++, JsonType.STRING));
    columns.put("Jezyk", new ColumnDef(count++, JsonType.STRING));
    columns.put("IdentPrepaid", new ColumnDef(count++, JsonType.STRING));
    columns.put("HasloPrepaid", new ColumnDef(count++, JsonType.STRING));
    columns.put("Kierowca", new ColumnDef(count++, JsonType.INTEGER));
    columns.put("MobilnyMagazynier", new ColumnDef(count++, JsonType.INTEGER));
    columns.put("LogowanieSco", new ColumnDef(count++, JsonType.INTEGER));

    return columns;
  }

  //! Read columns of a database record
  @Override
  @SneakyThrows
  public Object[] readRow(ColumnMap columns, ArrayList dbColumns) {
    Object[] row = new Object[18];

    // Identity fields come from the first raw row; the other raw rows contribute only their Rodzaj
    // to the role.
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
    // Starts at 0, so a user with no '9' entry in any raw row keeps role 0.
    row[9] = 0; // User role

    row[10] = null;
    if (hashPassword) {
      try {
        // Any hashing failure is rethrown as a JsonException; without hashPassword, slot 10 stays
        // null.
        row[10] = CredentialsChecker.hash(userName, userPwd);
      } catch (Throwable e) {
        throw new JsonException(e.getMessage(), e);
      }
    }

    // Sprawdz prawa (rodzaj kasy) zalogowanego uzytkownika
    // kasjer -> '9', nadzorca -> ':', serwis/menadzer -> ';'
    boolean hasCashierRole = false;
    boolean hasSupervisorRole = false;
    boolean hasManagerRole = false;

    // Only the first character of each raw row's Rodzaj text is checked, and any other character
    // is ignored.
    for (int i = 0; i < dbColumns.size(); i++) {
      char rodzaj = TextUtils.charAt(((Object[]) dbColumns.get(i))[columns.get("Rodzaj").index()].toString(), 0);
      switch (rodzaj) {
        case '9':
          hasCashierRole = true;      // KASJER
          break;
        case ':':
          hasSupervisorRole = true;   // NADZÓR
          break;
        case ';':
          hasManagerRole = true;      // SERWIS/MENEDŻER
          break;
        default:
          break;
      }
    }

    // Checked from the fullest set down. For example, raw rows with Rodzaj '9' and ';' give 2, '9'
    // and ':' give 1, all three give 3, and ':' without '9' leaves 0.
    if (hasCashierRole && hasSupervisorRole && hasManagerRole) {
      row[9] = 3; // Rola użytkownika SERWIS
    } else if (hasCashierRole && hasManagerRole) {
      row[9] = 2; // Rola użytkownika MENAD
    } else if (hasCashierRole && hasSupervisorRole) {
      row[9] = 1; // Rola użytkownika NADZOR
    } else if (hasCashierRole) {
      row[9] = 0; // Rola użytkownika KASJER
    }

    // Sprawdz rolę kasjera
    if (hasCashierRole) {
      // Applies only when the map passed in has a RolaKasjera entry, which buildColumns does not
      // add. A first character from '5' to '8' replaces the role with 0 to 3, e.g. '7' gives 2
      // even when Rodzaj gave 1; any other character keeps the role taken from Rodzaj.
      if (columns.get("RolaKasjera") != null && ((Object[]) dbColumns.get(0))[columns.get("RolaKasjera").index()] != null) {
        char roleKasjera = TextUtils.charAt(((Object[]) dbColumns.get(0))[columns.get("RolaKasjera").index()].toString(), 0);
        switch (roleKasjera) {
          case '5':
            row[9] = 0; // KASJER
            break;
          case '6':
            row[9] = 1; // NADZOR
            break;
          case '7':
            row[9] = 2; // MANEDZER
            break;
          case '8':
            row[9] = 3; // SERWIS
            break;
          default:
            break;
        }
      }
    }

    try {
      // If the lookup throws a DbException, nothing is rethrown, so slot 11 stays null and the row
      // is still returned.
      row[11] = ResourceDao.getPath(1061, userId, "GUID", connection, false);
    } catch (DbException dbException) {
      new JsonException(dbException.getMessage(), dbException);
    }

    // Język użytkownika.
    row[12] = "";
    // Missing or null language and prepaid columns fall back to an empty string, so queries
    // without them still map.
    if (columns.contains("Jezyk") && ((Object[]) dbColumns.get(0))[columns.get("Jezyk").index()] != null) {
      row[12] = (String) ((Object[]) dbColumns.get(0))[columns.get("Jezyk").index()];
    }

    // Identyfikator prepaid.
    row[13] = "";
    if (columns.contains("IdentPrepaid") && ((Object[]) dbColumns.get(0))[columns.get("IdentPrepaid").index()] != null) {
      row[13] = (String) ((Object[]) dbColumns.get(0))[columns.get("IdentPrepaid").index()];
    }

    // Hasło prepaid.
    row[14] = "";
    if (columns.contains("HasloPrepaid") && ((Object[]) dbColumns.get(0))[columns.get("HasloPrepaid").index()] != null) {
      row[14] = (String) ((Object[]) dbColumns.get(0))[columns.get("HasloPrepaid").index()];
    }

    // Czy jest kierowcą
    row[15] = 0;
    // Slots 15 to 17 default to 0 and take the Integer value only when the column is present and
    // not null.
    if (columns.contains("Kierowca") && ((Object[]) dbColumns.get(0))[columns.get("Kierowca").index()] != null) {
      row[15] = (Integer) ((Object[]) dbColumns.get(0))[columns.get("Kierowca").index()];
    }

    // Czy jest mobilnym magazynierem
    row[16] = 0;
    if (columns.contains("MobilnyMagazynier") && ((Object[]) dbColumns.get(0))[columns.get("MobilnyMagazynier").index()] != null) {
      row[16] = (Integer) ((Object[]) dbColumns.get(0))[columns.get("MobilnyMagazynier").index()];
    }

    // Logowanie ze SCO
    row[17] = 0;
    if (columns.contains("LogowanieSco") && ((Object[]) dbColumns.get(0))[columns.get("LogowanieSco").index()] != null) {
      row[17] = (Integer) ((Object[]) dbColumns.get(0))[columns.get("LogowanieSco").index()];
    }

    return row;
  }

  //! Determines whether two rows belong to different users
  @Override
  public boolean isDifferent(ColumnMap columns, Object[] row1, Object[] row2) {
    // Porównaj identyfikator użytkownika
    ColumnIndex userId = columns.get("Uzid");
    // Rows whose Uzid values are equal after DbValues.toInt count as one user; only a different id
    // returns true.
    if (DbValues.toInt(row1[userId.index()]) != DbValues.toInt(row2[userId.index()])) {
      return true;
    }
    return false;
  }
}
