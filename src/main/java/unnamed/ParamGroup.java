package unnamed;

// Tabela Parametr (parametry): próba wersji bazy.
public class ParamGroup {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("Parametr", conn, release);
    }
}
