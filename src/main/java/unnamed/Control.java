package unnamed;

/**
 * Kontrolka okna pokazująca komunikaty (np. stan połączenia z bazą).
 */
public interface Control {

  /**
   * Pokazuje komunikat danego rodzaju.
   */
  void setValue(LogLevel level, String text);
}
