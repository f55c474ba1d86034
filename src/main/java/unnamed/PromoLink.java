package unnamed;

// Tabela PowiazanieProm (powiązania promocji): próba wersji bazy.
public class PromoLink {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("PowiazanieProm", conn, release);
    }
}
