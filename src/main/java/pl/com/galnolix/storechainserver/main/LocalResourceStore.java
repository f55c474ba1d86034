/*
 * Adapts a ConfigStore to the AbstractConfig and ConfigProvider contracts: reads, writes and
 * removals go straight to the wrapped store by section and key, and failures on read or remove are
 * rethrown as a new ServerStartException that keeps the original as its cause.
 */
package pl.com.galnolix.storechainserver.main;

import unnamed.AbstractConfig;
import unnamed.ConfigStore;
import unnamed.ServerStartException;

/**
 * Klasa obsługująca lokalne parametry aplikacji
 *
 */
class LocalResourceStore extends AbstractConfig
        implements ConfigProvider {

    private ConfigStore configStore = null;

    public LocalResourceStore(ConfigStore configStore) {
        this.configStore = configStore;
    }

    @Override
    public void removeValue(String section, String key) throws ServerStartException {
        try {
            configStore.remove(section, key);
        } catch (ServerStartException ex) {
            throw new ServerStartException(ex.getMessage(),
                    ex);
        }
    }

    @Override
    public String getText() throws ServerStartException {
        // Supplies the event log file path from LocalResources/EventLogFile, which ExchangeApp
        // passes to the logger factory; a missing value fails with a message naming that section
        // and key.
        try {
            return configStore.getRequiredString("LocalResources",
                    "EventLogFile");
        } catch (ServerStartException ex) {
            throw new ServerStartException("B\u0142\u0105d odczytu parametru: LocalResources / EventLogFile",
                    ex);
        }
    }

    @Override
    protected String readValue(String section,
            String key) throws ServerStartException {
        // getRequiredString is used, so an absent key raises an error instead of yielding a
        // default.
        try {
            return configStore.getRequiredString(section,
                    key);
        } catch (ServerStartException ex) {
            throw new ServerStartException(ex.getMessage(),
                    ex);
        }
    }

    @Override
    protected void writeValue(String section,
            String key,
            String value) throws ServerStartException {
        // Writes are not wrapped, so a failure from setString reaches the caller unchanged.
        configStore.setString(section,
                key,
                value);
    }
}
