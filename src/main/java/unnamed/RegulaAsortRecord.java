/*
 * Maps rows of RegulaAsort, keyed by RegulaId and AsId, and remembers whether the table exists.
 */
package unnamed;

// Asortyment reguły (tabela RegulaAsort).
public class RegulaAsortRecord extends TableEntity {

    /**
     * Class-wide flag, false until checkVersion runs; getTableReady reports the last probe result.
     */
    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("RegulaAsort", conn, release);
        return present;
    }

    public static boolean getTableReady() {
        return present;
    }

    public RegulaAsortRecord() {
        // A null record gives a new, empty row to be filled through the setters.
        this(null);
    }

    public RegulaAsortRecord(DataRecord record) {
        super("RegulaAsort", new String[] {"RegulaId", "AsId"}, false, record);
    }

    public void setRegulaId(Integer v) { set("RegulaId", v); }
    public void setAsortId(int v) { set("AsId", v); }
    public void setType(int v) { set("Typ", v); }
}
