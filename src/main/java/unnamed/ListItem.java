package unnamed;

/**
 * Pozycja listy do wyboru: klucz zapisywany w konfiguracji i opis
 */
interface ListItem {

    /**
     * The key is what gets stored in configuration; the label only describes the item.
     */
    String getKey();

    String getLabel();
}
