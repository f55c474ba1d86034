/*
 * Holds the palette edited through the color buttons and a default palette built the same way.
 * applyAll walks every frame key, plus the shop keys that match the owner's terminal type, and
 * writes each key whose colors differ from the default into the settings store as a hex string.
 * Any write also sets the owner's modified flag.
 */
package unnamed;

import java.awt.Color;

class ColorManager {

    /**
     * Shared with the preview tile through getPalette, so color edits made in the dialog land here
     * directly.
     */
    ColorPalette palette = null;
    ColorPalette defaultPalette = null;
    private TileConfigStore settings = null;
    
    final ConfigTilePanel owner;

    ColorManager(ConfigTilePanel owner, TileConfigStore settings) {
        this.owner = owner;
        this.settings = settings;
        this.palette = new ColorPalette();
        this.defaultPalette = new ColorPalette();
    }

    ColorPalette getPalette() {
        return palette;
    }

    void applyAll() {
        saveFrameColor(FrameColorKey.Background);
        saveFrameColor(FrameColorKey.BackgroundBorder);
        saveFrameColor(FrameColorKey.Frame1);
        saveFrameColor(FrameColorKey.Frame1Border);
        saveFrameColor(FrameColorKey.Frame2);
        saveFrameColor(FrameColorKey.Frame2Border);
        saveFrameColor(FrameColorKey.FrameTopLeft);
        saveFrameColor(FrameColorKey.FrameTopLeft);
        saveFrameColor(FrameColorKey.FrameTopRight);
        // Only the four shop keys that belong to the terminal type are saved, matching the buttons
        // that ConfigTilePanel creates for that type.
        if (owner.terminalType == TerminalType.POS) {
            saveShopColor(ShopColorKey.POS_APPLICATION_TYPE);
            saveShopColor(ShopColorKey.POS_APPLICATION_VERSION);
            saveShopColor(ShopColorKey.POS_NAME);
            saveShopColor(ShopColorKey.POS_TYPE);
        } else {
            saveShopColor(ShopColorKey.SHOP_SHORT_NAME);
            saveShopColor(ShopColorKey.STOCK_NAME);
            saveShopColor(ShopColorKey.STOCK_ID);
            saveShopColor(ShopColorKey.SHOP_TYPE);
        }
    }

    private void saveShopColor(ShopColorKey key) {
        Color[] colors = palette.getColors(key);
        // Keys still equal to their defaults are skipped, so the store only receives colors the
        // user changed.
        if (!sameColors(colors, defaultPalette.getColors(key))) {
            this.settings.setColors(key, formatColors(colors));
            this.owner.modified = true;
        }
    }

    private void saveFrameColor(FrameColorKey key) {
        Color[] colors = palette.getColors(key);
        if (!sameColors(colors, defaultPalette.getColors(key))) {
            this.settings.setColors(key, formatColors(colors));
            this.owner.modified = true;
        }
    }

    /**
     * Compares only entries 0 to 2, one per status level. Both arrays need at least three non-null
     * entries, otherwise indexing or equals throws.
     */
    boolean sameColors(Color[] palette, Color[] defaultPalette) {
        if (!palette[0].equals(defaultPalette[0])) {
            return false;
        }
        if (!palette[1].equals(defaultPalette[1])) {
            return false;
        }
        if (!palette[2].equals(defaultPalette[2])) {
            return false;
        }
        return true;
    }

    /**
     * Writes each color as six lowercase hex digits (red, green, blue) and joins them with "|".
     * For example, red and white give "ff0000|ffffff". Alpha is dropped, and an empty array gives
     * "".
     */
    private String formatColors(Color[] colors) {
        String str = "";
        for (int i = 0; i < colors.length; i++) {
            str = str + String.format("%02x%02x%02x", new Object[]{
                Integer.valueOf(colors[i].getRed()),
                Integer.valueOf(colors[i].getGreen()),
                Integer.valueOf(colors[i].getBlue())});
            if (i < colors.length - 1) {
                str = str + "|";
            }
        }
        return str;
    }
}
