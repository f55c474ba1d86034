package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

/**
 * Strona okna (zakładka lub dialog): buduje się w oknie attach, obsługuje klawisze, gdy jest aktywna
 */
public interface FilterPage {

    /** Zamknięcie strony; silent - bez pytania użytkownika */
    void close(boolean silent);

    /** Strona przestaje być aktywna: zwalnia klawiaturę */
    void refresh();

    /** Strona jest aktywna: rejestruje swoje klawisze */
    void refreshKeys();

    void attach(FilterDialog container) throws FilterException;

    Component getView();

    Component getHeader();

    Point getLocation();

    Dimension getSize();

    boolean isMaximized();

    boolean isCloseable();

    boolean isModal();

    void setBusy(boolean busy);
}
