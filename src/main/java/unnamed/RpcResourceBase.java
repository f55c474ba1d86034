package unnamed;

/**
 * Wspólna część zasobów serwera: nazwa, adres klienta (źródło), opis połączenia.
 */
public abstract class RpcResourceBase {

    private String source = "";
    private String name = "";
    private String description = null;

    public void init(String source, String name) {
        this.source = source;
        this.name = name;
    }

    public String getSource() {
        return source;
    }

    /** Nazwa zasobu, a po ustawieniu opisu połączenia (log) - ten opis. */
    public String getName() {
        return description != null ? description : name;
    }

    public void log(String s) {
        this.description = s;
    }

    /** Sprawdza, czy zasób może wykonać wywołanie. */
    public void prepareCall(RpcCallback callback) throws RpcException {
        if (name == null || name.isEmpty()) {
            throw new RpcException("Zasób nie został zainicjowany", false);
        }
        if (callback.getRequest() == null || callback.getRequest().getData() == null) {
            throw new RpcException(name + ": brak danych żądania", false);
        }
    }

    public void close() {
        onClose();
    }

    protected abstract void onClose();
}
