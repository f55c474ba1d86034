package unnamed;

//--- ustawienia serwera REST API ([ScsRestApi] Port, [Authorization] ServerCertificate)
public class RestServerConfig {

	public int port;
	public String certificate;
	public String certificatePassword;

	public AppLogger logger;
}
