/*
 * Hosts a FilterPage as a panel inside TabManager's tabbed pane and serves as the page's
 * container. Title changes, selection and closing are passed on to the manager. setActive(true)
 * selects the tab; reset and close both remove it.
 */
package unnamed;

import java.awt.Container;

import javax.swing.JPanel;

/**
 * Zakładka okna głównego ze stroną
 */
class TabPanel extends JPanel implements FilterDialog, ChangeCallback {

    final TabManager manager;
    final FilterPage page;

    TabPanel(TabManager manager, FilterPage page) {
        this.manager = manager;
        this.page = page;
    }

    @Override
    public Container getContentPane() {
        return this;
    }

    @Override
    public Container getContainer() {
        return this;
    }

    @Override
    public void setTitle(String title) {
        manager.setTitle(this, title);
    }

    @Override
    public void refresh() {
        revalidate();
        repaint();
    }

    @Override
    public void close() {
        manager.remove(this);
    }

    /** Wybranie zakładki */
    @Override
    public void setActive(boolean active) {
        // setActive(false) does nothing; a tab loses the selection only when another is selected.
        if (active) {
            manager.select(this);
        }
    }

    /** Zamknięcie zakładki */
    @Override
    public void reset() {
        close();
    }
}
