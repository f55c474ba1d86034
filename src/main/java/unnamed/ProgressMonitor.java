package unnamed;

/**
 * Okno postępu zadania: pokazanie (do zamknięcia) i zamknięcie.
 */
public interface ProgressMonitor extends TaskMonitor {

    void showProgress();

    void dispose();

    /** Postęp w jednostkach unit (klient replikacji: pcmrepl.ServerRequestRunner). */
    default void setProgress(ProgressUnit unit, int value) { step(value + "%"); }

    default void finish() { dispose(); }
}
