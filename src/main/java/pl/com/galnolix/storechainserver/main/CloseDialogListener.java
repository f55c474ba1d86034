/*
 * Disposes the given dialog when its action fires; the about dialog hands it to its panel as the
 * close action.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import unnamed.AppDialog;

class CloseDialogListener implements ActionListener
{
    final AppDialog dialog;
    final MainFrame2 frame;

    CloseDialogListener( MainFrame2 frame, AppDialog dlg )
    {
        this.frame = frame;
        this.dialog = dlg;
    }

    @Override
    public void actionPerformed( ActionEvent ev ) {
        dialog.dispose();
    }
}
