/*
 * Groups tax rows by rate. Each input row's net, tax and Det amounts are added into one running
 * row per rate, and toRows returns one row per distinct rate.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

class VatSummary {

  /**
   * Keyed by the autoboxed rate, and the value is the latest running row for that rate.
   */
  private Map rateTotals = new HashMap();


  VatSummary() {}



  VatSummary(DataRecordList eventInfo) {
    this();

    for (int ix = 0; ix < eventInfo.size(); ix++) {
      DataRecord row = (DataRecord)eventInfo.get(ix);
      accumulate(row.getInt("DokId").intValue(), row
              .getInt("Stawka").intValue(), row
              .getDecimal("Netto"), row
              .getDecimal("Podatek"), row
              .getDecimal("Nettodet"), row
              .getDecimal("Podatekdet"));
    }
  }






  void accumulate(int docId, int rate, BigDecimal amount, BigDecimal vatAmount, BigDecimal amountDet,BigDecimal vatAmountDet)
  {
    // Each addition builds a new row instead of changing the stored one. For example, rate 23 with
    // Netto 100 and then 50 leaves one row with Netto 150 and the DokId of the second call.
    if (this.rateTotals.containsKey(rate)) {
      DataRecord row = (DataRecord)this.rateTotals.get(rate);
      ResultMap row1 = new ResultMap();
      row1.put("DokId", Integer.valueOf(docId));
      // Rate -100 is written as Stawka -1, but the map key stays -100, so it is kept apart from a
      // real -1 rate.
      if (rate == -100) {
        row1.put("Stawka", Integer.valueOf(-1));
      } else {
        row1.put("Stawka", Integer.valueOf(rate));
      }
      row1.put("Netto", amount.add(row.getDecimal("Netto")));
      row1.put("Podatek", vatAmount.add(row.getDecimal("Podatek")));
      row1.put("Nettodet", amountDet.add(row.getDecimal("Nettodet")));
      row1.put("podatekDet", vatAmountDet.add(row.getDecimal("Podatekdet")));
      this.rateTotals.put(rate, row1);
    } else {
      ResultMap row = new ResultMap();
      row.put("DokId", Integer.valueOf(docId));
      if (rate == -100) {
        row.put("Stawka", Integer.valueOf(-1));
      } else {
        row.put("Stawka", Integer.valueOf(rate));
      }
      row.put("Netto", amount);
      row.put("Podatek", vatAmount);
      row.put("Nettodet", amountDet);
      row.put("podatekDet", vatAmountDet);
      this.rateTotals.put(rate, row);
    }
  }

  DataRecord[] toRows()
  {
    DataRecord[] params = new DataRecord[this.rateTotals.size()];
    // The order follows the HashMap and is not sorted by rate.
    return (DataRecord[])this.rateTotals.values().toArray(params);
  }
}
