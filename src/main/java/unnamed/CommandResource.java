/*
 * Exposes a CommandHandler as a server resource by forwarding each resource call to the handler.
 * duplicate builds a fresh resource around handler.createCopy(), so every copy owns its own
 * handler; testConnection, start, stop and disconnect map to connect, start, stop and release.
 * runAsync calls prepareCall first, then hands the handler's result, or any thrown error, to the
 * callback.
 */
package unnamed;

import java.sql.SQLException;

/**
 * Zasób serwera z obsługą funkcji CommandHandler: kopia obsługi na połączenie, wywołanie w wątku połączenia.
 */
class CommandResource extends RpcResourceBase implements RpcResource {

    private final CommandHandler handler;

    CommandResource(String name, CommandHandler handler) {
        this.handler = handler;
        init("", name);
    }

    @Override
    public void runAsync(RpcCallback callback) throws RpcException {
        prepareCall(callback);
        try {
            callback.setResult(handler.handleRequest(getName(), callback.getRequest()));
        } catch (Throwable t) {
            callback.setError(t);
        }
    }

    @Override
    public RpcResource duplicate() {
        return new CommandResource(super.getName(), handler.createCopy());
    }

    @Override
    public void testConnection() throws ClassNotFoundException, SQLException, CipherException {
        handler.connect();
    }

    @Override
    public void start() {
        handler.start();
    }

    @Override
    public void stop() {
        handler.stop();
    }

    @Override
    public void disconnect() {
        handler.release();
    }

    @Override
    protected void onClose() {
    }
}
