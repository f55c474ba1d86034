package pl.com.galnolix.keyboard;

import java.awt.Component;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

/**
 * Obsługa klawiatury programu (serwer trzyma tylko pole tego typu).
 * Klawisze trafiają do ostatnio zarejestrowanej obsługi (okno lub dialog na wierzchu).
 */
public class KeyboardHandler implements KeyEventDispatcher {

    private final ArrayList<KeyHandler> handlers = new ArrayList<KeyHandler>();
    private boolean installed = false;
    private boolean released = false;

    /** Obsługa klawiszy aktywnego okna (zastępuje poprzednią do wywołania unregister) */
    public synchronized void register(KeyHandler handler) {
        if (!installed) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
            installed = true;
        }
        handlers.remove(handler);
        handlers.add(handler);
        released = false;
    }

    /** Przywraca poprzednią obsługę */
    public synchronized void unregister() {
        if (!handlers.isEmpty()) {
            handlers.remove(handlers.size() - 1);
        }
        released = false;
    }

    /** Zwalnia klawiaturę (okno nieaktywne): klawisze nie są obsługiwane do następnego register lub unregister */
    public synchronized void release() {
        released = true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        KeyHandler handler;
        synchronized (this) {
            if (released || handlers.isEmpty() || event.getID() == KeyEvent.KEY_TYPED) {
                return false;
            }
            handler = handlers.get(handlers.size() - 1);
        }
        return handler.handleKey((Component) event.getSource(), event.getID(), event);
    }
}
