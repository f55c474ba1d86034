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

    /** Wersja w postaci "7.2.47.0". */
    public String toVersionString() {
        return major + "." + minor + "." + release + "." + build;
    }
}
