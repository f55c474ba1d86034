/*
 * Fills a FilterPage dialog with two radio groups, the sort key from SortOrder and the direction
 * from GroupOrder, plus Ok, save-as-default and close buttons. The chosen key and direction start
 * from the constructor arguments and change only when readSelection copies the radio buttons back
 * into them. Ok does that, marks the page confirmed and closes; the caller then reads isConfirmed
 * and the two getters. Save passes the choice to SortChangeListener and leaves the dialog open.
 * refreshKeys registers this page's shortcuts on the keyboard, and refresh and close unregister
 * them.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import pl.com.galnolix.keyboard.Shortcut;

/**
 * Okno sortowania kafelków: klucz (SortOrder) i kierunek (GroupOrder); zapis jako domyślnego przez SortChangeListener
 */
class SorterFactory implements FilterPage {

    private final KeyboardView dialogs;
    private final SortChangeListener listener;
    private final Action okStyle;
    private final Action cancelStyle;
    private final Action saveStyle;
    private final Shortcut okKey;
    private final Shortcut closeKey;
    private final Shortcut saveKey;
    private final DefaultShortcuts shortcuts = new DefaultShortcuts();
    /**
     * Buttons are indexed by enum ordinal and filled in attach. readSelection reads them, so it
     * needs attach to have run first.
     */
    private final JRadioButton[] keyButtons = new JRadioButton[SortOrder.values().length];
    private final JRadioButton[] orderButtons = new JRadioButton[GroupOrder.values().length];
    private FilterDialog dialog = null;
    private SortOrder selectedKey;
    private GroupOrder selectedOrder;
    /**
     * Only the Ok listener sets this, and nothing sets it back to false.
     */
    private boolean confirmed = false;

    SorterFactory(KeyboardView dialogs, SortChangeListener listener, Action okStyle, Action cancelStyle, Action saveStyle,
            Shortcut okKey, Shortcut closeKey, Shortcut saveKey, GroupOrder order, SortOrder key) {
        this.dialogs = dialogs;
        this.listener = listener;
        this.okStyle = okStyle;
        this.cancelStyle = cancelStyle;
        this.saveStyle = saveStyle;
        this.okKey = okKey;
        this.closeKey = closeKey;
        this.saveKey = saveKey;
        // Null arguments fall back to ascending order and SHOP_NUMBER.
        this.selectedOrder = order == null ? GroupOrder.ASC : order;
        this.selectedKey = key == null ? SortOrder.SHOP_NUMBER : key;
    }

    /** Klucz sortowania z nazwy (konfiguracja); nieznana nazwa - numer sklepu */
    static SortOrder sortOrder(String name) {
        // Compares the constant name, not the label, ignoring case and surrounding spaces. For
        // example, " pos_name " gives POS_NAME, while "Miasto" matches no name and gives
        // SHOP_NUMBER. trim is called on the name, so it must not be null.
        for (SortOrder order : SortOrder.values()) {
            if (order.name().equalsIgnoreCase(name.trim())) {
                return order;
            }
        }
        return SortOrder.SHOP_NUMBER;
    }

    /** Kierunek sortowania z nazwy; nieznana nazwa - rosnąco */
    static GroupOrder groupOrder(String name) {
        // Same matching as sortOrder. For example, "asc" gives ASC, and an unknown name also gives
        // ASC.
        for (GroupOrder order : GroupOrder.values()) {
            if (order.name().equalsIgnoreCase(name.trim())) {
                return order;
            }
        }
        return GroupOrder.ASC;
    }

    boolean isConfirmed() {
        return confirmed;
    }

    SortOrder getSelectedKey() {
        return selectedKey;
    }

    GroupOrder getSelectedOrder() {
        return selectedOrder;
    }

    @Override
    public void attach(FilterDialog container) {
        dialog = container;
        dialog.setTitle("Sortowanie");
        JPanel keys = new JPanel(new GridLayout(0, 1));
        keys.setBorder(BorderFactory.createTitledBorder("Sortuj według"));
        ButtonGroup keyGroup = new ButtonGroup();
        for (SortOrder key : SortOrder.values()) {
            // The initial selection shows the current key. ButtonGroup keeps at most one key
            // selected.
            JRadioButton button = new JRadioButton(key.label, key == selectedKey);
            keyButtons[key.ordinal()] = button;
            keyGroup.add(button);
            keys.add(button);
        }
        JPanel orders = new JPanel(new GridLayout(0, 1));
        orders.setBorder(BorderFactory.createTitledBorder("Kierunek"));
        ButtonGroup orderGroup = new ButtonGroup();
        for (GroupOrder order : GroupOrder.values()) {
            JRadioButton button = new JRadioButton(order.label, order == selectedOrder);
            orderButtons[order.ordinal()] = button;
            orderGroup.add(button);
            orders.add(button);
        }
        // One row with two columns and a 10-pixel gap: keys on the left, direction on the right.
        JPanel center = new JPanel(new GridLayout(1, 2, 10, 0));
        center.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));
        center.add(keys);
        center.add(orders);
        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(button(okStyle, "Ok", okKey, new OkListener()));
        buttons.add(button(saveStyle, "Zapisz domyślnie", saveKey, new SaveListener()));
        buttons.add(button(cancelStyle, "Zamknij", closeKey, new CloseListener()));
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(center, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    private IconButton button(Action style, String text, Shortcut key, ActionListener action) {
        IconButton button = dialogs.buildView(style, IconPosition.ICON_ON_LEFT);
        // The shortcut goes into this page's own shortcut set, which refreshKeys registers. The
        // key label is shown only when the settings ask for it.
        button.setShortcut(key.getKey(), shortcuts, Settings.getInstance().showShortcutLabels() ? key.getLabel() : "");
        button.setText(text);
        button.addActionListener(action);
        return button;
    }

    /** Wybór z przycisków okna */
    private void readSelection() {
        // Keeps the last selected button. The ButtonGroup allows only one, and if none is selected
        // the previous value stays.
        for (SortOrder key : SortOrder.values()) {
            if (keyButtons[key.ordinal()].isSelected()) {
                selectedKey = key;
            }
        }
        for (GroupOrder order : GroupOrder.values()) {
            if (orderButtons[order.ordinal()].isSelected()) {
                selectedOrder = order;
            }
        }
    }

    @Override
    public void close(boolean silent) {
        // Unregisters the shortcuts before closing the dialog. The field is then cleared, so a
        // second close does not touch the dialog again.
        refresh();
        if (dialog != null) {
            dialog.close();
        }
        dialog = null;
    }

    @Override
    public void refresh() {
        dialogs.getKeyboard().unregister();
    }

    @Override
    public void refreshKeys() {
        dialogs.getKeyboard().register(shortcuts);
    }

    private class OkListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // The selection is read before confirmed is set, so a caller that sees the
            // confirmation also gets the new key and order.
            readSelection();
            confirmed = true;
            close(true);
        }
    }

    private class SaveListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            readSelection();
            // Saves without closing or confirming, so the dialog stays open.
            listener.saveSort(selectedKey, selectedOrder);
        }
    }

    private class CloseListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Closes without reading the buttons, so the getters keep their earlier values and
            // confirmed is unchanged.
            close(false);
        }
    }
}
