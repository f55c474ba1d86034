/*
 * Maps rows of the HistoriaKontrahenta table onto a BaseEntity value map, with one typed getter
 * and setter per column. The main path is syncCustomer: it finds the newest stored row for a
 * customer, or saves a baseline row built from the history-source records if there is none. It
 * then builds an entry from the current customer data and saves that entry only when
 * compareRecords finds a difference. findChangedSince reads rows in HKId order for incremental
 * transfer. Every method that takes a connection closes it only when closeConnection is true, and
 * the nested calls pass false so the caller's connection stays open.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

import pl.com.galnolix.pcm72.pcmrepl.ZnkoFieldSet;

public class CustomerHistory extends BaseEntity implements Cloneable {

    /**
     * Shared by all callers and set only by checkTableExists. It stays false until a check
     * succeeds, and it keeps its last value if a later check throws before the assignment.
     */
    private static boolean tableExists = false;
    /**
     * The key and change column lists that save passes to buildUpdateSql and buildInsertSql. HKId
     * is the identity column, which is filled in after an insert.
     */
    private static String[] keyFields = new String[] { "HKId" };
    private static String[] changeFields = new String[] { "Zmiana" };
    private static String tableName = "HistoriaKontrahenta";

    public static boolean isTableAvailable() {
        return tableExists;
    }
    public static boolean isSupported() { return isTableAvailable(); }
    /**
     * Alias that forwards to syncCustomer with the same arguments in the same order, so it behaves
     * exactly like that method.
     */
    public static CustomerHistory recordChange(DbConnection c, Kontrahent kh, ZnkoFieldSet fh, Kontrahent k, ZnkoFieldSet fk, boolean cl) throws Exception { return syncCustomer(c, kh, fh, k, fk, cl); }

    /**
     * Refreshes the shared tableExists flag. The finally block closes the connection, when
     * closeConnection is set, even if the table check throws.
     */
    public static void checkTableExists(DbConnection conn, boolean closeConnection) {
        try {
            tableExists = DbUtil.tableExists(tableName, conn, false);
        } finally {
            if (closeConnection) conn.close();
        }
    }

    /**
     * Two-step lookup: the first query reads only the highest HKId for the customer, and
     * findByHistoryId then loads the full row on the same connection. Returns null when no row
     * matches. Any failure is rethrown as a plain Exception that keeps the original as its cause.
     */
    public static CustomerHistory findLatestByCustomer(DbConnection conn, Integer customerId, boolean closeConnection) throws Exception {
        CustomerHistory entry = null;

        try {

            // The default statement uses TOP; MySQL and PostgreSQL get the equivalent LIMIT 1 form
            // instead.
            String sql = "select top 1 * from HistoriaKontrahenta where KontrId = :dKontrId order by HKId desc";
            if (conn.getDbType() == DbType.MYSQL ||
                    conn.getDbType() == DbType.POSTGRESQL) {
                sql = "select * from HistoriaKontrahenta where KontrId = :dKontrId order by HKId desc limit 1";
            }
            // In SQL, "= :dKontrId" with a null value matches no row, so a null id switches to an
            // IS NULL query, and no parameter is bound below.
            if (customerId == null) {
                sql = "select top 1 * from HistoriaKontrahenta where KontrId is null order by HKId desc";
                if (conn.getDbType() == DbType.MYSQL ||
                        conn.getDbType() == DbType.POSTGRESQL) {
                    sql = "select * from HistoriaKontrahenta where KontrId is null order by HKId desc limit 1";
                }
            }
            ArrayList params = DbUtil.newParams();
            if (customerId != null) {
                params.add(DbUtil.param("dKontrId", customerId));
            }
            // The descending order makes the newest row come first. For example, rows with HKId 3,
            // 7 and 5 give 7.
            DataRecord row = DbUtil.querySingleRow(conn, sql, params, null, false);
            Integer historyId = null;
            if (row != null) {
                historyId = DbValues.toInteger(row.getValue("HKId"));
            }
            // Returning inside the try still runs the finally block, so the connection is closed
            // when that was requested.
            if (historyId == null) {
                return null;
            }
            entry = findByHistoryId(conn, historyId, false);
        } catch (Throwable th) {
            throw new Exception(th.getMessage(), th);
        } finally {
            if (closeConnection) conn.close();
        }

        return entry;
    }

    /**
     * Builds an unsaved entry without an HKId, so a later save inserts it. resetFields runs first,
     * so every text column starts as an empty string and RodzajPodmiotu starts as 0. A null from
     * the field set therefore leaves that default in place, while the customer getters are copied
     * as they return. Country code and name stay empty when countryInfo is null.
     */
    public static CustomerHistory fromSourceRecords(Kontrahent customer, ZnkoFieldSet fields, CountryInfo countryInfo) {
        CustomerHistory entry = new CustomerHistory();
        entry.resetFields();

        entry.setCustomerId(customer.getId());
        entry.setName(customer.getName());

        if (fields.getFirstName() != null)
            entry.setFirstName(fields.getFirstName());
        if (fields.getLastName() != null)
            entry.setLastName(fields.getLastName());
        entry.setStreet(customer.getStreet());
        entry.setHouseNumber(customer.getHouseNumber());
        entry.setApartmentNumber(customer.getApartmentNumber());
        entry.setPostalCode(customer.getPostalCode());
        entry.setPostOffice(customer.getPostOffice());
        entry.setCity(customer.getCity());
        if (fields.getCommune() != null)
            entry.setCommune(fields.getCommune());
        if (fields.getCounty() != null)
            entry.setCounty(fields.getCounty());
        if (fields.getVoivodeship() != null)
            entry.setVoivodeship(fields.getVoivodeship());
        if (countryInfo != null) {
            entry.setCountryCode(countryInfo.getCode());
            entry.setCountryName(countryInfo.getName());
        }
        entry.setEmail(customer.getEmail());
        entry.setPhone(customer.getPhone());
        entry.setFax(customer.getFax());
        entry.setBank(customer.getBank());
        entry.setAccount(customer.getAccount());
        entry.setTaxId(customer.getNip());
        if (fields.getBdoNumber() != null)
            entry.setBdoNumber(fields.getBdoNumber());
        if (fields.getEoriNumber() != null)
            entry.setEoriNumber(fields.getEoriNumber());
        if (fields.getGln() != null)
            entry.setGln(fields.getGln());
        // A non-numeric entity type, for example "A", makes parseInt throw. The catch then leaves
        // RodzajPodmiotu at the 0 set by resetFields.
        try {
        if (fields.getEntityType() != null)
            entry.setEntityType(Integer.parseInt(fields.getEntityType()));
        } catch (Throwable th) {}

        return entry;
    }

    /**
     * Returns true only when every compared column matches through BaseEntity.valuesEqual; the
     * first difference returns false. Differing customer ids count as a caller error and throw
     * instead of returning false. HKId, WazneOd and Zmiana are not compared, so entries that
     * differ only in those columns count as equal.
     */
    public static boolean compareRecords(CustomerHistory entry1, CustomerHistory entry2) throws Exception {
        if (!BaseEntity.valuesEqual(entry1.getCustomerId(), entry2.getCustomerId()))
            throw new Exception("KontrId nie jest zgodne");

        if (!BaseEntity.valuesEqual(entry1.getName(), entry2.getName())) return false;
        if (!BaseEntity.valuesEqual(entry1.getFirstName(), entry2.getFirstName())) return false;
        if (!BaseEntity.valuesEqual(entry1.getLastName(), entry2.getLastName())) return false;
        if (!BaseEntity.valuesEqual(entry1.getStreet(), entry2.getStreet())) return false;
        if (!BaseEntity.valuesEqual(entry1.getName(), entry2.getName())) return false;
        if (!BaseEntity.valuesEqual(entry1.getHouseNumber(), entry2.getHouseNumber())) return false;
        if (!BaseEntity.valuesEqual(entry1.getApartmentNumber(), entry2.getApartmentNumber())) return false;
        if (!BaseEntity.valuesEqual(entry1.getPostalCode(), entry2.getPostalCode())) return false;
        if (!BaseEntity.valuesEqual(entry1.getPostOffice(), entry2.getPostOffice())) return false;
        if (!BaseEntity.valuesEqual(entry1.getCity(), entry2.getCity())) return false;
        if (!BaseEntity.valuesEqual(entry1.getCommune(), entry2.getCommune())) return false;
        if (!BaseEntity.valuesEqual(entry1.getCounty(), entry2.getCounty())) return false;
        if (!BaseEntity.valuesEqual(entry1.getVoivodeship(), entry2.getVoivodeship())) return false;
        if (!BaseEntity.valuesEqual(entry1.getCountryCode(), entry2.getCountryCode())) return false;
        if (!BaseEntity.valuesEqual(entry1.getCountryName(), entry2.getCountryName())) return false;
        if (!BaseEntity.valuesEqual(entry1.getEmail(), entry2.getEmail())) return false;
        if (!BaseEntity.valuesEqual(entry1.getPhone(), entry2.getPhone())) return false;
        if (!BaseEntity.valuesEqual(entry1.getFax(), entry2.getFax())) return false;
        if (!BaseEntity.valuesEqual(entry1.getBank(), entry2.getBank())) return false;
        if (!BaseEntity.valuesEqual(entry1.getAccount(), entry2.getAccount())) return false;
        if (!BaseEntity.valuesEqual(entry1.getTaxId(), entry2.getTaxId())) return false;
        if (!BaseEntity.valuesEqual(entry1.getBdoNumber(), entry2.getBdoNumber())) return false;
        if (!BaseEntity.valuesEqual(entry1.getEoriNumber(), entry2.getEoriNumber())) return false;
        if (!BaseEntity.valuesEqual(entry1.getGln(), entry2.getGln())) return false;
        if (!BaseEntity.valuesEqual(entry1.getEntityType(), entry2.getEntityType())) return false;

        return true;
    }

    /**
     * Sets every text column to an empty string and the entity type to 0. HKId, KontrId, WazneOd
     * and Zmiana are left as they were.
     */
    public void resetFields() {
        setName("");
        setFirstName("");
        setLastName("");
        setStreet("");
        setHouseNumber("");
        setApartmentNumber("");
        setPostalCode("");
        setPostOffice("");
        setCity("");
        setCommune("");
        setCounty("");
        setVoivodeship("");
        setCountryCode("");
        setCountryName("");
        setEmail("");
        setPhone("");
        setFax("");
        setBank("");
        setAccount("");
        setTaxId("");
        setBdoNumber("");
        setEoriNumber("");
        setGln("");
        setEntityType(0);
    }

    /**
     * Writes a new history row only when the customer's current data differs from the latest
     * stored row. If the customer has no history yet, it first saves a baseline built from
     * knHistoria and fsHistoria, so the comparison has a row to compare against. All lookups and
     * saves share conn with closeConnection false, and the connection is closed once at the end if
     * requested. Failures are rethrown as Exception with the cause kept.
     */
    public static CustomerHistory syncCustomer(DbConnection conn, Kontrahent knHistoria, ZnkoFieldSet fsHistoria, Kontrahent kontrahent, ZnkoFieldSet fsKontrahent, boolean closeConnection) throws Exception {
        CustomerHistory entry = null;

        try {
            // The lookup uses the current customer's id, while the baseline below takes its id
            // from knHistoria. Both must carry the same id, or compareRecords throws.
            CustomerHistory lastEntry = CustomerHistory.findLatestByCustomer(conn, kontrahent.getId(), false);
            if (lastEntry == null) {
                CountryInfo ci = null;
                if (knHistoria.getCountryId() != null) {
                    ci = CountryInfo.findById(conn, knHistoria.getCountryId(), false);
                }
                lastEntry = CustomerHistory.fromSourceRecords(knHistoria, fsHistoria, ci);
                // The baseline gets a fixed early ValidFrom date instead of the current time that
                // real changes receive below.
                lastEntry.setValidFrom(DateUtils.date(1899, 12, 30));
                // HKId is still null here, so save skips the existence query and inserts the row;
                // the returned identity then becomes the baseline's HKId.
                lastEntry.save(true, conn, false);
            }
            CountryInfo ci = null;
            if (kontrahent.getCountryId() != null) {
                ci = CountryInfo.findById(conn, kontrahent.getCountryId(), false);
            }
            CustomerHistory newEntry = CustomerHistory.fromSourceRecords(kontrahent, fsKontrahent, ci);
            // For example, saving an unchanged customer finds every column equal and writes no new
            // row.
            boolean equals = CustomerHistory.compareRecords(lastEntry, newEntry);
            if (!equals) {
                newEntry.setValidFrom(DateUtils.now());
                newEntry.save(true, conn, false);
            }
        } catch (Throwable th) {
            throw new Exception(th.getMessage(), th);
        } finally {
            if (closeConnection) conn.close();
        }

        return entry;
    }

    /**
     * Returns up to maxRecords entries whose Zmiana is later than since and whose HKId is greater
     * than afterId, in ascending HKId order. A caller can page through the rows by passing the
     * last returned HKId as afterId on the next call. With satelliteStoresOnly, a row is kept only
     * when its KontrId is null or matches a Sklep.SklepId.
     */
    public static ArrayList findChangedSince(DbConnection conn, DateTimeValue since, int afterId, boolean satelliteStoresOnly, int maxRecords, boolean closeConnection) throws Exception {
        ArrayList l = new ArrayList();

        try {

            // maxRecords goes into the SQL text through %d. For example, 50 yields "select top 50"
            // here, or "limit 50" in the MySQL and PostgreSQL form.
            String sql = String.format("select top %d * from HistoriaKontrahenta where Zmiana > :dZmiana and HKId > :dLastId order by HKId", maxRecords);
            if (conn.getDbType() == DbType.MYSQL ||
                    conn.getDbType() == DbType.POSTGRESQL) {
                sql = String.format("select * from HistoriaKontrahenta where Zmiana > :dZmiana and HKId > :dLastId order by HKId limit %d", maxRecords);
            }
            // This replaces the statement chosen above, again with a TOP or LIMIT variant chosen
            // by database type.
            if (satelliteStoresOnly) {
                sql = String.format("select top %d * from HistoriaKontrahenta where Zmiana > :dZmiana and HKId > :dLastId and (KontrId is null or exists(select 1 from Sklep where Sklep.SklepId = HistoriaKontrahenta.KontrId)) order by HKId", maxRecords);
                if (conn.getDbType() == DbType.MYSQL ||
                conn.getDbType() == DbType.POSTGRESQL) {
                sql = String.format("select * from HistoriaKontrahenta where Zmiana > :dZmiana and HKId > :dLastId and (KontrId is null or exists(select 1 from Sklep where Sklep.SklepId = HistoriaKontrahenta.KontrId)) order by HKId limit %d", maxRecords);
                    }
            }
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dZmiana", since));
            params.add(DbUtil.param("dLastId", afterId));
            ResultCursor c = DbUtil.openCursor(conn, sql, params, (QueryOptions)null, false);

            // Each row becomes its own entry, in the cursor's HKId order.
            while (c.next()) {
                DataRecord row = c.getRow();
                CustomerHistory entry = new CustomerHistory(row);
                l.add(entry);
            }
            c.close();
        } catch (Throwable th) {
            throw new Exception(th.getMessage(), th);
        } finally {
            if (closeConnection) conn.close();
        }

        return l;
    }

    /**
     * Running fillFromRow on an empty ResultMap still creates the value map and stores the
     * original values before any setter is called.
     */
    public CustomerHistory() {
        ResultMap row = new ResultMap();
        fillFromRow(row);
    }

    public CustomerHistory(DataRecord row) {
        fillFromRow(row);
    }

    /**
     * Set Integer field HistoriaKontrahenta.HKId value.
     */
    public void setHistoryId(Integer data) {
        setIntegerValue("HKId", data);
    }

    /**
     * Get Integer field HistoriaKontrahenta.HKId value.
     */
    public Integer getHistoryId() {
        return getIntegerValue("HKId");
    }

    /**
     * Set Integer field HistoriaKontrahenta.KontrId value.
     */
    public void setCustomerId(Integer data) {
        setIntegerValue("KontrId", data);
    }

    /**
     * Get Integer field HistoriaKontrahenta.KontrId value.
     */
    public Integer getCustomerId() {
        return getIntegerValue("KontrId");
    }

    /**
     * Set String field HistoriaKontrahenta.Nazwa value.
     */
    public void setName(String data) {
        setStringValue("Nazwa", data);
    }

    /**
     * Get String field HistoriaKontrahenta.Nazwa value.
     */
    public String getName() {
        return getStringValue("Nazwa");
    }

    /**
     * Set String field HistoriaKontrahenta.Imie value.
     */
    public void setFirstName(String data) {
        setStringValue("Imie", data);
    }

    /**
     * Get String field HistoriaKontrahenta.Imie value.
     */
    public String getFirstName() {
        return getStringValue("Imie");
    }

    /**
     * Set String field HistoriaKontrahenta.Nazwisko value.
     */
    public void setLastName(String data) {
        setStringValue("Nazwisko", data);
    }

    /**
     * Get String field HistoriaKontrahenta.Nazwisko value.
     */
    public String getLastName() {
        return getStringValue("Nazwisko");
    }

    /**
     * Set String field HistoriaKontrahenta.Ulica value.
     */
    public void setStreet(String data) {
        setStringValue("Ulica", data);
    }

    /**
     * Get String field HistoriaKontrahenta.Ulica value.
     */
    public String getStreet() {
        return getStringValue("Ulica");
    }

    /**
     * Set String field HistoriaKontrahenta.NrDomu value.
     */
    public void setHouseNumber(String data) {
        setStringValue("NrDomu", data);
    }

    /**
     * Get String field HistoriaKontrahenta.NrDomu value.
     */
    public String getHouseNumber() {
        return getStringValue("NrDomu");
    }

    /**
     * Set String field HistoriaKontrahenta.NrLokalu value.
     */
    public void setApartmentNumber(String data) {
        setStringValue("NrLokalu", data);
    }

    /**
     * Get String field HistoriaKontrahenta.NrLokalu value.
     */
    public String getApartmentNumber() {
        return getStringValue("NrLokalu");
    }

    /**
     * Set String field HistoriaKontrahenta.Kod value.
     */
    public void setPostalCode(String data) {
        setStringValue("Kod", data);
    }

    /**
     * Get String field HistoriaKontrahenta.Kod value.
     */
    public String getPostalCode() {
        return getStringValue("Kod");
    }

    /**
     * Set String field HistoriaKontrahenta.Poczta value.
     */
    public void setPostOffice(String data) {
        setStringValue("Poczta", data);
    }

    /**
     * Get String field HistoriaKontrahenta.Poczta value.
     */
    public String getPostOffice() {
        return getStringValue("Poczta");
    }

    /**
     * Set String field HistoriaKontrahenta.Miasto value.
     */
    public void setCity(String data) {
        setStringValue("Miasto", data);
    }

    /**
     * Get String field HistoriaKontrahenta.Miasto value.
     */
    public String getCity() {
        return getStringValue("Miasto");
    }

    /**
     * Set String field HistoriaKontrahenta.Gmina value.
     */
    public void setCommune(String data) {
        setStringValue("Gmina", data);
    }

    /**
     * Get String field HistoriaKontrahenta.Gmina value.
     */
    public String getCommune() {
        return getStringValue("Gmina");
    }

    /**
     * Set String field HistoriaKontrahenta.Powiat value.
     */
    public void setCounty(String data) {
        setStringValue("Powiat", data);
    }

    /**
     * Get String field HistoriaKontrahenta.Powiat value.
     */
    public String getCounty() {
        return getStringValue("Powiat");
    }

    /**
     * Set String field HistoriaKontrahenta.Wojewodztwo value.
     */
    public void setVoivodeship(String data) {
        setStringValue("Wojewodztwo", data);
    }

    /**
     * Get String field HistoriaKontrahenta.Wojewodztwo value.
     */
    public String getVoivodeship() {
        return getStringValue("Wojewodztwo");
    }

    /**
     * Set String field HistoriaKontrahenta.KodKraju value.
     */
    public void setCountryCode(String data) {
        setStringValue("KodKraju", data);
    }

    /**
     * Get String field HistoriaKontrahenta.KodKraju value.
     */
    public String getCountryCode() {
        return getStringValue("KodKraju");
    }

    /**
     * Set String field HistoriaKontrahenta.NazwaKraju value.
     */
    public void setCountryName(String data) {
        setStringValue("NazwaKraju", data);
    }

    /**
     * Get String field HistoriaKontrahenta.NazwaKraju value.
     */
    public String getCountryName() {
        return getStringValue("NazwaKraju");
    }

    /**
     * Set String field HistoriaKontrahenta.EMail value.
     */
    public void setEmail(String data) {
        setStringValue("EMail", data);
    }

    /**
     * Get String field HistoriaKontrahenta.EMail value.
     */
    public String getEmail() {
        return getStringValue("EMail");
    }

    /**
     * Set String field HistoriaKontrahenta.Telefon value.
     */
    public void setPhone(String data) {
        setStringValue("Telefon", data);
    }

    /**
     * Get String field HistoriaKontrahenta.Telefon value.
     */
    public String getPhone() {
        return getStringValue("Telefon");
    }

    /**
     * Set String field HistoriaKontrahenta.Fax value.
     */
    public void setFax(String data) {
        setStringValue("Fax", data);
    }

    /**
     * Get String field HistoriaKontrahenta.Fax value.
     */
    public String getFax() {
        return getStringValue("Fax");
    }

    /**
     * Set String field HistoriaKontrahenta.Bank value.
     */
    public void setBank(String data) {
        setStringValue("Bank", data);
    }

    /**
     * Get String field HistoriaKontrahenta.Bank value.
     */
    public String getBank() {
        return getStringValue("Bank");
    }

    /**
     * Set String field HistoriaKontrahenta.Konto value.
     */
    public void setAccount(String data) {
        setStringValue("Konto", data);
    }

    /**
     * Get String field HistoriaKontrahenta.Konto value.
     */
    public String getAccount() {
        return getStringValue("Konto");
    }

    /**
     * Set String field HistoriaKontrahenta.NIP value.
     */
    public void setTaxId(String data) {
        setStringValue("NIP", data);
    }

    /**
     * Get String field HistoriaKontrahenta.NIP value.
     */
    public String getTaxId() {
        return getStringValue("NIP");
    }

    /**
     * Set String field HistoriaKontrahenta.NumerBDO value.
     */
    public void setBdoNumber(String data) {
        setStringValue("NumerBDO", data);
    }

    /**
     * Get String field HistoriaKontrahenta.NumerBDO value.
     */
    public String getBdoNumber() {
        return getStringValue("NumerBDO");
    }

    /**
     * Set String field HistoriaKontrahenta.NumerEORI value.
     */
    public void setEoriNumber(String data) {
        setStringValue("NumerEORI", data);
    }

    /**
     * Get String field HistoriaKontrahenta.NumerEORI value.
     */
    public String getEoriNumber() {
        return getStringValue("NumerEORI");
    }

    /**
     * Set String field HistoriaKontrahenta.GLN value.
     */
    public void setGln(String data) {
        setStringValue("GLN", data);
    }

    /**
     * Get String field HistoriaKontrahenta.GLN value.
     */
    public String getGln() {
        return getStringValue("GLN");
    }

    /**
     * Set Integer field HistoriaKontrahenta.RodzajPodmiotu value.
     */
    public void setEntityType(Integer data) {
        setIntegerValue("RodzajPodmiotu", data);
    }

    /**
     * Get Integer field HistoriaKontrahenta.RodzajPodmiotu value.
     */
    public Integer getEntityType() {
        return getIntegerValue("RodzajPodmiotu");
    }

    /**
     * Set DateTimeValue field HistoriaKontrahenta.WazneOd value.
     */
    public void setValidFrom(DateTimeValue data) {
        setDateValue("WazneOd", data);
    }

    /**
     * Fill fields from data row.
     * @param row Data row.
     */
    private void fillFromRow(DataRecord row) {
        // Replaces the whole value map, so a refill drops any earlier values. Zmiana is loaded
        // here even though this class has no accessor for it, because save names it as the change
        // field.
        values = new HashMap();
        readInteger("HKId", row);
        readInteger("KontrId", row);
        readString("Nazwa", row, true);
        readString("Imie", row, true);
        readString("Nazwisko", row, true);
        readString("Ulica", row, true);
        readString("NrDomu", row, true);
        readString("NrLokalu", row, true);
        readString("Kod", row, true);
        readString("Poczta", row, true);
        readString("Miasto", row, true);
        readString("Gmina", row, true);
        readString("Powiat", row, true);
        readString("Wojewodztwo", row, true);
        readString("KodKraju", row, true);
        readString("NazwaKraju", row, true);
        readString("EMail", row, true);
        readString("Telefon", row, true);
        readString("Fax", row, true);
        readString("Bank", row, true);
        readString("Konto", row, true);
        readString("NIP", row, true);
        readString("NumerBDO", row, true);
        readString("NumerEORI", row, true);
        readString("GLN", row, true);
        readInteger("RodzajPodmiotu", row, true);
        readDate("WazneOd", row, false);
        readDate("Zmiana", row, false);
        // This must stay after every read so that the stored original values cover all the loaded
        // columns.
        super.storeOriginalValues();
    }

    /**
     * Finds record in database by key values and returns it.
     * @param conn Database connection.
     * @return CustomerHistory record.
     */
    public static CustomerHistory findByHistoryId(DbConnection conn, int key, boolean closeConnection) {
        CustomerHistory entry = null;
        try {
            String sql = "select * from " + tableName + " where HKId = :dHKId";
            ArrayList params = DbUtil.newParams();
            params.add(DbUtil.param("dHKId", key));

            DataRecord row = DbUtil.querySingleRow(conn, sql, params, null, false);
            if (row != null)
                entry = new CustomerHistory(row);
        } catch (DbException e) {
        } finally {
            if (closeConnection) conn.close();
        }

        return entry;
    }

    /**
     * Save record to database. Key values may be used to check if updated
     * record already exists in database.
     * @param checkExists If true, key fields are checked.
     * @param conn Database connection.
     * @throws DbException Database operation error.
     */
    public void save(boolean checkExists, DbConnection conn, boolean closeConnection) throws DbException {
        // With checkExists, an update runs only when HKId is set and a row with that HKId exists.
        // Otherwise, and always without checkExists, an insert runs. markSaved is reached only
        // when the database calls did not throw.
        try {
            int res = -1;
            if (checkExists) {
                // The same bound values serve both the existence query and the update below.
                ArrayList keys = getParams(true);
                String sql = "select HKId from " + tableName + " where HKId = :dHKId";
                boolean exists = false;
                if (getHistoryId() != null && DbUtil.querySingleRow(conn, sql, keys, null, false) != null)
                    exists = true;

                if (exists) {
                    sql = buildUpdateSql(true, tableName, keyFields, changeFields);
                    DbUtil.execute(conn, sql, keys, "", false);
                } else {
                    sql = buildInsertSql(tableName, changeFields, keyFields);
                    res = DbUtil.execute(conn, sql, getParams(false), conn.getIdentitySql(), false);

                    // A result of -1 is treated as no identity. For example, a result of 42 with
                    // HKId null sets HKId to 42, while an HKId that is already set is kept.
                    if (res != -1 && getHistoryId() == null) {
                        setHistoryId(res);
                    }
                }
            } else {
                String sql = buildInsertSql(tableName, changeFields, keyFields);
                res = DbUtil.execute(conn, sql, getParams(false), conn.getIdentitySql(), false);

                if (res != -1 && getHistoryId() == null) {
                    setHistoryId(res);
                }
            }
            markSaved();
        } finally {
            if (closeConnection) conn.close();
        }
    }

    @Override
    public Object clone() {
        // Starts from a fresh entry with its own value map, then copies this entry's values into
        // that map through copyValuesTo.
        CustomerHistory h = new CustomerHistory();
        super.copyValuesTo(h.values);

        return h;
    }
}
