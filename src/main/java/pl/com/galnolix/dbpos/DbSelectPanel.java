/*
 * Panel shown inside the owner's database dialog: a single-selection list of database names with
 * select and cancel buttons. The close listener is shared: cancel calls it directly, while select
 * first writes the chosen name into the owner dialog and then calls it.
 */
package pl.com.galnolix.dbpos;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

//--- lista baz z serwera; Wybierz ustawia nazwe bazy w oknie i zamyka liste
class DbSelectPanel extends JPanel {

    final ActionListener closeListener;
    final ConnectionConfigDialog owner;
    final JList<String> databaseList = new JList<>();

    DbSelectPanel(ActionListener closeListener, ConnectionConfigDialog owner) {
        super(new BorderLayout());
        this.closeListener = closeListener;
        this.owner = owner;

        databaseList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scroll = new JScrollPane(databaseList);
        scroll.setPreferredSize(new Dimension(300, 200));

        JButton selectButton = new JButton(MessagesBundle.getInstance().getString("TDbposMainFrame.Wybierz"));
        selectButton.addActionListener(this::onSelect);
        JButton cancelButton = new JButton(MessagesBundle.getInstance().getString("TDbposMainFrame.Anuluj"));
        cancelButton.addActionListener(closeListener);

        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(selectButton);
        buttons.add(cancelButton);

        add(scroll, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    void setDatabaseList(ArrayList<String> names) {
        databaseList.setListData(names.toArray(new String[0]));
        // Preselects the first entry so that Select works without a click; with an empty list
        // nothing is selected. The dialog is then repacked and recentred to fit the new list.
        databaseList.setSelectedIndex(0);
        owner.databaseDialog.pack();
        owner.databaseDialog.setLocationRelativeTo(owner);
    }

    private void onSelect(ActionEvent e) {
        // With nothing selected the button does nothing and the list stays open.
        if (databaseList.getSelectedValue() != null) {
            owner.setDatabaseName(databaseList.getSelectedValue());
            closeListener.actionPerformed(e);
        }
    }
}
