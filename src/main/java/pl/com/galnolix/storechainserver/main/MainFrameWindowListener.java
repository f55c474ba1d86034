/*
 * Sends the frame's close button to exitApplication, which may ask for confirmation, and sends
 * iconifying to minimizeToTray.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class MainFrameWindowListener extends WindowAdapter 
{
    final MainFrame2 frame;

    MainFrameWindowListener( MainFrame2 frame )
    {
        this.frame = frame;
    }

    @Override
    public void windowClosing( WindowEvent ev ) {
            frame.exitApplication();
    }

    @Override
    public void windowIconified( WindowEvent ev ) {
            frame.minimizeToTray();
    }        
}
