/*
 * Opens the frame's parameters dialog when the parameters menu item or its Alt+P shortcut fires.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ParametersMenuListener implements ActionListener
{
    final MainFrame2 frame;

    ParametersMenuListener( MainFrame2 frame )
    {
        this.frame = frame;
    }

    @Override
    public void actionPerformed( ActionEvent ev )
    {
        frame.showParameters();
    }

}
