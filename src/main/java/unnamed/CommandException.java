/*
 * Unchecked exception for an unknown command name or bad command data, with an optional cause.
 */
package unnamed;

/**
 * Nieprawidłowa nazwa lub dane rozkazu.
 */
public class CommandException extends RuntimeException {

    public CommandException(String message) {
        super(message);
    }

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
