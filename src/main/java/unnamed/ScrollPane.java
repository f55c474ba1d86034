package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Przewijany panel przycisków modułu
 */
class ScrollPane extends JScrollPane {

    ScrollPane(Component view) {
        super(view);
    }

    /** Przewijanie o wiersz przycisków, bez obramowania; przyciski w swojej wysokości u góry panelu */
    void init() {
        JPanel holder = new JPanel(new BorderLayout());
        holder.add(getViewport().getView(), BorderLayout.NORTH);
        setViewportView(holder);
        getVerticalScrollBar().setUnitIncrement(16);
        setBorder(BorderFactory.createEmptyBorder());
    }
}
