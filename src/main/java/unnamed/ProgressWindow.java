/*
 * Progress window contract whose defaults map the monitor calls onto window calls. step sets the
 * message, fail finishes with the error, done closes, and showProgress displays.
 */
package unnamed;

/**
 * Okno postępu: komunikat kroku, zakończenie z błędem albo bez.
 */
public interface ProgressWindow extends ProgressMonitor {

    void display();

    void close();

    void finish(String error);

    void onProgress(ProgressUnit count, int number);

    void onStatus(String step);

    void setMessage(String message);

    void onEvent(ProgressEvent ev, String message);

    default void step(String message) {
        setMessage(message);
    }

    default void fail(String error) {
        finish(error);
    }

    default void done() {
        close();
    }

    default void showProgress() {
        display();
    }
}
