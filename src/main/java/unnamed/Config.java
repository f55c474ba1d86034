package unnamed;

/**
 * Sekcje konfiguracji panelu statusu: kafelki kas, kafelki sklepów, filtr domyślny
 */
class Config {

    static TileConfigStore getPosTileConfig() {
        return new TileConfigStore(Settings.getConfig(), "ScsStatusPanelPosTile", TerminalType.POS);
    }

    static TileConfigStore getShopTileConfig() {
        return new TileConfigStore(Settings.getConfig(), "ScsStatusPanelShopTile", TerminalType.SHOP);
    }

    static TileConfigStore getPosTileSettings() { return getPosTileConfig(); }
    static TileConfigStore getShopTileSettings() { return getShopTileConfig(); }

    /** Filtr domyślny (zapisany przyciskiem "Zapisz domyślnie") */
    static DbConfig getFilterConfig() {
        return ConfigFactory.getSection(Settings.getConfig(), "ScsStatusPanelFilter");
    }
}
