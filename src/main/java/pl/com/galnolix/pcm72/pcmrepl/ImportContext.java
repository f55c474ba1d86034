/*
 * Mutable state holder with public fields. It starts with an empty map and lists, changed and
 * skipped false, and enabled true.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;

class ImportContext {

    public HashMap lookup;
    public ArrayList rows;
    public ArrayList pending;
    public boolean changed;
    public boolean skipped;
    public boolean enabled;

    public ImportContext() {
        super();
        this.lookup = new HashMap();
        this.rows = new ArrayList();
        this.pending = new ArrayList();
        this.changed = false;
        this.skipped = false;
        this.enabled = true;
    }

};
