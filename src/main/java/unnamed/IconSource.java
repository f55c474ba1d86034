/*
 * Supplies icon descriptions for a list editor's add, remove, settings, edit, delete and clear
 * buttons.
 */
package unnamed;

/**
 * Ikony przycisków edytora listy
 */
interface IconSource {

    Icon addIcon();

    Icon removeIcon();

    Icon settingsIcon();

    Icon editIcon();

    Icon deleteIcon();

    Icon clearIcon();
}
