package unnamed;

/**
 * Tworzy klienta Petrol Servera wg sekcji konfiguracji (ServerIP, ServerPortNumber).
 */
public class PetrolServerFactory {

    private PetrolServerFactory() {
    }

    public static PetrolServer create(ConnectionMode mode, DbConfig config, AppLogger logger) {
        return new TcpPetrolServer(config.getString("ServerIP", "127.0.0.1"),
                config.getInt("ServerPortNumber", -1), logger);
    }
}
