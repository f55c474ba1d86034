/*
 * Reads and writes tile settings in one section of a ConfigStore. It covers the width, font
 * styles, detail mode, the three "KEY|KEY" field lists and the per-element colour strings. The
 * defaults depend on the terminal type, so POS and shop sections start with different fields.
 * Getters return the raw text, the parsed TileItem arrays, or mutable ArrayList copies of them.
 */
package unnamed;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Konfiguracja kafelków kasy albo sklepu (sekcja pliku konfiguracji): szerokość, pola trzech części kafelka,
 * kolory (klucze FrameColorKey/ShopColorKey, wartość "rrggbb|rrggbb|rrggbb" dla stanów OK, ERROR, MISSCONFIGURED)
 */
class TileConfigStore {

    private final ConfigStore config;
    private final String section;
    private final TerminalType type;

    TileConfigStore(ConfigStore config, String section, TerminalType type) {
        this.config = config;
        this.section = section;
        this.type = type;
    }

    Integer getWidth() {
        // Defaults to 240 when the section has no Width entry.
        return Integer.valueOf(config.getInt(section, "Width", 240));
    }

    Integer getTileSize() { return getWidth(); }

    void setWidth(Integer width) throws ServerStartException {
        // Throws NullPointerException on a null width because of the unboxing.
        config.setInt(section, "Width", width.intValue());
    }

    /** Styl czcionki nagłówka kafelka (Font.BOLD, Font.PLAIN...) */
    int getHeaderStyle() {
        return config.getInt(section, "HeaderStyle", Font.BOLD);
    }

    int getBodyStyle() {
        return config.getInt(section, "BodyStyle", Font.PLAIN);
    }

    /** Czy kafelek pokazuje opis szczegółów (dolna część) */
    boolean getDetailMode() {
        return config.getBoolean(section, "DetailMode", true);
    }

    String getFirstFieldsText() {
        // Defaults differ by type: a POS tile starts with name and number, any other type with
        // short shop name and shop number.
        return config.getString(section, "FirstFields", type == TerminalType.POS ? "POS_NAME|POS_NUMBER" : "SHOP_SHORT_NAME|SHOP_NUMBER");
    }

    String getSecondFieldsText() {
        return config.getString(section, "SecondFields", type == TerminalType.POS
                ? "APPLICATION_TYPE|APPLICATION_VERSION|POS_TYPE" : "SHOP_NAME|SHOP_CITY");
    }

    String getThirdFieldsText() {
        return config.getString(section, "ThirdFields", type == TerminalType.POS
                ? "STOCK_NAME|LAST_COMMUNICATION|ADDRESS" : "STOCK_NAME|STOCK_ID");
    }

    TileItem[] getFirstItems() {
        // Unknown keys in the stored text are dropped by TileItem.parse, so the array can be
        // shorter than the text suggests.
        return TileItem.parse(getFirstFieldsText());
    }

    TileItem[] getSecondItems() {
        return TileItem.parse(getSecondFieldsText());
    }

    TileItem[] getThirdItems() {
        return TileItem.parse(getThirdFieldsText());
    }

    ArrayList getFirstFields() {
        // Each call builds a new list from a fresh parse, so changing it does not touch the
        // configuration.
        return new ArrayList(Arrays.asList(getFirstItems()));
    }

    ArrayList getSecondFields() {
        return new ArrayList(Arrays.asList(getSecondItems()));
    }

    ArrayList getThirdFields() {
        return new ArrayList(Arrays.asList(getThirdItems()));
    }

    void setFirstFields(String text) throws ServerStartException {
        config.setString(section, "FirstFields", text);
    }

    void setSecondFields(String text) throws ServerStartException {
        config.setString(section, "SecondFields", text);
    }

    void setThirdFields(String text) throws ServerStartException {
        config.setString(section, "ThirdFields", text);
    }

    static ArrayList availableFirstFields(TerminalType type) {
        // All three parts offer the same fields; only the terminal type filters them.
        return TileItem.available(type);
    }

    static ArrayList availableSecondFields(TerminalType type) {
        return TileItem.available(type);
    }

    static ArrayList availableThirdFields(TerminalType type) {
        return TileItem.available(type);
    }

    /** Zapisane kolory elementu; null - kolory domyślne */
    String getColors(String key) {
        String value = config.getString(section, key, "");
        // An empty stored value is treated the same as a missing one and returns null, meaning
        // palette defaults.
        return value.isEmpty() ? null : value;
    }

    void setColors(FrameColorKey key, String colors) throws ServerStartException {
        // Stored under the enum constant name, which is the key getColors expects.
        config.setString(section, key.name(), colors);
    }

    void setColors(ShopColorKey key, String colors) throws ServerStartException {
        config.setString(section, key.name(), colors);
    }
}
