package unnamed;

// Magazyn centrali (tabela Magazyn).
public class AttributeRecord extends TableEntity {

    public AttributeRecord() {
        this(null);
    }

    public AttributeRecord(DataRecord record) {
        super("Magazyn", new String[] {"MagId"}, true, record);
    }

    public static ResultCursor open(DbConnection conn, boolean close) {
        return select(conn, "select * from Magazyn order by MagId", close);
    }

    public Integer getId() { return intOf("MagId"); }
}
