/*
 * Row filter that returns null for rows whose CKU is null or empty, unless mode is Nie, and passes
 * columns through unchanged.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import unnamed.ColumnMap;
import unnamed.FranchiseDataMode;
import unnamed.QueryOptions;

class CkuRowFilter implements QueryOptions {
    private FranchiseDataMode mode;

    public CkuRowFilter(FranchiseDataMode mode) {
        super();
        this.mode = FranchiseDataMode.Nie;
        this.mode = mode;
    }

    @Override
    public Object[] mapRow(ColumnMap columns, Object[] row) {
        Object[] retval = row;
        // A table without a CKU column keeps every row whatever the mode.
        if (columns.hasColumn("CKU")) {
            String cku = "";
            if (row[columns.getColumn("CKU").getIndex()]!=null) cku = (String)row[columns.getColumn("CKU").getIndex()];
            // A null CKU counts as empty, so it drops the row too.
            if ((cku.length() == 0) && mode != FranchiseDataMode.Nie) {
                retval = null;
            }
        }
        return retval;
    }

    @Override
    public ColumnMap mapColumns(ColumnMap columns) {
        return columns;
    }


};
