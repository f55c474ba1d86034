/*
 * Kinds of schedule link, each with an integer code; the single constant has code 1.
 */
package unnamed;

// Rodzaj powiązania harmonogramów.
public enum ScheduleLinkType {
    hhpPowiazanieHarmCykl(1);

    private final int code;

    ScheduleLinkType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
