/*
 * Wraps one info message as a Runnable so it can be run on the window thread; run passes the title
 * and message to the owner's showInfo.
 */
package unnamed;

/**
 * Okno informacji pokazywane w wątku okna
 */
class InfoTask implements Runnable {

    final BaseMainAppFrame owner;
    final String title;
    final String message;

    InfoTask(BaseMainAppFrame owner, String title, String message) {
        this.owner = owner;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        owner.showInfo(title, message);
    }
}
