package unnamed;

import java.awt.event.KeyEvent;

import pl.com.galnolix.keyboard.Shortcut;

/**
 * Ikony i klawisze okien komunikatów i edytorów list
 */
class IconSet {

    /** Skala ikony okna komunikatu (procent) */
    static final int DIALOG_ICONS = 150;
    /** Klawisz przycisku domyślnego okna komunikatu */
    static final Shortcut DIALOG_KEYS = new Shortcut(KeyEvent.VK_ENTER, "Enter");
    static final Shortcut ADD = new Shortcut(KeyEvent.VK_INSERT, "Ins");
    static final Shortcut REMOVE = new Shortcut(KeyEvent.VK_DELETE, "Del");
}
