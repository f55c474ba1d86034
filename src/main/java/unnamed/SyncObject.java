/*
 * Maps rows of the DwDane table. checkVersion probes for the table and stores the answer that
 * isPresent returns. findByCode gives the Id of the row whose Kod matches, or null when there is
 * none.
 */
package unnamed;

// Obiekt danych hurtowni danych (tabela DwDane).
public class SyncObject extends TableEntity {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("DwDane", conn, release);
        return present;
    }

    public SyncObject() {
        this(null);
    }

    public SyncObject(DataRecord record) {
        // The true flag marks Id as database-generated: save leaves it out of inserts and stores
        // the new id afterwards.
        super("DwDane", new String[] {"Id"}, true, record);
    }

    public static boolean isPresent() {
        return present;
    }

    public static Integer findByCode(DbConnection conn, String code, boolean close) {
        return firstInt(conn, "select Id from DwDane where Kod = :dKod", "Id", close, "dKod", code);
    }

    public String getCode() { return textOf("Kod"); }
    public void setId(Integer v) { set("Id", v); }
}
