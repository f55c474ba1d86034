/*
 * Orders ShopRecord objects by info city in descending collator order. It is the secondary
 * comparator for the CITY_NAME key whenever the order is not ASC.
 */
package unnamed;

import java.util.Comparator;

//ostateczne sortowanie, dotyczy sklepow
class ReverseNameAscComparator implements Comparator {

    final ComparatorFactory owner;

    ReverseNameAscComparator(ComparatorFactory _comparatorFactory) {
        super();
        this.owner = _comparatorFactory;
    }

    public int compareItems(ShopRecord sh1, ShopRecord sh2) {
        return -(owner.collator.compare(sh1.getInfo().getCity(), sh2.getInfo().getCity()));
    }

    public int compare(Object obj1, Object obj2) {
        return compareItems((ShopRecord) obj1, (ShopRecord) obj2);
    }

}
