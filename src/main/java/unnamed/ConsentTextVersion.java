package unnamed;

// Tabela TekstZgody (teksty zgód): próba wersji bazy.
public class ConsentTextVersion {

    private static boolean present = false;

    public static boolean isPresent() {
        return present;
    }

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return present = TableProbe.exists("TekstZgody", conn, release);
    }
}
