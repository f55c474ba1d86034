/*
 * Link object kinds, each with a fixed integer code that getCode returns.
 */
package unnamed;

// Rodzaj obiektu powiązania.
public enum LinkObject {
    SklepTowar(1);

    private final int code;

    LinkObject(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
