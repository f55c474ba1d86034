/*
 * Public-field options holder with defaults: creationMode NieTworzyc, zero counts and priority,
 * and all flags false.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.LinkMode;
import unnamed.ReplicationSettings;
import unnamed.ImportSource;
import unnamed.ImportTarget;

class ImportOptions {

    public ReplicationSettings settings;
    public LinkMode creationMode;
    public int maxRows;
    public int startIndex;
    public boolean strict;
    public boolean autoCreate;
    public boolean verbose;
    public HashMap parameters;
    public ArrayList tags;
    public int level;
    public ImportTarget target;
    public ArrayList mappings;
    public ArrayList exclusions;
    public ArrayList warnings;
    public ImportSource source;
    public Integer groupId;
    public int priority;
    public Integer parentId;

    public ImportOptions() {
        super();
        this.creationMode = LinkMode.NieTworzyc;
        this.maxRows = 0;
        this.startIndex = 0;
        this.strict = false;
        this.autoCreate = false;
        this.verbose = false;
        // parameters starts null while tags, mappings, exclusions and warnings start as empty
        // lists, so code reading parameters must handle null.
        this.parameters = null;
        this.tags = new ArrayList();
        this.level = 0;
        // target, source, groupId and parentId start null. The last two are Integer, so unlike the
        // int fields they can hold null.
        this.target = null;
        this.mappings = new ArrayList();
        this.exclusions = new ArrayList();
        this.warnings = new ArrayList();
        this.source = null;
        this.groupId = null;
        this.priority = 0;
        this.parentId = null;
    }

};
