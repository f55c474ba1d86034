package unnamed;

/**
 * Interfejs modyfikacji wartości kontrolki.
 */
public interface ValueHolder extends Control {

  /**
   * Ustawia wartość kontrolki.
   *
   * @param value do ustawienia
   */
	void setValue(String value);

}
