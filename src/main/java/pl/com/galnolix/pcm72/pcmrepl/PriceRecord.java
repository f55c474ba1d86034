/*
 * Plain data holder for one product in a price change; every field except entries is set straight
 * from a constructor argument. The constructor leaves entries empty for callers to fill with
 * per-warehouse stock.
 */
package pl.com.galnolix.pcm72.pcmrepl;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.Money;

// Towar do przeceny: stawka VAT, stare i nowe ceny, stany magazynów (entries: MagId -> PriceEntry).
class PriceRecord {

    int productId;
    String name;
    int vatRate;
    int vatRateId;
    /**
     * periods and entries use raw types, so their elements are not type-checked and readers must
     * cast them.
     */
    ArrayList periods;
    Money oldPurchasePrice;
    Money purchasePrice;
    Money oldRetailPrice;
    Money newRetailPrice;
    /**
     * Both changed flags are stored as given; the constructor does not compare the old and new
     * prices to derive them.
     */
    boolean retailPriceChanged;
    boolean purchasePriceChanged;
    boolean excluded;
    HashMap entries = new HashMap();

    PriceRecord(int productId, String name, int vatRate, int vatRateId, ArrayList periods, Money oldPurchasePrice,
            Money purchasePrice, Money oldRetailPrice, Money newRetailPrice, boolean retailPriceChanged,
            boolean purchasePriceChanged, boolean excluded) {
        this.productId = productId;
        this.name = name;
        this.vatRate = vatRate;
        this.vatRateId = vatRateId;
        this.periods = periods;
        this.oldPurchasePrice = oldPurchasePrice;
        this.purchasePrice = purchasePrice;
        this.oldRetailPrice = oldRetailPrice;
        this.newRetailPrice = newRetailPrice;
        this.retailPriceChanged = retailPriceChanged;
        this.purchasePriceChanged = purchasePriceChanged;
        this.excluded = excluded;
    }
}
