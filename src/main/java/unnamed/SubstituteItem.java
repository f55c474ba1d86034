package unnamed;

// Tabela TowZamiennik (towary zamienników): próba wersji bazy.
public class SubstituteItem {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("TowZamiennik", conn, release);
    }
}
