/*
 * Enumerates three types, each carrying an integer code, and converts a code back to its constant.
 */
package unnamed;

public enum AirportType {

  AIRLINE(1), AIRPORT(2), RESERVED(0);

  private int code;

  private AirportType(int n) {
    this.code = n;
  }

  public int getCode() {
    return code;
  }

  public static final AirportType fromCode(int code) {
    for (AirportType type : AirportType.values()) {
      if (code == type.getCode()) {
        return type;
      }
    }
    // Codes that match no constant, such as 7, fall back to RESERVED.
    return AirportType.RESERVED;
  }
};
