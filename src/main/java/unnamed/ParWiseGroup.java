/*
 * Maps rows of the ParWiseBase table, keyed by PWBId. It offers a lookup by group code plus name,
 * and setters for the group's columns.
 */
package unnamed;

// Grupa parametrów towaru (tabela ParWiseBase).
public class ParWiseGroup extends TableEntity {

    public ParWiseGroup() {
        this(null);
    }

    public ParWiseGroup(DataRecord record) {
        super("ParWiseBase", new String[] {"PWBId"}, true, record);
    }

    public static ParWiseGroup find(DbConnection conn, String groupCode, String name, boolean close) {
        // Both KodGrupy and Nazwa must match. The method returns null when first finds no row, and
        // the close flag is passed straight through to first.
        DataRecord r = first(conn, "select * from ParWiseBase where KodGrupy = :dKodGrupy and Nazwa = :dNazwa", close,
                "dKodGrupy", groupCode, "dNazwa", name);
        return r == null ? null : new ParWiseGroup(r);
    }

    public Integer getId() { return intOf("PWBId"); }
    public void setGroupCode(String v) { set("KodGrupy", v); }
    public void setName(String v) { set("Nazwa", v); }
    public void setOptions(String v) { set("Opcje", v); }
    public void setOrderInGroup(Integer v) { set("KolWGrupie", v); }
}
