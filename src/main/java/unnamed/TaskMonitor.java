package unnamed;

/**
 * Odbiorca postępu zadania: kolejny krok, błąd (koniec zadania), koniec bez błędu.
 */
public interface TaskMonitor {

    void step(String message);

    void fail(String error);

    void done();
}
