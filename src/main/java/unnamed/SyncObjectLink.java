/*
 * Maps rows of DwPowiazanie. The key is the pair DaneId and TypDokId, and both are set by the
 * caller because no key column is generated. checkVersion probes for the table and keeps the
 * answer for isPresent.
 */
package unnamed;

// Powiązanie obiektu danych z typem dokumentu hurtowni danych (tabela DwPowiazanie).
public class SyncObjectLink extends TableEntity {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("DwPowiazanie", conn, release);
        return present;
    }

    public SyncObjectLink() {
        this(null);
    }

    public SyncObjectLink(DataRecord record) {
        super("DwPowiazanie", new String[] {"DaneId", "TypDokId"}, false, record);
    }

    public static boolean isPresent() {
        return present;
    }

    public void setDataId(Integer v) { set("DaneId", v); }
}
