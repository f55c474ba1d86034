/*
 * Splits a tekstdok text on semicolons into five typed columns for premium rows, with the number
 * of fields choosing the layout.
 */
package unnamed;

class PremiumRowMapper implements QueryOptions
{

    @Override
    public ColumnMap a(ColumnMap ormd)
    {
        ColumnMap cm = DbValues.newColumnMap();
        cm.put("Type", 0, JsonType.STRING);
        cm.put("posid", 1, JsonType.INTEGER);
        cm.put("premiumId", 2, JsonType.INTEGER);
        cm.put("time", 3, JsonType.STRING);
        cm.put("dokid", 4, JsonType.INTEGER);
        return cm;
    }

    @Override
    public Object[] a(ColumnMap ormd, Object[] row)
    {
        Object converted[] = new Object[5];

        String tmp[] = row[ormd.find("tekst").getIndex()].toString().split(";");
        // Two fields are read as time;premiumId. For example, "10:15;42" gives Type RT, posid -1,
        // premiumId 42 and time "10:15".
        if (tmp.length == 2)
        {
            converted[0] = "RT";
            converted[1] = -1;
            converted[2] = Money.parse(tmp[1]).intValue();
            converted[3] = tmp[0];
            converted[4] = Money.parse(row[ormd.find("dokid").getIndex()].toString()).intValue();
        } else if (tmp.length == 4)
        {
            converted[0] = tmp[0];
            converted[1] = Money.parse(tmp[1]).intValue();
            converted[2] = Money.parse(tmp[2]).intValue();
            converted[3] = tmp[3];
            converted[4] = Money.parse(row[ormd.find("dokid").getIndex()].toString()).intValue();
        } else
        {
            converted[0] = "Empty";
            converted[1] = -1;
            converted[2] = -1;
            converted[3] = "";
            converted[4] = -1;
        }
        return converted;
    }
}
