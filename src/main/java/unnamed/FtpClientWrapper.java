/*
 * Builds an FtpManagerClient from the given request visitor, both loggers, the FTP settings and
 * the cache folder, and passes start calls on to it.
 */
package unnamed;

public class FtpClientWrapper {
	private FtpClient client;
	private FtpMode mode = FtpMode.FTP_MANAGER;
	
	public FtpClientWrapper(RequestVisitor requestVisitor, AppLogger logger, AppLogger infologger,
			FtpSettings settings, String cachefolder) {
		client = new FtpManagerClient(requestVisitor,
				logger, infologger, settings, cachefolder);
	}
	
	public void start() {
		client.start();
	}
}
