/*
 * Link kinds, each with a fixed integer code that getCode returns; the one constant uses 1.
 */
package unnamed;

// Rodzaj powiązania.
public enum LinkType {
    SklepTowarZalPowiazania(1);

    private final int code;

    LinkType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
