/*
 * Maps rows of the Kraj table into entities keyed by KrajId. It has a probe for whether the table
 * exists, and lookups by code or id that return null when no row matches.
 */
package unnamed;

// Kraj (tabela Kraj).
public class CountryInfo extends TableEntity {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("Kraj", conn, release);
    }

    public CountryInfo() {
        this(null);
    }

    public CountryInfo(DataRecord record) {
        // A null record gives an empty entity; that is how the no-argument constructor builds one.
        super("Kraj", new String[] {"KrajId"}, true, record);
    }

    public static CountryInfo findByCode(DbConnection conn, String code, boolean close) {
        // A null from first() becomes null here rather than an empty entity; close is passed
        // straight through.
        DataRecord r = first(conn, "select * from Kraj where Kod = :dKod", close, "dKod", code);
        return r == null ? null : new CountryInfo(r);
    }

    /**
     * findByKod and find are aliases; find boxes the int id for findById.
     */
    public static CountryInfo findByKod(DbConnection c, String code, boolean cl) { return findByCode(c, code, cl); }
    public static CountryInfo find(DbConnection c, int id, boolean cl) { return findById(c, Integer.valueOf(id), cl); }
    public static CountryInfo findById(DbConnection conn, Integer id, boolean close) {
        DataRecord r = first(conn, "select * from Kraj where KrajId = :dKrajId", close, "dKrajId", id);
        return r == null ? null : new CountryInfo(r);
    }

    public Integer getId() { return intOf("KrajId"); }
    public String getCode() { return textOf("Kod"); }
    public String getName() { return textOf("Nazwa"); }
}
