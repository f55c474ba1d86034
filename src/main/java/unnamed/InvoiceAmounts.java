/*
 * Holds one invoice's net, tax and numbered amounts as Money, with every field defaulting to
 * Money.ZERO.
 */
package unnamed;

class InvoiceAmounts {
          Money netto = Money.ZERO;
          Money tax = Money.ZERO;
          Money nettoDet = Money.ZERO;
          Money nettoMag = Money.ZERO;
          Money taxMag = Money.ZERO;
          Money taxDet = Money.ZERO;
          Money amount1 = Money.ZERO;
          Money amount2 = Money.ZERO;
          Money amount3 = Money.ZERO;
          Money amount4 = Money.ZERO;
          Money amount5 = Money.ZERO;
          Money amount6 = Money.ZERO;
          Money amount7 = Money.ZERO;
          Money amount8 = Money.ZERO;
          Money extraAmount1 = Money.ZERO;
          Money extraAmount2 = Money.ZERO;
          Money extraAmount3 = Money.ZERO;
          Money extraAmount4 = Money.ZERO;

  /**
   * Leaves all eighteen amounts at zero.
   */
  InvoiceAmounts() {}

  /**
   * Reads fourteen columns: Netto and podatek into netto and tax, the Det and Mag variants, and
   * kwota1 to kwota8 into amount1 to amount8. extraAmount1 to extraAmount4 are not read and stay
   * zero.
   */
  InvoiceAmounts(DataRecord eventInfo)
  {
    this.netto = Money.of(eventInfo.getDecimal("Netto"));
    this.tax = Money.of(eventInfo.getDecimal("podatek"));
    this.nettoDet = Money.of(eventInfo.getDecimal("nettoDet"));
    this.nettoMag = Money.of(eventInfo.getDecimal("nettoMag"));
    this.taxMag = Money.of(eventInfo.getDecimal("podatekMag"));
    this.taxDet = Money.of(eventInfo.getDecimal("podatekDet"));
    this.amount1 = Money.of(eventInfo.getDecimal("kwota1"));
    this.amount2 = Money.of(eventInfo.getDecimal("kwota2"));
    this.amount3 = Money.of(eventInfo.getDecimal("kwota3"));
    this.amount4 = Money.of(eventInfo.getDecimal("kwota4"));
    this.amount5 = Money.of(eventInfo.getDecimal("kwota5"));
    this.amount6 = Money.of(eventInfo.getDecimal("kwota6"));
    this.amount7 = Money.of(eventInfo.getDecimal("kwota7"));
    this.amount8 = Money.of(eventInfo.getDecimal("kwota8"));
  }
}
