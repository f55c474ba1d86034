/*
 * Promotion group link kinds, each carrying a fixed integer code; rppRegula has code 1.
 */
package unnamed;

// Rodzaj powiązania grupy promocji.
public enum PromoGroupLinkType {
    rppRegula(1);

    private final int code;

    PromoGroupLinkType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
