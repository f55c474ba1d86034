package unnamed;

/**
 * Odwołanie do wiersza w protokole (jego identyfikator); puste odwołanie nie ma identyfikatora.
 */
public class DocumentRef {

    private Integer id = null;

    public Integer getId() {
        return id;
    }

    /**
     * Takes a primitive, so this setter can set an id but cannot clear it back to null.
     */
    public void setId(int id) {
        this.id = id;
    }

    /** Dokument kasy zapisany wcześniej: nagłówek, ostatnia kolejność i pozycja kasy zapisane w jego kluczu. */
    private DataRecord header = null;
    private int orderPosition = 0;
    private int orderItemId = 0;
    public void setHeader(DataRecord header) { this.header = header; }
    public void setOrderPosition(int orderPosition) { this.orderPosition = orderPosition; }
    public void setOrderItemId(int orderItemId) { this.orderItemId = orderItemId; }

    public boolean isNull() {
        return id == null;
    }
    public boolean isEmpty() { return isNull(); }

    /** Klucze odwołania złożonego (samo id, gdy odwołanie nie jest złożone). */
    private int[] ids = null;
    /**
     * Explicit ids win. Otherwise the single id is used, and an empty reference gives an empty
     * array.
     */
    public int[] getIds() { return ids != null ? ids : id == null ? new int[0] : new int[] { id }; }
    public void setIds(int[] ids) { this.ids = ids; }

    @Override
    public String toString() {
        // An empty reference prints "", others print like "[5]" or "[5, 7]". Only id decides
        // emptiness, so a reference with ids but no id prints "".
        return isNull() ? "" : java.util.Arrays.toString(getIds());
    }
}
