/*
 * Shows a FilterPage in its own dialog, either modal for the whole application or modeless. The
 * constructor lets the page build its content into the dialog, then sizes and places the window
 * from the page's stored size and location. A window listener refreshes the page's keys when the
 * window opens or is activated, and asks the page to close when the user closes the window.
 */
package unnamed;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.WindowConstants;

/**
 * Dialog okna głównego ze stroną (FilterPage)
 */
class TabDialog extends JDialog implements FilterDialog {

    private final FilterPage page;

    private TabDialog(Frame owner, KeyboardView view, FilterPage page, ModalityType modality) {
        super(owner, modality);
        this.page = page;
        // The window button does nothing by itself; windowClosing decides, so a page that is not
        // closeable keeps the dialog open.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        try {
            page.attach(this);
        } catch (FilterException e) {
            view.getDisplay().log(Level.SEVERE, "Błąd podczas konstruowania okna", e);
            getContentPane().add(new JLabel(e.getMessage()));
        }
        // pack runs first, so a page without a stored size gets the preferred size; a stored size
        // then overrides it.
        pack();
        if (page.getSize() != null) {
            setSize(page.getSize());
        }
        if (page.getLocation() != null) {
            setLocation(page.getLocation());
        } else {
            // Without a stored location the dialog is centred on its owner.
            setLocationRelativeTo(owner);
        }
        addWindowListener(new PageWindowListener());
    }

    static TabDialog create(Frame owner, KeyboardView view, FilterPage page) {
        return new TabDialog(owner, view, page, ModalityType.APPLICATION_MODAL);
    }

    static TabDialog createNonModal(Frame owner, KeyboardView view, FilterPage page) {
        return new TabDialog(owner, view, page, ModalityType.MODELESS);
    }

    @Override
    public Container getContainer() {
        return getContentPane();
    }

    @Override
    public void refresh() {
        getContentPane().revalidate();
        repaint();
    }

    @Override
    public void close() {
        dispose();
    }

    /** Otwarty (aktywny) dialog obsługuje klawisze strony; przycisk zamknięcia okna zamyka stronę */
    private class PageWindowListener extends WindowAdapter {

        @Override
        public void windowOpened(WindowEvent e) {
            page.refreshKeys();
        }

        @Override
        public void windowActivated(WindowEvent e) {
            page.refreshKeys();
        }

        @Override
        public void windowClosing(WindowEvent e) {
            if (page.isCloseable()) {
                page.close(false);
            }
        }
    }
}
