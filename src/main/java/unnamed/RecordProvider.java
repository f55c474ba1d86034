package unnamed;

/**
 * Pomocniczy interfejs umożliwiający zdefiniowanie obiektu tworzącego rekord.
 */
public interface RecordProvider {

  /**
   * Single abstract method, so a lambda or method reference can serve as the provider.
   */
  DataRecord get();

}
