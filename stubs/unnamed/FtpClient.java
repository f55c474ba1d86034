package unnamed;

/** Klient FTP drukarek fiskalnych (biblioteka menedżera FTP Novitus; zastępnik). */
public interface FtpClient {
    void start();
}
