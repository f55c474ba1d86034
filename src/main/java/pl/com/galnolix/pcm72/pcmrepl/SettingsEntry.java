/*
 * Public-field holder pairing ReplicationSettings with enabled and order; settings starts null and
 * enabled false.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import unnamed.ReplicationSettings;

class SettingsEntry {
    public ReplicationSettings settings;
    public boolean enabled;
    public int order;

    public SettingsEntry() {
        super();
        this.enabled = false;
        this.order = 0;
    }

};
