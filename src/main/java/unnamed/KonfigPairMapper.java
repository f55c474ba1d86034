/*
 * Maps each Konfig row to a name column then a value column, both strings; describeColumns
 * declares that shape and mapRow fills it.
 */
package unnamed;

/**
 * Maper pary
 */
class KonfigPairMapper implements QueryOptions {

    @Override
    public ColumnMap describeColumns(ColumnMap cols) {
        ColumnMap cols2 = DbValues.newColumnMap();
        cols2.put("parnazwa", new ColumnDef(0, JsonType.STRING));
        cols2.put("parwartosc", new ColumnDef(1, JsonType.STRING));
        return cols2;
    }

    @Override
    public Object[] mapRow(ColumnMap cols, Object[] rs) {
        Object[] row2 = new Object[2];
        // Source positions come from the incoming column map, so query column order does not
        // matter.
        row2[0] = rs[cols.get("parnazwa").getIndex()];
        row2[1] = rs[cols.get("parwartosc").getIndex()];
        return row2;
    }
}
