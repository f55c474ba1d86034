package unnamed;

/**
 * Błąd połączenia z bazą danych (commit, rollback).
 */
public class DbConnectionException extends RuntimeException {

    public DbConnectionException(String message) {
        super(message);
    }

    public DbConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
