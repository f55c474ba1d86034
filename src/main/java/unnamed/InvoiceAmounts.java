package unnamed;

class InvoiceAmounts {
          Money netto = Money2.ZERO;
          Money tax = Money2.ZERO;
          Money nettoDet = Money2.ZERO;
          Money nettoMag = Money2.ZERO;
          Money taxMag = Money2.ZERO;
          Money taxDet = Money2.ZERO;
          Money amount1 = Money2.ZERO;
          Money amount2 = Money2.ZERO;
          Money amount3 = Money2.ZERO;
          Money amount4 = Money2.ZERO;
          Money amount5 = Money2.ZERO;
          Money amount6 = Money2.ZERO;
          Money amount7 = Money2.ZERO;
          Money amount8 = Money2.ZERO;
          Money extraAmount1 = Money2.ZERO;
          Money extraAmount2 = Money2.ZERO;
          Money extraAmount3 = Money2.ZERO;
          Money extraAmount4 = Money2.ZERO;

  InvoiceAmounts() {}

  InvoiceAmounts(DataRecord eventInfo)
  {
    this.netto = Money2.of(eventInfo.getDecimal("Netto"));
    this.tax = Money2.of(eventInfo.getDecimal("podatek"));
    this.nettoDet = Money2.of(eventInfo.getDecimal("nettoDet"));
    this.nettoMag = Money2.of(eventInfo.getDecimal("nettoMag"));
    this.taxMag = Money2.of(eventInfo.getDecimal("podatekMag"));
    this.taxDet = Money2.of(eventInfo.getDecimal("podatekDet"));
    this.amount1 = Money2.of(eventInfo.getDecimal("kwota1"));
    this.amount2 = Money2.of(eventInfo.getDecimal("kwota2"));
    this.amount3 = Money2.of(eventInfo.getDecimal("kwota3"));
    this.amount4 = Money2.of(eventInfo.getDecimal("kwota4"));
    this.amount5 = Money2.of(eventInfo.getDecimal("kwota5"));
    this.amount6 = Money2.of(eventInfo.getDecimal("kwota6"));
    this.amount7 = Money2.of(eventInfo.getDecimal("kwota7"));
    this.amount8 = Money2.of(eventInfo.getDecimal("kwota8"));
  }
}
