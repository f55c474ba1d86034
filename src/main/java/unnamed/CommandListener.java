package unnamed;

import java.awt.event.ActionEvent;

/**
 * Obsługa polecenia przycisku (nazwa akcji przycisku)
 */
interface CommandListener {

    /**
     * Called with the button's action command, its arguments and the originating event.
     */
    void handleCommand(String command, String[] arguments, ActionEvent event);
}
