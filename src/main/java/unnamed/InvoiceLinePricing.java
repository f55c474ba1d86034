/*
 * Derives a document line's pricing settings from its header and correction flag in the
 * constructor, then exposes them through getters. The three source getters pass the stored flags
 * to PriceListSelector to pick a PriceBasis. Only enabled and editable can change after
 * construction.
 */
package unnamed;

/**
 * Strutura kontekstu ceny na dokumencie sprzedażowym.
 */
public class InvoiceLinePricing {
  /**
   * applyBase, applyTotal and grossOrder are set per document type in the constructor and decide
   * which PriceBasis the source getters return.
   */
  private boolean applyBase = false;
  private boolean applyTotal = false;
  private boolean grossOrder = false;
  private boolean enabled = true;
  private boolean editable = false;
  private boolean firstDocument = false;
  private boolean splitPayment = false;
  private boolean correction = false;
  private boolean grossPurchase = false;
  private boolean grossRetail = false;
  private int precision = 0;
  private boolean detailAllowed = true;


  /**
   * These hold the normal levels unless the document is type 16, which switches all three to their
   * Plus variants.
   */
  private PriceListLevel priceLevelBase = PriceListLevel.klpPodst;
  private PriceListLevel priceLevelDetail = PriceListLevel.klpDet;
  private PriceListLevel priceLevelMagazine = PriceListLevel.klpMag;

  public InvoiceLinePricing(ReceiptHeader main, boolean isCorrection) {
    correction = isCorrection;
    grossRetail = main.getRetailValueGross() == 1;
    grossPurchase = main.getPurchaseValueGross() == 1;
    boolean twoDecimals = true;
    if (isCorrection) {
      detailAllowed = false;
    }
    // twoDecimals is always true at this point, so precision is 2.
    precision = twoDecimals ? 2 : 6;

    // For example, type 33 sets grossOrder, applyBase and applyTotal, so getPriceSource returns
    // jlpOdWartosciBrutto when the header's retail gross flag is 1 and jlpOdWartosciNetto
    // otherwise.
    switch (main.getDocType()) {
      case 1:
      case 2:
      case 3:
      case 4:
      case 26:
      case 50:
        grossOrder = false;
        applyBase = true;
        // applyTotal is true unless calcMode is 0.
        applyTotal = main.getCalcMode() != 0;
        break;

      case 5:
      case 8:
      case 24:
      case 33:
      case 34:
      case 49:
        grossOrder = true;
        applyBase = true;
        applyTotal = true;
        break;

      case 6:
      case 7:
      case 80:
        applyBase = true;
        // Status 0 makes the order gross with applyTotal true; any other status makes it net, with
        // applyTotal true only when calcMode is 0.
        grossOrder = (main.getStatus() == 0);
        if (grossOrder) {
          applyTotal = true;
        } else {
          applyTotal = (main.getCalcMode() == 0);
        }
        break;

      case 16:
        grossOrder = true;
        // Both flags follow the stock reservation and are true only when it equals 1.
        applyBase = main.getStockReservation() == 1;
        applyTotal = main.getStockReservation() == 1;
        priceLevelBase = PriceListLevel.klpPodstPlus;
        priceLevelDetail = PriceListLevel.klpDetPlus;
        priceLevelMagazine = PriceListLevel.klpMagPlus;
        break;

      default:
        grossOrder = false;
        applyBase = true;
        applyTotal = true;
        break;
    }

    // Types 2, 3, 4, 16, 26 and 50 are editable only when the header has no discount flag; every
    // other type is editable.
    switch (main.getDocType()) {
      case 2:
      case 3:
      case 4:
      case 16:
      case 26:
      case 50:
        editable = !this.hasDiscount(main);
        break;
      default:
        editable = true;
        break;
    }

    // Split payment is set only for type 33 whose status equals the code of rspPodzielnaPlatnosc.
    if (main.getDocType() == 33 && main.getStatus() == RspType.rspPodzielnaPlatnosc.getCode()) {
      splitPayment = true;
    }

    if (main.getDocType() == 1) {
      firstDocument = true;
    }
  }

  private boolean hasDiscount(ReceiptHeader main) {
    return main.getDiscountFlag() != 0;
  }

  public boolean getEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean getEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  public boolean isSplitPayment() {
    return splitPayment;
  }

  public boolean isFirstDocument() {
    return firstDocument;
  }

  /**
   * @return the detailAllowed
   */
  public boolean getDetailAllowed() {
    return detailAllowed;
  }

  /**
   * @return the precision
   */
  public int getPrecision() {
    return precision;
  }

  /**
   * @return the correction
   */
  public boolean isCorrection() {
    return correction;
  }

  /**
   * Zwraca źródło (albo konfigurację źródła) ceny pozycji na dokumencie
   *
   * @return Źródło ceny
   */
  public PriceBasis getPriceSource() {
    return PriceListSelector.selectPriceListFull(grossRetail, grossPurchase, applyBase, applyTotal, grossOrder);
  }

  /**
   * Zwraca źródło (albo konfigurację źródła) wartości pozycji dokumentu
   *
   * @return Źródło wartości
   */
  public PriceBasis getValueSource() {
    return PriceListSelector.selectPriceListByMode(this.grossRetail, this.applyTotal);
  }

  public PriceBasis getNetValueSource() {
    return PriceListSelector.selectPriceList(this.applyBase);
  }

  /**
   * Zwraca poziom ceny bazowej
   *
   * @return Poziom ceny bazowej
   */
  public PriceListLevel getPriceLevelBase() {
    return priceLevelBase;
  }

  /**
   * Zwraca poziom ceny detalicznej
   *
   * @return Poziom ceny detalicznej
   */
  public PriceListLevel getPriceLevelDetail() {
    return priceLevelDetail;
  }

  /**
   * Zwraca poziom ceny magazynowej
   *
   * @return Poziom ceny magazynowej
   */
  public PriceListLevel getPriceLevelMagazine() {
    return priceLevelMagazine;
  }

}
