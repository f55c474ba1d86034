package unnamed;

/**
 * Zegar serwera przekazywany kontrolerowi serwera; domyślnie zegar systemowy.
 */
public class ServerClock {

    private static final ServerClock DEFAULT = new ServerClock();

    private ServerClock() {
    }

    public static ServerClock getDefault() {
        return DEFAULT;
    }
}
