package unnamed;

// Tabela PozPar (pozycje paragonów): próba wersji bazy.
public class ItemParam {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("PozPar", conn, release);
    }
}
