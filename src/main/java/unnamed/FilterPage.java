package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

/**
 * Strona okna (zakładka lub dialog; domyślnie dialog modalny bez własnego widoku): buduje się w oknie attach, obsługuje klawisze, gdy jest aktywna
 */
public interface FilterPage {

    /** Zamknięcie strony; silent - bez pytania użytkownika */
    void close(boolean silent);

    /** Strona przestaje być aktywna: zwalnia klawiaturę */
    void refresh();

    /** Strona jest aktywna: rejestruje swoje klawisze */
    void refreshKeys();

    void attach(FilterDialog container) throws FilterException;

    default Component getView() {
        return null;
    }

    default Component getHeader() {
        return null;
    }

    default Point getLocation() {
        return null;
    }

    default Dimension getSize() {
        return null;
    }

    default boolean isMaximized() {
        return false;
    }

    default boolean isCloseable() {
        return true;
    }

    default boolean isModal() {
        return true;
    }

    default void setBusy(boolean busy) {
    }
}
