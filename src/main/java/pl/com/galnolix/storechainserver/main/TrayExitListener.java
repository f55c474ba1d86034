/*
 * Lets the tray popup's exit item end the application through the same confirm-and-shutdown path
 * as the main window.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrayExitListener implements ActionListener
{    
    final MainFrame2 frame;

    TrayExitListener( MainFrame2 frame )
    {
        this.frame = frame;
    }

    @Override
    public void actionPerformed( ActionEvent ev ) {
        frame.exitApplication();
    }
}
