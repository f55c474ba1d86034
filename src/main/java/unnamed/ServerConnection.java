package unnamed;

/**
 * Połączenie klienta z serwerem: żądanie {"Function", "Params"} i surowa odpowiedź serwera (pole Result, Return).
 */
public interface ServerConnection {

    DataRecord execute(DataRecord request) throws RestClientException;
}
