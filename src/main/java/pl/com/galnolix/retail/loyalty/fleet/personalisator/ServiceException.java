package pl.com.galnolix.retail.loyalty.fleet.personalisator;

/**
 * Błąd komunikacji z serwerem floty lub z drukarką.
 */
public class ServiceException extends Exception {

	public ServiceException(String message) {
		super(message);
	}

	public ServiceException(String message, Throwable cause) {
		super(message, cause);
	}
}
