/*
 * Per-column display settings: column starts null, and -1 in sortIndex and width marks them as not
 * set.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import unnamed.ColumnDef;

class ColumnSpec {
    ColumnDef column;
    boolean sortable;
    int sortIndex;
    int width;
    boolean hidden;
    boolean required;

    public ColumnSpec() {
        super();
        this.column = null;
        this.sortable = false;
        this.sortIndex = -1;
        this.width = -1;
        this.hidden = false;
        this.required = false;
    }

};
