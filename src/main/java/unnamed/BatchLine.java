/*
 * Builds one batch line from a database row: ids, sequence, batch number, weight and production
 * dates, serial, quantity, purchase price and four optional text fields.
 */
package unnamed;

import java.math.BigDecimal;

class BatchLine {

  BigDecimal pmId;
  BigDecimal towId;
  int sequence;
  String batchNumber;
  DateTimeValue weightDate;
  DateTimeValue productionDate;
  String productionSerial;
  Money quantity;


  Money purchasePrice;


  public BatchLine(DataRecord row)
          throws Exception {
    // The optional columns below keep these defaults when they are null; sequence and batch number
    // are overwritten unconditionally later.
    this.sequence = -1;
    this.batchNumber = null;

    this.weightDate = null;
    this.productionDate = null;
    this.productionSerial = null;

    this.towId = row.getDecimal("towId");

    this.pmId = row.getDecimal("pmId");

    if (row.getObject("DataWazn") != null) {
      this.weightDate = DateUtils.fromDate(row.getTimestamp("DataWazn"));
    }

    if (row.getObject("DataProd") != null) {
      String s = row.getString("DataProd").trim();

      try {
        if (s.length() > 0) {
          // Only the first eight characters are parsed as yyyyMMdd. An empty trimmed value leaves
          // the date null, and a shorter non-empty value makes substring throw, which is rethrown
          // as Exception with the same message.
          this.productionDate = DateUtils.parse("yyyyMMdd", s.substring(0, 8));
        }
      } catch (Throwable t) {
        throw new Exception(t.getMessage(), t);
      }
    }

    if (row.getObject("SeriaProd") != null) {
      this.productionSerial = row.getString("SeriaProd").trim();
    }

    this.batchNumber = row.getString("NrPartii");
    this.sequence = row.getInt("Kolejnosc");
    this.quantity = Money.of(row.getDecimal("IloscPrt"));
    // A missing purchase price is stored as Money.ZERO.
    if (row.getDecimal("CenaZak") ==  null) {
      this.purchasePrice = Money.ZERO;
    } else {
      this.purchasePrice = Money.of(row.getDecimal("CenaZak"));
    }
    if (row.getString("describe1") != null) {
      this.describe1 = row.getString("describe1");
    }
    if (row.getString("describe2") != null) {
      this.describe2 = row.getString("describe2");
    }
    if (row.getString("describe3") != null) {
      this.describe3 = row.getString("describe3");
    }
    if (row.getString("describe4") != null) {
      this.describe4 = row.getString("describe4");
    }
  }
  /**
   * Field initializers run before the constructor body, so these stay null only when the matching
   * column is null.
   */
  String describe1 = null;
  String describe2 = null;
  String describe3 = null;
  String describe4 = null;
}
