/*
 * Maps one row of the SklepKontr table, keyed by SklepId and SklepKontrId, onto BaseEntity's field
 * map, including optional columns that some databases lack. loadColumnFlags inspects the table and
 * sets static flags shared by every instance; load then reads an optional column only when its
 * flag is set, so the flags must be filled before instances are built or those fields are left
 * out. Static finders look a contractor up by store together with either the store-side
 * SklepKontrId or the central KontrId, and save writes the map back as an update or an insert.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class StoreContractor extends BaseEntity {
    /**
     * Each flag starts false and is set only by loadColumnFlags; nothing here resets one, so once
     * true it stays true for the life of the class.
     */
    private static boolean hasAcquisitor = false;
    private static boolean hasCommission = false;
    private static boolean hasHouseNumber = false;
    private static boolean hasApartmentNumber = false;
    private static boolean hasMailbox = false;
    private static boolean hasCountryCode = false;
    private static boolean hasPerson = false;
    private String[] keyFields;
    private String tableName;

    public static boolean isCountryCodeEnabled() {
        return hasCountryCode;
    }

    // The columns present in the table decide which optional fields are loaded.
    public static void loadColumnFlags(DbConnection source, boolean suppressErrors) {
        try {
            // Names are matched in lowercase, so a flag is set only when getColumnNames reports
            // the column in that form; a set holding "nrdomu" and "osoba" sets hasHouseNumber and
            // hasPerson and leaves the other five flags as they were.
            HashSet columns = DbUtil.getColumnNames(source, "SklepKontr", false);
            if (columns.contains("akwizytor")) {
                hasAcquisitor = true;
            }

            if (columns.contains("prowizja")) {
                hasCommission = true;
            }

            if (columns.contains("nrdomu")) {
                hasHouseNumber = true;
            }

            if (columns.contains("nrlokalu")) {
                hasApartmentNumber = true;
            }

            if (columns.contains("poczta")) {
                hasMailbox = true;
            }

            if (columns.contains("kodkraju")) {
                hasCountryCode = true;
            }
            if (columns.contains("osoba")) {
                hasPerson = true;
            }
        } catch (DbException e) {
            // A DbException is only printed, so every flag keeps its earlier value; the finally
            // block still closes source when suppressErrors is true.
            e.printStackTrace();
        } finally {
            if (suppressErrors) {
                source.close();
            }

        }

    }

    public static boolean isPersonEnabled() {
        return hasPerson;
    }

    /**
     * Translates a store-side contractor id into the central KontrId stored on the same row.
     * Returns null when no row matches, when KontrId is null, or when a DbException or
     * JsonException occurs, since both are printed rather than rethrown.
     */
    public static Integer findContractorId(DbConnection connection, Integer storeId, Integer storeContractorId, boolean suppressErrors) {
        Integer result = null;
        try {
            StringBuffer statement = new StringBuffer("select KontrId");
            statement.append(" from ").append("SklepKontr");
            statement.append(" where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId");
            ArrayList params = DbUtil.newParamList();
            params.add(DbUtil.param("dSklepId", storeId));
            params.add(DbUtil.param("dSklepKontrId", storeContractorId));
            DataRecord record = DbUtil.queryOne(connection, statement.toString(), params, null, false);
            if (record != null && record.get("KontrId") != null) {
                result = DbValues.toInteger(record.get("KontrId"));
            }
        } catch (DbException e) {
            e.printStackTrace();
        } catch (JsonException e) {
            e.printStackTrace();
        } finally {
            if (suppressErrors) {
                connection.close();
            }

        }

        return result;
    }

    /**
     * Returns the highest SklepKontrId for the store; ids 3, 7 and 12 give 12. The max aggregate
     * yields one row even for a store with no contractors, with maxid null, so the result is then
     * null. A DbException becomes an unchecked RuntimeException tagged with the method name, while
     * a JsonException is printed and null returned.
     */
    public static Integer findMaxContractorId(DbConnection connection, Integer storeId, boolean suppressErrors) {
        Integer result = null;
        try {
            StringBuffer sql = new StringBuffer("select max(SklepKontrId) as maxid");
            sql.append(" from ").append("SklepKontr");
            sql.append(" where SklepId = :dSklepId");
            ArrayList params = DbUtil.newParamList();
            params.add(DbUtil.param("dSklepId", storeId));
            DataRecord record = DbUtil.queryOne(connection, sql.toString(), params, null, false);
            if (record != null && record.get("maxid") != null) {
                result = DbValues.toInteger(record.get("maxid"));
            }
        } catch (DbException e) {
            throw new RuntimeException("[StoreContractor.findMaxContractorId] " + e.getMessage(), e);
        } catch (JsonException e) {
            e.printStackTrace();
        } finally {
            if (suppressErrors) {
                connection.close();
            }

        }

        return result;
    }


    /**
     * Returns null when no row matches. Any Throwable, errors included, is wrapped in an Exception
     * whose message starts with a fixed tag.
     */
    public static StoreContractor findByStoreAndContractor(DbConnection connection, Integer sklepId, Integer sklepKontrId, boolean suppressErrors) throws Exception {
        StoreContractor result = null;
        StringBuffer sql = null;
        DataRecord record = null;
        ArrayList values = null;
        try {
            sql = new StringBuffer("select *");
            sql.append(" from ").append("SklepKontr");
            sql.append(" where SklepId=:dSklepId and SklepKontrId = :dSklepKontrId");
            values = DbUtil.newParamList();
            values.add(DbUtil.param("dSklepId", sklepId));
            values.add(DbUtil.param("dSklepKontrId", sklepKontrId));
            record = DbUtil.queryOne(connection, sql.toString(), values, null, false);
            if (record != null) {
                result = new StoreContractor(record);
            }
        } catch (Throwable e) {
            throw new Exception("[Pcm72SklepKontrahent.wczytajById] " + e.getMessage(), e);
        } finally {
            if (suppressErrors) {
                connection.close();
            }

        }

        return result;
    }


    /**
     * Matches on the central KontrId column instead of SklepKontrId; no match returns null and
     * failures are wrapped as in findByStoreAndContractor.
     */
    public static StoreContractor findByStoreAndKontrId(DbConnection connection, Integer sklepId, Integer kontrId, boolean suppressErrors) throws Exception {
        StoreContractor result = null;
        StringBuffer sql = null;
        DataRecord record = null;
        ArrayList values = null;
        try {
            sql = new StringBuffer("select *");
            sql.append(" from ").append("SklepKontr");
            sql.append(" where SklepId=:dSklepId and KontrId = :dKontrId");
            values = DbUtil.newParamList();
            values.add(DbUtil.param("dSklepId", sklepId));
            values.add(DbUtil.param("dKontrId", kontrId));
            record = DbUtil.queryOne(connection, sql.toString(), values, null, false);
            if (record != null) {
                result = new StoreContractor(record);
            }
        } catch (Throwable e) {
            throw new Exception("[Pcm72SklepKontrahent.wczytajBySklepIdKontrId] " + e.getMessage(), e);
        } finally {
            if (suppressErrors) {
                connection.close();
            }

        }

        return result;
    }

    // te same pola pod nazwami z ReplicationService (SklepKontrId - kontrahent sklepu, KontrId - centrali)
    public static boolean isOsobaAvailable() { return isPersonEnabled(); }
    /**
     * load and find both delegate to findByStoreAndContractor, so the two calls behave
     * identically.
     */
    public static StoreContractor load(DbConnection c, Integer sklepId, Integer sklepKontrId, boolean close) throws Exception { return findByStoreAndContractor(c, sklepId, sklepKontrId, close); }
    public static StoreContractor find(DbConnection c, Integer sklepId, Integer sklepKontrId, boolean close) throws Exception { return findByStoreAndContractor(c, sklepId, sklepKontrId, close); }
    public Integer getShopId() { return getStoreId(); }
    public void setShopId(int sklepId) { setStoreId(sklepId); }
    public Integer getShopContractorId() { return getContractorId(); }
    public void setShopContractorId(int sklepKontrId) { setContractorId(sklepKontrId); }
    public Integer getStoreContractorId() { return getContractorId(); }
    public Integer getLocalContractorId() { return getContractorId(); }
    /**
     * These aliases read other columns than their names suggest: getKind returns Dostawca,
     * getStatus returns Producent, getPostalCode returns Kod and getCentralId returns
     * CentrKontrId.
     */
    public Integer getKind() { return getSupplier(); }
    public Integer getStatus() { return getProducer(); }
    public String getPostalCode() { return getCode(); }
    public Integer getCentralId() { return getCentrContractorId(); }

    /** Stały klient (kolumna Staly). */
    public Integer getStableFlag() {
        return getInteger("Staly");
    }

    /** Osoba fizyczna: 1 (kolumna Osoba). */
    public Integer getType() {
        return getInteger("Osoba");
    }

    public DataRecord getRecord() {
        return super.getRecord(false);
    }

    /**
     * Both constructors set the key columns and table name before load, because save reads them
     * later.
     */
    public StoreContractor() {
        this.keyFields = new String[]{"SklepId", "SklepKontrId"};
        this.tableName = "SklepKontr";
        this.load(new ResultMap());
    }

    public StoreContractor(DataRecord objJSON) {
        this.keyFields = new String[]{"SklepId", "SklepKontrId"};
        this.tableName = "SklepKontr";
        this.load(objJSON);
    }

    public void setStoreId(int sklepId) {
        this.setValue("SklepId", sklepId);
    }

    public Integer getStoreId() {
        return this.getInteger("SklepId");
    }

    public void setContractorId(int sklepKontrId) {
        this.setValue("SklepKontrId", sklepKontrId);
    }

    public Integer getContractorId() {
        return this.getInteger("SklepKontrId");
    }

    public Integer getActive() {
        return this.getInteger("Aktywny");
    }

    public Integer getCentrContractorId() {
        return this.getInteger("CentrKontrId");
    }

    public Integer getSupplier() {
        return this.getInteger("Dostawca");
    }

    public String getCode(){
        return getString("Kod");
    }
    public String getCardCode(){
        return getString("KodKarty");
    }

    public Integer getKontrId() {
        return getInteger("KontrId");
    }
    public String getCity() {
        return getString("Miasto");
    }
    public String getName() {
        return getString("Nazwa");
    }
    public String getNip() {
        return getString("Nip");
    }

    public Integer getProducer() {
        return getInteger("Producent");
    }

    public String getStreet() {
        return getString("Ulica");
    }



    public void setBank(String bank) {
        this.setValue("Bank", bank);
    }

    public void setEmail(String email) {
        this.setValue("EMail", email);
    }

    public void setFax(String fax) {
        this.setValue("Fax", fax);
    }

    public void setCode(String kod) {
        this.setValue("Kod", kod);
    }

    public void setAccount(String konto) {
        this.setValue("Konto", konto);
    }

    public void setKontrId(Integer kontrId) {
        this.setValue("KontrId", kontrId);
    }
    public void setCity(String miasto) {
        this.setValue("Miasto", miasto);
    }

    public void setPaymentName1(String naPrzelewie1) {
        this.setValue("NaPrzelewie1", naPrzelewie1);
    }
    public void setPaymentName2(String naPrzelewie2) {
        this.setValue("NaPrzelewie2", naPrzelewie2);
    }
    public void setName(String nazwa) {
        this.setValue("Nazwa", nazwa);
    }
    public void setNip(String nip) {
        this.setValue("Nip", nip);
    }

    public void setShortName(String skrot) {
        this.setValue("Skrot", skrot);
    }

    public void setPhone(String telefon) {
        this.setValue("Telefon", telefon);
    }
    public void setStreet(String ulica) {
        this.setValue("Ulica", ulica);
    }

    /**
     * Resets the map and loads the fixed columns with their types, then adds each optional column
     * whose static flag is set; with all flags false the map holds only the fixed columns.
     * finishLoad runs last.
     */
    private void load(DataRecord objRecord) {
        this.data = new HashMap<String, StringBuffer>();
        this.loadField("SklepId", objRecord);
        this.loadField("SklepKontrId", objRecord);
        this.loadField("KontrId", objRecord);
        this.loadString("Nazwa", objRecord);
        this.loadString("NaPrzelewie1", objRecord);
        this.loadString("NaPrzelewie2", objRecord);
        this.loadString("Skrot", objRecord);
        this.loadString("Ulica", objRecord);
        this.loadString("Kod", objRecord);
        this.loadString("Miasto", objRecord);
        this.loadString("Telefon", objRecord);
        this.loadString("Fax", objRecord);
        this.loadString("EMail", objRecord);
        this.loadString("Bank", objRecord);
        this.loadString("Konto", objRecord);
        this.loadString("Nip", objRecord);
        this.loadField("Staly", objRecord);
        this.loadField("Dostawca", objRecord);
        this.loadDecimal("RabatDost", objRecord);
        this.loadField("FormaPlatDost", objRecord);
        this.loadField("TermPlatDost", objRecord);
        this.loadField("CzasRealZam", objRecord);
        this.loadField("Producent", objRecord);
        this.loadField("Odbiorca", objRecord);
        this.loadDecimal("RabatOdb", objRecord);
        this.loadField("FormaPlatOdb", objRecord);
        this.loadField("TermPlatOdb", objRecord);
        this.loadDecimal("MaxKredyt", objRecord);
        this.loadField("MaxPoTermPlat", objRecord);
        this.loadString("KodKarty", objRecord);
        this.loadField("KartaAktywna", objRecord);
        // TermWaznKarty is the only fixed column here loaded with loadDateNullable rather than
        // loadDate.
        this.loadDateNullable("TermWaznKarty", objRecord);
        this.loadField("PoziomRabatu", objRecord);
        this.loadString("NrAnalityki", objRecord);
        this.loadString("KodKontr", objRecord);
        this.loadField("ZakPracChron", objRecord);
        this.loadField("Aktywny", objRecord);
        this.loadString("Rezerwa1", objRecord);
        this.loadString("Rezerwa2", objRecord);
        this.loadField("CentrKontrId", objRecord);
        this.loadDate("Zmiana", objRecord);
        this.loadString("IndeksCentr", objRecord);
        // Optional columns follow the static flags: Prowizja is loaded as a decimal, Osoba as a
        // plain field, the rest as strings.
        if (hasAcquisitor) {
            this.loadString("Akwizytor", objRecord);
        }

        if (hasCommission) {
            this.loadDecimal("Prowizja", objRecord);
        }

        if (hasCountryCode) {
            this.loadString("KodKraju", objRecord);
        }

        if (hasHouseNumber) {
            this.loadString("NrDomu", objRecord);
        }

        if (hasApartmentNumber) {
            this.loadString("NrLokalu", objRecord);
        }

        if (hasMailbox) {
            this.loadString("Poczta", objRecord);
        }
        if (hasPerson) {
            this.loadField("Osoba", objRecord);
        }
        super.finishLoad();
    }

    /**
     * Writes the map back with Zmiana as the change field. With existing false it always inserts;
     * with existing true it looks up the key pair, updating when the row is found and inserting
     * otherwise. afterSave runs only after a write that did not throw.
     */
    public void save(boolean existing, DbConnection connection, boolean suppressErrors) throws DbException {
        try {
            String[] changeFields = new String[]{"Zmiana"};
            ArrayList keyFieldValuesList;
            if (existing) {
                keyFieldValuesList = this.buildParams(true);
                String existingIdSql = "select SklepKontrId from " + this.tableName + " where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId";
                boolean skipSave = false;
                // This lookup runs even when SklepKontrId is null; skipSave true means a row was
                // found and selects the update.
                if (DbUtil.queryOne(connection, existingIdSql, keyFieldValuesList, null, false) != null) {
                    skipSave = true;
                }

                if (skipSave) {
                    String sql = this.buildUpdate(true, this.tableName, this.keyFields, changeFields);
                    DbUtil.execute(connection, sql, keyFieldValuesList, "", false);
                } else {
                    // The insert is built from the table name and change fields only, and its
                    // parameters are rebuilt with buildParams(false) to replace the key-only list.
                    String sql = this.buildInsert(this.tableName, changeFields);
                    keyFieldValuesList = this.buildParams(false);
                    DbUtil.execute(connection, sql, keyFieldValuesList, "", false);
                }
            } else {
                String sql = this.buildInsert(this.tableName, changeFields);
                keyFieldValuesList = this.buildParams(false);
                DbUtil.execute(connection, sql, keyFieldValuesList, "", false);
            }

            this.afterSave();
        } finally {
            if (suppressErrors) {
                connection.close();
            }

        }

    }

    @Override
    public Object clone() {
        // Starts from an instance loaded with an empty record, then copyInto fills its map from
        // this object's values.
        StoreContractor cloned = new StoreContractor();
        super.copyInto(cloned.data);
        return cloned;
    }
}
