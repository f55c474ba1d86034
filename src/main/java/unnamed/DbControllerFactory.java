package unnamed;

/**
 * Tworzy kontroler bazy PC-Market/Konsoli dla serwera sieci sklepów.
 */
public class DbControllerFactory {

    private DbControllerFactory() {
    }

    /**
     * @param url adres JDBC bazy
     * @param serialNo numer seryjny bazy (nieużywany przez kontroler)
     * @param consoleMode tryb Konsoli: stany sklepów z bazy centrali
     */
    public static DbController create(String driverClassName, String url, String userName, String password,
            String serialNo, AppLogger logger, DictionaryLookup security, boolean consoleMode,
            boolean showShopAbbrevName, boolean mergeStockData) {
        return new StockDbController(driverClassName, url, userName, password, 50, consoleMode,
                showShopAbbrevName, mergeStockData, logger);
    }
}
