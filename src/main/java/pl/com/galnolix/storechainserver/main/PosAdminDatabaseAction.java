/*
 * Menu action that opens a dialog with a database settings panel built for the name
 * "PosAdminDatabase". The panel gets the owner frame's application config and logger, and the
 * frame itself.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import unnamed.AppDialog;
import unnamed.DatabasePanel;
import unnamed.DatabaseSettings;

class PosAdminDatabaseAction implements ActionListener {

    final MainFrame2 owner;

    PosAdminDatabaseAction(MainFrame2 owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        AppDialog dialog = new AppDialog(owner, "Baza Paragonów KK2.0",
                Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.add(new DatabasePanel(new DatabaseSettings("PosAdminDatabase",
                owner.app.getConfig().getConfig(), owner.app.getConfig().getLogger(), owner), true));
        // The dialog is document-modal, so this call blocks until it closes and only windows of
        // the same document are locked meanwhile.
        dialog.setVisible(true);
    }

}
