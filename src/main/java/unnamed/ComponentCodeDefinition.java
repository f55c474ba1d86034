package unnamed;

// Tabela SkladnikDefinicjiKodu (składniki definicji kodu): próba wersji bazy.
public class ComponentCodeDefinition {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("SkladnikDefinicjiKodu", conn, release);
    }
}
