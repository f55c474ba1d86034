package unnamed;

/**
 * Ustawienia serwera TCP.
 */
public class TcpServerConfig {

    public AppLogger logger = null;
    public int port = 0;
    /** Wersja programu przekazywana klientom przy połączeniu. */
    public String buildInfo = "";
    public RpcProtocol protocol = null;
    /** Odpowiedzi kompresowane (Deflate). */
    public boolean compressed = false;
    /** Odpowiedzi w JSON (inaczej zapis binarny). */
    public boolean jsonFormat = false;
    /** Największa liczba jednoczesnych połączeń (0 - bez ograniczenia). */
    public int connectionLimit = 0;
    /** Ponowne otwarcie gniazda po awarii serwera. */
    public boolean serverRestart = false;
    /** Liczba wierszy kursora w jednej paczce odpowiedzi. */
    public Integer packageSize = 100;
    public boolean cloudMode = false;
    /** Certyfikat serwera i zaufane certyfikaty klientów (PKCS12); pusty certyfikat - bez TLS. */
    public String certificate = "";
    public String certificatePassword = "";
    public String trustedRepository = "";
    public String trustedRepositoryPassword = "";
    /** Plik zrzutu transmisji (pusty - bez zrzutu). */
    public String debugFile = "";
    public boolean enabled = true;
}
