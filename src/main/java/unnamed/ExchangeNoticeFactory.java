/*
 * Builds ExchangeNotice values from four numbers, from dotted text, or from a record with Major,
 * Minor, Release and Build fields.
 */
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
    public static ExchangeNotice of(int major, int minor, int release, int build) { return create(major, minor, release, build); }

    /** Wersja z tekstu "7.2.47.0" (brakujące części - 0). */
    public static ExchangeNotice fromString(String text) {
        int[] parts = new int[4];
        // split takes a regex, hence "[.]". "7.2" gives parts 7, 2, 0, 0, and any items past the
        // fourth are ignored.
        String[] items = text.trim().split("[.]");
        for (int i = 0; i < parts.length && i < items.length; i++) {
            // An empty or non-numeric part, as in "7..2", throws NumberFormatException.
            parts[i] = Integer.parseInt(items[i].trim());
        }
        return create(parts[0], parts[1], parts[2], parts[3]);
    }

    /** Wersja z rekordu {Major, Minor, Release, Build}. */
    public static ExchangeNotice parse(DataRecord record) {
        return create(record.getInt("Major"), record.getInt("Minor"), record.getInt("Release"), record.getInt("Build"));
    }
}
