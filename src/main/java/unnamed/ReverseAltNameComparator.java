/*
 * Orders SortEntry objects by their ShopRecord's info name in descending collator order.
 */
package unnamed;

import java.util.Comparator;

class ReverseAltNameComparator implements Comparator {

    final ComparatorFactory owner;

    ReverseAltNameComparator(ComparatorFactory _comparatorFactory) {
        super();
        this.owner = _comparatorFactory;
    }

	public int compareItems(SortEntry o1, SortEntry o2) {
		ShopRecord sh1 = o1.getItem();
        ShopRecord sh2 = o2.getItem();

		// Nulls are not reversed: a null record or null info still sorts last, and only the
		// collator result for two present names is negated.
		if (sh1 == null || sh2 == null) {
            return sh1 == sh2 ? 0 : (sh1 == null ? 1 : -1);
		}

		if (sh1.getInfo() == null || sh2.getInfo() == null) {
			return sh1.getInfo() == sh2.getInfo() ? 0 : (sh1.getInfo() == null ? 1 : -1);
		}

		return -(owner.collator.compare(sh1.getInfo().getName(), sh2.getInfo().getName()));
	}

    public int compare(Object obj1, Object obj2) {
        return compareItems((SortEntry) obj1, (SortEntry) obj2);
    }
}
