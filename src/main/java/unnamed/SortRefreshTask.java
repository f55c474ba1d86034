/*
 * Waits in 500 ms steps while the module's stopRequested flag is set, then sets the flag itself,
 * runs refreshAll and clears it again.
 */
package unnamed;

class SortRefreshTask implements Runnable {

    final ActionCommandHandler owner;

    SortRefreshTask(ActionCommandHandler _owner) {
        this.owner = _owner;
    }

    public void run() {
        while (owner.owner.stopRequested) {
            try {
                // An interrupt only prints its trace, and the wait loop carries on.
                Thread.sleep(500);
            } catch (InterruptedException ex) ///rzucany, gdy watek uspiony lub zablokowany zostanie przerwany wywolaniem metody interrupt
            {
                ex.printStackTrace();
            }
        }

        owner.owner.stopRequested = true;
        owner.owner.refreshAll();
        owner.owner.stopRequested = false;
    }
}
