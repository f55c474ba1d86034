/*
 * When the parameters dialog's refresh button fires, the panel reloads its values and the dialog
 * stays open.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import unnamed.ParamsPanel;

class RefreshParametersListener implements ActionListener 
{
    final ParamsPanel panel;
    final MainFrame2 frame;

    RefreshParametersListener( MainFrame2 frame, ParamsPanel panel )
    {
        this.frame = frame;
        this.panel = panel;
    }

    @Override
    public void actionPerformed( ActionEvent ev ) {
        panel.refresh();
    }
}
