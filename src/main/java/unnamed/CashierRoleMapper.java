package unnamed;

import java.util.ArrayList;

//! CashierRoleMapper
/*!
 * Maps cashier database records to name, number and role.
 */
class CashierRoleMapper implements RecordMapper {

  //! Build column definitions for JSON properties
  @Override
  public ColumnMap buildColumns(ColumnMap dbColumns) {
    ColumnMap columns = DbValues.newColumnMap();
    columns.put("name", new ColumnDef(0, JsonType.STRING));
    columns.put("number", new ColumnDef(1, JsonType.INTEGER));
    columns.put("role", new ColumnDef(2, JsonType.STRING));
    return columns;
  }

  //! Read columns of a database record
  @Override
  public Object[] readRow(ColumnMap columns, ArrayList dbColumns) {
    // One slot per column declared in buildColumns (name, number, role at 0..2); the two lists
    // must stay in the same order.
    Object[] row = new Object[3];

    // Name and number come from the first record only; the later records of the group are read
    // just for their Rodzaj kind.
    row[0] = ((Object[]) dbColumns.get(0))[columns.get("Nazwisko").index()];
    row[1] = ((Object[]) dbColumns.get(0))[columns.get("nrkasjera").index()];

    // Sprawdz prawa (rodzaj kasy) zalogowanego uzytkownika
    // kasjer -> '9', nadzorca -> ':', serwis/menadzer -> ';'
    boolean hasCashierRole = false;
    boolean hasSupervisorRole = false;
    boolean hasManagerRole = false;

    // Flags accumulate over every record of the group, so a user listed once per kind ends with
    // several flags set.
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

    // The widest combination is tested first: '9', ':' and ';' give SERWIS, while '9' with ';'
    // gives MENADŻER. Without kind '9' the result is always INNY.
    if (hasCashierRole && hasSupervisorRole && hasManagerRole) {
      row[2] = "SERWIS";    // Rola użytkownika SERWIS
    } else if (hasCashierRole && hasManagerRole) {
      row[2] = "MENADŻER";  // Rola użytkownika MENAD
    } else if (hasCashierRole && hasSupervisorRole) {
      row[2] = "NADZÓR";    // Rola użytkownika NADZOR
    } else if (hasCashierRole) {
      row[2] = "KASJER";    // Rola użytkownika KASJER
    } else {
      row[2] = "INNY";
    }

    return row;
  }

  //! Determines whether two rows are different
  @Override
  public boolean isDifferent(ColumnMap columns, Object[] row1, Object[] row2) {
    // Always false, so this mapper never reports two rows as different.
    return false; // rows are never treated as different
  }
}
