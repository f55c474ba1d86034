package unnamed;

/**
 * Enumeracja źródeł do obliczania cen pozycji dokumentu sprzedażowego.
 */
public enum PriceBasis {
  /**
   * The net/gross pairs match the gross flags used by PriceListSelector.
   */
  jlpOdCenyNetto,
  jlpOdCenyBrutto,
  jlpOdWartosciNetto,
  jlpOdWartosciBrutto
}
