/*
 * Describes the seven output columns of a currency row and copies each raw WALUTA row into that
 * layout. The hide-on-register flag is set to 0 when the source does not supply it.
 */
package unnamed;

//! CurrencyRowMapper
class CurrencyRowMapper implements QueryOptions {
  //! Build column definitions for JSON properties
  @Override
  public ColumnMap buildColumns(ColumnMap dbColumns) {
    // Output positions 0 to 6 here match the array slots that mapRow fills.
    ColumnMap columns = DbValues.newColumnMap();
    columns.put("Walid", new ColumnDef(0, JsonType.INTEGER));                //!< Id of currency
    columns.put("Kod", new ColumnDef(1, JsonType.STRING));                     //!< ISO code of currency
    columns.put("Nazwa", new ColumnDef(2, JsonType.STRING));                   //!< Name
    columns.put("Kurs", new ColumnDef(3, JsonType.BIGDECIMAL));                   //!< Rate
    columns.put("Znaczenie", new ColumnDef(4, JsonType.INTEGER));               //!< Bit flags
    columns.put("Aktywny", new ColumnDef(5, JsonType.INTEGER));                 //!< Is active
    columns.put("UkrycNaKasie", new ColumnDef(6, JsonType.INTEGER));             //!< Hide on cash register

    return columns;
  }

  //! Read columns of a database record
  @Override
  public Object[] mapRow(ColumnMap columns, Object[] row) {
    Object[] currency = new Object[7];

    // The id is converted with DbValues.toInt so slot 0 holds an int; the other fields are copied
    // as they come.
    currency[0] = DbValues.toInt(row[columns.get("WalId").index()]);
    currency[1] = row[columns.get("Kod").index()];
    currency[2] = row[columns.get("Nazwa").index()];
    currency[3] = row[columns.get("Kurs").index()];
    currency[4] = row[columns.get("Znaczenie").index()];
    currency[5] = row[columns.get("Aktywny").index()];
    // Defaults to 0, so a result without an UkrycNaKasie column, or with a null value in it, still
    // fills slot 6.
    currency[6] = 0;
    if (columns.get("UkrycNaKasie") != null && row[columns.get("UkrycNaKasie").index()] != null) {
      currency[6] = row[columns.get("UkrycNaKasie").index()];
    }

    return currency;
  }
}
