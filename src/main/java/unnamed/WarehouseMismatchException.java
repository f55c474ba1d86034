package unnamed;

/**
 * Magazyn kasy różny od magazynu sklepu: wymiana danych zostaje zatrzymana.
 */
public class WarehouseMismatchException extends ExchangeException {

    public WarehouseMismatchException(String message) {
        super(message);
    }
}
