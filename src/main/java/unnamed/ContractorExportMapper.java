/*
 * Converts contractor rows from a database query into a fixed 91-column export record.
 * buildColumns declares the output layout by name, position and JSON type. mapRow fills an array
 * whose positions must match that layout, reading source values by column name and adding data
 * from further lookups. Those lookups cover license plates or contacts, driver names, descriptive
 * attributes, payer links, person types and bank accounts, and they run only when a database
 * connection was given to the constructor. Without a connection the lookup-backed columns keep
 * their defaults or stay null, and two constructor flags change the card-type and license-plate
 * columns.
 */
package unnamed;

import java.math.BigDecimal;
import java.util.ArrayList;

import lombok.SneakyThrows;

/**
 * Output positions match only by convention: each index given to a ColumnDef in buildColumns must
 * be the index mapRow writes for the same value, so adding or moving a column means changing both
 * methods and the array size in mapRow.
 */
public class ContractorExportMapper implements QueryOptions {
    /**
     * Connection used for the per-contractor lookups in mapRow; when it stays null, as with the
     * no-argument constructor, every lookup block is skipped.
     */
    private DbConnection context = null;
    /**
     * When true, column 40 receives the source PoziomRabatu value instead of 0.
     */
    private boolean copyTradeLevel = false;
    /**
     * When true, column 27 lists the contractor's contact records; when false it holds one entry
     * with the contractor's license plate.
     */
    private boolean expandLicensePlates = false;

    public ContractorExportMapper(DbConnection context, boolean copyTradeLevel, boolean expandLicensePlates) {
        this.context = context;
        this.copyTradeLevel = copyTradeLevel;
        this.expandLicensePlates = expandLicensePlates;
    }

    /**
     * Leaves the connection null and both flags false, so mapRow uses only the source row and the
     * Rezerwa1 settings.
     */
    public ContractorExportMapper() {
    }

    /**
     * Ignores the source layout and returns a fresh map of all 91 output columns, indexed 0 to 90;
     * the types here must agree with the objects mapRow stores, for example Boolean for flags the
     * source holds as integers and JsonArray for TABLE columns.
     */
    @Override
    public ColumnMap buildColumns(ColumnMap source) {
        ColumnMap target = DbValues.newColumnMap();
        target.put("Kontrid", new ColumnDef(0, JsonType.INTEGER));
        target.put("Nazwa", new ColumnDef(1, JsonType.STRING));
        target.put("Kod", new ColumnDef(2, JsonType.STRING));
        target.put("Miasto", new ColumnDef(3, JsonType.STRING));
        target.put("Ulica", new ColumnDef(4, JsonType.STRING));
        target.put("Bank", new ColumnDef(5, JsonType.STRING));
        target.put("Konto", new ColumnDef(6, JsonType.STRING));
        target.put("NIP", new ColumnDef(7, JsonType.STRING));
        target.put("Telefon", new ColumnDef(8, JsonType.STRING));
        target.put("KodKarty", new ColumnDef(9, JsonType.STRING));
        target.put("KartaAktywna", new ColumnDef(10, JsonType.INTEGER));
        target.put("TermWaznKarty", new ColumnDef(11, JsonType.DATE));
        target.put("Zmiana", new ColumnDef(12, JsonType.DATE));
        target.put("Aktywny", new ColumnDef(13, JsonType.INTEGER));
        target.put("PoziomRabatu", new ColumnDef(14, JsonType.INTEGER));
        target.put("Producent", new ColumnDef(15, JsonType.BOOLEAN));
        target.put("Odbiorca", new ColumnDef(16, JsonType.BOOLEAN));
        target.put("Staly", new ColumnDef(17, JsonType.BOOLEAN));
        target.put("Dostawca", new ColumnDef(18, JsonType.BOOLEAN));
        target.put("LoyaltyPoints", new ColumnDef(19, JsonType.BIGDECIMAL));
        target.put("Skrot", new ColumnDef(20, JsonType.STRING));
        target.put("KodKontr", new ColumnDef(21, JsonType.STRING));
        target.put("Fax", new ColumnDef(22, JsonType.STRING));
        target.put("EMail", new ColumnDef(23, JsonType.STRING));
        target.put("IndeksCentr", new ColumnDef(24, JsonType.STRING));
        target.put("Sklep", new ColumnDef(25, JsonType.BOOLEAN));
        target.put("DiscountRate", new ColumnDef(26, JsonType.BIGDECIMAL));
        // Filled with a JsonArray of structs; it stays empty when there is no connection.
        target.put("LicensePlates", new ColumnDef(27, JsonType.TABLE));
        target.put("CarDriverNames", new ColumnDef(28, JsonType.STRING));
        target.put("RabatDost", new ColumnDef(29, JsonType.BIGDECIMAL));
        target.put("TermPlatDost", new ColumnDef(30, JsonType.INTEGER));
        target.put("CzasRealZam", new ColumnDef(31, JsonType.INTEGER));
        target.put("RabatOdb", new ColumnDef(32, JsonType.BIGDECIMAL));
        target.put("TermPlatOdb", new ColumnDef(33, JsonType.INTEGER));
        target.put("MaxKredyt", new ColumnDef(34, JsonType.BIGDECIMAL));
        target.put("MaxPoTermPlat", new ColumnDef(35, JsonType.INTEGER));
        target.put("Rezerwa1", new ColumnDef(36, JsonType.STRING));
        target.put("Rezerwa2", new ColumnDef(37, JsonType.STRING));
        target.put("PoziomCenSprzedazy", new ColumnDef(38, JsonType.INTEGER));
        target.put("MagazynCentralny", new ColumnDef(39, JsonType.BOOLEAN));
        target.put("TypKarty", new ColumnDef(40, JsonType.INTEGER));
        target.put("NrSklepu", new ColumnDef(41, JsonType.INTEGER));
        target.put("KontrahentKontoId", new ColumnDef(42, JsonType.INTEGER));
        target.put("NrDomu", new ColumnDef(43, JsonType.STRING));
        target.put("NrLokalu", new ColumnDef(44, JsonType.STRING));
        target.put("Poczta", new ColumnDef(45, JsonType.STRING));
        target.put("Wojewodztwo", new ColumnDef(46, JsonType.STRING));
        target.put("Powiat", new ColumnDef(47, JsonType.STRING));
        target.put("Gmina", new ColumnDef(48, JsonType.STRING));
        target.put("isCustomerNoReplicateToPos", new ColumnDef(49, JsonType.BOOLEAN));
        target.put("KontrKrajId", new ColumnDef(50, JsonType.INTEGER));
        target.put("OdbPlatnik", new ColumnDef(51, JsonType.BOOLEAN));
        target.put("DostPlatnik", new ColumnDef(52, JsonType.BOOLEAN));
        // A single struct holding at most an ExtId key, and set only when a connection is
        // available.
        target.put("PlatnikKontrahenta", new ColumnDef(53, JsonType.STRUCT));
        target.put("KontrahentPlatnikiem", new ColumnDef(54, JsonType.TABLE));
        target.put("ZgodaPrzetwarzania", new ColumnDef(55, JsonType.BOOLEAN));
        target.put("FormaPlatOdb", new ColumnDef(56, JsonType.INTEGER));
        target.put("CentralnyIdentyfikatorFlotowy", new ColumnDef(57, JsonType.STRING));
        target.put("CzynnyPodatnikUE", new ColumnDef(58, JsonType.BOOLEAN));
        target.put("CzynnyPodatnikNonUE", new ColumnDef(59, JsonType.BOOLEAN));
        target.put("CzynnyPodatnikVat", new ColumnDef(60, JsonType.INTEGER));
        target.put("BlokadaSprzedazy", new ColumnDef(61, JsonType.BOOLEAN));
        target.put("NaPrzelewie1", new ColumnDef(62, JsonType.STRING));
        target.put("NaPrzelewie2", new ColumnDef(63, JsonType.STRING));
        target.put("CzynnyPodatnikVatDataSpr", new ColumnDef(64, JsonType.DATE));
        target.put("Osoba", new ColumnDef(65, JsonType.INTEGER));
        target.put("KthTypOs", new ColumnDef(66, JsonType.TABLE));
        target.put("OkresRozliczeniowy", new ColumnDef(67, JsonType.STRING));
        target.put("KontoBankoweKontr", new ColumnDef(68, JsonType.TABLE));
        target.put("NumerSklepuMPlatform", new ColumnDef(69, JsonType.STRING));
        target.put("DomyslnyNrKasyMPlatform", new ColumnDef(70, JsonType.STRING));
        target.put("PodmiotPowiazany", new ColumnDef(71, JsonType.INTEGER));
        target.put("DostawcaCenaZakupuNaFakturze", new ColumnDef(72, JsonType.INTEGER));
        target.put("DostawcaKwotaZakupuNaFakturze", new ColumnDef(73, JsonType.INTEGER));
        target.put("OdbiorcaKwotaSprzedazyNaFakturze", new ColumnDef(74, JsonType.INTEGER));
        target.put("koNrEORI", new ColumnDef(75, JsonType.STRING));
        target.put("koGLN", new ColumnDef(76, JsonType.STRING));
        target.put("koBDO", new ColumnDef(77, JsonType.STRING));
        target.put("koWysylkaDoKSEF", new ColumnDef(78, JsonType.STRING));
        target.put("koRolaPodmiotuTrzeciego", new ColumnDef(79, JsonType.STRING));
        target.put("koNrID", new ColumnDef(80, JsonType.STRING));
        target.put("koNrUmowyOkresRoz", new ColumnDef(81, JsonType.STRING));
        target.put("koDataUmowyOkresRozl", new ColumnDef(82, JsonType.STRING));
        target.put("koIndeksKSEF", new ColumnDef(83, JsonType.STRING));
        target.put("koIdentyfikatorWewnZNipKSeF", new ColumnDef(84, JsonType.STRING));
        target.put("koCoWPoluIndeksKSeFZEDI", new ColumnDef(85, JsonType.STRING));
        target.put("koDzialalnoscGospodarcza", new ColumnDef(86, JsonType.STRING));
        target.put("koDataSprDzialalnoscGospodarcza", new ColumnDef(87, JsonType.STRING));
        // A list of strings split from a semicolon-separated attribute value.
        target.put("PKDList", new ColumnDef(88, JsonType.TABLE));
        target.put("PKDMain", new ColumnDef(89, JsonType.STRING));
        target.put("znkoIdWewnSklepuZNipKSeF", new ColumnDef(90, JsonType.STRING));
        return target;
    }

    /**
     * Builds one output row: looks up each source value by column name, converts flags and applies
     * defaults, then, when a connection exists, adds values from lookups keyed by the contractor
     * id. Lombok's SneakyThrows lets checked exceptions escape without a throws clause.
     */
    @Override
    @SneakyThrows
    public Object[] mapRow(ColumnMap source, Object[] row) {
        // Size must stay equal to the number of columns in buildColumns; slots never assigned
        // below remain null.
        Object[] s = new Object[91];
        // Kept as an int because every later lookup is keyed by it.
        int customerId = DbValues.toInt(row[source.find("Kontrid").getIndex()]);
        s[0] = Integer.valueOf(customerId);
        s[1] = row[source.find("Nazwa").getIndex()];
        s[2] = row[source.find("Kod").getIndex()];
        s[3] = row[source.find("Miasto").getIndex()];
        s[4] = row[source.find("Ulica").getIndex()];
        s[5] = row[source.find("Bank").getIndex()];
        s[6] = row[source.find("Konto").getIndex()];
        s[7] = row[source.find("NIP").getIndex()];
        s[8] = row[source.find("Telefon").getIndex()];
        s[9] = row[source.find("KodKarty").getIndex()];
        s[10] = row[source.find("KartaAktywna").getIndex()];
        // An inactive card (flag 0) blanks the card code already copied into column 9, so these
        // two reads must stay in this order; the flag must be an Integer for the cast to succeed.
        if (((Integer) s[10]).intValue() == 0) {
            s[9] = "";
        }
        s[11] = row[source.find("TermWaznKarty").getIndex()];
        s[12] = row[source.find("Zmiana").getIndex()];
        s[13] = row[source.find("Aktywny").getIndex()];
        s[14] = row[source.find("PoziomRabatu").getIndex()];
        // Source flags are integers; only the value 1 becomes true, so 0, 2 or any other value
        // yields false.
        s[15] = Boolean.valueOf((((Integer) row[source.find("Producent").getIndex()]).intValue() == 1));
        s[16] = Boolean.valueOf((((Integer) row[source.find("Odbiorca").getIndex()]).intValue() == 1));
        s[17] = Boolean.valueOf((((Integer) row[source.find("Staly").getIndex()]).intValue() == 1));
        s[18] = Boolean.valueOf((((Integer) row[source.find("Dostawca").getIndex()]).intValue() == 1));
        // Rezerwa1 carries extra contractor settings (loyalty points, trade level, invoice options)
        String tmpRezerwa1 = (String) row[source.find("Rezerwa1").getIndex()];
        // The parsed settings feed column 19, the trade level in column 38 and the three invoice
        // options in columns 72 to 74.
        DataRecord prop = ContractorQueries.parseContractorFlags(tmpRezerwa1);
        BigDecimal loyaltyPoints = BigDecimal.ZERO;
        // Points go through intValue, so any fraction is dropped: 12.75 becomes 12, and 0.4 also
        // takes this zero branch.
        if (prop.getMoney("LoyaltyPoints").intValue() == 0) {
            loyaltyPoints = BigDecimal.ZERO;
        } else {
            try {
                loyaltyPoints = new BigDecimal(prop.getMoney("LoyaltyPoints").intValue());
            } catch (Exception e) {
                loyaltyPoints = BigDecimal.ZERO;
            }
        }
        s[19] = loyaltyPoints;
        // Stored trade levels 0 to 3 map to sales price levels 1 to 4; any other value keeps the
        // default of 1, so 2 becomes 3 while 7 stays 1.
        s[38] = Integer.valueOf(1);
        switch (((Integer) prop.get("ReceiverDefaultTradeLevel")).intValue()) {
            case 0:
                s[38] = Integer.valueOf(1);
                break;
            case 1:
                s[38] = Integer.valueOf(2);
                break;
            case 2:
                s[38] = Integer.valueOf(3);
                break;
            case 3:
                s[38] = Integer.valueOf(4);
                break;
        }
        // These invoice options are copied unchanged from the parsed settings.
        s[72] = prop.get("SupplierBuyPriceOnInvoice");
        s[73] = prop.get("SupplierBuyValueOnInvoice");
        s[74] = prop.get("CustomerSellValueOnInvoice");
        s[20] = row[source.find("Skrot").getIndex()];
        s[21] = row[source.find("KodKontr").getIndex()];
        s[22] = row[source.find("Fax").getIndex()];
        s[23] = row[source.find("EMail").getIndex()];
        s[24] = row[source.find("IndeksCentr").getIndex()];
        // True whenever the IsShop column exists and its value is non-null, so even a stored 0
        // counts as a shop; a missing column gives false.
        s[25] = Boolean.valueOf(source.find("IsShop") != null ? row[source.find("IsShop").getIndex()] != null : false);
        s[26] = BigDecimal.ZERO;
        // Column 26 gets the receiver discount scaled to two decimal places, while column 32 later
        // receives the same source value unscaled; a missing column or null keeps zero.
        if (source.has("RabatOdb") && row[source.find("RabatOdb").getIndex()] != null) {
            s[26] = Money.of((BigDecimal) row[source.find("RabatOdb").getIndex()])
                    .scale(2)
                    .toBigDecimal();
        }
        try {
            // Without a connection the array stays empty and column 28 becomes an empty string.
            JsonArray jsonArray = new JsonArray(JsonType.STRUCT);
            if (this.context != null) {
                if (this.expandLicensePlates) {
                    // Each contact adds one struct built from its own record.
                    ArrayList<CustomerContact> contactList = CustomerContact.loadAll(this.context, customerId, false);
                    for (CustomerContact item : contactList) {
                        jsonArray.add(item.getRecord(false));
                    }
                } else {
                    // Only one struct is added here, keyed LicensePlate, holding whatever the
                    // plate lookup returns for this contractor.
                    ResultMap licensePlates = new ResultMap();
                    licensePlates.put("LicensePlate", LicensePlateQueries.findPlate(customerId, this.context, false));
                    jsonArray.add(licensePlates);
                }
            }
            s[27] = jsonArray;
            s[28] = (this.context == null) ? "" : CarDriverQueries.findNames(customerId, this.context, false);
        } catch (Throwable except) {
            // Errors from the contact, plate or driver lookups are rethrown as JsonException
            // carrying the original message and cause.
            throw new JsonException(except.getMessage(), except);
        }
        // These defaults are replaced right after by the source values, which are taken as stored,
        // nulls included; a value of another type than the cast throws ClassCastException.
        s[29] = Money.ZERO.toBigDecimal();
        s[30] = Integer.valueOf(0);
        s[31] = Integer.valueOf(0);
        s[32] = Money.ZERO.toBigDecimal();
        s[33] = Integer.valueOf(0);
        s[34] = Money.ZERO.toBigDecimal();
        s[35] = Integer.valueOf(0);
        s[36] = "";
        s[37] = "";
        s[29] = (BigDecimal) row[source.find("RabatDost").getIndex()];
        s[30] = (Integer) row[source.find("TermPlatDost").getIndex()];
        s[31] = (Integer) row[source.find("CzasRealZam").getIndex()];
        s[32] = (BigDecimal) row[source.find("RabatOdb").getIndex()];
        s[33] = (Integer) row[source.find("TermPlatOdb").getIndex()];
        s[34] = (BigDecimal) row[source.find("MaxKredyt").getIndex()];
        s[35] = (Integer) row[source.find("MaxPoTermPlat").getIndex()];
        // Column 36 carries the raw Rezerwa1 text, the same string parsed above.
        s[36] = (String) row[source.find("Rezerwa1").getIndex()];
        s[37] = (String) row[source.find("Rezerwa2").getIndex()];
        // Central warehouse is true only when the optional Rola column is present, non-null and
        // equal to 2.
        if (source.find("Rola") != null && row[source.find("Rola").getIndex()] != null) {
            s[39] = Boolean.valueOf((((Integer) row[source.find("Rola").getIndex()]).intValue() == 2));
        } else {
            s[39] = Boolean.valueOf(false);
        }
        // Card type is 0 unless copyTradeLevel is set, in which case it repeats the PoziomRabatu
        // value that column 14 also holds.
        s[40] = new Integer(0);
        if (this.copyTradeLevel) {
            s[40] = row[source.find("PoziomRabatu").getIndex()];
        }
        s[41] = new Integer(0);
        // Optional columns are checked both for presence in the source map and for a null value
        // before being read; either case keeps the default.
        if (source.has("NrSklepu") && row[source.find("NrSklepu").getIndex()] != null) {
            s[41] = (Integer) row[source.find("NrSklepu").getIndex()];
        }
        s[42] = null;
        // A missing account id stays null rather than 0.
        if (source.find("KontrahentKontoId") != null && row[source.find("KontrahentKontoId").getIndex()] != null) {
            s[42] = DbValues.toInt(row[source.find("KontrahentKontoId").getIndex()]);
        }
        s[43] = "";
        if (source.find("NrDomu") != null && row[source.find("NrDomu").getIndex()] != null) {
            s[43] = (String) row[source.find("NrDomu").getIndex()];
        }
        s[44] = "";
        if (source.find("NrLokalu") != null && row[source.find("NrLokalu").getIndex()] != null) {
            s[44] = (String) row[source.find("NrLokalu").getIndex()];
        }
        s[45] = "";
        if (source.find("Poczta") != null && row[source.find("Poczta").getIndex()] != null) {
            s[45] = (String) row[source.find("Poczta").getIndex()];
        }
        // Defaults for attribute-driven columns, kept when there is no connection or the
        // contractor lacks that attribute; columns 57, 69, 70, 75 to 87 and 89 get no default and
        // stay null in that case.
        s[46] = "";
        s[47] = "";
        s[48] = "";
        s[49] = Boolean.valueOf(false);
        s[51] = Boolean.valueOf(false);
        s[52] = Boolean.valueOf(false);
        s[55] = Boolean.valueOf(false);
        // Both taxpayer flags default to true and the VAT status to 1, the same results the
        // attribute rules below give for any text other than 0.
        s[58] = Boolean.valueOf(true);
        s[59] = Boolean.valueOf(true);
        s[60] = Integer.valueOf(1);
        s[61] = Boolean.valueOf(false);
        s[64] = null;
        s[67] = "";
        s[71] = null;
        try {
            if (this.context != null) {
                // Only attributes of these kinds are requested; each loaded attribute is routed to
                // a column by its kind in the loop below.
                int[] official = {
                        AttributeKind.znkoWojewodztwo.getCode(), AttributeKind.znkoPowiat.getCode(), AttributeKind.znkoGmina.getCode(), AttributeKind.znkoNieReplikowacDoPOS.getCode(), AttributeKind.znkoOdbPlatnik.getCode(), AttributeKind.znkoOpcje.getCode(), AttributeKind.znkoDostPlatnik.getCode(),
                        AttributeKind.znkoCentralnyIdentyfikatorFlotowy.getCode(), AttributeKind.znkoCzynnyPodatnikUE.getCode(), AttributeKind.znkoCzynnyPodatnikNonUE.getCode(), AttributeKind.znkoCzynnyPodatnikVat.getCode(), AttributeKind.znkoBlokadaSprzedazy.getCode(),
                        AttributeKind.znkoDataSprStatusuVat.getCode(), AttributeKind.znkoOkresRozliczeniowy.getCode(), AttributeKind.znkoNumerSklepuMPlatform.getCode(), AttributeKind.znkoDomyslnyNrKasyMPlatform.getCode(), AttributeKind.znkoPodmiotPowiazany.getCode(), AttributeKind.znkoNrEORI.getCode(),
                        AttributeKind.znkoGLN.getCode(), AttributeKind.znkoBDO.getCode(), AttributeKind.znkoWysylkaDoKSEF.getCode(), AttributeKind.znkoRolaPodmiotuTrzeciego.getCode(), AttributeKind.znkoNrID.getCode(), AttributeKind.znkoNrUmowyOkresRoz.getCode(), AttributeKind.znkoDataUmowyOkresRozl.getCode(),
                        AttributeKind.znkoIndeksKSEF.getCode(), AttributeKind.znkoIdentyfikatorWewnZNipKSeF.getCode(), AttributeKind.znkoCoWPoluIndeksKSeFZEDI.getCode(), AttributeKind.znkoDzialalnoscGospodarcza.getCode(), AttributeKind.znkoDataSprDzialalnoscGospodarcza.getCode(), AttributeKind.znkoPKD.getCode(),
                        AttributeKind.znkoPKDGlowny.getCode(), AttributeKind.znkoIdWewnSklepuZNipKSeF.getCode()
                };
                // These two columns are set only when a connection exists, so without one they
                // remain null.
                s[90] = "";
                s[88] = new JsonArray(JsonType.STRING);
                ArrayList<KontrOpis> attributes = KontrOpis.loadAttributes(this.context, customerId, official, false);
                // If the same kind occurs more than once, the later attribute overwrites the
                // earlier value; for PKD the whole list is replaced.
                for (int i = 0; i < attributes.size(); i++) {
                    KontrOpis attribute = attributes.get(i);
                    if (attribute.getKind() == AttributeKind.znkoWojewodztwo.getCode()) {
                        s[46] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoPowiat.getCode()) {
                        s[47] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoGmina.getCode()) {
                        s[48] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoNieReplikowacDoPOS.getCode()) {
                        // Flag attributes are true only for the text 1; anything else, including
                        // an empty value, gives false.
                        s[49] = Boolean.valueOf(attribute.getValue().equalsIgnoreCase("1"));
                    } else if (attribute.getKind() == AttributeKind.znkoOdbPlatnik.getCode()) {
                        s[51] = Boolean.valueOf(attribute.getValue().equalsIgnoreCase("1"));
                    } else if (attribute.getKind() == AttributeKind.znkoDostPlatnik.getCode()) {
                        s[52] = Boolean.valueOf(attribute.getValue().equalsIgnoreCase("1"));
                    } else if (attribute.getKind() == AttributeKind.znkoOpcje.getCode()) {
                        // The options value can only switch the consent flag on; it never resets
                        // it to false.
                        OptionsBlob optionsBlob = new OptionsBlob(attribute.getValue());
                        if (optionsBlob.isEnabled()) {
                            s[55] = Boolean.valueOf(true);
                        }
                    } else if (attribute.getKind() == AttributeKind.znkoCentralnyIdentyfikatorFlotowy.getCode()) {
                        s[57] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoCzynnyPodatnikUE.getCode()) {
                        // Here the rule is inverted: only the text 0 gives false, so an empty or
                        // unknown value counts as an active taxpayer.
                        s[58] = Boolean.valueOf(!attribute.getValue().equalsIgnoreCase("0"));
                    } else if (attribute.getKind() == AttributeKind.znkoCzynnyPodatnikNonUE.getCode()) {
                        s[59] = Boolean.valueOf(!attribute.getValue().equalsIgnoreCase("0"));
                    } else if (attribute.getKind() == AttributeKind.znkoCzynnyPodatnikVat.getCode()) {
                        // Maps 0 to 0 and 2 to 2; every other text, such as 1 or 5, becomes 1.
                        s[60] = attribute.getValue().equalsIgnoreCase("0") ? Integer.valueOf(0) : (attribute.getValue().equalsIgnoreCase("2") ? Integer.valueOf(2) : Integer.valueOf(1));
                    } else if (attribute.getKind() == AttributeKind.znkoBlokadaSprzedazy.getCode()) {
                        s[61] = Boolean.valueOf(attribute.getValue().equalsIgnoreCase("1"));
                    } else if (attribute.getKind() == AttributeKind.znkoDataSprStatusuVat.getCode()) {
                        // The check date is read as eight digits, year then month then day with no
                        // separators, and stored as a Date.
                        s[64] = DateUtils.parse("yyyyMMdd", attribute.getValue()).toDate();
                    } else if (attribute.getKind() == AttributeKind.znkoOkresRozliczeniowy.getCode()) {
                        s[67] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoNumerSklepuMPlatform.getCode()) {
                        s[69] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoDomyslnyNrKasyMPlatform.getCode()) {
                        s[70] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoPodmiotPowiazany.getCode()) {
                        try {
                            // A non-numeric value leaves the column null instead of failing the
                            // row: 15 gives 15 but abc gives null.
                            s[71] = Integer.valueOf(Integer.parseInt(attribute.getValue()));
                        } catch (Exception e) {
                            s[71] = null;
                        }
                    } else if (attribute.getKind() == AttributeKind.znkoNrEORI.getCode()) {
                        s[75] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoGLN.getCode()) {
                        s[76] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoBDO.getCode()) {
                        s[77] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoWysylkaDoKSEF.getCode()) {
                        s[78] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoRolaPodmiotuTrzeciego.getCode()) {
                        s[79] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoNrID.getCode()) {
                        s[80] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoNrUmowyOkresRoz.getCode()) {
                        s[81] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoDataUmowyOkresRozl.getCode()) {
                        s[82] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoIndeksKSEF.getCode()) {
                        s[83] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoIdentyfikatorWewnZNipKSeF.getCode()) {
                        s[84] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoCoWPoluIndeksKSeFZEDI.getCode()) {
                        s[85] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoDzialalnoscGospodarcza.getCode()) {
                        s[86] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoDataSprDzialalnoscGospodarcza.getCode()) {
                        s[87] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoPKD.getCode()) {
                        JsonArray pkdList = new JsonArray(JsonType.STRING);
                        // Splits on semicolons, and String.split drops trailing empty parts: A;B;
                        // gives A and B, while A;;B keeps an empty middle entry.
                        String[] splited = attribute.getValue().split("[;]");
                        for (int j = 0; j < splited.length; j++) {
                            pkdList.add(splited[j]);
                        }
                        s[88] = pkdList;
                    } else if (attribute.getKind() == AttributeKind.znkoPKDGlowny.getCode()) {
                        s[89] = attribute.getValue();
                    } else if (attribute.getKind() == AttributeKind.znkoIdWewnSklepuZNipKSeF.getCode()) {
                        s[90] = attribute.getValue();
                    }
                }
                // Looks up this contractor's payer; its external id is exported with the first
                // character removed, so X123 becomes 123, and without a payer column 53 is an
                // empty struct.
                PlatnikEntry platnik = PlatnikEntry.find(this.context, customerId, 1096, false);
                ResultMap platnikContr = new ResultMap();
                if (platnik != null) {
                    platnikContr.put("ExtId", platnik.getExtId().substring(1));
                }
                s[53] = platnikContr;
                // Queries payer entries using the letter O followed by the contractor id as the
                // key, for example O42 for contractor 42, and lists each entry's numeric id as a
                // string ExtId.
                ArrayList<PlatnikEntry> platnicy = PlatnikEntry.findList(this.context, "O" + Integer.toString(customerId), 1096, false);
                JsonArray payerList = new JsonArray(JsonType.STRUCT);
                for (PlatnikEntry item : platnicy) {
                    ResultMap platnikKontrList = new ResultMap();
                    platnikKontrList.put("ExtId", String.valueOf(item.getId()));
                    payerList.add(platnikKontrList);
                }
                s[54] = payerList;
            }
        } catch (Throwable except) {
            // Attribute and payer lookup failures are wrapped the same way, so the method throws
            // instead of returning a partly filled row.
            throw new JsonException(except.getMessage(), except);
        }
        // Country and payment form are optional integer columns; an absent or null value gives
        // null, not 0.
        s[50] = null;
        if (source.find("KontrKrajId") != null && row[source.find("KontrKrajId").getIndex()] != null) {
            s[50] = DbValues.toInt(row[source.find("KontrKrajId").getIndex()]);
        }
        s[56] = null;
        if (source.find("FormaPlatOdb") != null && row[source.find("FormaPlatOdb").getIndex()] != null) {
            s[56] = DbValues.toInt(row[source.find("FormaPlatOdb").getIndex()]);
        }
        // The field variable only holds the name of the optional column being copied; each block
        // sets its column to null before trying the source.
        String field = "";
        field = "NaPrzelewie1";
        s[62] = null;
        if (source.find(field) != null && row[source.find(field).getIndex()] != null) {
            s[62] = (String) row[source.find(field).getIndex()];
        }
        field = "";
        field = "NaPrzelewie2";
        s[63] = null;
        if (source.find(field) != null && row[source.find(field).getIndex()] != null) {
            s[63] = (String) row[source.find(field).getIndex()];
        }
        field = "";
        field = "Osoba";
        s[65] = null;
        if (source.find(field) != null && row[source.find(field).getIndex()] != null) {
            s[65] = DbValues.toInt(row[source.find(field).getIndex()]);
        }
        JsonArray kthTypOsArray = new JsonArray(JsonType.STRUCT);
        try {
            // Person types are loaded only when a connection exists and KthTypOs reports itself
            // available; otherwise an empty struct array is exported.
            if (this.context != null && KthTypOs.isAvailable()) {
                kthTypOsArray = KthTypOs.load(this.context, customerId, false);
            }
        } catch (Throwable except) {
            throw new JsonException(except.getMessage(), except);
        }
        s[66] = kthTypOsArray;
        try {
            JsonArray jsonBankAccountRecord = new JsonArray(JsonType.STRUCT);
            // Bank accounts follow the same rule, with one struct per account record.
            if (this.context != null && BankAccountRecord.isAvailable()) {
                ArrayList<BankAccountRecord> itemsList = BankAccountRecord.loadAll(this.context, customerId, false);
                for (BankAccountRecord item : itemsList) {
                    jsonBankAccountRecord.add(item.getRecord(false));
                }
            }
            s[68] = jsonBankAccountRecord;
        } catch (Throwable except) {
            throw new JsonException(except.getMessage(), except);
        }
        return s;
    }
}
