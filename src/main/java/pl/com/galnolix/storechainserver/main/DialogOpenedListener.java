/*
 * When a dialog first opens, it is packed to its preferred size, widened to at least 640 pixels
 * and its contents are laid out again.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import unnamed.AppDialog;

class DialogOpenedListener extends WindowAdapter
{
    final AppDialog dialog;
    final MainFrame2 frame;

    DialogOpenedListener( MainFrame2 frame, AppDialog dlg )
    {
        this.frame = frame;
        this.dialog = dlg;
    }

    @Override
    public void windowOpened( WindowEvent ev )
    {
        dialog.pack();
        int minimumWidth = 640;
        // Only the width has a minimum: a packed 500x300 dialog becomes 640x300, while a 700-pixel
        // one is left as it is.
        if( dialog.getWidth() < minimumWidth ) {
            dialog.setSize( minimumWidth, dialog.getHeight() );
        }
        dialog.layoutContents();                
    }
}
