/*
 * Carries one tile, its shop record and its POS records to a later run. At that point it hands
 * them to the loader's module to apply the shop status; the references are final.
 */
package unnamed;

//aktualizacja ekranu dla POSow i SKLEPOW
class DelayedUpdateTask implements Runnable {

    final LoaderTask owner;

    final Tile target;
    final ShopRecord entry;
    final PosRecord[] buttons;

    DelayedUpdateTask(LoaderTask loaderTask, Tile _target, ShopRecord _entry, PosRecord[] _buttons) {
        this.owner = loaderTask;
        this.target = _target;
        this.entry = _entry;
        this.buttons = _buttons;
    }

    public void run() {
        owner.module.applyShopStatus(target, entry, buttons);
    }
}
