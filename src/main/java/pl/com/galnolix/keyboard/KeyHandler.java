package pl.com.galnolix.keyboard;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * Obsługa klawisza (zdarzenia KEY_PRESSED / KEY_RELEASED); true - klawisz obsłużony
 */
public interface KeyHandler {

    boolean handleKey(Component component, int eventId, KeyEvent event);
}
