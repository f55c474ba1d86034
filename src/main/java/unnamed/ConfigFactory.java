package unnamed;

/**
 * Dostęp do konfiguracji programów.
 */
public class ConfigFactory {

    /** Konfiguracja główna procesu (w pamięci, bez pliku). */
    private static final ConfigStore ROOT = new ConfigStore(null);

    private ConfigFactory() {
    }

    public static ConfigStore getRoot() {
        return ROOT;
    }

    public static DbConfig getSection(ConfigStore store, String section) {
        return new DbConfig(store, section);
    }

    /** Konfiguracja z pliku INI (plik powstaje przy pierwszym zapisie). */
    public static ConfigStore openConfig(String fileName) {
        return new ConfigStore(new java.io.File(fileName));
    }

    /** Konfiguracja z pliku path, a gdy jej [section] key wskazuje plik użytkownika, z tamtego pliku. */
    public static ConfigStore openConfigWithUserPath(String path, String section, String key) {
        ConfigStore store = openConfig(path);
        String userPath = store.getString(section, key, "");
        return userPath.isEmpty() ? store : openConfig(userPath);
    }
}
