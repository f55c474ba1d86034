package unnamed;

import java.util.ArrayList;

/**
 * Grupa sklepów: nazwa i identyfikatory sklepów (ShopRecord.getId)
 */
class GroupRecord {

    private final String name;
    private final ArrayList shopIds = new ArrayList();

    GroupRecord(String name) {
        this.name = name;
    }

    String getName() {
        return name;
    }

    ArrayList getShopIds() {
        return shopIds;
    }

    /** Liczba sklepów grupy (0 - grupa pusta) */
    int getStatus() {
        return shopIds.size();
    }
}
