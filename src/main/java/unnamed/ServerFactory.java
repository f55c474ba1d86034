package unnamed;

import java.io.IOException;

/**
 * Tworzenie kontrolera serwera.
 */
public class ServerFactory {

    private ServerFactory() {
    }

    /**
     * Tworzy kontroler i zajmuje jego port.
     *
     * @throws IOException gdy port jest już zajęty
     */
    public static ServerController createController(ServerControllerConfig config) throws IOException {
        return new ServerController(config);
    }
}
