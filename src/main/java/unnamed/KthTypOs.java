package unnamed;

// Typ osoby przypisany kontrahentowi (tabela KthTypOs).
public class KthTypOs extends TableEntity {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("KthTypOs", conn, release);
        return present;
    }

    public static boolean hasTypOs() {
        return present;
    }

    public KthTypOs() {
        this(null);
    }

    public KthTypOs(DataRecord record) {
        super("KthTypOs", new String[] {"KontrId", "TypOsId"}, false, record);
    }

    public void setContractorId(Integer v) { set("KontrId", v); }
    public void setOsId(Integer v) { set("TypOsId", v); }
}
