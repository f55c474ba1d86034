/*
 * Wraps rows of PowKontLoj, each linking a new loyalty account in NoweKontoId to an old one in
 * StareKontoId. mapByNoweKonto reads all links of one new account into a map keyed by old account
 * id. delete removes the single link identified by both ids.
 */
package unnamed;

// Powiązanie kont lojalnościowych: nowe konto zastępuje stare (tabela PowKontLoj).
public class KontoPowiazanie extends TableEntity {

    public KontoPowiazanie() {
        this(null);
    }

    public KontoPowiazanie(DataRecord record) {
        super("PowKontLoj", new String[] {"NoweKontoId", "StareKontoId"}, false, record);
    }

    // pcmrepl.KontrahentImport
    /** Powiązania nowego konta według starego konta. */
    public static java.util.HashMap mapByNoweKonto(DbConnection conn, Integer accountId, boolean close) {
        ResultCursor c = select(conn, "select * from PowKontLoj where NoweKontoId = :dNoweKontoId", close, "dNoweKontoId", accountId);
        java.util.HashMap map = new java.util.HashMap();
        while (c.next()) {
            KontoPowiazanie p = new KontoPowiazanie(c.getRecord());
            // Keyed by StareKontoId, so if an old id repeats, only the last row read stays in the
            // map.
            map.put(p.getStareKontoId(), p);
        }
        return map;
    }

    public static void delete(DbConnection conn, Integer accountId, Integer oldAccountId, boolean close) {
        exec(conn, "delete from PowKontLoj where NoweKontoId = :dNoweKontoId and StareKontoId = :dStareKontoId", close,
                "dNoweKontoId", accountId, "dStareKontoId", oldAccountId);
    }

    /**
     * getStareKontoId and getCentrStareKontoId both read StareKontoId through getShopAccountId.
     */
    public Integer getStareKontoId() { return getShopAccountId(); }
    public Integer getCentrStareKontoId() { return getShopAccountId(); }
    /**
     * setNoweKontoId writes NoweKontoId through setAccountId, and setStareKontoId writes
     * StareKontoId through setLinkedAccountId.
     */
    public void setNoweKontoId(Integer v) { setAccountId(v); }
    public void setStareKontoId(Integer v) { setLinkedAccountId(v); }
    public Integer getShopAccountId() { return intOf("StareKontoId"); }
    public void setAccountId(Integer v) { set("NoweKontoId", v); }
    public void setLinkedAccountId(Integer v) { set("StareKontoId", v); }
}
