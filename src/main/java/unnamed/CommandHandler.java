package unnamed;

import java.sql.SQLException;

/**
 * Obsługa funkcji zasobu serwera (np. CashRegisterService): jedna kopia na połączenie.
 */
public interface CommandHandler {

    /** Wynik funkcji: rekord {"Result", "Return"} albo ResultCursor; błąd jako wyjątek. */
    Object handleRequest(String functionName, RpcRequest request);

    CommandHandler createCopy();

    void release();

    /** Sprawdzenie połączeń z bazami przy starcie serwera. */
    void connect() throws ClassNotFoundException, SQLException, DbException, CipherException;

    void start();

    void stop();
}
