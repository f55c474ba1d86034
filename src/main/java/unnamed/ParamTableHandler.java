/*
 * Maps parameter rows for getParam into one record with Value at index 0 and Name at index 1. The
 * value is the concatenated ParamValue pieces and the name comes from the first row.
 */
package unnamed;

import java.util.ArrayList;

class ParamTableHandler implements RecordMapper {
    public ParamTableHandler() {
    }

    /*
    define columns
     */
    @Override
    public ColumnMap defineColumns(ColumnMap map) {
        // Ignores the passed map and returns a new one.
        map = DbValues.newColumnMap();
        map.addColumn("Value", new ColumnDef(0, JsonType.STRING));
        map.addColumn("Name", new ColumnDef(1, JsonType.STRING));
        return map;
    }

    /*
    Joins the ParamValue parts of all rows into one value.
    */
    @Override
    public Object[] aggregateRows(ColumnMap cMap, ArrayList recs) {
        Object[] retRec = new Object[2];
        String connectedValues = new String();
        for (int i=0; i < recs.size(); i++) {
            // Pieces join in list order, so "abc" then "de" give "abcde".
            connectedValues += (String)((Object[])recs.get(i))[cMap.getColumn("ParamValue").getIndex()];
        }
        retRec[0] = connectedValues;
        String name = "";
        // recs must be non-empty, since the first row supplies the name.
        retRec[1] = (String)(((Object[])recs.get(0))[cMap.getColumn("ParamName").getIndex()]);
        return retRec;
    }

    @Override
    public boolean differs(ColumnMap cmap, Object[] record1, Object[] record2) {
        // Two rows count as the same when their ParamName matches ignoring case.
        boolean differ = true;
        ColumnIndex column = cmap.getColumn("ParamName");
        if (((String)record1[column.getIndex()]).equalsIgnoreCase((String)record2[column.getIndex()]))
            differ = false;
        return differ;
    }

}
