/*
 * When run, shows the held exception's message in a dialog through the loader's module; getMessage
 * may be null.
 */
package unnamed;

class ErrorMessageTask implements Runnable {

    final LoaderTask owner;

    final Exception error;

    ErrorMessageTask(LoaderTask _loaderTask, Exception _error) {
        this.owner = _loaderTask;
        this.error = _error;
    }

    public void run() {
        owner.module.dialogs.showMessage("B\u0142\u0105d", error.getMessage());
    }
}
