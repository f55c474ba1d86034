/*
 * Unchecked exception for encryption or decryption failures, with an optional cause.
 */
package unnamed;

/**
 * Błąd szyfrowania lub odszyfrowania.
 */
public class CipherException extends RuntimeException {

    public CipherException(String message) {
        super(message);
    }

    public CipherException(String message, Throwable cause) {
        super(message, cause);
    }
}
