/*
 * Unchecked exception for database initialisation failures, optionally wrapping the cause.
 */
package unnamed;

/**
 * Błąd inicjalizacji bazy danych.
 */
public class DbInitException extends RuntimeException {

    public DbInitException(String message) {
        super(message);
    }

    public DbInitException(String message, Throwable cause) {
        super(message, cause);
    }
}
