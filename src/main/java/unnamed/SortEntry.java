/*
 * Pairs a PosRecord with a ShopRecord so the primary comparators can sort by either one; the
 * comparators that read the ShopRecord check it for null.
 */
package unnamed;

class SortEntry {

    final StatusModule owner;

    PosRecord shop = null;
    ShopRecord item = null;

    public SortEntry(StatusModule _statusModule, PosRecord _myShop, ShopRecord _shopItem) {
        super();
        this.owner = _statusModule;

		this.shop = _myShop;
		this.item = _shopItem;
	}

	public PosRecord getShop() {
		return shop;
	}

	public ShopRecord getItem() {
		return item;
	}

}
