package unnamed;

/**
 * Błąd zgłoszony przez kasę lub sklep (tablica ExceptionTab): czas i opis.
 */
public class ExceptionTabEntry {

    private final DateTimeValue time;
    private final String message;

    public ExceptionTabEntry(DateTimeValue time, String message) {
        this.time = time;
        this.message = message;
    }

    public DateTimeValue getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }
}
