/*
 * Builds the status panel's filter dialog as a FilterPanel from the given styles, shortcuts, city
 * and group names and current settings.
 */
package unnamed;

import pl.com.galnolix.keyboard.Shortcut;

/**
 * Okno filtra panelu statusu
 */
class FilterDialogFactory {

    static FilterPanel create(KeyboardView context, Action cancelStyle, Action okStyle, Shortcut closeShortcut,
            Shortcut saveShortcut, Action archiveStyle, boolean showShortcuts, String[] cityNames, String[] groupNames,
            FilterSettings settings) {
        // The argument order changes here: archiveStyle goes before the two shortcuts in the
        // FilterPanel constructor.
        return new FilterPanel(context, cancelStyle, okStyle, archiveStyle, closeShortcut, saveShortcut, showShortcuts,
                cityNames, groupNames, settings);
    }
}
