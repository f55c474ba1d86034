/*
 * Lists every field a tile can show. Each constant has a display label, the terminal type it
 * belongs to and an optional text colour key. parse() turns stored "KEY|KEY" text into an array,
 * and available() filters constants for the field pickers.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Pole opisu na kafelku kasy lub sklepu (klucz w konfiguracji kafelka: nazwa stałej)
 */
enum TileItem implements ListItem {
    /**
     * POS-only fields; the STOCK_* and SHOP_NUMBER through SHOP_CITY fields are shared, and the
     * rest are shop-only.
     */
    POS_NAME("Nazwa kasy", TerminalType.POS, ShopColorKey.POS_NAME),
    POS_NUMBER("Numer kasy", TerminalType.POS, null),
    POS_TYPE("Typ kasy", TerminalType.POS, ShopColorKey.POS_TYPE),
    APPLICATION_TYPE("Typ aplikacji", TerminalType.POS, ShopColorKey.POS_APPLICATION_TYPE),
    APPLICATION_VERSION("Wersja aplikacji", TerminalType.POS, ShopColorKey.POS_APPLICATION_VERSION),
    ADDRESS("Adres ScServera", TerminalType.POS, null),
    LAST_COMMUNICATION("Ostatnia komunikacja", TerminalType.POS, null),
    STOCK_NAME("Nazwa magazynu", null, ShopColorKey.STOCK_NAME),
    STOCK_ID("Numer magazynu", null, ShopColorKey.STOCK_ID),
    SHOP_NUMBER("Numer sklepu", null, null),
    SHOP_SHORT_NAME("Nazwa skrócona", null, ShopColorKey.SHOP_SHORT_NAME),
    SHOP_NAME("Nazwa sklepu", null, null),
    SHOP_CITY("Miasto", null, null),
    SHOP_STREET("Ulica", TerminalType.SHOP, null),
    SHOP_PHONE("Telefon", TerminalType.SHOP, null),
    SHOP_TAX_ID("NIP", TerminalType.SHOP, null),
    SHOP_TYPE("Typ sklepu", TerminalType.SHOP, ShopColorKey.SHOP_TYPE);

    final String label;
    /** Rodzaj kafelka, na którym pole jest dostępne; null - na obu */
    final TerminalType terminal;
    /** Kolor tekstu pola; null - kolor zwykły */
    final ShopColorKey colorKey;

    TileItem(String label, TerminalType terminal, ShopColorKey colorKey) {
        this.label = label;
        this.terminal = terminal;
        this.colorKey = colorKey;
    }

    @Override
    public String getKey() {
        // The constant name is the key written to and parsed from the tile configuration.
        return name();
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        // Returns the label so lists and combo boxes show readable names.
        return label;
    }

    /** Pola dostępne na kafelku danego rodzaju */
    static ArrayList available(TerminalType type) {
        // Keeps declaration order; POS gives the 7 POS fields plus the 6 shared ones (13), and
        // SHOP gives the 6 shared plus 4 shop fields (10).
        ArrayList items = new ArrayList();
        for (TileItem item : values()) {
            if (item.terminal == null || item.terminal == type) {
                items.add(item);
            }
        }
        return items;
    }

    /** Pola z zapisu "KLUCZ|KLUCZ|..." (nieznane klucze są pomijane) */
    static TileItem[] parse(String text) {
        ArrayList<TileItem> items = new ArrayList<TileItem>();
        // Keys are trimmed and matched without regard to case, duplicates are kept, and unknown
        // keys are dropped; for example "pos_name| FOO |POS_NUMBER" gives POS_NAME and POS_NUMBER.
        // Empty text gives an empty array.
        for (String key : text.split("\\|")) {
            for (TileItem item : values()) {
                if (item.name().equalsIgnoreCase(key.trim())) {
                    items.add(item);
                }
            }
        }
        return items.toArray(new TileItem[items.size()]);
    }
}
