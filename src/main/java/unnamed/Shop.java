/*
 * A table entity for Sklep rows keyed by SklepId. Static lookups build a Shop from the first
 * matching row, or return null, and accessors map onto named columns. Most lookups go through
 * findBy, which orders by SklepId, so the lowest SklepId wins when several rows match; several
 * public methods are aliases of load or of the same NrSeryjny query. A static flag, set by
 * checkExtendedVersion and read by hasKraj, records whether the KrajId column exists.
 */
package unnamed;

import java.util.ArrayList;

// Sklep sieci (tabela Sklep; SklepId = KontrId kontrahenta sklepu; kolumny jak w lustrze SklepKontrSklep).
public class Shop extends TableEntity {

    /**
     * This only probes for the Sklep table and keeps no result, unlike ShopArticle and ShopBank.
     */
    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("Sklep", conn, release);
    }

    public Shop() {
        this(null);
    }

    public Shop(DataRecord record) {
        super("Sklep", new String[] {"SklepId"}, false, record);
    }

    public static Shop load(DbConnection conn, int id, boolean close) {
        // Returns null when no row has that SklepId.
        DataRecord r = first(conn, "select * from Sklep where SklepId = :dSklepId", close, "dSklepId", id);
        return r == null ? null : new Shop(r);
    }

    /**
     * These three are aliases of load with identical behaviour.
     */
    public static Shop loadById(DbConnection c, int id, boolean cl) { return load(c, id, cl); }
    public static Shop find(DbConnection c, int id, boolean cl) { return load(c, id, cl); }
    public static Shop loadForUpdate(DbConnection c, int id, boolean cl) { return load(c, id, cl); }

    private static Shop findBy(DbConnection conn, String where, boolean close, Object... params) {
        // The where fragment is joined into the SQL text, while values are bound as named
        // parameters passed as name/value pairs in params.
        DataRecord r = first(conn, "select * from Sklep where " + where + " order by SklepId", close, params);
        return r == null ? null : new Shop(r);
    }

    public static Shop findBySerial(DbConnection conn, String serial, boolean close) {
        return findBy(conn, "NrSeryjny = :dNrSeryjny", close, "dNrSeryjny", serial);
    }

    /** Aktywny sklep (aktywny kontrahent-sklep, KontrId = SklepId) o numerze seryjnym; przy numerze centrali MM także z tym numerem w opisie kontrahenta-sklepu. */
    public static Shop findActiveBySerial(DbConnection conn, String serial, String mmSerial, boolean close) {
        // A null or empty mmSerial counts as absent, and then only the active-contractor condition
        // applies.
        if (mmSerial == null || mmSerial.length() == 0) {
            return findBy(conn, "NrSeryjny = :dNrSeryjny and exists (select 1 from Kontrahent K where K.KontrId = Sklep.SklepId"
                    + " and K.Aktywny = 1)", close, "dNrSeryjny", serial);
        }
        // With an mmSerial, the shop must also have a KontrOpis row whose Znaczenie is the
        // znkoNrSeryjnyCentraliMM code and whose Tekst equals mmSerial.
        return findBy(conn, "NrSeryjny = :dNrSeryjny and exists (select 1 from Kontrahent K where K.KontrId = Sklep.SklepId"
                + " and K.Aktywny = 1) and exists (select 1 from KontrOpis KO where KO.KontrId = Sklep.SklepId"
                + " and KO.Znaczenie = :dZnaczenie and KO.Tekst = :dTekst)", close, "dNrSeryjny", serial,
                "dZnaczenie", AttributeKind.znkoNrSeryjnyCentraliMM.getCode(), "dTekst", mmSerial);
    }

    /**
     * findByCode and findByName both search NrSeryjny with their argument, exactly as findBySerial
     * does.
     */
    public static Shop findByCode(DbConnection conn, String code, boolean close) {
        return findBy(conn, "NrSeryjny = :dNrSeryjny", close, "dNrSeryjny", code);
    }

    public static Shop findByName(DbConnection conn, String name, boolean close) {
        return findBy(conn, "NrSeryjny = :dNrSeryjny", close, "dNrSeryjny", name);
    }
    /**
     * When byNumber is true, NrSklepu is searched and the lowest SklepId is taken; when false,
     * number is used as SklepId through load.
     */
    public static Shop find(DbConnection conn, int number, boolean byNumber, boolean close) { return byNumber ? findBy(conn, "NrSklepu = :dNrSklepu", close, "dNrSklepu", number) : load(conn, number, close); }

    /** Sklepy w grupach (SklepId, GrupaId, GrupaNazwa - nazwa kontrahenta grupy) wg nazwy grupy. */
    public static ResultCursor openGroupMembers(DbConnection conn, boolean close) {
        // An inner join leaves out shops whose GrupaId matches no Kontrahent row; rows are sorted
        // by group name, then SklepId.
        return select(conn, "select S.SklepId, S.GrupaId, G.Nazwa as GrupaNazwa from Sklep S join Kontrahent G on (G.KontrId = S.GrupaId)"
                + " order by G.Nazwa, S.SklepId", close);
    }

    public static ArrayList listByGroup(DbConnection conn, Integer groupId, boolean close) {
        ResultCursor c = select(conn, "select * from Sklep where GrupaId = :dGrupaId order by SklepId", close, "dGrupaId", groupId);
        // The list is raw and holds Shop objects; it is empty when no shop has that group.
        ArrayList list = new ArrayList();
        while (c.next()) {
            list.add(new Shop(c.getRecord()));
        }
        return list;
    }

    /** Dane podstawowe sklepu dla sklepu (rekord wszystkich pól). */
    public DataRecord getBasicData() {
        return getRecord(true);
    }

    /** Poprzednia data początku synchronizacji, zachowywana przy nowej. */
    public DateTimeValue createSnapshot() {
        // Reads OstImport, the same column setDateFrom writes.
        return dateOf("OstImport");
    }

    // pcmrepl.KontrahentImport: sklep w bazie sklepu ma własny SklepId i KontrId swojego kontrahenta
    private static boolean countryCode = false;

    /** Kolumna KrajId dodana w późniejszej wersji bazy. */
    public static boolean checkExtendedVersion(DbConnection conn, boolean release) {
        // A successful read returns true whether or not KrajId exists, and hasKraj then gives the
        // answer. Any Throwable returns false and leaves countryCode as it was.
        try {
            countryCode = DbUtil.getColumnNames(conn, "Sklep", release).contains("KrajId");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean hasKraj() { return countryCode; }

    // pcmrepl.PriceMarkdownHelper
    public Integer getShopNo() { return getNumber(); }

    /** Sklep magazynu (activeOnly: tylko z aktywnym kontrahentem-sklepem). */
    public static Shop forWarehouse(DbConnection conn, Integer warehouseId, boolean activeOnly, boolean close) {
        // activeOnly adds the same active-contractor condition that findActiveBySerial uses.
        return findBy(conn, "MagId = :dMagId" + (activeOnly ? " and exists (select 1 from Kontrahent K where K.KontrId = Sklep.SklepId"
                + " and K.Aktywny = 1)" : ""), close, "dMagId", warehouseId);
    }

    public static Shop loadByKontrahent(DbConnection conn, Integer contractorId, boolean close) {
        // Matches the KontrId column, not SklepId.
        return findBy(conn, "KontrId = :dKontrId", close, "dKontrId", contractorId);
    }

    public void setId(Integer v) { set("SklepId", v); }
    public void setKontrId(Integer v) { set("KontrId", v); }
    /**
     * setSnapshot writes WymImport, whereas createSnapshot reads OstImport.
     */
    public void setSnapshot(DateTimeValue v) { set("WymImport", v); }
    public Integer getId() { return intOf("SklepId"); }
    public Integer getShopId() { return getId(); }
    public Integer getStoreId() { return getId(); }
    public Integer getLocalShopId() { return getId(); }
    public Integer getNumber() { return intOf("NrSklepu"); }
    /**
     * getCode and getSerialNumber both read NrSeryjny; getContractor reads PrefiksKodow.
     */
    public String getCode() { return textOf("NrSeryjny"); }
    public String getContractor() { return textOf("PrefiksKodow"); }
    public String getSerialNumber() { return textOf("NrSeryjny"); }
    public Integer getWarehouseId() { return intOf("MagId"); }
    public Integer getMagId() { return getWarehouseId(); }
    /**
     * getRole and getShopType both read the Rola column.
     */
    public Integer getRole() { return getShopType(); }
    public Integer getGroupId() { return intOf("GrupaId"); }
    public Integer getParentId() { return intOf("NadrzednySklepId"); }
    public Integer getShopType() { return intOf("Rola"); }
    public Integer getFranchiseType() { return intOf("Franczyza"); }
    /**
     * A missing PelnyImport counts as 0, so only a stored 1 means full import.
     */
    public boolean isFullImport() { return intOf("PelnyImport", 0) == 1; }
    public void setDateFrom(DateTimeValue v) { set("OstImport", v); }
    public void setDateTo(DateTimeValue v) { set("OstEksport", v); }
    public void setDate(DateTimeValue v) { set("OkrZamkniety", v); }
    public void setLastDate(DateTimeValue v) { set("PotwEksport", v); }
    /**
     * setStatus writes PelnyImport, which isFullImport reads back.
     */
    public void setStatus(int v) { set("PelnyImport", v); }
    public void setStatusDate(DateTimeValue v) { set("DataBO", v); }
    /**
     * setSyncStatus writes KolejnyWDniuBO.
     */
    public void setSyncStatus(Integer v) { set("KolejnyWDniuBO", v); }
}
