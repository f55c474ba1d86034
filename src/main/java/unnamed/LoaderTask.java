/*
 * Runs the status module's background loop. It first builds the module's data on the event thread
 * and waits for that, then posts tile states and failure messages to the UI. It then reloads from
 * Registry every RefreshIntervalSec seconds, or sooner when the status indicator is clicked. All
 * UI work goes through the EventQueue; this thread only waits, reads Registry and queues updates.
 * stop or shutdown ends the loop, and the requested and stopped flags are signalled through this
 * object's monitor with wait/notifyAll.
 */
package unnamed;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Wątek danych modułu statusu: buduje kafelki z danych Registry, a potem co [ScsStatusPanel] RefreshIntervalSec
 * sekund (albo na żądanie: kliknięcie wskaźnika statusu) odświeża dane z serwerów i stan kafelków.
 */
class LoaderTask implements Runnable, Shutdownable, ActionListener {

    final StatusModule module;
    /**
     * volatile so refresh's polling loop sees a stop without holding the monitor.
     */
    private volatile boolean stopped = false;
    /**
     * Set by a click and cleared by waitForRefresh, always under this object's lock.
     */
    private boolean requested = false;

    /** source - kasy (Pos) albo sklepy (Sklep) modułu; dane obu są w Registry */
    LoaderTask(StatusModule module, AuditSource source) {
        this.module = module;
        Registry.addModule(this);
        module.statusIndicator.addActionListener(this);
    }

    @Override
    public void run() {
        try {
            // invokeAndWait blocks until loadData finishes, so applyStatus below runs only after
            // it.
            EventQueue.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    module.loadData();
                }
            });
            applyStatus();
            EventQueue.invokeLater(new ReloadTask(this));
            EventQueue.invokeLater(new RefreshTask(this));
            ArrayList<String> failures = Registry.getInstance().getFailures();
            showFailures(failures);
            if (!failures.isEmpty()) {
                EventQueue.invokeLater(new ErrorMessageTask(this, new ServiceException(String.join("\n", failures))));
            }
            // Defaults to 60 seconds. interval * 1000L is computed in long, so large settings do
            // not overflow int.
            int interval = Settings.getConfig().getInt(Settings.SECTION, "RefreshIntervalSec", 60);
            // The loop ends when waitForRefresh reports a stop. An InterruptedException leaves
            // through the catch and is shown as an error message.
            while (waitForRefresh(interval * 1000L)) {
                refresh();
            }
        } catch (Exception e) {
            EventQueue.invokeLater(new ErrorMessageTask(this, e));
        }
    }

    /** Czeka na czas odświeżenia lub żądanie; false - koniec pracy */
    private synchronized boolean waitForRefresh(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Loops past spurious wakeups and recomputes the remaining time. Math.max keeps the wait
        // at 1 ms or more, since wait(0) would wait with no limit.
        while (!stopped && !requested && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        // Clearing the flag here means several clicks during one wait lead to a single refresh.
        requested = false;
        return !stopped;
    }

    /** Odczyt danych z serwerów i nowy stan kafelków kas i sklepów */
    private void refresh() {
        // Waits in 200 ms steps while stopRequested is still set. An interrupt abandons this
        // refresh, and a stop ends the wait.
        while (module.stopRequested && !stopped) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Marks this refresh as running, so a later refresh waits in the loop above.
        module.stopRequested = true;
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                module.setControlsEnabled(false);
                module.statusIndicator.getProgress().setMessage("Odczyt danych z ScServerów");
                module.statusIndicator.getProgress().setProgress(ProgressUnit.PERCENT, 0);
            }
        });
        // Registry.load runs on this loader thread, not on the event thread.
        ArrayList<String> failures = Registry.getInstance().load();
        showFailures(failures);
        applyStatus();
        EventQueue.invokeLater(new ReloadTask(this));
        EventQueue.invokeLater(new RestartNotifier(this));
        EventQueue.invokeLater(new RefreshTask(this));
    }

    /** Stan kafelków kas i sklepów z danych Registry */
    private void applyStatus() {
        // Iterates a copy of the key set and posts a separate update to the event thread for each
        // tile.
        Iterator it = new ArrayList(module.posTiles.keySet()).iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            EventQueue.invokeLater(new PosUpdate((Tile) module.posTiles.get(key), (PosRecord) module.posRecords.get(key)));
        }
        it = new ArrayList(module.shopTiles.keySet()).iterator();
        while (it.hasNext()) {
            String key = (String) it.next();
            ShopRecord shop = (ShopRecord) module.shopRecords.get(key);
            EventQueue.invokeLater(new DelayedUpdateTask(this, (Tile) module.shopTiles.get(key), shop, positions(shop)));
        }
    }

    /** Kasy sklepu (ten sam magazyn) */
    private PosRecord[] positions(ShopRecord shop) {
        ArrayList<PosRecord> list = new ArrayList<PosRecord>();
        Iterator it = module.posRecords.values().iterator();
        while (it.hasNext()) {
            PosRecord pos = (PosRecord) it.next();
            // A shop with a null code gets no tills. Otherwise tills match only by exact equality
            // with the shop code in their config.
            if (shop.getShopCode() != null && shop.getShopCode().equals(pos.getConfig().getShopCode())) {
                list.add(pos);
            }
        }
        return list.toArray(new PosRecord[list.size()]);
    }

    /** Wskaźnik statusu: czas serwera z ostatniego odczytu albo serwery bez połączenia */
    void showFailures(ArrayList<String> failures) {
        // The server time is read on the calling thread and captured for the UI task. Null shows
        // "-", and failures are joined with "; ".
        DateTimeValue time = Registry.getInstance().getServerTime();
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                module.statusIndicator.setStatus(time == null ? "-" : time.format("HH:mm:ss"), String.join("; ", failures));
            }
        });
    }

    /** Odświeżenie na żądanie (kliknięcie wskaźnika statusu) */
    @Override
    public synchronized void actionPerformed(ActionEvent e) {
        // Wakes waitForRefresh early. The method is synchronized because notifyAll requires the
        // monitor that the waiter holds.
        requested = true;
        notifyAll();
    }

    synchronized void stop() {
        stopped = true;
        notifyAll();
    }

    @Override
    public void shutdown() {
        stop();
    }

    /** Nowy stan kafelka kasy */
    private class PosUpdate implements Runnable {

        private final Tile tile;
        private final PosRecord pos;

        PosUpdate(Tile tile, PosRecord pos) {
            this.tile = tile;
            this.pos = pos;
        }

        @Override
        public void run() {
            module.applyPosStatus(tile, pos);
        }
    }
}
