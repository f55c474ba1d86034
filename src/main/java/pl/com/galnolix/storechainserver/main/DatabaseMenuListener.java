/*
 * Opens a document-modal dialog holding the database settings panel. The settings are built from
 * the application's configuration and logger, with this frame as their last argument. setVisible
 * blocks until the dialog closes, and a new dialog and panel are built on each click.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import unnamed.AppDialog;
import unnamed.DatabasePanel;
import unnamed.DatabaseSettings;

class DatabaseMenuListener implements ActionListener 
{
    final MainFrame2 frame;

    DatabaseMenuListener( MainFrame2 frame ){
        this.frame = frame;
    }

    @Override
    public void actionPerformed( ActionEvent ev ){
        AppDialog dialog = new AppDialog( 
                frame, 
                Messages.getInstance().getString("StoreChainServerMainFrame.Baza_Pc_Market"), 
                Dialog.ModalityType.DOCUMENT_MODAL
            );
        dialog.add( new DatabasePanel( 
                new DatabaseSettings( 
                        Messages.getInstance().getString("StoreChainServerMainFrame.Database"), 
                        frame.app.getConfig().getConfig(), 
                        frame.app.getConfig().getLogger(),
                        frame )
                        , true ) );
        dialog.setVisible( true );
    }
}
