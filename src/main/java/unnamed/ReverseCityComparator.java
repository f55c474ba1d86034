/*
 * Orders SortEntry objects by the name in their PosRecord's descriptor, descending, using the
 * negated collator result.
 */
package unnamed;

import java.util.Comparator;

class ReverseCityComparator implements Comparator {

    final ComparatorFactory owner;

    ReverseCityComparator(ComparatorFactory _comparatorFactory) {
        super();
        this.owner = _comparatorFactory;
    }

	public int compareItems(SortEntry o1, SortEntry o2) {
		// A missing descriptor counts as a missing name. Entries missing either one still sort
		// last and tie with each other, unaffected by the reversal.
		boolean n1 = o1.getShop().getDescriptor() == null || o1.getShop().getDescriptor().getName() == null;
		boolean n2 = o2.getShop().getDescriptor() == null || o2.getShop().getDescriptor().getName() == null;
		if (n1 || n2) {
			return n1 == n2 ? 0 : (n1 ? 1 : -1);
		} else {
			return -(owner.collator.compare(o1.getShop().getDescriptor().getName(), o2.getShop().getDescriptor().getName()));
		}
	}

    public int compare(Object obj1, Object obj2) {
        return compareItems((SortEntry) obj1, (SortEntry) obj2);
    }
}
