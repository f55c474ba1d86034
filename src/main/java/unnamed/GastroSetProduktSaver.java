/*
 * Maps rows of the TowarSkladnika table, keyed by the pair SkWzId and TowId. It also remembers
 * whether that table exists, so callers can skip it on databases that lack it.
 */
package unnamed;

// Towary składników zestawów (tabela TowarSkladnika): próba wersji bazy.
public class GastroSetProduktSaver extends TableEntity {

    public GastroSetProduktSaver(DataRecord record) {
        super("TowarSkladnika", new String[] {"SkWzId", "TowId"}, false, record);
    }

    public void setTowId(Integer v) { set("TowId", v); }
    public void setSkWzId(Integer v) { set("SkWzId", v); }

    /**
     * Set only by checkVersion. It stays false until checkVersion is called, so isAvailable
     * reports false before the probe has run.
     */
    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("TowarSkladnika", conn, release);
        return present;
    }

    public static boolean isAvailable() {
        return present;
    }
}
