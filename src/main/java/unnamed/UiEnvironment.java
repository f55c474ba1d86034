/*
 * Assembles the main window content. An optional header goes on top, the tab manager's component
 * fills the centre, and an optional status bar sits at the bottom, all in one BorderLayout panel.
 * Window focus events are forwarded to the currently selected tab page.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JMenuBar;
import javax.swing.JPanel;

/**
 * Zawartość okna głównego: tytuł, menu, nagłówek, zakładki stron i pasek statusu
 */
public class UiEnvironment {

    private final String title;
    private final JMenuBar menuBar;
    private final Component header;
    private final TabManager tabManager = new TabManager();
    private final JPanel contentPanel = new JPanel(new BorderLayout());

    public UiEnvironment(String title, JMenuBar menuBar, Component header, StatusBar statusBar) {
        this.title = title;
        this.menuBar = menuBar;
        this.header = header;
        // Header and status bar may be null; only the tab area is always added.
        if (header != null) {
            contentPanel.add(header, BorderLayout.NORTH);
        }
        contentPanel.add(tabManager.getComponent(), BorderLayout.CENTER);
        if (statusBar != null) {
            contentPanel.add(statusBar, BorderLayout.SOUTH);
        }
    }

    public String getTitle() {
        return title;
    }

    public JMenuBar getMenuBar() {
        return menuBar;
    }

    public Component getHeader() {
        return header;
    }

    public JPanel getContentPanel() {
        return contentPanel;
    }

    public TabManager getTabManager() {
        return tabManager;
    }

    /** Okno aktywne: klawisze obsługuje wybrana zakładka */
    public void onFocusGained() {
        FilterPage page = tabManager.getSelectedPage();
        // With no selected page, focus changes do nothing.
        if (page != null) {
            page.refreshKeys();
        }
    }

    /** Okno nieaktywne: wybrana zakładka zwalnia klawiaturę */
    public void onFocusLost() {
        FilterPage page = tabManager.getSelectedPage();
        if (page != null) {
            page.refresh();
        }
    }
}
