package unnamed;

/**
 * Tworzenie numerów wersji.
 */
public class ExchangeNoticeFactory {

    private ExchangeNoticeFactory() {
    }

    public static ExchangeNotice create(int major, int minor, int release, int build) {
        return new ExchangeNotice(major, minor, release, build);
    }
}
