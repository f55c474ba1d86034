/*
 * An entity for SklepArtykul rows keyed by SklepId and SklepArtId. A static flag set by
 * checkVersion records whether the table exists, and isEnabled stays false until that probe runs.
 */
package unnamed;

// Artykuł sklepu w centrali (tabela SklepArtykul).
public class ShopArticle extends TableEntity {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("SklepArtykul", conn, release);
        return present;
    }

    public ShopArticle() {
        this(null);
    }

    public ShopArticle(DataRecord record) {
        super("SklepArtykul", new String[] {"SklepId", "SklepArtId"}, false, record);
    }

    public static boolean isEnabled() {
        return present;
    }

    /** Kopia artykułu do zapisania powiązania z towarem głównym, gdy towar dotrze do centrali. */
    public ShopArticle getArtId() {
        // Returns a new ShopArticle built from getRecord(true), not an identifier.
        return new ShopArticle(getRecord(true));
    }

    /**
     * getShopId yields 0 when SklepId is missing; getShopItemId reads GlownyTowId, the column
     * setMainItemId writes.
     */
    public int getShopId() { return intOf("SklepId", 0); }
    public void setShopId(int v) { set("SklepId", v); }
    public void setArtId(Integer v) { set("SklepArtId", v); }
    public Integer getShopItemId() { return intOf("GlownyTowId"); }
    public void setMainItemId(Integer v) { set("GlownyTowId", v); }
}
