/*
 * Runnable for the window thread whose run only marks the given tab as active.
 */
package unnamed;

/**
 * Pokazanie nowej zakładki w wątku okna
 */
class OpenTabTask implements Runnable {

    final BaseMainAppFrame owner;
    final ChangeCallback tab;

    OpenTabTask(BaseMainAppFrame owner, ChangeCallback tab) {
        this.owner = owner;
        this.tab = tab;
    }

    @Override
    public void run() {
        tab.setActive(true);
    }
}
