/*
 * Maps a row of the Towar table, keyed by TowId, onto TableEntity, with static lookups that return
 * ids and accessors that read or write named columns. checkVersion must run first: it stores in
 * static fields whether the table exists and whether the country-of-origin column is present,
 * state shared by all callers. A product built with the price-change flag stamps ZmianaIstotna
 * when saved. Code lookups search main and additional codes, trying the given codes in order.
 */
package unnamed;

// Towar centrali (tabela Towar).
public class Product extends TableEntity {

    /**
     * Set only by checkVersion; false until it runs.
     */
    private static boolean present = false;

    /**
     * The column check runs only when the table exists; any Throwable while listing columns turns
     * support off instead of failing, and release closes conn in finally either way.
     */
    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("Towar", conn, false);
        try {
            countryOfOrigin = present && DbUtil.getColumnNames(conn, "Towar", false).contains("KrajPochodzeniaId");
        } catch (Throwable e) {
            countryOfOrigin = false;
        } finally {
            if (release) {
                conn.close();
            }
        }
        return present;
    }

    public Product() {
        this(null);
    }

    public Product(DataRecord record) {
        super("Towar", new String[] {"TowId"}, true, record);
    }

    /**
     * Static, so a later checkVersion against another database replaces the value for all callers.
     */
    private static boolean countryOfOrigin = false;

    // czy zapis oznacza istotną zmianę ceny (kolumna ZmianaIstotna)
    private boolean priceChangeFlag = false;

    public static boolean isCountryOfOriginSupported() {
        return countryOfOrigin;
    }

    /**
     * The flag is fixed at construction; only products built here, or by load with true, stamp
     * ZmianaIstotna on save.
     */
    public Product(DataRecord record, boolean priceChangeFlag) {
        this(record);
        this.priceChangeFlag = priceChangeFlag;
    }

    public static Product find(DbConnection conn, int id, boolean close) { return load(conn, id, false, close); }

    /**
     * Returns null when no row matches; find always loads without the price-change flag.
     */
    public static Product load(DbConnection conn, int id, boolean priceChangeFlag, boolean close) {
        DataRecord r = first(conn, "select * from Towar where TowId = :dTowId", close, "dTowId", id);
        return r == null ? null : new Product(r, priceChangeFlag);
    }

    @Override
    public boolean save(boolean update, DbConnection conn, boolean close) {
        // The timestamp is set before super.save so it is written in the same save.
        if (priceChangeFlag) {
            set("ZmianaIstotna", DateUtils.now());
        }
        return super.save(update, conn, close);
    }

    /**
     * column is placed into the SQL text, while value is bound as dWartosc; ordering by TowId
     * makes the lowest id win when several rows share the value.
     */
    private static Integer findBy(DbConnection conn, String column, Object value, boolean close) {
        return firstInt(conn, "select TowId from Towar where " + column + " = :dWartosc order by TowId", "TowId", close, "dWartosc", value);
    }

    /**
     * Both central-id lookups query TowId itself, so they return the given id only when that row
     * exists.
     */
    public static Integer findByCentralId(DbConnection conn, int id, boolean close) {
        return findBy(conn, "TowId", Integer.valueOf(id), close);
    }

    public static Integer findIdByCentralId(DbConnection conn, Integer id, boolean close) {
        return findBy(conn, "TowId", id, close);
    }

    public static Integer findIdByCku(DbConnection conn, String cku, boolean close, boolean activeOnly) {
        return findBy(conn, "CKU", cku, close);
    }

    public static Integer findIdByIndex(DbConnection conn, String index, boolean close, boolean activeOnly, Integer groupId) {
        return findBy(conn, "Skrot", index, close);
    }

    public static Integer findIdByName(DbConnection conn, String name, boolean close, boolean activeOnly, Integer groupId) {
        return findBy(conn, "Nazwa", name, close);
    }

    /** Towar o kodzie podstawowym albo dodatkowym (KodDod). */
    public static Integer findIdByCode(DbConnection conn, String code, boolean close) {
        // Wraps the single code in an array, with activeOnly false and no group.
        ProductMatch m = findByCodes(conn, new String[] {code}, close, false, null);
        return m == null ? null : m.getProductId();
    }

    /** Pierwszy towar, który ma jeden z kodów (kolejność kodów w tablicy decyduje). */
    public static ProductMatch findByCodes(DbConnection conn, String[] codes, boolean close, boolean activeOnly, Integer groupId) {
        // Each query runs with close false, so conn stays open across the loop; it is closed once
        // in finally when close is true, also after an early return on a match. Example: codes
        // {"A","B"} where only B exists gives a match holding B.
        try {
            for (String code : codes) {
                DataRecord r = first(conn, "select TowId from Towar where Kod = :dKod union select TowId from KodDod where Kod = :dKod",
                        false, "dKod", code);
                if (r != null) {
                    return new ProductMatch(r.getInt("TowId"), code);
                }
            }
            return null;
        } finally {
            if (close) {
                conn.close();
            }
        }
    }

    /** Nowy kod wewnętrzny towaru według ustawień grupy kodów. */
    public static String generateCode(DbConnection conn, ProductGroup group) {
        // generateMainCode makes this same call.
        return group.nextCode(conn);
    }

    public static String generateMainCode(DbConnection conn, ProductGroup group) {
        return generateCode(conn, group);
    }

    public static void markChanged(DbConnection conn, int id, boolean close) {
        // Uses the database's CURRENT_TIMESTAMP, not DateUtils.now() as save does for
        // ZmianaIstotna.
        exec(conn, "update Towar set Zmiana = CURRENT_TIMESTAMP where TowId = :dTowId", close, "dTowId", id);
    }

    // pcmrepl.PriceMarkdownHelper
    public Money getRetailPrice() { return moneyOf("CenaDet"); }
    public void setRetailPrice(Money v) { set("CenaDet", v); }
    public Money getRegisterPrice() { return moneyOf("CenaEw"); }
    public void setRegisterPrice(Money v) { set("CenaEw", v); }
    /** Towar sklepu w bazie wielu sklepów (SklepId, SymbolSklepu); towar firmy ich nie ma. */
    public int getShopId() { return intOf("SklepId", 0); }
    public String getShopSymbol() { return textOf("SymbolSklepu"); }
    public Integer getId() { return intOf("TowId"); }
    public void setId(Integer v) { set("TowId", v); }
    /**
     * setCentralId and setExternalId write the same column, so the later call wins.
     */
    public void setCentralId(Integer v) { set("CentrTowId", v); }
    public void setExternalId(Integer v) { set("CentrTowId", v); }
    public String getName() { return textOf("Nazwa"); }
    public String getFullName() { return textOf("NazwaPelna"); }
    /**
     * Reads NazwaPelna, the same column as getFullName.
     */
    public String getShortCodeBase() { return textOf("NazwaPelna"); }
    public void setDescription(String v) { set("Opis", v); }
    public String getMainCode() { return textOf("Kod"); }
    public void setMainCode(String v) { set("Kod", v); }
    public String getCode() { return textOf("Kod"); }
    public void setCode(String v) { set("Kod", v); }
    public Integer getCentralCodeFlag() { return intOf("KodCentralny"); }
    public String getShortCode() { return textOf("Skrot"); }
    /**
     * setShortCode, setShortName and setIndex all write Skrot.
     */
    public void setShortCode(String v) { set("Skrot", v); }
    public void setShortName(String v) { set("Skrot", v); }
    public String getIndex() { return textOf("Skrot"); }
    public void setIndex(String v) { set("Skrot", v); }
    public void setCku(String v) { set("CKU", v); }
    public void setExternalCode(String v) { set("KodObcy", v); }
    public void setCategoryId(Integer v) { set("KatId", v); }
    public void setSubcategoryId(Integer v) { set("PodKatId", v); }
    public void setUnitId(Integer v) { set("JMId", v); }
    public void setAssortmentId(Integer v) { set("AsId", v); }
    public void setManufacturerId(Integer v) { set("ProducentId", v); }
    /**
     * setManufacturerId and setProducerId both write ProducentId.
     */
    public void setProducerId(Integer v) { set("ProducentId", v); }
    public void setSupplierId(Integer v) { set("DostawcaId", v); }
    public void setBrandId(Integer v) { set("MarkaId", v); }
    public void setCountryId(Integer v) { set("KrajPochodzeniaId", v); }
    public void setParentId(Integer v) { set("GlownyTowId", v); }
    public void setCirculationVersion(Integer v) { set("WersjaObiegu", v); }
    public void setMark(Integer v) { set("Znacznik", v); }
    /**
     * setWeighable and setWeighed both write Waga.
     */
    public void setWeighable(int v) { set("Waga", v); }
    public void setWeighed(int v) { set("Waga", v); }
    public void setService(int v) { set("Usluga", v); }
    public void setBlocked(int v) { set("Blokada", v); }
    public void setHidden(int v) { set("Ukryty", v); }
    public void setFractional(int v) { set("Ulamkowy", v); }
    public void setNoDiscount(int v) { set("BezRabatu", v); }
    public void setSerialTracking(int v) { set("NrSeryjny", v); }
    /**
     * setSerialTracking and setSerialTracked both write NrSeryjny.
     */
    public void setSerialTracked(int v) { set("NrSeryjny", v); }
    public void setDeposit(int v) { set("Kaucja", v); }
}
