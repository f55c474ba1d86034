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

    /** Magazyn magId z nazwą w polu MagazynNazwa; null, gdy go nie ma. */
    public static DataRecord loadWithName(DbConnection conn, int magId, boolean close) {
        return first(conn, "select M.*, M.Nazwa as MagazynNazwa from Magazyn M where M.MagId = :dMagId", close, "dMagId", magId);
    }

    public Integer getId() { return intOf("MagId"); }
}
