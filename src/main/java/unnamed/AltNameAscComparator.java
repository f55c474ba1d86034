/*
 * Orders ShopRecord objects ascending by their info name with the owner factory's Polish collator;
 * compare casts both arguments to ShopRecord.
 */
package unnamed;

import java.util.Comparator;

class AltNameAscComparator implements Comparator {

    final ComparatorFactory owner;

    AltNameAscComparator(ComparatorFactory _comparatorFactory) {
        super();
        this.owner = _comparatorFactory;
    }

    public int compareItems(ShopRecord sh1, ShopRecord sh2) {
        return owner.collator.compare(sh1.getInfo().getName(), sh2.getInfo().getName());
    }

    public int compare(Object obj1, Object obj2) {
        return compareItems((ShopRecord) obj1, (ShopRecord) obj2);
    }

}
