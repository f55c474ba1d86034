package unnamed;

/**
 * Odwołanie do wiersza w protokole (jego identyfikator); puste odwołanie nie ma identyfikatora.
 */
public class DocumentRef {

    private Integer id = null;

    public Integer getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isNull() {
        return id == null;
    }
    public boolean isEmpty() { return isNull(); }
    public boolean a() { return isNull(); }

    /** Klucze odwołania złożonego (samo id, gdy odwołanie nie jest złożone). */
    private int[] ids = null;
    public int[] getIds() { return ids != null ? ids : new int[] { id }; }
    public void setIds(int[] ids) { this.ids = ids; }

    @Override
    public String toString() {
        return isNull() ? "" : java.util.Arrays.toString(getIds());
    }
}
