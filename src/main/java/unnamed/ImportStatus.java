package unnamed;

/**
 * Status importu.
 */
public enum ImportStatus {
  
  /** Nowy plik. */
  epsNowy(0),
  
  /** Plik zaimportowany. */
  epsZaimportowany(1);

  /**
   * Codes are explicit, so reordering the constants leaves the stored values unchanged.
   */
  private int code;
  
  /**
   * Konstruktor
   * @param code Kod statusu
   */
  ImportStatus(int code) {
    this.code = code;
  }
 
  public int getCode() {
    return code;
  }
}
