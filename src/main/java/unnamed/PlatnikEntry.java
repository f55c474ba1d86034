package unnamed;

import java.util.HashMap;

// Zasób obiektu: wpis (Typ, Sciezka) przypięty do wiersza tabeli o numerze Tabela (tabela Zasob).
public class PlatnikEntry extends TableEntity {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("Zasob", conn, release);
    }

    public PlatnikEntry() {
        this(null);
    }

    public PlatnikEntry(DataRecord record) {
        super("Zasob", new String[] {"Tabela", "Id", "Typ"}, false, record);
    }

    /** Wpisy zasobu obiektu według typu. */
    public static HashMap findForObject(DbConnection conn, int id, int tableNo, boolean close) {
        ResultCursor c = select(conn, "select * from Zasob where Tabela = :dTabela and Id = :dId", close, "dTabela", tableNo, "dId", id);
        HashMap map = new HashMap();
        while (c.next()) {
            PlatnikEntry e = new PlatnikEntry(c.getRecord());
            map.put(e.getName(), e);
        }
        return map;
    }

    /** Wpis relacji bez wartości (np. węzeł drzewa bez rodzica), gdy go jeszcze nie ma. */
    public static void insertRelation(DbConnection conn, int tableNo, int id, String type, boolean close) {
        PlatnikEntry e = new PlatnikEntry();
        e.setType(Integer.valueOf(tableNo));
        e.setNodeId(Integer.valueOf(id));
        e.setRelation(type);
        e.setParentCode("");
        e.save(true, conn, close);
    }

    public void setType(Integer v) { set("Tabela", v); }
    public void setNodeId(Integer v) { set("Id", v); }
    public void setRelation(String v) { set("Typ", v); }
    public String getName() { return textOf("Typ"); }
    public void setParentCode(String v) { set("Sciezka", v); }
    public String getValue() { return textOf("Sciezka"); }
    public String getExtId() { return getValue(); }
    public Integer getId() { return intOf("Id"); }

    /** Wpis obiektu id w tabeli o numerze tableNo. */
    public static PlatnikEntry find(DbConnection conn, int id, int tableNo, boolean close) {
        DataRecord r = first(conn, "select * from Zasob where Tabela = :dTabela and Id = :dId", close, "dTabela", tableNo, "dId", id);
        return r == null ? null : new PlatnikEntry(r);
    }

    /** Wpisy tabeli tableNo o wartości (Sciezka) path. */
    public static java.util.ArrayList<PlatnikEntry> findList(DbConnection conn, String path, int tableNo, boolean close) {
        ResultCursor c = select(conn, "select * from Zasob where Tabela = :dTabela and Sciezka = :dSciezka", close, "dTabela", tableNo, "dSciezka", path);
        java.util.ArrayList<PlatnikEntry> list = new java.util.ArrayList<PlatnikEntry>();
        while (c.next()) {
            list.add(new PlatnikEntry(c.getRecord()));
        }
        return list;
    }
}
