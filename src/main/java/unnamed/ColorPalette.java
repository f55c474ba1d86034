/*
 * Keeps three colours per key for frame parts and shop texts, indexed by the StatusLevel ordinal.
 * The constructor fills in the defaults, and load replaces each key whose saved entry parses.
 * getColors returns copies of the arrays, while setColor changes the stored array in place.
 */
package unnamed;

import java.awt.Color;
import java.util.EnumMap;

/**
 * Kolory kafelka dla stanów OK, ERROR, MISSCONFIGURED: domyślne albo z konfiguracji kafelków
 */
class ColorPalette {

    /**
     * Each array holds one colour per status. The argument order of colors() must follow the
     * StatusLevel ordinal order, because getColor and setColor index by ordinal.
     */
    private final EnumMap<FrameColorKey, Color[]> frameColors = new EnumMap<FrameColorKey, Color[]>(FrameColorKey.class);
    private final EnumMap<ShopColorKey, Color[]> shopColors = new EnumMap<ShopColorKey, Color[]>(ShopColorKey.class);

    ColorPalette() {
        frameColors.put(FrameColorKey.Background, colors(0xe4f4dc, 0xf8dcdc, 0xe4e4e4));
        frameColors.put(FrameColorKey.BackgroundBorder, colors(0x60a050, 0xc04040, 0x909090));
        frameColors.put(FrameColorKey.Frame1, colors(0xffffff, 0xffffff, 0xf4f4f4));
        frameColors.put(FrameColorKey.Frame1Border, colors(0x90c080, 0xe09090, 0xb0b0b0));
        frameColors.put(FrameColorKey.Frame2, colors(0xf4fbf0, 0xfdf0f0, 0xf0f0f0));
        frameColors.put(FrameColorKey.Frame2Border, colors(0x90c080, 0xe09090, 0xb0b0b0));
        frameColors.put(FrameColorKey.FrameTopLeft, colors(0x40a040, 0xd03030, 0x808080));
        frameColors.put(FrameColorKey.FrameTopRight, colors(0x80c070, 0xe07070, 0xa0a0a0));
        // Every shop key first gets the dark default, and then the two name keys are given their
        // own colours. A new ShopColorKey member therefore gets a default without any other
        // change.
        for (ShopColorKey key : ShopColorKey.values()) {
            shopColors.put(key, colors(0x202020, 0x202020, 0x606060));
        }
        shopColors.put(ShopColorKey.POS_NAME, colors(0x103080, 0x801010, 0x404040));
        shopColors.put(ShopColorKey.SHOP_SHORT_NAME, colors(0x103080, 0x801010, 0x404040));
    }

    private static Color[] colors(int ok, int error, int misconfigured) {
        return new Color[] {new Color(ok), new Color(error), new Color(misconfigured)};
    }

    /** Kolory zapisane w konfiguracji kafelków zastępują domyślne */
    void load(TileConfigStore config) {
        for (FrameColorKey key : FrameColorKey.values()) {
            // A missing or malformed entry keeps the current colours for that key. A valid entry
            // replaces all three at once.
            Color[] saved = parse(config.getColors(key.name()));
            if (saved != null) {
                frameColors.put(key, saved);
            }
        }
        for (ShopColorKey key : ShopColorKey.values()) {
            Color[] saved = parse(config.getColors(key.name()));
            if (saved != null) {
                shopColors.put(key, saved);
            }
        }
    }

    void loadFrom(TileConfigStore config) { load(config); }

    /** "rrggbb|rrggbb|rrggbb"; null, gdy zapis jest pusty lub błędny */
    private static Color[] parse(String text) {
        if (text == null) {
            return null;
        }
        // For example, "e4f4dc|f8dcdc|e4e4e4" gives three colours. Two parts, a "#" prefix or a
        // non-hex digit all give null.
        String[] parts = text.split("\\|");
        if (parts.length != 3) {
            return null;
        }
        Color[] result = new Color[3];
        try {
            for (int i = 0; i < 3; i++) {
                result[i] = new Color(Integer.parseInt(parts[i].trim(), 16));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return result;
    }

    Color[] getColors(FrameColorKey key) {
        // The array is cloned so callers cannot change the palette through it; the Color objects
        // themselves are shared.
        return frameColors.get(key).clone();
    }

    Color[] getColors(ShopColorKey key) {
        return shopColors.get(key).clone();
    }

    Color getColor(FrameColorKey key, StatusLevel level) {
        return frameColors.get(key)[level.ordinal()];
    }

    Color getColor(ShopColorKey key, StatusLevel level) {
        return shopColors.get(key)[level.ordinal()];
    }

    void setColor(FrameColorKey key, Color color, StatusLevel level) {
        // Writes into the stored array, so later getColor calls see the change but copies taken
        // earlier by getColors do not.
        frameColors.get(key)[level.ordinal()] = color;
    }

    void setColor(ShopColorKey key, Color color, StatusLevel level) {
        shopColors.get(key)[level.ordinal()] = color;
    }
}
