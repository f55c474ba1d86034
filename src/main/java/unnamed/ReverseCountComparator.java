/*
 * Orders SortEntry objects descending by the number of their PosRecord.
 */
package unnamed;

import java.util.Comparator;

class ReverseCountComparator implements java.util.Comparator {

    final ComparatorFactory owner;

    ReverseCountComparator(ComparatorFactory _comparatorFactory) {
        super();
        this.owner = _comparatorFactory;
    }

	public int compareItems(SortEntry o1, SortEntry o2) {
		// The signs are swapped relative to CountComparator, so a smaller number yields 1 and is
		// placed after a larger one; 3 against 7 gives 1.
		if (o1.getShop().getNumber() < o2.getShop().getNumber()) {
			return 1;
		} else if (o1.getShop().getNumber() > o2.getShop().getNumber()) {
			return -1;
		} else {
			return 0;
		}
	}

    public int compare(Object obj1, Object obj2) {
        return compareItems((SortEntry) obj1, (SortEntry) obj2);
    }

}
