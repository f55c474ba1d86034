/*
 * Disposes the given dialog when its action fires, without applying anything; it serves as the
 * cancel button of the parameters dialog.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import unnamed.AppDialog;

class CancelDialogListener implements ActionListener
{
    final AppDialog dialog;
    final MainFrame2 frame;

    CancelDialogListener( MainFrame2 frame, AppDialog dlg )
    {
        this.frame = frame;
        this.dialog = dlg;
    }

    @Override
    public void actionPerformed( ActionEvent ev ) {
        dialog.dispose();
    }
}
