package unnamed;

// Tabela RapWartPocz (raporty wartości początkowej): próba wersji bazy.
public class WarehouseOpening {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("RapWartPocz", conn, release);
    }
}
