/*
 * Same hover-underline and click-to-browse link behaviour as MainFrameLinkListener, but reaches
 * the logger through a MainFrame owner rather than MainFrame2.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;
import java.util.logging.Level;

import javax.swing.JLabel;

/**
 * Nasłuchiwanie myszy z panelem
 */
class SiteLinkListener extends MouseAdapter 
{
    final JLabel linkLabel;
    final MainFrame app;
    
    SiteLinkListener( MainFrame app, JLabel linkLabel ) {
        this.app = app;
        this.linkLabel = linkLabel;
    }

    @Override
    public void mouseClicked( MouseEvent ev )
    {
        try {
            // Any exception from building the URI or opening the browser is logged at SEVERE
            // instead of being propagated to the event thread.
            Desktop.getDesktop().browse( new URI( "http://www.vendor.example" ) );
        } catch (Exception ex) {
            app.app.getLogger().log( Level.SEVERE, "Otwarcie przegl\u0105darki",
                     ex
                    );
        }
    }

    @Override
    public void mouseEntered( MouseEvent ev )
    {
        linkLabel.setForeground( Color.WHITE );
        // HTML underline shows on hover; mouseExited restores the plain text and black colour.
        linkLabel.setText( "<html><u>www.vendor.example</u></html>" );
    }    

    @Override
    public void mouseExited( MouseEvent ev )
    {
        linkLabel.setForeground( Color.BLACK );
        linkLabel.setText( "<html>www.vendor.example</html>" );
    }    
}
