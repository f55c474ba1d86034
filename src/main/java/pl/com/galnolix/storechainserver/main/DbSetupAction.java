/*
 * Opens a database settings dialog from the main frame's menu, building a fresh dialog and
 * DatabasePanel on every click, so no dialog state carries over between uses.
 */
package pl.com.galnolix.storechainserver.main;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import unnamed.AppDialog;
import unnamed.DatabasePanel;
import unnamed.DatabaseSettings;

/**
 * Akcja menu: konfiguracja bazy danych
 */
class DbSetupAction
        implements ActionListener {

    final MainFrame frame;

    DbSetupAction(MainFrame frame) {
        this.frame = frame;
    }

    /**
     * The settings object is bound to the "Database" section of the application config, the same
     * section ExchangeApp reads connection details from in initDatabase; as the dialog is
     * DOCUMENT_MODAL, setVisible blocks input to the frame until it closes.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // 0. Okno dialogowe
        AppDialog dialog = new AppDialog(
                frame,
                Messages.getInstance().getString("ServiceDataExchangeMainFrame.Baza_Pc_Market"),
                Dialog.ModalityType.DOCUMENT_MODAL);
        // 1. Panel konfiguracji bazy danych
        DatabasePanel panel = new DatabasePanel(
                new DatabaseSettings(
                        "Database",
                        frame.app.getSettings().getConfig(),
                        frame.app.getSettings().getLogger(),
                        frame),
                true);
        // 2. Dodaj panel konfiguracji do bazy
        dialog.add(panel);
        // 3. Pokaż
        dialog.setVisible(true);
    }

}
