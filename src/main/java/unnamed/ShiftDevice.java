package unnamed;

/**
 * Urządzenie fiskalne obsługujące zmianę (dzień działalności).
 */
interface ShiftDevice {

  /**
   * Sprawdza czy bieżąca zmiana jest otwarta.
   * 
   * @return prawda, jeżeli otwarta.
   */
  boolean isOpen();

  /**
   * Ustawia sesję bazy danych używaną przez obiekt.
   * 
   * @param session sesja bazy danych.
   */
  void setSession(DbConnection session);

  /**
   * @return informacje na temat zmiany.
   */
  DataRecord getShiftInfo();

  /**
   * @return kwota.
   */
  Money getAmount();

  /**
   * Drukuje wydruk dla danego raportu.
   * 
   * @param reportId
   * @param log
   * @param conn
   * @param printJournal
   * @throws DbException
   */
  void printReceipt(int reportId, AppLogger log, DbConnection conn, boolean printJournal) throws DbException;

  /**
   * @return dane bieżącej zmiany.
   */
  DataRecord getZmianaInfo();

  /**
   * Zwraca ilość rekordów dla danych parametrów.
   * 
   * @param conn
   * @param paymentCheck
   * @return
   */
  int countRecords(DbConnection conn, boolean paymentCheck);

  /**
   * @return data i godzina otwarcia dnia działalności.
   */
  DateTimeValue getOpenTime();

  /**
   * @return data i godzina zamknięcia dnia działalności
   */
  DateTimeValue getCloseTime();

  /**
   * @return numer zmiany.
   */
  Integer getNumber();

  /**
   * @return ilość rekordów.
   */
  int getCount();

  /**
   * Wykonuje operację przekazaną jako ResultMap.
   * 
   * @param command operacja w formacie ResultMap.
   * @return kod wyniku.
   * @throws DbException
   */
  int processCommand(ResultMap command, DbConnection connection, AppLogger logger) throws DbException;

}
