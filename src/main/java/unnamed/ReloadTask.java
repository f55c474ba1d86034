/*
 * Runs the loader module's refreshAll when executed, so a full refresh can be passed around as a
 * Runnable.
 */
package unnamed;

class ReloadTask implements Runnable {
    final LoaderTask owner;

    ReloadTask(LoaderTask _loaderTask) {
        this.owner = _loaderTask;
    }

    public void run() {
        owner.module.refreshAll();
    }
}
