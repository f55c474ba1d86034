/*
 * Immutable Icon description of a keyboard-driven button: it stores the shortcut, action, size
 * flag and icon position and returns them through the interface getters.
 */
package unnamed;

import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import pl.com.galnolix.keyboard.Shortcut;

/**
 * Przycisk z klawiszem (KeyboardView.createKeyAction): ikona, klawisz, położenie ikony
 */
class KeyAction implements Icon {

    private final Shortcut key;
    private final Action action;
    private final boolean defaultSize;
    private final IconPosition position;

    /** key - klawisz przycisku (null - bez klawisza); scale - skala ikony (przycisk ma rozmiar domyślny okna albo 100%) */
    KeyAction(Shortcut key, Action action, boolean defaultSize, int scale, IconPosition position) {
        // A null key is replaced by a VK_UNDEFINED shortcut with an empty description, so
        // getAction and getTooltip never work on null.
        this.key = key != null ? key : new Shortcut(KeyEvent.VK_UNDEFINED, "");
        this.action = action;
        this.defaultSize = defaultSize;
        this.position = position;
    }

    @Override
    public Action getPrimaryAction() {
        return action;
    }

    @Override
    public Shortcut getAction() {
        return key;
    }

    @Override
    public IconPosition getPosition() {
        return position;
    }

    @Override
    public boolean isWide() {
        // isWide reports the defaultSize flag given to the constructor.
        return defaultSize;
    }

    @Override
    public String getTooltip() {
        return key.getDescription();
    }

    @Override
    public ActionListener getListener() {
        // No listener is supplied, only the action from getPrimaryAction.
        return null;
    }
}
