package unnamed;

/**
 * Przekład odwołań protokołu ({@link DocumentRef}) na klucze bazy i z powrotem.
 * Instalacja samodzielna: klucz bazy to identyfikator odwołania.
 */
public class DictionaryLookup {

    /**
     * The reference id is the database key as is. An empty reference has a null id and throws
     * NullPointerException on unboxing.
     */
    public int lookupId(DocumentRef ref) {
        return ref.getId();
    }
    public int idOf(DocumentRef r) { return lookupId(r); }
    public int toDbId(DocumentRef r) { return lookupId(r); }
    public int getId(DocumentRef r) { return lookupId(r); }
    public int format(DocumentRef r) { return lookupId(r); }
    /** Klucze odwołania złożonego (np. wartość kategorii i kategoria). */
    public int[] toDbIds(DocumentRef ref) { return ref.getIds(); }
    public int[] idsOf(DocumentRef r) { return toDbIds(r); }

    /** Odwołanie do klucza id (null: puste odwołanie). */
    public DocumentRef lookup(Integer id) {
        // A null id leaves the reference empty, so isNull() is true.
        DocumentRef ref = new DocumentRef();
        if (id != null) {
            ref.setId(id);
        }
        return ref;
    }
    public DocumentRef toRef(Integer id) { return lookup(id); }
    public DocumentRef getExternalId(Integer id) { return lookup(id); }
    public DocumentRef refOf(Integer id) { return lookup(id); }
    public DocumentRef format(Integer id) { return lookup(id); }
    public DocumentRef lookup() { return lookup(null); }
    public DocumentRef getDefault() { return lookup(null); }

    /** Odwołanie złożone z kluczy id i id2. */
    public DocumentRef lookup(Integer id, Integer id2) {
        DocumentRef ref = lookup(id);
        // id and id2 are unboxed here, so both must be non-null, even though lookup(id) alone
        // accepts null.
        ref.setIds(new int[] { id, id2 });
        return ref;
    }
    public DocumentRef lookupValue(Integer id, Integer id2) { return lookup(id, id2); }
}
