package unnamed;

import java.util.Comparator;

/**
 * Porządek odwołań według identyfikatora (puste odwołania na początku).
 */
public class DocumentRefComparator implements Comparator<DocumentRef> {

    @Override
    public int compare(DocumentRef a, DocumentRef b) {
        return Comparator.nullsFirst(Integer::compare).compare(a.getId(), b.getId());
    }
}
