package unnamed;

// Tabela DokKontr (kontrahenci dokumentów): próba wersji bazy.
public class StoreDocumentItem {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("DokKontr", conn, release);
    }
}
