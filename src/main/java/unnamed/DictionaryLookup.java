package unnamed;

/**
 * Przekład odwołań protokołu ({@link DocumentRef}) na klucze bazy i z powrotem.
 * Instalacja samodzielna: klucz bazy to identyfikator odwołania.
 */
public class DictionaryLookup {

    public int lookupId(DocumentRef ref) {
        return ref.getId();
    }

    /** Odwołanie do klucza id (null: puste odwołanie). */
    public DocumentRef lookup(Integer id) {
        DocumentRef ref = new DocumentRef();
        if (id != null) {
            ref.setId(id);
        }
        return ref;
    }
}
