/*
 * Creates Tile instances for POS and shop views. The header style, body style and detail mode come
 * from the matching tile section of the configuration. Item lists, data and build() are left to
 * the caller.
 */
package unnamed;

/**
 * Nowe kafelki kas i sklepów o szerokości width, ze stylem z konfiguracji kafelków
 */
class TileFactory {

    static Tile posTile(Integer width, ColorPalette palette) {
        // Reads the POS tile section; the shop variant below reads the shop section.
        return create(width, palette, Config.getPosTileConfig());
    }

    static Tile shopTile(Integer width, ColorPalette palette) {
        return create(width, palette, Config.getShopTileConfig());
    }

    static Tile createPosTile(Integer width, ColorPalette palette) { return posTile(width, palette); }
    static Tile createShopTile(Integer width, ColorPalette palette) { return shopTile(width, palette); }

    private static Tile create(Integer width, ColorPalette palette, TileConfigStore config) {
        // The width must not be null, since it is unboxed here.
        Tile tile = new Tile(width.intValue(), palette);
        tile.setHeaderStyle(config.getHeaderStyle());
        tile.setBodyStyle(config.getBodyStyle());
        // Only styles and detail mode are copied; the tile is not built yet.
        tile.setDetailMode(config.getDetailMode());
        return tile;
    }
}
