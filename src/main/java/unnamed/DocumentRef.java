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
}
