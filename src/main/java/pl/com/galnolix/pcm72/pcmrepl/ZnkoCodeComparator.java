package pl.com.galnolix.pcm72.pcmrepl;

import java.util.Comparator;

/**
 * Porównuje kody pól o znaczeniu danych dodatkowych.
 */
class ZnkoCodeComparator implements Comparator {

    final ZnkoFieldSet owner;

    ZnkoCodeComparator(ZnkoFieldSet owner) {
        this.owner = owner;
    }

    /**
     * Porównuje kody pól o znaczeniu danych dodatkowych.
     * <p>
     * @param first pierwszy kod do porównania
     * @param second drugi kod do porównania
     * <p>
     * @return wynik porównania.
     */
    public int compareCodes(Integer first,
                            Integer second) {
        // Ascending natural order of the codes. A null code throws NullPointerException here.
        return first.compareTo(second);
    }

    /**
     * Porównuje kody typu Integer.
     * <p>
     * @param o1 pierwszy kod do porównania
     * @param o2 drugi kod do porównania
     * <p>
     * @return wynik porównania.
     */
    @Override
    public int compare(Object o1,
                       Object o2) {
        // Raw Comparator: every element must be an Integer, or the sort fails with
        // ClassCastException.
        return this.compareCodes((Integer) o1,
                                 (Integer) o2);
    }
}
