package unnamed;

/**
 * Enumeracja dostępnych poziomów cen przy dodawaniu pozycji do dokumentu sprzedażowego.
 */
public enum PriceListLevel {
  /**
   * Podstawowy
   */
  klpPodst,
  /**
   * Detaliczny
   */
  klpDet,
  /**
   * Magazynowy
   */
  klpMag,
  /**
   * Podstawowy +
   */
  klpPodstPlus,
  /**
   * Detaliczny +
   */
  klpDetPlus,
  /**
   * Magazynowy +
   */
  klpMagPlus,
  /**
   * Podstawowy -
   */
  klpPodstMinus,
  /**
   * Detaliczny -
   */
  klpDetMinus,
  /**
   * Magazynowy -
   */
  klpMagMinus
}
