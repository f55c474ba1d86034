package unnamed;

// Tabela KasaFormaPlatn (formy płatności kas): próba wersji bazy.
public class RegisterPaymentForm {

    public static boolean checkVersion(DbConnection conn, boolean release) {
        return TableProbe.exists("KasaFormaPlatn", conn, release);
    }
}
