/*
 * A plain holder of settings for the document service; callers read and write its public fields
 * directly. By default the mode is Online, connection strings are empty and there is no logger.
 * Automatic FIFO lot clearing is on; every other flag is off, and every interval and mode number
 * is zero.
 */
package unnamed;

/**
 * Parametry logiki biznesowej bazy PC-Market (DocumentService).
 * Pola jak w ServerApp: serverName niesie adres JDBC, databaseName hasło (ConnectionInfo).
 */
public class BufferConfig {

    public ConnectionMode workMode = ConnectionMode.Online;
    public String driverClassName = "";
    public String userName = "";
    /** adres JDBC bazy */
    public String serverName = "";
    /** hasło */
    public String databaseName = "";
    /**
     * Stays null unless a caller assigns a logger.
     */
    public AppLogger logger = null;
    public boolean independentPricesForShops = false;
    public boolean active = false;
    public boolean writeCopyToParagon = false;
    public boolean printStockQuantity = false;
    public boolean readOperatorsForShop = false;
    public boolean alwaysEnabled = false;
    public boolean lotAutoClearFifo = true;
    public boolean searchNewestLotByProductCode = false;
    public boolean independentPricesForCountries = false;
    public boolean autoMpToMw = false;
    public boolean wFlagHandling = false;
    public int internalReturnPriceMode = 0;
    public boolean onlyRegularCustomersForFranchise = false;
    public boolean newParagonWriteMode = false;
    public int importMMDaysBefore = 0;
    public boolean customerProductBuffer = false;
    public int customerProductBufferUpdateInterval = 0;
    public boolean simplifiedReceiptSave = false;
    public int istwBufferUpdateInterval = 0;
}
