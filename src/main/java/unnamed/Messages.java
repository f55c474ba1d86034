/*
 * Lazily created singleton for this package's localized strings. Every getInstance call also
 * invokes createBundle before returning the shared instance.
 */
package unnamed;

public class Messages extends LocalizedMessages {

  private static Messages instance = null;

  private Messages() {};

  public static Messages getInstance() {
    if (instance == null)
      instance = new Messages();
    instance.createBundle();
    return instance;
  }

  @Override
  public String getBundleNameJar() {
    return "pl.com.galnolix.utilities.swing.configurable.messages";
  }
  
}
