/*
 * Immutable four-part version number compared part by part, major part first.
 */
package unnamed;

/**
 * Numer wersji programu: cztery liczby (główna, poboczna, wydanie, kompilacja).
 */
public class ExchangeNotice {

    private final int major;
    private final int minor;
    private final int release;
    private final int build;

    ExchangeNotice(int major, int minor, int release, int build) {
        this.major = major;
        this.minor = minor;
        this.release = release;
        this.build = build;
    }

    /** Porównanie wersji: ujemne, zero, dodatnie. */
    public int compareWith(ExchangeNotice other) {
        int[] a = {major, minor, release, build}, b = {other.major, other.minor, other.release, other.build};
        return java.util.Arrays.compare(a, b);
    }

    public String getVersionText() { return toVersionString(); }
    public String getVersion() { return toVersionString(); }
    public int compareTo(ExchangeNotice other) { return compareWith(other); }
    /**
     * A new array is returned on each call, so changing it does not alter the version.
     */
    public int[] getParts() { return new int[] {major, minor, release, build}; }

    /** Wersja w postaci "7.2.47.0". */
    public String toVersionString() {
        return major + "." + minor + "." + release + "." + build;
    }
}
