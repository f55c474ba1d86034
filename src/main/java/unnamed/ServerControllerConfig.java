package unnamed;

/**
 * Parametry kontrolera serwera.
 */
public class ServerControllerConfig {

    public AppLogger logger;
    /** Port TCP kontrolera (tylko 127.0.0.1). */
    public int port;
    public ExchangeNotice version;
    public ServerClock clock;
    /** Czy kontroler przyjmuje polecenia. */
    public boolean enabled;
}
