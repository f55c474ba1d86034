/*
 * Keeps an in-memory copy of asort, product and customer tables from a remote database and builds
 * response records from it. The run loop reloads every refreshSeconds: it reads the database time,
 * rereads all asorts and allocation keys, then fetches only product and customer rows whose Zmiana
 * is later than lastLoadTime and upserts them into IndexedTable fields keyed by their id columns.
 * The public get methods take a slot on loadGate before reading and release it in finally, while
 * the loader claims the gate with tryClose and hands it back with reopen, so both sides coordinate
 * through that one gate. Readers filter an index by a change date and a startWith id, sort the ids
 * with IntegerComparator and pass each id to a build method that assembles a ResultMap from
 * several indexes.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.Level;

/**
 * Implements Runnable so run can drive the reload loop; stop and isStopped are synchronized so a
 * stop requested from another thread is seen by the loop.
 */
public class CustomerProductBuffer2 implements Runnable {

  /**
   * Owns the remote connection: run restores it before each load and disconnects it afterwards,
   * and every load method takes its own DbConnection from it and closes that in its finally.
   */
  private RemoteDbConnection db;

  // indeksy
  private IndexedTable asortIndex; // dane Asort
  /**
   * Holds texts of the form 'przydzialId:asId', e.g. '3:120'; loadAsort builds a new set and swaps
   * it in with one assignment, while buildAsort and buildProduct only test membership.
   */
  private HashSet allocatedKeys; // klucze przydzialow

  /**
   * Product rows keyed by TowId; created on the first load from that query's column map and
   * afterwards only upserted, so a product row stays once it has been loaded.
   */
  private IndexedTable towarIndex;
  /**
   * Keyed by (TowId, Kolejnosc); for every product fetched in a pass, its rows are cleared before
   * that pass's rows are upserted.
   */
  private IndexedTable kodDodIndex;
  /**
   * Stock rows keyed by (TowId, MagId); buildProduct reads StanMag from it for loadOptions.magId
   * and magIdCentr.
   */
  private IndexedTable istwIndex;
  /**
   * Keyed by (TowId, Znaczenie, Kolejnosc); loaded only when ProductPackaging.isTableExists is
   * true, so it can stay null.
   */
  private IndexedTable towOpakIndex;
  /**
   * Keyed by (TowId, Kolejnosc); buildProduct looks notes up with key (towId, NoteKind id), so the
   * Kolejnosc column carries the note kind id.
   */
  private IndexedTable notatkiIndex;
  /**
   * Keyed by (SklepId, TowId), shop first, unlike the other product child indexes; lookups must
   * build the key in that order.
   */
  private IndexedTable sklepFlagiIndex;
  /**
   * Country rows keyed by (TowId, KrajId); their non-null prices and Stawka override the Towar
   * values in buildProduct.
   */
  private IndexedTable towKrajIndex;
  /**
   * Keyed by (TowId, ParId); each row becomes one Kategorie entry of the product record.
   */
  private IndexedTable towWartoscIndex;
  /**
   * Keyed by (TowId, Znaczenie); a product's old rows are removed when its first row appears in a
   * new load.
   */
  private IndexedTable towIntParamIndex;
  /**
   * Keyed by TowId alone, so a product has at most one row here and a later row with the same
   * TowId replaces the earlier one.
   */
  private IndexedTable powiazanieIndex;

  /**
   * Customer rows keyed by KontrId, carrying the extra KontrahentKontoId column computed by the
   * load query.
   */
  private IndexedTable kontrahentIndex;
  /**
   * Attribute texts keyed by (KontrId, Znaczenie); buildCustomer reads them with AttributeKind ids
   * as the second key part.
   */
  private IndexedTable kontrOpisIndex;
  /**
   * Keyed by (KontrId, NrFormat); rows with WyborKart 0 feed LicensePlates and rows with WyborKart
   * 1 feed the NrRejKart list of each account.
   */
  private IndexedTable nrRejIndex;
  /**
   * Keyed by (KontrId, NrFormat, KartaId); filled by loadCustomers.
   */
  private IndexedTable nrRejKartaIndex;
  /**
   * Loyalty cards keyed by (KontoId, KartaId), so buildAccount can take all cards of one account
   * by key range.
   */
  private IndexedTable kartaLojIndex;
  /**
   * Loyalty accounts keyed by (KontrId, KontoId), so buildCustomerAccounts can take all accounts
   * of one customer by key range.
   */
  private IndexedTable kontoLojIndex;
  /**
   * Keyed by (KontrId, KBKId); stays null until a load runs while BankAccountRecord.isEnabled is
   * true.
   */
  private IndexedTable kontoBankoweIndex;
  /**
   * Zasob rows keyed by Id; buildCustomer reads the Typ text of each row, whose part after the
   * first character is compared with a KontrId.
   */
  private IndexedTable zasobIndex;
  /**
   * Maps StareKontoId to NoweKontoId from PowKontLoj; created on the first customer load and never
   * cleared, only overwritten per key.
   */
  private HashMap childAccountMap;
  /**
   * Maps NoweKontoId to StareKontoId, the reverse of childAccountMap, filled from the same rows.
   */
  private HashMap parentAccountMap;
  /**
   * Keyed by (KontrId, Nazwisko), so two persons with the same Nazwisko under one customer share a
   * single row.
   */
  private IndexedTable osobaIndex;
  /**
   * Keyed by SklepId; buildCustomer reads it with the customer key, so a shop is found only where
   * SklepId equals the KontrId.
   */
  private IndexedTable sklepIndex;

  /**
   * Database time read at the start of the last successful load; the next load fetches rows with
   * Zmiana after it.
   */
  private DateTimeValue lastLoadTime;

  /**
   * From config.independentPricesForShops; when true, a product is also reloaded when only its
   * SklepFlagi row changed.
   */
  private boolean withFlags;
  private AppLogger logger;
  /**
   * Shared between readers and the loader: readers call acquire and release, the loader calls
   * tryClose and reopen.
   */
  private UsageGate loadGate=null;
  
  /**
   * Takes a read slot on loadGate, retrying 40 times with 300 ms pauses, about 12 s, before
   * throwing 'Trwa ladowanie danych'. On success the caller owns the slot and must call
   * loadGate.release, which each caller does in the finally after this call.
   */
  private void waitForData() throws Exception {  
	  if (!loadGate.acquire()) {
		  // czekaj ok. 12 sekund
		  boolean acquired=false;
		  // Forty tries of 300 ms give the roughly 12 seconds named in the comment above.
		  for (int i=0;i<40;i++) {
			  Thread.sleep(300);
			  if (loadGate.acquire()) {
				  acquired=true;
				  break;
			  }
		  }
		  // Reached only after every retry failed; nothing was acquired, which is why callers make
		  // this call before their try so the finally never releases an untaken slot.
		  if (!acquired)
			  throw new Exception("Trwa ladowanie danych");
	  }
  }

  /**
   * Prepares the connection object and shared state but does not connect; run connects for each
   * load. The index fields stay null until the first load creates them.
   */
  CustomerProductBuffer2(BufferConfig config) {

    logger = config.logger;

    db = new RemoteDbConnection(config.driverClassName, config.userName, config.serverName, config.databaseName,
        logger, "CustomerProductBuffer - Update Thread");

    withFlags = config.independentPricesForShops;

    allocatedKeys = new HashSet();
    // The gate starts unclaimed, so the first tryClose in run can claim it.
    loadGate=new UsageGate(this);

    // Overrides the 600 default: Java runs the field initializer of refreshSeconds before this
    // constructor body, wherever the field is declared in the class.
    refreshSeconds = config.customerProductBufferUpdateInterval;
  }

  /**
   * Only sets the flag; run checks it at the top of each loop pass, so a load already in progress
   * runs to its end first.
   */
  public synchronized void stop() {
    stopped = true;
  }

  public synchronized boolean isStopped() {
    return stopped;
  }

  /**
   * Loops until stop is called, sleeping 250 ms per pass and starting a load when the interval has
   * passed and the gate can be claimed. Errors never end the loop; they delay the next attempt by
   * 10 s.
   */
  @Override
  public void run() {

    // A 1900 start date makes the first loadProducts and loadCustomers fetch every row, and their
    // year check below 2000 keeps the loaded Zmiana values as read on that pass.
    try {
      lastLoadTime = DateUtils.make(1900, 1, 1);
    } catch (InvalidTimeException e) {
      logger.log(Level.INFO, "TPcm72DbxCustomerProductBuffer - Blad: " + e.getMessage());
    }

    // Zero means no load yet; now minus 0 minus the interval is positive, so the first load starts
    // on the first pass.
    long lastAttempt = 0;
    logger.log(Level.INFO, "TPcm72DbxCustomerProductBuffer - run() start");

    // Each pass sleeps 250 ms at its end, so stop takes effect within about that time when no load
    // is running.
    while (!isStopped()) {

      try {
        // Due once more than refreshSeconds have passed since lastAttempt; with refreshSeconds 600
        // and lastAttempt T, loading starts at the first pass after T + 600000 ms.
        if (System.currentTimeMillis() - lastAttempt - refreshSeconds * 1000 > 0) {

        	// Only a successful tryClose starts a load; otherwise the else branch decides whether
        	// to give up waiting.
        	if (loadGate.tryClose()) {
        
	          DbConnection conn = null;
	          try {
	            logger.log(Level.INFO, "TPcm72DbxCustomerProductBuffer - proba laczenia z baza");
	            // The connection is restored for every load and dropped again in the finally, so
	            // no connection is held between loads.
	            db.restoreConnection();
	            // On a failed ping with no earlier attempt, lastAttempt is backdated by one
	            // interval so that the catch, which adds 10 s, schedules the next try about 10 s
	            // later rather than after a full interval.
	            if (!db.pingDatabase()) {
	              // dopasuj czas ostatniej proby, zeby odczekac czas zanim sproboje
	              // restore
	              if (lastAttempt == 0)
	                lastAttempt = System.currentTimeMillis() - refreshSeconds * 1000;
	
	              throw new Exception(
	                  "TPcm72DbxCustomerProductBuffer - brak polaczenia z baza");
	            }
	
	            logger.log(Level.INFO, "TPcm72DbxCustomerProductBuffer - jest polaczenie z baza");
	
	            // The database time is read before any table is read, so rows changed while this
	            // load runs have a later Zmiana and are fetched again by the next load.
	            DateTimeValue time = DbUtil.readDbDate(db.getConnection(), true);
	
	            // Kept only so the finally can close it; the load methods take their own
	            // connections from db.
	            conn = db.getConnection();
	
	            // Cached for buildCustomer, which reads this field to decide whether to add bank
	            // accounts.
	            bankAccountsEnabled = BankAccountRecord.isEnabled();
	
	            // Asorts load first because buildProduct reads asortIndex; a failure in any of the
	            // three loads skips the rest and leaves lastLoadTime unchanged, so the next round
	            // asks again from the same time.
	            loadAsort();
	            loadProducts(lastLoadTime); 
	            loadCustomers(lastLoadTime); 
	            // Set only after all three loads succeed, so the next interval counts from the end
	            // of a good load.
	            lastAttempt = System.currentTimeMillis();
	
	            // Advanced only on success; a failed load is retried with the same lower bound.
	            lastLoadTime = time;
	
	          } finally {
	            if (conn != null)
	              conn.close();
	
	            // Reopened on success and on failure, so readers waiting in waitForData or
	            // getAsorts can get in again.
	            loadGate.reopen();
	            		            
	            // rozlacz
	            db.disconnect(false);
	            // Logged after disconnect whether or not the load succeeded.
	            logger.log(Level.INFO, "TPcm72DbxCustomerProductBuffer - rozlaczenie z baza");
	          }
	          
        } else {
        	// The gate could not be claimed: once the load is more than 30 s overdue, lastAttempt
        	// is reset to now, the gate reopened and the wait logged as SEVERE, so the next try
        	// comes one full interval later.
        	if ((System.currentTimeMillis() - lastAttempt - refreshSeconds * 1000) > 30000) {
        		lastAttempt=System.currentTimeMillis();
        		loadGate.reopen();        		
        		logger.log(Level.SEVERE,"Przerwano czekanie na rozpoczecie ladowania danych");
        	}
        }
        }
        // Pause between passes; the catch below skips it, but the next pass is gated by
        // lastAttempt anyway.
        Thread.sleep(250);
      } catch (Throwable e) {        
        
        // odsun kolejna probe o 10 sekund
        if (lastAttempt == 0)
          lastAttempt = System.currentTimeMillis() - refreshSeconds * 1000;
        // Any failure, including the ping failure above, pushes the next attempt 10 s later; e.g.
        // lastAttempt T becomes T + 10000, so loading is due again at T + 10000 + refreshSeconds *
        // 1000.
        lastAttempt = lastAttempt + 10 * 1000;

        // Logged at INFO with the stack; the loop continues and only stop ends it.
        logger.log(Level.INFO, "TPcm72DbxCustomerProductBuffer - Blad: " + e.getMessage(), e); 
      }
    }

    // Reached only after stop; no connection is open at this point since each load disconnects in
    // its finally.
    logger.log(Level.INFO, "TPcm72DbxCustomerProductBuffer - run() koniec");
  }

  // -----------------------------------------------------------------------------------------------------
  // -- ASORT --

  private void loadAsort() throws Exception {

    // Each load method opens and closes its own connection, independent of the one run holds.
    DbConnection conn = null;
    try {

      conn = db.getConnection();

      // Reads every asort with no change filter; the subquery adds the Zasob Sciezka of each asort
      // as column RodzicAsId, null when no such Zasob row exists.
      String sql = "select A.*, (select Sciezka from Zasob where Tabela = :dTabela and Typ = :dTyp and Id = A.AsId) as RodzicAsId from Asort A";
      ArrayList params = DbUtil.newParamList();
      // dTabela and dTyp select which Zasob rows supply the RodzicAsId path.
      params.add(DbUtil.param("dTabela", 1052));
      params.add(DbUtil.param("dTyp", "TREE_PARENT"));

      // QueryRows is read row by row below and closed after the loop.
      QueryRows result = DbUtil.executeQuery(conn, sql, params, false);

      // positions stays null when the table was just built from this result's column map;
      // otherwise findPositions matches this result's columns to the existing table and upsert
      // uses that mapping. The same pattern repeats for every table below.
      int[] positions = null;

      if (asortIndex == null)
        asortIndex = new IndexedTable(result.getColumnMap(), new String[] { "AsId" });
      else
        positions = asortIndex.findPositions(result.getColumnMap());

      int loaded = 0;

      // Rows are only upserted by AsId; nothing here removes an asort row from asortIndex.
      while (result.next()) {
        Object[] data = result.getRow();
        asortIndex.upsert(positions, data);
        loaded++;
      }
      // Closed before the Przydzial cursor is opened on the same connection.
      result.close();

      // Every Przydzial row is read on each load, so the key set is rebuilt in full.
      ResultCursor przydzialCursor = DbUtil.executeCursor(conn, "select * from Przydzial",
          DbUtil.newParamList(), null, false);
      HashSet loadedKeys = new HashSet();

      while (przydzialCursor.next()) {
        DataRecord przydzial = przydzialCursor.getRecord();

        // AsortKey reads PrzydzialId and AsId from the record; both are used through intValue, so
        // null ids would throw and fail the load.
        AsortKey key = new AsortKey(przydzial);
        
        // Key text 'przydzialId:asId', e.g. PrzydzialId 3 and AsId 120 give '3:120'; buildAsort
        // and buildProduct build the same text to test membership, so the format must match in all
        // three places.
        String keyString = Integer.toString(key.getPrzydzialId().intValue()) + ":"
            + Integer.toString(key.getAsId().intValue());

        loadedKeys.add(keyString);

      }
      przydzialCursor.close();
      // Swapped in only after the whole cursor is read, so a failure part way keeps the previous
      // set.
      allocatedKeys = loadedKeys;

      logger.log(Level.INFO, "Asort      wczytano=" + loaded + " jest=" + asortIndex.size());

    } catch (Throwable e) {
      // Rewrapped with the same message; run logs it and skips the product and customer loads of
      // this round.
      throw new Exception(e.getMessage(), e);
    } finally {
      if (conn != null)
        conn.close();
    }
  }

  private DataRecord buildAsort(Integer asId, int prefPrzydzialId, boolean czyPrzydzial) throws Exception {

    ResultMap response = new ResultMap();

    try {
      try {

        // Key for the single AsId column; the same form is used by getAsorts when it reads keys
        // back as integers.
        String key = IndexedTable.key(new Integer[] { asId });

        response.put("AsId", asId);

        String nazwa = asortIndex.getString(key, "Nazwa");
        response.put("Nazwa", nazwa);

        // All flags start off; a null or empty Nazwa leaves them false and Wiek 0.
        boolean waga = false;
        boolean ilosc = false;
        int wiek = 0;
        boolean snr = false;
        // sprawdz czy wymagane :
        if(nazwa != null && nazwa.length() > 0) {
          waga = nazwa.contains("@WR");
          ilosc = nazwa.contains("@QR");
          // sprawdz czy wymagana weryfikacja wieku
          if (nazwa.contains("@AR")) {
            // split takes the text after the first @AR; e.g. 'Name @AR18 x' gives tabstr[1] '18
            // x', its first two chars '18' and Wiek 18. Fewer than two chars after the marker, or
            // non-digits such as '@ARx1', leave Wiek at 0 because the NumberFormatException is
            // ignored.
            String[] tabstr = nazwa.split("@AR");
            if(tabstr != null && tabstr.length > 1  && tabstr[1].length() >= 2) {
              String ageAsString = tabstr[1].substring(0, 2);
              try {
                wiek = Integer.parseInt(ageAsString);
              } catch (NumberFormatException nfe) {
              }
            }
          }
          // SNR
          snr = nazwa.contains("@SNR");
        }

        int autoryzacja = 0;

        // Read only when the column exists and holds a value, so older tables without Autoryzacja
        // still work.
        if (asortIndex.hasColumn("Autoryzacja") && asortIndex.getValue(key, "Autoryzacja") != null)
          autoryzacja = asortIndex.getInt(key, "Autoryzacja");
        // Autoryzacja 1 forces Wiek to 18, replacing any @AR value from Nazwa.
        if(autoryzacja == 1)
          wiek = 18;
        response.put("WagaWym", Boolean.valueOf(waga));
        response.put("IloscWym", Boolean.valueOf(ilosc));
        response.put("Wiek", Integer.valueOf(wiek));
        response.put("SerialNumberRequired", Boolean.valueOf(snr));

        // RodzicAsId defaults to an empty string when the subquery found no parent path.
        String parentPath = "";
        if (asortIndex.getValue(key, "RodzicAsId") != null)
          parentPath = asortIndex.getString(key, "RodzicAsId");

        response.put("RodzicAsId", parentPath);
        // Put as the Integer from getInt, which may be null when the column holds no value.
        response.put("UkrytyNaPanelach", asortIndex.getInt(key, "UkrytyNaPanelach"));
        response.put("UkrytyNaBonowniku", asortIndex.getInt(key, "UkrytyNaBonowniku"));

        // czy wolno sprzedac
        boolean czy = true;

        // The allocation check runs only when czyPrzydzial is set; otherwise every asort may be
        // sold.
        if (czyPrzydzial) {
          String keyStr = Integer.toString(prefPrzydzialId) + ":"
              + Integer.toString(asId.intValue());

          if (!allocatedKeys.contains(keyStr))
            czy = false;
        }
        // Always present in the record, true by default.
        response.put("CzyPrzydzial", Boolean.valueOf(czy));

      } catch (Throwable e) {
        // Any failure while reading the index is rewrapped; getAsorts wraps it once more.
        throw new Exception(e.getMessage(), e);
      }
    } finally {
    }

    return response;
  }

  /**
   * Returns one record per asort in asortIndex, in the order asortIndex.keys yields them. It waits
   * for the gate the same way as waitForData, written out inline, and releases it in finally.
   */
  public ResultCursor getAsorts(int prefPrzydzialId, boolean czyPrzydzial) throws Exception {

    ArrayList recordsList = new ArrayList();

	if (!loadGate.acquire()) {
  	  // czekaj ok. 12 sekund
  	  boolean acquired=false;
  	  for (int i=0;i<40;i++) {
  		  Thread.sleep(300);
  		  if (loadGate.acquire()) {
  			  acquired=true;
  			  break;
  		  }
  	  }
  	  if (!acquired)
  		  throw new Exception("Trwa ladowanie danych");
    }      
    try {

      // Iterates the whole index, so asorts kept from earlier loads are included too.
      Iterator keys = asortIndex.keys();
      while (keys.hasNext()) {
        String key = (String) keys.next();

        // Relies on single-id keys reading back as the plain integer text of AsId.
        Integer asId = Integer.valueOf(key);

        DataRecord asort = buildAsort(asId, prefPrzydzialId, czyPrzydzial);

        recordsList.add(asort);
      }
    } catch (Throwable e) {
      throw new Exception(e.getMessage(), e);
    } finally {
    	// Releases the slot taken above, also when a build fails.
    	loadGate.release();
    }

    // The list is converted only after the gate is released, since it no longer reads the indexes.
    return DbValues.toRecordList(recordsList);
  }

  // -----------------------------------------------------------------------------------------------------

  // zmienne sterujace uruchamianiem ladowania danych
  private long refreshSeconds = 600; 
  /**
   * Written by stop and read by isStopped, both synchronized, so the loop thread sees the change.
   */
  private boolean stopped = false;

  /**
   * Fetches products whose Zmiana is later than lastLoadTime and, for those products, the rows of
   * nine child tables, upserting each into its index. Every child query embeds the product filter
   * as a subquery bound to the same parameters. On incremental passes the Zmiana of Towar,
   * SklepFlagi and TowKraj rows is replaced by the database time read here.
   */
  private void loadProducts(DateTimeValue lastLoadTime) throws Exception {

    DbConnection conn = null;
    try {

    	// Measures the whole product load for the timing line logged at the end.
    	Stopwatch swLoad = DateUtils.newStopwatch();
            swLoad.start();
	    
      // Separate connection from the one run holds; closed in the finally.
      conn = db.getConnection();

      // dbTime stays null on the first full pass, whose lastLoadTime lies in 1900, so the loaded
      // Zmiana values are kept as read; on later passes it holds the current database time.
      DateTimeValue dbTime = null;

      // dla info: zabezpieczmy sie przed datą 1900-01-01
      if (lastLoadTime.getYear() >= 2000)
        dbTime = DbUtil.readDbDate(conn, false);

      // Base filter: the product itself changed after lastLoadTime.
      String products = "t.Zmiana > :dZmiana";

      if (withFlags) {
        // With shop-specific prices the filter also takes products whose SklepFlagi row changed,
        // through dZmiana1 bound to the same time.
        products = " (t.Zmiana > :dZmiana or exists (select 1 from SklepFlagi sf where t.TowId = sf.TowId and sf.Zmiana>:dZmiana1)) ";

      }

      // Shared subquery text; each child select embeds it so it covers the same filter and
      // parameters.
      String productIds = "select TowId from Towar t where " + products;

      // Ordered by TowId so results arrive grouped per product.
      String towarSelect = "select * from Towar t where " + products + " order by t.TowId";

      String kodDodSelect = "select * from KodDod kd where kd.TowId in (" + productIds
              + ") order by kd.TowId";

      String towOpakSelect = "select * from TowOpak kd where kd.TowId in (" + productIds
              + ") order by kd.TowId";

      String istwSelect = "select * from Istw i where i.TowId in (" + productIds
          + ") order by i.TowId";

      String notatkiSelect = "select * from Notatki n where n.TowId in (" + productIds
          + ") order by n.TowId";

      String sklepFlagiSelect = "select * from SklepFlagi sf where sf.TowId in (" + productIds
          + ") order by sf.TowId";

      String towKrajSelect = "select * from TowKraj tk where tk.TowId in (" + productIds
          + ") order by tk.TowId";

      String towWartoscSelect = "select * from TowWartosc tw where tw.TowId in (" + productIds
          + ") order by tw.TowId";

      String towPowiazanieSelect = "select * from Powiazanie p where p.TowId in (" + productIds
      + ") order by p.TowId";

      // Must stay ordered by TowId: the removal step below clears a product's old rows only when
      // the TowId changes between consecutive rows.
      String towIntParamSelect = "select * from TowIntParam tip where tip.TowId in (" + productIds + ") order by tip.TowId";
      
      // Both parameters carry lastLoadTime; dZmiana1 appears only in the withFlags filter.
      ArrayList params = DbUtil.newParamList();
      params.add(DbUtil.param("dZmiana", lastLoadTime));
      params.add(DbUtil.param("dZmiana1", lastLoadTime));

      // -- ( Towar ) --

      QueryRows result = null;
      int[] positions = null;

      // Towar
      int loadedTowar = 0;
      // Collects the TowIds fetched in this pass so the KodDod step can clear their old codes.
      ArrayList changedTowIds = new ArrayList();
      result = DbUtil.executeQuery(conn, towarSelect, params, false);
      {
        ColumnMap columnMap = result.getColumnMap();

        // The first pass builds the index from this result's columns; later passes map onto it
        // through positions.
        if (towarIndex == null)
          towarIndex = new IndexedTable(columnMap, new String[] { "TowId" });
        else
          positions = towarIndex.findPositions(columnMap);

        while (result.next()) {

          Object[] nextRow = result.getRow();

          // zapisz czas
          if (dbTime != null) {
            // Zmiana is overwritten in the row before upsert, so getChangedProducts treats this
            // product as changed after any date earlier than this load's database time.
            IndexedTable.setColumn(columnMap, nextRow, "Zmiana", dbTime.toDate());
          }

          // TowId is read by its column index from the column map, not by a fixed position.
          changedTowIds.add(DbValues.toInteger(nextRow[columnMap.find("TowId").getIndex()]));
          towarIndex.upsert(positions, nextRow);

          loadedTowar++;
        }

        // zwolnij wynik
        result.close();
      }

      // KodDod
      int loadedKodDod = 0;
      // positions is reset for each table because every index has its own column mapping.
      positions = null;
      result = DbUtil.executeQuery(conn, kodDodSelect, params, false);
      {
        ColumnMap columnMap = result.getColumnMap();

        // After the index exists, the KodDod rows of every product fetched in this pass are
        // removed before upserting, so codes deleted in the database disappear and a product with
        // no codes left ends with none.
        if (kodDodIndex == null)
          kodDodIndex = new IndexedTable(columnMap, new String[] { "TowId", "Kolejnosc" });
        else
          positions = kodDodIndex.findPositions(columnMap);

        // usun dotychczasowe kody dodatkowe zmienionych towarow
        for (int i = 0; i < changedTowIds.size(); i++)
          removeProductRows(kodDodIndex, (Integer) changedTowIds.get(i));

        while (result.next()) {
          kodDodIndex.upsert(positions, result.getRow());
          loadedKodDod++;
        }


        // zwolnij wynik
        result.close();
      }

      //TowOpak
      int loadedTowOpak = 0;
      // TowOpak is read only when ProductPackaging reports the table exists; otherwise
      // towOpakIndex keeps what it had, null if never loaded.
      if(ProductPackaging.isTableExists()) {
        positions = null;
        result = DbUtil.executeQuery(conn, towOpakSelect, params, false);
        {
          ColumnMap columnMap = result.getColumnMap();

          if (towOpakIndex == null)
            towOpakIndex = new IndexedTable(columnMap, new String[] { "TowId", "Znaczenie", "Kolejnosc" });
          else
            positions = towOpakIndex.findPositions(columnMap);

          // Upsert only: TowOpak rows that were deleted in the database are not removed here.
          while (result.next()) {
            towOpakIndex.upsert(positions, result.getRow());
            loadedTowOpak++;
          }

          // zwolnij wynik
          result.close();
        }
      }

      // TowIntParam
      int loadedTowIntParam = 0;
      positions = null;
      result = DbUtil.executeQuery(conn, towIntParamSelect, params, false);
      {
        ColumnMap columnMap = result.getColumnMap();

        if (towIntParamIndex == null)
          towIntParamIndex = new IndexedTable(columnMap, new String[] { "TowId", "Znaczenie" });
        else
          positions = towIntParamIndex.findPositions(columnMap);

        // Tracks the previous row's TowId; because the query orders by TowId, a change marks the
        // first row of the next product.
        Integer lastTowId = null;

        while (result.next()) {

          Object[] nextRow = result.getRow();

          // TowId is converted with DbValues.toInteger before comparing with lastTowId.
          Integer towId = DbValues.toInteger(nextRow[columnMap.find("TowId").getIndex()]);

          // usun dotychczasowe parametry towaru przed wczytaniem nowych
          if (lastTowId == null || lastTowId.compareTo(towId) != 0) {
            // Removal range runs from key(towId) up to key(towId + 1): for TowId 57 that covers
            // every (57, Znaczenie) row. Products with no row in this result keep their old
            // params.
            Iterator it = towIntParamIndex.subRange(IndexedTable.key(new Integer[] { towId}), IndexedTable.key(new Integer[] { Integer.valueOf( towId.intValue() + 1 )})).keys();
            // Keys are copied out first and removed afterwards, so the index is not changed while
            // the subRange iterator is still in use.
            ArrayList keys = new ArrayList();
            while (it.hasNext())
              keys.add((String) it.next());

            for (int i = 0; i < keys.size(); i++)
              towIntParamIndex.remove((String) keys.get(i));

            // Set after clearing, so the product's remaining rows in this result are only
            // upserted.
            lastTowId = towId;
          }
          // Upserted after the clearing, so the new row is not removed.
          towIntParamIndex.upsert(positions, nextRow);

          loadedTowIntParam++;
        }

        result.close();
      }

      // Istw
      int loadedIstw = 0;
      positions = null;
      result = DbUtil.executeQuery(conn, istwSelect, params, false);
      {
        ColumnMap columnMap = result.getColumnMap();

        if (istwIndex == null)
          istwIndex = new IndexedTable(columnMap, new String[] { "TowId", "MagId" });
        else
          positions = istwIndex.findPositions(columnMap);

        // Istw rows are upserted only; stock rows of warehouses absent from this result keep their
        // earlier values.
        while (result.next()) {
          istwIndex.upsert(positions, result.getRow());
          loadedIstw++;
        }


        // zwolnij wynik
        result.close();
      }

      // Notatki
      int loadedNotatki = 0;
      positions = null;
      result = DbUtil.executeQuery(conn, notatkiSelect, params, false);
      {
        ColumnMap columnMap = result.getColumnMap();

        if (notatkiIndex == null)
          notatkiIndex = new IndexedTable(columnMap, new String[] { "TowId", "Kolejnosc" });
        else
          positions = notatkiIndex.findPositions(columnMap);

        while (result.next()) {
          notatkiIndex.upsert(positions, result.getRow());
          loadedNotatki++;
        }


        // zwolnij wynik
        result.close();
      }

      // SklepFlagi
      int loadedSklepFlagi = 0;
      // Same pattern as Towar: rows are upserted by (SklepId, TowId), with Zmiana replaced on
      // incremental passes.
      positions = null;
      result = DbUtil.executeQuery(conn, sklepFlagiSelect, params, false);
      {
        ColumnMap columnMap = result.getColumnMap();

        if (sklepFlagiIndex == null)
          sklepFlagiIndex = new IndexedTable(columnMap, new String[] { "SklepId", "TowId" });
        else
          positions = sklepFlagiIndex.findPositions(columnMap);

        while (result.next()) {

          Object[] row = result.getRow();

          // zapisz czas
          if (dbTime != null) {
            // Overwritten so getChangedProducts sees the shop row as changed after dates earlier
            // than this load.
            IndexedTable.setColumn(columnMap, row, "Zmiana", dbTime.toDate());
          }

          sklepFlagiIndex.upsert(positions, row);

          loadedSklepFlagi++;
        }


        // zwolnij wynik
        result.close();
      }

      // Towar kraje
      int loadedTowKraj = 0;
      // Same upsert pattern keyed by (TowId, KrajId).
      positions = null;
      result = DbUtil.executeQuery(conn, towKrajSelect, params, false);
      {
        ColumnMap columnMap = result.getColumnMap();

        if (towKrajIndex == null)
          towKrajIndex = new IndexedTable(columnMap, new String[] { "TowId", "KrajId" });
        else
          positions = towKrajIndex.findPositions(columnMap);

        while (result.next()) {
          Object[] row = result.getRow();

          // zapisz czas
          if (dbTime != null) {
            // Overwritten so the TowKraj check in getChangedProducts sees this load's time.
            IndexedTable.setColumn(columnMap, row, "Zmiana", dbTime.toDate());
          }

          towKrajIndex.upsert(positions, row);
          loadedTowKraj++;
        }


        // zwolnij wynik
        result.close();
      }


      // TowWartosc
      int loadedTowWartosc = 0;
      positions = null;
      result = DbUtil.executeQuery(conn, towWartoscSelect, params, false);
      {
        ColumnMap columnMap = result.getColumnMap();

        // TowWartosc rows are upserted only.
        if (towWartoscIndex == null)
          towWartoscIndex = new IndexedTable(columnMap, new String[] { "TowId", "ParId"});
        else
          positions = towWartoscIndex.findPositions(columnMap);

        while (result.next()) {
          towWartoscIndex.upsert(positions, result.getRow());
          loadedTowWartosc++;
        }

        // zwolnij wynik
        result.close();
      }

      // Powiazanie
      int loadedPowiazanie = 0;
      positions = null;
      result = DbUtil.executeQuery(conn, towPowiazanieSelect, params, false);
      {
        ColumnMap columnMap = result.getColumnMap();

        // Keyed by TowId alone, so when a product has several Powiazanie rows the last one read
        // wins.
        if (powiazanieIndex == null)
          powiazanieIndex = new IndexedTable(columnMap, new String[] { "TowId" });
        else
          positions = powiazanieIndex.findPositions(columnMap);

        while (result.next()) {
          // Upsert only; a product whose Powiazanie rows were all deleted keeps its previous row.
          powiazanieIndex.upsert(positions, result.getRow());
          loadedPowiazanie++;
        }

        // zwolnij wynik
        result.close();
      }

        
        // The counts logged below compare rows read in this pass with the total rows held.
        swLoad.stop();
        logger.log(Level.INFO,"CustomerProductBuffer - czas="+swLoad.getHours()+":"+swLoad.getMinutes()+":"+swLoad.getSeconds());
        logger.log(Level.INFO,"Towar       wczytano="+Integer.toString(loadedTowar)+" jest="+towarIndex.size());
        logger.log(Level.INFO,"KodDod      wczytano="+Integer.toString(loadedKodDod)+" jest="+kodDodIndex.size());
        // TowOpak is logged only when its index exists.
        if(ProductPackaging.isTableExists() && towOpakIndex != null)
          logger.log(Level.INFO,"TowOpak     wczytano="+Integer.toString(loadedTowOpak)+" jest="+towOpakIndex.size());
        logger.log(Level.INFO,"Istw        wczytano="+Integer.toString(loadedIstw)+" jest="+istwIndex.size());
        logger.log(Level.INFO,"Notatki     wczytano="+Integer.toString(loadedNotatki)+" jest="+notatkiIndex.size());
        logger.log(Level.INFO,"SklepFlagi  wczytano="+Integer.toString(loadedSklepFlagi)+" jest="+sklepFlagiIndex.size());
        logger.log(Level.INFO,"TowKraj     wczytano="+Integer.toString(loadedTowKraj)+" jest="+towKrajIndex.size());
        logger.log(Level.INFO,"TowWartosc  wczytano="+Integer.toString(loadedTowWartosc)+" jest="+towWartoscIndex.size());
        logger.log(Level.INFO,"Powiazanie  wczytano="+Integer.toString(loadedPowiazanie)+" jest="+powiazanieIndex.size());
        logger.log(Level.INFO,"TowIntParam wczytano="+Integer.toString(loadedTowIntParam)+" jest="+towIntParamIndex.size());

      
    } catch (Throwable e) {
      // Rewrapped with the same message; run logs it and skips the customer load of this round.
      throw new Exception(e.getMessage(), e);
    } finally {
      if (conn != null)
        conn.close();
    }

  }

  /**
   * Removes every row whose key starts with towId from a table keyed by TowId first, e.g. for
   * towId 57 the range key(57) to key(58). Keys are collected before removal so iteration and
   * removal do not overlap. It relies on IndexedTable keys sorting so that this range holds
   * exactly that product's rows.
   */
  private void removeProductRows(IndexedTable table, Integer towId) throws Exception {
    Iterator it = table.subRange(IndexedTable.key(new Integer[] { towId }),
        IndexedTable.key(new Integer[] { Integer.valueOf(towId.intValue() + 1) })).keys();
    ArrayList keys = new ArrayList();
    while (it.hasNext())
      keys.add((String) it.next());
    for (int i = 0; i < keys.size(); i++)
      table.remove((String) keys.get(i));
  }

  /**
   * Returns at most 500 products whose TowId is greater than startWith and that changed after
   * date, judged by Towar, then by SklepFlagi for the shop, then by TowKraj for the country. Ids
   * are sorted with IntegerComparator before records are built, and startWith lets a caller skip
   * ids it already has.
   */
  public DataRecordList getChangedProducts(DateTimeValue date, int startWith, LoadOptions loadOptions)
      throws Exception {

    // tylkoZmianyIstotne switches both the Towar and the SklepFlagi checks to the ZmianaIstotna
    // column; the TowKraj check always uses Zmiana.
    String zmiana = "Zmiana";
    
    if (loadOptions.tylkoZmianyIstotne) 
      zmiana = "ZmianaIstotna";
   
    JsonArray records = new JsonArray(JsonType.STRUCT);

    // Taken before the try, so a timeout throws without the finally releasing a slot that was
    // never taken.
    waitForData();
    
    try {
      ArrayList sortedIds = new ArrayList();

      Iterator it = towarIndex.keys();

      while (it.hasNext()) {
        String key = (String) it.next();

        int towId = Integer.parseInt(key);

        // A product counts as changed when its date column is after date; equal times do not
        // count, since after is strict.
        boolean czy = false;
        // sprawdz czy zmienione od daty
        if (towarIndex.getDate(key, zmiana).after(date.toDate()))
          czy = true;

        // sprawdz czy zmienione na SklepFlagi
        if ( !czy && loadOptions.sklep && loadOptions.sklepId > 0) {

          // Checked only when the product itself did not change and a shop id above 0 is given;
          // the key order (SklepId, TowId) matches sklepFlagiIndex, and no row gives null, which
          // is skipped.
          Date zmianaNaSklepFlagi = sklepFlagiIndex.getDate(IndexedTable.key(new Integer[] { Integer.valueOf(loadOptions.sklepId),
              Integer.valueOf(towId) }), zmiana);

          if (zmianaNaSklepFlagi != null && zmianaNaSklepFlagi.after(date.toDate()))
            czy = true;
        }

        // sprawdz po krajach
        if ( !czy && loadOptions.krajId > 0) {

          // Checked only when neither check above matched and krajId is above 0; the key order
          // (TowId, KrajId) matches towKrajIndex.
          Date zmianaNaTowKraj = towKrajIndex.getDate(IndexedTable.key(new Integer[] {
                  Integer.valueOf(towId), Integer.valueOf(loadOptions.krajId) }), "Zmiana");

          if (zmianaNaTowKraj != null && zmianaNaTowKraj.after(date.toDate()))
            czy = true;
        }

        // A changed product is kept only when its id is above startWith, so startWith 0 keeps all
        // positive ids.
        if (czy) {

          // uwzglednij tylko zmiany po 'startWith'
          if (towId > startWith) {
            sortedIds.add(Integer.valueOf(towId));
          }
        }
      }

      // posortuj wynikowe TowId
      Collections.sort(sortedIds, new IntegerComparator(this));

      // Only the first 500 sorted ids are built; the rest need another call with a higher
      // startWith.
      int count = sortedIds.size();
      for (int i = 0; i < count && i < 500; i++) {

        // A failing build fails the whole call; the exception is rewrapped below.
        DataRecord product = buildProduct((Integer) sortedIds.get(i), loadOptions);
        records.add(product);
      }
    } catch (Throwable e) {

      throw new Exception(e.getMessage(), e);
    } finally {
    	// Releases the slot taken by waitForData, on success and failure alike.
    	loadGate.release();
    }
    
    return records;
  }

  /**
   * Returns a full record for every product in towarIndex whose AsId equals asId, sorted with
   * IntegerComparator; unlike getChangedProducts there is no date filter and no 500 limit.
   */
  public DataRecord[] getProductsByAsort(int asId, LoadOptions loadOptions) throws Exception {

    // Replaced only after the scan succeeds; with no match the returned array is empty.
    DataRecord[] records = new DataRecord[0];
    
    waitForData();
    
    try {

      ArrayList sortedIds = new ArrayList();

      Iterator it = towarIndex.keys();

      while (it.hasNext()) {
        String key = (String) it.next();

        int towId = Integer.parseInt(key);

        boolean czy = false;
        // sprawdz przynaleznosc do grupy asortymentowej
        int towAsId = towarIndex.getInt(key, "AsId").intValue();

        if (towAsId == asId)
          czy = true;

        if (czy) {
          sortedIds.add(Integer.valueOf(towId));
        }
      }

      // posortuj wynikowe TowId
      Collections.sort(sortedIds, new IntegerComparator(this));

      // Sized to the match count, so every matching product is built.
      records = new DataRecord[sortedIds.size()];
      for (int i = 0; i < records.length; i++) {
        records[i] = buildProduct((Integer) sortedIds.get(i), loadOptions);
      }
    } catch (Throwable e) {

      throw new Exception(e.getMessage(), e);
    } finally {
    	loadGate.release();
    }
    
    return records;
  }

  /**
   * Same selection as getProductsByAsort, but each record holds only TowId, so no buildProduct
   * work is done.
   */
  public DataRecord[] getProductStubsByAsort(int asId, LoadOptions loadOptions) throws Exception {

    DataRecord[] records = new DataRecord[0];
    
    waitForData();
    
    try {

      ArrayList sortedIds = new ArrayList();

      Iterator it = towarIndex.keys();

      while (it.hasNext()) {
        String key = (String) it.next();

        int towId = Integer.parseInt(key);

        // sprawdz przynaleznosc do grupy asortymentowej
        int towAsId = towarIndex.getInt(key, "AsId").intValue();

        if (towAsId == asId) {
          sortedIds.add(Integer.valueOf(towId));
        }
      }

      // posortuj wynikowe TowId
      Collections.sort(sortedIds, new IntegerComparator(this));

      records = new DataRecord[sortedIds.size()];
      for (int i = 0; i < records.length; i++) {
        // Each stub is a ResultMap with the single TowId entry.
        ResultMap rm = new ResultMap();
        rm.put("TowId",(Integer) sortedIds.get(i));
        records[i] = rm;
      }
    } catch (Throwable e) {

      throw new Exception(e.getMessage(), e);
    } finally {
    	loadGate.release();
    }
    
    return records;
  }

  /**
   * Assembles one product record from towarIndex and the child indexes. Prices start from Towar
   * and are then replaced in turn by old prices from a note, SklepFlagi shop prices and TowKraj
   * country prices, so the last non-null source wins. Requirement flags come from markers in
   * Opis4, in the asort Nazwa and optionally in Indeks1, merged by OR or by maximum.
   */
  private DataRecord buildProduct(Integer towId, LoadOptions loadOptions) throws Exception {

    ResultMap response = new ResultMap();

    try {
      try {

        // Single-column key of the product, used for towarIndex and powiazanieIndex.
        String key = IndexedTable.key(new Integer[] { towId });

        response.put("TowId", towId);
        response.put("AsId", towarIndex.getInt(key, "AsId"));
        response.put("JMId", towarIndex.getInt(key, "JMId"));
        response.put("Nazwa", towarIndex.getString(key, "Nazwa"));
        response.put("Skrot", towarIndex.getString(key, "Skrot"));
        response.put("Kod", towarIndex.getString(key, "Kod"));
        response.put("TypTowaru", towarIndex.getInt(key, "TypTowaru"));
        response.put("Indeks1", towarIndex.getString(key, "Indeks1"));
        response.put("Indeks2", towarIndex.getString(key, "Indeks2"));
        response.put("CenaDet", towarIndex.getDecimal(key, "CenaDet"));
        response.put("CenaHurt", towarIndex.getDecimal(key, "CenaHurt"));
        response.put("CenaNoc", towarIndex.getDecimal(key, "CenaNoc"));
        response.put("CenaDod", towarIndex.getDecimal(key, "CenaDod"));        
        response.put("CenaOtwarta", towarIndex.getInt(key, "CenaOtwarta"));
        response.put("Stawka", towarIndex.getInt(key, "Stawka"));

          // Holds only this product's notes; later lookups use key (towId, NoteKind id) against
          // it.
          IndexedTable notatki = notatkiIndex.subRange(IndexedTable.key(new Integer[] {
          towId }),
      IndexedTable.key(new Integer[] {
          Integer.valueOf(towId.intValue() + 1) }));

        // Old prices apply first, so shop and country prices below can still replace them.
        if (loadOptions.useOldPrices) {
        	
        	String notPrice=notatki.getString(IndexedTable.key(new Integer[] {
        			towId, Integer.valueOf(NoteKind.kolnotStareCeny.getId())}), "Tekst");
	        if(notPrice!=null) 
	        {
	            // The note must split into exactly six ';' parts; parts 2 to 5 replace CenaDet,
	            // CenaHurt, CenaNoc and CenaDod, e.g. 'a;b;1.00;2.00;3.00;4.00' sets CenaDet to
	            // 1.00. String.split drops trailing empty parts, so 'a;b;1;2;3;' has five parts
	            // and changes nothing.
	            String[] cenyStr = notPrice.split(";");
	            if(cenyStr.length == 6)
	            {
	              try
	              {
	                // If a later part fails to parse, the prices already put stay replaced and the
	                // rest keep their Towar values, since the error is ignored.
	                response.put("CenaDet", Money.parse(cenyStr[2]).toBigDecimal());
	                response.put("CenaHurt", Money.parse(cenyStr[3]).toBigDecimal());
	                response.put("CenaNoc", Money.parse(cenyStr[4]).toBigDecimal());
	                response.put("CenaDod", Money.parse(cenyStr[5]).toBigDecimal());
                                
	              }
	              catch (Throwable th) {
	              }  
	            }
	        }
        }
        
        // Shop prices are read only with sklep set and sklepId above 0; each Narz column that is
        // non-null replaces the price so far, and a null one leaves it.
        if (loadOptions.sklep && loadOptions.sklepId > 0) {

          BigDecimal cenaDet = sklepFlagiIndex.getDecimal(IndexedTable.key(new Integer[] { Integer.valueOf(loadOptions.sklepId),
              towId }), "NarzCenaDet");

          if (cenaDet != null)
            response.put("CenaDet", cenaDet);

          BigDecimal cenaHurt = sklepFlagiIndex.getDecimal(IndexedTable.key(new Integer[] {
              Integer.valueOf(loadOptions.sklepId), towId }), "NarzCenaHurt");

          if (cenaHurt != null)
            response.put("CenaHurt", cenaHurt);

          BigDecimal cenaNoc = sklepFlagiIndex.getDecimal(IndexedTable.key(new Integer[] { Integer.valueOf(loadOptions.sklepId),
              towId }), "NarzCenaNoc");

          if (cenaNoc != null)
            response.put("CenaNoc", cenaNoc);

          BigDecimal cenaDod = sklepFlagiIndex.getDecimal(IndexedTable.key(new Integer[] { Integer.valueOf(loadOptions.sklepId),
              towId }), "NarzCenaDod");

          if (cenaDod != null)
            response.put("CenaDod", cenaDod);

          // CenaOtwarta can be replaced only by the shop row, not by TowKraj.
          Integer cenaOtw = sklepFlagiIndex.getInt(IndexedTable.key(new Integer[] { Integer.valueOf(loadOptions.sklepId), towId }),
              "NarzCenaOtwarta");

          if (cenaOtw != null)
            response.put("CenaOtwarta", cenaOtw);
        }

        // Country prices come last, so a non-null TowKraj value overrides both Towar and shop
        // prices; Stawka is replaced only here.
        if (loadOptions.krajId > 0) {

          BigDecimal cenaDet = towKrajIndex.getDecimal(IndexedTable.key(new Integer[] { towId, Integer.valueOf(loadOptions.krajId) }),
              "CenaDet");

          if (cenaDet != null)
            response.put("CenaDet", cenaDet);

          BigDecimal cenaHurt = towKrajIndex.getDecimal(IndexedTable.key(new Integer[] { towId, Integer.valueOf(loadOptions.krajId) }),
              "CenaHurt");

          if (cenaHurt != null)
            response.put("CenaHurt", cenaHurt);

          BigDecimal cenaNoc = towKrajIndex.getDecimal(IndexedTable.key(new Integer[] { towId, Integer.valueOf(loadOptions.krajId) }),
              "CenaNoc");

          if (cenaNoc != null)
            response.put("CenaNoc", cenaNoc);

          BigDecimal cenaDod = towKrajIndex.getDecimal(IndexedTable.key(new Integer[] { towId, Integer.valueOf(loadOptions.krajId) }),
              "CenaDod");

          if (cenaDod != null)
            response.put("CenaDod", cenaDod);

          Integer stawka = towKrajIndex.getInt(IndexedTable.key(new Integer[] { towId, Integer.valueOf(loadOptions.krajId) }),
              "Stawka");

          if (stawka != null)
            response.put("Stawka", stawka);

        }

        // Non-price columns are read from Towar alone and never replaced by shop or country rows.
        response.put("PoziomCen", towarIndex.getInt(key, "PoziomCen"));
        response.put("PrefPlu", towarIndex.getInt(key, "PrefPlu"));

        // UkrycNaKasie defaults to 0 when null; it is also put into the record unchanged further
        // down.
        int ukrycNaKasie = 0;
        if (towarIndex.getValue(key, "UkrycNaKasie") != null)
          ukrycNaKasie = towarIndex.getInt(key, "UkrycNaKasie");

        // Aktywny starts from Towar and can only be lowered to 0 by the checks below, except the
        // stock check, which sets it from stock.
        int aktywny = towarIndex.getInt(key, "Aktywny");

        // With wysylacTylkoTowaryZCku, a product whose CKU is null or blank is sent inactive.
        if (loadOptions.wysylacTylkoTowaryZCku) {
          String cku = "";
          if (towarIndex.getValue(key, "CKU") != null)
            cku = towarIndex.getString(key, "CKU");
          if (cku.trim().length() == 0)
            aktywny = 0;
        }

          // Stock check: for an active product whose kolnotEmperia note starts with 'Z', Aktywny
          // becomes 1 only when StanMag in loadOptions.magId is above zero; a missing Istw row
          // counts as no stock.
          if (aktywny == 1 && loadOptions.checkEmperiaStock) {
            try
            {
              String notatka = notatki.getString(IndexedTable.key(new Integer[] { towId, Integer.valueOf(NoteKind.kolnotEmperia.getId())}), "Tekst");
              if(notatka != null && notatka.length() > 0 && notatka.charAt(0) == 'Z')
              {
                BigDecimal stanMag = istwIndex.getDecimal(IndexedTable.key(new Integer[] { towId, Integer.valueOf(loadOptions.magId) }),
                    "StanMag");
                aktywny = (stanMag != null && stanMag.compareTo(BigDecimal.ZERO) > 0) ? 1 : 0; 
              }
            }
            catch (DbException e)
            {
              // A DbException from the lookup is rewrapped as JsonException; the outer catch wraps
              // it again as Exception.
              throw new JsonException(e.getMessage(), e);
            }
          }
        
        // Products marked unkUsunac are sent inactive unless keepRemovedActive is set; this check
        // runs last, so it also overrides the stock check.
        if (ukrycNaKasie == HideOnPosMode.unkUsunac.getId()
            && !loadOptions.keepRemovedActive)
          aktywny = 0;

        // Put as the final value after all three checks above.
        response.put("Aktywny", Integer.valueOf(aktywny));
        response.put("Akcyzowy", towarIndex.getInt(key, "Akcyzowy"));
        response.put("Zmiana", towarIndex.getDate(key, "Zmiana"));
        response.put("ZmianaIstotna", towarIndex.getDate(key, "ZmianaIstotna"));
        response.put("ZmianaTylkoCen", towarIndex.getDate(key, "ZmianaTylkoCen"));

        // kody dodatkowe
        JsonArray kodyDodatkowe = new JsonArray(JsonType.STRUCT);
        // All KodDod rows of this product, found by the key range from towId to towId + 1.
        IndexedTable kodDod = kodDodIndex.subRange(IndexedTable.key(new Integer[] {
            towId }),
            IndexedTable.key(new Integer[] {
                Integer.valueOf(towId.intValue() + 1) }));

        Iterator it = kodDod.keys();
        while (it.hasNext()) {
          String kodDodKey = (String) it.next();

          // Only rows with Kod, Skrot, PoziomCen and IleWKodzie all non-null are sent; others are
          // skipped without notice.
          if (kodDod.getString(kodDodKey, "Kod") != null &&
              kodDod.getString(kodDodKey, "Skrot") != null &&
              kodDod.getInt(kodDodKey, "PoziomCen") != null &&
              kodDod.getDecimal(kodDodKey, "IleWKodzie") != null ) {

            ResultMap kodDodRecord = new ResultMap();
            kodDodRecord.put("kod", kodDod.getString(kodDodKey, "Kod"));
            kodDodRecord.put("skrot", kodDod.getString(kodDodKey, "Skrot"));
            kodDodRecord.put("poziomcen", kodDod.getInt(kodDodKey, "PoziomCen"));
            kodDodRecord.put("IleWKodzie", kodDod.getDecimal(kodDodKey, "IleWKodzie"));

            kodyDodatkowe.add(kodDodRecord);
          }
        }
        response.put("KodyDod", kodyDodatkowe);

        //TowOpak
        JsonArray towOpak = new JsonArray(JsonType.STRUCT);
        // Every TowOpak row of the product is sent, nulls included.
        IndexedTable opakowania = towOpakIndex.subRange(IndexedTable.key(new Integer[] {
                towId }),
                IndexedTable.key(new Integer[] {
                        Integer.valueOf(towId.intValue() + 1) }));

        it = opakowania.keys();
        while (it.hasNext()) {
          String towOpakKey = (String) it.next();

          ResultMap record = new ResultMap();

          record.put("Znaczenie", opakowania.getInt(towOpakKey, "Znaczenie"));
          record.put("Kolejnosc", opakowania.getInt(towOpakKey, "Kolejnosc"));
          record.put("OpakId", opakowania.getInt(towOpakKey, "OpakId"));
          record.put("Opcja1", opakowania.getInt(towOpakKey, "Opcja1"));
          record.put("Opcja2", opakowania.getInt(towOpakKey, "Opcja2"));
          record.put("Opcja3", opakowania.getInt(towOpakKey, "Opcja3"));
          record.put("Przelicznik", opakowania.getDecimal(towOpakKey, "Przelicznik"));
          record.put("MinIlosc", opakowania.getDecimal(towOpakKey, "MinIlosc"));
          record.put("MaxIlosc", opakowania.getDecimal(towOpakKey, "MaxIlosc"));
          towOpak.add(record);
        }

        response.put("TowOpak", towOpak);

        // Set from TowIntParam below and merged into WagaWymagana and IloscWymagana later.
        boolean wagaOpak = false;
        boolean wagaKartaTow = false;

        JsonArray intParam = new JsonArray(JsonType.STRUCT);
        // The TowIntParam rows of this product, found by key range.
        IndexedTable intParams = towIntParamIndex.subRange(IndexedTable.key(new Integer[] {
                towId }),
                IndexedTable.key(new Integer[] {
                        Integer.valueOf(towId.intValue() + 1) }));

        it = intParams.keys();
          while (it.hasNext()) {
            String towIntParamKey = (String) it.next();

            // Rows with a null TowId, Znaczenie or Param are left out of TowIntParam and do not
            // affect the flags.
            if(intParams.getInt(towIntParamKey, "TowId") != null && intParams.getInt(towIntParamKey, "Znaczenie") != null && intParams.getInt(towIntParamKey, "Param") != null) {

                int znaczenie = intParams.getInt(towIntParamKey, "Znaczenie");
                int param = intParams.getInt(towIntParamKey, "Param");

                ResultMap record = new ResultMap();

                record.put("TowId", intParams.getInt(towIntParamKey, "TowId"));
                record.put("Znaczenie", Integer.valueOf(znaczenie));
                record.put("Param", Integer.valueOf(param));

                intParam.add(record);

                // Znaczenie 16 with Param 1 sets wagaOpak, which later forces WagaWymagana;
                // Znaczenie 17 with Param 1 sets wagaKartaTow, which forces IloscWymagana.
                if(znaczenie == 16 && param == 1)
                  wagaOpak = true;
                if(znaczenie == 17 && param == 1)
                  wagaKartaTow = true;
            }
          }

          response.put("TowIntParam", intParam);

        // -- pobierz weryfikacje wiekowa przed sprzedaza towaru z opisow
        boolean waga = false;
        boolean ilosc = false;
        boolean wymaganaWzrokowaKontrolaPoprawnosci = false;
        int requiresSecurityBagging = 0;
        int wiek = 0;
        String utaKod ="";
        boolean snrWym = false;
        // Opis4 is the first marker source: @WR, @QR, @VVR and @SNR set flags, @AR plus two digits
        // sets the age, @RSB plus one digit sets RequiresSecurityBagging with default 0, and
        // UtaKod comes from TowarDao.extractDigitsAfterUta.
        String asort = towarIndex.getString(key, "Opis4");

        // sprawdz czy wymagane :
        if(asort != null && asort.length() > 0) {
          waga = asort.contains("@WR");
          ilosc = asort.contains("@QR");
          wymaganaWzrokowaKontrolaPoprawnosci = asort.contains("@VVR");

          if (asort.contains("@AR")) {
            String[] tabstr = asort.split("@AR");
            if(tabstr != null && tabstr.length > 1  && tabstr[1].length() >= 2) {
              String ageAsString = tabstr[1].substring(0, 2);
              try {
                wiek = Integer.parseInt(ageAsString);
              } catch (NumberFormatException nfe) {
              }
            }
          }
          // Only one character after @RSB is read; e.g. 'x @RSB2' gives 2, and a non-digit keeps
          // the default.
          if (asort.contains("@RSB")) {
            String[] tabstr = asort.split("@RSB");
            if(tabstr != null && tabstr.length > 1  && tabstr[1].length() >= 1) {
              String valueStr = tabstr[1].substring(0, 1);
              try {
                requiresSecurityBagging = Integer.parseInt(valueStr);
              } catch (NumberFormatException nfe) {
                // will be default
              }
            }
          }
          // Read from Opis4 first; Indeks1 can replace it and the asort code is the fallback.
          utaKod = TowarDao.extractDigitsAfterUta(asort);
          // SNR
          snrWym = asort.contains("@SNR");
        }

        boolean wagaTw = false;
        boolean iloscTw = false;
        int wiekTw = 0;
        boolean wymaganaWzrokowaKontrolaPoprawnosciTw = false;
        // -1 means the asort gave no value, so the merge below keeps the earlier one.
        int requiresSecurityBaggingTw = -1; // default
        String utaKodTw = "";

        // The second source is Nazwa of the product's asort; no asort row gives null and skips
        // this block.
        asort = asortIndex.getString(IndexedTable.key(new Integer[] { towarIndex.getInt(key, "AsId") }), "Nazwa");

        // sprawdz czy wymagane weryfikacje :
        if(asort != null && asort.length() > 0) {
          wagaTw = asort.contains("@WR");
          iloscTw = asort.contains("@QR");
          wymaganaWzrokowaKontrolaPoprawnosciTw = asort.contains("@VVR");
          if (asort.contains("@AR")) {
            String[] tabstr = asort.split("@AR");
            if(tabstr != null && tabstr.length > 1  && tabstr[1].length() >= 2) {
              String ageAsString = tabstr[1].substring(0, 2);
              try {
                wiekTw = Integer.parseInt(ageAsString);
              } catch (NumberFormatException nfe) {
              }
            }
          }
          // An @RSB digit in the asort name is written straight into requiresSecurityBagging,
          // replacing the value taken from Opis4.
          if (asort.contains("@RSB")) {
            String[] tabstr = asort.split("@RSB");
            if(tabstr != null && tabstr.length > 1  && tabstr[1].length() >= 1) {
              String valueStr = tabstr[1].substring(0, 1);
              try {
                requiresSecurityBagging = Integer.parseInt(valueStr);
              } catch (NumberFormatException nfe) {
                // will be default
              }
            }
          }
          utaKodTw = TowarDao.extractDigitsAfterUta(asort);
          // SNR from the asort only adds to Opis4's flag; it never clears it.
          snrWym = asort.contains("@SNR") ? true : snrWym;
        }

        // waga and ilosc turn true when any source has them; TowIntParam flags count as sources
        // too.
        if(wagaTw || wagaOpak == true)
          waga = true;
        if(iloscTw || wagaKartaTow == true)
          ilosc = true;
        // The age takes the larger value, e.g. @AR16 in Opis4 and @AR18 in the asort give 18.
        if(wiekTw > wiek)
          wiek = wiekTw;
        if(wymaganaWzrokowaKontrolaPoprawnosciTw)
          wymaganaWzrokowaKontrolaPoprawnosci = wymaganaWzrokowaKontrolaPoprawnosciTw;
        if(requiresSecurityBaggingTw > -1)
          requiresSecurityBagging = requiresSecurityBaggingTw;

        // weryfikacje z indeksu1
        boolean wagaIdx1 = false;
        boolean iloscIdx1 = false;
        int wiekIdx1 = 0;
        boolean wymaganaWzrokowaKontrolaPoprawnosciIdx1 = false;
        int requiresSecurityBaggingIdx1 = -1; // default
        String utaKodIdx1 ="";
        boolean snrIdx1 = false;

        // Indeks1 is a third source only with odczytFlagZIndeks1; its flags are ORed in, its age
        // counts if larger, and its @RSB digit and UtaKod win when present.
        if (loadOptions.odczytFlagZIndeks1)// poproszono o weryfikacja wiekowa dla indeksu1
        {
          String indeks1 = towarIndex.getString(key, "Indeks1");

          // sprawdz czy wymagane weryfikacje :
          if(indeks1 != null && indeks1.length() > 0) {
            wagaIdx1 = indeks1.contains("@WR");
            iloscIdx1 = indeks1.contains("@QR");
            wymaganaWzrokowaKontrolaPoprawnosciIdx1 = indeks1.contains("@VVR");
            if (indeks1.contains("@AR")) {
              String[] tabstr = indeks1.split("@AR");
              if(tabstr != null && tabstr.length > 1  && tabstr[1].length() >= 2) {
                String ageAsString = tabstr[1].substring(0, 2);
                try {
                  wiekIdx1 = Integer.parseInt(ageAsString);
                } catch (NumberFormatException nfe) {
                }
              }
            }
            if (indeks1.contains("@RSB")) {
              String[] tabstr = indeks1.split("@RSB");
              if(tabstr != null && tabstr.length > 1  && tabstr[1].length() >= 1) {
                String valueStr = tabstr[1].substring(0, 1);
                try {
                  requiresSecurityBaggingIdx1 = Integer.parseInt(valueStr);
                } catch (NumberFormatException nfe) {
                  // will be default
                }
              }
            }
            utaKodIdx1 = TowarDao.extractDigitsAfterUta(indeks1);
            snrIdx1 = indeks1.contains("@SNR");
          }
          // przepisz info
          if(wagaIdx1)
            waga = true;
          if(iloscIdx1)
            ilosc = true;
          // The larger age wins here as well, so Indeks1 can only raise WiekKlienta.
          if(wiekIdx1 > wiek)
            wiek = wiekIdx1;
          if(wymaganaWzrokowaKontrolaPoprawnosciIdx1)
            wymaganaWzrokowaKontrolaPoprawnosci = true;
          // -1 means Indeks1 had no @RSB digit, so the earlier value stays.
          if(requiresSecurityBaggingIdx1 > -1)
            requiresSecurityBagging = requiresSecurityBaggingIdx1;
          if(snrIdx1)
            snrWym = snrIdx1;
          // A non-empty Indeks1 UtaKod replaces the Opis4 one.
          if(utaKodIdx1.length() > 0)
            utaKod = utaKodIdx1;
        }
        response.put("WagaWymagana", Boolean.valueOf(waga));
        response.put("IloscWymagana", Boolean.valueOf(ilosc));
        response.put("KontrolaWizualna", Boolean.valueOf(wymaganaWzrokowaKontrolaPoprawnosci));
        response.put("RequiresSecurityBagging", Integer.valueOf(requiresSecurityBagging));
        response.put("WiekKlienta", Integer.valueOf(wiek));
        // Falls back to the asort's code only when neither Opis4 nor Indeks1 supplied one.
        response.put("UtaKod", (utaKod.length() > 0 ? utaKod : utaKodTw));

        // A NrDrukarki above 0 gives a one-element list; 0 or null gives an empty list.
        Integer drukarkaId = towarIndex.getInt(key, "NrDrukarki");
        JsonArray drukarki = new JsonArray(JsonType.INTEGER);
        if (drukarkaId != null && drukarkaId.intValue() > 0)
        	drukarki.add(Integer.valueOf(drukarkaId.intValue()));
        
        String notDrukarkiKey = IndexedTable.key(new Integer[] {
                towId, Integer.valueOf(NoteKind.kolnotNrDrukarek.getId()) });

        String nrDrukarki = notatki.getString(notDrukarkiKey, "Tekst");
        
        // A non-empty kolnotNrDrukarek note replaces that list, e.g. '2,5' gives [2, 5]; a part
        // that parseInt rejects, such as ' 5' with a space, throws and fails the whole product.
        if (nrDrukarki != null && !nrDrukarki.isEmpty()) {
          String[] drukarki_idsStr = nrDrukarki.split("[,]");
          drukarki=new JsonArray(JsonType.INTEGER);
          for (int i = 0; i < drukarki_idsStr.length; i++) {
        	drukarki.add(Integer.valueOf(Integer.parseInt((drukarki_idsStr[i]))));
          }
        }

        response.put("NrDrukarki", drukarki);

        // 0 when the product has no Powiazanie row or its OpakId is null.
        int OpakowanieId = 0;
        if(powiazanieIndex.getValue(key, "OpakId") != null)
          OpakowanieId = powiazanieIndex.getInt(key, "OpakId");

        response.put("OpakowanieId", Integer.valueOf(OpakowanieId));

        // Each TowWartosc row becomes one entry, with ParId sent as CategoryId and Wartosc as
        // CategoryValueId.
        IndexedTable wWartosci = towWartoscIndex.subRange(IndexedTable.key(new Integer[] {
                towId }),
                IndexedTable.key(new Integer[] {
                        Integer.valueOf(towId.intValue() + 1) }));

        it = wWartosci.keys();
        JsonArray Wartosci = new JsonArray(JsonType.STRUCT);

        while (it.hasNext()) {
            String wWartoscKey = (String) it.next();
            ResultMap wWartoscRecord = new ResultMap();
            wWartoscRecord.put("TowId", wWartosci.getInt(wWartoscKey, "TowId"));
            wWartoscRecord.put("CategoryId", wWartosci.getInt(wWartoscKey, "ParId"));
            wWartoscRecord.put("CategoryValueId", wWartosci.getInt(wWartoscKey, "Wartosc"));
            Wartosci.add(wWartoscRecord);
        }

        response.put("Kategorie",Wartosci);

        response.put("Opis1", towarIndex.getString(key, "Opis1"));
        response.put("Opis2", towarIndex.getString(key, "Opis2"));
        response.put("Opis3", towarIndex.getString(key, "Opis3"));
        response.put("Opis4", towarIndex.getString(key, "Opis4"));
        response.put("Cku", towarIndex.getString(key, "Cku"));
        response.put("Producent", towarIndex.getInt(key, "Producent"));
        response.put("CenaEw", towarIndex.getDecimal(key, "CenaEw"));

        // Rezerwa2 is split on ';': part 1 becomes DodRabatNaKasach and all parts go to
        // TowarDao.parsePoziomyCen for WidelkiRabatu.
        String rez2 = towarIndex.getString(key, "Rezerwa2");
        String[] vals = rez2.split("[;]");

        // Stays zero when Rezerwa2 has no second part or that part throws NumberFormatException;
        // otherwise it is rounded to two places.
        BigDecimal dodRabatNaKasach = BigDecimal.ZERO;

        if (vals.length > 1) {
          try {
            dodRabatNaKasach = Money.parse(vals[1]).round(2).toBigDecimal();
          } catch (NumberFormatException nfe) {
          }
        }

        response.put("DodRabatNaKasach", dodRabatNaKasach);

        // Stock for loadOptions.magId; a missing row is sent as zero, not null.
        BigDecimal stanMag = istwIndex.getDecimal(IndexedTable.key(new Integer[] { towId, Integer.valueOf(loadOptions.magId) }),
            "StanMag");

        if (stanMag != null)
          response.put("StanMag", stanMag);
        else
          response.put("StanMag", BigDecimal.ZERO);

        // StanMagCentr is null when no central warehouse is given, and zero when that warehouse
        // has no row.
        if (loadOptions.magIdCentr > 0) {

          stanMag = istwIndex.getDecimal(IndexedTable.key(new Integer[] { towId, Integer.valueOf(loadOptions.magIdCentr) }),
              "StanMag");

          if (stanMag != null)
            response.put("StanMagCentr", stanMag);
          else
            response.put("StanMagCentr", BigDecimal.ZERO);

        } else {

          response.put("StanMagCentr", (BigDecimal) null);
        }

        // SledzPartii is read only when the column exists; 0 otherwise.
        String col = "SledzPartii";
        int sledzPartii = 0;

        if(towarIndex.hasColumn(col))
        {
          if (towarIndex.getValue(key, col) != null)
          {
            sledzPartii = towarIndex.getInt(key, col);
          }
        }

        // SledzPartii 2 makes CzyPaliwo true; PodtypTowaru carries the raw value.
        response.put("CzyPaliwo", (sledzPartii == 2 ? new Boolean(true) : new Boolean(false)));
        response.put("PodtypTowaru", new Integer(sledzPartii));

        response.put("IleWCalosci", towarIndex.getDecimal(key, "IleWCalosci"));

        // notatki skladane w Opis5
        int notatkaIds[] = null;
        // Size is the count of ids from kolnotNotatki5 through kolnotNotatki100 plus four slots
        // for the first four kinds; ids from kolnotNotatki5 on are taken as consecutive integers.
        notatkaIds = new int[(int)((NoteKind.kolnotNotatki100.getId() -  NoteKind.kolnotNotatki5.getId()) + 1) + 4];

        notatkaIds[0] = NoteKind.kolnotNotatki.getId();
        notatkaIds[1] = NoteKind.kolnotNotatki2.getId();
        notatkaIds[2] = NoteKind.kolnotNotatki3.getId();
        notatkaIds[3] = NoteKind.kolnotNotatki4.getId();

        for(int i = 4; i < notatkaIds.length; i++)
          notatkaIds[i] = NoteKind.kolnotNotatki5.getId() + (i - 4);

        String rezerwa34 = "";

        // Notes are joined in order and the loop stops at the first missing one, so a gap hides
        // all later notes; e.g. notes of the first two kinds but not the third give just those
        // two.
        for (int id: notatkaIds) {
          String textCond = notatki.getString(IndexedTable.key(new Integer[] {
                  towId, Integer.valueOf(id) }), "Tekst");

          if (textCond != null)
            rezerwa34 += textCond;
          else
            break;
        }
        // Opis5 is an empty string when the first note kind has no text.
        response.put("Opis5", rezerwa34);

        response.put("GastroSerwis",notatki.getString(IndexedTable.key(new Integer[] {
            towId, Integer.valueOf(NoteKind.kolnotGastroSerwis.getId()) }),
            "Tekst"));

          response.put("DanieNaWage",
                  notatki.getString(IndexedTable.key(new Integer[] {towId,
                          Integer.valueOf(NoteKind.kolnotDanieNaWage.getId())}), "Tekst"));

        response.put("ZestawJakoReceptura",notatki.getString(IndexedTable.key(new Integer[] {
                towId, Integer.valueOf(NoteKind.kolnotZestawJakoReceptura.getId()) }),
                "Tekst"));

          // The loop below reads slots 1 to 10, holding kolnotAtrGastro0 to kolnotAtrGastro9.
          int notatki_gastroComment[] = new int[15];
          notatki_gastroComment[0] = NoteKind.kolnotNotatki.getId();
          notatki_gastroComment[1] = NoteKind.kolnotAtrGastro0.getId();
          notatki_gastroComment[2] = NoteKind.kolnotAtrGastro1.getId();
          notatki_gastroComment[3] = NoteKind.kolnotAtrGastro2.getId();
          notatki_gastroComment[4] = NoteKind.kolnotAtrGastro3.getId();
          notatki_gastroComment[5] = NoteKind.kolnotAtrGastro4.getId();
          notatki_gastroComment[6] = NoteKind.kolnotAtrGastro5.getId();
          notatki_gastroComment[7] = NoteKind.kolnotAtrGastro6.getId();
          notatki_gastroComment[8] = NoteKind.kolnotAtrGastro7.getId();
          notatki_gastroComment[9] = NoteKind.kolnotAtrGastro8.getId();
          notatki_gastroComment[10] = NoteKind.kolnotAtrGastro9.getId();

          String gastroComment = "";

          // Joined in order, stopping at the first missing note, like the Opis5 notes.
          for (int i = 1; i <= 10; i++){
              String textCond = notatki.getString(IndexedTable.key(new Integer[] {
                      towId, Integer.valueOf(notatki_gastroComment[i]) }), "Tekst");

              if (textCond != null)
                  gastroComment += textCond;
              else
                  break;

          }

          String[] lines = new String[0];
          // The joined text is split on newlines and each line trimmed; with no gastro notes the
          // array stays empty.
          if(gastroComment.length() > 0)
              lines = gastroComment.split("\n");

          JsonArray jsonLinesArray = new JsonArray(JsonType.STRING);
          for(int i = 0 ;i < lines.length;i++)
          {
              jsonLinesArray.add(lines[i].trim());
          }

          response.put("GastroComments",jsonLinesArray);

        response.put("ObslugaPartii",towarIndex.getInt(key, "ObslugaPartii"));


        response.put("SerialnumberRequired", Boolean.valueOf(snrWym));

        // Tandem is true for any non-zero value and false when there is no Powiazanie row.
        boolean tandem = false;
        if(powiazanieIndex.getValue(key, "Tandem") != null)
          tandem = (powiazanieIndex.getInt(key, "Tandem").intValue() != 0) ? true : false;

        response.put("Tandem", Boolean.valueOf(tandem));

        // IleWOpak defaults to 1 without a Powiazanie value.
        BigDecimal iloscWOpak = BigDecimal.ONE;
        if(powiazanieIndex.getValue(key, "IleWOpak") != null)
          iloscWOpak = powiazanieIndex.getDecimal(key, "IleWOpak");

         response.put("IleWOpak",iloscWOpak);

        
          // Built from the same Rezerwa2 parts used for DodRabatNaKasach.
          response.put("WidelkiRabatu", 
        		  TowarDao.parsePoziomyCen(vals));

        // ZestawGastro
        JsonArray ZestawGastro = new JsonArray(JsonType.STRUCT);
        response.put("ZestawGastro",ZestawGastro);

        // Przeznaczenie defaults to 3 when the column is absent or null.
        Integer przeznaczenie = 3;
        if (towarIndex.hasColumn("Przeznaczenie") && towarIndex.getValue(key, "Przeznaczenie") != null)
          przeznaczenie = towarIndex.getInt(key, "Przeznaczenie");

        response.put("Przeznaczenie", przeznaczenie);
        
        response.put("SledzPartii", towarIndex.getInt(key, "SledzPartii"));
        response.put("UkrycNaKasie", Integer.valueOf(ukrycNaKasie));
        response.put("MinCenaSp", towarIndex.getDecimal(key, "MinCenaSp"));

        // czy przydzial sprzedaz
        String keyStr = Integer.toString(loadOptions.kasaId) + ":"
            + Integer.toString(towarIndex.getInt(key, "AsId").intValue());

        // Przydzielony is 1 unless both przydzial and przydzialJakoKolumna are set and
        // 'kasaId:AsId' is missing from allocatedKeys; kasaId takes the place of the przydzial id
        // in that key.
        int przydzielony = 1;
        if (loadOptions.przydzial && loadOptions.przydzialJakoKolumna) {

          if (!allocatedKeys.contains(keyStr))
            przydzielony = 0;
        }
        response.put("Przydzielony", Integer.valueOf(przydzielony));

        response.put("KatId", towarIndex.getInt(key, "KatId"));
          
        // Both service flags are 1 when the matching note exists at all, whatever its text.
        response.put("UslugaGastronomiczna", Integer.valueOf( (notatki.getString(IndexedTable.key(new Integer[] {towId, Integer.valueOf(NoteKind.kolnotUslugaGastronomiczna.getId())}), "Tekst") == null ) ? 0 : 1));
        response.put("UslugaCateringowa", Integer.valueOf( (notatki.getString(IndexedTable.key(new Integer[] {towId, Integer.valueOf(NoteKind.kolnotUslugaCateringowa.getId())}), "Tekst") == null ) ? 0 : 1));
        response.put("IleWZgrzewce", towarIndex.getDecimal(key,"IleWZgrzewce"));
        response.put("StatusZam", towarIndex.getInt(key, "StatusZam"));
        Integer artIdRet = null;
        // ArtId is read as a decimal and cut to an Integer by intValue; null stays null.
        if(towarIndex.getDecimal(key, "ArtId") != null)
          artIdRet = towarIndex.getDecimal(key, "ArtId").intValue();
        response.put("ArtId", artIdRet);

        // PodlegaMPP is 1 only for the exact text '1'; anything else, or no note, gives 0.
        String podlegaMPP = notatki.getString(IndexedTable.key(new Integer[] { towId, Integer.valueOf(NoteKind.kolnotPodlegaMPP.getId()) }),"Tekst");
        if(podlegaMPP != null && podlegaMPP.equals("1")) // 1 - tak
          response.put("PodlegaMPP", Integer.valueOf(1));
        else
          response.put("PodlegaMPP", Integer.valueOf(0));

          String pytacOWyslanieNaDrukarki = notatki.getString(IndexedTable.key(new Integer[] { towId, Integer.valueOf(NoteKind.kolnotPytacOWyslanieNaDrukarki.getId()) }),"Tekst");
          if(pytacOWyslanieNaDrukarki != null && pytacOWyslanieNaDrukarki.equals("1")) // 1 - tak
            response.put("PytacOWyslanieNaDrukarki", Integer.valueOf(1));
          else
            response.put("PytacOWyslanieNaDrukarki", Integer.valueOf(0));

        // GrupaGTU is null when the column holds no text.
        String GrupaGTU = null;
        if(towarIndex.getString(key, "GrupaGTU") != null)
          GrupaGTU = towarIndex.getString(key, "GrupaGTU");
        response.put("GrupaGTU", GrupaGTU);

          // These note texts are sent as an empty string when the note is missing.
          String lokalizacja = notatki.getString(IndexedTable.key(new Integer[] {towId, Integer.valueOf(NoteKind.kolnotLokalizacja.getId())}),"Tekst");
          if (lokalizacja != null){
              response.put("Lokalizacja", lokalizacja);
          }else{
              response.put("Lokalizacja", "");
          }

          String KodCN = null;
          if(towarIndex.getString(key, "KodCN") != null)
              KodCN = towarIndex.getString(key, "KodCN");
          response.put("KodCN", KodCN);

          String jmidwajednostkachcen = notatki.getString(IndexedTable.key(new Integer[] {towId, Integer.valueOf(NoteKind.kolnotJMIdCenyJednostkowej.getId())}),"Tekst");
          if (jmidwajednostkachcen != null){
              response.put("JMIdCenyJednostkowej", jmidwajednostkachcen);
          }else{
              response.put("JMIdCenyJednostkowej", "");
          }

          String najnizszecenySp_KarTych = notatki.getString(IndexedTable.key(new Integer[] {towId, Integer.valueOf(NoteKind.kolnotNajnizszeCenySp.getId())}),"Tekst");
          if (najnizszecenySp_KarTych != null){
              response.put("NajnizszeCenySp", najnizszecenySp_KarTych);
          }else{
              response.put("NajnizszeCenySp", "");
          }

          String ostatniImportCenyOrlen= notatki.getString(IndexedTable.key(new Integer[] {towId, Integer.valueOf(NoteKind.kolnotOstatniImportCenyOrlen.getId())}),"Tekst");
          if (ostatniImportCenyOrlen != null){
              response.put("OstatniImportCenyOrlen", ostatniImportCenyOrlen);
          }else{
              response.put("OstatniImportCenyOrlen", "");
          }

          String nazwaBotaniczna = notatki.getString(IndexedTable.key(new Integer[] {towId, Integer.valueOf(NoteKind.kolnotNazwaBotaniczna.getId())}),"Tekst");
          if (nazwaBotaniczna != null){
              response.put("NazwaBotaniczna", nazwaBotaniczna);
          }else{
              response.put("NazwaBotaniczna", "");
          }

          // TermWazn and KodSklepu are taken from Towar as they are, possibly null.
          response.put("TermWazn", towarIndex.getInt(key, "TermWazn"));

          response.put("KodSklepu", towarIndex.getString(key, "KodSklepu"));

      } catch (Throwable e) {
        // Any failure in building is rewrapped; callers rewrap again and fail the whole call.
        throw new Exception(e.getMessage(), e);
      }

    } finally {
    }

    return response;
  }
    /**
     * Copied from BankAccountRecord.isEnabled by run before each load; buildCustomer adds bank
     * accounts only when it is true and kontoBankoweIndex exists.
     */
    private boolean bankAccountsEnabled = false;
  // -----------------------------------------------------------------------------------------------------
  private void loadCustomers(DateTimeValue lastLoadTime) throws Exception {

    // Loads customers the way loadProducts loads products: Kontrahent rows with Zmiana after
    // lastLoadTime and the child rows of those KontrId values, plus loyalty accounts whose Zmiana
    // or ZmianaStanu changed, their cards and their account links. Each table is upserted into its
    // index.
    DbConnection conn = null;
    try {

    	Stopwatch swLoad = DateUtils.newStopwatch();
            swLoad.start();
	    
      conn = db.getConnection();

     // Same rule as in loadProducts: null on the first full pass, the current database time
     // afterwards.
     DateTimeValue dbTime = null;

      // dla info: zabezpieczmy sie przed datą 1900-01-01
      if (lastLoadTime.getYear() >= 2000)
        dbTime = DbUtil.readDbDate(conn, false);

        // aktywne konto lojalnosciowe kontrahenta - skladnia zalezna od bazy
        String inKontrahentKontoId;
        // The KontrahentKontoId subquery differs by database type: MySQL and PostgreSQL get 'limit
        // 1', every other type 'top 1'; with no order clause, which active account is picked is
        // left to the database.
        if(conn.getDbType() != DbType.MYSQL && conn.getDbType() != DbType.POSTGRESQL)
            inKontrahentKontoId = ", (select top 1 KontoLoj.KontoId from kontoLoj where KontoLoj.KontrId=K.KontrId and KontoLoj.Aktywne=1)  AS KontrahentKontoId ";
        else
            inKontrahentKontoId = ", (select KontoLoj.KontoId from kontoLoj where KontoLoj.KontrId=K.KontrId and KontoLoj.Aktywne=1 limit 1)  AS KontrahentKontoId ";

    // Only this query carries the extra KontrahentKontoId column into kontrahentIndex.
    String kontrahent = "select K.*" + inKontrahentKontoId + " from Kontrahent K where Zmiana > :dZmiana";

    // Shared subquery embedded in each child query, bound to the same dZmiana.
    String kontrahentIdSubquery = "(select KontrId from Kontrahent where Zmiana > :dZmiana)";
    String kontrOpis = ""
        + "select * from KontrOpis"
        + " where KontrId in " + kontrahentIdSubquery;

    String nrRej = ""
        + "select * from NrRej"
        + " where KontrId in " + kontrahentIdSubquery;

      String osoba =""
            + "select * from Osoba"
            + " where KontrId in " + kontrahentIdSubquery;


        // Sklep rows are matched by SklepId against changed KontrId values, so a shop is loaded
        // only when its SklepId equals a changed customer's KontrId.
        String sklep = ""

        + "select * from Sklep"

        + " where SklepId in " + kontrahentIdSubquery ;


        String nrRejKarta = ""
        + "select * from NrRejKarta"
        + " where KontrId in" + kontrahentIdSubquery;


        // Accounts are loaded when either their data or their balance changed.
        String kontoLoj = ""
                + "select * from KontoLoj"
                + " where (Zmiana > :dZmiana or ZmianaStanu > :dZmiana1)";



        // Cards of the accounts selected by the same condition as KontoLoj.
        String kartaLoj = ""
                + "select * from KartaLoj "
                + "where KontoId in (select KontoId from KontoLoj kl where (kl.Zmiana > :dZmiana or kl.ZmianaStanu > :dZmiana1)) ";


        // Only links with RodzajPow 0 where either side is a changed account; each use of the time
        // has its own name, dZmiana to dZmiana3.
        String powKontLoj = ""
                + "select * from PowKontLoj"
                + " where RodzajPow=0 and (NoweKontoId in (select KontoId from KontoLoj kl where (kl.Zmiana > :dZmiana or kl.ZmianaStanu > :dZmiana1)) or StareKontoId in (select KontoId from KontoLoj kl where (kl.Zmiana > :dZmiana2 or kl.ZmianaStanu > :dZmiana3)))";


        //kontaBankoweKontrahentow
        String kontoBankoweKontr = ""
                + "select * from KontoBankoweKontr"
                + " where KontrId in " + kontrahentIdSubquery;

        // Zasob rows of table code 1096 whose Id is a changed KontrId.
        String zasob = " SELECT * FROM Zasob WHERE Tabela = 1096 AND id IN "+ kontrahentIdSubquery;

      // All four parameters carry the same time.
      ArrayList params = DbUtil.newParamList();
      params.add(DbUtil.param("dZmiana", lastLoadTime.toDate()));
      params.add(DbUtil.param("dZmiana1", lastLoadTime.toDate()));
      params.add(DbUtil.param("dZmiana2", lastLoadTime.toDate()));
      params.add(DbUtil.param("dZmiana3", lastLoadTime.toDate()));

      // -- (Kontrahent) --

      QueryRows result = null;
      int[] positions = null;

      // Kontrahent
      int loadedKontrahent = 0;
      // Rows are upserted by KontrId; nothing here removes a customer.
      result = DbUtil.executeQuery(conn, kontrahent, params, false);
      {
        ColumnMap columnMap = result.getColumnMap();

        if (kontrahentIndex == null)
          kontrahentIndex = new IndexedTable(columnMap, new String[] { "KontrId" });
        else
          positions = kontrahentIndex.findPositions(columnMap);

        while (result.next()) {

          Object[] row = result.getRow();

          // zapisz czas
          if (dbTime != null) {
            // Zmiana is overwritten on incremental passes so the getChanged methods treat the
            // customer as changed after earlier dates.
            IndexedTable.setColumn(columnMap, row, "Zmiana", dbTime.toDate());
          }

          kontrahentIndex.upsert(positions, row);


          loadedKontrahent++;
        }


        // zwolnij wynik
        result.close();
      }

      // KontrOpis
      int loadedKontrOpis = 0;
      positions = null;
      result = DbUtil.executeQuery(conn, kontrOpis, params, false);
      {
        ColumnMap columnMap = result.getColumnMap();

        // Keyed by (KontrId, Znaczenie); attributes deleted in the database stay in the index.
        if (kontrOpisIndex == null)
          kontrOpisIndex = new IndexedTable(columnMap, new String[] { "KontrId", "Znaczenie" });
        else
          positions = kontrOpisIndex.findPositions(columnMap);

        while (result.next()) {

          kontrOpisIndex.upsert(positions, result.getRow());

          loadedKontrOpis++;
        }


        // zwolnij wynik
        result.close();
      }

      // NrRej
      int loadedNrRej = 0;
      positions = null;
      result = DbUtil.executeQuery(conn, nrRej, params, false);
      {
        ColumnMap columnMap = result.getColumnMap();

        // Keyed by (KontrId, NrFormat), so one format per customer keeps one row.
        if (nrRejIndex == null)
          nrRejIndex = new IndexedTable(columnMap, new String[] { "KontrId", "NrFormat" });
        else
          positions = nrRejIndex.findPositions(columnMap);

        while (result.next()) {

          nrRejIndex.upsert(positions, result.getRow());

          loadedNrRej++;
        }


        // zwolnij wynik
        result.close();
      }



        int loadedKontoBankowe = 0;
        // Checked again here rather than using bankAccountsEnabled; when disabled,
        // kontoBankoweIndex keeps its previous contents.
        if(BankAccountRecord.isEnabled()) {

            // KontoBankoweKontrahentow
            positions = null;
            result = DbUtil.executeQuery(conn, kontoBankoweKontr, params, false);
            {
                ColumnMap columnMap = result.getColumnMap();

                if (kontoBankoweIndex == null)
                    kontoBankoweIndex = new IndexedTable(columnMap, new String[]{"KontrId", "KBKId"});
                else
                    positions = kontoBankoweIndex.findPositions(columnMap);

                while (result.next()) {
                    kontoBankoweIndex.upsert(positions, result.getRow());
                    loadedKontoBankowe++;
                }

                // zwolnij wynik
                result.close();
            }

        }

        // Osoba
        int loadedOsoba = 0;
        positions = null;
        result = DbUtil.executeQuery(conn, osoba, params, false);
        {
            ColumnMap columnMap = result.getColumnMap();

            // Rows with the same KontrId and Nazwisko collapse into one.
            if (osobaIndex == null)
                osobaIndex = new IndexedTable(columnMap, new String[] { "KontrId", "Nazwisko" });
            else
                positions = osobaIndex.findPositions(columnMap);

            while (result.next()) {

                osobaIndex.upsert(positions, result.getRow());

                loadedOsoba++;
            }


            // zwolnij wynik
            result.close();
        }

      // NrRejKarta
      int loadedNrRejKarta = 0;
      positions = null;
      result = DbUtil.executeQuery(conn, nrRejKarta, params, false);
      {
        ColumnMap columnMap = result.getColumnMap();

        // Loaded and counted, though the build methods shown do not read it.
        if (nrRejKartaIndex == null)
          nrRejKartaIndex = new IndexedTable(columnMap, new String[] { "KontrId", "NrFormat", "KartaId" });
        else
          positions = nrRejKartaIndex.findPositions(columnMap);

        while (result.next()) {

            nrRejKartaIndex.upsert(positions, result.getRow());



          loadedNrRejKarta++;
        }


        // zwolnij wynik
        result.close();
      }

        // KontoLoj
        int loadedKontoLoj = 0;
        positions = null;
        result = DbUtil.executeQuery(conn, kontoLoj, params, false);
        {
            ColumnMap columnMap = result.getColumnMap();

            // Keyed by (KontrId, KontoId), which buildCustomerAccounts relies on for its key
            // range.
            if (kontoLojIndex == null)
                kontoLojIndex = new IndexedTable(columnMap, new String[] { "KontrId", "KontoId" });
            else
                positions = kontoLojIndex.findPositions(columnMap);

            while (result.next()) {

                Object[] row = result.getRow();

                // zapisz czas
                if (dbTime != null) {
                    // Only Zmiana is overwritten; ZmianaStanu keeps its database value.
                    IndexedTable.setColumn(columnMap, row, "Zmiana", dbTime.toDate());
                }

                kontoLojIndex.upsert(positions, row);


                loadedKontoLoj++;
            }


            // zwolnij wynik
            result.close();
        }

        // PowKontLoj
        int loadedPowKontLoj = 0;
        positions = null;

        // Read as a cursor of records instead of an index, since the links go into two maps.
        ResultCursor resultCursor = DbUtil.executeCursor(conn, powKontLoj, params, null, false);
            Integer oldAccount = null;
            Integer newAccount = null;
        {

            // The maps are created on first use and kept across loads, so links from earlier
            // passes remain.
            if(parentAccountMap == null)
                parentAccountMap = new HashMap();

            if(childAccountMap == null)
                childAccountMap = new HashMap();

            while(resultCursor.next()) {
                DataRecord kontoLojRecord = resultCursor.getRecord();
                oldAccount = kontoLojRecord.getInteger("StareKontoId");
                newAccount = kontoLojRecord.getInteger("NoweKontoId");
                // Each link is stored both ways; a later row with the same key overwrites, so an
                // account keeps at most one parent and one child.
                parentAccountMap.put(newAccount, oldAccount);
                childAccountMap.put(oldAccount, newAccount);
                loadedPowKontLoj++;
            }
            // zwolnij wynik
            resultCursor.close();
        }


        // KartaLoj
        int loadedKartaLoj = 0;
        positions = null;
        result = DbUtil.executeQuery(conn, kartaLoj, params, false);
        {
            ColumnMap columnMap = result.getColumnMap();

            // Keyed by (KontoId, KartaId), which buildAccount uses for its key range.
            if (kartaLojIndex == null)
                kartaLojIndex = new IndexedTable(columnMap, new String[] { "KontoId", "KartaId" });
            else
                positions = kartaLojIndex.findPositions(columnMap);

            while (result.next()) {

                kartaLojIndex.upsert(positions, result.getRow());



                loadedKartaLoj++;
            }


            // zwolnij wynik
            result.close();
        }




        // Sklep
        int loadedSklep = 0;
        positions = null;
        result = DbUtil.executeQuery(conn, sklep, params, false);
        {
            ColumnMap columnMap = result.getColumnMap();

            // Keyed by SklepId, upserted only.
            if (sklepIndex == null)
                sklepIndex = new IndexedTable(columnMap, new String[] { "SklepId" });
            else
                positions = sklepIndex.findPositions(columnMap);

            while (result.next()) {

                sklepIndex.upsert(positions, result.getRow());

                loadedSklep++;
            }


            // zwolnij wynik
            result.close();
        }

      // Zasob
      int loadedZasob = 0;
      positions = null;
      result = DbUtil.executeQuery(conn, zasob, params, false);
      {
        ColumnMap columnMap = result.getColumnMap();

        // Keyed by Id; rows are only added or replaced.
        if (zasobIndex == null)
          zasobIndex = new IndexedTable(columnMap, new String[] { "Id" });
        else
          positions = zasobIndex.findPositions(columnMap);

        while (result.next()) {
          Object[] row = result.getRow();

          zasobIndex.upsert(positions, row);

          loadedZasob++;
        }


        // zwolnij wynik
        result.close();
      }


       swLoad.stop();
        logger.log(Level.INFO,"CustomerProductBuffer - czas="+swLoad.getHours()+":"+swLoad.getMinutes()+":"+swLoad.getSeconds());
      logger.log(Level.INFO,"Kontrahent           wczytano="+Integer.toString(loadedKontrahent)+" jest="+kontrahentIndex.size());
      logger.log(Level.INFO,"KontrOpis            wczytano="+Integer.toString(loadedKontrOpis)+" jest="+kontrOpisIndex.size());
      logger.log(Level.INFO,"NrRej                wczytano="+Integer.toString(loadedNrRej)+" jest="+nrRejIndex.size());
      logger.log(Level.INFO,"NrRejKarta           wczytano="+Integer.toString(loadedNrRejKarta)+" jest="+nrRejKartaIndex.size());
        logger.log(Level.INFO,"NrRej                wczytano="+Integer.toString(loadedNrRej)+" jest="+nrRejIndex.size());
        if(kontoBankoweIndex != null)
            logger.log(Level.INFO,"KontoBankoweKontr    wczytano="+Integer.toString(loadedKontoBankowe)+" jest="+kontoBankoweIndex.size());
        logger.log(Level.INFO,"KontoLoj             wczytano="+Integer.toString(loadedKontoLoj)+" jest="+kontoLojIndex.size());
        // The total shows the size of parentAccountMap, i.e. the number of distinct new accounts.
        logger.log(Level.INFO,"PowKontoLoj          wczytano="+Integer.toString(loadedPowKontLoj)+" jest="+parentAccountMap.size());
        logger.log(Level.INFO,"KartaLoj             wczytano="+Integer.toString(loadedKartaLoj)+" jest="+kartaLojIndex.size());
        logger.log(Level.INFO,"Osoba                wczytano="+Integer.toString(loadedOsoba)+" jest="+osobaIndex.size());
        logger.log(Level.INFO,"Sklep                wczytano="+Integer.toString(loadedSklep)+" jest="+sklepIndex.size());
        logger.log(Level.INFO,"Zas\u00f3b                wczytano="+Integer.toString(loadedZasob)+" jest="+zasobIndex.size());

    } catch (Throwable e) {
      // Rewrapped with the same message; run logs it and leaves lastLoadTime unchanged.
      throw new Exception(e.getMessage(), e);
    } finally {
      if (conn != null)
        conn.close();
    }

  }


    /**
     * Assembles one full customer record from kontrahentIndex and the customer child indexes. Most
     * attributes come from kontrOpisIndex under key (kontrId, AttributeKind id) with a default
     * when the row is missing, and flags packed in Rezerwa1 are decoded by
     * ContractorQueries.parseContractorFlags.
     */
    private DataRecord buildCustomer(Integer kontrId, boolean withNrRej, boolean withCardType) throws Exception {

        ResultMap response = new ResultMap();

        try {
            try {
                String key = IndexedTable.key(new Integer[] { kontrId });

                response.put("KontrId", kontrId);
                response.put("Nazwa", kontrahentIndex.getString(key, "Nazwa"));
                response.put("Kod", kontrahentIndex.getString(key, "Kod"));
                response.put("Miasto", kontrahentIndex.getString(key, "Miasto"));
                response.put("Ulica", kontrahentIndex.getString(key, "Ulica"));
                response.put("Bank", kontrahentIndex.getString(key, "Bank"));
                response.put("Konto", kontrahentIndex.getString(key, "Konto"));
                response.put("NIP", kontrahentIndex.getString(key, "NIP"));
                response.put("Telefon", kontrahentIndex.getString(key, "Telefon"));

                // KodKarty is blanked when KartaAktywna is 0, so the code of an inactive card is
                // not sent.
                int kartaAktywna = kontrahentIndex.getInt(key, "KartaAktywna");
                String kodKarty = kontrahentIndex.getString(key,"KodKarty");
                if(kartaAktywna == 0)
                    kodKarty = "";

                response.put("KodKarty",kodKarty);
                response.put("KartaAktywna",Integer.valueOf(kartaAktywna));

                response.put("TermWaznKarty",kontrahentIndex.getDate(key,"TermWaznKarty"));
                response.put("Zmiana", kontrahentIndex.getDate(key, "Zmiana"));
                response.put("Aktywny", kontrahentIndex.getInt(key, "Aktywny"));
                response.put("PoziomRabatu", kontrahentIndex.getInt(key, "PoziomRabatu"));
                // These four flags are true only for the value 1.
                response.put("Producent", Boolean.valueOf(kontrahentIndex.getInt(key, "Producent").intValue() == 1));
                response.put("Odbiorca", Boolean.valueOf(kontrahentIndex.getInt(key, "Odbiorca").intValue() == 1));
                response.put("Staly", Boolean.valueOf(kontrahentIndex.getInt(key, "Staly").intValue() == 1));
                response.put("Dostawca", Boolean.valueOf(kontrahentIndex.getInt(key, "Dostawca").intValue() == 1));
                Integer osoba = null;
                String col = "Osoba";

                // Osoba is read only when the column exists, null otherwise.
                if(kontrahentIndex.hasColumn(col) && kontrahentIndex.getValue(key, col) != null)
                    osoba = kontrahentIndex.getInt(key, col);

                response.put(col,osoba);
                // The decoded flags supply LoyaltyPoints, the trade level and the three invoice
                // settings below.
                DataRecord parse = ContractorQueries.parseContractorFlags(kontrahentIndex.getString(key, "Rezerwa1"));
                BigDecimal pointNumber;

                // Zero points give BigDecimal.ZERO; any other value becomes a BigDecimal of that
                // integer.
                if(parse.getInteger("LoyaltyPoints").intValue() == 0) {
                    pointNumber = BigDecimal.ZERO;
                } else {
                    try {
                        pointNumber = new BigDecimal(parse.getInteger("LoyaltyPoints").intValue());
                    } catch (Exception e) {
                        pointNumber = BigDecimal.ZERO;
                    }
                }
                response.put("LoyaltyPoints",pointNumber);

                Integer PoziomCenSprzedazy = 1;

                // ReceiverDefaultTradeLevel 0 to 3 maps to PoziomCenSprzedazy 1 to 4, e.g. 2 gives
                // 3; any other value keeps the default 1.
                switch(parse.getInteger("ReceiverDefaultTradeLevel"))
                {
                    case 0:
                        PoziomCenSprzedazy = 1;
                        break;
                    case 1:
                        PoziomCenSprzedazy = 2;
                        break;
                    case 2:
                        PoziomCenSprzedazy = 3;
                        break;
                    case 3:
                        PoziomCenSprzedazy = 4;
                        break;
                }

                    response.put("PoziomCenSprzedazy", PoziomCenSprzedazy);
                response.put("DostawcaCenaZakupuNaFakturze", parse.getInteger("SupplierBuyPriceOnInvoice"));
                response.put("DostawcaKwotaZakupuNaFakturze", parse.getInteger("SupplierBuyValueOnInvoice"));
                response.put("OdbiorcaKwotaSprzedazyNaFakturze", parse.getInteger("CustomerSellValueOnInvoice"));

                response.put("Skrot", kontrahentIndex.getString(key, "Skrot"));
                response.put("KodKontr", kontrahentIndex.getString(key, "KodKontr"));
                response.put("Fax", kontrahentIndex.getString(key, "Fax"));
                response.put("Email", kontrahentIndex.getString(key, "Email"));
                response.put("IndeksCentr", kontrahentIndex.getString(key, "IndeksCentr"));
                int nrSklepu = 0;
                boolean magazynCentralny = false;
                    Integer sklepSklepId = null;
                    // sklepIndex is keyed by SklepId but read with the KontrId key, so a customer
                    // counts as a shop exactly when a Sklep row with that id was loaded; Rola 2
                    // marks MagazynCentralny.
                    sklepSklepId = sklepIndex.getInt(key, "SklepId");
                    if (sklepSklepId != null) {
                        Integer rola = sklepIndex.getInt(key, "Rola");
                        if (rola != null && rola.intValue() == 2)
                            magazynCentralny = true;
                        nrSklepu = sklepIndex.getInt(key, "NrSklepu");
                    }
                response.put("Sklep", Boolean.valueOf(sklepSklepId != null));
                response.put("NrSklepu", Integer.valueOf(nrSklepu));
                    response.put("MagazynCentralny", Boolean.valueOf(magazynCentralny));


                // RabatOdb rounded to two places by Money; zero when null.
                BigDecimal discountRate = BigDecimal.ZERO;
                if (kontrahentIndex.getDecimal(key, "RabatOdb") != null) {
                    discountRate = Money.parse(kontrahentIndex.getDecimal(key, "RabatOdb")).round(2).toBigDecimal();
                }

                response.put("DiscountRate",discountRate);


                JsonArray licensePlates = new JsonArray(JsonType.STRUCT);

              try {

                // With withNrRej, the customer's NrRej rows with WyborKart 0 each become a
                // LicensePlates entry; rows with WyborKart 1 are used by buildAccount instead.
                if (withNrRej) {

                    IndexedTable indexedTable = nrRejIndex.subRange(key, IndexedTable.key(new Integer[] {
                          Integer.valueOf(kontrId.intValue() + 1)}));
                    Iterator iterator = indexedTable.keys();
                    while(iterator.hasNext()) {

                      String key1 = (String) iterator.next();

                      if ( indexedTable.getInt(key1, "WyborKart").intValue() == 0) {

                        ResultMap licencePlatesData = new ResultMap();
                        licencePlatesData.put("KontrId", kontrId);
                        licencePlatesData.put("NrFormat", indexedTable.getString(key1, "NrFormat"));
                        licencePlatesData.put("NrWpisany", indexedTable.getString(key1, "NrWpisany"));
                        licencePlatesData.put("WyborKart", indexedTable.getInt(key1, "WyborKart"));
                        licensePlates.add(licencePlatesData);
                      }
                    }
                } else {

                    // Without withNrRej, KontrOpis texts with Znaczenie 31 to 60 are joined by
                    // ';', e.g. 'AB1' and 'CD2' give 'AB1;CD2'.
                    String zbieznosc = "";
                    IndexedTable lPlates = kontrOpisIndex.subRange(key, IndexedTable.key(new Integer[] {
                          Integer.valueOf(kontrId.intValue() + 1) }));
                    Iterator it = lPlates.keys();
                    while (it.hasNext()) {

                      String lPlatesKey = (String)it.next();

                      int znaczenie = lPlates.getInt(lPlatesKey, "Znaczenie").intValue();
                      if (znaczenie < 31 || znaczenie > 60) {
                        continue;
                      }

                      if (zbieznosc.length() > 0) {
                        zbieznosc = zbieznosc + ";";
                      }

                      zbieznosc = zbieznosc + lPlates.getString(lPlatesKey, "Tekst");
                    }


                        ResultMap response2 = new ResultMap();

                        response2.put("LicensePlate",zbieznosc);

                    // The single entry is added even when the joined text is empty.
                    licensePlates.add(response2);
                }

              }
              catch (Throwable e) {
                // Rewrapped as JsonException, then again as Exception by the outer catch.
                throw new JsonException(e.getMessage(), e);
              }

                response.put("LicensePlates",licensePlates);

                  JsonArray kontoBankowe = new JsonArray(JsonType.STRUCT);

                  try {

                      // KontoBankoweKontr is put only when bank accounts are enabled and indexed;
                      // otherwise the key is absent from the record.
                      if (bankAccountsEnabled && kontoBankoweIndex != null)
                      {
                          IndexedTable indexedTable = kontoBankoweIndex.subRange(key, IndexedTable.key(new Integer[]{
                                  Integer.valueOf(kontrId.intValue() + 1)}));
                          Iterator iterator = indexedTable.keys();
                          while (iterator.hasNext()) {

                              String key1 = (String) iterator.next();



                              ResultMap licencePlatesData = new ResultMap();
                              licencePlatesData.put("KontrId", kontrId);

                              licencePlatesData.put("KBKId", indexedTable.getInt(key1, "KBKId"));
                              licencePlatesData.put("Nazwa", indexedTable.getString(key1, "Nazwa"));
                              licencePlatesData.put("Numer", indexedTable.getString(key1, "Numer"));
                              licencePlatesData.put("Domyslne", indexedTable.getInt(key1, "Domyslne"));
                              licencePlatesData.put("Typ", indexedTable.getInt(key1, "Typ"));
                              licencePlatesData.put("BankId", indexedTable.getInt(key1, "BankId"));
                              licencePlatesData.put("WalId", indexedTable.getInt(key1, "WalId"));
                              licencePlatesData.put("PowKBKId", indexedTable.getInt(key1, "PowKBKId"));
                              licencePlatesData.put("WykazVat", indexedTable.getInt(key1, "WykazVat"));
                              licencePlatesData.put("Aktywne", indexedTable.getInt(key1, "Aktywne"));
                              licencePlatesData.put("CentrKBKId", indexedTable.getInt(key1, "CentrKBKId"));
                              kontoBankowe.add(licencePlatesData);
                          }

                        response.put("KontoBankoweKontr",kontoBankowe);
                      }
                  }
                  catch (Throwable e) {
                      throw new JsonException(e.getMessage(), e);
                  }


                // All Osoba surnames of the customer, joined by ';' in key order; empty when there
                // are none.
                String nazwiskaOsob = "";
                try {
                    IndexedTable indexedTable = osobaIndex.subRange(key, IndexedTable.key(new Integer[] {
                            Integer.valueOf(kontrId.intValue() + 1)}));
                    Iterator iterator = indexedTable.keys();
                    while(iterator.hasNext()) {

                        String key1 = (String) iterator.next();

                        if(nazwiskaOsob.length() > 0)
                            nazwiskaOsob+=";";
                        nazwiskaOsob+=indexedTable.getString(key1,"Nazwisko");
                    }
                }
                catch (Throwable e) {
                    throw new JsonException(e.getMessage(), e);
                }
                response.put("CarDriverNames",nazwiskaOsob);

                // Supplier and receiver terms are copied as stored, nulls included.
                response.put("RabatDost", kontrahentIndex.getDecimal(key, "RabatDost"));
                response.put("TermPlatDost", kontrahentIndex.getInt(key, "TermPlatDost"));
                response.put("CzasRealZam", kontrahentIndex.getInt(key, "CzasRealZam"));
                response.put("RabatOdb", kontrahentIndex.getDecimal(key, "RabatOdb"));
                response.put("TermPlatOdb", kontrahentIndex.getInt(key, "TermPlatOdb"));
                response.put("FormaPlatOdb", kontrahentIndex.getInt(key, "FormaPlatOdb"));
                response.put("MaxKredyt", kontrahentIndex.getDecimal(key, "MaxKredyt"));
                response.put("MaxPoTermPlat", kontrahentIndex.getInt(key, "MaxPoTermPlat"));
                response.put("Rezerwa1",kontrahentIndex.getString(key,"Rezerwa1"));
                response.put("Rezerwa2",kontrahentIndex.getString(key,"Rezerwa2"));
                response.put("NaPrzelewie1",kontrahentIndex.getString(key,"NaPrzelewie1"));
                response.put("NaPrzelewie2",kontrahentIndex.getString(key,"NaPrzelewie2"));


                  // TypKarty equals PoziomRabatu when withCardType is set, otherwise 0.
                  int typKarty = 0;
                  if (withCardType) {
                      typKarty = kontrahentIndex.getInt(key, "PoziomRabatu");
                  }
                response.put("TypKarty", Integer.valueOf(typKarty));
                // The active loyalty account picked by the load query, null when none exists.
                response.put("KontrahentKontoId", kontrahentIndex.getInt(key, "KontrahentKontoId"));


                // Address parts default to an empty string instead of null.
                String nrDomu = "";
                if(kontrahentIndex.getValue(key, "NrDomu") != null)
                 nrDomu= kontrahentIndex.getString(key,"NrDomu");
                response.put("NrDomu",nrDomu);

                String nrLokalu = "";
                if(kontrahentIndex.getValue(key, "NrLokalu") != null)
                 nrLokalu= kontrahentIndex.getString(key,"NrLokalu");
                response.put("NrLokalu",nrLokalu);


                String poczta = "";
                if(kontrahentIndex.getValue(key, "Poczta") != null)
                 poczta= kontrahentIndex.getString(key,"Poczta");
                response.put("Poczta",poczta);

                // Region attributes default to an empty string when the KontrOpis row is missing.
                String woj = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, Integer.valueOf(AttributeKind.znkoWojewodztwo.getId())}), "Tekst") != null)
                    woj= kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, Integer.valueOf(AttributeKind.znkoWojewodztwo.getId())}), "Tekst");
                response.put("Wojewodztwo",woj);

                String pow = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, Integer.valueOf(AttributeKind.znkoPowiat.getId())}), "Tekst") != null)
                    pow= kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, Integer.valueOf(AttributeKind.znkoPowiat.getId())}), "Tekst");
                response.put("Powiat",pow);

                String gmina = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, Integer.valueOf(AttributeKind.znkoGmina.getId())}), "Tekst") != null)
                    gmina= kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, Integer.valueOf(AttributeKind.znkoGmina.getId())}), "Tekst");
                response.put("Gmina",gmina);

                // These flag attributes compare the text case-insensitively: NieReplikowacDoPOS,
                // OdbPlatnik, DostPlatnik and BlokadaSprzedazy are true only for '1'.
                boolean isCustomerNoReplicateToPos = false;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoNieReplikowacDoPOS.getId()}), "Tekst") != null) {
                    isCustomerNoReplicateToPos = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoNieReplikowacDoPOS.getId()}), "Tekst").equalsIgnoreCase("1");
                }
                response.put("isCustomerNoReplicateToPos",Boolean.valueOf(isCustomerNoReplicateToPos));

                boolean OdbPlatnik = false;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoOdbPlatnik.getId()}), "Tekst") != null) {
                    OdbPlatnik = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoOdbPlatnik.getId()}), "Tekst").equalsIgnoreCase("1");
                }
                response.put("OdbPlatnik",Boolean.valueOf(OdbPlatnik));

                boolean DostPlatnik = false;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoDostPlatnik.getId()}), "Tekst") != null) {
                    DostPlatnik = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoDostPlatnik.getId()}), "Tekst").equalsIgnoreCase("1");
                }
                response.put("DostPlatnik",Boolean.valueOf(DostPlatnik));

                String CentralnyIdentyfikatorFlotowy = null;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCentralnyIdentyfikatorFlotowy.getId()}), "Tekst") != null) {
                    CentralnyIdentyfikatorFlotowy = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCentralnyIdentyfikatorFlotowy.getId()}), "Tekst");
                }
                response.put("CentralnyIdentyfikatorFlotowy",CentralnyIdentyfikatorFlotowy);

                // CzynnyPodatnikUE and CzynnyPodatnikNonUE default to true and turn false only for
                // '0', so any other text counts as true.
                boolean CzynnyPodatnikUE = true;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCzynnyPodatnikUE.getId()}), "Tekst") != null) {
                    CzynnyPodatnikUE = !kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCzynnyPodatnikUE.getId()}), "Tekst").equalsIgnoreCase("0");
                }
                response.put("CzynnyPodatnikUE",Boolean.valueOf(CzynnyPodatnikUE));

                boolean CzynnyPodatnikNonUE = true;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCzynnyPodatnikNonUE.getId()}), "Tekst") != null) {
                    CzynnyPodatnikNonUE = !kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCzynnyPodatnikNonUE.getId()}), "Tekst").equalsIgnoreCase("0");
                }
                response.put("CzynnyPodatnikNonUE",Boolean.valueOf(CzynnyPodatnikNonUE));

                // CzynnyPodatnikVat defaults to 1; a stored text that is not an integer throws and
                // fails the whole customer.
                Integer CzynnyPodatnikVat = 1;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCzynnyPodatnikVat.getId()}), "Tekst") != null) {
                    CzynnyPodatnikVat = Integer.valueOf(kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCzynnyPodatnikVat.getId()}), "Tekst"));
                }
                response.put("CzynnyPodatnikVat",CzynnyPodatnikVat);

                boolean BlokadaSprzedazy = false;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoBlokadaSprzedazy.getId()}), "Tekst") != null) {
                    BlokadaSprzedazy = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoBlokadaSprzedazy.getId()}), "Tekst").equalsIgnoreCase("1");
                }
                response.put("BlokadaSprzedazy",Boolean.valueOf(BlokadaSprzedazy));

                // Zasob Typ holds a one-character prefix followed by a KontrId; substring(1) drops
                // the prefix, e.g. Typ 'P42' gives Ext '42'.
                Integer[] ext = new Integer[] { kontrId };

                ResultMap pw = new ResultMap();
                if(zasobIndex.getValue(IndexedTable.key(ext), "Typ") != null) {
                    pw.put("Ext",zasobIndex.getString(IndexedTable.key(ext), "Typ").substring(1));
                }
                response.put("PlatnikKontrahenta",pw);

                JsonArray pw2 = new JsonArray(JsonType.STRUCT);

                // Scans every Zasob row for each customer built, collecting the Ids whose Typ
                // after the first character equals this kontrId; the cost grows with the size of
                // zasobIndex, and a Typ that does not parse fails the build.
                Iterator it = zasobIndex.keys();
                while(it.hasNext()) {
                    Integer keyR = Integer.valueOf((String)it.next());
                    Integer kontrId2 = Integer.valueOf(zasobIndex.getString(IndexedTable.key(new Integer[] { keyR }), "Typ").substring(1));
                    if(kontrId2.compareTo(kontrId) == 0) {
                        ResultMap pw3 = new ResultMap();
                        pw3.put("ExtId", String.valueOf(keyR));
                        pw2.add(pw3);
                    }
                }
                response.put("KontrahentPlatnikiem",pw2);

                response.put("KontrKrajId",kontrahentIndex.getInt(key, "KontrKrajId"));

                boolean czySaZgody = false;
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoOpcje.getId()}), "Tekst") != null) {
                    String optionsText = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoOpcje.getId()}), "Tekst");
                    new OptionsBlob(optionsText).parse();
                }
                response.put("ZgodaPrzetwarzania", Boolean.valueOf(czySaZgody));
                Date atrybCzynnyPodatnikVatDataSpr = null;
                // Stored as eight digits in yyyyMMdd form; null when the attribute is missing.
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoDataSprStatusuVat.getId()}), "Tekst") != null) {
                    atrybCzynnyPodatnikVatDataSpr = DateUtils.parse("yyyyMMdd",kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoDataSprStatusuVat.getId()}), "Tekst")).toDate();
                }
                response.put("CzynnyPodatnikVatDataSpr", atrybCzynnyPodatnikVatDataSpr);

                String atrybOkresRozliczeniowy = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoOkresRozliczeniowy.getId()}), "Tekst") != null) {
                    atrybOkresRozliczeniowy = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoOkresRozliczeniowy.getId()}), "Tekst");
                }
                response.put("OkresRozliczeniowy",atrybOkresRozliczeniowy);

                // PodmiotPowiazany is put only when the text parses as an integer; a missing or
                // non-numeric text throws here and the key is left out.
                try
                {
                    String gusVal = "";
                    if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoPodmiotPowiazany.getId()}), "Tekst") != null) {
                        gusVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoPodmiotPowiazany.getId()}), "Tekst");
                    }
                    response.put("PodmiotPowiazany", Integer.valueOf(Integer.parseInt(gusVal)));
                }
                catch(Exception E){

                }

                // atrybutVal is reset before each attribute so a missing one is sent empty instead
                // of repeating the previous text.
                String atrybutVal = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoNrEORI.getId()}), "Tekst") != null) {
                    atrybutVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoNrEORI.getId()}), "Tekst");
                }
                response.put("koNrEORI",atrybutVal);
                atrybutVal = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoGLN.getId()}), "Tekst") != null) {
                    atrybutVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoGLN.getId()}), "Tekst");
                }
                response.put("koGLN",atrybutVal);
                atrybutVal = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoBDO.getId()}), "Tekst") != null) {
                    atrybutVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoBDO.getId()}), "Tekst");
                }
                response.put("koBDO",atrybutVal);
                atrybutVal = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoWysylkaDoKSEF.getId()}), "Tekst") != null) {
                    atrybutVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoWysylkaDoKSEF.getId()}), "Tekst");
                }
                response.put("koWysylkaDoKSEF",atrybutVal);
                atrybutVal = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoRolaPodmiotuTrzeciego.getId()}), "Tekst") != null) {
                    atrybutVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoRolaPodmiotuTrzeciego.getId()}), "Tekst");
                }
                response.put("koRolaPodmiotuTrzeciego",atrybutVal);
                atrybutVal = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoNrID.getId()}), "Tekst") != null) {
                    atrybutVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoNrID.getId()}), "Tekst");
                }
                response.put("koNrID",atrybutVal);
                atrybutVal = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoNrUmowyOkresRoz.getId()}), "Tekst") != null) {
                    atrybutVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoNrUmowyOkresRoz.getId()}), "Tekst");
                }
                response.put("koNrUmowyOkresRoz",atrybutVal);
                atrybutVal = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoDataUmowyOkresRozl.getId()}), "Tekst") != null) {
                    atrybutVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoDataUmowyOkresRozl.getId()}), "Tekst");
                }
                response.put("koDataUmowyOkresRozl",atrybutVal);
                atrybutVal = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoIndeksKSEF.getId()}), "Tekst") != null) {
                    atrybutVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoIndeksKSEF.getId()}), "Tekst");
                }
                response.put("koIndeksKsef",atrybutVal);
                atrybutVal = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoIdentyfikatorWewnZNipKSeF.getId()}), "Tekst") != null) {
                    atrybutVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoIdentyfikatorWewnZNipKSeF.getId()}), "Tekst");
                }
                response.put("koIdentyfikatorWewnZNipKSeF",atrybutVal);
                atrybutVal = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCoWPoluIndeksKSeFZEDI.getId()}), "Tekst") != null) {
                    atrybutVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCoWPoluIndeksKSeFZEDI.getId()}), "Tekst");
                }
                response.put("koCoWPoluIndeksKSeFZEDI",atrybutVal);
                atrybutVal = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoDzialalnoscGospodarcza.getId()}), "Tekst") != null) {
                    atrybutVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoDzialalnoscGospodarcza.getId()}), "Tekst");
                }
                response.put("koDzialalnoscGospodarcza",atrybutVal);
                atrybutVal = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoIdWewnSklepuZNipKSeF.getId()}), "Tekst") != null) {
                    atrybutVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoIdWewnSklepuZNipKSeF.getId()}), "Tekst");
                }
                response.put("znkoIdWewnSklepuZNipKSeF",atrybutVal);
                atrybutVal = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoDataSprDzialalnoscGospodarcza.getId()}), "Tekst") != null) {
                    atrybutVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoDataSprDzialalnoscGospodarcza.getId()}), "Tekst");
                }
                response.put("koDataSprDzialalnoscGospodarcza",atrybutVal);
                JsonArray pkdArray =  new JsonArray(JsonType.STRING);
                // PKD codes are split on ';' into separate strings; no attribute gives an empty
                // array.
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoPKD.getId()}), "Tekst") != null) {
                    String[] vals = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoPKD.getId()}), "Tekst").split("[;]");
                    for(int iVal = 0;iVal < vals.length;iVal++)
                    {
                        String pkdVal = vals[iVal];
                        pkdArray.add(pkdVal);
                    }
                }
                response.put("PKDList",pkdArray);
                String pkdGlownyVal = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoPKDGlowny.getId()}), "Tekst") != null) {
                    pkdGlownyVal = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoPKDGlowny.getId()}), "Tekst");
                }
                response.put("PKDMain",pkdGlownyVal);
            } catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            }
        } finally {
        }

        return response;
    }

    /**
     * Builds a record listing every loyalty account of the customer with its cards and links.
     */
    private DataRecord buildCustomerAccounts(Integer kontrId, DateTimeValue since) throws Exception {

        ResultMap response = new ResultMap();

        try {
            try {
                String key = IndexedTable.key(new Integer[] { kontrId });

                response.put("KontrId", kontrId);

                DateTimeValue kontrZmiana = DateUtils.parse(kontrahentIndex.getDate(key,"Zmiana"));
                response.put("KontrahentZmiana",kontrZmiana.toDate());
                // ChangedOnCustomer is true when since is not after the customer's Zmiana, i.e.
                // compareTo gives 0 or less.
                response.put("ChangedOnCustomer",Boolean.valueOf(since.compareTo(kontrZmiana) <= 0));


                JsonArray kontrahentKontaArray =  new JsonArray(JsonType.STRUCT);

                // Key range from kontrId to kontrId + 1 over (KontrId, KontoId) keys.
                IndexedTable indexedTable = kontoLojIndex.subRange(key, IndexedTable.key(new Integer[] {
                        Integer.valueOf(kontrId.intValue() + 1)}));
                Iterator it = indexedTable.keys();
                while(it.hasNext()) {
                    String key1 = (String) it.next();
                    // The KontoId of each row is handed to buildAccount together with the same
                    // since.
                    Integer kontoId = indexedTable.getInt(key1, "KontoId");

                    DataRecord kontrahentKonta = buildAccount(kontrId,kontoId,since);

                    kontrahentKontaArray.add(kontrahentKonta);
                }

                response.put("KontrahentKonta", kontrahentKontaArray);


            } catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            }
        } finally {
        }

        return response;
    }

    /**
     * Builds one account record keyed by (kontrId, kontoId): balances, change flags relative to
     * since, the account's cards, plate-to-card pairs and its parent and child links.
     */
    private DataRecord buildAccount(Integer kontrId, Integer kontoId, DateTimeValue since) throws Exception {

        ResultMap kontrahentKonto = new ResultMap();
        String kontoIdS = "";
    try {
      try {
                // Kept outside the try so the error print below can show which account failed.
                kontoIdS = IndexedTable.key(new Integer[] { kontrId,kontoId });

                kontrahentKonto.put("ExternalId",kontoId);
                kontrahentKonto.put("KontoId", kontoId);
                kontrahentKonto.put("ExternalKontrId",kontrId);
                kontrahentKonto.put("KontrId", kontrId);


                // Account fields come from kontoLojIndex under the key built above.
                kontrahentKonto.put("Type",kontoLojIndex.getInt(kontoIdS,"TypKonta"));
                kontrahentKonto.put("IsActive",kontoLojIndex.getInt(kontoIdS,"Aktywne"));

                String nazwa = kontoLojIndex.getString(kontoIdS,"Nazwa");
                kontrahentKonto.put("Name",nazwa);

                BigDecimal stanPocz = kontoLojIndex.getDecimal(kontoIdS,"StanPocz");

                BigDecimal stan = kontoLojIndex.getDecimal(kontoIdS,"Stan");
                kontrahentKonto.put("InitialBalance",stanPocz);
                kontrahentKonto.put("Balance",stan);

                DateTimeValue zmianaStanu = DateUtils.parse(kontoLojIndex.getDate(kontoIdS,"ZmianaStanu"));
                DateTimeValue zmiana = DateUtils.parse(kontoLojIndex.getDate(kontoIdS,"Zmiana"));
                kontrahentKonto.put("LastUpdateBalance",zmianaStanu.toDate());
                kontrahentKonto.put("LastUpdate",zmiana.toDate());

                //  Dla weryfikacji po zmianie na koncie
                Boolean changeAccount = Boolean.valueOf(since.compareTo(zmiana) <= 0);
                // Equal times count as changed, since compareTo 0 passes; the balance flag below
                // uses ZmianaStanu the same way.
                kontrahentKonto.put("ChangedAccountLastUpdate", changeAccount);

                // Weryfikacja tylko po ZmianaStanu
                Boolean changeBalance = Boolean.valueOf(since.compareTo(zmianaStanu) <= 0);
                kontrahentKonto.put("ChangedAccountLastUpdateBalance",changeBalance);

                JsonArray karty = new JsonArray(JsonType.STRUCT);

                // Cards of this account by key range from kontoId to kontoId + 1.
                IndexedTable indexedTable = kartaLojIndex.subRange(IndexedTable.key(new Integer[] {kontoId}),
                        IndexedTable.key(new Integer[] {
                                Integer.valueOf(kontoId.intValue() + 1) }));
                Iterator it = indexedTable.keys();
                while(it.hasNext()) {
                    String key = (String) it.next();

                    int kartaId = indexedTable.getInt(key, "KartaId").intValue();
                    DataRecord kartaKonto = buildCard(kartaId,kontoId.intValue(),kontrId.intValue());

                    karty.add(kartaKonto);
                }

                kontrahentKonto.put("KartyKonta",karty);

                // Plates are taken from the customer's NrRej rows, not per account.
                JsonArray nrRejKarty = new JsonArray(JsonType.STRUCT);
                IndexedTable nrRejTable = nrRejIndex.subRange(IndexedTable.key(new Integer[] {kontrId}),
                        IndexedTable.key(new Integer[] {
                                Integer.valueOf(kontrId.intValue() + 1) }));
                it = nrRejTable.keys();
                while(it.hasNext()) {
                    String key = (String) it.next();
                    // Only plates with WyborKart 1 are paired with cards.
                    if (nrRejTable.getInt(key, "WyborKart").compareTo(Integer.valueOf(1)) != 0)
                        continue;
                    String nrFormat = nrRejTable.getString(key, "NrFormat");
                    String nrWpisany = nrRejTable.getString(key, "NrWpisany");

                    // Each such plate is paired with every card of the account, so 2 plates and 3
                    // cards give 6 NrRejKart entries.
                    Iterator cardIt = indexedTable.keys();
                    while (cardIt.hasNext()) {

                        Integer kartaId = indexedTable.getInt((String) cardIt.next(), "KartaId");

                        ResultMap rejKarty = new ResultMap();

                        rejKarty.put("KontrId",kontrId);
                        rejKarty.put("NrFormat",nrFormat);
                        rejKarty.put("KartaId",kartaId);
                        rejKarty.put("NrWpisany",nrWpisany);
                        rejKarty.put("KontoId", kontoId);

                        nrRejKarty.add(rejKarty);
                    }
                }
                kontrahentKonto.put("NrRejKart",nrRejKarty);

                JsonArray matkiKonta = new JsonArray(JsonType.STRUCT);
                // At most one parent link, taken from parentAccountMap.
                if(parentAccountMap.containsKey(kontoId)) {
                    ResultMap parentRec = new ResultMap();

                    String newKontoId = kontoId.toString();
                    String oldKontoId = ((Integer)parentAccountMap.get(kontoId)).toString();

                    parentRec.put("NoweKontoId",newKontoId);
                    parentRec.put("StareKontoId",oldKontoId);
                    parentRec.put("KontoId",kontoId);
                    parentRec.put("KontrId",kontrId);
                    matkiKonta.add(parentRec);
                }

                kontrahentKonto.put("MatkiKonta",matkiKonta);

                JsonArray dzieci = new JsonArray(JsonType.STRUCT);
                // At most one child link, taken from childAccountMap.
                if(childAccountMap.containsKey(kontoId)) {
                    ResultMap childRec = new ResultMap();

                    String oldKontoId = kontoId.toString();
                    String newKontoId = ((Integer)childAccountMap.get(kontoId)).toString();

                    childRec.put("NoweKontoId",newKontoId);
                    childRec.put("StareKontoId",oldKontoId);
                    childRec.put("KontoId",kontoId);
                    childRec.put("KontrId",kontrId);
                    dzieci.add(childRec);
                }

                kontrahentKonto.put("DzieciKonta",dzieci);

      }
      catch (Throwable e)
      {
            // Prints the account key to standard output before rewrapping, so the failing account
            // can be traced.
            System.out.println("Error [PrzygotujKontoLoj] kontoIdS="+kontoIdS);
        throw new Exception(e.getMessage(), e);
      }
    }
    finally
    {
    }

    return kontrahentKonto;
  }

    /**
     * Builds one card record from kartaLojIndex under key (kontoId, kartaId); ExternalId is the
     * card id as text.
     */
    private DataRecord buildCard(int kartaId, int kontoId, int kontrId) throws Exception {

        ResultMap karta = new ResultMap();

        try {
            try {
                // Key order must match kartaLojIndex, account first, then card.
                String key = IndexedTable.key(new Integer[] {
                        Integer.valueOf(kontoId), Integer.valueOf(kartaId) });
                karta.put("ExternalId", Integer.toString(kartaId));
                karta.put("CardCode", kartaLojIndex.getString(key, "KodKarty"));
                karta.put("CardType", kartaLojIndex.getInt(key, "TypKarty"));
                karta.put("ValidFrom", kartaLojIndex.getDate(key, "WaznaOd"));
                karta.put("ValidUntil", kartaLojIndex.getDate(key, "WaznaDo"));
                karta.put("Invalidated", kartaLojIndex.getDate(key, "Uniewazniono"));
                karta.put("Owner", kartaLojIndex.getString(key, "Posiadacz"));
                karta.put("Desc1", kartaLojIndex.getString(key, "Opis1"));
                karta.put("Desc2", kartaLojIndex.getString(key, "Opis2"));
                karta.put("Kontoid",Integer.valueOf(kontoId));
                karta.put("KontrId",Integer.valueOf(kontrId));
            } catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            }
        } finally {
        }

        return karta;
    }

    /**
     * Returns at most 500 full customer records whose Zmiana is after date and KontrId above
     * startWith, sorted with IntegerComparator. Without allCustomers only customers with Odbiorca
     * 1 count.
     */
    public DataRecordList getChangedCustomers(DateTimeValue date, int startWith, boolean allCustomers, boolean withNrRej, boolean withCardType) throws Exception {

        JsonArray records = new JsonArray(JsonType.STRUCT);

        waitForData();
        
        try {
            ArrayList sortedIds = new ArrayList();

            Iterator it = kontrahentIndex.keys();

            while (it.hasNext()) {
                String key = (String) it.next();

                int kontrId = Integer.parseInt(key);


                // Changed means Zmiana strictly after date; equal times are excluded.
                boolean czy = false;
                boolean licz = false;
                // sprawdz czy zmienione od daty
                if (kontrahentIndex.getDate(key, "Zmiana").after(date.toDate()))
                    czy = true;

                if(czy)
                {
                    if(allCustomers)
                        licz = true;
                    else if(kontrahentIndex.getInt(key, "Odbiorca").intValue() == 1)
                        licz = true;
                }

                if (czy && licz) {

                    // uwzglednij tylko zmiany po 'startWith'
                    if (kontrId > startWith) {
                        sortedIds.add(Integer.valueOf(kontrId));
                    }
                }
            }

            // posortuj wynikowe KontrId
            Collections.sort(sortedIds, new IntegerComparator(this));

            int count = sortedIds.size();
            // Only the first 500 sorted ids are built.
            for (int i = 0; i < count && i < 500; i++) {

                DataRecord customer = buildCustomer((Integer) sortedIds.get(i),withNrRej,withCardType);
                records.add(customer);
            }
        }

        catch (Throwable e) {

            throw new Exception(e.getMessage(), e);
        } finally {
        	// Releases the slot taken by waitForData, on success and failure alike.
        	loadGate.release();
        }
        
        return records;
    }

  /**
   * Like getChangedCustomers, but a changed customer counts when any enabled include flag matches
   * its role; includeSklep tests for a Sklep row under the customer key.
   */
  public DataRecordList getChangedCustomersFiltered(DateTimeValue date, int startWith, boolean includeDostawca, boolean includeOdbiorca, boolean includeProducent, boolean includeSklep, boolean includeStaly, boolean withNrRej, boolean withCardType) throws Exception {

    JsonArray records = new JsonArray(JsonType.STRUCT);

    waitForData();
    
    try {
      ArrayList sortedIds = new ArrayList();

      Iterator it = kontrahentIndex.keys();

      while (it.hasNext()) {
        String key = (String) it.next();

        int kontrId = Integer.parseInt(key);


        boolean czy = false;
        boolean licz = false;
        // sprawdz czy zmienione od daty
        if (kontrahentIndex.getDate(key, "Zmiana").after(date.toDate()))
            czy = true;

        if(czy)
        {
            // The checks run in order and the first match suffices, so a customer is added once
            // even if several flags match.
            if(includeOdbiorca && kontrahentIndex.getInt(key, "Odbiorca").intValue() == 1)
                licz = true;
            else if(includeDostawca && kontrahentIndex.getInt(key, "Dostawca").intValue() == 1)
                licz = true;
            else if(includeProducent && kontrahentIndex.getInt(key, "Producent").intValue() == 1)
                licz = true;
            else if(includeStaly && kontrahentIndex.getInt(key, "Staly").intValue() == 1)
                licz = true;
            else if(includeSklep && sklepIndex.getInt(key, "SklepId") != null)
                licz = true;
        }

        if (czy && licz) {

          // uwzglednij tylko zmiany po 'startWith'
          if (kontrId > startWith) {
            sortedIds.add(Integer.valueOf(kontrId));
          }
        }
      }

      // posortuj wynikowe KontrId
      Collections.sort(sortedIds, new IntegerComparator(this));

      int count = sortedIds.size();
      // Capped at 500 records, as in the other getChanged methods.
      for (int i = 0; i < count && i < 500; i++) {

          DataRecord customer = buildCustomer((Integer) sortedIds.get(i),withNrRej,withCardType);
        records.add(customer);
      }
    } catch (Throwable e) {

      throw new Exception(e.getMessage(), e);
    } finally {
        loadGate.release();
    }

    return records;
  }


    /**
     * Builds a reduced customer record: Nazwa becomes 'Klient ' plus the active card code, e.g.
     * 'Klient 1234', and Kod, Ulica, Bank, Konto, NIP, Telefon, Skrot, Fax and Email are empty.
     * Only when the Sklep row has Rola 2 are full values put back over the blanks, and the ko
     * fields below are always empty.
     */
    private DataRecord buildAnonymousCustomer(Integer kontrId, boolean withNrRej, boolean withCardType) throws Exception {

        ResultMap response = new ResultMap();

        try {
            try {
                String key = IndexedTable.key(new Integer[] { kontrId });

                int kartaAktywna = kontrahentIndex.getInt(key, "KartaAktywna");
                String kodKarty = kontrahentIndex.getString(key,"KodKarty");
                if(kartaAktywna == 0)
                    kodKarty = "";

                response.put("KontrId", kontrId);
                // With an inactive card the name is just 'Klient ' with a trailing space.
                response.put("Nazwa", "Klient "+kodKarty);

                response.put("Kod", "");
                response.put("Miasto", kontrahentIndex.getString(key, "Miasto"));
                response.put("Ulica", "");
                response.put("Bank", "");
                response.put("Konto", "");
                response.put("NIP", "");
                response.put("Telefon", "");

                response.put("KodKarty",kodKarty);
                response.put("KartaAktywna",Integer.valueOf(kartaAktywna));

                response.put("TermWaznKarty",kontrahentIndex.getDate(key,"TermWaznKarty"));
                response.put("Zmiana", kontrahentIndex.getDate(key, "Zmiana"));
                response.put("Aktywny", kontrahentIndex.getInt(key, "Aktywny"));
                response.put("PoziomRabatu", kontrahentIndex.getInt(key, "PoziomRabatu"));
                response.put("Producent", Boolean.valueOf(kontrahentIndex.getInt(key, "Producent").intValue() == 1));
                response.put("Odbiorca", Boolean.valueOf(kontrahentIndex.getInt(key, "Odbiorca").intValue() == 1));
                response.put("Staly", Boolean.valueOf(kontrahentIndex.getInt(key, "Staly").intValue() == 1));
                response.put("Dostawca", Boolean.valueOf(kontrahentIndex.getInt(key, "Dostawca").intValue() == 1));


                Integer osoba = null;
                String col = "Osoba";

                if(kontrahentIndex.hasColumn(col) && kontrahentIndex.getValue(key, col) != null)
                    osoba = kontrahentIndex.getInt(key, col);

                response.put(col,osoba);
                DataRecord parse = ContractorQueries.parseContractorFlags(kontrahentIndex.getString(key, "Rezerwa1"));
                BigDecimal pointNumber = null;

                if(parse.getInteger("LoyaltyPoints").intValue() == 0) {
                    pointNumber = BigDecimal.ZERO;
                } else {
                    try {
                        pointNumber = new BigDecimal(parse.getInteger("LoyaltyPoints").intValue());
                    } catch (Exception e) {
                        pointNumber = BigDecimal.ZERO;
                    }
                }
                response.put("LoyaltyPoints",pointNumber);

                Integer PoziomCenSprzedazy = 1;

                switch(parse.getInteger("ReceiverDefaultTradeLevel"))
                {
                    case 0:
                        PoziomCenSprzedazy = 1;
                        break;
                    case 1:
                        PoziomCenSprzedazy = 2;
                        break;
                    case 2:
                        PoziomCenSprzedazy = 3;
                        break;
                    case 3:
                        PoziomCenSprzedazy = 4;
                        break;
                }

                response.put("PoziomCenSprzedazy", PoziomCenSprzedazy);
                response.put("DostawcaCenaZakupuNaFakturze", parse.getInteger("SupplierBuyPriceOnInvoice"));
                response.put("DostawcaKwotaZakupuNaFakturze", parse.getInteger("SupplierBuyValueOnInvoice"));
                response.put("OdbiorcaKwotaSprzedazyNaFakturze", parse.getInteger("CustomerSellValueOnInvoice"));

                response.put("Skrot", "");
                response.put("KodKontr", kontrahentIndex.getString(key, "KodKontr"));
                response.put("Fax", "");
                response.put("Email", "");
                response.put("IndeksCentr", kontrahentIndex.getString(key, "IndeksCentr"));
                int nrSklepu = 0;
                boolean magazynCentralny = false;
                Integer sklepSklepId = null;
                sklepSklepId = sklepIndex.getInt(key, "SklepId");
                if (sklepSklepId != null) {
                    Integer rola = sklepIndex.getInt(key, "Rola");
                    if (rola != null && rola.intValue() == 2)
                        magazynCentralny = true;
                    nrSklepu = sklepIndex.getInt(key, "NrSklepu");
                }
                response.put("Sklep", Boolean.valueOf(sklepSklepId != null));
                response.put("NrSklepu", Integer.valueOf(nrSklepu));
                response.put("MagazynCentralny", Boolean.valueOf(magazynCentralny));


                BigDecimal discountRate = BigDecimal.ZERO;
                if (kontrahentIndex.getDecimal(key, "RabatOdb") != null) {
                    discountRate = Money.parse(kontrahentIndex.getDecimal(key, "RabatOdb")).round(2).toBigDecimal();
                }

                response.put("DiscountRate",discountRate);

                JsonArray licensePlates = new JsonArray(JsonType.STRUCT);

                response.put("LicensePlates",licensePlates);
                response.put("CarDriverNames","");


                response.put("RabatDost", kontrahentIndex.getDecimal(key, "RabatDost"));
                response.put("TermPlatDost", kontrahentIndex.getInt(key, "TermPlatDost"));
                response.put("CzasRealZam", kontrahentIndex.getInt(key, "CzasRealZam"));
                response.put("RabatOdb", kontrahentIndex.getDecimal(key, "RabatOdb"));
                response.put("TermPlatOdb", kontrahentIndex.getInt(key, "TermPlatOdb"));
                response.put("FormaPlatOdb", kontrahentIndex.getInt(key, "FormaPlatOdb"));
                response.put("MaxKredyt", kontrahentIndex.getDecimal(key, "MaxKredyt"));
                response.put("MaxPoTermPlat", kontrahentIndex.getInt(key, "MaxPoTermPlat"));
                response.put("Rezerwa1",kontrahentIndex.getString(key,"Rezerwa1"));
                response.put("Rezerwa2",kontrahentIndex.getString(key,"Rezerwa2"));

                // pelne dane tylko dla magazynu centralnego
                if(magazynCentralny) {

                    // Overwrites the blanks set above for a central warehouse; Miasto is put in
                    // both places.
                    response.put("Nazwa", kontrahentIndex.getString(key, "Nazwa"));
                    response.put("Kod", kontrahentIndex.getString(key, "Kod"));
                    response.put("Miasto", kontrahentIndex.getString(key, "Miasto"));
                    response.put("Ulica", kontrahentIndex.getString(key, "Ulica"));
                    response.put("Bank", kontrahentIndex.getString(key, "Bank"));
                    response.put("Konto", kontrahentIndex.getString(key, "Konto"));
                    response.put("NIP", kontrahentIndex.getString(key, "NIP"));
                    response.put("Telefon", kontrahentIndex.getString(key, "Telefon"));

                    response.put("NaPrzelewie1", kontrahentIndex.getString(key, "NaPrzelewie1"));
                    response.put("NaPrzelewie2", kontrahentIndex.getString(key, "NaPrzelewie2"));
                }
                 // TypKarty follows the same rule as in buildCustomer.
                 int typKarty = 0;
                if (withCardType) {
                   typKarty = kontrahentIndex.getInt(key, "PoziomRabatu");
                }
                response.put("TypKarty", Integer.valueOf(typKarty));
                // Always true in these reduced records.
                response.put("TylkoStaliKlienci", Boolean.valueOf(true));

                String nrDomu = "";
                if(kontrahentIndex.getValue(key, "NrDomu") != null)
                    nrDomu= kontrahentIndex.getString(key,"NrDomu");
                response.put("NrDomu",nrDomu);

                String nrLokalu = "";
                if(kontrahentIndex.getValue(key, "NrLokalu") != null)
                    nrLokalu= kontrahentIndex.getString(key,"NrLokalu");
                response.put("NrLokalu",nrLokalu);


                String poczta = "";
                if(kontrahentIndex.getValue(key, "Poczta") != null)
                    poczta= kontrahentIndex.getString(key,"Poczta");
                response.put("Poczta",poczta);

                String woj = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, Integer.valueOf(AttributeKind.znkoWojewodztwo.getId())}), "Tekst") != null)
                    woj= kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, Integer.valueOf(AttributeKind.znkoWojewodztwo.getId())}), "Tekst");
                response.put("Wojewodztwo",woj);

                String pow = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, Integer.valueOf(AttributeKind.znkoPowiat.getId())}), "Tekst") != null)
                    pow= kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, Integer.valueOf(AttributeKind.znkoPowiat.getId())}), "Tekst");
                response.put("Powiat",pow);

                String gmina = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, Integer.valueOf(AttributeKind.znkoGmina.getId())}), "Tekst") != null)
                    gmina= kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, Integer.valueOf(AttributeKind.znkoGmina.getId())}), "Tekst");
                response.put("Gmina",gmina);

                boolean isCustomerNoReplicateToPos = false;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoNieReplikowacDoPOS.getId()}), "Tekst") != null) {
                    isCustomerNoReplicateToPos = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoNieReplikowacDoPOS.getId()}), "Tekst").equalsIgnoreCase("1");
                }
                response.put("isCustomerNoReplicateToPos",Boolean.valueOf(isCustomerNoReplicateToPos));

                boolean OdbPlatnik = false;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoOdbPlatnik.getId()}), "Tekst") != null) {
                    OdbPlatnik = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoOdbPlatnik.getId()}), "Tekst").equalsIgnoreCase("1");
                }
                response.put("OdbPlatnik",Boolean.valueOf(OdbPlatnik));

                boolean DostPlatnik = false;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoDostPlatnik.getId()}), "Tekst") != null) {
                    DostPlatnik = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoDostPlatnik.getId()}), "Tekst").equalsIgnoreCase("1");
                }
                response.put("DostPlatnik",Boolean.valueOf(DostPlatnik));

                String CentralnyIdentyfikatorFlotowy = null;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCentralnyIdentyfikatorFlotowy.getId()}), "Tekst") != null) {
                    CentralnyIdentyfikatorFlotowy = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCentralnyIdentyfikatorFlotowy.getId()}), "Tekst");
                }
                response.put("CentralnyIdentyfikatorFlotowy",CentralnyIdentyfikatorFlotowy);

                boolean CzynnyPodatnikUE = true;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCzynnyPodatnikUE.getId()}), "Tekst") != null) {
                    CzynnyPodatnikUE = !kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCzynnyPodatnikUE.getId()}), "Tekst").equalsIgnoreCase("0");
                }
                response.put("CzynnyPodatnikUE",Boolean.valueOf(CzynnyPodatnikUE));

                boolean CzynnyPodatnikNonUE = true;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCzynnyPodatnikNonUE.getId()}), "Tekst") != null) {
                    CzynnyPodatnikNonUE = !kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCzynnyPodatnikNonUE.getId()}), "Tekst").equalsIgnoreCase("0");
                }
                response.put("CzynnyPodatnikNonUE",Boolean.valueOf(CzynnyPodatnikNonUE));

                Integer CzynnyPodatnikVat = 1;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCzynnyPodatnikVat.getId()}), "Tekst") != null) {
                    CzynnyPodatnikVat = Integer.valueOf(kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoCzynnyPodatnikVat.getId()}), "Tekst"));
                }
                response.put("CzynnyPodatnikVat",CzynnyPodatnikVat);

                boolean BlokadaSprzedazy = false;

                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoBlokadaSprzedazy.getId()}), "Tekst") != null) {
                    BlokadaSprzedazy = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoBlokadaSprzedazy.getId()}), "Tekst").equalsIgnoreCase("1");
                }
                response.put("BlokadaSprzedazy",Boolean.valueOf(BlokadaSprzedazy));

                response.put("KontrKrajId", kontrahentIndex.getInt(key, "KontrKrajId"));

                response.put("KontrahentKontoId", kontrahentIndex.getInt(key, "KontrahentKontoId"));
                // Przetwarzanie danych osobowych
                response.put("ZgodaPrzetwarzania", Boolean.valueOf(false));
                Date atrybCzynnyPodatnikVatDataSpr = null;
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoDataSprStatusuVat.getId()}), "Tekst") != null) {
                    atrybCzynnyPodatnikVatDataSpr = DateUtils.parse("yyyyMMdd",kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoDataSprStatusuVat.getId()}), "Tekst")).toDate();
                }
                response.put("CzynnyPodatnikVatDataSpr", atrybCzynnyPodatnikVatDataSpr);

                String atrybOkresRozliczeniowy = "";
                if(kontrOpisIndex.getValue(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoOkresRozliczeniowy.getId()}), "Tekst") != null) {
                    atrybOkresRozliczeniowy = kontrOpisIndex.getString(IndexedTable.key(new Integer[] {kontrId, AttributeKind.znkoOkresRozliczeniowy.getId()}), "Tekst");
                }
                response.put("OkresRozliczeniowy",atrybOkresRozliczeniowy);

                response.put("koNrEORI","");
                response.put("koGLN","");
                response.put("koBDO","");
                response.put("koWysylkaDoKSEF","");
                response.put("koRolaPodmiotuTrzeciego","");
                response.put("koNrID","");
                response.put("koNrUmowyOkresRoz","");
                response.put("koDataUmowyOkresRozl","");

            } catch (Throwable e) {
                throw new Exception(e.getMessage(), e);
            }
        } finally {
        }

        return response;
    }

    /**
     * Same selection as getChangedCustomers, but each record comes from buildAnonymousCustomer.
     */
    public DataRecordList getReceiverCustomers(DateTimeValue date, int startWith, boolean allCustomers, boolean withNrRej, boolean withCardType) throws Exception {

        JsonArray records = new JsonArray(JsonType.STRUCT);

        waitForData();
        
        try {
            ArrayList sortedIds = new ArrayList();

            Iterator it = kontrahentIndex.keys();

            while (it.hasNext()) {
                String key = (String) it.next();

                int kontrId = Integer.parseInt(key);


                boolean czy = false;
                boolean licz = false;
                // sprawdz czy zmienione od daty
                if (kontrahentIndex.getDate(key, "Zmiana").after(date.toDate()))
                    czy = true;

                if(czy)
                {
                    if(allCustomers)
                        licz = true;
                    else if(kontrahentIndex.getInt(key, "Odbiorca").intValue() == 1)
                        licz = true;
                }

                if (czy && licz) {

                    // uwzglednij tylko zmiany po 'startWith'
                    if (kontrId > startWith) {
                        sortedIds.add(Integer.valueOf(kontrId));
                    }
                }
            }

            // posortuj wynikowe KontrId
            Collections.sort(sortedIds, new IntegerComparator(this));

            int count = sortedIds.size();
            for (int i = 0; i < count && i < 500; i++) {

                // The reduced record is built for each of the first 500 sorted ids.
                DataRecord customer = buildAnonymousCustomer((Integer) sortedIds.get(i),withNrRej,withCardType);
                records.add(customer);
            }
        }

        catch (Throwable e) {

            throw new Exception(e.getMessage(), e);
        } finally {
        	loadGate.release();
        }
        
        return records;
    }

    /**
     * Selection here depends only on Zmiana after date, Odbiorca 1 and KontrId above startWith;
     * records come from buildAnonymousCustomer.
     */
    public DataRecordList getReceiverCustomersFiltered(DateTimeValue date, int startWith, boolean includeDostawca, boolean includeOdbiorca, boolean includeProducent, boolean includeSklep, boolean includeStaly, boolean withNrRej, boolean withCardType) throws Exception {

        JsonArray records = new JsonArray(JsonType.STRUCT);

        waitForData();
        
        try {
            ArrayList sortedIds = new ArrayList();

            Iterator it = kontrahentIndex.keys();

            while (it.hasNext()) {
                String key = (String) it.next();

                int kontrId = Integer.parseInt(key);


                boolean czy = false;
                boolean licz = false;
                // sprawdz czy zmienione od daty
                if (kontrahentIndex.getDate(key, "Zmiana").after(date.toDate()))
                    czy = true;

                // Only receivers count, whatever include flags are passed.
                if(czy && kontrahentIndex.getInt(key, "Odbiorca").intValue() == 1)
                    licz = true;

                if (czy && licz) {

                    // uwzglednij tylko zmiany po 'startWith'
                    if (kontrId > startWith) {
                        sortedIds.add(Integer.valueOf(kontrId));
                    }
                }
            }

            // posortuj wynikowe KontrId
            Collections.sort(sortedIds, new IntegerComparator(this));

            int count = sortedIds.size();
            for (int i = 0; i < count && i < 500; i++) {

                DataRecord customer = buildAnonymousCustomer((Integer) sortedIds.get(i),withNrRej,withCardType);
                records.add(customer);
            }
        }

        catch (Throwable e) {

            throw new Exception(e.getMessage(), e);
        } finally {
            loadGate.release();
        }

        return records;
    }


    /**
     * Returns account records for customers changed after date and for customers whose loyalty
     * account changed, each KontrId once, limited by startWith.
     */
    public DataRecordList getChangedCustomersWithAccounts(DateTimeValue date, int startWith) throws Exception {

        JsonArray records = new JsonArray(JsonType.STRUCT);

        waitForData();
        
        try {
            // The TreeSet both removes duplicates and keeps ids in IntegerComparator order.
            TreeSet zmiany = new TreeSet(new IntegerComparator(this));

            Iterator it = kontrahentIndex.keys();

            while (it.hasNext()) {
                String key = (String) it.next();

                int kontrId = Integer.parseInt(key);


                boolean czy = false;
                // sprawdz czy zmienione od daty
                if (kontrahentIndex.getDate(key, "Zmiana").after(date.toDate()))
                    czy = true;

                if (czy) {

                    // uwzglednij tylko zmiany po 'startWith'
                    if (kontrId > startWith) {
                        zmiany.add(Integer.valueOf(kontrId));
                    }
                }
            }
            // Second pass adds owners of accounts whose Zmiana or ZmianaStanu is after date.
            it = kontoLojIndex.keys();

            while (it.hasNext()) {
                String key = (String) it.next();

                // The owner's KontrId is read from the account row, not from the key.
                Integer kontrId = kontoLojIndex.getInt(key, "KontrId");

                boolean czy = false;
                // sprawdz czy zmienione od daty
                if (kontoLojIndex.getDate(key, "Zmiana").after(date.toDate()) || kontoLojIndex.getDate(key,"ZmianaStanu").after(date.toDate()))
                    czy = true;

                if (czy) {

                    // uwzglednij tylko zmiany po 'startWith'
                    if (kontrId.intValue() > startWith) {
                        zmiany.add(kontrId);
                    }
                }
            }

            it = zmiany.iterator();
            int licznik = 0;

            // The counter is tested before it is increased, so up to 501 customers are built.
            while(it.hasNext() && licznik <= 500)
            {
                licznik++;
                DataRecord customer = buildCustomerAccounts((Integer)it.next(),date);
                records.add(customer);
            }
        }

        catch (Throwable e) {

            throw new Exception(e.getMessage(), e);
        } finally {
        	// Releases the slot taken by waitForData, on success and failure alike.
        	loadGate.release();
        }
        
        return records;
    }
}
