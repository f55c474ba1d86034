package unnamed;

/**
 * Zdarzenie Petrol Servera (połączenie, stan serwera).
 */
public class ServerEvent {
}
