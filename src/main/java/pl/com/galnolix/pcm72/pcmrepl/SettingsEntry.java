package pl.com.galnolix.pcm72.pcmrepl;

import unnamed.ImportSettings;

class SettingsEntry {
    public ImportSettings settings;
    public boolean enabled;
    public int order;

    public SettingsEntry() {
        super();
        this.enabled = false;
        this.order = 0;
    }

};
