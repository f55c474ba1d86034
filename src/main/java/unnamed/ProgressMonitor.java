package unnamed;

/**
 * Okno postępu zadania: pokazanie (do zamknięcia) i zamknięcie.
 */
public interface ProgressMonitor extends TaskMonitor {

    void showProgress();

    void dispose();
}
