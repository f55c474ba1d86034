package unnamed;

class PremiumRowMapper implements QueryOptions
{

    @Override
    public ColumnMap a(ColumnMap ormd)
    {
        ColumnMap cm = DbValues.c();
        cm.a("Type", 0, JsonType.STRING);
        cm.a("posid", 1, JsonType.INTEGER);
        cm.a("premiumId", 2, JsonType.INTEGER);
        cm.a("time", 3, JsonType.STRING);
        cm.a("dokid", 4, JsonType.INTEGER);
        return cm;
    }

    @Override
    public Object[] a(ColumnMap ormd, Object[] row)
    {
        Object converted[] = new Object[5];

        String tmp[] = row[ormd.a("tekst").a()].toString().split(";");
        if (tmp.length == 2)
        {
            converted[0] = "RT";
            converted[1] = -1;
            converted[2] = Money.a(tmp[1]).c();
            converted[3] = tmp[0];
            converted[4] = Money.a(row[ormd.a("dokid").a()].toString()).c();
        } else if (tmp.length == 4)
        {
            converted[0] = tmp[0];
            converted[1] = Money.a(tmp[1]).c();
            converted[2] = Money.a(tmp[2]).c();
            converted[3] = tmp[3];
            converted[4] = Money.a(row[ormd.a("dokid").a()].toString()).c();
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
