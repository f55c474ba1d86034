/*
 * Runs the SQL for the Kontrahent table and its Sklep and kontoLoj neighbours: it probes for rows
 * changed since a timestamp, pages through changed rows, reads one contractor, inserts one and
 * stamps its change time. Change queries keep only rows whose Zmiana is at or after a given moment
 * and whose KontrId is above a key, sorted by KontrId, so a caller can resume after the last id it
 * got. touchContractor sets Zmiana to the database time, which brings a row back into those
 * queries. Every query is built per call from the arguments and the connection's dialect.
 * buildContractorTags and parseContractorFlags turn contractor settings into tag text and back.
 */
package unnamed;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Static helpers only, with no fields, so calls share no state beyond the connection passed in.
 */
public class ContractorQueries {

    /**
     * Returns true as soon as one contractor row matches; the row itself is thrown away.
     * includePartners false keeps only rows with Odbiorca=1.
     */
    public static boolean hasChangedSince(DateTimeValue after, int afterKey, boolean includePartners, DbConnection db, boolean newConnection) {
        String query, table;
        table = "";
        query = "select top 1 * from " + table + "Kontrahent where Zmiana>=? " + (includePartners ? "" : " and Odbiorca=1");
        // afterKey is joined into the SQL text, not bound; any value below 0 leaves the key filter
        // out, so -1 means start from the first id.
        if (afterKey > -1)
            query += " and KontrId>" + afterKey;

        // MySQL and PostgreSQL don't accept TOP, so the query is rebuilt with the same filters and
        // a trailing LIMIT 1 in its place.
        if ((db.getDbType() == DbType.MYSQL) || (db.getDbType() == DbType.POSTGRESQL)) {
            query = "select * from " + table + "Kontrahent where Zmiana>=? " + (includePartners ? "" : " and Odbiorca=1");
            if (afterKey > -1)
                query += " and KontrId>" + afterKey;
            query += " limit 1";
        }

        ArrayList params = DataSourceFactory.newParamList();
        // Positional index 1 binds the single ? placeholder to the Zmiana lower bound.
        params.add(DataSourceFactory.param(1, after));

        // A null record means no row matched, which gives false.
        DataRecord foundKontr = DataSourceFactory.querySingle(db, query, params, null, newConnection);
        if (foundKontr != null)
            return true;
        else
            return false;
    }

    /**
     * Same probe as hasChangedSince, but the role flags are ORed together instead of fixing
     * Odbiorca=1. With no flag set, any changed row counts. bShop adds no condition here.
     */
    public static boolean hasChangedSinceFiltered(DateTimeValue after, int afterKey, boolean bSupplier, boolean bCustomer, boolean bManufacturer, boolean bShop, boolean bHasCard, DbConnection db, boolean newConnection) {
        String query, table;
        table = "";
        StringBuilder sb = new StringBuilder();
        // Each chosen flag adds " OR condition". With bSupplier and bHasCard set, sb holds " OR
        // Dostawca=1 OR KodKarty<> ''".
        if (bSupplier)
            sb.append(" OR Dostawca=1");
        if (bCustomer)
            sb.append(" OR Odbiorca=1");
        if (bManufacturer)
            sb.append(" OR Producent=1");
        if (bHasCard)
            sb.append(" OR KodKarty<> ''");
        query = "select top 1 * from " + table + "Kontrahent where Zmiana>=? ";
        if (sb.length() > 0) {
            // substring(3) removes the leading " OR" (3 chars). The example becomes "(  Dostawca=1
            // OR KodKarty<> '')", which ANDs with the Zmiana filter.
            query += " AND  (" + sb.substring(3, sb.length()) + ") ";
        }
        if (afterKey > -1) query += " and KontrId>" + afterKey;

        // The whole query is rebuilt for MySQL/PostgreSQL, so any change to the filter has to be
        // made in both branches.
        if ((db.getDbType() == DbType.MYSQL) || (db.getDbType() == DbType.POSTGRESQL)) {
            query = "select * from " + table + "Kontrahent where Zmiana>=? ";
            if (sb.length() > 0) {
                query += " AND  (" + sb.substring(3, sb.length()) + ") ";
            }
            if (afterKey > -1) query += " and KontrId>" + afterKey;
            query += " limit 1";
        }

        ArrayList params = DataSourceFactory.newParamList();
        params.add(DataSourceFactory.param(1, after));

        DataRecord foundKontr = DataSourceFactory.querySingle(db, query, params, null, newConnection);
        if (foundKontr != null)
            return true;
        else
            return false;
    }

    /**
     * Rebate rules count as enabled only when the stored setting, trimmed, is "1". Any other text,
     * such as "0" or "", means off.
     */
    public static boolean isRebateRulesEnabled(DbConnection db) {
        return ConfigReader.readValue(db, ConfigKeys.pcmparRegulyRabatowe).trim().equalsIgnoreCase("1");
    }

    /**
     * Opens a cursor over changed contractors in KontrId order. pobieraOdbiorcow true returns
     * every changed row plus Sklep columns from a LEFT JOIN, whose IsShop stays null for
     * non-shops. False returns only Odbiorca=1 rows without shop columns. No row limit is applied
     * here.
     */
    public static ResultCursor loadChangedContractors(DateTimeValue zmiana, int kontrId, boolean pobieraOdbiorcow, boolean pobierajKontoKlienta, DbConnection db, boolean newConn) throws DbException {
        String query, table;
        table = "";
        boolean isRegulyRabatowe;
        try {
            // The config read can fail in ways that aren't DbException, so the failure is wrapped
            // to keep this method's declared exception.
            isRegulyRabatowe = isRebateRulesEnabled(db);
        } catch (Exception e) {
            throw new DbException(e.getMessage(), e);
        }
        String konto = "";
        // With the account flag on, a correlated subquery adds one active kontoLoj id per
        // contractor as KontrahentKontoId. TOP 1 or LIMIT 1 makes sure it returns at most one
        // value, and it is null when no active account exists.
        if (pobierajKontoKlienta) {
            if ((db.getDbType() == DbType.MYSQL) || (db.getDbType() == DbType.POSTGRESQL))
                konto = ", (Select KontoLoj.KontoId from " + table + "kontoLoj where KontoLoj.KontrId=K.KontrId AND KontoLoj.Aktywne=1 limit 1)  AS KontrahentKontoId ";
            else
                konto = ", (Select TOP 1 KontoLoj.KontoId from " + table + "kontoLoj where KontoLoj.KontrId=K.KontrId AND KontoLoj.Aktywne=1)  AS KontrahentKontoId ";
        }

        String sql = null;
        int maxRecords = 0;
        if (pobieraOdbiorcow) {
            sql = "SELECT K.*, S.SklepId as IsShop, S.Rola as Rola, S.NrSklepu as NrSklepu " + konto + " FROM "
                    + table + "Kontrahent K LEFT OUTER JOIN " + table
                    + "Sklep S ON (K.KontrId = S.SklepId) WHERE K.Zmiana >= :dZmiana ";
            if (kontrId > -1)
                sql += " and K.KontrId>:dKontrId ";
            sql += " order by K.KontrId";
        } else {
            sql = "SELECT K.* " + konto + " FROM " + table + "Kontrahent K WHERE K.Zmiana>=:dZmiana AND K.Odbiorca=1 ";
            if (kontrId > -1)
                sql += " and K.KontrId>:dKontrId ";
            sql += " order by K.KontrId";
        }

        ArrayList params = DbUtil.newParamList();
        // Both named parameters are always bound; dKontrId is referenced only when kontrId > -1
        // added its clause.
        params.add(DbUtil.param("dZmiana", zmiana));
        params.add(DbUtil.param("dKontrId", kontrId));

        // Each row is mapped by ContractorExportMapper, which gets the rebate setting and the
        // account flag so it can read KontrahentKontoId.
        return DbUtil.queryCursor(db, sql, params, new ContractorExportMapper(db, isRegulyRabatowe, pobierajKontoKlienta), newConn);
    }

    /**
     * Filtered version of the cursor. Role flags are ORed, the Sklep join is made only when bShop
     * is set, and the result is passed through DbUtil.limitSql with 500.
     */
    public static ResultCursor loadChangedContractorsFiltered(DateTimeValue zmiana, int kontrId, boolean bSupplier, boolean bCustomer, boolean bManufacturer, boolean bShop, boolean bHasCard, boolean pobierajKontoKlienta, DbConnection db, boolean newConn) throws DbException {

        String table = "";
        boolean isRegulyRabatowe;
        try {
            isRegulyRabatowe = isRebateRulesEnabled(db);
        } catch (Exception e) {
            throw new DbException(e.getMessage(), e);
        }

        // Picks the kontoLoj subquery syntax: TOP 1 for dialects other than MySQL/PostgreSQL, a
        // trailing LIMIT 1 for those two.
        String konto = pobierajKontoKlienta ? (((db.getDbType() != DbType.MYSQL) && (db.getDbType() != DbType.POSTGRESQL))
                ? ", (Select TOP 1 KontoLoj.KontoId from " + table + "kontoLoj where KontoLoj.KontrId=K.KontrId AND KontoLoj.Aktywne=1)  AS KontrahentKontoId "
                : ", (Select KontoLoj.KontoId from " + table + "kontoLoj where KontoLoj.KontrId=K.KontrId AND KontoLoj.Aktywne=1 limit 1)  AS KontrahentKontoId "
        ) : "";

        StringBuilder sb = new StringBuilder();
        if (bSupplier)
            sb.append(" OR K.Dostawca=1");
        if (bCustomer)
            sb.append(" OR K.Odbiorca=1");
        if (bManufacturer)
            sb.append(" OR K.Producent=1");
        if (bHasCard)
            sb.append(" OR K.KodKarty<> ''");
        // The shop condition uses alias S, which exists only because bShop also adds the join. The
        // two must stay tied together or the SQL will name an unknown alias.
        if (bShop)
            sb.append(" OR S.SklepId IS NOT NULL");
        String w = null;
        // w stays null when no flag is set, so no role filter is added and every changed row
        // qualifies. With bCustomer and bShop, w is " K.Odbiorca=1 OR S.SklepId IS NOT NULL".
        if (sb.length() > 0)
            w = sb.substring(3, sb.length());
        String sql;
        sql = "SELECT K.*";
        if (bShop) {
            sql += ", S.SklepId as IsShop, S.Rola as Rola, S.NrSklepu as NrSklepu ";
        }
        sql += konto;

        // Without bShop there is no join and no IsShop/Rola/NrSklepu columns, so the mapper sees
        // fewer columns than in the shop case.
        if (bShop)
            sql += " FROM " + table + "Kontrahent K LEFT OUTER JOIN " + table + "Sklep S ON (K.KontrId = S.SklepId) WHERE K.Zmiana >= :dZmiana ";
        else
            sql += " FROM " + table + "Kontrahent K  WHERE K.Zmiana >= :dZmiana ";
        if (w != null)
            sql += " AND (" + w + ") ";
        if (kontrId > -1)
            sql += " and K.KontrId>:dKontrId ";
        // ORDER BY is appended before limitSql gets the text, so any cap of 500 it adds applies to
        // the rows already sorted by KontrId. That keeps paging by last KontrId consistent.
        sql = DbUtil.limitSql(db, 500, sql + " order by K.KontrId ");

        ArrayList params = DbUtil.newParamList();
        params.add(DbUtil.param("dZmiana", zmiana));
        params.add(DbUtil.param("dKontrId", kontrId));

        return DbUtil.queryCursor(db, sql, params, new ContractorExportMapper(db, isRegulyRabatowe, pobierajKontoKlienta), newConn);
    }

    /**
     * Same selection as loadChangedContractors, with includePartners in the role of
     * pobieraOdbiorcow, but the finished query also goes through DbUtil.limitSql with 500.
     */
    public static ResultCursor loadChangedCustomers(DateTimeValue changedAfter, int afterKey, boolean includePartners, boolean loadCustomerAccount, DbConnection db, boolean newConnection) throws DbException {
        String table = "";
        boolean isRegulyRabatowe;
        try {
            isRegulyRabatowe = isRebateRulesEnabled(db);
        } catch (Exception e) {
            throw new DbException(e.getMessage(), e);
        }
        String konto = "";
        if (loadCustomerAccount) {
            if ((db.getDbType() == DbType.MYSQL) || (db.getDbType() == DbType.POSTGRESQL))
                konto = ", (Select KontoLoj.KontoId from " + table + "kontoLoj where KontoLoj.KontrId=K.KontrId AND KontoLoj.Aktywne=1 limit 1)  AS KontrahentKontoId ";
            else
                konto = ", (Select TOP 1 KontoLoj.KontoId from " + table + "kontoLoj where KontoLoj.KontrId=K.KontrId AND KontoLoj.Aktywne=1)  AS KontrahentKontoId ";
        }

        String query = null;
        int maxRecords = 0;
        // The select list is the same for every dialect. Only the kontoLoj subquery and limitSql
        // depend on the database type.
        if (includePartners) {
            query = "SELECT K.*, S.SklepId as IsShop, S.Rola as Rola, S.NrSklepu as NrSklepu " + konto;
            if ((db.getDbType() == DbType.MYSQL) || (db.getDbType() == DbType.POSTGRESQL))
                query = "SELECT K.*, S.SklepId as IsShop, S.Rola as Rola, S.NrSklepu as NrSklepu " + konto;
            query += " FROM " + table + "Kontrahent K LEFT OUTER JOIN " + table + "Sklep S ON (K.KontrId = S.SklepId) WHERE K.Zmiana >= :dZmiana ";
            if (afterKey > -1)
                query += " and K.KontrId>:dKontrId ";
            query += " order by K.KontrId";
        } else {
            query = "SELECT K.* " + konto + " FROM " + table + "Kontrahent K ";
            if ((db.getDbType() == DbType.MYSQL) || (db.getDbType() == DbType.POSTGRESQL))
                query = "SELECT K.* " + konto + " FROM " + table + "Kontrahent K ";
            query += " WHERE K.Zmiana>=:dZmiana AND K.Odbiorca=1 ";
            if (afterKey > -1)
                query += " and K.KontrId>:dKontrId ";
            query += " order by K.KontrId";
        }

        // The order clause is already in the query when the cap is applied, as in the filtered
        // variant.
        query = DbUtil.limitSql(db, 500, query);

        ArrayList params = DbUtil.newParamList();
        params.add(DbUtil.param("dZmiana", changedAfter));
        params.add(DbUtil.param("dKontrId", afterKey));

        return DbUtil.queryCursor(db, query, params, new ContractorExportMapper(db, isRegulyRabatowe, loadCustomerAccount), newConnection);
    }

    /**
     * Counts rows with Zmiana at or after changedAfter and, when afterKey > -1, KontrId above it.
     * Any count above 0 gives true. Unlike hasChangedSince, there is no Odbiorca filter.
     */
    public static boolean hasChangedCustomersSince(DateTimeValue changedAfter, int afterKey, DbConnection db, boolean newConnection) throws DbException {
        String query, table;
        table = "";
        // The count is aliased ile so it can be read back by that name.
        query = "select count(Zmiana) ile from " + table + "Kontrahent where Zmiana>=:dZmiana ";
        if (afterKey > -1) query += " and KontrId > " + afterKey;

        ArrayList params = DbUtil.newParamList();
        params.add(DbUtil.param("dZmiana", changedAfter));

        DataRecord foundKontr = DbUtil.queryRecord(db, query, params, null, newConnection);
        try {
            // getInt may throw JsonException, which is rethrown as DbException so callers deal
            // with one exception type.
            if (foundKontr.getInt("ile") > 0) return true;
            else return false;
        } catch (JsonException e) {
            throw new DbException("Sprawdzenie klient\u00f3w po czasie", e);
        }
    }

    /**
     * Opens a cursor over every changed contractor with the Sklep columns joined and no role
     * filter or row cap. The mapper is told not to expect an account column.
     */
    public static ResultCursor loadChangedContractorsWithShop(DateTimeValue changedAfter, int afterKey, DbConnection db, boolean newConn) throws DbException {
        final String table = null;
        String query = "select k.*, s.SklepId as IsShop, s.Rola as Rola, s.NrSklepu as NrSklepu from Kontrahent k" +
                " left outer join Sklep s on (k.KontrId = s.SklepId)" +
                " where Zmiana>=:dZmiana";

        // The unqualified Zmiana and KontrId conditions resolve to Kontrahent here; the selected
        // Sklep columns are SklepId, Rola and NrSklepu.
        if (afterKey > -1)
            query += " and KontrId>:dKontrId";
        query += " order by k.KontrId";
        final int maxRecords = 0;

        ArrayList params = DbUtil.newParamList();
        params.add(DbUtil.param("dZmiana", changedAfter));
        params.add(DbUtil.param("dKontrId", afterKey));

        boolean isRegulyRabatowe;
        try {
            isRegulyRabatowe = isRebateRulesEnabled(db);
        } catch (Exception e) {
            throw new DbException(e.getMessage(), e);
        }

        return DbUtil.queryCursor(db, query, params, new ContractorExportMapper(db, isRegulyRabatowe, false), newConn);
    }

    // pobiera najwyzej 500 rekordow
    public static ResultCursor loadChangedContractorsBatch(DateTimeValue zmiana, int kontrId, boolean pobierajKontoKlienta, DbConnection db, boolean newConn) throws DbException {
        final String table = null;

        String konto = "";
        if (pobierajKontoKlienta) {
            if ((db.getDbType() == DbType.MYSQL) || (db.getDbType() == DbType.POSTGRESQL))
                konto = ", (Select KontoLoj.KontoId from kontoLoj where KontoLoj.KontrId=k.KontrId AND KontoLoj.Aktywne=1 limit 1)  AS KontrahentKontoId ";
            else
                konto = ", (Select TOP 1 KontoLoj.KontoId from kontoLoj where KontoLoj.KontrId=K.KontrId AND KontoLoj.Aktywne=1)  AS KontrahentKontoId ";
        }

        // Unlike the other loaders, the KontrId clause is always present, so kontrId -1 does not
        // drop it but compares against -1. SQL Server syntax uses TOP 500.
        String query = "select top 500 k.*, s.SklepId as IsShop, s.Rola as Rola, s.NrSklepu as NrSklepu " + konto +
                " from Kontrahent k left outer join Sklep s on (k.KontrId = s.SklepId) where Zmiana>=:dZmiana and KontrId>:dKontrId order by k.KontrId";

        // MySQL/PostgreSQL get the same query with LIMIT 500 after ORDER BY, since they lack TOP.
        if ((db.getDbType() == DbType.MYSQL) || (db.getDbType() == DbType.POSTGRESQL))
            query = "select k.*, s.SklepId as IsShop, s.Rola as Rola, s.NrSklepu as NrSklepu " + konto + " from Kontrahent k left outer join Sklep s on (k.KontrId = s.SklepId)" +
                    " where Zmiana>=:dZmiana and KontrId>:dKontrId order by k.KontrId limit 500";
        final int maxRecords = 0;

        ArrayList params = DbUtil.newParamList();
        params.add(DbUtil.param("dZmiana", zmiana));
        params.add(DbUtil.param("dKontrId", kontrId));

        boolean isRegulyRabatowe;
        try {
            isRegulyRabatowe = isRebateRulesEnabled(db);
        } catch (Exception e) {
            throw new DbException(e.getMessage(), e);
        }

        return DbUtil.queryCursor(db, query, params, new ContractorExportMapper(db, isRegulyRabatowe, false), newConn);
    }

    /**
     * Reads one contractor by KontrId with a null mapper, so the record holds the raw columns. No
     * match gives whatever DbUtil.queryRecord returns for no row.
     */
    public static DataRecord findContractor(int contractorId, DbConnection db, boolean newConnection) {
        String query = "SELECT * FROM Kontrahent WHERE KontrId=:KontrId";

        ArrayList params = DbUtil.newParamList();
        params.add(DbUtil.param("KontrId", contractorId));

        DataRecord record = DbUtil.queryRecord(db, query, params, null, newConnection);
        return record;
    }

    public static DataRecord findContractorWithDetails(int contractorId, DbConnection db, boolean newConnection) {

        String table = "";
        String query = "SELECT Kontrahent.* " +
                " FROM " + table + "Kontrahent WHERE KontrId=:KontrId ";

        ArrayList params = DbUtil.newParamList();
        params.add(DbUtil.param("KontrId", contractorId));

        // Same lookup, but the row goes through a default ContractorExportMapper, so its fields
        // follow that mapper rather than the raw column names.
        DataRecord record = DbUtil.queryRecord(db, query, params, new ContractorExportMapper(), newConnection);
        return record;
    }

    /**
     * Lists 36 columns for 36 positional placeholders. zmiana is filled by GETDATE() on the
     * server, so the insert itself marks the row as changed.
     */
    private static String buildInsertContractorSql() {
        String query =
                "INSERT INTO Kontrahent"
                        + "(nazwa,naprzelewie1,naprzelewie2,skrot, ulica,kod,miasto,telefon,  "
                        + "fax,email,bank,konto , nip,staly,dostawca,rabatdost,  formaplatdost,termPlatDost,czasRealZam,producent,  "
                        + "odbiorca,rabatodb,formaplatodb,termplatodb, maxkredyt,maxpotermplat,kodkarty,kartaaktywna, "
                        + "termwaznkarty, poziomrabatu, nranalityki, kodKontr, zakPracChron, aktywny, rezerwa1,rezerwa2,zmiana ) "
                        + "Values(?,?,?,?, ?,?,?,?, ?,?,?,?, ?,?,?,?, "
                        + "?,?,?,?,  ?,?,?,?, ?,?,?,?, ?,?,?,?, ?,?,?,?,GETDATE())";
        return query;
    }

    /**
     * Builds one Kontrahent insert from a loosely typed record. Each key is read only when
     * present, non-null and of the expected Java type, otherwise the default set here stays.
     * Returns the result of DataSourceFactory.update.
     */
    public static int saveContractor(DataRecord rekord, DbConnection conn, String table, boolean rollback) throws DbException {
        DateTimeValue maxTW = null;
        try {
            // Default card expiry is month 12, day 31 of the year four past the year DateUtils.now
            // reports. If building that date fails, it falls back to now.
            int maxYear = DateUtils.now().getYear() + 4;
            maxTW = DateUtils.create(maxYear, 12, 31);
        } catch (InvalidTimeException exc) {
            maxTW = DateUtils.now();
        }

        String naprzelewie1 = "", naprzelewie2 = "", skrot = "", email = "", rezerwa2 = "";
        String fax = "";
        // Defaults for an absent key: not a customer, supplier or manufacturer, card inactive,
        // contractor active (1), and maxPoTerm -1.
        Integer odb = 0, dost = 0, prod = 0, staly = 0, kartaAktywna = 0, aktywny = 1;
        Timestamp termWaznKarty;
        BigDecimal rabatDost = new BigDecimal(0);
        BigDecimal rbDod = new BigDecimal(0);
        Integer formPlatDost = 0, termPlatDost = 0, czasZam = 0, maxPoTerm = -1;
        Integer zakPracChron = 0;
        BigDecimal maxKredyt = new BigDecimal(0);
        Integer poziomRabatu = 0;
        String kodKontr = "";
        String rezZnacz = "";
        String loyaltyPoints = "";
        String name, city, zipcode, street, bankname, bankaccount, nip, phonenumber, kodKarty;
        name = city = zipcode = street = bankname = bankaccount = nip = phonenumber = email = kodKarty = "";

        // deklaracja i inicjalizacja parametrów
        termWaznKarty = new Timestamp(maxTW.toDate().getTime());

        String nameClm = "name";
        // Every field uses the same guard. A value of the wrong type, such as a number under
        // "name", is ignored instead of failing the cast.
        if (rekord.containsKey(nameClm) && rekord.get(nameClm) != null && rekord.get(nameClm) instanceof String)
            name = rekord.getString(nameClm);

        String cityClm = "city";
        if (rekord.containsKey(cityClm) && rekord.get(cityClm) != null && rekord.get(cityClm) instanceof String)
            city = rekord.getString(cityClm);

        String zipcodeClm = "zipcode";
        if (rekord.containsKey(zipcodeClm) && rekord.get(zipcodeClm) != null && rekord.get(zipcodeClm) instanceof String)
            zipcode = rekord.getString(zipcodeClm);

        String streetClm = "street";
        if (rekord.containsKey(streetClm) && rekord.get(streetClm) != null && rekord.get(streetClm) instanceof String)
            street = rekord.getString(streetClm);

        String banknameClm = "bankname";
        if (rekord.containsKey(banknameClm) && rekord.get(banknameClm) != null && rekord.get(banknameClm) instanceof String)
            bankname = rekord.getString(banknameClm);

        String bankaccountClm = "bankAccount";
        if (rekord.containsKey(bankaccountClm) && rekord.get(bankaccountClm) != null && rekord.get(bankaccountClm) instanceof String)
            bankaccount = rekord.getString(bankaccountClm);

        String nipConst = "nip";
        if (rekord.containsKey(nipConst) && rekord.get(nipConst) != null && rekord.get(nipConst) instanceof String)
            nip = rekord.getString(nipConst);

        String phoneNumberClm = "phonenumber";
        if (rekord.containsKey(phoneNumberClm) && rekord.get(phoneNumberClm) != null && rekord.get(phoneNumberClm) instanceof String)
            phonenumber = rekord.getString(phoneNumberClm);

        String emailConst = "email";
        if (rekord.containsKey(emailConst) && rekord.get(emailConst) != null && rekord.get(emailConst) instanceof String)
            email = rekord.getString(emailConst);

        // DiscountLevel must be an Integer instance; a Long or BigDecimal value keeps level 0.
        String discountLevelClm = "DiscountLevel";
        if (rekord.containsKey(discountLevelClm) && rekord.get(discountLevelClm) != null && rekord.get(discountLevelClm) instanceof Integer)
            poziomRabatu = rekord.getInt(discountLevelClm);

        String discountRateClm = "DiscountRate";
        if (rekord.containsKey(discountRateClm) && rekord.get(discountRateClm) != null && rekord.get(discountRateClm) instanceof BigDecimal) {
            // The discount rate goes through Money and round(-2) before going into the rabatodb
            // slot (position 22).
            Money rb = Money.of(rekord.getBigDecimal(discountRateClm)).round(-2);
            rbDod = rb.toBigDecimal();
        }

        String shortNameClm = "AbbrevName";
        if (rekord.containsKey(shortNameClm) && rekord.get(shortNameClm) != null && rekord.get(shortNameClm) instanceof String)
            skrot = rekord.getString(shortNameClm);

        String loyaltyPointsConst = "LoyaltyPoints";
        if (rekord.containsKey(loyaltyPointsConst) && rekord.get(loyaltyPointsConst) != null && rekord.get(loyaltyPointsConst) instanceof BigDecimal) {
            // Loyalty points are encoded with LoyaltyPointsCodec onto an empty prefix and end up
            // in the rezerwa1 column (position 35), cut to 40 chars.
            loyaltyPoints = LoyaltyPointsCodec.encode("", Money.of(rekord.getBigDecimal(loyaltyPointsConst)));
        }

        String isRCustomerClm = "IsRetailCustomer";
        if (rekord.containsKey(isRCustomerClm) && rekord.get(isRCustomerClm) != null && rekord.get(isRCustomerClm) instanceof Boolean)
            odb = rekord.getBoolean(isRCustomerClm) ? 1 : 0;

        // IsCustomer is read only when IsRetailCustomer didn't set the flag. So either key being
        // true gives odb 1, and IsRetailCustomer true is never undone by IsCustomer false.
        if (odb == 0) { // sprawdz czy ma ustawione na true
            String isCustomerClm = "IsCustomer";
            if (rekord.containsKey(isCustomerClm) && rekord.get(isCustomerClm) != null && rekord.get(isCustomerClm) instanceof Boolean)
                odb = rekord.getBoolean(isCustomerClm) ? 1 : 0;
        }

        String isManufacturerClm = "IsManufacturer";
        if (rekord.containsKey(isManufacturerClm) && rekord.get(isManufacturerClm) != null && rekord.get(isManufacturerClm) instanceof Boolean)
            prod = rekord.getBoolean(isManufacturerClm) ? 1 : 0;

        String isSupplierClm = "IsSupplier";
        if (rekord.containsKey(isSupplierClm) && rekord.get(isSupplierClm) != null && rekord.get(isSupplierClm) instanceof Boolean)
            dost = rekord.getBoolean(isSupplierClm) ? 1 : 0;

        String isShopConst = "IsShop";
        if (rekord.containsKey(isShopConst) && rekord.get(isShopConst) != null && rekord.get(isShopConst) instanceof Boolean) {
        }

        String isCentralStoreClm = "IsCentralStore";
        if (rekord.containsKey(isCentralStoreClm) && rekord.get(isCentralStoreClm) != null && rekord.get(isCentralStoreClm) instanceof Boolean) {
        }

        // Only the first entry of Cards is used; any further cards are ignored, and an empty list
        // keeps the card defaults.
        String cardsClm = "Cards";
        if (rekord.containsKey(cardsClm) && rekord.get(cardsClm) != null && rekord.get(cardsClm) instanceof DataRecordList) {
            DataRecordList kartyList = rekord.getList(cardsClm);
            // bierzemy pierwsza karte z listy
            if (kartyList.size() > 0) {
                DataRecord kartaRec = (DataRecord) kartyList.get(0);
                String dateClm = "Date";
                if (kartaRec.containsKey(dateClm) && kartaRec.get(dateClm) != null && kartaRec.get(dateClm) instanceof Date)
                    termWaznKarty = new Timestamp(kartaRec.getDate(dateClm).getTime());

                String lockClm = "Lock";
                // Lock is inverted: a locked card (true) stores kartaAktywna 0 and an unlocked one
                // stores 1.
                if (kartaRec.containsKey(lockClm) && kartaRec.get(lockClm) != null && kartaRec.get(lockClm) instanceof Boolean)
                    kartaAktywna = kartaRec.getBoolean(lockClm) ? 0 : 1;

                String cardCodeClm = "CardCode";
                if (kartaRec.containsKey(cardCodeClm) && kartaRec.get(cardCodeClm) != null && kartaRec.get(cardCodeClm) instanceof String)
                    kodKarty = kartaRec.getString(cardCodeClm);
            }
        }

        // Indexes 1 to 36 must follow the column order in buildInsertContractorSql. Text is cut to
        // a fixed length first, so a 130-char name keeps its first 120 chars.
        ArrayList params = DataSourceFactory.newParamList();
        params.add(DataSourceFactory.param(1, truncateText(name, 120)));
        params.add(DataSourceFactory.param(2, truncateText(naprzelewie1, 40)));
        params.add(DataSourceFactory.param(3, truncateText(naprzelewie2, 40)));
        params.add(DataSourceFactory.param(4, truncateText(skrot, 40)));            // SkrotNazwyKontrahenta
        params.add(DataSourceFactory.param(5, truncateText(street, 60)));               // adres
        params.add(DataSourceFactory.param(6, truncateText(zipcode, 10)));
        params.add(DataSourceFactory.param(7, truncateText(city, 40)));
        params.add(DataSourceFactory.param(8, truncateText(phonenumber, 60)));
        params.add(DataSourceFactory.param(9, truncateText(fax, 60)));
        params.add(DataSourceFactory.param(10, truncateText(email, 60)));
        params.add(DataSourceFactory.param(11, truncateText(bankname, 60)));
        params.add(DataSourceFactory.param(12, truncateText(bankaccount,60)));
        params.add(DataSourceFactory.param(13, truncateText(nip, 40)));
        params.add(DataSourceFactory.param(14, staly));
        params.add(DataSourceFactory.param(15, dost));
        params.add(DataSourceFactory.param(16, rabatDost));
        params.add(DataSourceFactory.param(17, formPlatDost));
        params.add(DataSourceFactory.param(18, termPlatDost));
        params.add(DataSourceFactory.param(19, czasZam));
        params.add(DataSourceFactory.param(20, prod));
        params.add(DataSourceFactory.param(21, odb));
        params.add(DataSourceFactory.param(22, rbDod));
        // The customer payment form and term (positions 23 and 24) reuse the supplier values, both
        // 0 by default.
        params.add(DataSourceFactory.param(23, formPlatDost));
        params.add(DataSourceFactory.param(24, termPlatDost));
        params.add(DataSourceFactory.param(25, maxKredyt));
        params.add(DataSourceFactory.param(26, maxPoTerm));
        params.add(DataSourceFactory.param(27, truncateText(kodKarty, 20)));
        params.add(DataSourceFactory.param(28, kartaAktywna));
        params.add(DataSourceFactory.param(29, termWaznKarty));
        params.add(DataSourceFactory.param(30, poziomRabatu));
        params.add(DataSourceFactory.param(31, truncateText(kodKontr, 20)));
        params.add(DataSourceFactory.param(32, truncateText(rezZnacz, 20)));
        params.add(DataSourceFactory.param(33, zakPracChron));
        params.add(DataSourceFactory.param(34, aktywny));
        params.add(DataSourceFactory.param(35, truncateText(loyaltyPoints, 40)));
        params.add(DataSourceFactory.param(36, truncateText(rezerwa2, 40)));
        // table and rollback go straight to DataSourceFactory.update; this method does no
        // transaction handling of its own.
        return DataSourceFactory.update(conn, buildInsertContractorSql(), params, table, rollback);
    }

    /**
     * Stamps Zmiana with the database time, so the next change probe or loader whose bound is at
     * or before that moment returns this contractor again.
     */
    public static void touchContractor(Integer kontrahentId, DbConnection conn, boolean rollback) throws DbException {
        String sql = "UPDATE Kontrahent SET Zmiana=GETDATE() WHERE KontrId=:KontrId";

        ArrayList params = DbUtil.newParamList();
        params.add(DbUtil.param("KontrId", kontrahentId));

        DbUtil.execute(conn, sql, params, "", rollback);
    }

    /**
     * Expects non-null text. Strings at or under len come back unchanged, and longer ones keep
     * their first len chars.
     */
    private static String truncateText(String txt, int len) {
        if (txt.length() > len)
            return txt.substring(0, len);
        return txt;
    }

    /**
     * Turns four numeric settings into tag names, each through its enum's from(). Values that map
     * to no listed constant add no tag. Tags are joined in a fixed order with no separator added.
     */
    public static String buildContractorTags(DataRecord rec) {
        String result = "";

        List<String> tags = new ArrayList<String>();

        // A key that is present is read with getInt, so its value must convert to an int.
        if (rec.containsKey("ReceiverDefaultTradeLevel")) {
            ReceiverTradeLevel receiverTradeLevel = ReceiverTradeLevel.from(rec.getInt("ReceiverDefaultTradeLevel"));
            switch(receiverTradeLevel) {
                case ADDITIONAL:
                    tags.add("PozSpDod");
                    break;
                case NIGHT:
                    tags.add("PozSpNoc");
                    break;
                case WHOLESALE:
                    tags.add("PozSpHurt");
                    break;
                default:
                    break;
            }
        }
        if (rec.containsKey("SupplierBuyPriceOnInvoice")) {
            SupplierPriceOnInvoice receiverTradeLevel = SupplierPriceOnInvoice.from(rec.getInt("SupplierBuyPriceOnInvoice"));
            switch(receiverTradeLevel) {
                case AFTER_REBATE:
                    tags.add("ZakPoRb");
                    break;
                case BEFORE_REBATE:
                    tags.add("ZakPrzedRb");
                    break;
                default:
                    break;
            }
        }
        if (rec.containsKey("SupplierBuyValueOnInvoice")) {
            SupplierValueOnInvoice supplierValueOnInvoice = SupplierValueOnInvoice.from(rec.getInt("SupplierBuyValueOnInvoice"));
            switch(supplierValueOnInvoice) {
                case BRUTTO:
                    tags.add("ZakBrutto");
                    break;
                case NETTO:
                    tags.add("ZakNetto");
                    break;
                default:
                    break;
            }
        }
        if (rec.containsKey("SupplierComputeVatInAnyVatRate")) {
            SupplierVatMode supplierVatMode = SupplierVatMode.from(rec.getInt("SupplierComputeVatInAnyVatRate"));
            switch(supplierVatMode) {
                case NO:
                    tags.add("PVatN");
                    break;
                case YES:
                    tags.add("PVatT");
                    break;
                default:
                    break;
            }
        }

        // The loop concatenates tags in list order; the conditional assignment leaves result
        // unchanged, so with WHOLESALE and NETTO it gives "PozSpHurtZakNetto".
        for (int i = 0; i < tags.size(); i++) {
            result += tags.get(i);
            if (i != tags.size() - 1) {
                result = "" + result;
            }
        }

        // Loyalty points are read as an int, wrapped in Money and added to the tag text by
        // LoyaltyPointsCodec.encode.
        if (rec.containsKey("LoyaltyPoints")) {
            result = LoyaltyPointsCodec.encode(result, Money.of(rec.getInt("LoyaltyPoints")));
        }

        return result;
    }

    /**
     * Rebuilds the settings from tag text. Five settings start at fixed defaults and LoyaltyPoints
     * at 0. A null input returns those defaults unchanged.
     */
    public static DataRecord parseContractorFlags(String tags)
    {
        ResultMap result = new ResultMap();
        // default values
        result.put("ReceiverDefaultTradeLevel", 0);
        result.put("SupplierBuyPriceOnInvoice", 2);
        result.put("SupplierBuyValueOnInvoice", 2);
        result.put("SupplierComputeVatInAnyVatRate", 2);
        result.put("CustomerSellValueOnInvoice", 2);
        result.put("LoyaltyPoints", 0);
        if (tags == null) return result;

        // Splits on ';'. An empty string gives one empty item that matches nothing, so the
        // defaults stay.
        String[] items = tags.split("[;]");
        if (items == null || items.length == 0) return result;

        // Matching ignores case; unknown items are skipped, and when two items set the same key
        // the later one wins. "ZakNetto;PVatT" sets SupplierBuyValueOnInvoice 0 and
        // SupplierComputeVatInAnyVatRate 0.
        for (int i = 0; i < items.length; i++) {
            String item = items[i];
            if (item.equalsIgnoreCase("PozSpDod")) {
                result.put("ReceiverDefaultTradeLevel", 3);
                continue;
            }
            else if (item.equalsIgnoreCase("PozSpNoc")) {
                result.put("ReceiverDefaultTradeLevel", 2);
                continue;
            }
            else if (item.equalsIgnoreCase("PozSpHurt")) {
                result.put("ReceiverDefaultTradeLevel", 1);
                continue;
            }
            else if (item.equalsIgnoreCase("ZakPoRb")) {
                result.put("SupplierBuyPriceOnInvoice", 0);
                continue;
            }
            else if (item.equalsIgnoreCase("ZakPrzedRb")) {
                result.put("SupplierBuyPriceOnInvoice", 1);
                continue;
            }
            else if (item.equalsIgnoreCase("ZakBrutto")) {
                result.put("SupplierBuyValueOnInvoice", 1);
                continue;
            }
            else if (item.equalsIgnoreCase("ZakNetto")) {
                result.put("SupplierBuyValueOnInvoice", 0);
                continue;
            }
            else if (item.equalsIgnoreCase("PVatN")) {
                result.put("SupplierComputeVatInAnyVatRate", 1);
                continue;
            }
            else if (item.equalsIgnoreCase("PVatT")) {
                result.put("SupplierComputeVatInAnyVatRate", 0);
                continue;
            }
            else if (item.equalsIgnoreCase("SprzBrutto")) {
                result.put("CustomerSellValueOnInvoice", 1);
                continue;
            }
            else if (item.equalsIgnoreCase("SprzNetto")) {
                result.put("CustomerSellValueOnInvoice", 0);
                continue;
            }
        }

        // Loyalty points are decoded from the whole input text, not from a single item, and
        // replace the default 0.
        result.put("LoyaltyPoints", LoyaltyPointsCodec.decode(tags));

        return result;
    }

}
