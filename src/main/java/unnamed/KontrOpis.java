/*
 * Maps rows of KontrOpis onto TableEntity, keyed by contractor id and meaning code, with the text
 * in Tekst and a change time in Zmiana. Static finders return one row, or null when none matches,
 * or lists of rows. Many instance methods are aliases for these same columns.
 */
package unnamed;

// Informacja dodatkowa kontrahenta o znaczeniu (tabela KontrOpis).
public class KontrOpis extends TableEntity {

    public KontrOpis() {
        this(null);
    }

    public KontrOpis(DataRecord record) {
        super("KontrOpis", new String[] {"KontrId", "Znaczenie"}, false, record);
    }

    public static KontrOpis findByShopAndKind(DbConnection conn, int shopId, int kind, boolean close) {
        DataRecord r = first(conn, "select * from KontrOpis where KontrId = :dKontrId and Znaczenie = :dZnaczenie", close,
                "dKontrId", shopId, "dZnaczenie", kind);
        return r == null ? null : new KontrOpis(r);
    }

    /** Informacje dodatkowe kontrahenta o podanych znaczeniach. */
    public static java.util.ArrayList<KontrOpis> loadAttributes(DbConnection conn, int contractorId, int[] kinds, boolean close) {
        // Builds a comma-separated list: kinds {3, 7} gives "3,7" and the condition Znaczenie in
        // (3,7). The codes are ints written into the SQL text, while the contractor id stays a
        // parameter; an empty array produces in ().
        StringBuilder in = new StringBuilder();
        for (int kind : kinds) {
            in.append(in.length() == 0 ? "" : ",").append(kind);
        }
        ResultCursor c = select(conn, "select * from KontrOpis where KontrId = :dKontrId and Znaczenie in (" + in + ")", close, "dKontrId", contractorId);
        java.util.ArrayList<KontrOpis> list = new java.util.ArrayList<KontrOpis>();
        while (c.next()) {
            list.add(new KontrOpis(c.getRecord()));
        }
        return list;
    }

    public static KontrOpis find(DbConnection c, int id, int kind, boolean close) { return findByShopAndKind(c, id, kind, close); }
    /**
     * Unboxes id before the lookup, so a null id throws NullPointerException.
     */
    public static KontrOpis findOpis(DbConnection c, Integer id, int kind, boolean close) { return findByShopAndKind(c, id.intValue(), kind, close); }

    /** Punkt kontrolny punktów kontrahenta lub jego grupy: ostatnia zmiana punktów początkowych (znkoPunktyPocz). */
    public static KontrOpis findLatest(DbConnection conn, int contractorId, Integer groupId, boolean close) {
        // Matches rows of either the contractor or its group and orders them by Zmiana descending,
        // so first returns the most recent change of the two. With a null groupId, the second
        // condition matches no row under SQL null comparison.
        DataRecord r = first(conn, "select * from KontrOpis where Znaczenie = :dZnaczenie and (KontrId = :dKontrId or KontrId = :dGrupaId)"
                + " order by Zmiana desc", close, "dZnaczenie", AttributeKind.znkoPunktyPocz.getCode(), "dKontrId", contractorId,
                "dGrupaId", groupId);
        return r == null ? null : new KontrOpis(r);
    }

    public DateTimeValue getCheckpointDate() { return dateOf("Zmiana"); }
    public int getZnaczenie() { return intOf("Znaczenie", 0); }
    public int getType() { return getZnaczenie(); }
    public int getKind() { return getZnaczenie(); }
    public void setAttrKind(int v) { set("Znaczenie", v); }
    public void setContractorId(int v) { set("KontrId", v); }
    /**
     * setShopId, setContractorId and setKontrId all write the same KontrId column.
     */
    public void setShopId(int v) { set("KontrId", v); }
    // pcmrepl.KontrahentImport
    public static KontrOpis load(DbConnection c, Integer id, int kind, boolean close) { return findOpis(c, id, kind, close); }

    /** Wszystkie informacje dodatkowe kontrahenta. */
    public static java.util.ArrayList<KontrOpis> loadAll(DbConnection conn, Integer contractorId, boolean close) {
        // Ordered by meaning code, like the lists in ItemAttribute.
        ResultCursor c = select(conn, "select * from KontrOpis where KontrId = :dKontrId order by Znaczenie", close, "dKontrId", contractorId);
        java.util.ArrayList<KontrOpis> list = new java.util.ArrayList<KontrOpis>();
        while (c.next()) {
            list.add(new KontrOpis(c.getRecord()));
        }
        return list;
    }

    public static void delete(DbConnection conn, Integer contractorId, int kind, boolean close) {
        exec(conn, "delete from KontrOpis where KontrId = :dKontrId and Znaczenie = :dZnaczenie", close, "dKontrId", contractorId,
                "dZnaczenie", kind);
    }

    public void setKontrId(Integer v) { set("KontrId", v); }
    public void setZnaczenie(int v) { setAttrKind(v); }
    /**
     * getTekst, getText and getValue all read Tekst, and setTekst and setValue both write it.
     */
    public String getTekst() { return getValue(); }
    public void setTekst(String v) { setValue(v); }
    public String getValue() { return textOf("Tekst"); }
    public String getText() { return getValue(); }
    public void setValue(String v) { set("Tekst", v); }
}
