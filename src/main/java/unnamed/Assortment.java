/*
 * Maps a row of the Asort table, keyed by AsId. checkVersion only probes whether the table exists.
 * Static helpers load an assortment by id, find an id by name, find the lowest id, or create a
 * default assortment.
 */
package unnamed;

// Asortyment (tabela Asort); drzewo asortymentów w Zasob (Tabela 1052, TREE_PARENT).
public class Assortment extends TableEntity {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("Asort", conn, release);
    }

    public Assortment() {
        this(null);
    }

    public Assortment(DataRecord record) {
        super("Asort", new String[] {"AsId"}, true, record);
    }

    public static Assortment load(DbConnection conn, int id, boolean close) {
        DataRecord r = first(conn, "select * from Asort where AsId = :dAsId", close, "dAsId", id);
        return r == null ? null : new Assortment(r);
    }

    public static Integer findIdByName(DbConnection conn, String name, boolean close) {
        // With duplicate names, the order by returns the smallest matching AsId.
        return firstInt(conn, "select AsId from Asort where Nazwa = :dNazwa order by AsId", "AsId", close, "dNazwa", name);
    }

    public static Integer findLowestId(DbConnection conn, boolean close) {
        // An aggregate min always yields one row; on an empty table its AsId is NULL.
        return firstInt(conn, "select min(AsId) as AsId from Asort", "AsId", close);
    }

    /** Zakłada asortyment domyślny i zwraca jego identyfikator. */
    public static Integer createDefault(DbConnection conn, boolean close) {
        // createDefault saves a new row named Domyślny with zero markups and zero kind, status and
        // options. The id is read back after save, so it relies on save having filled in AsId.
        Assortment a = new Assortment();
        a.setName("Domyślny");
        a.setDefaultMarkup(Money.ZERO);
        a.setMinMarkup(Money.ZERO);
        a.setMaxMarkup(Money.ZERO);
        a.setKind(0);
        a.setStatus(0);
        a.setOptions(0);
        a.save(false, conn, close);
        return a.getId();
    }

    public Integer getId() { return intOf("AsId"); }
    public void setId(Integer v) { set("AsId", v); }
    public void setName(String v) { set("Nazwa", v); }
    public void setDefaultMarkup(Money v) { set("Narzut", v); }
    public void setMinMarkup(Money v) { set("NarzutMin", v); }
    public void setMaxMarkup(Money v) { set("NarzutMax", v); }
    public void setKind(int v) { set("Rodzaj", v); }
    public void setStatus(int v) { set("Status", v); }
    public void setOptions(int v) { set("Opcje", v); }
}
