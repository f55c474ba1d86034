package unnamed;

/**
 * Interfejs konwertera identyfikatorów.
 */
public interface IdConverter {

  /**
   * @return zewnętrzny identyfikator kontrahenta jako tekst.
   */
  String customerIdToExternal(int internalId) throws DbException;

  /**
   * @return wewnętrzny identyfikator kontrahenta.
   */
  int customerIdToInternal(String externalId) throws DbException;

  /**
   * @return wewnętrzny identyfikator formy płatności.
   */
  int paymentIdToInternal(String externalId) throws DbException;

  /**
   * @return wewnętrzny identyfikator stawki vat.
   */
  int vatIdToInternal(String externalId) throws DbException;

  /**
   * @return wewnętrzny identyfikator towaru.
   */
  int productIdToInternal(String externalId) throws DbException;

  /**
   * @return wewnętrzny identyfikator operatora.
   */
  int operatorIdToInternal(String externalId) throws DbException;

  /**
   * @return wewnętrzny identyfikator waluty.
   */
  int currencyIdToInternal(String externalId) throws DbException;
  /**
   * Alias for currencyIdToInternal, so implementations provide only that method and this follows
   * it.
   */
  default int lookupCurrencyId(String externalId) throws DbException { return currencyIdToInternal(externalId); }

  /**
   * @return zewnętrzny identyfikator towaru jako tekst.
   */
  String productIdToExternal(int internalId) throws DbException;

}
