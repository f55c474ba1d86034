package unnamed;

import java.awt.Container;

/**
 * Okno strony (dialog lub zakładka), w którym strona buduje swoją zawartość
 */
public interface FilterDialog {

    Container getContentPane();

    void setTitle(String title);

    /** Zawartość okna (jak getContentPane) */
    Container getContainer();

    /** Ponowne rozmieszczenie i odrysowanie zawartości */
    void refresh();

    void close();
}
