package pl.com.galnolix.storechainserver.main;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import unnamed.DatabaseDialog;
import unnamed.DatabasePanel;
import unnamed.DatabaseSource;

class ConsoleDatabaseAction implements ActionListener {

    final MainFrame2 owner;

    ConsoleDatabaseAction(MainFrame2 owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DatabaseDialog dialog = new DatabaseDialog(owner, "Baza Konsoli Kupca 2.0",
                Dialog.ModalityType.DOCUMENT_MODAL);
        dialog.add(new DatabasePanel(new DatabaseSource("KK20Database",
                owner.app.getConfig().getDatabaseConfig(), owner.app.getConfig().getDatabaseOptions(), owner), true));
        dialog.setVisible(true);
    }
}
