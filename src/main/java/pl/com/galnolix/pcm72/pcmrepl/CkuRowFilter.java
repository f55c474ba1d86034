package pl.com.galnolix.pcm72.pcmrepl;

import unnamed.ColumnMap;
import unnamed.KontrahentFilter;
import unnamed.QueryOptions;

class CkuRowFilter implements QueryOptions {
    private KontrahentFilter mode;

    public CkuRowFilter(KontrahentFilter mode) {
        super();
        this.mode = KontrahentFilter.Nie;
        this.mode = mode;
    }

    @Override
    public Object[] filterRow(ColumnMap columns, Object[] row) {
        Object[] retval = row;
        if (columns.hasColumn("CKU")) {
            String cku = "";
            if (row[columns.getColumn("CKU").getIndex()]!=null) cku = (String)row[columns.getColumn("CKU").getIndex()];
            if ((cku.length() == 0) && mode != KontrahentFilter.Nie) {
                retval = null;
            }
        }
        return retval;
    }

    @Override
    public ColumnMap bindColumns(ColumnMap columns) {
        return columns;
    }


};
