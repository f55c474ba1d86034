/*
 * Window listener for the progress dialog whose iconify and close handlers do nothing, so neither
 * event changes the dialog's state.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class ProgressWindowListener extends WindowAdapter 
{
    final MainFrame app;
    final ProgressDialog dialog;

    ProgressWindowListener( ProgressDialog dlg, MainFrame app )
    {
        this.dialog = dlg;        
        this.app = app;
    }

    @Override
    public void windowIconified( WindowEvent ev ) {
        
    }

    @Override
    public void windowClosing( WindowEvent ev ) {
    }        
}
