package pl.com.galnolix.storechainserver.main;

import unnamed.ConfigResourceBase;
import unnamed.ConfigStore;
import unnamed.ServerStartException;

/**
 * Klasa obsługująca lokalne parametry aplikacji
 *
 */
class LocalResourceStore extends ConfigResourceBase
        implements ConfigProvider {

    private ConfigStore configStore = null;

    public LocalResourceStore(ConfigStore configStore) {
        this.configStore = configStore;
    }

    @Override
    public void putValue(String key, String value) throws ServerStartException {
        try {
            configStore.putValue(key, value);
        } catch (ServerStartException ex) {
            throw new ServerStartException(ex.getMessage(),
                    ex);
        }
    }

    @Override
    public String getText() throws ServerStartException {
        try {
            return configStore.getString("LocalResources",
                    "EventLogFile");
        } catch (ServerStartException ex) {
            throw new ServerStartException("B\u0142\u0105d odczytu parametru: LocalResources / EventLogFile",
                    ex);
        }
    }

    @Override
    protected String readParam(String section,
            String key) throws ServerStartException {
        try {
            return configStore.getString(section,
                    key);
        } catch (ServerStartException ex) {
            throw new ServerStartException(ex.getMessage(),
                    ex);
        }
    }

    @Override
    protected void writeParam(String section,
            String key,
            String value) throws ServerStartException {
        configStore.setString(section,
                key,
                value);
    }
}
