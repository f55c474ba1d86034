package unnamed;

/**
 * Format pliku EDI.
 */
public enum FileFormat {

  /**
   * Codes are explicit, so reordering the constants does not change them. Code 0 means no format.
   */
  epfNiezdefiniowany(0),

  epfPCM5(1);

  /**
   * Wartość kodu formatu.
   */
  private int code;

  /**
   * Konstruktor.
   *
   * @param code Kod formatu.
   */
  FileFormat(int code) {
    this.code = code;
  }

  /**
   * Zwraca kod formatu.
   *
   * @return Kod formatu pliku
   */
  public int getCode() {
    return code;
  }
}
