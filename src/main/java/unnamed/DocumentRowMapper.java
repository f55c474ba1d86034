/*
 * Maps rows of the document-by-register query to three columns: dokid and uzid become integers,
 * and data is a date passed through unchanged.
 */
package unnamed;

class DocumentRowMapper implements QueryOptions
{

    @Override
    public ColumnMap a(ColumnMap ormd)
    {
        ColumnMap cm = DbValues.newColumnMap();
        cm.put("dokid", 0, JsonType.INTEGER);
        cm.put("uzid", 1, JsonType.INTEGER);
        cm.put("data", 2, JsonType.DATE);
        return cm;
    }

    @Override
    public Object[] a(ColumnMap ormd, Object[] row)
    {
        Object converted[] = new Object[3];

        // Each id is read through its text, Money.parse and intValue, so it becomes an Integer
        // whatever numeric object the row held.
        converted[0] = Money.parse(row[ormd.find("dokid").getIndex()].toString()).intValue();
        converted[1] = Money.parse(row[ormd.find("uzid").getIndex()].toString()).intValue();
        converted[2] = row[ormd.find("data").getIndex()];
        return converted;
    }
}
