/*
 * Maps rows of DwTypDok. checkVersion records whether the table exists, for isPresent. findByCode
 * returns the Id of the row whose Kod matches, or null.
 */
package unnamed;

// Typ dokumentu hurtowni danych (tabela DwTypDok).
public class SyncObjectType extends TableEntity {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("DwTypDok", conn, release);
        return present;
    }

    public SyncObjectType() {
        this(null);
    }

    public SyncObjectType(DataRecord record) {
        // The true flag makes save omit Id on insert and then fill it from the generated key.
        super("DwTypDok", new String[] {"Id"}, true, record);
    }

    public static boolean isPresent() {
        return present;
    }

    public static Integer findByCode(DbConnection conn, String code, boolean close) {
        return firstInt(conn, "select Id from DwTypDok where Kod = :dKod", "Id", close, "dKod", code);
    }

    public String getCode() { return textOf("Kod"); }
    public void setId(Integer v) { set("Id", v); }
}
