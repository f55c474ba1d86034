package unnamed;

// Tabela DokWaluta (waluty dokumentów): próba wersji bazy.
public class CurrencyRate {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("DokWaluta", conn, release);
    }
}
