/*
 * Post-processes each row after the DetailSet base transform. Unless mode is Nie, it drops rows
 * whose source CKU is null or empty. Under BezKwotDokTowarowKontrahentow it clears Producent, and
 * when a TreeIndex is given it sets AsortNazwa to the root name for the row's AsId. bindColumns
 * must run before transformRow, since output positions come from the map it stores.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import unnamed.ColumnMap;
import unnamed.DbValues;
import unnamed.DetailSet;
import unnamed.FranchiseDataMode;

class AssortmentRowTransformer extends DetailSet {
    private FranchiseDataMode mode;
    private TreeIndex tree;
    private ColumnMap columns;

    public AssortmentRowTransformer(FranchiseDataMode mode, TreeIndex tree) {
        super();
        this.mode = FranchiseDataMode.Nie;
        this.tree = null;
        this.mode = mode;
        this.tree = tree;
    }

    @Override
    public ColumnMap bindColumns(ColumnMap columns) {
        // Stored so transformRow can find output columns, while the source row is read through its
        // own map.
        this.columns = super.bindColumns(columns);
        return this.columns;
    }

    @Override
    public Object[] transformRow(ColumnMap from, Object[] row) {
        Object[] retval = super.transformRow(from, row);
        if (from.hasColumn("CKU")) {
            String cku = "";
            if (row[from.getColumn("CKU").getIndex()]!=null) cku = (String)row[from.getColumn("CKU").getIndex()];
            if ((cku.length() == 0) && mode != FranchiseDataMode.Nie) {
                // A null result drops the row, and the later steps check for it.
                retval = null;
            }
        }

         if (mode == FranchiseDataMode.BezKwotDokTowarowKontrahentow && retval !=null)
             retval[columns.getColumn("Producent").getIndex()] = null;
         if (tree!=null && retval != null) {
              Integer asId = DbValues.toInteger(row[from.getColumn("AsId").getIndex()]);
              String path = tree.getPathName(asId);
              retval[columns.getColumn("AsortNazwa").getIndex()] = path;
          }
         return retval;
    }

};
