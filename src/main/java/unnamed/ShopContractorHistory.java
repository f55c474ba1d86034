/*
 * Maps SklepHistoriaKontrahenta rows, which hold a contractor's name, address, contact, bank and
 * tax identifiers for a shop under the SklepHKId key. The table name and the key and change column
 * lists are static. loadMetadata, the lookup query and the SQL builders all read them. populate
 * reads every column from a record, setters change the values map, and save probes for the key
 * pair to choose between update and insert. KodKraju, NazwaKraju, RodzajPodmiotu and WazneOd are
 * loaded but have no setters here, so they change only when a new record is loaded.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

public class ShopContractorHistory extends BaseEntity implements Cloneable {

    private static boolean loaded = false;
    /**
     * Static, unlike the instance arrays in the sibling classes, so one copy serves every instance
     * and the static loadMetadata.
     */
    private static String[] keyFields = {"SklepId", "SklepHKId"};
    private static String[] changeFields = {"Zmiana"};
    private static String tableName = "SklepHistoriaKontrahenta";

    public static boolean isLoaded()
    {
        return loaded;
    }

    /**
     * There is no catch block, so whatever tableExists throws reaches the caller, after the
     * connection is released if requested. The false argument stops DbUtil from releasing it
     * first.
     */
    public static void loadMetadata(DbConnection dbConnection, boolean releaseOnExit) {
        try {
            loaded = DbUtil.tableExists(tableName, dbConnection, false);
        }
        finally {
            if (releaseOnExit)
                dbConnection.release();
        }
    }
    
    public ShopContractorHistory()
    {
        super();
        this.populate(new ResultMap());
    }
    
    public ShopContractorHistory(DataRecord record)
    {
        this.populate(record);
    }
    
    public void setShopId(Integer value) {
        setIntValue("SklepId", value);
    }

    public Integer getShopId() {
        return getIntValue("SklepId");
    }

    public void setShopHKId(Integer value) {
        setIntValue("SklepHKId", value);
    }

    public Integer getShopHKId() {
        return getIntValue("SklepHKId");
    }

    public void setContractorId(Integer value) {
        setIntValue("SklepKontrId", value);
    }

    public Integer getContractorId() {
        return getIntValue("SklepKontrId");
    }

    public void setName(String value) {
        setStringValue("Nazwa", value);
    }

    public void setFirstName(String value) { 
        setStringValue("Imie", value); 
    }
    
    public void setLastName(String value) { 
        setStringValue("Nazwisko", value); 
    }    
    
    public void setStreet(String value) { 
        setStringValue("Ulica", value); 
    }
    
    public void setHouseNumber(String value) { 
        setStringValue("NrDomu", value); 
    }
    
    public void setApartmentNumber(String value) { 
        setStringValue("NrLokalu", value); 
    }
    
    public void setPostalCode(String value) { 
        setStringValue("Kod", value); 
    }
    
    public void setPostOffice(String value) { 
        setStringValue("Poczta", value); 
    }

    public void setCity(String value) {
        setStringValue("Miasto", value); 
    }

    public void setMunicipality(String value) { 
        setStringValue("Gmina", value); 
    }
    
    public void setCounty(String value) { 
        setStringValue("Powiat", value); 
    }
    
    public void setVoivodeship(String value) { 
        setStringValue("Wojewodztwo", value); 
    }    
    
    public void setEmail(String value) { 
        setStringValue("EMail", value); 
    }
    public void setPhone(String value) { 
        setStringValue("Telefon", value); 
    }
    public void setFax(String value) { 
        setStringValue("Fax", value); 
    }    
    
    
    public void setBank(String value) { 
        setStringValue("Bank", value); 
    }

    public void setAccount(String value) { 
        setStringValue("Konto", value); 
    }
    
    public void setTaxId(String value) { 
        setStringValue("NIP", value); 
    }
    public void setBdoNumber(String value) { 
        setStringValue("NumerBDO", value); 
    }
    public void setEoriNumber(String value) { 
        setStringValue("NumerEORI", value); 
    }
    public void setGln(String value) { 
        setStringValue("GLN", value); 
    }
    
    
    // te same pola pod nazwami z ReplicationService
    public static boolean isAvailable() { return isLoaded(); }
    /**
     * These aliases read and write the same SklepKontrId and SklepHKId values as the contractor
     * and history id accessors above.
     */
    public void setShopContractorId(Integer v) { setContractorId(v); }
    public Integer getShopContractorId() { return getContractorId(); }
    public void setHistoryId(Integer v) { setShopHKId(v); }
    public Integer getHistoryId() { return getShopHKId(); }

    private void populate(DataRecord record)
    {
        values = new HashMap();
        this.loadInt("SklepId", record);
        this.loadInt("SklepHKId", record);
        this.loadInt("SklepKontrId", record);
        // Text columns and RodzajPodmiotu are loaded with the flag set to true, and the WazneOd
        // and Zmiana dates with false.
        this.loadStringFlag("Nazwa", record, true);
        this.loadStringFlag("Imie", record, true);
        this.loadStringFlag("Nazwisko", record, true);
        this.loadStringFlag("Ulica", record, true);
        this.loadStringFlag("NrDomu", record, true);
        this.loadStringFlag("NrLokalu", record, true);
        this.loadStringFlag("Kod", record, true);
        this.loadStringFlag("Poczta", record, true);
        this.loadStringFlag("Miasto", record, true);
        this.loadStringFlag("Gmina", record, true);
        this.loadStringFlag("Powiat", record, true);
        this.loadStringFlag("Wojewodztwo", record, true);
        this.loadStringFlag("KodKraju", record, true);
        this.loadStringFlag("NazwaKraju", record, true);
        this.loadStringFlag("EMail", record, true);
        this.loadStringFlag("Telefon", record, true);
        this.loadStringFlag("Fax", record, true);
        this.loadStringFlag("Bank", record, true);
        this.loadStringFlag("Konto", record, true);
        this.loadStringFlag("NIP", record, true);
        this.loadStringFlag("NumerBDO", record, true);
        this.loadStringFlag("NumerEORI", record, true);
        this.loadStringFlag("GLN", record, true);
        this.loadIntFlag("RodzajPodmiotu", record, true);
        this.loadDateFlag("WazneOd", record, false);
        this.loadDateFlag("Zmiana", record, false);
        super.finishLoad();
    }
    
    
    // Updates the row when it already exists, otherwise inserts it
    public void save(boolean create, DbConnection dbConnection, boolean releaseOnExit)
            throws DbException {
        try {
            if (create) {
                // The lookup binds buildParams(true) rather than key-only parameters, and the
                // update then reuses this same list.
                ArrayList params = buildParams(true);
                String findStmt = "select SklepHKId from " + tableName + " "
                        + "where SklepId = :dSklepId and SklepHKId = :dSklepHKId";

                boolean exists = false;
                // Without a history id no lookup is made and the record is inserted.
                if (getShopHKId() != null) {
                    DataRecord record = DbUtil.queryRecord(dbConnection, findStmt, params, null, false);
                    exists = record != null;
                }
                
                if (exists) {
                    String sql = buildUpdateSql(true, tableName, keyFields, changeFields);
                    DbUtil.execute(dbConnection, sql, params, "", false);
                } else {
                    String sql = buildInsertSql(tableName, changeFields, keyFields);
                    // The insert binds a fresh full list from buildParams(false).
                    params = buildParams(false);
                    DbUtil.execute(dbConnection, sql, params, "", false);
                }
            } else {
                String sql = buildInsertSql(tableName, changeFields, keyFields);
                ArrayList params = buildParams(false);
                DbUtil.execute(dbConnection, sql, params, "", false);
            }

            // Runs only when the write did not throw; the connection release in finally happens
            // either way.
            afterSave();
        }
        finally {
            if (releaseOnExit)
                dbConnection.release();
        }
    }
    
    
    @Override
    public Object clone()
    {
        // The no-argument constructor gives an empty instance, and then this instance's values are
        // copied into its map.
        ShopContractorHistory bean = new ShopContractorHistory();
        super.copyValuesTo(bean.values);
        return bean;
    }
}
