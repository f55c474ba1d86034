/*
 * Answers stock, document, sales and EDI-file requests for a chain of stores from one database,
 * through a connection factory that connect() creates and disconnect() releases. The constructor
 * only stores settings, so connect() must succeed before any query can run. Query methods check
 * that the factory exists and borrow a connection for the call. They run SQL through the query
 * helpers and copy rows into ResultMap and JsonArray structures. Per-store stock rows are shaped
 * by buildStoreRow, while deliveries, returns and sales are summed in hash maps keyed by product
 * and date. Data-access and JSON failures are logged at SEVERE and rethrown as DbInitException.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

/**
 * DbController backed by a pooled data source. The three stock-search booleans act as defaults for
 * the five-argument getProductStock overload, which copies them into the full overload.
 */
class StockDbController implements DbController {

    private AppLogger logger = null;
    /**
     * Stays null until connect() builds it, and disconnect() sets it back to null. Each query
     * method treats null as an uninitialised database and throws DbInitException.
     */
    private ConnectionFactory dbConnection = null;
    private String driverClass = "", host = "", user = "", password = "";
    /**
     * The constructor always overwrites this default. The value is only used as the timeout
     * argument to DataSourceFactory.create.
     */
    private int timeoutSeconds = 50;
    /**
     * Holds the result of the connection test in connect(). A failed test leaves it false without
     * throwing. It is only forwarded to the DocumentQueries MW calls.
     */
    private boolean initialized = false;
    private boolean fullStockSearch = false, includeAllStores = false,
            includeZeroStock = false;

    /**
     * Stores the arguments and opens nothing. includeZeroStock comes before includeAllStores here,
     * and copy() must pass them in that same order.
     */
    StockDbController(String driverClass, String host, String user,
            String password, int timeoutSeconds, boolean fullStockSearch,
            boolean includeZeroStock, boolean includeAllStores, AppLogger logger) {
        this.logger = logger;
        this.driverClass = driverClass;
        this.host = host;
        this.user = user;
        this.password = password;
        this.timeoutSeconds = timeoutSeconds;
        this.fullStockSearch = fullStockSearch;
        this.includeZeroStock = includeZeroStock;
        this.includeAllStores = includeAllStores;
    }

    @Override
    public void connect() throws DbInitException {
        try {
            // Loads the JDBC driver class by name so it is registered before the data source is
            // built. A missing class raises ClassNotFoundException.
            Class.forName(driverClass);
            // The credentials object is built from host, user and password plus the fixed
            // "Scserver" argument. The log prefix and timeout go to the factory as well.
            dbConnection = DataSourceFactory.create(CredentialsChecker.build(host, user, password, "Scserver"),
                    timeoutSeconds, getLogPrefix(), 2, logger);
            // The test outcome is stored rather than thrown, so connect() can return normally with
            // initialized still false.
            initialized = DbUtils.testConnection(dbConnection.connection(), true);
        } catch (ClassNotFoundException ex) {
            throw new DbInitException("[TPcmDbController:<init>]"
                    + getLogPrefix()
                    + " Błąd podczas łączenia z bazą PcMarketu/Konsoli: "
                    + ex.getMessage(), ex);
        } catch (Exception ex) {
            throw new DbInitException("[TPcmDbController:<init>]"
                    + getLogPrefix()
                    + " Błąd podczas łączenia z bazą PcMarketu/Konsoli: "
                    + ex.getMessage(), ex);
        } catch (UnsatisfiedLinkError ex) {
            // Exception does not catch Error, so UnsatisfiedLinkError, raised when a native
            // library cannot be linked, needs this separate clause to be wrapped as
            // DbInitException too.
            throw new DbInitException("[TPcmDbController:<init>]"
                    + getLogPrefix()
                    + " Błąd podczas łączenia z bazą PcMarketu: "
                    + ex.getMessage(), ex);
        }
    }

    @Override
    public void disconnect() {
        // Calling this twice is harmless. Nulling the field makes later queries fail with the
        // not-initialised error instead of using a closed factory.
        if (dbConnection != null) {
            dbConnection.close();
            dbConnection = null;
        }
    }

    /**
     * Turns one stock record into a store row, or returns null in two cases: the stock is filtered
     * out as zero, or the record belongs to currentStoreId. Prices come from the first usable
     * tier: NarzCena columns, then CenaEwTow and CenaDetTow, then CenaEw and CenaDet. Purchase and
     * retail prices fall back on their own only inside the first tier.
     */
    private ResultMap buildStoreRow(DataRecord rec, int currentStoreId,
            boolean skipZeroStock, boolean excludeZeroStock) {
        ResultMap row = null;
        BigDecimal stock = rec.getDecimal("StanMag");

        // A stock of 0 or -3 is skipped when skipZeroStock is set, while 0.5 passes. Without the
        // flag, zero and negative stocks are kept.
        if (skipZeroStock && stock.compareTo(BigDecimal.ZERO) <= 0) {
            return row;
        }

        Integer storeId = null;
        Money retailPrice = null, purchasePrice = null;

        // A null SklepNr leaves storeId null, and then the record is never treated as the current
        // store.
        if (rec.getValue("SklepNr") != null) {
            storeId = rec.getInt("SklepNr");
        }

        // The first tier is taken only when both NarzCena columns have values and Stawka is
        // numeric. Inside it, each price falls back separately to its plain product column.
        if (rec.hasValue("NarzCenaZak") && rec.hasValue("NarzCenaDet") && rec.hasNumeric("Stawka")) {
            int vat = rec.getInt("Stawka");

            if (rec.getValue("NarzCenaZak") != null) {
                purchasePrice = Money.of(rec.getDecimal("NarzCenaZak"));
            } else {
                if (rec.getValue("CenaEwTow") != null) {
                    purchasePrice = Money.of(rec.getDecimal("CenaEwTow"));
                }
            }

            if (rec.getValue("NarzCenaDet") != null) {
                // The VAT rate from Stawka and the raw retail price go through MarginCalculator.
                // The result is what gets written under ProductCenaDetBrt.
                retailPrice = MarginCalculator.calculate(vat, Money.of(rec.getDecimal("NarzCenaDet")));
            } else {
                if (rec.getValue("CenaDetTow") != null) {
                    retailPrice = MarginCalculator.calculate(vat, Money.of(rec.getDecimal("CenaDetTow")));
                }
            }
        } else {
            // The second and third tiers need all three columns numeric. If no tier matches, both
            // prices stay null and their keys are left out of the row.
            if (rec.hasNumeric("CenaEwTow") && rec.hasNumeric("CenaDetTow") && rec.hasNumeric("Stawka")) {
                int vat = rec.getInt("Stawka");
                purchasePrice = Money.of(rec.getDecimal("CenaEwTow"));
                retailPrice = MarginCalculator.calculate(vat, Money.of(rec.getDecimal("CenaDetTow")));
            } else {
                if (rec.hasNumeric("CenaEw") && rec.hasNumeric("CenaDet") && rec.hasNumeric("Stawka")) {
                    int vat = rec.getInt("Stawka");
                    purchasePrice = Money.of(rec.getDecimal("CenaEw"));
                    retailPrice = MarginCalculator.calculate(vat, Money.of(rec.getDecimal("CenaDet")));
                }
            }
        }

        // SklepNr is compared with currentStoreId by unboxing. With currentStoreId 5, SklepNr 5
        // returns null and SklepNr 7 builds a row. The row's StoreId comes from SklepId, not from
        // SklepNr.
        if ((storeId == null) || (currentStoreId != storeId)) {
            row = new ResultMap();
            // StoreId is stored as text, which is why getProductStock compares it as a string when
            // merging its second query.
            row.put("StoreId", rec.getInt("SklepId").toString());

            // This flag only chooses the short store name when that column has a value, and it
            // does not filter rows. Otherwise SklepNazwa is used.
            if (excludeZeroStock && rec.hasValue("SklepNazwaSkr")) {
                row.put("StoreName", rec.getString("SklepNazwaSkr"));
            } else {
                row.put("StoreName", rec.getString("SklepNazwa"));
            }

            // Stock keeps its BigDecimal value, while both prices below are written as Money text.
            row.put("ProductStock", stock);

            // An empty string default keeps the StoreAddress key present even when the city column
            // has no value. StorePhone below works the same way.
            String storeAddress = "";
            if (rec.hasValue("SklepMiasto")) {
                storeAddress = rec.getString("SklepMiasto");
            }

            row.put("StoreAddress", storeAddress);

            String storePhone = "";
            if (rec.hasValue("SklepTelefon")) {
                storePhone = rec.getString("SklepTelefon");
            }

            row.put("StorePhone", storePhone);

            // Price keys are added only when a price tier produced them, so callers must handle
            // rows without ProductCenaEw or ProductCenaDetBrt.
            if (purchasePrice != null) {
                row.put("ProductCenaEw", purchasePrice.toText());
            }

            if (retailPrice != null) {
                row.put("ProductCenaDetBrt", retailPrice.toText());
            }
        }

        return row;
    }

    /**
     * Resolves the product's TowId, reads its name, and collects one row per store from a stock
     * query. When includeAllStores is set, it merges in stores from a second query that the first
     * did not return. The method's fullStockSearch, includeZeroStock and includeAllStores
     * parameters shadow the fields of the same names.
     */
    public DataRecord getProductStock(int currentStoreId,
            String productCode,
            Integer productTowId, boolean excludeRegularStores,
            boolean skipZeroStock,
            boolean fullStockSearch,
            boolean includeZeroStock, boolean includeAllStores)
            throws DbInitException {
        ResultCursor rs = null;
        DbConnection conn = null;
        try {
            // Thrown inside the try, so the DbInitException clause below logs it before it
            // propagates.
            if (dbConnection == null) {
                throw new DbInitException("Baza nie zainicjowana");
            }
            JsonArray stocksInfo = new JsonArray(JsonType.STRUCT);
            int towId = -1;
            conn = dbConnection.connection();
            // A supplied TowId skips the lookup by code. findTowId returning -1 is the not-found
            // case handled next.
            if (productTowId != null) {
                towId = productTowId;
            } else {
                towId = TowarSalesQueries.findTowId(conn, productCode, false);
            }
            if (towId == -1) {
                throw new DbInitException("Brak towaru dla kodu: " + productCode);
            }
            DataRecord towarInfo = TowarSalesQueries.getProductInfo(conn, towId, false);
            // Either flag switches to findStoreStocks. Otherwise findStockByTowId runs and honours
            // excludeRegularStores.
            if (fullStockSearch || includeAllStores) {
                rs = TowarSalesQueries.findStoreStocks(conn, towId, true);
            } else {
                rs = TowarSalesQueries.findStockByTowId(conn, towId, excludeRegularStores, true);
            }
            while (rs.hasNext()) {
                DataRecord rec = rs.current();
                ResultMap row = buildStoreRow(rec, currentStoreId,
                        skipZeroStock, includeZeroStock);
                if (row != null) {
                    stocksInfo.add(row);
                }
            }
            // Closing and nulling the first cursor before rs is reused means the finally block
            // only closes a cursor that is still open.
            rs.close();
            rs = null;
            // This is a merge pass. Rows from findStockByTowId are added only when their StoreId
            // is not already in the list. Example: the first pass gave stores "3" and "8" and this
            // pass yields "8" and "12", so only "12" is appended.
            if (includeAllStores) {
                rs = TowarSalesQueries.findStockByTowId(dbConnection.connection(), towId,
                        excludeRegularStores, true);
                while (rs.hasNext()) {
                    DataRecord rec = rs.current();
                    ResultMap row = buildStoreRow(rec, currentStoreId,
                            skipZeroStock, includeZeroStock);
                    if (row != null) {
                        boolean found = false;
                        String storeId = row.getString("StoreId");
                        // A linear scan over the rows collected so far, so the cost grows with
                        // both result sizes. The entries are the ResultMap rows added earlier,
                        // read back as DataRecord.
                        for (int i = 0; i < stocksInfo.size(); i++) {
                            if (storeId.equalsIgnoreCase(((DataRecord) stocksInfo.get(i)).getString("StoreId"))) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            stocksInfo.add(row);
                        }
                    }
                }
                rs.close();
                rs = null;
            }

            // The response holds the store rows under StockInfo plus the product name, the
            // requested code and the resolved TowId.
            ResultMap result = new ResultMap();
            result.put("StockInfo", stocksInfo);
            result.put("ProductName", towarInfo.getString("Nazwa"));
            result.put("ProductCode", productCode);
            // Because the resolved TowId is returned, it can be passed as productTowId in a later
            // call, which skips the lookup by code.
            result.put("TowId", Integer.valueOf(towId));
            return result;
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu stanów dla towaru o kodzie: " + productCode, ex);
            throw new DbInitException("Błąd podczas odczytu stanów dla towaru o kodzie: "
                    + productCode, ex);
        } catch (DbInitException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu stanów dla towaru o kodzie: " + productCode, ex);
            throw ex;
        } catch (JsonException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu stanów dla towaru o kodzie: " + productCode, ex);
            throw new DbInitException("Błąd podczas odczytu stanów dla towaru o kodzie: "
                    + productCode, ex);
        } finally {
            // On failure this closes whichever cursor is still open, and it always closes the
            // connection borrowed into conn.
            if (rs != null) {
                rs.close();
            }
            if (conn != null) {
                conn.close();
            }
        }
    }

    /**
     * Uses the three search flags fixed at construction. Callers that need different flags call
     * the eight-argument overload directly.
     */
    @Override
    public DataRecord getProductStock(int currentStoreId, String productCode, Integer productTowId,
            boolean excludeRegularStores, boolean skipZeroStock) throws DbInitException {
        return getProductStock(currentStoreId, productCode, productTowId, excludeRegularStores, skipZeroStock,
                this.fullStockSearch, this.includeZeroStock, this.includeAllStores);
    }

    /**
     * Returns one page of stock rows for a warehouse, keyed by TowId. Calls are chained by passing
     * the last TowId of the previous page as lastTowId, and OstatniaPaczka marks the final page.
     */
    @Override
    public DataRecord getStockChanges(int magId, Integer lastTowId,
            DateTimeValue zmiana, boolean aktywny) throws DbInitException {
        ResultCursor rs = null;
        DbConnection dbConn = null;
        try {
            if (dbConnection == null) {
                throw new DbInitException("Baza nie zainicjowana");
            }

            JsonArray stanyMag = new JsonArray(JsonType.STRUCT);
            dbConn = dbConnection.connection();
            // The SQL starts without "select" because the row limit goes at the front or the end
            // depending on the database type.
            String sql = "I.TowId, I.StanMag, I.CenaMag, T.Aktywny"
                    + " from Istw I join Towar T on (I.TowId = T.TowId)"
                    + " where MagId=:dMagId and I.TowId > :dLastTowId";
            // Each optional filter adds its named parameter only when used, so placeholders and
            // parameters always match.
            if (zmiana != null) {
                sql += " and T.Zmiana > :dZmiana";
            }
            if (aktywny) {
                sql += " and T.Aktywny = 1 ";
            }
            // Ordering by TowId is what makes "I.TowId > :dLastTowId" paging visit every row once
            // across pages.
            sql += " order by I.TowId";
            String top500Sql;
            // PostgreSQL and MySQL take a trailing LIMIT. Every other type gets a TOP prefix. Both
            // cap the page at 2000 rows.
            if ((dbConn.getType() == DbType.POSTGRESQL) || (dbConn.getType() == DbType.MYSQL)) {
                top500Sql = "select " + sql + " limit 2000";
            } else {
                top500Sql = "select top 2000 " + sql;
            }

            // Without a previous page, -1 makes the first page start at the lowest TowId above -1.
            if (lastTowId == null) {
                lastTowId = -1;
            }

            ArrayList params = DbUtil.newParams();

            params.add(DbUtil.param("dMagId", magId));
            params.add(DbUtil.param("dLastTowId", lastTowId));
            if (zmiana != null) {
                params.add(DbUtil.param("dZmiana", zmiana));
            }

            rs = DbUtil.query(dbConn, top500Sql, params, null, false);

            while (rs.hasNext()) {
                DataRecord rec = rs.current();

                ResultMap row = new ResultMap();
                // TowId and Aktywny go through DbValues.toInt before boxing, while the two amounts
                // keep their decimal values.
                row.put("TowId", Integer.valueOf(DbValues.toInt(rec.getValue("TowId"))));
                row.put("StanMag", rec.getDecimal("StanMag"));
                row.put("CenaMag", rec.getDecimal("CenaMag"));
                row.put("Aktywny", Integer.valueOf(DbValues.toInt(rec.getValue("Aktywny"))));
                stanyMag.add(row);
            }
            rs.close();
            rs = null;

            ResultMap result = new ResultMap();
            result.put("StanyMag", stanyMag);
            result.put("MagId", Integer.valueOf(magId));
            // A page shorter than 2000 is the last one. If exactly 2000 rows remain, this page
            // reports 0, and the next call returns an empty page that reports 1.
            if (stanyMag.size() < 2000) {
                result.put("OstatniaPaczka", Integer.valueOf(1));
            } else {
                result.put("OstatniaPaczka", Integer.valueOf(0));
            }

            return result;
        } catch (Throwable ex) {
            this.logger.log(Level.SEVERE, "Błąd podczas odczytu stanow dla MagId="
                    + magId, ex);
            throw new DbInitException("Błąd podczas odczytu stanow dla MagId="
                    + magId, ex);
        } finally {
            if (rs != null) {
                rs.close();
            }
            if (dbConn != null) {
                dbConn.close();
            }
        }
    }

    @Override
    public DbController copy() {
        // Builds a new controller with the same settings and the same logger but no connection.
        // connect() must be called on the copy before it is used.
        return new StockDbController(this.driverClass, this.host, this.user,
                this.password, this.timeoutSeconds, this.fullStockSearch,
                this.includeZeroStock, this.includeAllStores, this.logger);
    }

    /**
     * Goes into every connect() error message and is also passed to the data source factory.
     */
    private String getLogPrefix() {
        return new String("[SerwerSieciSklepowKK]");
    }

    /** Parametry kasy: ostatni plik EDI zaimportowany w sklepie i jego czas. */
    private static final String EDI_FILE_PARAM = "Pos7_OstatniPlikEdi";
    /**
     * The import time is written with DocumentService.dateTimePattern and parsed back with the
     * same pattern in openEdiCursor. Both sides must keep that pattern in step.
     */
    private static final String EDI_TIME_PARAM = "Pos7_OstatniImportEdi";

    /**
     * Resolves the active cash register by its number, for EDI parameters stored per register.
     * This method throws DbInitException without a throws clause, which compiles only because that
     * exception type is unchecked.
     */
    private static Integer ediKasaId(DbConnection c, int printerNumber) {
        DataRecord kasa = StoreCashRegister.findByNumber(c, printerNumber);
        if (kasa == null) {
            throw new DbInitException("Brak aktywnej kasy o numerze " + printerNumber);
        }
        return DbValues.toInteger(kasa.getValue("KasaId"));
    }

    @Override
    public void saveEdiImport(int shopNumber, int printerNumber, String key, DateTimeValue date) throws DbInitException {
        if (dbConnection == null) {
            throw new DbInitException("Baza nie zainicjowana");
        }
        // The connection is borrowed before the try, so the finally clause always has a non-null
        // connection to close.
        DbConnection c = dbConnection.connection();
        try {
            Integer kasaId = ediKasaId(c, printerNumber);
            // Stores the file key and the formatted import time as two separate register
            // parameters under the names declared above.
            StoreCashRegister.writeParam(c, kasaId, EDI_FILE_PARAM, key);
            StoreCashRegister.writeParam(c, kasaId, EDI_TIME_PARAM, date.format(DocumentService.dateTimePattern));
        } finally {
            c.close();
        }
    }

    /** Pliki katalogu eksportu EDI (Konfig PcmReplFTPParamSklepEx/DirOutEDI) dla sklepu, nowsze od ostatniego importu. */
    @Override
    public ResultCursor openEdiCursor(int shopNumber, int printerNumber) throws DbInitException {
        if (dbConnection == null) {
            throw new DbInitException("Baza nie zainicjowana");
        }
        DbConnection c = dbConnection.connection();
        try {
            // The EDI directory path is read from the configuration section and key named in the
            // method's doc comment.
            String dir = ConfigReader.read(c, "PcmReplFTPParamSklepEx", "DirOutEDI", false).getValue();
            String last = StoreCashRegister.readParam(c, ediKasaId(c, printerNumber), EDI_TIME_PARAM);
            // With no stored import time, since is 0, so every file's modification time qualifies.
            // Otherwise the stored text is parsed back to epoch milliseconds.
            long since = last == null ? 0 : DateUtils.parse(DocumentService.dateTimePattern, last).toTimestamp().getTime();
            // listFiles returns null when the path is not a readable directory. That case yields
            // an empty list instead of an error.
            java.io.File[] files = new java.io.File(dir).listFiles();
            ArrayList edi = new ArrayList();
            if (files != null) {
                // File sorts by pathname, so the cursor lists files in name order.
                java.util.Arrays.sort(files);
                for (java.io.File f : files) {
                    // A file is kept only when it is a regular file, modified strictly after the
                    // last import, and the integer read from its contents equals shopNumber.
                    if (f.isFile() && f.lastModified() > since
                            && pl.com.galnolix.pcm72.pcmrepl.ReplCommandCodes.readIntFromFile(f.getPath()) == shopNumber) {
                        ResultMap file = new ResultMap();
                        file.put("NazwaPliku", f.getName());
                        // A second value read from the same file is stored under TypPolskichLiter
                        // next to the file name.
                        file.put("TypPolskichLiter", pl.com.galnolix.pcm72.pcmrepl.ReplCommandCodes.readStringFromFile(f.getPath()));
                        edi.add(file);
                    }
                }
            }
            // The cursor is built over the chosen directory and the list of file entries.
            return DbValues.fileCursor(dir, edi);
        } catch (java.io.FileNotFoundException ex) {
            throw new DbInitException("Błąd odczytu plików EDI: " + ex.getMessage(), ex);
        } finally {
            c.close();
        }
    }

    @Override
    public DataRecord getMwInfo(int magId, int percent)
            throws DbInitException {
        try {
            if (dbConnection == null) {
                throw new DbInitException("Baza nie zainicjowana");
            }

            DbConnection c = dbConnection.connection();
            try {
                // The inner finally closes the connection before any outer catch logs and wraps
                // the error. initialized is passed through as the last argument.
                return DocumentQueries.getMwInfo(c, AppContext.getDictionaryLookup(),
                        magId, this.initialized);
            } finally {
                c.close();
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu MW: ", ex);
            throw new DbInitException("Błąd podczas odczytu MW: ", ex);
        } catch (DbInitException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu MW: ", ex);
            throw ex;
        } catch (JsonException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu MW: ", ex);
            throw new DbInitException("Błąd podczas odczytu MW: ", ex);
        } catch (DbException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu MW: ", ex);
            throw new DbInitException("Błąd podczas odczytu MW: ", ex);
        }
    }

    @Override
    public ResultCursor getMwList(int magId, int percent)
            throws DbInitException {
        try {
            if (dbConnection == null) {
                throw new DbInitException("Baza nie zainicjowana");
            }

            // The borrowed connection goes straight into DocumentQueries and the resulting cursor,
            // and this method does not close it.
            return DocumentQueries.getMwList(dbConnection.connection(), AppContext.getDictionaryLookup(),
                    magId, this.initialized);
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu MW: ", ex);
            throw new DbInitException("Błąd podczas odczytu MW: ", ex);
        } catch (DbInitException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu MW: ", ex);
            throw ex;
        } catch (JsonException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu MW: ", ex);
            throw new DbInitException("Błąd podczas odczytu MW: ", ex);
        } catch (DbException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu MW: ", ex);
            throw new DbInitException("Błąd podczas odczytu MW: ", ex);
        }
    }

    @Override
    public void saveMw(int magId, int toMag, String mwCode, DateTimeValue period)
            throws DbInitException {
        try {
            if (dbConnection == null) {
                throw new DbInitException("Baza nie zainicjowana");
            }

            DbConnection c = dbConnection.connection();
            // The document found by code decides the type label. TypDok 6 maps to "MW", and any
            // other value keeps "undefined". The label is passed in lower case.
            DataRecord mwInfo = DocumentQueries.findDocumentByCode(c, mwCode, AppContext.getDictionaryLookup());
            String docDesc = "undefined";
            switch (mwInfo.getInt("TypDok")) {
                case 6:
                    docDesc = "MW";
                    break;
            }

            try {
                // A document is saved when none exists yet for this warehouse and label (last
                // argument false). It is also saved when compareTo returns -1 against period (last
                // argument true). An equal or later last date saves nothing.
                DateTimeValue lastPeriod = DocumentQueries.getLastDocumentDate(c, magId, docDesc.toLowerCase());
                if (lastPeriod == null) {
                    DocumentQueries.saveMwDocument(c, magId, period, docDesc.toLowerCase(), false);
                } else if (lastPeriod.compareTo(period) == -1) {
                    // Sprawdzic czy jest nowszy
                    DocumentQueries.saveMwDocument(c, magId, period, docDesc.toLowerCase(), true);
                }
            } finally {
                c.close();
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu MW: ", ex);
            throw new DbInitException("Błąd podczas odczytu MW: ", ex);
        } catch (DbInitException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu MW: ", ex);
            throw ex;
        } catch (JsonException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu MW: ", ex);
            throw new DbInitException("Błąd podczas odczytu MW: ", ex);
        } catch (DbException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu MW: ", ex);
            throw new DbInitException("Błąd podczas odczytu MW: ", ex);
        }
    }

    @Override
    public DataRecord saveDocument(DataRecord rec, int currentTerminalId)
            throws DbInitException {
        try {
            if (dbConnection == null) {
                throw new DbInitException("Baza nie zainicjowana");
            }

            // The document type code in the record is mapped to a DocumentType before dispatch.
            DocumentType docType = DocumentTypeFactory.fromCode(rec.getInt("DocumentType"));

            switch (docType) {
                // Only the two order types create a document. For any other type the method
                // returns null without borrowing a connection.
                case edtZamowienieWewnetrzne:
                case edtZamowienieZewnetrzne:
                    DbConnection c = dbConnection.connection();
                    try {
                        // Document numbering comes from the connection factory, so the factory
                        // must exist, which the null check above ensures.
                        return DocumentQueries.createDocument(docType, c, AppContext.getDictionaryLookup(),
                                rec, currentTerminalId, dbConnection.getNumbering(), this.logger);
                    } finally {
                        c.close();
                    }
                default:
                    return null;
            }
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas zapsiu dokumentu: ", ex);
            throw new DbInitException("Błąd podczas zapsiu dokumentu: ", ex);
        } catch (DbInitException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas zapsiu dokumentu: ", ex);
            throw ex;
        } catch (JsonException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas zapsiu dokumentu: ", ex);
            throw new DbInitException("Błąd podczas zapsiu dokumentu: ", ex);
        } catch (DbException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas zapsiu dokumentu: ", ex);
            throw new DbInitException("Błąd podczas zapsiu dokumentu: ", ex);
        }
    }

    @Override
    public DataRecord getCustomerSalesAndLimits(String customerCode) throws DbInitException {
        try {
            if (dbConnection == null) {
                throw new DbInitException("Baza nie zainicjowana");
            }

            DbConnection conn = dbConnection.connection();
            // The customer code must be a decimal integer. Text that does not parse leaves -1, and
            // so does a literal "-1", and both end in the not-found exception.
            int contractorNo = -1;
            try {
                contractorNo = Integer.parseInt(customerCode);
            } catch (NumberFormatException ex) {

            }
            if (contractorNo == -1) {
                // The connection is closed before throwing, because no finally block covers it in
                // this method.
                conn.close();
                throw new DbInitException("Brak klienta dla id: " + customerCode);
            }
            return TowarSalesQueries.getLimitsInfo(conn, contractorNo, true);
        } catch (DataAccessException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu sprzedazy i limitów dla klienta o Id: "
                    + customerCode, ex);
            throw new DbInitException("Błąd podczas odczytu sprzedazy i limitów dla klienta o Id: "
                    + customerCode, ex);
        } catch (DbInitException ex) {
            logger.log(Level.SEVERE,
                    "Błąd podczas odczytu sprzedazy i limitów dla klienta o Id: "
                    + customerCode, ex);
            throw ex;
        }
    }

    /**
     * Sums, per product and date, quantities from two document-type pairs: 2 and 3 as deliveries,
     * 4 and 26 as returns. Results are merged in a map keyed by DailyTotals.key. An empty towIds
     * or dates array returns an empty Dane list without touching the database.
     */
    @Override
    public DataRecord getDeliveriesAndReturns(int currentStoreId, Integer[] towIds,
            DateTimeValue[] dates) throws DbInitException {
        DbConnection conn = null;
        try {
            if ((towIds.length == 0) || (dates.length == 0)) {
                ResultMap deliveries = new ResultMap();
                deliveries.put("Dane", new JsonArray(JsonType.STRUCT));
                return deliveries;
            }

            if (dbConnection == null) {
                throw new DbInitException("Baza nie zainicjowana");
            }

            conn = dbConnection.connection();

            String whereTowIdRange = " pd.TowId in (";

            // Both queries filter on the shop's warehouse, so a missing shop or a shop without a
            // warehouse aborts the call.
            Shop currentShop = Shop.find(conn, currentStoreId, true, false);
            if (currentShop == null) {
                throw new DbInitException("Brak sklepu o numerze: " + currentStoreId);
            }

            if (currentShop.getWarehouseId() == null) {
                throw new DbInitException("Sklep o numerze: " + currentStoreId + " nie ma przypisanego magazynu");
            }

            // TowIds are Integers, so the IN list holds only digits and commas. Example: {10, 11}
            // gives " pd.TowId in (10,11) ".
            for (int i = 0; i < towIds.length; i++) {
                if (i > 0) {
                    whereTowIdRange += ",";
                }
                whereTowIdRange += towIds[i].toString();
            }
            whereTowIdRange += ") ";

            // iln dostaw minus zwroty
            String whereDatesRange = " (";
            // Dates are bound as numbered parameters. Two dates give " (d.Data=:dData0 or
            // d.Data=:dData1) ", matched by the dData0 and dData1 parameters added below.
            for (int i = 0; i < dates.length; i++) {
                if (i > 0) {
                    whereDatesRange += " or ";
                }
                whereDatesRange += String.format("d.Data=:dData%d", i);
            }
            whereDatesRange += ") ";

            String deliveriesSql = "select max(d.Data) as Data, max(pd.TowId) as TowId,"
                    + " sum(pd.IloscPlus) as IloscPlus, sum(pd.IloscMinus) as IloscMinus"
                    + " from Dok d join PozDok pd on (d.DokId=pd.DokId) "
                    + " where (d.TypDok=:dTypDok1 or d.TypDok=:dTypDok2) and d.MagId = :dMagId"
                    + " and " + whereDatesRange + " and " + whereTowIdRange
                    + " group by pd.TowId, d.Data";

            ArrayList params = DbUtil.newParams();

            params.add(DbUtil.param("dTypDok1", 2));
            params.add(DbUtil.param("dTypDok2", 3));
            params.add(DbUtil.param("dMagId", currentShop.getWarehouseId()));
            for (int i = 0; i < dates.length; i++) {
                params.add(DbUtil.param(String.format("dData%d", i), dates[i]));
            }

            HashMap<String, DailyTotals> deliveriesDetails = new HashMap<>();
            ResultCursor rs = DbUtil.query(conn, deliveriesSql, params, null, false);

            while (rs.hasNext()) {
                DataRecord rec = rs.current();

                int towId = DbValues.toIntOrZero(rec.getValue("TowId"));
                Money iloscPlus = Money.of(rec.getDecimal("IloscPlus"));
                Money iloscMinus = Money.of(rec.getDecimal("IloscMinus"));
                DateTimeValue date = DateUtils.fromValue(rec.getDate("Data"));

                // Grouping by TowId and Data gives one row per pair. Example: IloscPlus 10 and
                // IloscMinus 2 add 8 to deliveries.
                DailyTotals details = deliveriesDetails.get(DailyTotals.key(towId, date));
                if (details == null) {
                    details = new DailyTotals(towId, date);
                }

                details.deliveries = details.deliveries.add((iloscPlus.subtract(iloscMinus)));
                deliveriesDetails.put(DailyTotals.key(towId, date), details);
            }
            rs.close();

            // Also grouped by TypPoz, so one product and date can yield several rows, and each
            // adds to the same returns total.
            String rewardsSql = "select max(d.Data) as Data, max(pd.TowId) as TowId,"
                    + " max(pd.TypPoz) as TypPoz,"
                    + " sum(pd.IloscPlus) as IloscPlus, sum(pd.IloscMinus) as IloscMinus"
                    + " from Dok d join PozDok pd on (d.DokId=pd.DokId) "
                    + " where (d.TypDok=:dTypDok1 or d.TypDok=:dTypDok2) and d.MagId = :dMagId"
                    + " and " + whereDatesRange + " and " + whereTowIdRange
                    + " group by pd.TowId, d.Data, pd.TypPoz";

            ArrayList rewardsParam = DbUtil.newParams();
            rewardsParam.add(DbUtil.param("dTypDok1", 4));
            rewardsParam.add(DbUtil.param("dTypDok2", 26));
            rewardsParam.add(DbUtil.param("dMagId", currentShop.getWarehouseId()));
            for (int i = 0; i < dates.length; i++) {
                rewardsParam.add(DbUtil.param(String.format("dData%d", i), dates[i]));
            }

            rs = DbUtil.query(conn, rewardsSql, rewardsParam, null, false);

            while (rs.hasNext()) {
                DataRecord rec = rs.current();
                int typPoz = rec.getInt("TypPoz");
                int towId = DbValues.toIntOrZero(rec.getValue("TowId"));
                Money iloscPlus = Money.of(rec.getDecimal("IloscPlus"));
                Money iloscMinus = Money.of(rec.getDecimal("IloscMinus"));
                DateTimeValue date = DateUtils.fromValue(rec.getDate("Data"));

                // Reuses the entry the delivery query created, so both totals share one row. A
                // pair with only returns gets a new entry with zero deliveries.
                DailyTotals rewards = deliveriesDetails.get(DailyTotals.key(towId, date));
                if (rewards == null) {
                    rewards = new DailyTotals(towId, date);
                }
                Money iloscZwrot = Money.ZERO;
                // TypPoz 1 counts minus less plus, so plus 0 and minus 3 adds 3. TypPoz 4 counts
                // plus less minus. Any other TypPoz adds zero.
                if (typPoz == 1) {
                    iloscZwrot = iloscMinus.subtract(iloscPlus);
                } else if (typPoz == 4) {
                    iloscZwrot = iloscPlus.subtract(iloscMinus);
                }
                rewards.returns = rewards.returns.add(iloscZwrot);
                deliveriesDetails.put(DailyTotals.key(towId, date), rewards);
            }
            rs.close();
            JsonArray result = new JsonArray(JsonType.STRUCT);
            // HashMap iteration order is unspecified, so the output rows come in no particular
            // product or date order.
            Iterator<String> it = deliveriesDetails.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                DailyTotals rowData = deliveriesDetails.get(key);

                ResultMap row = new ResultMap();
                row.put("TowId", Integer.valueOf(rowData.towId));
                row.put("Data", rowData.date.toDbString());
                row.put("IloscDostaw", rowData.deliveries.toText());
                row.put("IloscZwrotow", rowData.returns.toText());
                result.add(row);
            }

            ResultMap resultData = new ResultMap();
            resultData.put("Dane", result);

            return resultData;
        } catch (Throwable th) {
            String errMsg = "Blad podczas odczytu ilosci dostaw i zwrotow ";
            this.logger.log(Level.SEVERE, errMsg, th);
            throw new DbInitException(errMsg, th);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }

    @Override
    public DataRecord getSalesAndTargets(int currentStoreId, DateTimeValue today) throws DbInitException {
        DbConnection conn = null;
        try {
            if (dbConnection == null) {
                throw new DbInitException("Baza nie zainicjowana");
            }

            // Copies are taken because minusDays changes the object in place and its return value
            // is not used. today stays unchanged.
            DateTimeValue monday = today.copy();
            DateTimeValue sunday = today.copy();

            int dayOfWeek = today.getDayOfWeek();

            // With dayOfWeek 3, monday is moved back two days. Day 1 leaves it at today. sunday
            // stays equal to today, so the range ends at today.
            if (dayOfWeek > 1) {
                monday.minusDays(dayOfWeek - 1);
            }

            conn = dbConnection.connection();

            Shop currentShop = Shop.find(conn, currentStoreId, true, false);
            if (currentShop == null) {
                throw new DbInitException("Brak sklepu o numerze: " + currentStoreId);
            }

            if (currentShop.getWarehouseId() == null) {
                throw new DbInitException("Sklep o numerze: " + currentStoreId + " nie ma przypisanego magazynu");
            }

            // Sums DoZaplaty of active documents with type 21 or 33 for each date in the range.
            // Grouping by Data makes max(Data) that group's date.
            String sql = "select max(Data) as Data, sum(DoZaplaty) as Sprzedaz"
                    + " from Dok "
                    + " where Aktywny = 1 and (TypDok=:dTypDok1 or TypDok=:dTypDok2) and MagId = :dMagId"
                    + " and (Data>=:dDataPocz and Data<=:dDataKon) "
                    + " group by Data";

            ArrayList params = DbUtil.newParams();

            params.add(DbUtil.param("dTypDok1", 33));
            params.add(DbUtil.param("dTypDok2", 21));
            params.add(DbUtil.param("dMagId", currentShop.getWarehouseId()));
            params.add(DbUtil.param("dDataPocz", monday));
            params.add(DbUtil.param("dDataKon", sunday));

            HashMap<String, Money> salesPerDay = new HashMap<>();
            ResultCursor rs = DbUtil.query(conn, sql, params, null, false);

            while (rs.hasNext()) {
                DataRecord rec = rs.current();

                Money sprzedaz = Money.of(rec.getDecimal("Sprzedaz"));
                DateTimeValue date = DateUtils.fromValue(rec.getDate("Data"));

                // Dates are stored by toKey and turned back with DateUtils.parseKey when the
                // output is built.
                salesPerDay.put(date.toKey(), sprzedaz);
            }
            rs.close();

            // pobierz targety
            Money[] targets = new Money[7];
            // Every day starts at zero, so missing or short target lists still produce seven
            // entries.
            for (int i = 0; i < 7; i++) {
                targets[i] = Money.ZERO;
            }

            KontrOpis target = KontrOpis.findByShopAndKind(conn, currentShop.getStoreId().intValue(), AttributeKind.znkoTargetyNaDniTygodnia.getCode(), false);
            if (target != null) {
                // The attribute text is split on ";". Example: "100;200" sets days 1 and 2 and
                // leaves days 3 to 7 at zero. Values past the seventh are ignored. The isEmpty
                // check skips an empty attribute.
                if (!target.getValue().isEmpty()) {
                    String tt[] = target.getValue().split(";");

                    for (int i = 0; (i < tt.length) && (i < targets.length); i++) {
                        targets[i] = Money.of(tt[i]);
                    }
                }
            }

            JsonArray targetsJson = new JsonArray(JsonType.STRUCT);

            for (int i = 0; i < targets.length; i++) {
                ResultMap row = new ResultMap();
                // DzienTygodnia numbers days 1 to 7 from the array position.
                row.put("DzienTygodnia", Integer.valueOf(i + 1));
                row.put("Target", targets[i].toText());
                targetsJson.add(row);
            }

            JsonArray salesJson = new JsonArray(JsonType.STRUCT);
            // As with deliveries, map iteration gives the sales rows in no defined date order.
            Iterator<String> it = salesPerDay.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                Money sprzedaz = salesPerDay.get(key);

                ResultMap row = new ResultMap();
                row.put("Data", DateUtils.parseKey(key).toDbString());
                row.put("Sprzedaz", sprzedaz.toText());
                salesJson.add(row);
            }

            ResultMap results = new ResultMap();
            results.put("Targety", targetsJson);
            results.put("Sprzedaz", salesJson);

            return results;
        } catch (Throwable th) {
            String errMsg = "Blad podczas odczytu sprzedazy i targetow";
            this.logger.log(Level.SEVERE, errMsg, th);
            throw new DbInitException(errMsg, th);
        } finally {
            if (conn != null) {
                conn.close();
            }
        }
    }
}
