package unnamed;

import java.util.HashMap;

//! VatRateRowMapper
/*!
 * Maps database fields to JSON properties for VAT rates.
 */
class VatRateRowMapper implements QueryOptions {
  /**
   * null means no overrides; the default constructor leaves it null.
   */
  private HashMap nameOverrides = null; //<!VAT names map from the config table

  //! Build column definitions for JSON properties
  @Override
  public ColumnMap buildColumns(ColumnMap dbColumns) {
    ColumnMap columns = DbValues.newColumnMap();
    columns.put("Stawka", new ColumnDef(0, JsonType.INTEGER));                            //!< VAT Rate
    columns.put("Nazwa", new ColumnDef(1, JsonType.STRING));                          //!< Localized rate name
    return columns;
  }

  //! Read columns of a database record
  @Override
  public Object[] mapRow(ColumnMap columns, Object[] row) {
    Object[] vatRate = new Object[2];

    vatRate[0] = DbValues.toInt(row[columns.get("Stawka").index()]);
    vatRate[1] = "";
    // Overrides apply only when the row already has a non-null Nazwa; otherwise the name stays "".
    if (columns.contains("Nazwa") && row[columns.get("Nazwa").index()] != null) {
      vatRate[1] = (String) row[columns.get("Nazwa").index()];

      if (nameOverrides != null) {
        // Keys are the rate as decimal text (23 gives "23"), matching the keys parsed from the
        // config value.
        String vatRateKey = Integer.toString(DbValues.toInt(row[columns.get("Stawka").index()]));
        String vatRateName = (String) nameOverrides.get(vatRateKey);
        if (vatRateName != null) {
          vatRate[1] = vatRateName;
        }
      }
    }

    return vatRate;
  }

  //! Constructor with VAT name overrides
  public VatRateRowMapper(HashMap nameOverrides) {
    this.nameOverrides = nameOverrides;
  }

  //! Default constructor
  public VatRateRowMapper() {
  }
}
