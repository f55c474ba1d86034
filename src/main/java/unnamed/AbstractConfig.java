package unnamed;

/**
 * Parametry programu zapisane w konfiguracji: odczyt, zapis i usuwanie wartości po sekcji i kluczu.
 */
public abstract class AbstractConfig {

    protected abstract String readValue(String section, String key) throws ServerStartException;

    protected abstract void writeValue(String section, String key, String value) throws ServerStartException;

    public abstract void removeValue(String section, String key) throws ServerStartException;
}
