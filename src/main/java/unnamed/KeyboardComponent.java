/*
 * Contract for a keyboard-operated window: error, warning and info messages, yes/no questions and
 * actions run in the background. The default methods route ask to askYesNoDefault and showMessage
 * to showWarning, so implementers supply only the abstract methods.
 */
package unnamed;

import pl.com.galnolix.keyboard.Shortcut;

/**
 * Okno programu obsługiwanego klawiaturą: komunikaty, pytania, praca w tle
 */
public interface KeyboardComponent {

    void showError(String title, String message, Exception e);

    void showWarning(String title, String message);

    void showInfo(String title, String message);

    YesNoOption askYesNoDefault(String title, String message);

    void runInBackground(Action action, Shortcut keyboardSet, PostAction postAction);

    boolean isMainFrame();

    default YesNoOption ask(String title, String message) { return askYesNoDefault(title, message); }

    default void showMessage(String title, String message) { showWarning(title, message); }
}
