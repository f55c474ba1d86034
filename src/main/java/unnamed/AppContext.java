/*
 * Holds one process-wide AppContext and one DictionaryLookup, both created when the class loads.
 * The private constructor leaves current() as the only way to reach the context.
 */
package unnamed;

/**
 * Usługi wspólne procesu.
 */
public class AppContext {

    private static final DictionaryLookup DICTIONARY_LOOKUP = new DictionaryLookup();
    private static final AppContext CURRENT = new AppContext();

    private AppContext() {
    }

    /** Kontekst tego procesu. */
    public static AppContext current() {
        return CURRENT;
    }

    public static DictionaryLookup getDictionaryLookup() {
        return DICTIONARY_LOOKUP;
    }
}
