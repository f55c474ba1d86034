package unnamed;

/**
 * Usługi wspólne procesu.
 */
public class AppContext {

    private static final DictionaryLookup DICTIONARY_LOOKUP = new DictionaryLookup();

    private AppContext() {
    }

    public static DictionaryLookup getDictionaryLookup() {
        return DICTIONARY_LOOKUP;
    }
}
