/*
 * Maps rows of RegulaParam, keyed by RegulaId and Znaczenie, and records whether the table exists.
 */
package unnamed;

// Parametr reguły (tabela RegulaParam).
public class RegulaParamRecord extends TableEntity {

    /**
     * Holds the latest checkVersion probe result; it stays false if checkVersion was never called.
     */
    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("RegulaParam", conn, release);
        return present;
    }

    public static boolean getTableReady() {
        return present;
    }

    public RegulaParamRecord() {
        // Passing a null record creates an empty row to be filled through the setters.
        this(null);
    }

    public RegulaParamRecord(DataRecord record) {
        super("RegulaParam", new String[] {"RegulaId", "Znaczenie"}, false, record);
    }

    public void setRegulaId(Integer v) { set("RegulaId", v); }
    public void setZnaczenie(int v) { set("Znaczenie", v); }
    public void setParam1(Integer v) { set("Param1", v); }
    public void setParam2(String v) { set("Param2", v); }
}
