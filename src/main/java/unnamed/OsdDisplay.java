package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;

import javax.swing.JWindow;

/**
 * Okno OSD (komunikat na ekranie): w stałym punkcie ekranu, wyśrodkowane nad komponentem albo domyślnie
 * u dołu ekranu. Układ i położenie zmieniają zadania wątku Swing ValidatePackTask i LocationUpdater.
 */
class OsdDisplay {

    final OsdWindow window = new OsdWindow();

    /** Miejsce okna: stały punkt ekranu (offset) albo komponent (anchor). */
    static class Placement {
        private final Point offset;
        private final Component anchor;

        Placement(Point offset, Component anchor) {
            this.offset = offset;
            this.anchor = anchor;
        }

        Point getOffset() { return offset; }
        Component getAnchor() { return anchor; }
    }

    static class OsdWindow extends JWindow {
        Placement placement = null;

        /** Na środku, u dołu ekranu. */
        void positionDefault() {
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            setLocation((screen.width - getWidth()) / 2, screen.height - getHeight() - screen.height / 10);
        }

        /** Na środku komponentu. */
        void positionOver(Component anchor) {
            Point p = anchor.getLocationOnScreen();
            setLocation(p.x + (anchor.getWidth() - getWidth()) / 2, p.y + (anchor.getHeight() - getHeight()) / 2);
        }
    }
}
