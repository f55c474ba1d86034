/*
 * Builds the configuration dialog and drives its save. attach fills the given FilterDialog with
 * tabs: a server page only in supervisor mode, then the POS and shop tile pages. It loads every
 * page and adds Save and Close buttons. save validates all pages before saving any, records which
 * tile pages had changes, saves them, reads the server page's change flag and closes. The flags
 * tell the caller what to rebuild after the dialog closes.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import pl.com.galnolix.keyboard.Shortcut;

/**
 * Okno konfiguracji panelu statusu: ScServery (tylko w trybie nadzorcy), kafelki kas, kafelki sklepów.
 * Zapis: strony sprawdzają i zapisują pola do pliku konfiguracji.
 */
class ConfigWindow implements FilterPage {

    final KeyboardView mainFrame;
    /** Ikona przycisku wyboru pól kafelka */
    final Action view;
    /** Widoki do wyboru jako domyślny (null - bez wyboru) */
    final ViewType[] viewSwitcher;
    final boolean shopGroupsEnabled;
    JPanel detailPanel = null;

    private final Action okStyle;
    private final Action cancelStyle;
    private final Shortcut closeKey;
    private final Shortcut saveKey;
    private final boolean showShortcuts;
    private final DefaultShortcuts shortcuts = new DefaultShortcuts();
    private final ServerSettingsPanel serverPage;
    private final ConfigTilePanel posPage;
    private final ConfigTilePanel shopPage;
    /**
     * Filled by attach in tab order. Loading, validating and saving all iterate this list, so a
     * page not added here is never validated or saved.
     */
    private final ArrayList<ConfigPage> pages = new ArrayList<ConfigPage>();
    private FilterDialog dialog = null;
    private boolean settingsChanged = false;
    private boolean posLookChanged = false;
    private boolean shopLookChanged = false;

    ConfigWindow(KeyboardView mainFrame, Action okStyle, Action cancelStyle, Action view, Shortcut closeKey,
            Shortcut saveKey, boolean showShortcuts, boolean supervisorMode) {
        this.mainFrame = mainFrame;
        this.okStyle = okStyle;
        this.cancelStyle = cancelStyle;
        this.view = view;
        this.closeKey = closeKey;
        this.saveKey = saveKey;
        this.showShortcuts = showShortcuts;
        // Shop groups count as enabled when the registry's group index has any entry; that alone
        // decides whether SHOP_GROUPS is offered as a default view.
        this.shopGroupsEnabled = Registry.getInstance().getGroupIndex().size() > 0;
        this.viewSwitcher = shopGroupsEnabled ? new ViewType[] {ViewType.POS_ALL, ViewType.SHOP_ALL, ViewType.SHOP_GROUPS}
                : new ViewType[] {ViewType.POS_ALL, ViewType.SHOP_ALL};
        // Without supervisor mode serverPage stays null; attach and save check for null before
        // using it.
        serverPage = supervisorMode ? new ServerSettingsPanel(this) : null;
        posPage = new ConfigTilePanel(this, TerminalType.POS);
        shopPage = new ConfigTilePanel(this, TerminalType.SHOP);
    }

    boolean isSettingsChanged() {
        return settingsChanged;
    }

    boolean isPosLookChanged() {
        return posLookChanged;
    }

    boolean isShopLookChanged() {
        return shopLookChanged;
    }

    /** Widok kafelków trzeba odświeżyć */
    boolean isRefreshRequired() {
        return settingsChanged || posLookChanged || shopLookChanged;
    }

    /** Panel akcji modułu trzeba zbudować od nowa (zmiana ustawień programu) */
    boolean isFilterPanelChanged() {
        return settingsChanged;
    }

    @Override
    public void attach(FilterDialog container) {
        dialog = container;
        dialog.setTitle("Konfiguracja");
        JTabbedPane tabs = new JTabbedPane();
        if (serverPage != null) {
            tabs.add("ScServery", serverPage.getComponent());
            pages.add(serverPage);
        }
        tabs.add("Kafelki kas", posPage.getComponent());
        pages.add(posPage);
        tabs.add("Kafelki sklepów", shopPage.getComponent());
        pages.add(shopPage);
        // Each page loads its values when the dialog is attached, not in the constructor.
        for (ConfigPage page : pages) {
            page.load();
        }
        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(button(okStyle, "Zapisz", saveKey, new SaveListener()));
        buttons.add(button(cancelStyle, "Zamknij", closeKey, new CloseListener()));
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(tabs, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    private IconButton button(Action style, String text, Shortcut key, ActionListener action) {
        IconButton button = mainFrame.buildView(style, IconPosition.ICON_ON_LEFT);
        // The key is always bound; its label appears on the button only when showShortcuts is set.
        button.setShortcut(key.getKey(), shortcuts, showShortcuts ? key.getLabel() : "");
        button.setText(text);
        button.addActionListener(action);
        return button;
    }

    /** Sprawdzenie i zapis wszystkich stron; błąd - okno zostaje otwarte */
    void save() {
        try {
            // All pages validate before any page saves, so a ValidationException leaves every page
            // unsaved.
            for (ConfigPage page : pages) {
                page.validate();
            }
            // The tile change flags are read before the pages save, while settingsChanged is read
            // from the server page after saving.
            posLookChanged = posPage.hasChanges();
            shopLookChanged = shopPage.hasChanges();
            for (ConfigPage page : pages) {
                page.save();
            }
            settingsChanged = serverPage != null && serverPage.isChanged();
            close(true);
        } catch (ValidationException | ServerStartException e) {
            // On either exception the warning shows the message and close is never reached, so the
            // dialog stays open for correction.
            mainFrame.showWarning("Konfiguracja", e.getMessage());
        }
    }

    @Override
    public void close(boolean silent) {
        // refresh unregisters the shortcuts from the main frame's keyboard before the dialog
        // closes; refreshKeys registers them again.
        refresh();
        if (dialog != null) {
            dialog.close();
        }
        // Clearing the reference makes a repeated close skip dialog.close().
        dialog = null;
    }

    @Override
    public void refresh() {
        mainFrame.getKeyboard().unregister();
    }

    @Override
    public void refreshKeys() {
        mainFrame.getKeyboard().register(shortcuts);
    }

    private class SaveListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            save();
        }
    }

    private class CloseListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            close(false);
        }
    }
}
