/*
 * Maps rows of table KthTypOs, keyed by KontrId and TypOsId, onto TableEntity. checkVersion probes
 * whether the table exists and caches the answer in a static flag. hasTypOs, isAvailable and
 * isSupported all return that flag, so they report true only after checkVersion has run and found
 * the table. load returns every row of one contractor as a STRUCT JsonArray, and delete removes
 * one contractor/type pair.
 */
package unnamed;

// Typ osoby przypisany kontrahentowi (tabela KthTypOs).
public class KthTypOs extends TableEntity {

    /**
     * Shared by all callers; stays false until checkVersion has run.
     */
    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("KthTypOs", conn, release);
        return present;
    }

    public static boolean hasTypOs() {
        return present;
    }
    public static boolean isAvailable() { return hasTypOs(); }

    /** Typy osoby kontrahenta. */
    public static JsonArray load(DbConnection conn, int contractorId, boolean close) {
        ResultCursor c = select(conn, "select * from KthTypOs where KontrId = :dKontrId", close, "dKontrId", contractorId);
        JsonArray list = new JsonArray(JsonType.STRUCT);
        while (c.next()) {
            list.add(c.getRecord());
        }
        return list;
    }

    public KthTypOs() {
        this(null);
    }

    public KthTypOs(DataRecord record) {
        super("KthTypOs", new String[] {"KontrId", "TypOsId"}, false, record);
    }

    // pcmrepl.KontrahentImport
    public static boolean isSupported() { return hasTypOs(); }

    public static void delete(DbConnection conn, Integer contractorId, Integer typOsId, boolean close) {
        exec(conn, "delete from KthTypOs where KontrId = :dKontrId and TypOsId = :dTypOsId", close, "dKontrId", contractorId,
                "dTypOsId", typOsId);
    }

    public Integer getTypOsId() { return intOf("TypOsId"); }
    /**
     * setTypOsId and setOsId both write column TypOsId, and setKontrId and setContractorId both
     * write KontrId.
     */
    public void setTypOsId(Integer v) { setOsId(v); }
    public void setKontrId(Integer v) { setContractorId(v); }
    public void setContractorId(Integer v) { set("KontrId", v); }
    public void setOsId(Integer v) { set("TypOsId", v); }
}
