package unnamed;

import javax.swing.JComponent;

/**
 * Strona okna konfiguracji
 */
interface ConfigPage {

    JComponent getComponent();

    /** Wczytanie wartości do pól strony (po getComponent) */
    void load();

    /**
     * Reports invalid page input by throwing ValidationException.
     */
    void validate() throws ValidationException;

    void save() throws ServerStartException;

    /** Czy zapis zmienił konfigurację */
    boolean isChanged();
}
