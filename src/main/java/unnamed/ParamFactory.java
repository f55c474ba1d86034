package unnamed;

/**
 * Tworzenie parametrów konfiguracji
 */
public class ParamFactory {

    private ParamFactory() {
    }

    /** Parametr z listą pozycji (np. vt_StringList) */
    public static Parameter create(String name, ParamType type, String label, String defaultValue, String[] items) {
        return new Parameter(name, type, label, defaultValue, items, 0, 0);
    }

    /** Parametr liczbowy z zakresem */
    public static Parameter create(String name, ParamType type, String label, String defaultValue, int min, int max) {
        return new Parameter(name, type, label, defaultValue, new String[0], min, max);
    }

    /** Lista indeksowana, domyślnie pozycja defaultIndex */
    public static Parameter create(String name, ParamType type, String label, int defaultIndex, String[] items) {
        return new Parameter(name, type, label, items[defaultIndex], items, 0, 0);
    }

    /** Parametr tak/nie: lista indeksowana Nie = 0, Tak = 1 */
    public static Parameter create(String name, String label, boolean defaultValue) {
        return create(name, ParamType.vt_IndexedList, label, defaultValue ? 1 : 0, new String[]{"Nie", "Tak"});
    }
}
