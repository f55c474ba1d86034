package unnamed;

// Tabela Zaleznosc (zależności dokumentów): próba wersji bazy.
public class ShopDocumentNumbering {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("Zaleznosc", conn, release);
    }
}
