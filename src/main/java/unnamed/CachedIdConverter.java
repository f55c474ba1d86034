/*
 * Converts identifiers between the internal numeric form and the external text form, caching each
 * pair in concurrent maps kept per kind of entity. Customer and product lookups fill the cache one
 * entry at a time from the database on a miss. Payment and operator lookups reload their whole map
 * from the exchange mapping data. VAT ids are parsed directly, and currency ids are read only from
 * the cache. A lookup that still finds nothing throws a DbException built by the two not-found
 * helpers, and the static shutdown disconnects the shared instance's session and clears it.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

/**
 * Konwerter korzystający z bufora przechowującego identyfikatory. Klasa ta służy do konwersji identyfikatorów między
 * identyfikatorem wewnętrznym obiektu a identyfikatorem z systemu zewnętrznego.
 */
public class CachedIdConverter implements IdConverter {

  /**
   * Kończy pracę konwertera: rozłącza sesję i zwalnia instancję.
   */
  public synchronized static void shutdown() {

    // Synchronized and null-checked, so a second call does nothing.
    if (CachedIdConverter.instance != null) {
      CachedIdConverter.instance.session.disconnect(false);
      CachedIdConverter.instance.logger.log(Level.FINE, "Koniec pracy konwertera kluczy kk20 <=> pcm.");
      CachedIdConverter.instance = null;
    }
  }

	/**
	 * @return zewnętrzny identyfikator kontrahenta jako tekst.
	 */
  @Override
  public String customerIdToExternal(int id) throws DbException {
    // A cache hit returns at once. On a miss the code is read from the database, and an empty code
    // counts as not found.
    String externalId = (String) customerReverseMap.get(id);
    if (externalId == null) {
      String fetchedId = fetchCustomerCode(id);
      // A non-empty code is cached in both directions, so a later customerIdToInternal for that
      // code is also served from memory.
      if (fetchedId.length() > 0) {
        addCustomerMapping(fetchedId, id);
        return fetchedId;
      }
    }
    // externalId is still null here only when the fetched code was empty.
    if (externalId == null) {
      throw internalNotFound(id, "kontrahenta");
    }
    return externalId;
  }

	/**
	 * @return wewnętrzny identyfikator kontrahenta.
	 */
  @Override
  public int customerIdToInternal(String externalId) throws DbException {
    Integer id = (Integer) customerMap.get(externalId);
    if (id == null) {
      int fetchedId = fetchCustomerId(externalId);
      // Only positive ids count as found. fetchCustomerId reports no match as -1, and 0 is treated
      // the same way.
      if (fetchedId > 0) {
        addCustomerMapping(externalId, fetchedId);
        return fetchedId;
      }
    }
    if (id == null) {
      throw externalNotFound(externalId, "kontrahenta");
    }
    return id;
  }

	/**
	 * @return wewnętrzny identyfikator formy płatności.
	 */
  @Override
  public int paymentIdToInternal(String externalId) throws DbException {
    Integer id = (Integer) paymentMap.get(externalId);
    if (id == null) {
      // Every miss reloads the entire payment mapping and retries once; an id still absent
      // afterwards throws.
      loadPaymentMaps();
      id = (Integer) paymentMap.get(externalId);
    }
    if (id == null) {
      throw externalNotFound(externalId, "formy p\u0142atno\u015bci");
    }
    return id;
  }

	/**
	 * @return wewnętrzny identyfikator stawki vat.
	 */
  @Override
  public int vatIdToInternal(String externalId) throws DbException {
    // No cache is used, and the text must be a plain integer: "23" gives 23, while "23%" throws.
    try {
      return Integer.parseInt(externalId);
    } catch (NumberFormatException nfe) {
      throw externalNotFound(externalId, "stawki vat");
    }
  }

	/**
	 * @return wewnętrzny identyfikator towaru.
	 */
  @Override
  public int productIdToInternal(String externalId) throws DbException {
    Integer id = (Integer) productMap.get(externalId);
    if (id == null) {
      int fetchedId = fetchProductId(externalId);
      // As for customers, only a positive product id is cached and returned.
      if (fetchedId > 0) {
        addProductMapping(externalId, fetchedId);
        return fetchedId;
      }
    }
    if (id == null) {
      throw externalNotFound(externalId, "produktu");
    }
    return id;
  }

	/**
	 * @return wewnętrzny identyfikator operatora.
	 */
  @Override
  public int operatorIdToInternal(String externalId) throws DbException {
    Integer id = (Integer) operatorMap.get(externalId);
    if (id == null) {
      // Uses the same reload-and-retry as payments, but the mapping is loaded with trimming
      // enabled.
      loadOperatorMaps();
      id = (Integer) operatorMap.get(externalId);
    }
    if (id == null) {
      throw externalNotFound(externalId, "u\u017cytkownika");
    }
    return id;
  }

	/**
	 * @return wewnętrzny identyfikator waluty.
	 */
  @Override
  public int currencyIdToInternal(String externalId) throws DbException {
    Integer id = (Integer) currencyMap.get(externalId);
    // Only the cache is consulted, so a miss throws without any database access.
    if (id == null) {
      throw externalNotFound(externalId, "waluty");
    }
    return id;
  }

	/**
	 * @return zewnętrzny identyfikator towaru jako tekst.
	 */
  @Override
  public String productIdToExternal(int id) throws DbException {
    String externalId = (String) productReverseMap.get(id);
    if (externalId == null) {
      String fetchedId = fetchProductCode(id);
      // An empty CKU code means the product has no external id and leads to the exception below.
      if (fetchedId.length() > 0) {
        addProductMapping(fetchedId, id);
        return fetchedId;
      }
    }
    if (externalId == null) {
      throw internalNotFound(id, "produktu");
    }
    return externalId;
  }
  
  /**
   * Dodaje do mapowania dane identyfikatory klienta.
   * 
   * @param externalId
   *        - identyfikator zewnętrzny klienta.
   * @param internalId
   *        - identyfikator wewnętrzny klienta.
   */
  public void addCustomerMapping(String externalId, int internalId) {
    // Both directions are written so either lookup finds the pair. ConcurrentHashMap rejects null
    // keys, so a null externalId throws NullPointerException.
    customerMap.put(externalId, internalId);
    customerReverseMap.put(internalId, externalId);
  }

  /**
   * Dodaje do mapowania dane identyfikatory odpowiadające danemu towarowi.
   * 
   * @param externalId
   *        - identyfikator zewnętrzny towaru.
   * @param internalId
   *        - identyfikator wewnętrzny towaru.
   */
  public void addProductMapping(String externalId, int internalId) {
    productMap.put(externalId, internalId);
    productReverseMap.put(internalId, externalId);
  }

  /**
   * Builds, but does not throw, the error naming the entity kind and its internal id; callers
   * throw the result.
   */
  private DbException internalNotFound(int id, String who) {
    return new DbException(String.format("Nie istnieje zewn\u0119trzny identyfikator dla %s o ID wewn\u0119trznym = %d.", who,
        id));
  }

  /**
   * Builds the counterpart error for an external id that has no mapping.
   */
  private DbException externalNotFound(String id, String who) {
    return new DbException(String.format("Nie istnieje wewn\u0119trzny identyfikator dla %s o ID zewn\u0119trznym = %s.", who,
        id));
  }

  /**
   * @return kod IndeksCentr kontrahenta lub pusty tekst.
   */
  private String fetchCustomerCode(int id) throws DbException {
    try {
      // Any Throwable raised here is wrapped as a DbException with the original as cause. A null
      // IndeksCentr value yields an empty string.
      Object o = ContractorQueries.findContractor(id, session.getConnection(), true).getValue("IndeksCentr");
      return o != null ? o.toString().trim() : "";
    } catch (Throwable e) {
      throw new DbException(e.getMessage(), e);
    }
  }

  /**
   * @return identyfikator kontrahenta o danym kodzie IndeksCentr lub -1.
   */
  private int fetchCustomerId(String id) throws DbException {
    DbConnection conn = null;
    try {
      conn = session.getConnection();
     
      // Rows are ordered by KontrId and the loop stops at the first non-null value. When several
      // contractors share the code, the lowest id wins, e.g. 12 over 40.
      String sql = "SELECT KontrId from Kontrahent WHERE IndeksCentr = :centr ORDER BY KontrId ";
      ResultCursor cursor = DbUtil.query(conn, sql, DbUtil.paramsOf("centr", id), (QueryOptions) null,false);
      Integer value = null;
      while (cursor.next() && (value == null)) {
        value = DbValues.toInteger(cursor.getRecord().getValue("KontrId"));
      }
      cursor.close();
      return value != null ? value.intValue() : -1;
    } catch (Throwable e) {
      throw new DbException(e.getMessage(), e);
    } finally {
      // The connection is released on every path, including when the query throws.
      if (conn != null) {
        conn.release();
      }
    }
  }

  /**
   * Wypełnia mapy identyfikatorów zewnętrznych i wewnętrznych danymi wymiany o podanym kluczu.
   */
  private void loadMappings(String keyName, Map map, Map reverseMap, DbConnection conn, boolean trim) {
    // Each loaded entry supplies the internal id from its key and the external key from its value:
    // an entry 17 -> 3 becomes "3" -> 17 forward and 17 -> "3" reverse. Both sides are cast to
    // Integer.
    Map m = ExchangeMappings.load(keyName, conn, false, trim);
    for (Iterator i = m.entrySet().iterator(); i.hasNext();) {
      Map.Entry e = (Map.Entry) i.next();
      int key = ((Integer) e.getValue()).intValue();
      int value = ((Integer) e.getKey()).intValue();
      map.put(String.valueOf(key), new Integer(value));
      reverseMap.put(new Integer(value), String.valueOf(key));
    }
  }

  /**
   * @return kod CKU towaru lub pusty tekst.
   */
  private String fetchProductCode(int id) throws DbException {
    try {
      Object o = TowarDao.findTowarById(id, session.getConnection(), true).getValue("CKU");
      return o != null ? o.toString().trim() : "";
    } catch (Throwable e) {
      throw new DbException(e.getMessage(), e);
    }
  }

  /**
   * @return identyfikator towaru o danym kodzie CKU lub -1.
   */
  private int fetchProductId(String id) throws DbException {
    try {
      DataRecord r = TowarDao.findTowarByCku(id, session.getConnection(), true);
      // A null record means no product has that CKU, and this is reported as -1.
      return r != null ? r.getInteger("Towid").intValue() : -1;
    } catch (Throwable e) {
      throw new DbException(e.getMessage(), e);
    }
  }

  private void loadOperatorMaps() throws DbException {
    DbConnection conn = null;
    try {
      conn = session.getConnection();
      // Fresh maps replace the old ones before filling, so entries no longer in the source are
      // dropped on each reload.
      operatorMap = new ConcurrentHashMap();
      operatorReverseMap = new ConcurrentHashMap();
      loadMappings("WymianaDanychOperator", operatorMap, operatorReverseMap, conn, true);
    } catch (Throwable e) {
      throw new DbException(e.getMessage(), e);
    } finally {
      if (conn != null) {
        conn.release();
      }
    }
  }

  private void loadPaymentMaps() throws DbException {
    DbConnection conn = null;
    try {
      conn = session.getConnection();
      paymentMap = new ConcurrentHashMap();
      paymentReverseMap = new ConcurrentHashMap();
      loadMappings("WymianaDanychFormaPlat", paymentMap, paymentReverseMap, conn, false);
    } catch (Exception e) {
      throw new DbException(e.getMessage(), e);
    } finally {
      if (conn != null) {
        conn.release();
      }
    }
  }

  /**
   * The shared instance that shutdown disconnects and clears.
   */
  private static CachedIdConverter instance = null;

  /**
   * Keyed by external id text. No method of this class adds entries to it.
   */
  private Map currencyMap = new ConcurrentHashMap();

  /**
   * Maps external id to internal id and is kept in step with customerReverseMap by
   * addCustomerMapping.
   */
  private Map customerMap = new ConcurrentHashMap();

  private Map customerReverseMap = new ConcurrentHashMap();

  private RemoteDbConnection session;

  private AppLogger logger;

  private Map operatorMap = new ConcurrentHashMap();

  /**
   * Null until the first operator reload creates it.
   */
  private Map operatorReverseMap;

  private Map paymentMap = new ConcurrentHashMap();

  /**
   * Null until the first payment reload creates it.
   */
  private Map paymentReverseMap;

  private Map productMap = new ConcurrentHashMap();

  /**
   * Maps internal id to external id and is filled together with productMap, both on demand and
   * through addProductMapping.
   */
  private Map productReverseMap = new ConcurrentHashMap();
}
