package unnamed;

// Asortyment reguły (tabela RegulaAsort).
public class RegulaAsort extends TableEntity {

    public RegulaAsort() {
        this(null);
    }

    public RegulaAsort(DataRecord record) {
        super("RegulaAsort", new String[] {"RegulaId", "AsId"}, false, record);
    }

    public void setRegulaId(Integer v) { set("RegulaId", v); }
    public void setAsortId(int v) { set("AsId", v); }
    public void setType(int v) { set("Typ", v); }
}
