package unnamed;

/**
 * Tworzenie logów zdarzeń (java.util.logging pod spodem).
 */
public class LoggerFactory {

    private static final AppLogger ROOT = new AppLogger("");

    private LoggerFactory() {
    }

    /** Log główny: komunikaty trafiają do obsługi głównego loggera JUL (domyślnie konsola). */
    public static AppLogger getRootLogger() {
        return ROOT;
    }
    public static AppLogger create() { return getRootLogger(); }

    /** Log podrzędny o nazwie name; jego komunikaty przechodzą do logu parent. */
    public static AppLogger getLogger(String name, AppLogger parent) {
        String parentName = parent.getName();
        return new AppLogger(parentName.isEmpty() ? name : parentName + "." + name);
    }

    /** Log do plików file.N.log: nowy plik co size bajtów, najwyżej count plików. */
    public static AppLogger createLogger(String name, String file, int size, int count, java.util.logging.Level level) throws LogInitException {
        AppLogger appLogger = new AppLogger(name);
        try {
            java.util.logging.FileHandler handler = new java.util.logging.FileHandler(file + ".%g.log", size, count, true);
            handler.setFormatter(new java.util.logging.SimpleFormatter());
            java.util.logging.Logger.getLogger(name).addHandler(handler);
            java.util.logging.Logger.getLogger(name).setLevel(level);
        } catch (java.io.IOException e) {
            throw new LogInitException("Nie można utworzyć logu " + file, e);
        }
        return appLogger;
    }
}
