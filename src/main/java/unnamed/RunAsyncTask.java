package unnamed;

/**
 * Wykonanie żądania zasobu replikacji w osobnym wątku; wynik albo błąd trafia do callback.
 */
class RunAsyncTask implements Runnable {

    private final ReplResource resource;
    private final RpcCallback callback;

    RunAsyncTask(ReplResource resource, RpcCallback callback) {
        this.resource = resource;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            callback.setResult(resource.dispatch(callback.getRequest().getFunction(), callback.getRequest()));
        } catch (Throwable t) {
            callback.setError(t);
        }
    }
}
