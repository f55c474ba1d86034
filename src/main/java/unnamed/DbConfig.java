/*
 * Binds a ConfigStore to one section name, so callers read and write keys without repeating the
 * section.
 */
package unnamed;

/**
 * Jedna sekcja konfiguracji (ConfigStore): odczyt i zapis wartości jej kluczy.
 */
public class DbConfig {

    private final ConfigStore store;
    private final String section;

    public DbConfig(ConfigStore store, String section) {
        this.store = store;
        this.section = section;
    }

    public String getString(String key, String defaultValue) {
        return store.getString(section, key, defaultValue);
    }

    /**
     * Passes a null default, so a missing key gives null here.
     */
    public String getValue(String key) { return getString(key, null); }

    public int getInt(String key, int defaultValue) {
        return store.getInt(section, key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        // The default goes in as its string form and the result is trimmed. Only "true", in any
        // case, gives true; "yes" or "1" gives false.
        return Boolean.parseBoolean(getString(key, String.valueOf(defaultValue)).trim());
    }

    public void setString(String key, String value) throws ServerStartException {
        store.setString(section, key, value);
    }

    public void setValue(String key, String value) throws ServerStartException { setString(key, value); }

    public void setInt(String key, int value) throws ServerStartException {
        // Integers are stored as their decimal string through setString.
        store.setString(section, key, String.valueOf(value));
    }
}
