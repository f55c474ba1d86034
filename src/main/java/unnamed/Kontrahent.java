/*
 * Reads and writes contractor rows of the Kontrahent table and their links to shop contractors in
 * SklepKontr, using the query helpers inherited from TableEntity. Static methods each run one
 * query or update on the given connection and pass the close flag on to those helpers. Instance
 * methods get and set named columns of one loaded row. Two static flags record whether the
 * optional columns Osoba and KontrKrajId exist; they stay false until checkExtendedVersion has
 * run, so call it before relying on isOsobaAvailable or hasCountryCode. Many methods are aliases
 * that forward to one shared implementation, so changing the target changes every alias.
 */
package unnamed;

// Kontrahent centrali (tabela Kontrahent); Sklep.SklepId = Kontrahent.KontrId.
public class Kontrahent extends TableEntity {

    private static final String TABLE = "Kontrahent";
    /**
     * Static state is shared by every caller in the JVM, and only checkExtendedVersion writes it.
     */
    private static boolean osobaAvailable = false;
    private static boolean countryCode = false;

    /**
     * Only reports whether the table is present; the optional-column flags are left untouched.
     */
    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists(TABLE, conn, release);
    }

    /** Kolumny dodane w późniejszych wersjach bazy: Osoba, KontrKrajId. */
    public static boolean checkExtendedVersion(DbConnection conn, boolean release) {
        // Any Throwable makes the result false. If it is raised while reading the column list, the
        // two flags keep their previous values, which are false on a fresh start.
        try {
            java.util.Set<String> cols = DbUtil.getColumnNames(conn, TABLE, release);
            // Set.contains uses equals, so a name matches only if it is spelled exactly as
            // returned for the table.
            osobaAvailable = cols.contains("Osoba");
            countryCode = cols.contains("KontrKrajId");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean isOsobaAvailable() {
        return osobaAvailable;
    }

    public static boolean hasCountryCode() {
        return countryCode;
    }

    public Kontrahent() {
        this(null);
    }

    /**
     * Passes the table name and KontrId as the only key column to TableEntity; the no-argument
     * constructor hands in a null record.
     */
    public Kontrahent(DataRecord record) {
        super(TABLE, new String[] {"KontrId"}, true, record);
    }

    public static Kontrahent load(DbConnection conn, Integer id, boolean close) {
        // Gives null when no row has this KontrId, so callers must check before using the result.
        DataRecord r = first(conn, "select * from Kontrahent where KontrId = :dKontrId", close, "dKontrId", id);
        return r == null ? null : new Kontrahent(r);
    }

    /** Kontrahent sklepu (SklepId sklepu jest jego KontrId). */
    public static Kontrahent find(DbConnection c, Integer id, boolean cl) { return load(c, id, cl); }
    /**
     * Same query as load, because a shop's SklepId equals its contractor KontrId; find and
     * loadByShopId forward to load in the same way.
     */
    public static Kontrahent findByShopId(DbConnection conn, Integer shopId, boolean close) {
        return load(conn, shopId, close);
    }

    public static Kontrahent loadByShopId(DbConnection conn, Integer shopId, boolean close) {
        return load(conn, shopId, close);
    }

    /** Identyfikator, gdy kontrahent o tym KontrId istnieje. */
    public static Integer findById(DbConnection conn, int id, boolean close) {
        // Returns the id itself when the row exists and null otherwise, so an existence check
        // becomes a value that can be compared with null.
        return firstInt(conn, "select KontrId from Kontrahent where KontrId = :dKontrId", "KontrId", close, "dKontrId", id);
    }

    public static Integer findIdByCentralId(DbConnection conn, Integer id, boolean close) {
        // Unboxes id, so a null id throws NullPointerException before any query runs; the lookup
        // goes through findById and so matches on KontrId.
        return findById(conn, id.intValue(), close);
    }

    /**
     * Szukanie po kolumnie: activeOnly - tylko aktywni, active - wymagany stan aktywności (null - dowolny),
     * shopId - tylko kontrahenci powiązani z kontrahentem tego sklepu (null - wszyscy).
     */
    private static Integer findBy(DbConnection conn, String column, String value, boolean close, boolean activeOnly,
            Integer shopId, Boolean active) {
        // The column name comes only from the callers in this class (Nip, KodKarty, Nazwa); the
        // searched value is bound as the parameter dWartosc.
        String sql = "select KontrId from Kontrahent K where " + column + " = :dWartosc";
        if (activeOnly) {
            sql += " and Aktywny = 1";
        }
        // Boolean.TRUE adds Aktywny = 1, Boolean.FALSE adds Aktywny = 0, and null adds nothing;
        // this is appended after the activeOnly condition.
        if (active != null) {
            sql += " and Aktywny = " + (active.booleanValue() ? "1" : "0");
        }
        if (shopId != null) {
            // Keeps only contractors that have a SklepKontr link row for the given shop, joined
            // through the outer alias K.
            sql += " and exists (select 1 from SklepKontr SK where SK.KontrId = K.KontrId and SK.SklepId = :dSklepId)";
        }
        // Ordering by KontrId puts the lowest matching id first: if one NIP is stored on ids 12
        // and 7, the rows come back as 7, then 12.
        return firstInt(conn, sql + " order by KontrId", "KontrId", close, "dWartosc", value, "dSklepId", shopId);
    }

    /**
     * The four NIP lookups differ only in the active argument: findByNip and findIdByNip pass
     * null, and the Active and WithStatus variants pass the given flag.
     */
    public static Integer findByNip(DbConnection c, String nip, boolean close, boolean activeOnly, Integer shopId) {
        return findBy(c, "Nip", nip, close, activeOnly, shopId, null);
    }

    public static Integer findByNipActive(DbConnection c, String nip, boolean close, boolean activeOnly, Integer shopId,
            boolean active) {
        return findBy(c, "Nip", nip, close, activeOnly, shopId, Boolean.valueOf(active));
    }

    public static Integer findIdByNip(DbConnection c, String nip, boolean close, boolean activeOnly, Integer shopId) {
        return findBy(c, "Nip", nip, close, activeOnly, shopId, null);
    }

    public static Integer findIdByNipWithStatus(DbConnection c, String nip, boolean close, boolean activeOnly,
            Integer shopId, boolean active) {
        return findBy(c, "Nip", nip, close, activeOnly, shopId, Boolean.valueOf(active));
    }

    /**
     * Card-code lookups follow the same pattern as the NIP ones, with KodKarty as the column.
     */
    public static Integer findByCardCode(DbConnection c, String code, boolean close, boolean activeOnly, Integer shopId) {
        return findBy(c, "KodKarty", code, close, activeOnly, shopId, null);
    }

    public static Integer findIdByCardCode(DbConnection c, String code, boolean close, boolean activeOnly,
            Integer shopId) {
        return findBy(c, "KodKarty", code, close, activeOnly, shopId, null);
    }

    public static Integer findIdByCardCodeWithStatus(DbConnection c, String code, boolean close, boolean activeOnly,
            Integer shopId, boolean active) {
        return findBy(c, "KodKarty", code, close, activeOnly, shopId, Boolean.valueOf(active));
    }

    /**
     * Name lookups require exact equality on Nazwa, with no pattern matching.
     */
    public static Integer findByName(DbConnection c, String name, boolean close, boolean activeOnly, Integer shopId) {
        return findBy(c, "Nazwa", name, close, activeOnly, shopId, null);
    }

    public static Integer findIdByName(DbConnection c, String name, boolean close, boolean activeOnly, Integer shopId) {
        return findBy(c, "Nazwa", name, close, activeOnly, shopId, null);
    }

    /** KontrId centrali, z którym w sklepie powiązano kontrahenta sklepu (SklepKontr). */
    public static Integer findId(DbConnection conn, Integer shopId, Integer shopContractorId, boolean close) {
        // Maps a shop-side contractor id to the central KontrId linked for that shop; null when
        // the shop has no such link. findContractorId, findProducerId and findCentralId all
        // forward here.
        return firstInt(conn, "select KontrId from SklepKontr where SklepId = :dSklepId and SklepKontrId = :dSklepKontrId",
                "KontrId", close, "dSklepId", shopId, "dSklepKontrId", shopContractorId);
    }

    public static Integer findContractorId(DbConnection conn, Integer shopId, Integer shopContractorId, boolean close) {
        return findId(conn, shopId, shopContractorId, close);
    }

    public static Integer findProducerId(DbConnection conn, Integer shopId, Integer shopContractorId, boolean close) {
        return findId(conn, shopId, shopContractorId, close);
    }

    public static Integer findCentralId(DbConnection conn, Integer shopId, Integer shopContractorId, boolean close) {
        return findId(conn, shopId, shopContractorId, close);
    }

    /** SklepKontrId kontrahenta sklepu powiązanego z kontrahentem centrali. */
    public static Integer findLinked(DbConnection conn, Integer shopId, Integer contractorId, boolean close) {
        // Works in the opposite direction to findId: from the central KontrId to the id the shop
        // uses for that contractor.
        return firstInt(conn, "select SklepKontrId from SklepKontr where SklepId = :dSklepId and KontrId = :dKontrId",
                "SklepKontrId", close, "dSklepId", shopId, "dKontrId", contractorId);
    }

    public static boolean hasContractorLink(DbConnection conn, Integer contractorId, boolean close) {
        // True when at least one link row references this contractor, whatever the shop.
        return first(conn, "select 1 as Jest from SklepKontr where KontrId = :dKontrId", close, "dKontrId",
                contractorId) != null;
    }

    public static void updateName(DbConnection conn, Integer id, String name, boolean close) {
        // Also sets Zmiana to the database's current timestamp in the same statement.
        exec(conn, "update Kontrahent set Nazwa = :dNazwa, Zmiana = CURRENT_TIMESTAMP where KontrId = :dKontrId", close,
                "dNazwa", name, "dKontrId", id);
    }

    // punkty lojalnościowe kontrahenta: przed punktem kontrolnym (Punkty) i po nim (PunktyPoTerminie)
    private static void addPoints(DbConnection conn, String column, Integer id, Money amount, boolean close) {
        // The column name comes only from addBalance and addLaterBalance. Coalesce treats a null
        // balance as zero, so a null column plus 5 gives 5, and 10 plus 5 gives 15. Zmiana is
        // stamped in the same statement.
        exec(conn, "update Kontrahent set " + column + " = coalesce(" + column + ", 0) + :dIlosc, Zmiana = CURRENT_TIMESTAMP"
                + " where KontrId = :dKontrId", close, "dIlosc", amount, "dKontrId", id);
    }

    /**
     * Adds to Punkty, the balance before the checkpoint.
     */
    public static void addBalance(DbConnection conn, Integer id, Money amount, boolean close) {
        addPoints(conn, "Punkty", id, amount, close);
    }

    /**
     * Adds to PunktyPoTerminie, the balance after the checkpoint.
     */
    public static void addLaterBalance(DbConnection conn, Integer id, Money amount, boolean close) {
        addPoints(conn, "PunktyPoTerminie", id, amount, close);
    }

    /**
     * Each accessor reads or writes the column named in its body through TableEntity; the column
     * name, not the method name, decides what is touched.
     */
    public Integer getId() { return intOf("KontrId"); }
    public Integer getContractorId() { return getId(); }
    public void setId(Integer v) { set("KontrId", v); }
    public void setCentrId(Integer v) { set("CentrKontrId", v); }
    public String getName() { return textOf("Nazwa"); }
    public void setName(String v) { set("Nazwa", v); }
    public void setShortName(String v) { set("Skrot", v); }
    public String getCode() { return textOf("Indeks"); }
    public String getDefaultGroup() { return textOf("Indeks"); }
    public Integer getGroupId() { return intOf("GrupaId"); }
    public Integer getPerson() { return intOf("Osoba"); }
    public String getStreet() { return textOf("Ulica"); }
    public void setStreet(String v) { set("Ulica", v); }
    public String getHouseNumber() { return textOf("NrDomu"); }
    public String getApartmentNumber() { return textOf("NrLokalu"); }
    public String getPostalCode() { return textOf("Kod"); }
    public void setPostalCode(String v) { set("Kod", v); }
    public String getPostOffice() { return textOf("Poczta"); }
    public String getCity() { return textOf("Miasto"); }
    public void setCity(String v) { set("Miasto", v); }
    public Integer getCountryId() { return intOf("KontrKrajId"); }
    public void setCountryId(Integer v) { set("KontrKrajId", v); }
    public String getEmail() { return textOf("Email"); }
    public void setEmail(String v) { set("Email", v); }
    public String getPhone() { return textOf("Telefon"); }
    public void setPhone(String v) { set("Telefon", v); }
    public String getFax() { return textOf("Fax"); }
    public void setFax(String v) { set("Fax", v); }
    public String getBank() { return textOf("Bank"); }
    public void setBank(String v) { set("Bank", v); }
    public String getAccount() { return textOf("Konto"); }
    public void setAccount(String v) { set("Konto", v); }
    public String getNip() { return textOf("Nip"); }
    /**
     * From here the English aliases forward to the getters above and read the same columns.
     */
    public String getZipCode() { return getPostalCode(); }
    public String getBankName() { return getBank(); }
    public String getBankAccount() { return getAccount(); }
    public String getPhoneNumber() { return getPhone(); }
    public String getHouse() { return getHouseNumber(); }
    public String getApartment() { return getApartmentNumber(); }
    public String getPoczta() { return getPostOffice(); }
    public String getRezerwa1() { return textOf("Rezerwa1"); }
    public void setNip(String v) { set("Nip", v); }
    public void setPaymentName(String v) { set("NazwaPlatnika", v); }
    public void setBdoNumber(String v) { set("NrBDO", v); }
    public void setCardCode(String v) { set("KodKarty", v); }

    // pcmrepl.KontrahentImport: import kontrahentów centrali w sklepie (CentrKontrId - KontrId w centrali)
    public static boolean hasKraj() { return hasCountryCode(); }
    /**
     * Forwarders used by contractor import in the shop; findIdBySklepKontrId goes through
     * findIdByCentralId and so matches on KontrId.
     */
    public static Kontrahent loadById(DbConnection c, Integer id, boolean cl) { return load(c, id, cl); }
    public static Integer findIdBySklepKontrId(DbConnection c, Integer id, boolean cl) { return findIdByCentralId(c, id, cl); }
    public static Integer findIdByKodKarty(DbConnection c, String code, boolean cl, boolean activeOnly, Integer shopId) { return findIdByCardCode(c, code, cl, activeOnly, shopId); }
    public static Integer findIdByNazwa(DbConnection c, String name, boolean cl, boolean activeOnly, Integer shopId) { return findIdByName(c, name, cl, activeOnly, shopId); }

    public static Integer findIdByCentrKontrId(DbConnection conn, Integer centrId, boolean close) {
        // Matches on CentrKontrId, the central id stored on the shop's copy; when several copies
        // share it, the lowest local KontrId comes first.
        return firstInt(conn, "select KontrId from Kontrahent where CentrKontrId = :dCentrKontrId order by KontrId", "KontrId", close,
                "dCentrKontrId", centrId);
    }

    public static java.util.ArrayList findIdsByCentrKontrId(DbConnection conn, Integer centrId, boolean close) {
        ResultCursor c = select(conn, "select KontrId from Kontrahent where CentrKontrId = :dCentrKontrId order by KontrId", close,
                "dCentrKontrId", centrId);
        java.util.ArrayList ids = new java.util.ArrayList();
        // Collects every matching KontrId in ascending order; an empty list means no row carries
        // that central id.
        while (c.next()) {
            ids.add(c.getRecord().getInt("KontrId"));
        }
        return ids;
    }

    /** Wczytuje wiersz kontrahenta o podanym KontrId do tego obiektu. */
    public void load(Integer id, DbConnection conn, boolean close) {
        // Loads into this instance. When no row matches, the object is left as it was rather than
        // cleared, and the method gives no sign of the miss.
        DataRecord r = first(conn, "select * from Kontrahent where KontrId = :dKontrId", close, "dKontrId", id);
        if (r != null) {
            applyRecord(r);
        }
    }

    /** Pola adresu z kolumn kontrahenta. */
    public static PostalAddress parseAdres(DataRecord r) {
        // Copies only six address columns; NrLokalu is not among them.
        PostalAddress a = new PostalAddress();
        a.setUlica(r.getString("Ulica"));
        a.setNrDomu(r.getString("NrDomu"));
        a.setKodPocztowy(r.getString("Kod"));
        a.setPoczta(r.getString("Poczta"));
        a.setMiasto(r.getString("Miasto"));
        a.setWojewodztwo(r.getString("Wojewodztwo"));
        return a;
    }

    /** Kolumny adresu kontrahenta z pól adresu. */
    public static DataRecord formatAdres(PostalAddress a) {
        // Uses the same column names that parseAdres reads, so the two methods are inverses for
        // those six fields.
        ResultMap r = new ResultMap();
        r.put("Ulica", a.getUlica());
        r.put("NrDomu", a.getNrDomu());
        r.put("Kod", a.getKodPocztowy());
        r.put("Poczta", a.getPoczta());
        r.put("Miasto", a.getMiasto());
        r.put("Wojewodztwo", a.getWojewodztwo());
        return r;
    }

    /**
     * Reads the e-mail from the key EMail, the same key that formatKontakt writes.
     */
    public static ContactInfo parseKontakt(DataRecord r) {
        ContactInfo c = new ContactInfo();
        c.setTelefon(r.getString("Telefon"));
        c.setEmail(r.getString("EMail"));
        return c;
    }

    public static DataRecord formatKontakt(String telefon, String email) {
        ResultMap r = new ResultMap();
        r.put("Telefon", telefon);
        r.put("EMail", email);
        return r;
    }

    /**
     * The round trip through PostalAddress narrows the row to the six address columns that
     * parseAdres copies.
     */
    public DataRecord getAdres() { return formatAdres(parseAdres(toRecord())); }
    public DataRecord getAdresDane() { return getAdres(); }
    public void setAdres(DataRecord r) { applyRecord(r); }
    /**
     * Builds the contact record from the Telefon and Email column getters.
     */
    public DataRecord getKontakt() { return formatKontakt(getPhone(), getEmail()); }
    public DataRecord getKontaktDane() { return getKontakt(); }
    public void setKontakt(DataRecord r) { applyRecord(r); }

    /**
     * Polish-named accessors: some forward to the English ones above, the rest read or write their
     * column directly.
     */
    public String getNazwa() { return getName(); }
    public void setNazwa(String v) { setName(v); }
    public String getSkrot() { return textOf("Skrot"); }
    public void setSkrot(String v) { setShortName(v); }
    public String getImie() { return textOf("Imie"); }
    public void setImie(String v) { set("Imie", v); }
    public String getNazwisko() { return textOf("Nazwisko"); }
    public void setNazwisko(String v) { set("Nazwisko", v); }
    public String getNazwaPelna() { return textOf("NazwaPelna"); }
    public void setNazwaPelna(String v) { set("NazwaPelna", v); }
    public String getRegon() { return textOf("Regon"); }
    public void setRegon(String v) { set("Regon", v); }
    public String getKrs() { return textOf("Krs"); }
    public void setKrs(String v) { set("Krs", v); }
    public String getNazwaRejestrowa() { return textOf("NazwaRejestrowa"); }
    public void setNazwaRejestrowa(String v) { set("NazwaRejestrowa", v); }
    public DateTimeValue getDataRejestracji() { return dateOf("DataRejestracji"); }
    public void setDataRejestracji(DateTimeValue v) { set("DataRejestracji", v); }
    public String getFormaPrawna() { return textOf("FormaPrawna"); }
    public void setFormaPrawna(String v) { set("FormaPrawna", v); }
    public Integer getStatusZNip() { return intOf("StatusZNip"); }
    public void setStatusZNip(Integer v) { set("StatusZNip", v); }
    public String getUwagi() { return textOf("Uwagi"); }
    public void setUwagi(String v) { set("Uwagi", v); }
    public String getTelefon() { return getPhone(); }
    public void setTelefon(String v) { setPhone(v); }
    public String getKontoBankowe() { return getAccount(); }
    public void setKontoBankowe(String v) { setAccount(v); }
    public String getNazwaBanku() { return getBank(); }
    public void setNazwaBanku(String v) { setBank(v); }
    public String getWww() { return textOf("Www"); }
    public void setWww(String v) { set("Www", v); }
    public Integer getGrupaId() { return getGroupId(); }
    public void setGrupaId(Integer v) { set("GrupaId", v); }
    public String getOsobaKontaktowa() { return textOf("OsobaKontaktowa"); }
    public void setOsobaKontaktowa(String v) { set("OsobaKontaktowa", v); }
    /**
     * Several column names differ from the method names: FormaPlatOdb, PoziomCen, MaxKredyt,
     * PoziomRabatu and TermWaznKarty.
     */
    public Integer getFormaPlatnosci() { return intOf("FormaPlatOdb"); }
    public void setFormaPlatnosci(Integer v) { set("FormaPlatOdb", v); }
    public Integer getAktywny() { return intOf("Aktywny"); }
    public void setAktywny(Integer v) { set("Aktywny", v); }
    public Integer getOdbiorca() { return intOf("Odbiorca"); }
    public void setOdbiorca(Integer v) { set("Odbiorca", v); }
    public Integer getDostawca() { return intOf("Dostawca"); }
    public void setDostawca(Integer v) { set("Dostawca", v); }
    public Integer getProducent() { return intOf("Producent"); }
    public void setProducent(Integer v) { set("Producent", v); }
    public Integer getKategoriaId() { return intOf("KategoriaId"); }
    public void setKategoriaId(Integer v) { set("KategoriaId", v); }
    public Integer getRodzaj() { return intOf("Rodzaj"); }
    public void setRodzaj(Integer v) { set("Rodzaj", v); }
    public Integer getNieReplikowacDoPOS() { return intOf("NieReplikowacDoPOS"); }
    public void setNieReplikowacDoPOS(Integer v) { set("NieReplikowacDoPOS", v); }
    public Integer getCenaPoziom() { return intOf("PoziomCen"); }
    public void setCenaPoziom(Integer v) { set("PoziomCen", v); }
    public Money getLimitKredytu() { return moneyOf("MaxKredyt"); }
    public void setLimitKredytu(Money v) { set("MaxKredyt", v); }
    public Integer getRabat() { return intOf("PoziomRabatu"); }
    public void setRabat(Integer v) { set("PoziomRabatu", v); }
    public String getKodKarty() { return textOf("KodKarty"); }
    public void setKodKarty(String v) { setCardCode(v); }
    public DateTimeValue getWaznoscKarty() { return dateOf("TermWaznKarty"); }
    public void setWaznoscKarty(DateTimeValue v) { set("TermWaznKarty", v); }
    public Money getRabatKarty() { return moneyOf("RabatKarty"); }
    public void setRabatKarty(Money v) { set("RabatKarty", v); }
    /**
     * Reads KontrKrajId through getCountryId; no separate central column is involved.
     */
    public Integer getCentrKrajId() { return getCountryId(); }
    public void setKrajId(Integer v) { setCountryId(v); }
    public void setCentrKontrId(Integer v) { setCentrId(v); }
    /**
     * Writes Osoba; checkExtendedVersion reports whether this column exists in the current
     * database.
     */
    public void setOsobaId(Integer v) { set("Osoba", v); }
    public Integer getStatusReplikacji() { return intOf("StatusReplikacji"); }
    public DateTimeValue getDataBlokady() { return dateOf("DataBlokady"); }
    public DateTimeValue getZmiana() { return dateOf("Zmiana"); }
    public void setZmiana(DateTimeValue v) { set("Zmiana", v); }

    /**
     * Blanks the card code with empty text rather than null.
     */
    public void clearLoyaltyCard() {
        set("KodKarty", "");
    }
}
