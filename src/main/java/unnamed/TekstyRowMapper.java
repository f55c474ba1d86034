/*
 * Folds a group of Konfig text rows into one record holding a number taken from the group name and
 * an array of the non-null values. describeColumns declares that shape, mapRow builds it, and
 * updateRow rejects every change.
 */
package unnamed;

import java.util.ArrayList;

class TekstyRowMapper implements RecordMapper {

    @Override
    public ColumnMap describeColumns(ColumnMap cols) {
        ColumnMap cols2 = DbValues.newColumnMap();
        cols2.put("Number", new ColumnDef(0, JsonType.INTEGER));
        cols2.put("Description", new ColumnDef(1, JsonType.TABLE));
        return cols2;
    }

    @Override
    public Object[] mapRow(ColumnMap cols, ArrayList rows) {
        Object[] dane = new Object[2];
        // Reads the first row only, so rows must not be empty; substring(15) strips the
        // 15-character prefix, so 'TekstyDok_Tekst3' yields '3'.
        String state = ((String)((Object[]) rows.get(0))[cols.get("pargrupa").getIndex()]).substring(15); // trim TekstyDok_Tekst
        int val = 0;  // default
        // A non-numeric suffix keeps the number at 0.
        try {
            val = Integer.parseInt(state);
        } catch (Exception e) {
        }
        JsonArray jTeksty = new JsonArray(JsonType.STRING);
        for(int i=0; i < rows.size(); i++){
            if((((Object[]) rows.get(i))[cols.get("parwartosc").getIndex()]) != null)
            jTeksty.add((((Object[]) rows.get(i))[cols.get("parwartosc").getIndex()]));
        }
        dane[0] = val;
        dane[1] = jTeksty;
        return dane;
    }

    @Override
    public boolean updateRow(ColumnMap cols, Object[] oldRow, Object[] newRow) {
        return false;
    }
}
