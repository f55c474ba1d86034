package unnamed;

/**
 * Żądanie zdalnego wywołania: rekord {"Function": nazwa, "Params": {...}}.
 */
public class RpcRequest {

    private final DataRecord data;

    public RpcRequest(DataRecord data) {
        this.data = data;
    }

    public DataRecord getData() {
        return data;
    }

    public DataRecord getBody() { return getData(); }

    /** Nazwa funkcji z pola Function (pusta, gdy jej brak). */
    public String getFunction() {
        return data.hasValue("Function") ? data.getString("Function") : "";
    }
}
