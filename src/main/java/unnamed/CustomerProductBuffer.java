/*
 * Collects stock deltas per product and warehouse in memory and writes them to the database from a
 * background thread. Callers add deltas with addChange, which merges those that share a product
 * and warehouse id. run loops until stop is called, flushing once the configured interval has
 * passed and once more after stopping. Each flush copies and clears the pending map under the
 * map's lock, then applies each delta to the Istw table and stamps the matching Towar row. Deltas
 * whose stock update fails are put back into the map for a later flush.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

public class CustomerProductBuffer
  implements Runnable, Labeled
{
  private AppLogger logger;
  private ConnectionFactory database;
  /**
   * Interval in seconds; the constructor replaces this default with the configured value.
   */
  private long flushIntervalSec = 600L;
  private boolean stopped = false;
  /**
   * Maps StockChange.makeKey(towId, magId) to a StockChange; guarded by locking the map itself
   * rather than this, so adding deltas never waits on stop or isStopped.
   */
  private HashMap pending;

  public CustomerProductBuffer(BufferConfig config)
  {
    this.logger = config.logger;
    this.database = new ConnectionFactory(config.serverName, config.userName, config.databaseName);

    this.flushIntervalSec = config.istwBufferUpdateInterval;
    this.pending = new HashMap();
  }

  public synchronized void stop() {
    this.stopped = true;
  }

  public synchronized boolean isStopped() {
    return this.stopped;
  }

  /** Bufor zmian stanów przyjmuje zmiany, dopóki nie zostanie zatrzymany. */
  @Override
  public boolean isEnabled() {
    return !isStopped();
  }

  @Override
  public String getLabel() {
    return "TPcm72BuforZmianIstw";
  }

  public void addChange(int magId, int towId, Money change)
  {
    synchronized (this.pending) {
      String key = StockChange.makeKey(towId, magId);
      StockChange prev = (StockChange)this.pending.get(key);
      if (prev == null) {
        prev = new StockChange(towId, magId, Money.copyOf(change));
      }
      else {
        // Deltas for the same pair are summed into one pending update, e.g. +5 then -2 leaves a
        // single +3.
        prev.change = prev.change.add(change);
      }
      this.pending.put(key, prev);
    }
  }

  @Override
  public void run()
  {
    long lastFlush = System.currentTimeMillis();
    this.logger.log(Level.INFO, "TPcm72BuforZmianIstw - run() start");
    while (!isStopped()) {
      try {
        // Flushes only when more than flushIntervalSec * 1000 ms have passed, e.g. over 600000 ms
        // for a 600 s interval.
        if (System.currentTimeMillis() - lastFlush - this.flushIntervalSec * 1000L > 0L) {
          flush();
          lastFlush = System.currentTimeMillis();
        }
        // The short sleep means a stop request is noticed within about a quarter second unless a
        // flush is running.
        Thread.sleep(250L);
      }
      catch (Throwable e) {
        // lastFlush was not reset by the failed flush, so moving it 10 s forward makes the retry
        // come about 10 s later instead of on every 250 ms pass.
        lastFlush += 10000L;
        this.logger.log(Level.INFO, "TPcm72BuforZmianIstw - Blad: " + e.getMessage(), e);
      }
    }
    try {
      // Final flush so deltas buffered before stop are written; anything added after this point
      // stays in the map.
      flush();
    }
    catch (Throwable e) {
      this.logger.log(Level.INFO, "TPcm72BuforZmianIstw - Blad: " + e.getMessage(), e);
    }
    this.logger.log(Level.INFO, "TPcm72BuforZmianIstw - run() koniec");
  }

  private void flush()
    throws Exception
  {
    ArrayList changes = new ArrayList();
    synchronized (this.pending) {
      Iterator iter = this.pending.keySet().iterator();
      while (iter.hasNext()) {
        changes.add(this.pending.get(iter.next()));
      }
      // Copying and clearing under one lock puts each delta either in the snapshot or in the map,
      // never both.
      this.pending.clear();
    }
    if (changes.size() > 0) {
      DbConnection con = null;
      try {
        this.logger.log(Level.INFO, "TPcm72BuforZmianIstw - proba laczenia z baza");
        con = this.database.getConnection();
        if (!DbUtils.testConnection(con, false)) {
          throw new Exception("TPcm72BuforZmianIstw - brak polaczenia z baza");
        }
        this.logger.log(Level.INFO, "TPcm72DbxCustomerProductBuffer - jest polaczenie z baza");
        writeChanges(con, changes);
      } catch (Exception e) {
        // Without a connection, every delta in the snapshot is re-added and summed with any added
        // meanwhile; rethrowing lets run apply its 10 s backoff.
        for (int i = 0; i < changes.size(); i++) {
          StockChange change = (StockChange)changes.get(i);
          addChange(change.magId, change.towId, change.change);
        }
        throw e;
      } finally {
        if (con != null) con.close();
        this.logger.log(Level.INFO, "TPcm72BuforZmianIstw - rozlaczenie z baza");
      }
    }
    else {
      this.logger.log(Level.SEVERE, "TPcm72BuforZmianIstw - brak rekordow do aktualizacji");
    }
  }

  private void writeChanges(DbConnection con, ArrayList changes) {
    try {
      String sql = "update Istw set StanMag = stanMag+:dZmiana where TowId=:dTowId and MagId=:dMagId";
      String sqlTow = "update Towar set Zmiana=getdate() where TowId=";
      int rows = 0;
      for (int i = 0; i < changes.size(); i++) {
        StockChange change = (StockChange)changes.get(i);
        ArrayList params = DbUtil.newParams();
        params.add(DbUtil.param("dTowId", change.towId));
        params.add(DbUtil.param("dMagId", change.magId));
        params.add(DbUtil.param("dZmiana", change.change));
        boolean stockSaved = false;
        try {
          DbUtil.execute(con, sql, params, "", false);
          stockSaved = true;
          DbUtil.execute(con, sqlTow + change.towId, "", false);
          rows++;
        }
        catch (Throwable e) {
          this.logger.log(Level.SEVERE, "TPcm72BuforZmianIstw.zapiszZmianeIstw - Blad dla TowId: " + change.towId + " MagId: " + change.magId, e);
          // Only re-queued if the Istw update failed; if just the Towar stamp failed the stock was
          // already changed, and re-adding would apply the delta twice.
          if (!stockSaved) {
            addChange(change.magId, change.towId, change.change);
          }
        }
      }
      this.logger.log(Level.SEVERE, "TPcm72BuforZmianIstw.zapiszZmianeIstw - zaktualizowano: " + rows);
    }
    catch (Throwable e)
    {
      this.logger.log(Level.SEVERE, "TPcm72BuforZmianIstw.zapiszZmianeIstw - Blad: " + e.getMessage(), e);
    }
  }
}
