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

    /** Kontekst zapisu rekordów pliku wymiany w XML. */
    public static XmlContext newContext() {
        return new XmlContext();
    }

    /** Dopisuje rekord do pliku wymiany (XmlContext.write). */
    public static void writeXml(DataRecord record, String head, String tail, XmlContext context, java.io.OutputStream out) throws java.io.IOException {
        context.write(record, head, tail, out);
    }
}
