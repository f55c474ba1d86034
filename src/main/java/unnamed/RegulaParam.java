package unnamed;

// Parametr reguły (tabela RegulaParam).
public class RegulaParam extends TableEntity {

    public RegulaParam() {
        this(null);
    }

    public RegulaParam(DataRecord record) {
        super("RegulaParam", new String[] {"RegulaId", "Znaczenie"}, false, record);
    }

    public void setRegulaId(Integer v) { set("RegulaId", v); }
    public void setZnaczenie(int v) { set("Znaczenie", v); }
    public void setParam1(Integer v) { set("Param1", v); }
    public void setParam2(String v) { set("Param2", v); }
}
