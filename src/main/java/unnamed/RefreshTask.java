package unnamed;

/**
 * Finishes a data refresh on the screen.
 */
class RefreshTask implements Runnable {

    final LoaderTask owner;

    RefreshTask(LoaderTask _loaderTask) {
        this.owner = _loaderTask;
    }

    public void run() {

        //ukrycie wskaznika postepu dzialania
        owner.module.statusIndicator.getProgress().finish();

        //przeliczenie komponentow
        owner.module.setControlsEnabled(true);
        // Controls are enabled again before the layout is recomputed and the host is redrawn.
        owner.module.host.getContainer().revalidate();
        owner.module.host.refresh();

        //ustawienie stanu braku zadania do wykonania
        //pozwoli na odpalenie kolejnego zadania odnowienia danych
        owner.module.stopRequested = false;
    }
}
