/*
 * Orders SortEntry objects by their ShopRecord's info city, descending.
 */
package unnamed;

import java.util.Comparator;

class ReverseNameComparator implements Comparator {

    final ComparatorFactory owner;

    ReverseNameComparator(ComparatorFactory _comparatorFactory) {
        super();
        this.owner = _comparatorFactory;
    }

	public int compareItems(SortEntry o1, SortEntry o2) {
		ShopRecord sh1 = o1.getItem();
        ShopRecord sh2 = o2.getItem();

		// A null record or info still sorts after a present one and two nulls tie; only the
		// collator result for two present cities is negated.
		if (sh1 == null || sh2 == null) {
            return sh1 == null ? (sh2 == null ? 0 : 1) : -1;
		}

		if (sh1.getInfo() == null || sh2.getInfo() == null) {
			return sh1.getInfo() == null ? (sh2.getInfo() == null ? 0 : 1) : -1;
		}

		return -(owner.collator.compare(sh1.getInfo().getCity(), sh2.getInfo().getCity()));
	}

    public int compare(Object obj1, Object obj2) {
        return compareItems((SortEntry) obj1, (SortEntry) obj2);
    }
}
