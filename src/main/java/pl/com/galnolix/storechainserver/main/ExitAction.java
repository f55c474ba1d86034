/*
 * Menu listener that hands the exit command to the frame's exitApp, where the optional
 * confirmation and shutdown happen.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Akcja menu: zakończ
 */
class ExitAction implements ActionListener {

    final MainFrame frame;

    ExitAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.exitApp();
    }
}
