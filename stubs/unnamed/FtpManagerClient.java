package unnamed;

import java.util.logging.Level;

/**
 * Zastępnik menedżera FTP drukarek fiskalnych Novitus (zewnętrzna biblioteka, nie ma jej w źródłach):
 * start zapisuje w dzienniku, że menedżer jest niedostępny; żądania do gościa (RequestVisitor) nie przychodzą.
 */
public class FtpManagerClient implements FtpClient {

    private final AppLogger logger;

    public FtpManagerClient(RequestVisitor visitor, AppLogger logger, AppLogger infoLogger, FtpSettings settings,
            String cacheFolder) {
        this.logger = logger;
    }

    @Override
    public void start() {
        logger.log(Level.WARNING, "Menedżer FTP drukarek Novitus niedostępny (zastępnik)");
    }
}
