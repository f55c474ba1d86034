/*
 * Loads the company's identity data as a single record from one of two sources. With no shop
 * number, or when no shop with that number has an active contractor, the Firma settings in konfig
 * are read as one row and shaped by CompanyInfoMapper. With a matching shop, the record is built
 * from that shop's contractor, descriptive attributes, country and bank accounts. Any failure that
 * reaches the outer handler surfaces as DbException, and the connection is closed at the end when
 * the caller asks.
 */
package unnamed;

import java.util.ArrayList;

public class CompanyInfoLoader {

    /**
     * Selects every Firma setting as one row of scalar subqueries, one column per setting, so a
     * missing setting yields null in its column instead of dropping the row. MagId is a constant 0
     * fetched with top 1, which keeps that subquery to a single row.
     */
    private static String buildCompanyQuery() {
        return "select " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Nazwa1') as name, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Nazwa2') as name2, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Miasto') as city, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Kod') as ZipCode, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Ulica') as Street, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NrDomu') as House, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NrLokalu') as Apartment, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Bank') as BankName, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Konto') as BankAccount, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NIP') as NIP, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Telefon') as PhoneNumber, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Poczta') as Poczta, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Wojewodztwo') as Wojewodztwo, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Powiat') as Powiat, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Gmina') as Gmina, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='EMail') as EMail, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NrSklepu') as NrSklepu, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NumerEORI') as koNrEORI, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='GLN') as koGLN, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='KodKraju') as KodKraju, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='IdWewnZNipKSeF') as IdWewnZNipKSeF, " +
                "(select top 1 0 from konfig) as MagId";
    }

    /**
     * Builds the same row as buildCompanyQuery, except that the MagId subquery uses limit 1
     * instead of top.
     */
    private static String buildCompanyQueryLimited() {
        return "select " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Nazwa1') as name, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Nazwa2') as name2, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Miasto') as city, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Kod') as ZipCode, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Ulica') as Street, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NrDomu') as House, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NrLokalu') as Apartment, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Bank') as BankName, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Konto') as BankAccount, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NIP') as NIP, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Telefon') as PhoneNumber, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Poczta') as Poczta, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Wojewodztwo') as Wojewodztwo, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Powiat') as Powiat, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='Gmina') as Gmina, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='EMail') as EMail, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NrSklepu') as NrSklepu, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='NumerEORI') as koNrEORI, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='GLN') as koGLN, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='KodKraju') as KodKraju, " +
                "(select parwartosc from konfig where pargrupa='Firma' and parnazwa='IdWewnZNipKSeF') as IdWewnZNipKSeF, " +
                "(select 0 from konfig limit 1) as MagId";
    }

    /**
     * Returns one of three things: a mapped settings row, a ResultMap built for a shop, or, when
     * the shop record itself is not found, the raw row holding only SklepId. When closeConnection
     * is true, finally closes the connection on every return and on failure.
     */
    public static DataRecord loadCompanyInfo(DbConnection conn, Integer shopNumber, boolean closeConnection) throws DbException {
        try {
            if (shopNumber == null) {
                String sql = buildCompanyQuery();
                // MySQL and PostgreSQL do not support "top", use the "limit" variant
                if ((conn.getType() == DbType.MYSQL) || (conn.getType() == DbType.POSTGRESQL)) {
                    sql = buildCompanyQueryLimited();
                }
                // CompanyInfoMapper receives the connection because its row mapping runs a further
                // query for bank accounts.
                return DataSourceFactory.queryRecord(conn, sql, DataSourceFactory.newParams(), new CompanyInfoMapper(conn), false);
            } else {
                // A shop qualifies only if a contractor with the same id as the shop exists and is
                // active.
                String sql = "select SklepId from Sklep where NrSklepu = :dNrSklepu and exists (select 1 from Kontrahent where SklepId = KontrId and Aktywny=1)";
                ArrayList params = DbUtil.newParams();
                params.add(DbUtil.param("dNrSklepu", shopNumber));
                DataRecord row = DbUtil.queryRecord(conn, sql, params, null, false);
                // When no shop qualifies, this falls back to the company-wide settings, exactly as
                // when no shop number is given.
                if (row == null) {
                    String fb = buildCompanyQuery();
                    if ((conn.getType() == DbType.MYSQL) || (conn.getType() == DbType.POSTGRESQL)) {
                        fb = buildCompanyQueryLimited();
                    }
                    return DataSourceFactory.queryRecord(conn, fb, DataSourceFactory.newParams(), new CompanyInfoMapper(conn), false);
                }
                int shopId = DbValues.toInt(row.get("SklepId"));
                // The shop and its contractor are looked up by the same id, matching the SklepId =
                // KontrId condition above.
                Shop shop = Shop.find(conn, shopId, false);
                if (shop != null) {
                    ResultMap result = new ResultMap();
                    Kontrahent kontr = Kontrahent.find(conn, Integer.valueOf(shopId), false);
                    // Keys follow the names CompanyInfoMapper declares, so callers can read both
                    // sources alike. SklepId is added only here, and Name comes from the
                    // contractor alone, with no second line.
                    result.put("SklepId", kontr.getId());
                    result.put("Name", kontr.getName());
                    result.put("City", kontr.getCity());
                    result.put("ZIPCode", kontr.getZipCode());
                    result.put("Street", kontr.getStreet());
                    result.put("BankName", kontr.getBankName());
                    result.put("BankAccount", kontr.getBankAccount());
                    result.put("NIP", kontr.getNip());
                    result.put("PhoneNumber", kontr.getPhoneNumber());
                    result.put("MagId", shop.getMagId());
                    result.put("Rola", shop.getRole());
                    result.put("Rezerwa1", kontr.getRezerwa1());
                    result.put("House", kontr.getHouse());
                    result.put("Apartment", kontr.getApartment());
                    result.put("Poczta", kontr.getPoczta());
                    result.put("Number", shop.getNumber());
                    result.put("Email", kontr.getEmail());
                    try {
                        // CountryCode is set to empty first, so the key exists even when there is
                        // no country id or no country is found. It also exists when the lookup
                        // throws; that exception is printed and otherwise ignored.
                        result.put("CountryCode", "");
                        if ((kontr.getCountryId() != null) && (kontr.getCountryId().intValue() > 0)) {
                            CountryInfo country = CountryInfo.find(conn, kontr.getCountryId().intValue(), false);
                            if (country != null) {
                                result.put("CountryCode", country.getCode());
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Each descriptive attribute is read by shop id and attribute kind code. A
                    // missing entry becomes an empty string, so all six keys are always present.
                    KontrOpis entry = KontrOpis.find(conn, shopId, AttributeKind.znkoWojewodztwo.getCode(), false);
                    if (entry != null) {
                        result.put("Wojewodztwo", entry.getValue());
                    } else {
                        result.put("Wojewodztwo", "");
                    }
                    entry = KontrOpis.find(conn, shopId, AttributeKind.znkoPowiat.getCode(), false);
                    if (entry != null) {
                        result.put("Powiat", entry.getValue());
                    } else {
                        result.put("Powiat", "");
                    }
                    entry = KontrOpis.find(conn, shopId, AttributeKind.znkoGmina.getCode(), false);
                    if (entry != null) {
                        result.put("Gmina", entry.getValue());
                    } else {
                        result.put("Gmina", "");
                    }
                    entry = KontrOpis.find(conn, shopId, AttributeKind.znkoNrEORI.getCode(), false);
                    if (entry != null) {
                        result.put("koNrEORI", entry.getValue());
                    } else {
                        result.put("koNrEORI", "");
                    }
                    entry = KontrOpis.find(conn, shopId, AttributeKind.znkoGLN.getCode(), false);
                    if (entry != null) {
                        result.put("koGLN", entry.getValue());
                    } else {
                        result.put("koGLN", "");
                    }
                    entry = KontrOpis.find(conn, shopId, AttributeKind.znkoIdWewnSklepuZNipKSeF.getCode(), false);
                    if (entry != null) {
                        result.put("IdWewnZNipKSeF", entry.getValue());
                    } else {
                        result.put("IdWewnZNipKSeF", "");
                    }
                    try {
                        // The list stays empty unless BankAccountRecord is enabled. When it is,
                        // each active account of this contractor becomes one struct element, with
                        // the bank's name joined in as BankNazwa.
                        JsonArray bankAccounts = new JsonArray(JsonType.STRUCT);
                        if (BankAccountRecord.isEnabled()) {
                            String bSql = "select KB.*, (select Nazwa from Bank where Bank.BankId = KB.BankId) as BankNazwa from KontoBankoweKontr KB where KontrId = :dKontrId and Aktywne <> 0";
                            ArrayList bParams = DbUtil.newParams();
                            bParams.add(DbUtil.param("dKontrId", Integer.valueOf(shopId)));
                            ResultCursor crsr = DbUtil.queryCursor(conn, bSql, bParams, (QueryOptions) null, false);
                            while (crsr.next()) {
                                bankAccounts.add(crsr.current());
                            }
                            crsr.close();
                        }
                        result.put("KontoBankowe", bankAccounts);
                    } catch (Throwable e) {
                        throw new JsonException(e.getMessage(), e);
                    }
                    return result;
                }
                // When the shop record is not found, the lookup row holding only SklepId is
                // returned as the result.
                return row;
            }
        } catch (Throwable e) {
            // Any error, including a DbException, is rewrapped with its own message, so callers
            // only ever see DbException.
            throw new DbException(e.getMessage(), e);
        } finally {
            if (closeConnection) {
                conn.close();
            }
        }
    }
}
