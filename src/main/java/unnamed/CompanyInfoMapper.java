/*
 * Shapes the single row of company settings into a fixed 25-slot array whose names, positions and
 * JSON types are declared in defineColumns; slot 0 is never written. mapRow turns null or absent
 * text into empty strings and absent numbers into 0, except that Email and IdWewnZNipKSeF stay
 * null. It also runs its own bank account query on the connection given at construction, so that
 * connection must be open while rows are mapped.
 */
package unnamed;

import java.util.ArrayList;

class CompanyInfoMapper implements QueryOptions {

    /**
     * This connection is used only by mapRow to load bank accounts, and it is set once by the
     * constructor.
     */
    private DbConnection connection = null;

    CompanyInfoMapper(DbConnection conn) {
        this.connection = conn;
    }

    @Override
    public ColumnMap defineColumns(ColumnMap cm) {
        // The map passed in is not read. Positions 1 to 24 match the dst slots that mapRow fills.
        ColumnMap ofs = DbValues.newColumnMap();
        ofs.add("Name", 1, JsonType.STRING);
        ofs.add("City", 2, JsonType.STRING);
        ofs.add("ZIPCode", 3, JsonType.STRING);
        ofs.add("Street", 4, JsonType.STRING);
        ofs.add("BankName", 5, JsonType.STRING);
        ofs.add("BankAccount", 6, JsonType.STRING);
        ofs.add("NIP", 7, JsonType.STRING);
        ofs.add("PhoneNumber", 8, JsonType.STRING);
        ofs.add("MagId", 9, JsonType.INTEGER);
        ofs.add("Rola", 10, JsonType.INTEGER);
        ofs.add("Rezerwa1", 11, JsonType.STRING);
        ofs.add("House", 12, JsonType.STRING);
        ofs.add("Apartment", 13, JsonType.STRING);
        ofs.add("Poczta", 14, JsonType.STRING);
        ofs.add("Wojewodztwo", 15, JsonType.STRING);
        ofs.add("Powiat", 16, JsonType.STRING);
        ofs.add("Gmina", 17, JsonType.STRING);
        ofs.add("Number", 18, JsonType.INTEGER);
        ofs.add("KontoBankowe", 19, JsonType.TABLE);
        ofs.add("Email", 20, JsonType.STRING);
        ofs.add("koNrEORI", 21, JsonType.STRING);
        ofs.add("koGLN", 22, JsonType.STRING);
        ofs.add("CountryCode", 23, JsonType.STRING);
        ofs.add("IdWewnZNipKSeF", 24, JsonType.STRING);
        return ofs;
    }

    @Override
    public Object[] mapRow(ColumnMap m, Object[] src) {
        // Name, Name2 and the columns through PhoneNumber are read without an m.has check, so the
        // map must contain them. From MagId on, an absent column falls back to a default.
        Object[] dst = new Object[25];
        // A null Name starts the result empty. So Name null with Name2 "Y" gives "\nY", while Name
        // "X" with Name2 "Y" gives "X\nY".
        String name = "";
        if (src[m.get("Name").getIndex()] != null) {
            name = (String) src[m.get("Name").getIndex()];
        }
        // The second name line is appended only when present
        if (src[m.get("Name2").getIndex()] != null) {
            name = name + "\n" + (String) src[m.get("Name2").getIndex()];
        }
        dst[1] = name;
        if (src[m.get("City").getIndex()] != null) {
            dst[2] = (String) src[m.get("City").getIndex()];
        } else {
            dst[2] = "";
        }
        if (src[m.get("ZIPCode").getIndex()] != null) {
            dst[3] = (String) src[m.get("ZIPCode").getIndex()];
        } else {
            dst[3] = "";
        }
        if (src[m.get("Street").getIndex()] != null) {
            dst[4] = (String) src[m.get("Street").getIndex()];
        } else {
            dst[4] = "";
        }
        if (src[m.get("BankName").getIndex()] != null) {
            dst[5] = (String) src[m.get("BankName").getIndex()];
        } else {
            dst[5] = "";
        }
        if (src[m.get("BankAccount").getIndex()] != null) {
            dst[6] = (String) src[m.get("BankAccount").getIndex()];
        } else {
            dst[6] = "";
        }
        if (src[m.get("NIP").getIndex()] != null) {
            dst[7] = (String) src[m.get("NIP").getIndex()];
        } else {
            dst[7] = "";
        }
        if (src[m.get("PhoneNumber").getIndex()] != null) {
            dst[8] = (String) src[m.get("PhoneNumber").getIndex()];
        } else {
            dst[8] = "";
        }
        // MagId comes from the settings query as the constant 0 and is converted with
        // DbValues.toInt; an absent or null column also gives 0.
        if ((m.has("MagId")) && (src[m.get("MagId").getIndex()] != null)) {
            dst[9] = new Integer(DbValues.toInt(src[m.get("MagId").getIndex()]));
        } else {
            dst[9] = new Integer(0);
        }
        if ((m.has("Rola")) && (src[m.get("Rola").getIndex()] != null)) {
            dst[10] = new Integer(DbValues.toInt(src[m.get("Rola").getIndex()]));
        } else {
            dst[10] = new Integer(0);
        }
        if ((m.has("Rezerwa1")) && (src[m.get("Rezerwa1").getIndex()] != null)) {
            dst[11] = (String) src[m.get("Rezerwa1").getIndex()];
        } else {
            dst[11] = "";
        }
        dst[12] = "";
        if ((m.has("House")) && (src[m.get("House").getIndex()] != null)) {
            dst[12] = (String) src[m.get("House").getIndex()];
        }
        dst[13] = "";
        if ((m.has("Apartment")) && (src[m.get("Apartment").getIndex()] != null)) {
            dst[13] = (String) src[m.get("Apartment").getIndex()];
        }
        dst[14] = "";
        if ((m.has("Poczta")) && (src[m.get("Poczta").getIndex()] != null)) {
            dst[14] = (String) src[m.get("Poczta").getIndex()];
        }
        dst[15] = "";
        if ((m.has("Wojewodztwo")) && (src[m.get("Wojewodztwo").getIndex()] != null)) {
            dst[15] = (String) src[m.get("Wojewodztwo").getIndex()];
        }
        dst[16] = "";
        if ((m.has("Powiat")) && (src[m.get("Powiat").getIndex()] != null)) {
            dst[16] = (String) src[m.get("Powiat").getIndex()];
        }
        dst[17] = "";
        if ((m.has("Gmina")) && (src[m.get("Gmina").getIndex()] != null)) {
            dst[17] = (String) src[m.get("Gmina").getIndex()];
        }
        dst[18] = 0;
        // NrSklepu arrives as text, so it is parsed: "12" gives 12. Text that is not a whole
        // number makes parseInt throw NumberFormatException.
        if ((m.has("NrSklepu")) && (src[m.get("NrSklepu").getIndex()] != null)) {
            dst[18] = Integer.parseInt((String) src[m.get("NrSklepu").getIndex()]);
        }
        try {
            // Unlike the shop path in CompanyInfoLoader, this query takes every active account in
            // KontoBankowe with no contractor filter, and it is gated by BankAccountFeature. Any
            // failure is wrapped as JsonException.
            JsonArray bankAccounts = new JsonArray(JsonType.STRUCT);
            if (BankAccountFeature.isEnabled()) {
                String sql = "select KB.*, (select Nazwa from Bank where Bank.BankId = KB.BankId) as BankNazwa from KontoBankowe KB where Aktywne <> 0";
                ArrayList params = DbUtil.newParams();
                ResultCursor crsr = DbUtil.queryCursor(this.connection, sql, params, (QueryOptions) null, false);
                while (crsr.next()) {
                    bankAccounts.add(crsr.current());
                }
                crsr.close();
            }
            dst[19] = bankAccounts;
        } catch (Throwable e) {
            throw new JsonException(e.getMessage(), e);
        }
        // Email stays null when absent, unlike the text slots around it.
        if ((m.has("Email")) && (src[m.get("Email").getIndex()] != null)) {
            dst[20] = (String) src[m.get("Email").getIndex()];
        }
        dst[21] = "";
        if ((m.has("koNrEORI")) && (src[m.get("koNrEORI").getIndex()] != null)) {
            dst[21] = (String) src[m.get("koNrEORI").getIndex()];
        }
        dst[22] = "";
        if ((m.has("koGLN")) && (src[m.get("koGLN").getIndex()] != null)) {
            dst[22] = (String) src[m.get("koGLN").getIndex()];
        }
        dst[23] = "";
        // The KodKraju setting fills the slot declared as CountryCode at position 23.
        if ((m.has("KodKraju")) && (src[m.get("KodKraju").getIndex()] != null)) {
            dst[23] = (String) src[m.get("KodKraju").getIndex()];
        }
        // Slot 24 likewise stays null when the setting is missing.
        if ((m.has("IdWewnZNipKSeF")) && (src[m.get("IdWewnZNipKSeF").getIndex()] != null)) {
            dst[24] = (String) src[m.get("IdWewnZNipKSeF").getIndex()];
        }
        return dst;
    }
}
