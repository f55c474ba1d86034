package unnamed;

// Tabela DokKurs (kursy walut dokumentów): próba wersji bazy.
public class CurrencyDefinition {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("DokKurs", conn, release);
    }
}
