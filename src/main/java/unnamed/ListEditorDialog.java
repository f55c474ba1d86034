/*
 * Builds, inside a FilterDialog, three pickers where fields move from an available list into an
 * ordered selected list. Section i uses index i in available, selected, models and both JList
 * arrays. The models start as copies of the caller's selected lists, and only AcceptListener
 * writes them back, so cancelling leaves the caller's lists as they were. Keys work on two levels:
 * the dialog's table forwards Add/Remove keys to the table of the section that last had focus,
 * while Escape clicks Cancel. attach must run before any listener fires, because it creates the
 * models and lists.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import pl.com.galnolix.keyboard.Shortcut;

/**
 * Edytor trzech list pól (części kafelka): z listy dostępnych pól do listy wybranych i z powrotem.
 * Zatwierdzenie zmienia listy wybranych przekazane w konstruktorze.
 */
class ListEditorDialog implements FilterPage {

    /**
     * Section titles. Their count must match the fixed size 3 of the arrays below and the loops in
     * attach and AcceptListener.
     */
    private static final String[] SECTIONS = {"Ramka 1", "Ramka 2", "Dół kafelka"};

    private final KeyboardView mainFrame;
    private final String title;
    private final ArrayList[] available;
    private final ArrayList[] selected;
    private final IconSource icons;
    /**
     * Working copies of the selected lists; edits stay here until accept.
     */
    private final DefaultListModel[] models = new DefaultListModel[3];
    private final JList[] availableLists = new JList[3];
    private final JList[] selectedLists = new JList[3];
    private final DefaultShortcuts shortcuts = new DefaultShortcuts();
    /**
     * One shortcut table per section, filled by that section's move buttons through button().
     */
    private final DefaultShortcuts[] sectionKeys = {new DefaultShortcuts(), new DefaultShortcuts(), new DefaultShortcuts()};
    /**
     * Index of the section whose list last gained focus; starts at the first section.
     */
    private int focused = 0;
    private FilterDialog dialog = null;
    private boolean accepted = false;

    ListEditorDialog(KeyboardView mainFrame, String title, ArrayList firstItems, ArrayList secondItems,
            ArrayList thirdItems, ArrayList firstSelected, ArrayList secondSelected, ArrayList thirdSelected,
            IconSource icons) {
        this.mainFrame = mainFrame;
        this.title = title;
        this.available = new ArrayList[] {firstItems, secondItems, thirdItems};
        this.selected = new ArrayList[] {firstSelected, secondSelected, thirdSelected};
        this.icons = icons;
    }

    boolean isAccepted() {
        return accepted;
    }

    @Override
    public void attach(FilterDialog container) {
        dialog = container;
        dialog.setTitle(title);
        JPanel sections = new JPanel();
        sections.setLayout(new BoxLayout(sections, BoxLayout.Y_AXIS));
        for (int i = 0; i < 3; i++) {
            sections.add(section(i));
        }
        for (Shortcut key : new Shortcut[] {IconSet.ADD, IconSet.REMOVE}) {
            // Add and Remove keys are forwarded to the focused section's table, so the same key
            // acts on whichever section is active.
            shortcuts.registerKey(key.getKey(), (c, id, e) -> sectionKeys[focused].handleKey(c, id, e));
        }
        JPanel buttons = new JPanel(new FlowLayout());
        JButton ok = button(shortcuts, icons.settingsIcon(), "Zatwierdź", new AcceptListener());
        buttons.add(ok);
        JButton close = button(shortcuts, icons.deleteIcon(), "Anuluj", new CancelListener());
        buttons.add(close);
        // Only KEY_RELEASED clicks Cancel, but the handler returns true for every event id, so all
        // Escape events are consumed.
        shortcuts.registerKey(KeyEvent.VK_ESCAPE, (c, id, e) -> {
            if (id == KeyEvent.KEY_RELEASED) {
                close.doClick();
            }
            return true;
        });
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(sections, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    private JPanel section(int i) {
        models[i] = new DefaultListModel();
        for (Object item : selected[i]) {
            models[i].addElement(item);
        }
        // The available JList is built once from toArray, so later changes to available[i] do not
        // appear in it.
        availableLists[i] = new JList(available[i].toArray());
        selectedLists[i] = new JList(models[i]);
        JPanel moves = new JPanel(new GridLayout(0, 1, 2, 2));
        moves.add(button(sectionKeys[i], icons.addIcon(), "Dodaj", new AddListener(i)));
        moves.add(button(sectionKeys[i], icons.removeIcon(), "Usuń", new RemoveListener(i)));
        moves.add(button(sectionKeys[i], icons.editIcon(), "W górę", new UpListener(i)));
        moves.add(button(sectionKeys[i], icons.clearIcon(), "Wyczyść", new ClearListener(i)));
        // One listener serves both lists of the section and records i, so forwarded keys reach
        // this section.
        FocusAdapter focus = new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                focused = i;
            }
        };
        availableLists[i].addFocusListener(focus);
        selectedLists[i].addFocusListener(focus);
        JPanel panel = new JPanel(new BorderLayout(5, 5));
        panel.setBorder(BorderFactory.createTitledBorder(SECTIONS[i]));
        panel.add(list(availableLists[i], "Dostępne pola"), BorderLayout.WEST);
        panel.add(moves, BorderLayout.CENTER);
        panel.add(list(selectedLists[i], "Pola kafelka"), BorderLayout.EAST);
        return panel;
    }

    private static JPanel list(JList list, String label) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel(label), BorderLayout.NORTH);
        JScrollPane scroll = new JScrollPane(list);
        scroll.setPreferredSize(new Dimension(180, 90));
        panel.add(scroll, BorderLayout.CENTER);
        return panel;
    }

    /** Przycisk z opisu ikony; klawisze Ins/Del działają w części, której lista ma fokus */
    private JButton button(DefaultShortcuts keys, Icon icon, String text, ActionListener action) {
        IconButton button = mainFrame.buildViewFor(keys, icon);
        button.setText(text);
        button.addActionListener(action);
        return button;
    }

    @Override
    public void close(boolean silent) {
        // Unregisters the keyboard before closing. dialog becomes null, so a second call only
        // repeats the unregister.
        refresh();
        if (dialog != null) {
            dialog.close();
        }
        dialog = null;
    }

    @Override
    public void refresh() {
        // refresh drops the registered shortcuts and refreshKeys installs this dialog's table, so
        // the pair switches the keyboard to and from this editor.
        mainFrame.getKeyboard().unregister();
    }

    @Override
    public void refreshKeys() {
        mainFrame.getKeyboard().register(shortcuts);
    }

    private class AddListener implements ActionListener {

        private final int i;

        AddListener(int i) {
            this.i = i;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            for (Object item : availableLists[i].getSelectedValuesList()) {
                // Items already in the selected list are skipped, so adding never creates
                // duplicates.
                if (!models[i].contains(item)) {
                    models[i].addElement(item);
                }
            }
        }
    }

    private class RemoveListener implements ActionListener {

        private final int i;

        RemoveListener(int i) {
            this.i = i;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            for (Object item : selectedLists[i].getSelectedValuesList()) {
                // removeElement drops the first equal element of the model.
                models[i].removeElement(item);
            }
        }
    }

    private class UpListener implements ActionListener {

        private final int i;

        UpListener(int i) {
            this.i = i;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            int index = selectedLists[i].getSelectedIndex();
            // No selection gives -1 and the top item gives 0, and both are ignored. Otherwise the
            // item changes place with the one above, and the selection follows it; for example,
            // index 2 moves to 1.
            if (index > 0) {
                Object item = models[i].remove(index);
                models[i].add(index - 1, item);
                selectedLists[i].setSelectedIndex(index - 1);
            }
        }
    }

    private class ClearListener implements ActionListener {

        private final int i;

        ClearListener(int i) {
            this.i = i;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            models[i].clear();
        }
    }

    /** Listy wybranych pól dostają zawartość edytora */
    private class AcceptListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            for (int i = 0; i < 3; i++) {
                // The caller's lists are cleared and refilled in model order, so the lists passed
                // to the constructor change.
                selected[i].clear();
                for (int j = 0; j < models[i].size(); j++) {
                    selected[i].add(models[i].get(j));
                }
            }
            // accepted is set before close, so isAccepted reads true afterwards; Cancel leaves it
            // false.
            accepted = true;
            close(true);
        }
    }

    private class CancelListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            close(false);
        }
    }
}
