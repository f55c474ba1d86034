package unnamed;

// Tabela ParPunkty (punkty paragonów): próba wersji bazy.
public class ReceiptItem {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("ParPunkty", conn, release);
    }
}
