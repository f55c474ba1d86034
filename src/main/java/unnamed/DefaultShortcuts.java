/*
 * Dispatches key events to handlers registered by key code, one handler per key.
 */
package unnamed;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import pl.com.galnolix.keyboard.KeyHandler;
import pl.com.galnolix.keyboard.ShortcutHandler;

/**
 * Skróty klawiszowe okna: klawisz przekazywany jest do przypisanej mu obsługi
 */
class DefaultShortcuts implements ShortcutHandler {

    private final HashMap<Integer, KeyHandler> keys = new HashMap<Integer, KeyHandler>();

    @Override
    public void registerKey(int key, KeyHandler handler) {
        // Registering the same key again replaces the earlier handler.
        keys.put(Integer.valueOf(key), handler);
    }

    @Override
    public boolean handleKey(Component component, int eventId, KeyEvent event) {
        KeyHandler handler = keys.get(Integer.valueOf(event.getKeyCode()));
        // An unregistered key returns false, so the event counts as not handled; otherwise the
        // handler's own result is returned.
        if (handler == null) {
            return false;
        }
        return handler.handleKey(component, eventId, event);
    }
}
