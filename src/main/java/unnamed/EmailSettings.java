/*
 * Holds one row of table Email, loaded into the base value map: host, port, login, sender, TLS and
 * copy settings plus several id columns. The class has no save; it offers loading, cloning and a
 * static check of whether the table exists.
 */
package unnamed;

import java.util.HashMap;

/**
 * Model rekordu tabeli Email.
 */
public class EmailSettings extends BaseEntity implements Cloneable {

  private static boolean m_tableExists = false;

  /**
   * Zwraca True jeśli tabela istnieje.
   */
  public static boolean isTableExists() {
    return m_tableExists;
  }

  private static String[] idColumns = new String[] {"EmId"};

  private static String mainTableName = "Email";

  /**
   * Konstruktor.
   */
  public EmailSettings() {
    super();

    load(new ResultMap());
  }

  /**
   * Inicjalizacja.
   */
  public static void initTable(DbConnection dc, boolean close) {
    try {
      // tableExists is told not to close dc, and closing is left to the finally block below. Any
      // failure is swallowed, which leaves m_tableExists at its previous value.
      m_tableExists = DbUtil.tableExists(mainTableName, dc, false);

    } catch (Throwable tr) {

    } finally {
      if (close)
        dc.close();
    }
  }

  /**
   * Załadowuje rekord.
   */
  private void load(DataRecord dr) {
    values = new HashMap<String, Object>();

    loadInt("EmId", dr);
    loadInt("TEDId", dr);
    loadInt("TERId", dr);
    loadInt("TEWId", dr);
    loadInt("TEZIId", dr);
    loadInt("UzId", dr);
    loadString("Login", dr);
    loadString("Haslo", dr);
    loadString("Host", dr);
    loadString("Port", dr);
    loadInt("Auth", dr);
    loadInt("TLS", dr);
    loadInt("TLSVer", dr);
    loadString("Nadawca", dr);
    loadInt("Kopia", dr);
    loadString("KopiaEmail", dr);
    loadString("Nazwa", dr);
    loadInt("Aktywny", dr);
    loadDateTime("Zmiana", dr);

    super.afterLoad();
  }

  /**
   * Klonuje rekord.
   */
  @Override
  public Object clone() {
    EmailSettings dolly = new EmailSettings();
    super.copyValuesTo(dolly.values);
    return dolly;
  }
}
