package unnamed;

class DocumentRowMapper implements QueryOptions
{

    @Override
    public ColumnMap a(ColumnMap ormd)
    {
        ColumnMap cm = DbValues.c();
        cm.a("dokid", 0, JsonType.INTEGER);
        cm.a("uzid", 1, JsonType.INTEGER);
        cm.a("data", 2, JsonType.DATE);
        return cm;
    }

    @Override
    public Object[] a(ColumnMap ormd, Object[] row)
    {
        Object converted[] = new Object[3];

        converted[0] = Money.a(row[ormd.a("dokid").a()].toString()).c();
        converted[1] = Money.a(row[ormd.a("uzid").a()].toString()).c();
        converted[2] = row[ormd.a("data").a()];
        return converted;
    }
}
