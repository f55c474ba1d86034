package unnamed;

// Tabela Vat (stawki VAT): próba wersji bazy.
public class VatRate {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("Vat", conn, release);
    }
}
