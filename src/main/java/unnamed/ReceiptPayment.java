package unnamed;

// Tabela ParWaluta (waluty paragonów): próba wersji bazy.
public class ReceiptPayment {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("ParWaluta", conn, release);
    }
}
