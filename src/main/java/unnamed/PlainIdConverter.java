package unnamed;

/**
 * Konwerter "prosty" - bezpośrednio parsuje identyfikatory przekazane z zewnątrz.
 */
public class PlainIdConverter implements IdConverter {

	/**
	 * @return zewnętrzny identyfikator kontrahenta jako tekst.
	 */
  @Override
  public String customerIdToExternal(int id) {

    // No lookup: the external id is the internal one as decimal text, e.g. 42 gives "42".
    return String.valueOf(id);
  }

	/**
	 * @return wewnętrzny identyfikator kontrahenta.
	 */
  @Override
  public int customerIdToInternal(String externalId) throws DbException {
    // Parsed as a decimal int with no range check, so negatives pass. Null, blank, non-numeric or
    // out-of-int-range text becomes DbException. Leading zeros are dropped: "0042" gives 42, which
    // converts back to "42". The other parse methods follow the same rules.
    try {
      return Integer.valueOf(externalId);
    } catch (Throwable e) {
      throw new DbException("B\u0142\u0105d konwersji ExternalId dla Kontrahenta : " + externalId, e);
    }
  }

	/**
	 * @return wewnętrzny identyfikator formy płatności.
	 */
  @Override
  public int paymentIdToInternal(String externalId) throws DbException {
    try {
      return Integer.valueOf(externalId);
    } catch (Throwable e) {
      throw new DbException("B\u0142\u0105d konwersji ExternalId dla Formy Platnosci : " + externalId, e);
    }
  }

	/**
	 * @return wewnętrzny identyfikator stawki vat.
	 */
  @Override
  public int vatIdToInternal(String externalId) throws DbException {
    try {
      return Integer.valueOf(externalId);
    } catch (Throwable e) {
      throw new DbException("B\u0142\u0105d konwersji ExternalId dla Stawki Vat : " + externalId, e);
    }
  }

	/**
	 * @return wewnętrzny identyfikator towaru.
	 */
  @Override
  public int productIdToInternal(String externalId) throws DbException {
    try {
      return Integer.valueOf(externalId);
    } catch (Throwable e) {
      throw new DbException("B\u0142\u0105d konwersji ExternalId dla Towaru : " + externalId, e);
    }
  }

	/**
	 * @return wewnętrzny identyfikator operatora.
	 */
  @Override
  public int operatorIdToInternal(String externalId) throws DbException {
    try {
      return Integer.valueOf(externalId);
    } catch (Throwable e) {
      throw new DbException("B\u0142\u0105d konwersji ExternalId dla Operatora : " + externalId, e);
    }
  }

	/**
	 * @return wewnętrzny identyfikator waluty.
	 */
  @Override
  public int currencyIdToInternal(String externalId) throws DbException {
    try {
      return Integer.valueOf(externalId);
    } catch (Throwable e) {
      throw new DbException("B\u0142\u0105d konwersji ExternalId dla Waluty : " + externalId, e);
    }
  }

	/**
	 * @return zewnętrzny identyfikator towaru jako tekst.
	 */
  @Override
  public String productIdToExternal(int id) {

    return String.valueOf(id);
  }

}
