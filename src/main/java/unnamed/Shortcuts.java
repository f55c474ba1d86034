/*
 * Fixed action keys of the status panel. Each pairs a KeyEvent key code with the label shown next
 * to its button.
 */
package unnamed;

import java.awt.event.KeyEvent;

import pl.com.galnolix.keyboard.Shortcut;

/**
 * Klawisze akcji panelu statusu
 */
class Shortcuts {

    /**
     * Escape closes, and F4 to F9 run the other panel actions.
     */
    static final Shortcut CLOSE = new Shortcut(KeyEvent.VK_ESCAPE, "Esc");
    static final Shortcut STATUS = new Shortcut(KeyEvent.VK_F5, "F5");
    static final Shortcut SORT = new Shortcut(KeyEvent.VK_F6, "F6");
    static final Shortcut FILTER = new Shortcut(KeyEvent.VK_F7, "F7");
    static final Shortcut RESET = new Shortcut(KeyEvent.VK_F8, "F8");
    static final Shortcut CONFIG = new Shortcut(KeyEvent.VK_F9, "F9");
    static final Shortcut VIEW = new Shortcut(KeyEvent.VK_F4, "F4");
}
