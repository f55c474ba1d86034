/*
 * Orders SortEntry objects ascending by the name in their PosRecord's descriptor, using the
 * factory's collator.
 */
package unnamed;

import java.util.Comparator;

class CityComparator implements Comparator {

    final ComparatorFactory owner;

    CityComparator(ComparatorFactory _comparatorFactory) {
        super();
        this.owner = _comparatorFactory;
    }

	public int compareItems(SortEntry o1, SortEntry o2) {
		// A null name sorts after any present one and two nulls tie: (null, "A") gives 1, ("A",
		// null) gives -1.
		if (o1.getShop().getDescriptor().getName() == null || o2.getShop().getDescriptor().getName() == null) {
			if (o1.getShop().getDescriptor().getName() == null) {
				return o2.getShop().getDescriptor().getName() == null ? 0 : 1;
			}
			return -1;
		} else {
			return owner.collator.compare(o1.getShop().getDescriptor().getName(), o2.getShop().getDescriptor().getName());
		}
	}

    public int compare(Object obj1, Object obj2) {
        return compareItems((SortEntry) obj1, (SortEntry) obj2);
    }
}
