package unnamed;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Sklepy wszystkich serwerów (klucz: serwer i id sklepu w bazie serwera)
 */
class ShopIndex {

    private final HashMap shops = new HashMap();

    /** Sklep o kluczu key; nowy, gdy go nie ma */
    ShopRecord get(String key) {
        ShopRecord rec = (ShopRecord) shops.get(key);
        if (rec == null) {
            rec = new ShopRecord(shops.size() + 1);
            shops.put(key, rec);
        }
        return rec;
    }

    ShopRecord find(String key) {
        return (ShopRecord) shops.get(key);
    }

    HashMap getShops() {
        return shops;
    }

    /** Sklep z magazynem code; null, gdy go nie ma */
    ShopRecord findByShopCode(Integer code) {
        Iterator it = shops.values().iterator();
        while (it.hasNext()) {
            ShopRecord rec = (ShopRecord) it.next();
            if (rec.getShopCode() != null && rec.getShopCode().equals(code)) {
                return rec;
            }
        }
        return null;
    }
}
