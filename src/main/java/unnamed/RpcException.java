package unnamed;

/**
 * Błąd przygotowania wywołania zasobu; wywołanie można ponowić, gdy isRecoverable().
 */
public class RpcException extends RuntimeException {

    private final boolean recoverable;

    public RpcException(String message, boolean recoverable) {
        super(message);
        this.recoverable = recoverable;
    }

    public boolean isRecoverable() {
        return recoverable;
    }
}
