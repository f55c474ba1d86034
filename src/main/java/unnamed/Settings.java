/*
 * Holds status panel settings read from a configuration store and kept as one lazily built
 * instance. The store starts as the root configuration; open replaces it and rebuilds the
 * instance, and reload rebuilds the instance from the current store. Values are read once in the
 * constructor, so a changed file takes effect only after reload. Colours and the badge font are
 * fixed and never read from configuration.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

/**
 * Ustawienia panelu statusu (ScStatus) z pliku konfiguracji: sekcje ScsStatusPanel, Servers, Application.
 * Plik wskazuje program przy starcie (open); reload wczytuje ustawienia ponownie po zmianie konfiguracji.
 */
class Settings {

    static final String SECTION = "ScsStatusPanel";

    /**
     * Until open runs, settings come from the root configuration.
     */
    private static ConfigStore config = ConfigFactory.getRoot();
    private static Settings instance = null;

    private final Dimension tileSize;
    private final String defaultView;
    private final String[] sortOrders;
    private final boolean shortcutLabels;
    private final boolean unconfigured;
    private final boolean showJpcmReplShops;
    private final boolean skipCentralStock;
    private final Font badgeFont = new Font("Arial", Font.BOLD, 12);
    private final Color okTopColor = new Color(0xd8f0d0);
    private final Color okBottomColor = new Color(0x90d080);
    private final Color errorTopColor = new Color(0xf8d0d0);
    private final Color errorBottomColor = new Color(0xe07070);
    private final Color failureColor = new Color(0xc04040);
    private final Color emptyGroupColor = new Color(0xd0d0d0);

    private Settings(ConfigStore cfg) {
        // Missing TileWidth or TileHeight fall back to a 200 x 120 tile.
        tileSize = new Dimension(cfg.getInt(SECTION, "TileWidth", 200), cfg.getInt(SECTION, "TileHeight", 120));
        String view = cfg.getString(SECTION, "DefaultView", "");
        // An empty DefaultView becomes null, so callers test for null rather than an empty name.
        defaultView = view.isEmpty() ? null : view;
        // A direction is appended before the split so a stored key alone still yields two items.
        // For example, "X" becomes "X|" plus GroupOrder.ASC and splits to [X, ASC]. A full
        // "X|DESC" gives three items, with the stored two first. An absent key gives SHOP_NUMBER,
        // ASC, ASC.
        sortOrders = (cfg.getString(SECTION, "TilesDefaultPosSort", SortOrder.SHOP_NUMBER + "|" + GroupOrder.ASC) + "|"
                + GroupOrder.ASC).split("\\|");
        shortcutLabels = cfg.getBoolean(SECTION, "ShowShortcutLabels", true);
        unconfigured = cfg.getBoolean(SECTION, "ShowUnconfigured", false);
        // These two flags come from the Application section, not ScsStatusPanel.
        showJpcmReplShops = cfg.getBoolean("Application", "ShowJPCMReplShops", false);
        skipCentralStock = cfg.getBoolean("Application", "SkipCentralStock", true);
    }

    /** Plik konfiguracji programu */
    static void open(String fileName) {
        config = ConfigFactory.openConfig(fileName);
        // Rebuilding at once makes the next getInstance reflect the newly opened file.
        reload();
    }

    static synchronized Settings getInstance() {
        // The instance is built lazily under the class lock; a call before open reads the root
        // configuration.
        if (instance == null) {
            instance = new Settings(config);
        }
        return instance;
    }

    static synchronized void reload() {
        instance = new Settings(config);
    }

    static ConfigStore getConfig() {
        return config;
    }

    /**
     * Alternate names that delegate to getConfig and getInstance.
     */
    static ConfigStore getConnection() { return getConfig(); }
    static Settings getAppOptions() { return getInstance(); }
    static Settings getStatusPanelOptions() { return getInstance(); }

    /** Rozmiar kafelka grupy */
    Dimension getTileSize() {
        return tileSize;
    }

    /** Widok po starcie (nazwa ViewType) albo null */
    String getDefaultView() {
        return defaultView;
    }

    /** Domyślne sortowanie: klucz (SortOrder) i kierunek (GroupOrder) */
    String[] getSortOrders() {
        // The stored array itself is returned, not a copy.
        return sortOrders;
    }

    boolean showShortcutLabels() {
        return shortcutLabels;
    }

    /**
     * getMode returns the same flag as showShortcutLabels.
     */
    boolean getMode() { return showShortcutLabels(); }

    /** Czy pokazywać kasy i sklepy bez konfiguracji */
    boolean showUnconfigured() {
        return unconfigured;
    }

    boolean isShowJpcmReplShops() {
        return showJpcmReplShops;
    }

    boolean isSkipCentralStock() {
        return skipCentralStock;
    }

    Font getBadgeFont() {
        return badgeFont;
    }

    Color getOkTopColor() {
        return okTopColor;
    }

    Color getOkBottomColor() {
        return okBottomColor;
    }

    Color getErrorTopColor() {
        return errorTopColor;
    }

    Color getErrorBottomColor() {
        return errorBottomColor;
    }

    Color getFailureColor() {
        return failureColor;
    }

    Color getEmptyGroupColor() {
        return emptyGroupColor;
    }
}
