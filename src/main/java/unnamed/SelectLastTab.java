package unnamed;

/**
 * Wybór ostatniej zakładki w wątku okna
 */
class SelectLastTab implements Runnable {

    final BaseMainAppFrame owner;

    SelectLastTab(BaseMainAppFrame owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.selectTab(owner.getTabCount() - 1);
    }
}
