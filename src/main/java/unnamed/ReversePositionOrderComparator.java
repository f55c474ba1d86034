/*
 * Orders SortEntry objects descending by the number in their ShopRecord's info.
 */
package unnamed;

import java.util.Comparator;

//ostateczne sortowanie, dotyczy sklepow
class ReversePositionOrderComparator implements Comparator {

    final ComparatorFactory owner;

    ReversePositionOrderComparator(ComparatorFactory _comparatorFactory) {
        super();
        this.owner = _comparatorFactory;
    }

	public int compareItems(SortEntry o1, SortEntry o2) {
		ShopRecord sh1 = o1.getItem();
        ShopRecord sh2 = o2.getItem();

		// The null handling matches the ascending version and is not reversed. (null, x) gives 1 -
		// 0 = 1, so null records stay last in either direction.
		if (sh1 == null || sh2 == null) {
            return (sh1 == null ? 1 : 0) - (sh2 == null ? 1 : 0);
		}

		if (sh1.getInfo().getNumber() < sh2.getInfo().getNumber()) {
			return 1;
		} else if (sh1.getInfo().getNumber() > sh2.getInfo().getNumber()) {
            return -1;
        }
        return 0;
	}

    public int compare(Object obj1, Object obj2) {
        return compareItems((SortEntry) obj1, (SortEntry) obj2);
    }

}
