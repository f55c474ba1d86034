/*
 * Reads the unit-of-measure table JM, keyed by JMId. Static helpers load one row or look up ids,
 * passing the close flag to the shared query helpers.
 */
package unnamed;

// Jednostka miary (tabela JM).
public class UnitOfMeasure extends TableEntity {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("JM", conn, release);
    }

    public UnitOfMeasure() {
        this(null);
    }

    public UnitOfMeasure(DataRecord record) {
        // Single key column JMId; a null record gives an empty entity.
        super("JM", new String[] {"JMId"}, true, record);
    }

    public static UnitOfMeasure load(DbConnection conn, int id, boolean close) {
        DataRecord r = first(conn, "select * from JM where JMId = :dJMId", close, "dJMId", id);
        // Returns null when no row has this id.
        return r == null ? null : new UnitOfMeasure(r);
    }

    public static Integer findIdByName(DbConnection conn, String name, boolean close) {
        // Ordered by JMId, so with duplicate names the smallest id wins.
        return firstInt(conn, "select JMId from JM where Nazwa = :dNazwa order by JMId", "JMId", close, "dNazwa", name);
    }

    public static Integer findId(DbConnection conn, String name, boolean close) {
        return findIdByName(conn, name, close);
    }

    /** Jednostka domyślna: pierwsza w tabeli. */
    public static Integer findDefaultId(DbConnection conn, boolean close) {
        // The lowest JMId counts as the default unit.
        return firstInt(conn, "select min(JMId) as JMId from JM", "JMId", close);
    }

    public static Integer getDefaultId(DbConnection conn, boolean close) {
        return findDefaultId(conn, close);
    }

    public Integer getId() { return intOf("JMId"); }
}
