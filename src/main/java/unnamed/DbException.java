/*
 * Unchecked exception for SQL errors, with an optional underlying cause.
 */
package unnamed;

/**
 * Błąd bazy danych (SQL).
 */
public class DbException extends RuntimeException {

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
