package unnamed;

/**
 * Parametr ze ścieżką pliku lub katalogu (edytor z przyciskiem wyboru).
 * Wzorzec (pattern) to doklejana do katalogu część ścieżki, np. maska plików.
 */
public class FileParameter extends Parameter {

    private final boolean directory;
    private final String pattern;

    public FileParameter(String name, String label, String defaultValue, boolean directory, String pattern) {
        super(name, ParamType.vt_String, label, defaultValue, new String[0], 0, 0);
        this.directory = directory;
        this.pattern = pattern;
    }

    /** Nazwa parametru w konfiguracji */
    public String getPath() { return getName(); }

    public boolean isDirectory() {
        return directory;
    }

    public String getPattern() {
        return pattern;
    }
}
