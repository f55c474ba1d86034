package unnamed;

/**
 * Wynik jednego wywołania zasobu: zasób ustawia wynik albo błąd, serwer czeka na niego.
 */
public class RpcCallback {

    private final RpcRequest request;
    private boolean done = false;
    private Object result = null;
    private Throwable error = null;

    public RpcCallback(RpcRequest request) {
        this.request = request;
    }

    public RpcRequest getRequest() {
        return request;
    }

    public synchronized void setResult(Object result) {
        this.result = result;
        this.done = true;
        notifyAll();
    }

    public synchronized void setError(Throwable error) {
        this.error = error;
        this.done = true;
        notifyAll();
    }

    /** Czeka na zakończenie wywołania; błąd wywołania zgłasza dalej. */
    public synchronized Object waitForResult() throws Exception {
        while (!done) {
            wait();
        }
        if (error instanceof Exception) {
            throw (Exception) error;
        }
        if (error != null) {
            throw new ServiceException(error.toString(), error);
        }
        return result;
    }
}
