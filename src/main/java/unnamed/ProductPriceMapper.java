/*
 * Maps a product price row into ten slots in defineColumns order. Towid, SklepId and TypTowaru are
 * converted to int. Each of slots 2 to 7 takes its Narz-prefixed column when that column is in the
 * map and non-null, and otherwise the column read beside it. When the Narz column is missing from
 * the map, the slot stays null, so those columns decide whether the price is filled at all.
 */
package unnamed;

class ProductPriceMapper implements QueryOptions {

    ProductPriceMapper() {
    }

    @Override
    public ColumnMap defineColumns(ColumnMap recordMap) {
        ColumnMap result = DbValues.newColumnMap();
        result.put("Towid", new ColumnDef(0, JsonType.INTEGER));
        result.put("SklepId", new ColumnDef(1, JsonType.INTEGER));
        result.put("CenaZak", new ColumnDef(2, JsonType.BIGDECIMAL));
        result.put("CenaDet", new ColumnDef(3, JsonType.BIGDECIMAL));
        result.put("CenaHurt", new ColumnDef(4, JsonType.BIGDECIMAL));
        result.put("CenaNoc", new ColumnDef(5, JsonType.BIGDECIMAL));
        result.put("CenaDod", new ColumnDef(6, JsonType.BIGDECIMAL));
        result.put("CenaOtwarta", new ColumnDef(7, JsonType.INTEGER));
        result.put("TypTowaru", new ColumnDef(8, JsonType.INTEGER));
        result.put("CenaEw", new ColumnDef(9, JsonType.BIGDECIMAL));

        return result;
    }

    @Override
    public Object[] mapRow(ColumnMap columns, Object[] values) {
        Object[] result = new Object[10];
        result[0] = DbValues.toInt(values[columns.get("Towid").getIndex()]);
        result[1] = DbValues.toInt(values[columns.get("SklepId").getIndex()]);
        if (columns.contains("NarzCenaZak")) {
            if (values[columns.get("NarzCenaZak").getIndex()] != null) {
                result[2] = values[columns.get("NarzCenaZak").getIndex()];
            } else {
                result[2] = values[columns.get("CenaEw").getIndex()];
            }
        }
        // Example: NarzCenaDet 10.00 puts 10.00 in slot 3; NarzCenaDet null with CenaDet 12.50
        // puts 12.50 there.
        if (columns.contains("NarzCenaDet")) {
            if (values[columns.get("NarzCenaDet").getIndex()] != null) {
                result[3] = values[columns.get("NarzCenaDet").getIndex()];
            } else {
                result[3] = values[columns.get("CenaDet").getIndex()];
            }
        }
        if (columns.contains("NarzCenaHurt")) {
            if (values[columns.get("NarzCenaHurt").getIndex()] != null) {
                result[4] = values[columns.get("NarzCenaHurt").getIndex()];
            } else {
                result[4] = values[columns.get("CenaHurt").getIndex()];
            }
        }
        if (columns.contains("NarzCenaNoc")) {
            if (values[columns.get("NarzCenaNoc").getIndex()] != null) {
                result[5] = values[columns.get("NarzCenaNoc").getIndex()];
            } else {
                result[5] = values[columns.get("CenaNoc").getIndex()];
            }
        }
        if (columns.contains("NarzCenaDod")) {
            if (values[columns.get("NarzCenaDod").getIndex()] != null) {
                result[6] = values[columns.get("NarzCenaDod").getIndex()];
            } else {
                result[6] = values[columns.get("CenaDod").getIndex()];
            }
        }
        if (columns.contains("NarzCenaOtwarta")) {
            if (values[columns.get("NarzCenaOtwarta").getIndex()] != null) {
                // Both CenaOtwarta sources are cast rather than converted, so the row must already
                // hold an Integer or null there.
                result[7] = (Integer) values[columns.get("NarzCenaOtwarta").getIndex()];
            } else {
                result[7] = (Integer) values[columns.get("CenaOtwarta").getIndex()];
            }
        }
        // TypTowaru is read without a presence check, unlike the price columns around it.
        result[8] = DbValues.toInt(values[columns.get("TypTowaru").getIndex()]);
        // Slot 9 is filled only when CenaEw is in the column map.
        if (columns.contains("CenaEw")) {
            if (values[columns.get("CenaEw").getIndex()] != null) {
                result[9] = values[columns.get("CenaEw").getIndex()];
            } else {
                result[9] = values[columns.get("CenaEw").getIndex()];
            }
        }

        return result;
    }

}
