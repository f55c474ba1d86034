package unnamed;

/**
 * Protokół serwera TCP i jego klientów.
 */
public class ProtocolFactory {

    private ProtocolFactory() {
    }

    public static RpcProtocol create() {
        return new RpcProtocol();
    }
}
