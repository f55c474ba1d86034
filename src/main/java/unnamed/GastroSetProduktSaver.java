package unnamed;

// Towary składników zestawów (tabela TowarSkladnika): próba wersji bazy.
public class GastroSetProduktSaver {

    private static boolean present = false;

    public static boolean checkVersion(DbConnection conn, boolean release) {
        present = TableProbe.exists("TowarSkladnika", conn, release);
        return present;
    }

    public static boolean isAvailable() {
        return present;
    }
}
