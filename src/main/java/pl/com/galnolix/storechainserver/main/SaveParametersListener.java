/*
 * Handles the parameters dialog's save button.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import unnamed.AppDialog;
import unnamed.ParamsPanel;

class SaveParametersListener implements ActionListener 
{

    final ParamsPanel panel;
    final AppDialog dialog;
    final MainFrame2 frame;

    SaveParametersListener( MainFrame2 frame, ParamsPanel panel, AppDialog dlg )
    {
        this.frame = frame;
        this.panel = panel;
        this.dialog = dlg;
    }

    @Override
    public void actionPerformed( ActionEvent ev )
    {
        // Edits are applied before the dialog is disposed; if applyEdits throws, the dialog stays
        // open.
        panel.applyEdits();
        dialog.dispose();
    }
}
