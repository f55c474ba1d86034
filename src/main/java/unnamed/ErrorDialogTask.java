/*
 * Runnable that carries an error's title, message and exception and, when run, passes them to the
 * owner frame's showError on whatever thread runs it.
 */
package unnamed;

/**
 * Okno błędu pokazywane w wątku okna
 */
class ErrorDialogTask implements Runnable {

    final BaseMainAppFrame owner;
    final String title;
    final String message;
    final Exception error;

    ErrorDialogTask(BaseMainAppFrame owner, String title, String message, Exception error) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        this.error = error;
    }

    @Override
    public void run() {
        owner.showError(title, message, error);
    }
}
