/*
 * Routes the main window's close event to exitApp, which may ask for confirmation before shutting
 * down; iconifying the window does nothing.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Obsługa zdarzeń okna głównego
 */
class WindowCloseAdapter extends WindowAdapter {

    final MainFrame frame;

    WindowCloseAdapter(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void windowIconified(WindowEvent we) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        frame.exitApp();
    }
}
