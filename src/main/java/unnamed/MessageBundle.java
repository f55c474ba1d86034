package unnamed;

/**
 * Zlokalizowane treści komunikatów dostępne jako obiekt.
 */
public class MessageBundle extends LocalizedMessages {

  /**
   * @return singleton.
   */
  public static MessageBundle getInstance() {
    if (instance == null) {
      instance = new MessageBundle();
    }

    // createBundle runs on every call, not only when the instance is first created.
    instance.createBundle();

    return instance;
  }

  private MessageBundle() {
    super();
  }

  /**
   * @return nazwa pakietu zasobów z komunikatami.
   */
  @Override
  public String getBundleNameJar() {
    return "pl.com.galnolix.pcm72dataexchange.messages";
  }

  // singleton
  private static MessageBundle instance = null;
}
