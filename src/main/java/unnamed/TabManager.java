/*
 * Keeps the main window's tabs, one TabPanel per FilterPage, and tracks which panel is selected.
 * create adds a tab and lets the page build into it, removing the tab again if that fails. A
 * change listener moves keyboard handling from the previous page to the newly selected one.
 * Removing the last tab disposes the attached frame.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Zakładki okna głównego: każda ze stroną (FilterPage); klawisze obsługuje strona wybranej zakładki
 */
public class TabManager {

    private final JTabbedPane tabs = new JTabbedPane();
    private BaseMainAppFrame frame = null;
    private TabPanel selected = null;

    TabManager() {
        tabs.setFocusable(false);
        tabs.addChangeListener(new SelectionListener());
    }

    Component getComponent() {
        return tabs;
    }

    /** Nowa zakładka ze stroną page (strona buduje w niej swoją zawartość) */
    public ChangeCallback create(FilterPage page) throws FilterException {
        TabPanel tab = new TabPanel(this, page);
        // The tab is added before attach, so the page builds into a panel already in the pane. The
        // title stays empty until the page sets one.
        tabs.addTab("", tab);
        try {
            page.attach(tab);
        } catch (FilterException e) {
            // On failure the tab is removed and the exception rethrown, so no empty tab remains.
            tabs.remove(tab);
            throw e;
        }
        return tab;
    }

    /** Okno, w którym są zakładki; zamknięcie ostatniej zakładki zamyka okno */
    public void attach(BaseMainAppFrame frame) {
        this.frame = frame;
    }

    public boolean hasContent() {
        return count() > 0;
    }

    public void showFirst() {
        select(0);
    }

    public void select(int index) {
        // Indices outside 0..count-1 are ignored, so showFirst on an empty manager does nothing.
        if (index >= 0 && index < count()) {
            tabs.setSelectedIndex(index);
        }
    }

    public int count() {
        return tabs.getTabCount();
    }

    FilterPage getSelectedPage() {
        return selected == null ? null : selected.page;
    }

    void setTitle(TabPanel tab, String title) {
        int index = tabs.indexOfComponent(tab);
        if (index >= 0) {
            tabs.setTitleAt(index, title);
        }
    }

    void select(TabPanel tab) {
        tabs.setSelectedComponent(tab);
    }

    void remove(TabPanel tab) {
        // selected is cleared first. Otherwise the selection listener, fired by the removal, would
        // refresh the removed page a second time instead of going straight to the new tab.
        if (tab == selected) {
            tab.page.refresh();
            selected = null;
        }
        tabs.remove(tab);
        // The frame is set only by attach; without it the window stays open after the last tab
        // goes.
        if (!hasContent() && frame != null) {
            frame.dispose();
        }
    }

    /** Zmiana zakładki: poprzednia strona zwalnia klawiaturę, wybrana rejestruje swoje klawisze */
    private class SelectionListener implements ChangeListener {

        @Override
        public void stateChanged(ChangeEvent e) {
            TabPanel now = (TabPanel) tabs.getSelectedComponent();
            // Repeated change events for the same tab are ignored.
            if (now == selected) {
                return;
            }
            if (selected != null) {
                selected.page.refresh();
            }
            selected = now;
            if (selected != null) {
                selected.page.refreshKeys();
            }
        }
    }
}
