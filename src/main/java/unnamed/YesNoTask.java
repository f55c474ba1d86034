/*
 * Packages a yes/no prompt as a Runnable, so that whoever executes it makes the owner frame show
 * the stored title, message and shortcut.
 */
package unnamed;

import pl.com.galnolix.keyboard.Shortcut;

/**
 * Pytanie Tak/Nie zadawane w wątku okna (odpowiedź w lastAnswer okna)
 */
class YesNoTask implements Runnable {

    /**
     * All fields are final and set once, so each run repeats exactly the same prompt.
     */
    final BaseMainAppFrame owner;
    final String title;
    final String message;
    final Shortcut keys;

    YesNoTask(BaseMainAppFrame owner, String title, String message, Shortcut keys) {
        this.owner = owner;
        this.title = title;
        this.message = message;
        this.keys = keys;
    }

    @Override
    public void run() {
        owner.askYesNo(title, message, keys);
    }
}
