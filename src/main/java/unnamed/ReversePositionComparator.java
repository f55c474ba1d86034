/*
 * Orders ShopRecord objects descending by their info number. It is the secondary comparator for
 * the SHOP_NUMBER, POS_NUMBER and POS_NAME keys when the order is not ASC.
 */
package unnamed;

import java.util.Comparator;

//ostateczne sortowanie, dotyczy sklepow
class ReversePositionComparator implements Comparator {

    final ComparatorFactory owner;

    ReversePositionComparator(ComparatorFactory _comparatorFactory) {
        super();
        this.owner = _comparatorFactory;
    }

    public int compareItems(ShopRecord o1, ShopRecord o2) {
        // A smaller number returns 1 and is placed after a larger one; 3 against 7 gives 1.
        if (o1.getInfo().getNumber() < o2.getInfo().getNumber()) {
			return 1;
		} else if (o1.getInfo().getNumber() > o2.getInfo().getNumber()) {
			return -1;
		} else {
			return 0;
		}
    }

    public int compare(Object obj1, Object obj2) {
        return compareItems((ShopRecord) obj1, (ShopRecord) obj2);
    }

}
