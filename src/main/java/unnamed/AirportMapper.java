/*
 * Maps airport rows into a fixed seven-slot array in the same way as the airline line mapper.
 * defineColumns declares each output name with its position and JSON type. mapRow copies values
 * found by name in the given column map into those positions.
 */
package unnamed;

class AirportMapper implements QueryOptions {

    @Override
    public ColumnMap defineColumns(ColumnMap cm) {
        ColumnMap ofs = DbValues.newColumnMap();
        ofs.add("LotnId", new ColumnDef(0, JsonType.INTEGER));
        ofs.add("Aktywny", new ColumnDef(1, JsonType.INTEGER));
        ofs.add("Zmiana", new ColumnDef(2, JsonType.DATE));
        ofs.add("Kod", new ColumnDef(3, JsonType.STRING));
        ofs.add("DutyFree", new ColumnDef(4, JsonType.INTEGER));
        ofs.add("Nazwa", new ColumnDef(5, JsonType.STRING));
        ofs.add("Kraj", new ColumnDef(6, JsonType.STRING));
        return ofs;
    }

    @Override
    public Object[] mapRow(ColumnMap cm, Object[] row) {
        Object[] out = new Object[7];
        // Only the id goes through DbValues.toInt; the other six values pass through as the driver
        // returned them.
        out[0] = DbValues.toInt(row[cm.get("LotnId").getIndex()]);
        out[1] = row[cm.get("Aktywny").getIndex()];
        out[2] = row[cm.get("Zmiana").getIndex()];
        out[3] = row[cm.get("Kod").getIndex()];
        out[4] = row[cm.get("DutyFree").getIndex()];
        out[5] = row[cm.get("Nazwa").getIndex()];
        out[6] = row[cm.get("Kraj").getIndex()];
        return out;
    }
}
