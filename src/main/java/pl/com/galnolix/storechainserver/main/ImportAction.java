/*
 * Menu listener that starts a file import through the frame's importData, which picks the file and
 * runs the import.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Akcja menu: import pliku danych
 */
class ImportAction
        implements ActionListener {

    final MainFrame frame;

    ImportAction(MainFrame frame) {
        this.frame = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        frame.importData();
    }
}
