package unnamed;

// Tabela PozParSzczeg (szczegóły pozycji paragonów): próba wersji bazy.
public class ReceiptItemDiscount {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("PozParSzczeg", conn, release);
    }
}
